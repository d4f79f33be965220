/*
 * Wraps three wallet API calls as cold flows that emit a Result. Success carries the response
 * data, or only its show field. A response that is not a success, or has null data, becomes a
 * failure with the server message. An exception is logged and becomes a failure with a generic
 * localized retry message. Nothing is requested until a flow is collected, and each collection
 * repeats the request.
 */
package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.util.GsonUtil
import kotlinx.coroutines.flow.flow

class WalletMainRepository(val walletApi: HgwApiService) {

    fun showOverviewEarn() = flow {
        try {
            val response = walletApi.getShowOverviewEarn()
            if (response.isSuccess() && response.data != null) {
                // Only the show field is passed on, not the whole data object.
                emit(Result.success(response.data!!.show))
            } else {
                emit(Result.failure(Exception(response.message())))
            }
        } catch (e: Exception) {
            LogUtil.i("WalletMainRepository", "showOverviewEarnApi error:$e")
            emit(Result.failure(Exception(ResourceHelper.getString(R.string.please_try_again_later))))
        }
    }

    fun cardAuditProgress(cardholderId: String) = flow {
        try {
            val id = mapOf("cardholderId" to cardholderId)
            // Unlike the other two calls, this one goes through ApiClient.hgwApi() rather than the
            // injected walletApi. It sends a one-entry JSON object keyed by cardholderId.
            val response = ApiClient.hgwApi().queryAuditProgress(GsonUtil.getGson().toJsonTree(id).asJsonObject)
            if (response.isSuccess() && response.data != null) {
                emit(Result.success(response.data!!))
            } else {
                emit(Result.failure(Exception(response.message())))
            }
        } catch (e: Exception) {
            LogUtil.i("WalletMainRepository", "walletCardAuditProgressApi error:$e")
            emit(Result.failure(Exception(ResourceHelper.getString(R.string.please_try_again_later))))
        }
    }

    fun walletHomeCardInfo() = flow {
        try {
            val response = walletApi.getWalletHomeCardInfo()
            if (response.isSuccess() && response.data != null) {
                emit(Result.success(response.data!!))
            } else {
                emit(Result.failure(Exception(response.message())))
            }
        } catch (e: Exception) {
            LogUtil.i("WalletMainRepository", "walletHomeCardInfoApi error:$e")
            emit(Result.failure(Exception(ResourceHelper.getString(R.string.please_try_again_later))))
        }
    }

}
