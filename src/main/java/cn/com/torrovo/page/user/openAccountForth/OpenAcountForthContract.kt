/*
 * Presenter contract for step four: fetch and save real-account info.
 */
package cn.com.torrovo.page.user.openAccountForth

import unnamed.BaseModel
import unnamed.BasePresenter

interface OpenAcountForthContract {
    abstract class Presenter : BasePresenter<Any, BaseModel>() {
        abstract fun getRealInfo()
        abstract fun saveRealInfo()
    }
}
