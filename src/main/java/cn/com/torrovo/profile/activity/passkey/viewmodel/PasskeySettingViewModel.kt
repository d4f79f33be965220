/*
 * Runs the calls that manage the account's passkeys: listing them, checking whether another may be
 * added, renaming one and deleting one. Each call sends the session token through
 * requestNetWithLoadingDefaults. A good reply updates one LiveData; a rejected reply only shows
 * the server's message as a toast. Rename and delete share liveDataPasskeyRemoveOrRename, whose
 * tag tells the observer which change was saved. None of these calls reloads the list itself.
 */
package cn.com.torrovo.profile.activity.passkey.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.account.CheckPassKeyAnd2fa
import cn.com.torrovo.data.account.PasskeyBean
import cn.com.torrovo.data.account.PasskeyBeanList
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * The passkeys of the account (PasskeySettingActivity): their list, renaming and removing one, and
 * whether this device may add another (limit, device, two-factor state).
 */
class PasskeySettingViewModel : BaseViewModel() {

    val liveDataPasskeyList by lazy { MutableLiveData<PasskeyBeanList>() }
    /** "delete_passkey" or "rename_passkey" once the change is saved. */
    val liveDataPasskeyRemoveOrRename by lazy { MutableLiveData<String>() }
    val liveDataCheckPassKeyAnd2fa by lazy { MutableLiveData<CheckPassKeyAnd2fa.Obj>() }

    /**
     * Builds a new map on every call, so rename and delete can add their own keys without changing
     * another request's parameters.
     */
    private fun tokenParams(): HashMap<String, String> = hashMapOf("token" to UserSession.getToken())

    fun getPasskeyListApi() {
        // Unlike the creating view model, no onError is passed here, so network errors are left to
        // the defaults of requestNetWithLoadingDefaults.
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().listPasskeys(tokenParams()) },
            onSuccess = {
                val list = it.data()
                if (it.isSuccess() && list != null) {
                    // A successful reply with null data is handled as a failure, and the list
                    // posted earlier stays in place.
                    liveDataPasskeyList.value = list
                } else {
                    ToastUtils.showToast(it.message())
                }
            }
        )
    }

    fun checkPasskeyAnd2faApi() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().hasPasskey(tokenParams()) },
            onSuccess = {
                val obj = it.data()?.obj
                if (it.isSuccess() && obj != null) {
                    // Set only when obj is present; otherwise the previous result is kept and only
                    // the message is shown.
                    liveDataCheckPassKeyAnd2fa.value = obj
                } else {
                    ToastUtils.showToast(it.message())
                }
            }
        )
    }

    fun passkeyRenameApi(passkeyBean: PasskeyBean, displayName: String) {
        val params = tokenParams().apply {
            // A bean without an id sends an empty passKeyId instead of stopping here, so the
            // server's reply decides the outcome.
            put("passKeyId", passkeyBean.passKeyId.orEmpty())
            put("displayName", displayName)
        }
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().updatePasskeyDisplayName(params) },
            onSuccess = {
                if (it.isSuccess()) {
                    // Posts a tag rather than the bean, so observers learn which action finished
                    // but not which passkey it changed.
                    liveDataPasskeyRemoveOrRename.value = "rename_passkey"
                } else {
                    ToastUtils.showToast(it.message())
                }
            }
        )
    }

    fun passkeyRemoveApi(passkeyBean: PasskeyBean) {
        val params = tokenParams().apply { put("passKeyId", passkeyBean.passKeyId.orEmpty()) }
        requestNetWithLoadingDefaults(
            request = { ApiClient.networkApi().deletePasskey(params) },
            onSuccess = {
                if (it.isSuccess()) {
                    liveDataPasskeyRemoveOrRename.value = "delete_passkey"
                } else {
                    ToastUtils.showToast(it.message())
                }
            }
        )
    }
}
