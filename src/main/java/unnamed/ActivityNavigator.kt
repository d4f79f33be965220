package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import cn.com.torrovo.page.login.activity.SignUpActivity
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.util.KeyboardUtil

/**
 * The pages that the login and sign-up flows send the user to when the server says that the
 * account already exists (log in instead) or that it must be registered first.
 */
object ActivityNavigator {

    /** Opens the login page; a context that is not an activity starts it in a new task. */
    fun navigate(context: Context?) {
        start(context, LoginActivity::class.java)
    }

    /** Opens the sign-up page. */
    fun guideRegister(context: Context?) {
        start(context, SignUpActivity::class.java)
    }

    /** Hides the soft keyboard of [activity], if it is still there. */
    fun hideSoftKeyboard(activity: Activity?) {
        activity?.let { KeyboardUtil.hideSoftInput(it) }
    }

    private fun start(context: Context?, page: Class<out Activity>) {
        context ?: return
        val intent = Intent(context, page)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
