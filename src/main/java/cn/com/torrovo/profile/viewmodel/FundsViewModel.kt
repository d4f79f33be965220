package cn.com.torrovo.profile.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.depositcoupon.ManageFundsObj
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * The funds page of a live account: its balance and records, and the checks that come before a
 * withdrawal (proof of address, proof of identity) ending in the H5 withdraw page.
 */
class FundsViewModel : BaseViewModel() {

    val fundsObjLiveData by lazy { MutableLiveData<ManageFundsObj?>() }

    /** The withdrawal waits for a proof of address (ASIC accounts). */
    val jumpAddressProofLiveData by lazy { MutableLiveData<Boolean?>() }

    /** The withdrawal waits for the Lv2 (identity) verification; carries the analytics params. */
    val jumpSumSubLiveData by lazy { MutableLiveData<HashMap<String, Any?>>() }

    /** The withdrawal waits for the Lv3 verification; carries the analytics params. */
    val jumpAccoGuideLv3LiveData by lazy { MutableLiveData<HashMap<String, Any?>>() }

    /** The H5 withdraw page to open. */
    val htmlUrlLiveData by lazy { MutableLiveData<String?>() }

    private val isKycAccount get() = SpManager.isEligibleForWallet()
    private val isAsic get() = SpManager.getSuperviseNum("") == "1"

    fun queryManageFunds(accountId: String?, isDemo: String?) {
        val params = hashMapOf<String, Any?>(
            "userToken" to UserSession.getToken(),
            "accountId" to accountId,
            "isDemo" to isDemo
        )
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.hgwApi().getManageFunds(
                    GsonUtil.toJson(params).toRequestBody("application/json".toMediaTypeOrNull())
                )
            },
            onSuccess = {
                if (it.code != "V00000" && it.resultCode != "V00000") {
                    ToastUtils.showToast(it.msgInfo ?: it.msg)
                    return@requestNetWithLoadingDefaults
                }
                fundsObjLiveData.value = it.data
            }
        )
    }

    /**
     * Tap on withdraw: KYC accounts go straight to the H5 page; ASIC accounts check the proof of
     * address first, the others the proof of identity and address.
     */
    fun needUploadAddressProof() {
        showLoading()
        if (isKycAccount) {
            fundIsH5WithdrawApi()
        } else if (isAsic) {
            withdrawAddressProofApi()
        } else {
            withdrawIdProofApi()
        }
    }

    private fun withdrawAddressProofApi() = withdrawProofCheck(
        request = { ApiClient.networkApi().withdrawAddressProof(UserSession.getToken()) },
        status = { it.data?.obj?.needUploadAddressProof },
        message = { it.data?.obj?.msg },
    ) { status ->
        when (status) {
            "1", "3" -> jumpAddressProofLiveData.value = true
            else -> return@withdrawProofCheck false
        }
        true
    }

    private fun withdrawIdProofApi() = withdrawProofCheck(
        request = { ApiClient.networkApi().withdrawIdProof(UserSession.getToken()) },
        status = { it.data?.obj?.needUploadIdPoaProof },
        message = { it.data?.obj?.msg },
    ) { status ->
        when (status) {
            "1", "3" -> jumpSumSubLiveData.value = hashMapOf("Position" to "Funds")
            "4", "6" -> jumpAccoGuideLv3LiveData.value = hashMapOf("Position" to "Funds")
            else -> return@withdrawProofCheck false
        }
        true
    }

    /**
     * One proof check before a withdrawal: [status] "0" goes on to the H5 withdraw page; a status
     * that [onUploadNeeded] takes (it returns true) opens that upload; any other shows [message].
     * The loading shown by [needUploadAddressProof] stays up until the check ends.
     */
    private fun <R : ApiResponse<*>> withdrawProofCheck(
        request: suspend () -> R,
        status: (R) -> String?,
        message: (R) -> String?,
        onUploadNeeded: (String?) -> Boolean,
    ) {
        requestNetWithLoadingDefaults(
            request = request,
            onSuccess = {
                if (!it.isSuccess) {
                    hideLoading()
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoadingDefaults
                }
                if (status(it) == "0") {
                    fundIsH5WithdrawApi()
                    return@requestNetWithLoadingDefaults
                }
                hideLoading()
                if (!onUploadNeeded(status(it))) ToastUtils.showToast(message(it))
            },
            onError = { hideLoading() },
            showLoading = false,
            dismissOnSuccess = false
        )
    }

    private fun fundIsH5WithdrawApi() {
        requestNetWithLoadingDefaults(
            request = {
                val params = hashMapOf("userToken" to UserSession.getToken())
                ApiClient.hgwApi().isH5Withdraw(
                    GsonUtil.toJson(params).toRequestBody("application/json".toMediaTypeOrNull())
                )
            },
            onSuccess = {
                hideLoading()
                if (!it.isSuccess) {
                    ToastUtils.showToast(it.message())
                    return@requestNetWithLoadingDefaults
                }
                var h5Url = StringUtils.ifNull(it.data?.obj?.h5Url)
                h5Url += if (h5Url.contains("?")) "" else "?"
                if (!h5Url.contains("userToken=")) {
                    h5Url += "&userToken=${UserSession.getToken()}"
                }
                if (!h5Url.contains("mt4AccountId=")) {
                    h5Url += "&mt4AccountId=${UserSession.getAccountNo()}"
                }
                if (!h5Url.contains("currency=")) {
                    h5Url += "&currency=${UserSession.getCurrency()}"
                }
                if (!h5Url.contains("type=")) {
                    h5Url += "&type=${SpManager.getSuperviseNum("")}"
                }
                h5Url += "&socialtradingtype=${if (UserSession.isStAccount()) "1" else "0"}"
                htmlUrlLiveData.value = h5Url
            },
            onError = { hideLoading() },
            showLoading = false,
            dismissOnSuccess = false
        )
    }
}
