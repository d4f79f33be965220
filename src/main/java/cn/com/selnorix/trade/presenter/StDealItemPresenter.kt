/*
 * Presenter that adds nothing to its StDealItemContract base.
 */
package cn.com.selnorix.trade.presenter

class StDealItemPresenter : StDealItemContract.Presenter() {

}
