/*
 * Hands out the activity's ViewModelStore, read afresh on each invoke rather than captured at
 * construction.
 */
package cn.com.torrovo.ui.card.main

import androidx.activity.ComponentActivity
import kotlin.jvm.internal.Lambda
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(
    @JvmField val activity: ComponentActivity
) : Lambda<ViewModelStore>(0), Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
