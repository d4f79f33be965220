/*
 * Hosts the password login navigation graph and, on creation or on a new intent, reads the
 * "isFrom" extra to jump straight into a forgot-password screen, then posts "logout_guide_clear"
 * on the default EventBus whatever the extra held. Every touch also goes through a keyboard helper
 * before normal dispatch.
 */
package cn.com.torrovo.page.user.loginPwd

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent

import androidx.navigation.NavController

import cn.com.torrovo.R
import cn.com.torrovo.common.base.activity.BaseActivity
import cn.com.torrovo.util.KeyboardUtil

import org.greenrobot.eventbus.EventBus
import androidx.navigation.Navigation
import unnamed.SensorsTracker

class LoginPwdActivity : BaseActivity() {

    /**
     * Lazy so the lookup runs only after setContentView has put R.id.loginFragment in place;
     * Navigation.findNavController throws if it finds no controller there.
     */
    val navController: NavController by lazy {
        Navigation.findNavController(this, R.id.loginFragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_pwd)
        SensorsTracker.track("LoginPage_View")
    }

    override fun initData() {
        super.initData()
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * isFrom 1 opens forgetPwdFirstFragment with isShowEmail false, 2 follows the action and
     * forwards all incoming extras, and 0, missing extras or a null intent navigate nowhere.
     */
    private fun handleIntent(intent: Intent?) {
        when (intent?.extras?.getInt("isFrom", 0)) {
            1 -> {
                val bundle = Bundle()
                bundle.putBoolean("isShowEmail", false)
                bundle.putInt("isFrom", 1)
                navController.navigate(R.id.forgetPwdFirstFragment, bundle)
            }
            2 -> {
                navController.navigate(R.id.action_loginFragment_to_forgetPwdSecondFragment, intent?.extras)
            }
        }
        EventBus.getDefault().post("logout_guide_clear")

    }

    override fun onSupportNavigateUp(): Boolean {
        return navController.navigateUp()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        KeyboardUtil.hideKeyboardOnTouchOutside(
            this,
            currentFocus?.rootView ?: findViewById(R.id.clRoot),
            ev,
            R.id.bgView
        )
        return super.dispatchTouchEvent(ev)
    }
}
