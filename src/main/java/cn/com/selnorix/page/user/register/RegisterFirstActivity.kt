/*
 * Hosts the registration flow and lets the up button pop the back stack of the registerFragment
 * nav host. On create it inflates that layout, seeds the shared RegisterViewModel with the
 * intent's account type and posts a bus message.
 */
package cn.com.selnorix.page.user.register

import android.os.Bundle
import androidx.activity.viewModels
import androidx.navigation.findNavController
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseActivity
import unnamed.MessageBus
import unnamed.RegisterViewModel

class RegisterFirstActivity : BaseActivity() {
    private val viewModel: RegisterViewModel by viewModels()

    private val navController by lazy {
        findNavController(R.id.registerFragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // Falls back to 0 when the intent has no accountType extra; fragments that use
        // activityViewModels read this same instance.
        viewModel.setAccountType(intent.getIntExtra("accountType", 0))
        MessageBus.getDefault().post("logout_guide_clear")
    }

    override fun onSupportNavigateUp(): Boolean {
        return navController.navigateUp()
    }
}
