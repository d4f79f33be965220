package cn.com.torrovo.ui.card.utils

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.ui.card.open.activity.OpenCardResultActivity
import cn.com.torrovo.util.GsonUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import unnamed.ApiClient
import unnamed.LogUtil
import unnamed.ToastUtils

/**
 * Applies for the card of [cardLevel] straight from a KYC step that the user chose not to finish
 * (the address proof left out): the application is submitted, and once accepted the card result
 * page opens for that level.
 */
object CardKycRequestHelper {

    private const val TAG = "CardKycRequestHelper"

    fun requestCardKyc(activity: FragmentActivity, cardLevel: String?) {
        val level = cardLevel.orEmpty()
        val body = GsonUtil.getGson().toJsonTree(mapOf("referralCode" to "", "cardTier" to level)).asJsonObject
        activity.lifecycleScope.launch {
            val response = try {
                ApiClient.hgwApi().submitCardApply(body)
            } catch (e: Exception) {
                LogUtil.i(TAG, "submit card apply failed: ${e.message}")
                if (e !is CancellationException) ToastUtils.showToast(e.message ?: e.toString())
                return@launch
            }
            if (!response.isSuccess()) {
                ToastUtils.showToast(response.message())
                return@launch
            }
            OpenCardResultActivity.start(activity, level, "")
        }
    }
}
