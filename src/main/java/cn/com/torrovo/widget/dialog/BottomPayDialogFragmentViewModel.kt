package cn.com.torrovo.widget.dialog

import androidx.lifecycle.LiveData
import cn.com.torrovo.data.card.CardPayDialogParams
import unnamed.BaseViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.MutableLiveData
import unnamed.ViewModelFactoryBuilder

class BottomPayDialogFragmentViewModel(
    cardPayDialogParams: CardPayDialogParams
) : BaseViewModel() {

    /**
     * The params are fixed at construction and exposed read-only, so observers only ever see this
     * one value.
     */
    val cardData: LiveData<CardPayDialogParams> = MutableLiveData(cardPayDialogParams)

    companion object {

        val CARD_PARAMS_KEY = object : CreationExtras.Key<CardPayDialogParams> {}

        // The initializer reads the params from the creation extras; if CARD_PARAMS_KEY was never
        // set, casting the null result throws.
        val Factory = ViewModelFactoryBuilder().run {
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
