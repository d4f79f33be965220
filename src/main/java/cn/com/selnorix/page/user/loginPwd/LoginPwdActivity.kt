/*
 * Hosts the password login navigation graph and reacts to every touch the activity dispatches.
 * Each event goes through handleTouchOutside, which finds the view under the finger with
 * findTouchedView and calls KeyboardUtils.e unless that view is an EditText or PasswordView. When
 * launched with the extra isFrom == 1, initParam jumps to the forget-password fragment, and
 * onBackPressed finishes the activity from there.
 */
package cn.com.selnorix.page.user.loginPwd

import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.FragmentNavigator
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.common.view.PasswordView
import cn.com.selnorix.page.user.login.ForgetPwdFirstFragment
import com.blankj.utilcode.util.KeyboardUtils
import java.util.Stack
import unnamed.AnalyticsTracker
import unnamed.ifNull
import unnamed.lt2

class LoginPwdActivity : BaseActivity() {

    // Returns the deepest visible view that contains the given screen coordinates
    fun findTouchedView(
        view: View,
        x: Int,
        y: Int
    ): View? {
        val rect = Rect()
        if (view !is ViewGroup) {
            view.getGlobalVisibleRect(rect)
            return if (rect.contains(x, y)) view else null
        }

        // The walk is depth-first. A view whose visible area misses the point is skipped together
        // with its whole subtree, and so is one for which getGlobalVisibleRect returns false
        // because nothing of it is visible.
        val stack = Stack<View>().apply { push(view) }
        var targetView: View? = null
        while (stack.isNotEmpty()) {
            val currentView = stack.pop()
            if (currentView.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
                targetView = currentView
                if (currentView is ViewGroup) {
                    // Children are pushed last-to-first so child 0 is popped first, and targetView
                    // ends as the last matching view in that order. Among overlapping siblings the
                    // higher index therefore wins. Example: root holds A (index 0) and B (index
                    // 1), both over the point; A is visited first, then B, and B is returned.
                    for (i in currentView.childCount - 1 downTo 0) {
                        stack.push(currentView.getChildAt(i))
                    }
                }
            }
        }
        return targetView
    }

    /**
     * Lazy, so the lookup of the loginFragment host runs on first use, which must come after the
     * layout holding that view is set.
     */
    val navController: NavController by lazy {
        createNavController(this)
    }

    // Hides the soft keyboard when the touch does not land on an input field
    fun handleTouchOutside(
        rootView: View?,
        motionEvent: MotionEvent?
    ) {
        try {
            val touchedView =
                rootView?.let { it } ?: findViewById<View>(R.id.clRoot)
            val targetView =
                findTouchedView(
                    touchedView,
                    motionEvent?.rawX?.toInt().ifNull(),
                    motionEvent?.rawY?.toInt().ifNull()
                )

            val shouldKeepKeyboardOpen =
                targetView is EditText || targetView is PasswordView

            if (shouldKeepKeyboardOpen.not()) {
                KeyboardUtils.e(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val rootView = currentFocus?.rootView
        handleTouchOutside(rootView, ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {

        if (navController.currentDestination is FragmentNavigator.Destination) {
            val currentDestination = navController.currentDestination as FragmentNavigator.Destination
            // Only the forget-password first screen, reached with isFrom == 1, closes the whole
            // activity; every other case uses the default back handling.
            if (currentDestination.className == ForgetPwdFirstFragment::class.java.name) {
                if (intent.extras?.getInt("isFrom",0) == 1) {
                    finish()
                }else{
                    super.onBackPressed()
                }
            }else {
                super.onBackPressed()
            }
        }else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_pwd)
        AnalyticsTracker.trackEvent("LoginPage_View")
    }

    override fun onDestroy() {
        KeyboardUtils.o(window)
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean = navController.navigateUp()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // onTouchEvent only receives events no view consumed, so such an event passes through
        // handleTouchOutside twice: once here and once in dispatchTouchEvent.
        val rootView = currentFocus?.rootView
        handleTouchOutside(rootView, event)
        return super.onTouchEvent(event)
    }

    override fun initParam() {
        super.initParam()

        // With isFrom == 1 the forget-password first screen opens directly, and onBackPressed
        // later finishes the activity from that screen.
        if (intent.extras?.getInt("isFrom", 0) == 1) {
            val bundle = Bundle()
            bundle.putBoolean("isHidePhone",true)
            bundle.putBoolean("isShowEmail",false)
            navController.navigate(R.id.forgetPwdFirstFragment, bundle)
        }

        lt2.c().l("logout_guide_clear")
    }
}

private fun createNavController(activity: LoginPwdActivity): NavController =
    Navigation.findNavController(activity, R.id.loginFragment)
