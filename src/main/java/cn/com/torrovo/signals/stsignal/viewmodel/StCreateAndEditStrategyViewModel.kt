package cn.com.torrovo.signals.stsignal.viewmodel

import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.strategy.StrategyBean
import cn.com.torrovo.data.strategy.StrategyOfferBean
import cn.com.torrovo.util.GsonUtil
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults
import java.io.InputStream

/**
 * Creating a strategy, editing a draft or editing an open strategy (StCreateAndEditStrategyActivity):
 * the strategy as passed ([oldStrategy]) and its working copy ([strategy]), the drafts kept on the
 * device, and the requests for accounts, avatars, details, create and update. Results reach the
 * screen as [DataEvent]s.
 */
class StCreateAndEditStrategyViewModel : BaseViewModel() {

    /** "create", "edit_open" or "edit_draft". */
    var type: String = "create"
    var oldStrategy: StrategyBean = StrategyBean()
    var strategy: StrategyBean = StrategyBean()
    var offersList: ArrayList<StrategyOfferBean>? = null

    fun isEditOpenStrategy(): Boolean = type == "edit_open"

    fun isEditStrategy(): Boolean = type == "edit_open" || type == "edit_draft"

    /**
     * Keeps the working copy with its offers as a draft on the device: a draft already kept (same
     * localCreateTime) is replaced and moved to the end. False when the drafts are full.
     */
    fun save(): Boolean {
        val drafts = SpManager.getStrategyListDraft() ?: ArrayList()
        strategy.offers = offersList
        val index = strategy.localCreateTime?.let { time -> drafts.indexOfFirst { it.localCreateTime == time } } ?: -1
        if (index == -1 && drafts.size >= MAX_DRAFTS) {
            return false
        }
        if (index != -1) drafts.removeAt(index)
        strategy.localCreateTime = System.currentTimeMillis()
        drafts.add(strategy)
        SpManager.setStrategyListDraft(drafts)
        return true
    }

    /** Removes the draft this strategy was made from, once it is published. */
    private fun clearDraft() {
        val time = strategy.localCreateTime ?: return
        val drafts = SpManager.getStrategyListDraft() ?: return
        if (drafts.removeAll { it.localCreateTime == time }) SpManager.setStrategyListDraft(drafts)
    }

    /** The live accounts a strategy can use as source or payment account. */
    fun getLiveAccountApi(isShowLoading: Boolean) {
        requestNetWithLoadingDefaults(request = {
            ApiClient.hgwApi().getAppStrategyAccounts()
        }, onSuccess = {
            if (it.isSuccess()) {
                sendEvent(DataEvent("event_get_live_account_list", it.data()?.filterNotNull()?.toMutableList()))
            } else {
                ToastUtils.showToast(it.message())
            }
        }, showLoading = isShowLoading)
    }

    /** The avatars a strategy can choose from. */
    fun getAllPicApi(isShowLoading: Boolean) {
        requestNetWithLoadingDefaults(request = {
            ApiClient.networkApi().listSelectAllPics()
        }, onSuccess = {
            if (it.isSuccess()) {
                sendEvent(DataEvent("event_get_avatar_list", it.data()?.obj))
            } else {
                ToastUtils.showToast(it.message())
            }
        }, showLoading = isShowLoading)
    }

    /** Uploads a picture as the strategy's avatar. */
    fun uploadAvatarApi(inputStream: InputStream) {
        val bytes = inputStream.use { it.readBytes() }
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("token", UserSession.getToken())
            .addFormDataPart(
                "imgFile",
                System.currentTimeMillis().toString() + ".jpg",
                bytes.toRequestBody("multipart/form-data".toMediaTypeOrNull(), 0, bytes.size)
            )
            .build()
        requestNetWithLoadingDefaults(request = {
            ApiClient.networkApi().uploadFile(body)
        }, onSuccess = {
            val url = it.data()?.obj?.imgFile
            if (it.isSuccess() && !url.isNullOrEmpty()) {
                strategy.avatar = url
                sendEvent(DataEvent("event_upload_avatar_success", url))
            } else {
                ToastUtils.showToast(it.message())
            }
        })
    }

    /** Loads the open strategy from the server into both copies. */
    fun strategyDetailApi(isShowLoading: Boolean) {
        val body = JsonObject().apply {
            addProperty("strategyId", oldStrategy.strategyId)
            addProperty("stUserId", UserSession.getStUserId())
            addProperty("accountId", UserSession.getAccountId())
        }
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().loadStrategy(body)
        }, onSuccess = {
            val bean = it.data()
            if (it.isSuccess() && bean != null) {
                oldStrategy = bean
                strategy = bean.copy()
                offersList = bean.offers
                sendEvent(DataEvent("event_refresh_strategy_ui"))
            } else {
                ToastUtils.showToast(it.message())
            }
        }, showLoading = isShowLoading)
    }

    /** Publishes the working copy with its offers as a new strategy. */
    fun createStrategyApi() {
        strategy.offers = offersList
        strategy.loginAccountId = UserSession.getAccountId()
        val body = GsonUtil.getGson().toJsonTree(strategy).asJsonObject
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().createStrategy(body)
        }, onSuccess = {
            if (!configFailed(it)) {
                clearDraft()
                sendEvent(DataEvent("event_create_strategy_success", it.data()))
            }
        })
    }

    /** Sends the changes of an open strategy. */
    fun updateStrategyApi(strategy: StrategyBean) {
        strategy.offers = offersList
        strategy.loginAccountId = UserSession.getAccountId()
        val body = GsonUtil.getGson().toJsonTree(strategy).asJsonObject
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().updateStrategy(body)
        }, onSuccess = {
            if (!configFailed(it)) {
                sendEvent(DataEvent("event_update_strategy_success", it.data()))
            }
        })
    }

    /** The refusals the screen explains (10583, 10585, 11026) and any other failure, toasted. */
    private fun configFailed(response: ApiResponse<StrategyBean?>): Boolean {
        when (response.code()) {
            "10583", "10585", "11026" -> sendEvent(DataEvent("event_config_strategy_fail_" + response.code()))
            else -> {
                if (response.isSuccess()) return false
                ToastUtils.showToast(response.message())
            }
        }
        return true
    }

    companion object {
        /** The drafts kept on the device at most. */
        private const val MAX_DRAFTS = 10
    }
}
