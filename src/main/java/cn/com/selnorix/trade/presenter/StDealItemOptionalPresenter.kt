/*
 * Loads the account's optional symbol list and turns it into the store's selected-products list
 * that the view shows. getSTOptionalProdList sends the account id, and a response with code "200"
 * passes its symbols to initSTDataList. That method clears the selection, refills it with enabled
 * items found in the product groups, and refreshes the view. requestNum is shared by the matching
 * step and the request callback, so a partial match triggers at most one further fetch.
 */
package cn.com.selnorix.trade.presenter

import cn.com.selnorix.data.init.ShareProductData
import cn.com.selnorix.data.trade.StOptionalBean
import unnamed.CollectionUtils
import unnamed.Disposable
import unnamed.ProductDataManager
import unnamed.ResponseCallback
import unnamed.StDealOptionalView
import unnamed.UserSession

class StDealItemOptionalPresenter : StDealOptionalContract.Presenter() {

    var isViewCreated = false

    var isUIVisible = false

    /**
     * A value of 1 allows one retry fetch; it becomes 2 once that retry is sent and -1 after a
     * request error, and neither value permits another retry.
     */
    var requestNum = 1

    val dataList = ArrayList<ShareProductData>()

    private fun initSTDataList(optional: List<String>) {
        ProductDataManager.INSTANCE.store().selectedProducts().clear()
        if (optional.isEmpty()) {
            (mView as StDealOptionalView?)?.refreshData(true)
        }
        // With no product groups loaded nothing can match, so the method stops here with the
        // selection left empty and no later refresh.
        if (ProductDataManager.INSTANCE.store().productGroups().size <= 0) return
        CollectionUtils.sort(optional)
        optional.forEach { optional ->
            ProductDataManager.INSTANCE.store().productGroups().forEach {
                if (it.symbolList?.isEmpty() == false) {
                    val symbolList = it.symbolList ?: ArrayList()
                    for (item in symbolList) {
                        // Only items whose enable field is "2" are taken; break ends the scan of
                        // this group at its first match, but later groups are still searched.
                        if (item.symbol == optional && "2" == item.enable) {
                            ProductDataManager.INSTANCE.store().selectedProducts().add(item)
                            break
                        }
                    }
                }
            }
        }
        // Request the list once more if not every symbol was matched
        if (UserSession.isLoggedIn() && ProductDataManager.INSTANCE.store().selectedProducts().size != optional.size) {
            // Example: 5 symbols returned but only 3 matched, so with requestNum 1 one more fetch
            // is made; a second mismatch finds requestNum 2 and only refreshes.
            if (requestNum == 1) {
                requestNum++
                getSTOptionalProdList()
            }
        }
        (mView as StDealOptionalView?)?.refreshData(true)
    }

    override fun getSTOptionalProdList() {
        val map: HashMap<String, Any?> = HashMap()
        map["accountId"] = UserSession.accountId()
        (mModel as StDealOptionalContract.Model?)?.getSTOptionalProdList(map, object : ResponseCallback() {

            override fun onSubscribed(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onResponse(t: Any) {
                handleOptionalBean(t as StOptionalBean)
            }

            fun handleOptionalBean(bean: StOptionalBean?) {
                // A null bean or any code other than "200" is ignored, leaving the current
                // selection and the view untouched.
                if ("200" != bean?.code) return
                initSTDataList(bean.data ?: ArrayList())
            }

            override fun onError(throwable: Throwable) {
                super.onError(throwable)
                requestNum = -1
            }
        })
    }
}
