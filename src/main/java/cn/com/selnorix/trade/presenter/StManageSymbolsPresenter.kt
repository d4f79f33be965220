/*
 * Symbol-management presenter whose only state is a replaceable ManageOptionalNetBean.
 */
package cn.com.selnorix.trade.presenter

import cn.com.selnorix.trade.bean.ManageOptionalNetBean

class StManageSymbolsPresenter : StManageSymbolsContract.Presenter() {

    var netBean = ManageOptionalNetBean()

}
