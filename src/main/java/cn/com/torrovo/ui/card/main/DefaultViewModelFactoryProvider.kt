package cn.com.torrovo.ui.card.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import unnamed.LambdaBase

class DefaultViewModelFactoryProvider(
    @JvmField val activity: ComponentActivity
) : LambdaBase(0), Function0<ViewModelProvider.Factory> {

    /**
     * Read on every invoke, so the activity's current default factory is returned.
     */
    override fun invoke(): ViewModelProvider.Factory {
        return activity.getDefaultViewModelProviderFactory()
    }
}
