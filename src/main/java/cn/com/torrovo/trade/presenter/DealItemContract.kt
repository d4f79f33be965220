/*
 * Declares a Model marker interface and an empty abstract Presenter typed on HomepageView and
 * HomepageActy.
 */
package cn.com.torrovo.trade.presenter

import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.HomepageActy
import unnamed.HomepageView

interface DealItemContract {
    interface Model: BaseModel

    abstract class  Presenter: BasePresenter<HomepageView, HomepageActy>() {

    }
}
