package unnamed

import android.app.Activity
import android.content.Intent
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity

/**
 * Account switching asked for by a web page: both requests open the account manager, where the user
 * picks the account to switch to.
 */
class AccountHelper(private val activity: Activity) {

    /** The first switch request of the page. */
    fun showFirst() {
        openAccountManager()
    }

    /** The second switch request of the page. */
    fun showSecond() {
        openAccountManager()
    }

    private fun openAccountManager() {
        if (activity.isFinishing || activity.isDestroyed) return
        activity.startActivity(Intent(activity, AccountManagerActivity::class.java))
    }
}
