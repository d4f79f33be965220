/*
 * Sends the card applicant's address to the server and loads any address already on file. Each
 * result goes to its own LiveData for the screen to observe. The residence country id is kept here
 * as state: the query fills it from the server record, the screen overwrites it when a country is
 * picked, and the submit sends it with the typed fields.
 */
package cn.com.torrovo.ui.card.address

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.card.CardSupplementAddressBean
import cn.com.torrovo.util.GsonUtil
import unnamed.ApiClient
import androidx.lifecycle.MutableLiveData
import unnamed.ToastUtils
import unnamed.requestNetWithLoadingDefaults

class CardAddressViewModel : BaseViewModel() {

    val submitAddressLiveData by lazy { MutableLiveData<Any?>() }
    val queryUserAddressInfoLiveData by lazy { MutableLiveData<Any?>() }
    var currentCardLevel: String? = ""

    /**
     * Empty until the address query or the country picker sets it; if still empty at submit, it is
     * sent that way.
     */
    var curResidenceCountryId = ""//当前居住国id

    fun requestApplyAppCompleteUserAddress(
        address: String,
        city: String,
        country: String,
        postalCode: String
    ) {
        val map = mapOf(
            "residenceStreet" to address,
            "residenceCity" to city,
            "residenceCountry" to country,
            "residenceCountryId" to curResidenceCountryId,
            "residencePostalCode" to postalCode
        )
        requestNetWithLoadingDefaults(
            {
                val json = GsonUtil.getGson().toJsonTree(map).asJsonObject
                ApiClient.hgwApi().completeUserAddress(json)
            },
            {
                // On failure only a toast is shown, so the observer never fires and the screen
                // stays open.
                if (it.isSuccess()){
                    submitAddressLiveData.value = it.data
                } else ToastUtils.showToast(it.message())
            },
            showLoading = true
        )
    }

    fun requestApplyAppQueryUserAddressInfoApi() {
        requestNetWithLoadingDefaults(
            {
                ApiClient.hgwApi().queryUserAddressInfo()
            },
            {
                // The stored id is taken from the record, so a later submit carries it even if the
                // user never opens the country picker.
                if (it.isSuccess()) {
                    (it.data as CardSupplementAddressBean?)?.let { data ->
                        curResidenceCountryId = data.residenceCountryId ?: ""
                    }
                    queryUserAddressInfoLiveData.value = it.data
                }
            }
        )
    }
}
