/*
 * Runs the app's lock screen in two modes: "config" records a new gesture pattern or enrolls
 * fingerprint unlock, and "unlock" checks the user against the stored pattern or a fingerprint
 * scan. readIntentExtras sets type, unlockType and changeType from the launch extras, and
 * initViews then shows the pattern or fingerprint layout and wires its handlers. Pattern drawings
 * flow through handlePatternInput and verifyPattern, and fingerprint results flow through
 * biometricCallback. Both paths end in unlockSuccess, a config-success event or the logout dialog.
 * When changeType is set, a successful unlock switches the same screen into config mode for the
 * new method by running initViews again.
 */
package cn.com.selnorix.page.setting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import cn.com.selnorix.R
import cn.com.selnorix.common.base.DataEvent
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.common.view.sudoku.Drawl
import cn.com.selnorix.common.view.sudoku.GestureLockView
import cn.com.selnorix.trade.activity.NewOrderActivity
import unnamed.ActivityConfigAndUnlockBinding
import unnamed.ActivityStack
import unnamed.AppStatusUtils
import unnamed.PreferenceHelper
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.applyDDINTypeface
import unnamed.lt2

/**
 * Mode and progress live in mutable fields (type, unlockType, changeType, firstPattern,
 * remainingAttempts) that change in place; unlockSuccess and handlePatternInput call initViews
 * again on the same instance, so setup must read these fields fresh each time.
 */
class ConfigAndUnlockActivity : BaseActivity() {

    /**
     * Inflated on first access, which is the setContentView call in onCreate, so every later view
     * lookup reuses that one hierarchy.
     */
    private val binding: ActivityConfigAndUnlockBinding by lazy {
        ActivityConfigAndUnlockBinding.inflate(layoutInflater)
    }

    /**
     * 跳转类型（设置或者解锁）
     */
    private var type: String = ""

    /**
     * 解锁方式（手势或者指纹）
     */
    private var unlockType: String = ""

    /**
     * 需要跳转的页面标识
     */
    private val messageType by lazy { intent.getStringExtra("message_type") }

    /**
     * 修改的类型：指纹、手势、不锁定
     */
    private var changeType: String? = null

    /**
     * 满足四个点才可以绘制手势成功，输错可以输5次。
     */
    private var remainingAttempts: Int = 4

    /**
     * 首次手势记录
     */
    private var firstPattern = ""

    /**
     * Built lazily from the activity context; only the fingerprint path touches it, so a
     * pattern-only session never creates it.
     */
    private val biometricPrompt: FingerprintManagerCompat by lazy {
        FingerprintManagerCompat.from(context)
    }

    /**
     * Set to a new instance on every setupPatternView call; the field only keeps the latest one.
     */
    private var gestureLockView: GestureLockView ?= null
    private var lastBackPressTime: Long = 0
    /**
     * Replaced on each fingerprint request so that a retry gets a fresh signal; onDestroy cancels
     * whichever one is current.
     */
    private var cancellationSignal: CancellationSignal? = null

    companion object {
        /**
         * Starts the screen with its mode extras but does nothing if ActivityStack already holds
         * an instance, so repeated triggers cannot stack two lock screens. Extras left null are
         * given defaults later in readIntentExtras.
         */
        fun startActivity(
            context: Context,
            type: String,
            unlockType: String,
            changeType: String? = null,
            messageType:String ?= null,
        ) {
            if (!ActivityStack.getInstance().hasActivity(ConfigAndUnlockActivity::class.java)) {
                val intent = Intent(context, ConfigAndUnlockActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("unlock_type", unlockType)
                intent.putExtra("changeType", changeType)
                intent.putExtra("message_type", messageType)
                context.startActivity(intent)
            }
        }

        /**
         * Resets all stored lock state: both state flags become 0, the saved pattern becomes an
         * empty string and unlock_time becomes 10.
         */
        fun clearSecuritySettings() {
            PreferenceHelper.putInt("security_set_state", 0)
            PreferenceHelper.putInt("security_open_set_state", 0)
            PreferenceHelper.putString("pattern_unlock", "")
            PreferenceHelper.putInt("unlock_time", 10)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

    }

    override fun readIntentExtras() {
        super.readIntentExtras()
        // A missing type falls back to "config". A missing unlock_type comes from
        // security_open_set_state, which reads as 1 when absent. A value of 1 gives "pattern", and
        // any other value gives "finger_print", such as the 2 written after fingerprint
        // enrollment.
        type = intent.getStringExtra("type") ?: "config"
        unlockType = intent.getStringExtra("unlock_type") ?: if (1 == PreferenceHelper.getInt(
                "security_open_set_state",
                1
            )
        ) "pattern" else "finger_print"
        changeType = intent.getStringExtra("changeType")
    }

    override fun initViews() {
        super.initViews()
        // 返回按钮
        binding.layoutTitle.root.visibility = if (type == "config") View.VISIBLE else View.GONE
        binding.layoutTitle.tvTitle.text = context.getString(R.string.security_code_settings)
        binding.layoutTitle.ivBack.setOnClickListener {
            finish()
        }

        // In plain unlock mode, back cannot simply close the lock screen. From a new-order flow it
        // also closes NewOrderActivity, from the order list it just closes this screen, and
        // anywhere else it needs a second press to quit the app. In config mode, or while
        // unlocking only to change methods, back just finishes.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if ("unlock" == type && changeType.isNullOrBlank()) {
                    if ("to_new_order" == messageType) {
                        finish()
                        ActivityStack.getInstance().finishActivity(NewOrderActivity::class.java)
                    } else if ("to_order_list" == messageType) {
                        finish()
                    } else {
                        handleDoubleBackExit()
                    }
                } else {
                    finish()
                }

            }
        })


        // An unlockType other than these three runs none of the branches, so no input is set up.
        // "no_lock" needs no check: it passes the config-success DataEvent at once and closes.
        when (unlockType) {
            "pattern" -> {
                binding.layoutPattern.root.visibility = View.VISIBLE
                binding.layoutFingerprint.root.visibility = View.GONE
                setupPatternView()
            }
            "finger_print" -> {
                binding.layoutFingerprint.root.visibility = View.VISIBLE
                binding.layoutPattern.root.visibility = View.GONE
                setupFingerprintView()
            }
            "no_lock" -> {
                lt2.c().l(DataEvent("unlock_config_success", unlockType))
                finish()
            }
        }
    }

    private fun handleDoubleBackExit() {
        // Two presses less than 2000 ms apart exit the app; otherwise a hint is shown. The
        // timestamp is updated on every press, so presses at 0 ms and 1500 ms exit, while presses
        // at 0 ms and 2500 ms only show the hint twice.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            AppStatusUtils.exitApp()
            ActivityStack.getInstance().finishAllActivity()
        } else {
            Toast.makeText(
                this,
                getString(R.string.tap_again_to_close),
                Toast.LENGTH_SHORT
            ).show()
        }
        lastBackPressTime = System.currentTimeMillis()
    }

    /**
     * Without changeType this is a plain unlock: messageType, or "success" when it is null, is
     * passed to lt2.c().l and the screen closes. With changeType the user has just unlocked in
     * order to switch methods, so the screen turns into config mode for changeType and rebuilds
     * its views. changeType is cleared before the rebuild, so the next success cannot loop back
     * into this branch.
     */
    private fun unlockSuccess() {
        if (changeType.isNullOrBlank()) {
            lt2.c().l(messageType ?: "success")
            PreferenceHelper.putBoolean("internationalization_switch", false)
            finish()
        } else {
            type = "config"
            unlockType = changeType ?: "pattern"
            changeType = null
            initViews()
        }
    }

    /**
     * Each call creates a new GestureLockView in the container and sets the texts from the current
     * mode. Unlock or method change shows the unlock title, the account and the forgot-pattern
     * link; a fresh config shows the create title and hides the other two.
     */
    private fun setupPatternView() {
        // 手势
        gestureLockView = GestureLockView(context, object : Drawl.OnGestureLockListener {
            override fun onDrawFinished(password: String?) {
                handlePatternInput(password ?: "")
            }
        }).apply {
            setParentView(binding.layoutPattern.gestureContainer)
        }

        // 忘记手势
        binding.layoutPattern.tvForgetPattern.setOnClickListener {
            showErrorDialog("error_forget")
        }
        binding.layoutPattern.tvTitle.applyDDINTypeface()
        if (type == "unlock" || !changeType.isNullOrBlank()) {
            binding.layoutPattern.tvTitle.text = context.getString(R.string.draw_a_pattern_to_unlock)
            binding.layoutPattern.tvForgetPattern.visibility = View.VISIBLE
            binding.layoutPattern.tvAccount.visibility = View.VISIBLE
            binding.layoutPattern.tvAccount.text = UserSession.getUserAccount()
        }
        if (type == "config" && changeType.isNullOrBlank()) {
            binding.layoutPattern.tvTitle.text = context.getString(R.string.create_an_unlock_pattern)
            binding.layoutPattern.tvForgetPattern.visibility = View.INVISIBLE
            binding.layoutPattern.tvAccount.visibility = View.INVISIBLE
        }
        // Shown only on the second config pass, after handlePatternInput has kept the first
        // drawing, to ask the user to repeat it.
        if (type == "config" && !firstPattern.isBlank()) {
            binding.layoutPattern.tvConfirmTip.visibility = View.VISIBLE
        }
    }

    private fun handlePatternInput(pattern: String) {
        // The four-point minimum applies only when creating a pattern; in unlock mode a drawing of
        // any length goes to verifyPattern and simply fails if it does not match.
        if (pattern.length < 4 && type == "config") {
            binding.layoutPattern.tvErrorTip.visibility = View.VISIBLE
            return
        }
        binding.layoutPattern.tvErrorTip.visibility = View.INVISIBLE
        when {
            type == "unlock" -> verifyPattern(pattern)
            // On the first config drawing, the pattern is kept in firstPattern and the views are
            // rebuilt so the confirm tip appears.
            type == "config" && firstPattern.isBlank() -> {
                firstPattern = pattern
                initViews()
            }
            type == "config" && !firstPattern.isBlank() -> {
                // A matching second drawing is saved as pattern_unlock and ends config. A mismatch
                // keeps firstPattern, so the user must redraw the first pattern rather than start
                // over.
                if (firstPattern == pattern) {
                    remainingAttempts = 4
                    lt2.c().l(DataEvent("unlock_config_success", unlockType))
                    PreferenceHelper.putString("pattern_unlock", pattern)
                    finish()
                } else {
                    Toast.makeText(
                        context,
                        context.getString(R.string.please_draw_the_previous_one),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun verifyPattern(pattern: String) {
        val storedPattern = PreferenceHelper.getString("pattern_unlock", "")
        if (pattern == storedPattern) {
            unlockSuccess()
        } else {
            // remainingAttempts starts at 4 and is shown before it is lowered, so wrong drawings
            // one to four toast 4, 3, 2 and 1, and the fifth wrong drawing, at 0, opens the logout
            // dialog instead. Only a successful config match sets it back to 4.
            if (remainingAttempts > 0) {
                Toast.makeText(
                    context,
                    context.getString(R.string.wrong_password_x_login_attempts_remaining, remainingAttempts.toString()),
                    Toast.LENGTH_SHORT
                ).show()
                remainingAttempts--
            } else {
                showErrorDialog("error_pattern")
            }
        }
    }

    /**
     * Scanning starts as soon as the layout is set up, before the hint text is chosen; the retry
     * button starts a new request with a fresh signal.
     */
    private fun setupFingerprintView() {
        // 指纹
        cancellationSignal = CancellationSignal()
        // No crypto object is bound to the scan, so a success only means the finger matched.
        biometricPrompt.authenticate(null, 0, cancellationSignal, biometricCallback, null)
        if ("unlock" == type || !changeType.isNullOrBlank()) {
            binding.layoutFingerprint.tvHint.text = getString(R.string.click_to_fingerprint_unlock)
            binding.layoutFingerprint.tvAccount.visibility = View.VISIBLE
            binding.layoutFingerprint.tvAccount.text = UserSession.getUserAccount()
        }
        if (type == "config" && changeType.isNullOrBlank()) {
            binding.layoutFingerprint.tvHint.text = getString(R.string.place_your_finger_on_the_fignerprint_sensor)
            binding.layoutFingerprint.tvAccount.visibility = View.INVISIBLE
        }
        binding.layoutFingerprint.btnRetry.setOnClickListener {
            startFingerprintAuth()
        }
    }

    /**
     * Hides the retry button while the new scan runs; biometricCallback shows it again on code 5,
     * 10 or 1010.
     */
    private fun startFingerprintAuth() {
        cancellationSignal = CancellationSignal()
        biometricPrompt.authenticate(null, 0, cancellationSignal, biometricCallback, null)
        binding.layoutFingerprint.btnRetry.visibility = View.GONE
    }

    private val biometricCallback = object : FingerprintManagerCompat.AuthenticationCallback() {
        // Errors are sorted by code. Code 7 in unlock mode ends in the logout dialog, and code 5
        // only offers retry without a message. Every other code first shows errString; then 10 and
        // 1010 offer retry, and any other code opens the logout dialog in unlock mode or closes
        // the screen in config mode. Code 7 in config mode therefore falls through to the toast
        // and closes the screen.
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            // 7：失败次数过多，已被锁定
            if (errorCode == 7 && "unlock" == type) {
                ToastUtils.showToast(context.getString(R.string.too_many_failed_please_later))
                lt2.c().l(DataEvent("error", unlockType))
                showErrorDialog("error_finger_print")
                return
            }
            // 5：操作已取消，不提示，只显示重新验证按钮
            if (errorCode == 5) {
                binding.layoutFingerprint.btnRetry.visibility = View.VISIBLE
                return
            }
            ToastUtils.showToast(errString.toString())
            // 10、1010：显示重新验证按钮
            if (errorCode == 10 || errorCode == 1010) {
                binding.layoutFingerprint.btnRetry.visibility = View.VISIBLE
            } else {
                if ("unlock" == type) {
                    lt2.c().l(DataEvent("error", unlockType))
                    showErrorDialog("error_finger_print")
                }
                if ("config" == type) {
                    finish()
                }
            }
        }

        // A single rejected finger only shows a toast; the scan is still running, so no retry
        // button is needed here.
        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            ToastUtils.showToast(context.getString(R.string.incorrect_fignerprint))
        }

        override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
            super.onAuthenticationHelp(helpCode, helpString)
            ToastUtils.showToast(helpString.toString())
        }

        // In config mode a match stores security_open_set_state as 2, which readIntentExtras later
        // reads as fingerprint unlock, then passes the config-success event and closes. In unlock
        // mode it goes through unlockSuccess, just like a pattern match.
        override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            if ("unlock" == type) {
                unlockSuccess()
            } else if ("config" == type) {
                PreferenceHelper.putInt(
                    "security_open_set_state",
                    2
                )
                lt2.c().l(DataEvent("unlock_config_success", unlockType))
                finish()
            }
        }
    }

    /**
     * error_pattern and error_finger_print get a single button, and error_forget gets the
     * two-button form. Any type other than error_pattern and error_forget shows the fingerprint
     * message. Both the single button and the right button log out.
     */
    private fun showErrorDialog(errorType: String) {
        val message = when (errorType) {
            "error_pattern" -> R.string.invalid_pattern_unlock_please_login_again
            "error_forget" -> R.string.forgot_your_please_automatically
            else -> R.string.invalid_fingerprint_please_again
        }
        val isOneButton = errorType == "error_pattern" || errorType == "error_finger_print"
        GenericDialog.Builder()
            .setDetailString(context.getString(message))
            .setOneButton(isOneButton)
            .setOneButtonClick { logoutAccount() }
            .setRightClick { logoutAccount() }
            .show(this)
    }

    /**
     * Passes the two logout strings to lt2.c().l and then closes this screen.
     */
    private fun logoutAccount() {
        lt2.c().l("logout_account")
        lt2.c().l("unlock_logout_account_order")
        finish()
    }

    /**
     * Cancels the pending fingerprint request so scanning stops once the screen is gone.
     */
    override fun onDestroy() {
        cancellationSignal?.cancel()
        super.onDestroy()
    }

    /**
     * Repeats the rules of the back callback added in initViews; outside plain unlock mode it
     * defers to the default back handling.
     */
    override fun onBackPressed() {
        if ("unlock" == type && changeType.isNullOrBlank()) {
            if ("to_new_order" == messageType) {
                finish()
                ActivityStack.getInstance().finishActivity(NewOrderActivity::class.java)
            } else if ("to_order_list" == messageType) {
                finish()
            } else {
                handleDoubleBackExit()
            }
        } else {
            super.onBackPressed()
        }
    }
}
