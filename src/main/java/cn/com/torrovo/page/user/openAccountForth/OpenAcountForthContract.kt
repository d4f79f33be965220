package cn.com.torrovo.page.user.openAccountForth

import unnamed.BasePresenter

/**
 * Two operations: load this step's saved data and submit it.
 */
interface OpenAcountForthContract {
    abstract class Presenter : BasePresenter() {
        abstract fun getRealInfo()
        abstract fun saveRealInfo()
    }
}
