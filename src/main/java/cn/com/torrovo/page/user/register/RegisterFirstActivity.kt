/*
 * Hosts the registration screens and holds the activity-scoped RegisterViewModel that its
 * fragments share. On creation it copies the "accountType" extra into the view model and posts a
 * "logout_guide_clear" event. Up navigation goes to the NavController of R.id.registerFragment.
 */
package cn.com.torrovo.page.user.register

import android.os.Bundle
import android.view.MotionEvent
import androidx.activity.viewModels
import androidx.navigation.NavController
import androidx.navigation.findNavController
import cn.com.torrovo.R
import cn.com.torrovo.common.base.activity.BaseActivity
import cn.com.torrovo.util.KeyboardUtil
import org.greenrobot.eventbus.EventBus

class RegisterFirstActivity : BaseActivity() {

    /**
     * Lazy so that the lookup runs only after setContentView has inflated the layout that holds
     * this container.
     */
    private val navController: NavController by lazy {
        findNavController(R.id.registerFragment)
    }

    val viewModel: RegisterViewModel by viewModels()

    override fun onSupportNavigateUp(): Boolean {
        return navController.navigateUp()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        // Get account type from intent and set it in ViewModel
        val accountType = intent.getIntExtra("accountType", 0)
        // If the extra is missing this is 0; RegisterFirstFragmentMain later copies it into the
        // request bean.
        viewModel.accountType = accountType

        EventBus.getDefault().post("logout_guide_clear")
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Runs before super so the touch still reaches its target view after the keyboard check.
        KeyboardUtil.hideKeyboardOnTouchOutside(this, currentFocus?.rootView, ev, R.id.bgView)
        return super.dispatchTouchEvent(ev)
    }
}
