/*
 * Declares an empty Model and Presenter pair, with the view type left as Any.
 */
package cn.com.torrovo.trade.presenter

import unnamed.BaseModel
import unnamed.BasePresenter

interface StDealItemContract {

    interface Model : BaseModel {

    }

    abstract class Presenter : BasePresenter<Any, Model>() {

    }
}
