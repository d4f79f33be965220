/*
 * Declares an empty model interface and presenter base for symbol management.
 */
package cn.com.selnorix.trade.presenter

import unnamed.BaseModel
import unnamed.BasePresenter

interface StManageSymbolsContract {
    interface Model : BaseModel

    abstract class Presenter : BasePresenter()
}
