/*
 * Holds the card payment dialog parameters and exposes them as LiveData. The companion Factory
 * builds this ViewModel from a CreationExtras entry, so a fragment can pass the params through
 * ViewModelProvider.
 */
package cn.com.torrovo.widget.dialog

import androidx.lifecycle.LiveData
import cn.com.torrovo.data.card.CardPayDialogParams
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder

class BottomPayDialogFragmentViewModel(
    cardPayDialogParams: CardPayDialogParams
) : BaseViewModel() {

    val cardData: LiveData<CardPayDialogParams> = MutableLiveData(cardPayDialogParams)

    companion object {

        // Callers must put the params in CreationExtras under this key before asking Factory for
        // the ViewModel. If the key is missing, the cast in the initializer throws.
        val CARD_PARAMS_KEY = object : CreationExtras.Key<CardPayDialogParams> {}

        val Factory = InitializerViewModelFactoryBuilder().run {
            this.addInitializer(
                BottomPayDialogFragmentViewModel::class
            ) {
                BottomPayDialogFragmentViewModel(
                    cardPayDialogParams = this.get(CARD_PARAMS_KEY) as CardPayDialogParams
                )
            }
            this.build()
        }
    }
}
