/*
 * Shows a screen that explains why the current account can no longer be used, chosen by an integer
 * type read from the intent extra "type_account_error". onRestoreData reads the type and closes
 * the screen at once when the extra is missing. initView builds the title and message from that
 * type, with the account id formatted into the message. Back navigation is absorbed, so the
 * help-center and switch-account buttons are the only ways forward.
 */
package cn.com.torrovo.ui.common.activity

import android.os.Bundle
import android.view.KeyEvent
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import unnamed.ActivityAccountErrorDialogBinding
import unnamed.ActivityStack
import unnamed.UserSession
import androidx.activity.OnBackPressedCallback

class AccountErrorDialogActivity : BaseMvvmBindingActivity<ActivityAccountErrorDialogBinding>() {

    /**
     * -1 means no type was passed. onRestoreData finishes the activity in that case.
     */
    private var accountErrorType = -1
    override fun onRestoreData(savedInstanceState: Bundle?) {
        // 初始化：从Intent获取类型，若无效则直接关闭页面
        accountErrorType = intent?.getIntExtra("type_account_error", -1) ?: -1
        if (accountErrorType == -1) {
            finish()
            return
        }
    }

    override fun initView() {
        // 拦截返回键，不做任何处理
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
            }
        })
        // Asks ActivityStack to finish any AccountManagerActivity. The switch-account button later
        // opens that activity again.
        ActivityStack.getInstance().finishActivity(AccountManagerActivity::class.java)

        // 根据错误类型获取标题和提示文案
        val title = when (accountErrorType) {
            1 -> getString(R.string.your_account_has_expired) // DEMO账户过期
            2 -> getString(R.string.this_account_has_been_archived_please_customer_service) // 实盘账户被存档

            else -> getString(R.string.your_account_has_been_disabled) // 默认：账户被禁用
        }

        // Each message formats UserSession.getAccountId() into its string, including the fallback
        // text used for unknown types.
        val message = when (accountErrorType) {
            1 -> getString(R.string.the_demo_account_x_you_another_account, UserSession.getAccountId()) // DEMO过期提示
            2 -> getString(R.string.your_live_account_x_you_another_account, UserSession.getAccountId()) // 实盘存档提示
            3 -> getString(R.string.your_Live_account_x_disabled_you_another_account, UserSession.getAccountId()) // 实盘禁用提示
            else -> getString(R.string.issued_less_than_x_months, UserSession.getAccountId()) // 默认提示文案
        }

        binding.tvTitle.text = title
        binding.tvMessage.text = message

    }

    /**
     * Returning false for BACK leaves the key unconsumed here. Back navigation is absorbed by the
     * empty dispatcher callback registered in initView.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode){
            KeyEvent.KEYCODE_BACK->{
                return false
            }
            else -> return super.onKeyDown(keyCode, event);
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()

        binding.tvHelpCenter.setOnClickListener {
            openActivity(HelpCenterActivity::class.java)
        }

        // Finishing after opening the account manager means returning from it does not land back
        // on this error screen.
        binding.tvSwitchAccount.setOnClickListener {
            openActivity(AccountManagerActivity::class.java)
            finish()
        }

    }
    
}
