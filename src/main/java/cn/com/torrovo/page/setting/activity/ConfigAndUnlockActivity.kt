/*
 * Drives one screen that either sets up or checks the app lock, by fingerprint or by drawn
 * pattern, as chosen by the launch extras. onRestoreData reads the mode and lock kind. initView
 * then shows the matching layout and starts fingerprint authentication or the gesture view, and
 * each later result comes back through the fingerprint callback or handlePassword. Success is
 * posted on EventBus and stored through SpManager, while repeated failure or a forgotten pattern
 * opens a dialog whose buttons both log out. When a target lock kind is given, a successful unlock
 * turns the same screen into config mode so that new lock can be set.
 */
package cn.com.torrovo.page.setting.activity

import android.content.Context
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import cn.com.torrovo.R
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.sudoku.Drawl
import cn.com.torrovo.common.view.sudoku.GestureLockView
import cn.com.torrovo.widget.dialog.CenterActionDialog
import org.greenrobot.eventbus.EventBus
import unnamed.ActivityStack
import unnamed.AppExitHelper
import unnamed.ConfigAndUnlockBinding
import unnamed.ToastUtils
import unnamed.UserSession

class ConfigAndUnlockActivity : BaseMvvmBindingActivity<ConfigAndUnlockBinding>() {

    /**
     * Entry points used from outside: one clears the stored lock settings, and the other builds
     * the launch Intent whose extra keys onRestoreData and readMessageType read back.
     */
    companion object Launcher {
        /**
         * Writes state 0 to both security flags, clears the stored pattern and sets the unlock
         * time to 10; it does not touch any running instance of this screen.
         */
        fun resetSettings() {
            SpManager.setSecuritySetState(0)
            SpManager.setSecurityOpenSetState(0)
            SpManager.setPatternUnlock("")
            SpManager.setUnlockTime(10)
        }

        fun startWithDefaults(
            context: Context,
            screenMode: String,
            currentLockMode: String,
            targetLockMode: String? = null,
            messageType: String? = null
        ) {
            // A null targetLockMode or messageType is still put as an extra and reads back as
            // null, so unlockSuccess posts "success" and no lock change follows.
            Intent(context, ConfigAndUnlockActivity::class.java).apply {
                putExtra("type", screenMode)
                putExtra("unlock_type", currentLockMode)
                putExtra("changeType", targetLockMode)
                putExtra("message_type", messageType)
            }.also(context::startActivity)
        }
    }

    /**
     * Either "config" (create a lock) or "unlock" (verify the existing one); unlockSuccess can
     * switch it from unlock to config partway through.
     */
    private var type = ""
    /**
     * Read from the intent on first access only, then kept for the activity's lifetime.
     */
    private val messageTypeLazy = lazy { readMessageType() }
    private val messageType: String? by messageTypeLazy
    private var unlockType = ""
    /**
     * Counts down on each wrong pattern in unlock mode; the toast shows the value before the
     * decrement, so wrong tries report 4, 3, 2 and 1, and the fifth opens the error dialog.
     */
    private var remainingAttempts = 4
    /**
     * Holds the first drawn pattern during config; a blank value means the next draw is the first
     * one, and a non-blank one means the next draw is the confirmation.
     */
    private var firstPassword = ""
    /**
     * Lock kind to set up after a successful unlock; unlockSuccess clears it once it has switched
     * to config mode.
     */
    private var changeType : String? = null
    private var lastBackPressTime = 0L

    private var gestureLockView: GestureLockView ?= null
    /**
     * Only the latest signal is kept; each authenticate call replaces it, and onDestroy cancels
     * that one.
     */
    private var cancellationSignal: CancellationSignal? = null
    private val fingerprintManagerLazy = lazy { createFingerprintManager() }
    private val fingerprintManager: FingerprintManagerCompat by fingerprintManagerLazy
    private val fingerprintCallback = object : FingerprintManagerCompat.AuthenticationCallback() {
        override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
            super.onAuthenticationError(errMsgId, errString)
            // Callbacks can arrive after the activity is gone, so nothing below touches the
            // binding or dialogs then.
            if (isDestroyed) return

            when(errMsgId){
                // A lockout in unlock mode reports the error and shows the dialog here; the else
                // branch below excludes lockout, so this is not done twice. In config mode a
                // lockout falls through to that branch and closes the screen.
                FingerprintManager.FINGERPRINT_ERROR_LOCKOUT -> {
                    if (type == "unlock"){
                        ToastUtils.showToast(VauApplication.context.getString(R.string.too_many_failed_please_later))
                        EventBus.getDefault().post(DataEvent("error", unlockType))
                        showErrorDialog("error_finger_print")
                    }
                }
            }

            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED){
                // 调用出现取消 不做提示
            }else {
                ToastUtils.showToast(errString.toString())
            }

            // 取消、用户取消或错误码 1010 时显示重新验证按钮，其余错误按当前场景处理
            when(errMsgId){
                FingerprintManager.FINGERPRINT_ERROR_CANCELED, FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED, 1010 ->{
                    binding.fingerprintLayout.retryButton.visibility = View.VISIBLE
                }
                else ->{
                    // Any other error ends the attempt: unlock mode treats it as a failed unlock
                    // and shows the logout dialog, while config mode closes without saving a lock.
                    if (type == "unlock" && errMsgId != FingerprintManager.FINGERPRINT_ERROR_LOCKOUT){
                        EventBus.getDefault().post(DataEvent("error", unlockType))
                        showErrorDialog("error_finger_print")
                    }else if (type == "config"){
                        finish()
                    }
                }
            }
        }

        override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence) {
            super.onAuthenticationHelp(helpMsgId, helpString)

            ToastUtils.showToast(helpString.toString())
        }

        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()

            ToastUtils.showToast(VauApplication.context.getString(R.string.incorrect_fignerprint))
        }

        override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)

            // A successful unlock may finish or switch to config for changeType; a successful
            // config stores open state 2 and reports the fingerprint lock as set.
            if (type == "unlock") {
                unlockSuccess()
            } else if (type == "config") {
                SpManager.setSecurityOpenSetState(2)
                EventBus.getDefault().post(DataEvent("unlock_config_success", unlockType))
                finish()
            }
        }
    }

    private fun readMessageType(): String? = intent.getStringExtra("message_type")
    /**
     * Example: a press at 10000 ms shows the hint; a second press at 11500 ms is within 2000 ms
     * and exits the app, while one at 12500 ms only shows the hint again.
     */
    private fun handleBackPress() {
        // 检查是否在双击时间间隔内（2秒内）
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            AppExitHelper.onExit()
            // 两秒内再次按下返回键，关闭所有页面退出App
            ActivityStack.getInstance().finishAll()
        } else {
            // 第一次按下返回键，提示用户再次按下退出应用
            Toast.makeText(
                this,
                getString(R.string.tap_again_to_close),
                Toast.LENGTH_SHORT
            ).show()
        }
        // Updated on every press, including the one that exits, so the window always starts from
        // the most recent press.
        lastBackPressTime = System.currentTimeMillis()
    }

    private fun createFingerprintManager(): FingerprintManagerCompat {
        return FingerprintManagerCompat.from(VauApplication.context)
    }

    /**
     * Both dialog buttons log out, so the dialog offers no way back to the lock screen.
     */
    private fun onDialogConfirm(view: TextView) {
        logout()
    }

    private fun onDialogCancel(view: TextView) {
        logout()
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        type = intent.getStringExtra("type") ?: "config"
        // Without an explicit lock kind, pattern is chosen when the stored open state read with
        // argument 1 equals 1, and fingerprint otherwise.
        unlockType = intent.getStringExtra("unlock_type") ?: let {
            if (1 == SpManager.getSecurityOpenSetState(1)){
                "pattern"
            }else {
                "finger_print"
            }
        }
        changeType = intent.getStringExtra("changeType")
    }

    override fun initView() {
        // initView can run more than once (after the first pattern draw and after unlockSuccess),
        // so each visibility is set here explicitly.
        binding.configOnlyView.visibility = if(type == "config")  View.VISIBLE else View.GONE
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (type == "unlock") {
                        if (changeType.isNullOrBlank()) {
                            // Entries that carry these order message types only close this screen;
                            // a plain unlock uses the double-press exit, so back either just warns
                            // or closes every activity.
                            if (messageType == "to_new_order") {
                                finish()
                            } else if (messageType == "to_order_list") {
                                finish()
                            } else {
                                handleBackPress()
                            }
                        } else {
                            finish()
                        }
                    } else {
                        finish()
                    }
                }
            }
        )

        // An unrecognised unlock type leaves both layouts as they are and starts nothing.
        when(unlockType){
            "finger_print" ->{
                binding.apply {
                    fingerprintLayout.root.visibility = View.VISIBLE
                    patternLayout.root.visibility = View.GONE
                }

                setupFingerprintUi()
            }

            "pattern" ->{
                binding.apply {
                    patternLayout.root.visibility = View.VISIBLE
                    fingerprintLayout.root.visibility = View.GONE
                }

                setupPatternLock()
            }

            "no_lock" ->{
                // There is no lock to verify or set, so success is reported straight away and the
                // screen closes.
                EventBus.getDefault().post(DataEvent("unlock_config_success", unlockType))
                finish()
            }
        }
    }

    /**
     * Used by the retry button: it starts a fresh authentication with a new cancellation signal
     * and hides the button until an error shows it again.
     */
    fun startFingerprintAuth(){
        fingerprintManager.authenticate(
            null,
            0,
            CancellationSignal().also { cancellationSignal = it },
            fingerprintCallback,
            null
        )
        binding.fingerprintLayout.retryButton.visibility = View.GONE
    }

    fun handlePassword(password: String) {
        // The four-point minimum is enforced only when creating a pattern; in unlock mode a short
        // pattern is checked like any other and counts as a wrong try if it differs.
        if (password.length < 4 && type == "config") {
            binding.patternLayout.lengthErrorHint.visibility = View.VISIBLE
            return
        } else {
            binding.patternLayout.lengthErrorHint.visibility = View.INVISIBLE
        }

        if (type == "unlock") {
            checkPassword(password)
        } else if (type == "config" && firstPassword.isNullOrBlank()) {
            firstPassword = password
            // Running initView again builds a new gesture view and, now that firstPassword is set,
            // shows the confirm hint.
            initView()
        } else if (type == "config" && !firstPassword.isNullOrBlank()) {
            // On a mismatch firstPassword is kept, so the user must redraw the first pattern
            // rather than start over.
            if (firstPassword == password) {
                // 密码设置成功
                remainingAttempts = 4

                // 通知解锁方式设置成功
                EventBus.getDefault().post(DataEvent("unlock_config_success",unlockType))

                // 存储密码
                SpManager.setPatternUnlock(password)

                finish()
            } else {
                // 第二次输入的密码与第一次的不相同
                Toast.makeText(
                    VauApplication.context, VauApplication.context.getString(R.string.please_draw_the_previous_one), Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    fun checkPassword(password: String) {
        // The drawn result string is compared with the stored one exactly.
        val userPassword = SpManager.getPatternUnlock()

        if (password == userPassword) {
            unlockSuccess()
        } else {
            // 密码验证失败
            if (remainingAttempts > 0) {
                Toast.makeText(
                    VauApplication.context,
                    VauApplication.context.getString(R.string.wrong_password_x_login_attempts_remaining , remainingAttempts.toString()),
                    Toast.LENGTH_SHORT
                ).show()
                remainingAttempts--
            } else {
                // Reached once remainingAttempts is 0; the counter is not reset here, so every
                // later wrong draw opens the dialog again.
                showErrorDialog("error_pattern")
            }
        }
    }

    fun unlockSuccess() {
        // With no changeType this is a plain unlock: it posts messageType, or "success", as the
        // event for the waiting screen.
        if (changeType.isNullOrBlank()) {
            // 密码核对正确
            EventBus.getDefault().post(messageType ?: "success")
            SpManager.setInternationalizationSwitch(false)
            finish()
        } else {
            // Switching to config with changeType as the lock kind makes initView show the setup
            // UI for the new lock; clearing changeType makes the next round a plain config flow.
            type = "config"
            unlockType = changeType ?: "pattern"
            changeType = null
            initView()
        }
    }

    fun setupFingerprintUi(){
        // Authentication starts as soon as the fingerprint layout is set up, before the hint text
        // is filled in.
        fingerprintManager.authenticate(
            null,
            0,
            CancellationSignal().also { cancellationSignal = it },
            fingerprintCallback,
            null
        )

        if (type == "unlock"){
            binding.fingerprintLayout.hintText.text = getString(R.string.click_to_fingerprint_unlock)
            binding.fingerprintLayout.accountText.visibility = View.VISIBLE
            binding.fingerprintLayout.accountText.text = UserSession.getUserName()
        }else if (!changeType.isNullOrBlank()){
            binding.fingerprintLayout.hintText.text = getString(R.string.click_to_fingerprint_unlock)
            binding.fingerprintLayout.accountText.visibility = View.VISIBLE
            binding.fingerprintLayout.accountText.text = UserSession.getUserName()
        }

        // Only a plain config launch asks the user to place a finger and hides the account name.
        if (type == "config" && changeType.isNullOrBlank()){
            binding.fingerprintLayout.hintText.text = getString(R.string.place_your_finger_on_the_fignerprint_sensor)
            binding.fingerprintLayout.accountText.visibility = View.INVISIBLE
        }

        binding.fingerprintLayout.retryButton.setOnClickListener{
            startFingerprintAuth()
        }
    }

    fun logout() {
        // Posts a plain string event that EventBus subscribers act on to log out.
        EventBus.getDefault().post("logout_account")
        finish()
    }

    fun setupPatternLock() {
        // Each draw result goes through handlePassword, and a null result is treated as an empty
        // pattern.
        gestureLockView = GestureLockView(this, object : Drawl.Callback{
            override fun onDrawFinished(result: String?) {
                handlePassword(result ?: "")
            }

        })
        gestureLockView?.setParentView(binding.patternLayout.gestureContainer)

        binding.patternLayout.forgetButton.setOnClickListener{
            showErrorDialog("error_forget")
        }

        if (type == "unlock" || !changeType.isNullOrBlank()){
            binding.patternLayout.titleText.text =
                VauApplication.context.getString(R.string.draw_a_pattern_to_unlock)
            binding.patternLayout.forgetButton.visibility = View.VISIBLE
            binding.patternLayout.accountText.visibility = View.VISIBLE
            binding.patternLayout.accountText.text = UserSession.getUserName()
        }

        if (type == "config" && changeType.isNullOrBlank()){
            binding.patternLayout.titleText.text =
                VauApplication.context.getString(R.string.create_an_unlock_pattern)
            binding.patternLayout.forgetButton.visibility = View.INVISIBLE
            binding.patternLayout.accountText.visibility = View.INVISIBLE
        }

        // Set only after the first config draw, which marks the next draw as the confirmation.
        if (type == "config" && !firstPassword.isNullOrBlank()){
            binding.patternLayout.confirmHint.visibility = View.VISIBLE
        }
    }

    fun showErrorDialog(errorType: String) {
        // Only the dialog text depends on errorType; unknown types fall back to the fingerprint
        // message.
        val isError = when (errorType) {
            "error_pattern" ->{
                CenterActionDialog.CenterActionDialogBuilder(this).setContent(
                    VauApplication.context.getString(R.string.invalid_pattern_unlock_please_login_again)
                )
            }
            "error_finger_print" ->{
                CenterActionDialog.CenterActionDialogBuilder(this).setContent(
                    VauApplication.context.getString(R.string.invalid_fingerprint_please_again)
                )
            }
            "error_forget" ->{
                CenterActionDialog.CenterActionDialogBuilder(this).setContent(
                    VauApplication.context.getString(com.brand.config.R.string.forgot_your_please_automatically)
                )
            }
            else -> {
                CenterActionDialog.CenterActionDialogBuilder(this).setContent(
                    VauApplication.context.getString(R.string.invalid_fingerprint_please_again)
                )
            }
        }

        // The start and end buttons both log out; only the fingerprint error dialog can be
        // dismissed without choosing either.
        isError.setOnEndListener { view -> onDialogConfirm(view) }
            .setOnStartListener { view -> onDialogCancel(view) }
            .setCancelable(errorType == "error_finger_print")
            .build()
            .showDialog()
    }

    override fun onDestroy() {
        // Cancels the most recent fingerprint authentication, if one was started.
        cancellationSignal?.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Makes the same decision as the dispatcher callback in initView, except that the change
        // and config paths call super.onBackPressed instead of finish.
        if (type == "unlock") {
            if (changeType.isNullOrBlank()) {
                if (messageType == "to_new_order") {
                    finish()
                } else if (messageType == "to_order_list") {
                    finish()
                } else {
                    handleBackPress()
                }
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }
}
