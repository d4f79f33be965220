/*
 * Declares this step's presenter, which must load and save real-account info, and reuses the
 * shared cache model.
 */
package cn.com.selnorix.page.user.openAccountForth

import cn.com.selnorix.page.user.openAccountFirst.OpenAccountCacheContract
import unnamed.BasePresenter

interface OpenAcountForthContract {

    abstract class Presenter : BasePresenter() {
        abstract fun getRealInfo()
        abstract fun saveRealInfo()
    }

    interface Model : OpenAccountCacheContract.Model

}
