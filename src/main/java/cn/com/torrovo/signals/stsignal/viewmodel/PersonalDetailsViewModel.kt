/*
 * Each method sends one request through requestNetWithLoadingDefaults and reports back in one of
 * three ways. The profile goes to profileObjLiveData, and the security-check answer goes to
 * getAuthConfigSuccessLiveData. Every other result goes out as a DataEvent whose string key the
 * screens must match. Most unsuccessful responses show the server message as a toast. uid and
 * signContent are cached from the loaded profile and updated when a save succeeds.
 */
package cn.com.torrovo.signals.stsignal.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.PersonalInfoObj
import cn.com.torrovo.data.profile.AuthConfigObjBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.EventLiveData
import unnamed.SensorsTracker
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults
import java.io.InputStream

/**
 * The user's personal details (PersonalDetailsActivity and its info tab SignalInfoFragmentMain):
 * the profile, the verification status, the avatar, the nickname and signature, the e-mail change
 * and the Telegram link. One-off results go out on the event flow as [DataEvent]s.
 */
class PersonalDetailsViewModel : BaseViewModel() {

    /** The verification status the screen was opened with, or the one loaded. */
    var verifiedStatus: String? = null
        /**
         * Only this class can set the status, through setVerifiedStatus.
         */
        private set

    /**
     * Starts as the session's CRM user id until a loaded profile supplies one.
     */
    var uid: String = UserSession.getCrmUserId()
    var signContent: String = ""

    val profileObjLiveData = MutableLiveData<PersonalInfoObj?>()

    /** The security check a change needs, with the change it was asked for. */
    val getAuthConfigSuccessLiveData = EventLiveData<Pair<String?, AuthConfigObjBean?>>()

    fun setVerifiedStatus(status: String?) {
        verifiedStatus = status
    }

    /**
     * Reads a stored flag; no request is made.
     */
    fun isKycAccount(): Boolean = SpManager.isEligibleForWallet()

    /** The profile: nickname, signature, contacts and their statuses. */
    fun userformGetUserForumApi() {
        requestNetWithLoadingDefaults(request = {
            ApiClient.hgwApi().getUserForum()
        }, onSuccess = {
            val profile = it.data()
            if (it.isSuccess() && profile != null) {
                // The profile's crmUserId replaces uid only when it is present.
                uid = profile.crmUserId ?: uid
                signContent = profile.signcontent.orEmpty()
                profileObjLiveData.value = profile
                // A success with null data is treated as a failure. A thrown error sends only the
                // reconnect event, with no toast.
                sendEvent(DataEvent("EVENT_SHOW_RETRY"))
            } else {
                ToastUtils.showToast(it.message())
                sendEvent(DataEvent("EVENT_SHOW_RECONNECT"))
            }
        }, onError = { sendEvent(DataEvent("EVENT_SHOW_RECONNECT")) })
    }

    /** The signal provider's own data. */
    fun getSignalInfoApi() {
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().getSignalInfo(UserSession.getAccountId(), UserSession.getStUserId())
        }, onSuccess = {
            if (it.isSuccess()) {
                // The event is sent even when the data is null.
                sendEvent(DataEvent("EVENT_ST_USER_INFO", it.data()))
            } else {
                ToastUtils.showToast(it.message())
            }
        }, showLoading = false)
    }

    /**
     * AUDIT_STATUS is always sent: with the data on success, with null on an unsuccessful
     * response, and with no payload on an error. Observers must handle a missing status, and no
     * toast is shown.
     */
    fun getAuditStatus() {
        requestNetWithLoadingDefaults(request = {
            ApiClient.hgwApi().getAuditStatusObj()
        }, onSuccess = {
            sendEvent(DataEvent("AUDIT_STATUS", if (it.isSuccess()) it.data() else null))
        }, onError = { sendEvent(DataEvent("AUDIT_STATUS")) }, showLoading = false)
    }

    /** Uploads a picture as the new avatar. */
    fun updateAvatarApi(inputStream: InputStream) {
        // The whole picture is read into memory, and use closes the stream, so the caller cannot
        // read it again.
        val bytes = inputStream.use { it.readBytes() }
        // The file name is the current time in milliseconds plus ".jpg", whatever the picture's
        // real format.
        val part = MultipartBody.Part.createFormData(
            "headPicFile",
            System.currentTimeMillis().toString() + ".jpg",
            bytes.toRequestBody("multipart/form-data".toMediaTypeOrNull(), 0, bytes.size)
        )
        val params = hashMapOf<String, Any>("userId" to UserSession.getUserId())
        requestNetWithLoadingDefaults(request = {
            ApiClient.hgwApi().updateUserForumWithFile(part, params)
        }, onSuccess = {
            val pic = it.data()?.pic
            if (it.isSuccess() && !pic.isNullOrEmpty()) {
                // A successful response without a picture URL is treated as a failure.
                sendEvent(DataEvent("EVENT_UPDATE_AVATAR", pic))
            } else {
                ToastUtils.showToast(it.message())
            }
        })
    }

    /** Saves the nickname and the signature. */
    fun userformUpdateApi(userNick: String, signContent: String) {
        val text = "text/plain".toMediaTypeOrNull()
        // Each field is sent as its own text/plain part.
        val params = hashMapOf<String, RequestBody>(
            "userId" to UserSession.getUserId().toRequestBody(text),
            "userNick" to userNick.toRequestBody(text),
            "signcontent" to signContent.toRequestBody(text)
        )
        requestNetWithLoadingDefaults(request = {
            ApiClient.hgwApi().updateUserForum(params)
        }, onSuccess = {
            if (it.isSuccess()) {
                // The cached signature changes only after the save succeeds. The nickname event is
                // sent before the signature event.
                this.signContent = signContent
                sendEvent(DataEvent("EVENT_UPDATE_NICKNAME", userNick))
                sendEvent(DataEvent("EVENT_UPDATE_SIGN_CONTENT", signContent))
            } else {
                ToastUtils.showToast(it.message())
            }
        })
    }

    /** The security check that the change [functionCode] ("modify-email") needs. */
    fun getAuthConfigApi(functionCode: String) {
        val params = hashMapOf<String, Any>("functionCode" to functionCode)
        requestNetWithLoadingDefaults(request = {
            ApiClient.networkApi().getAuthConfig(params)
        }, onSuccess = {
            if (it.isSuccess()) {
                // The function code is paired with the answer, so the observer knows which change
                // the check is for; the answer's obj may be null.
                getAuthConfigSuccessLiveData.setValue(Pair(functionCode, it.data()?.obj))
            } else {
                ToastUtils.showToast(it.message())
            }
        })
    }

    /** The bot the Telegram link is made with. */
    fun telegramGetBotIdApi() {
        requestNetWithLoadingDefaults(request = {
            ApiClient.hgwApi().getTelegramBotId()
        }, onSuccess = {
            if (it.isSuccess()) {
                sendEvent(DataEvent("EVENT_TELEGRAM_BOT_ID", it.data()))
            } else {
                ToastUtils.showToast(it.message())
            }
        })
    }

    /** Links Telegram with the authorisation its page stored. */
    fun telegramBindingApi() {
        // The authorisation must already be stored, because whatever SpManager holds is serialised
        // as the JSON body.
        val body = GsonUtil.toJson(SpManager.getTelegramAuthorizeData())
            .toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults(request = {
            ApiClient.hgwApi().bindTelegram(body)
        }, onSuccess = {
            if (it.isSuccess()) {
                // The event carries no payload.
                sendEvent(DataEvent("EVENT_SHOW_TELEGRAM_BINDING"))
            } else {
                ToastUtils.showToast(it.message())
            }
        })
    }

    fun telegramUnbindingApi() {
        requestNetWithLoadingDefaults(request = {
            ApiClient.hgwApi().unbindTelegram()
        }, onSuccess = {
            if (it.isSuccess()) {
                // The event carries no payload.
                sendEvent(DataEvent("EVENT_SHOW_TELEGRAM_UNBINDING"))
            } else {
                ToastUtils.showToast(it.message())
            }
        })
    }

    /** A tap on a contact row ([type] "Mobile" or "E-Mail") in its [status]. */
    fun sensorsTrack(type: String, status: Int?) {
        SensorsTracker.track("PersonalProfilePage_Contact_Click", JSONObject().apply {
            put("type", type)
            // A null status is tracked as 0.
            put("status", status ?: 0)
        })
    }
}
