/*
 * Backs a strategy create/edit screen with lazily created result holders, a local draft list and
 * repository calls. Drafts are kept as a list of StrategyBean under the preference key
 * "strategy_list_draft" and are matched by localCreateTime. The value held in currentStrategy is
 * cast to StrategyBean and drives draft saving and clearing, saveStrategy and fetchStrategyDetail.
 * Each network call is composed with loadingTransformer and handed to request together with the
 * holder that receives its outcome.
 */
package cn.com.selnorix.signals.stSignal.viewmodel

import cn.com.selnorix.data.strategy.StrategyBean
import com.google.gson.reflect.TypeToken
import unnamed.BaseViewModel
import unnamed.MutableBooleanLiveData
import unnamed.PreferenceHelper
import unnamed.StrategyRepository
import unnamed.ToastUtils
import unnamed.UserSession

class StCreateAndEditStrategyViewModel : BaseViewModel() {
    val repository: StrategyRepository by lazy { createRepository() }

    val currentStrategy: MutableBooleanLiveData by lazy { createCurrentStrategy() }

    val saveResult: MutableBooleanLiveData by lazy { createSaveResult() }

    val publishResult: MutableBooleanLiveData by lazy { createPublishResult() }

    val detailResult: MutableBooleanLiveData by lazy { createDetailResult() }

    val fileResult: MutableBooleanLiveData by lazy { createFileResult() }

    val listResult: MutableBooleanLiveData by lazy { createListResult() }

    /**
     * Computed once on first access, so a later currency change does not alter it.
     */
    val strategyLimit: Int by lazy { computeStrategyLimit() }


    var pendingFileName: String? = null

    internal fun createPublishResult() = MutableBooleanLiveData()
    /**
     * Maps the session currency to a limit, for example "JPY" gives 7000 and any unlisted currency
     * such as "USD" gives 50.
     */
    internal fun computeStrategyLimit() = when (UserSession.getCurrency()) {
        "JPY" -> 7000
        "USC", "INR" -> 4000
        "HKD" -> 400
        else -> 50
    }


    internal fun createListResult() = MutableBooleanLiveData()

    internal fun createRepository() = StrategyRepository()

    internal fun createDetailResult() = MutableBooleanLiveData()


    internal fun createCurrentStrategy() = MutableBooleanLiveData()

    internal fun createSaveResult() = MutableBooleanLiveData()

    internal fun createFileResult() = MutableBooleanLiveData()

    /**
     * Deletes the draft matching the current bean's localCreateTime; with no current bean the
     * stored list is written back unchanged, or as an empty list if none was stored.
     */
    fun clearCurrentStrategy() {
        val list =
            PreferenceHelper.getObject("strategy_list_draft", object : TypeToken<MutableList<StrategyBean>>() {})
                ?: mutableListOf()
        val bean = currentStrategy.getValue() as StrategyBean?
        val index = bean?.let {
            list.indexOfFirst { item -> item.localCreateTime == it.localCreateTime }
        }
        // Index -1 means no draft matched, so nothing is removed.
        index?.let { if (it != -1 && it < list.size) list.removeAt(it) }
        PreferenceHelper.putObject("strategy_list_draft", list)
    }

    /**
     * Shares saveResult with submitStrategy, so observers cannot tell which of the two calls
     * produced a result.
     */
    fun saveStrategy() =
        request(repository.saveStrategy(currentStrategy.getValue() as StrategyBean?).compose(loadingTransformer(true)), saveResult)

    fun fetchStrategies(isToast:Boolean) {
        request(repository.getStrategyList().compose(loadingTransformer(isToast)), listResult)
    }

    fun publishStrategy(isToast:Boolean) = request(repository.publishStrategy().compose(loadingTransformer(isToast)), publishResult)


    /**
     * Upserts the current bean into the draft list, for example drafts [A(100), B(200)] saved with
     * A become [B, A(now)]; it returns true even when there is no bean.
     */
    fun save(): Boolean {
        val list = PreferenceHelper.getObject(
            "strategy_list_draft",
            object : TypeToken<MutableList<StrategyBean>>() {}) ?: mutableListOf()
        val bean = currentStrategy.getValue() as StrategyBean?


            bean?.run {
                this.localCreateTime ?: let {
                    this.localCreateTime = System.currentTimeMillis()
                }

                // The lookup must use the timestamp before the refresh below, or an existing draft
                // would never be found and would be duplicated.
                val index =
                    list.indexOfFirst { item -> item.localCreateTime == this.localCreateTime }

                if (index == -1 || index >= list.size) {
                    list.add(this)
                } else {
                    // An existing draft is moved to the end with a fresh timestamp
                    this.localCreateTime = System.currentTimeMillis()
                    list.removeAt(index)
                    list.add(this)
                }


            }

            PreferenceHelper.putObject("strategy_list_draft", list)
            return true

    }


    fun fetchStrategyDetail(isToast:Boolean) =
        request(
            repository.getStrategyDetail((currentStrategy.getValue() as StrategyBean?)?.strategyId).compose(loadingTransformer(isToast)), detailResult
        )

    fun submitStrategy(strategy: StrategyBean) =
        request(repository.submitStrategy(strategy).compose(loadingTransformer(true)), saveResult)

    fun uploadStrategyFile(strategyFileName: String?) {
        if (strategyFileName.isNullOrBlank()) {
            hideLoading()
            ToastUtils.show("Failed to get the file")
            return
        }
        val uploadProgress = repository.uploadFile(strategyFileName)
        // When uploadFile returns null, no request is made and neither hideLoading nor a toast
        // runs.
        uploadProgress?.compose(loadingTransformer(true))?.let {
            request(it, fileResult)
        }

    }
}
