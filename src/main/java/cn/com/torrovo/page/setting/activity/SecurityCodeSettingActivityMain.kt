/*
 * Runs the security code settings screen, where the user chooses when a code is asked for, which
 * unlock method is on, and how many minutes the timed lock waits. The stored lock type comes from
 * SpManager.getSecuritySetState (0 no lock, 1 timed, 2 trade orders) and the active method from
 * getSecurityOpenSetState (1 pattern, 2 fingerprint). Any change that needs verification or setup
 * launches ConfigAndUnlockActivity with a screen mode and lock modes. The outcome comes back as an
 * EventBus DataEvent tagged "unlock_config_success", which onDataEvent saves to SpManager and
 * shows in the switches. updateLockTypeView and setExtraItemsVisible keep the three lock rows and
 * the unlock-method rows matched to lockType.
 */
package cn.com.torrovo.page.setting.activity

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.widget.dialog.BottomSelectListDialog
import cn.com.torrovo.widget.dialog.CenterActionDialog
import com.brand.config.R as BrandR

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import java.util.ArrayList

import org.greenrobot.eventbus.ThreadMode

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import unnamed.SecurityCodeBinding
import unnamed.ToastUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.clickNoRepeat
import unnamed.dp2px
import unnamed.ThemeUtils

open class SecurityCodeSettingActivityMain : BaseMvvmBindingActivity<SecurityCodeBinding>() {
    /**
     * The selected lock row in memory, using the same 0/1/2 codes as updateLockTypeView;
     * onDataEvent saves it together with the unlock method once one is configured.
     */
    var lockType = 0

    /**
     * 是否开启指纹
     */
    var fingerprintEnabled = false

    /**
     * 是否开启图案
     */
    var patternEnabled = false

    /**
     * 时间选择器选项
     */
    val timeOptions: ArrayList<String> by lazy {
        // The order of these entries must match the index mapping in showUnlockTimeDialog: index 0
        // is 5 minutes, 1 is 10 and 2 is 15.
        arrayListOf(
            "5 ${getString(R.string.min)}",
            "10 ${getString(R.string.min)}",
            "15 ${getString(R.string.min)}"
        )
    }

    //指纹认证
    private val biometricHelper: FingerprintManagerCompat by lazy {
        // Created on first use; it is checked for hardware in initView and setExtraItemsVisible,
        // and for enrolled fingerprints before the fingerprint switch does anything.
        FingerprintManagerCompat.from(this)
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // Registration lets onDataEvent receive results from ConfigAndUnlockActivity; onDestroy
        // removes it again.
        EventBus.getDefault().register(this)
        //无安全码，申请交易订单，定时
        lockType = SpManager.getSecuritySetState(0)
    }

    override fun initView() {
        // setExtraItemsVisible repeats this hardware check, so later calls with visible set to
        // true still keep the fingerprint row hidden on devices without a sensor.
        if (!biometricHelper.isHardwareDetected()) {
            binding.layoutFingerprint.visibility = View.GONE
        }
        binding.tvTradeOrders.text = getString(R.string.trade_orders)

        val securitySetState = SpManager.getSecuritySetState(0)
        updateLockTypeView(securitySetState)

        // A stored open state of 1 turns on the pattern switch and its change-pattern row, and 2
        // turns on the fingerprint switch; any other value leaves both flags false.
        if (securitySetState != 0) {
            val securityOpenSetState = SpManager.getSecurityOpenSetState(0)
                when (securityOpenSetState) {
                    1 -> {
                        binding.switchPattern.setState(true)
                        binding.switchFingerprint.setState(false)
                        binding.layoutChangePattern.visibility = View.VISIBLE
                        fingerprintEnabled = false
                        patternEnabled = true
                    }
                    2 -> {
                        binding.switchFingerprint.setState(true)
                        binding.switchPattern.setState(false)
                        fingerprintEnabled = true
                        patternEnabled = false
                    }
                }
            binding.layoutLockTime.visibility = View.VISIBLE
        } else {
            binding.switchPattern.setState(false)
            binding.switchFingerprint.setState(false)
        }
        // Falls back to 10 when no time is stored, so a stored 15 shows as "15 " followed by the
        // minute string.
        binding.layoutLockTime.setDetailStr(SpManager.getUnlockTime(10).toString() + " ${getString(R.string.min)}")
        // Runs after updateLockTypeView, so its result wins: if lock type 1 is stored but no
        // method is on, the unlock-method rows end up hidden.
        setExtraItemsVisible(fingerprintEnabled || patternEnabled)
    }

    /**
     * Highlights the row matching type with a rounded border, checked radio, selected colours and
     * the top image, and clears the other two. A type outside 0..2 highlights no row but still
     * shows the trade-orders tip.
     */
    fun updateLockTypeView(type: Int) {
        // One drawable serves all three rows; because the type tests exclude each other, at most
        // one row gets it.
        val bg = GradientDrawable()
        // Corners are 8dp and the stroke is 1dp in the normal text colour.
        bg.cornerRadius = 8f.dp2px().toFloat()
        bg.setStroke(1.dp2px().toInt(), normalTextColor)
        binding.layoutNoLock.setBackgroundDrawable(
            if (type == 0) {
                bg
            } else {
                null
            }
        )

        binding.rbNoLock.isChecked = type == 0
        binding.tvNoLock.setTextColor(if (type == 0) selectedTextColor else normalTextColor)
        binding.tvNoLock.setBackgroundResource(
            if (type == 0) selectedBackgroundRes else unselectedBackgroundRes
        )

        binding.layoutTimedLock.background = if (type == 1) {
            bg
        } else {
            null
        }
        binding.rbTimedLock.isChecked = type == 1
        binding.tvTimedLock.setTextColor(if (type == 1) selectedTextColor else normalTextColor)
        binding.tvTimedLock.setBackgroundResource(
            if (type == 1) selectedBackgroundRes else unselectedBackgroundRes
        )

        binding.layoutTradeOrders.background = if (type == 2) {
            bg
        } else {
            null
        }
        binding.rbTradeOrders.isChecked = type == 2
        binding.tvTradeOrders.setTextColor(if (type == 2) selectedTextColor else normalTextColor)
        binding.tvTradeOrders.setBackgroundResource(
            if (type == 2) selectedBackgroundRes else unselectedBackgroundRes
        )

        binding.viewNoLockTop.setBackgroundResource(
            if (type == 0) topImageRes else unselectedBackgroundRes
        )
        binding.viewTimedLockTop.setBackgroundResource(
            if (type == 1) topImageRes else unselectedBackgroundRes
        )
        binding.viewTradeOrdersTop.setBackgroundResource(
            if (type == 2) topImageRes else unselectedBackgroundRes
        )

        // The minute count is read when this runs, so showUnlockTimeDialog updates the tip itself
        // when the time changes.
        binding.tvLockTip.text = when (type) {
            0 -> getString(BrandR.string.no_security_code_open_app)
            1 -> getString(
                BrandR.string.security_code_required_x_mins,
                SpManager.getUnlockTime(10).toString()
            )
            else -> getString(R.string.security_code_required_trade_orders)
        }

        setExtraItemsVisible(type != 0)
    }

    /**
     * If a method is on, the user must first pass it in unlock mode with target no_lock; the reset
     * then happens in onDataEvent. The reset happens here directly only when neither pattern nor
     * fingerprint is active.
     */
    fun onNoLockClicked() {
        val securityOpenSetState = SpManager.getSecurityOpenSetState()
        if (securityOpenSetState == 1) {
            ConfigAndUnlockActivity.Launcher.startWithDefaults(
                context = this,
                screenMode = "unlock",
                currentLockMode = "pattern",
                targetLockMode = "no_lock"
            )
            return
        } else if (securityOpenSetState == 2) {
            ConfigAndUnlockActivity.Launcher.startWithDefaults(
                context = this,
                screenMode = "unlock",
                currentLockMode = "finger_print",
                targetLockMode = "no_lock"
            )
            return
        }
        disableSecurityCode(false)
    }

    /**
     * The choice is saved right away only when a method is already on; otherwise onDataEvent saves
     * lockType once a pattern or fingerprint is set up.
     */
    fun onTradeOrdersLockClicked() {
        this.lockType = 2
        updateLockTypeView(2)
        if (SpManager.getSecurityOpenSetState() != 0) {
            SpManager.setSecuritySetState(2)
        }
    }

    /**
     * Works like onTradeOrdersLockClicked but for the timed lock, code 1.
     */
    fun onTimedLockClicked() {
        this.lockType = 1
        updateLockTypeView(1)
        if (SpManager.getSecurityOpenSetState() != 0) {
            SpManager.setSecuritySetState(1)
        }
    }

    /**
     * With delay true the lock rows are not redrawn, so the caller decides when to refresh them;
     * the time label always shows 10 minutes again.
     */
    fun disableSecurityCode(delay: Boolean) {
        this.lockType = 0
        if (!delay) {
            updateLockTypeView(0)
        }
        binding.layoutLockTime.setDetailStr("10 ${getString(R.string.min)}")
        ConfigAndUnlockActivity.resetSettings()
    }

    /**
     * A fixed drawable, while the text colours below depend on theme attributes and are resolved
     * lazily once the activity's theme can be read.
     */
    val selectedBackgroundRes: Int = R.drawable.draw_shape_c1e1e1e_cebffffff_r100
    private val selectedTextColor: Int by lazy {
        ThemeUtils.getAttrColor(this, R.attr.color_cebffffff_c1e1e1e)
    }
    /**
     * Also used as the border colour of the highlighted row.
     */
    private val normalTextColor: Int by lazy {
        ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cebffffff)
    }

    // 选中项顶部图片，随主题取值
    val topImageRes: Int by lazy {
        ThemeUtils.getAttrResId(this, R.attr.imgUnlockTop)
    }
    /**
     * Used as both the text background and the top image of rows that are not selected.
     */
    val unselectedBackgroundRes: Int by lazy {
        R.color.transparent
    }

    companion object {
        /**
         * 先用图案解锁验证，再切换为指纹解锁
         */
        private fun switchToPatternUnlock(main: SecurityCodeSettingActivityMain, view: TextView) {
            // Verifies the current pattern with fingerprint as the target; onDataEvent applies the
            // result when it arrives.
            ConfigAndUnlockActivity.Launcher.startWithDefaults(
                context = main,
                screenMode = "unlock",
                currentLockMode = "pattern",
                targetLockMode = "finger_print",
            )
        }

        /**
         * 先用指纹解锁验证，再切换为图案解锁
         */
        private fun switchToFingerprintUnlock(main: SecurityCodeSettingActivityMain, view: TextView) {
            // Verifies the current fingerprint with pattern as the target.
            ConfigAndUnlockActivity.Launcher.startWithDefaults(
                context = main,
                screenMode = "unlock",
                currentLockMode = "finger_print",
                targetLockMode = "pattern",
            )
        }
    }

    /**
     * 显示或隐藏解锁方式相关的选项
     */
    fun setExtraItemsVisible(visible: Boolean) {
        // The fingerprint row also needs sensor hardware, whatever visible is.
        binding.layoutPattern.visibility = if (visible) View.VISIBLE else View.GONE
        binding.layoutFingerprint.visibility = if (visible && biometricHelper.isHardwareDetected()) View.VISIBLE else View.GONE
        binding.tvUnlockMethodTitle.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 显示解锁时间选择弹窗
     */
    fun showUnlockTimeDialog() {
        // Stored minutes map to the preselected index as 5 to 0, 10 to 1, and anything else to 2.
        BottomSelectListDialog.Builder(this@SecurityCodeSettingActivityMain)
            .setTitle(getString(R.string.unlock_time))
            .setDataList(timeOptions)
            .setSelectedIndex(
                when (SpManager.getUnlockTime(10)) {
                    5 -> 0
                    10 -> 1
                    else -> 2
                }
            )
            .setOnItemClickListener { position ->
                SpManager.setUnlockTime(
                    when (position) {
                        // Maps back as 0 to 5 and 2 to 15, with any other position giving 10; for
                        // example, picking index 2 stores 15 and shows "15 " plus the minute
                        // string.
                        0 -> 5
                        2 -> 15
                        else -> 10
                    }
                )
                // Only the timed lock tip mentions minutes, so the other tips stay unchanged.
                if (lockType == 1) {
                    binding.tvLockTip.text = getString(
                        BrandR.string.security_code_required_x_mins,
                        SpManager.getUnlockTime(10).toString()
                    )
                }
                binding.layoutLockTime.setDetailStr(SpManager.getUnlockTime(10).toString() + " ${getString(R.string.min)}")
            }
            .build()
            .show()
    }

    /**
     * 请求直接开启或关闭指纹解锁
     */
    fun onFingerprintSwitchRequested() {
        // This check also runs before turning fingerprint off, so a phone with no enrolled
        // fingerprints can neither enable nor disable it here.
        if (!biometricHelper.hasEnrolledFingerprints()) {
            ToastUtils.showToast(getString(R.string.please_set_fingerprint_your_phone))
            return
        }
        // Turning fingerprint off first requires a fingerprint unlock aimed at no_lock.
        if (fingerprintEnabled) {
            ConfigAndUnlockActivity.Launcher.startWithDefaults(
                context = this,
                screenMode = "unlock",
                currentLockMode = "finger_print",
                targetLockMode = "no_lock",
            )
            return
        }
        // Only one method may be active, so when pattern is on the user confirms a dialog and then
        // verifies the pattern before switching.
        if (SpManager.getSecurityOpenSetState() == 1) {
            CenterActionDialog.CenterActionDialogBuilder(this)
                .setContent(getString(R.string.only_one_unlock_do_switch))
                .setOnEndListener { view ->
                    switchToPatternUnlock(this,view)
                }
                .build()
                .show()
            return
        }
        // Neither method is on, so config mode sets up a new fingerprint.
        ConfigAndUnlockActivity.Launcher.startWithDefaults(
            context = this,
            screenMode = "config",
            currentLockMode = "finger_print",
        )
    }

    /**
     * 请求直接开启或关闭图案锁
     */
    fun onPatternSwitchRequested() {
        // Same flow as the fingerprint switch, without any enrolment check.
        if (patternEnabled) {
            ConfigAndUnlockActivity.Launcher.startWithDefaults(
                context = this,
                screenMode = "unlock",
                currentLockMode = "pattern",
                targetLockMode = "no_lock",
            )
            return
        }
        if (SpManager.getSecurityOpenSetState() == 2) {
            CenterActionDialog.CenterActionDialogBuilder(this)
                .setContent(getString(R.string.only_one_unlock_do_switch))
                .setOnEndListener { view ->
                    switchToFingerprintUnlock(this@SecurityCodeSettingActivityMain,view)
                }
                .build()
                .show()
            return
        }
        ConfigAndUnlockActivity.Launcher.startWithDefaults(
            context = this,
            screenMode = "config",
            currentLockMode = "pattern",
        )
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // The activity is the click listener, so all five views are handled in onClick by id.
        binding.viewNoLock.setOnClickListener(this)
        binding.viewStartVfxLock.setOnClickListener(this)
        binding.viewPartActivity.setOnClickListener(this)
        binding.layoutChangePattern.setOnClickListener(this)
        binding.layoutLockTime.setOnClickListener(this)
        // Keeps the flag in step with the switch; the lock time row hides only once both methods
        // are off.
        binding.switchFingerprint.setStateChangeListener { isOpen ->
            fingerprintEnabled = isOpen
            if (isOpen) {
                binding.layoutLockTime.visibility = View.VISIBLE
            } else {
                if (!patternEnabled) {
                    binding.layoutLockTime.visibility = View.GONE
                }
            }
        }
        binding.switchFingerprint.clickNoRepeat {
            onFingerprintSwitchRequested()
        }
        binding.switchPattern.setStateChangeListener { isOpen ->
            patternEnabled = isOpen
            // The change-pattern row shows only while pattern is on.
            binding.layoutChangePattern.visibility = if (patternEnabled) View.VISIBLE else View.GONE
            if (patternEnabled) {
                binding.layoutLockTime.visibility = View.VISIBLE
            } else {
                if (!fingerprintEnabled) {
                    binding.layoutLockTime.visibility = View.GONE
                }
            }
        }
        binding.switchPattern.clickNoRepeat {
            onPatternSwitchRequested()
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        super.onClick(v)
        // viewPartActivity opens the trade-orders lock and viewStartVfxLock opens the timed lock.
        when (v?.id) {
            R.id.viewNoLock -> {
                onNoLockClicked()
            }
            R.id.viewPartActivity -> {
                onTradeOrdersLockClicked()
            }
            R.id.viewStartVfxLock -> {
                onTimedLockClicked()
            }
            R.id.layoutLockTime -> {
                showUnlockTimeDialog()
            }
            // Launches unlock with pattern as both the current and the target mode.
            R.id.layoutChangePattern -> {
                ConfigAndUnlockActivity.Launcher.startWithDefaults(
                    context = this,
                    screenMode = "unlock",
                    currentLockMode = "pattern",
                    targetLockMode = "pattern",
                )
            }
        }
        // Reports the click to the Sensors Data tracker after the handler above has run.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * MAIN thread mode delivers the event on the main thread, where the binding views can be
     * changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(event: DataEvent) {
        when (event.tag) {
            "unlock_config_success" -> {
                // Both switches are cleared first, then only the one named in event.data is set
                // again; with "no_lock" both stay off.
                binding.switchPattern.setState(false)
                binding.switchFingerprint.setState(false)
                when (event.data) {
                    "no_lock" -> {
                        disableSecurityCode(false)
                    }
                    "pattern" -> {
                        // Saves lockType with the method, so choosing the timed lock (1) and then
                        // setting a pattern stores type 1 with open state 1.
                        SpManager.setSecuritySetState(lockType)
                        SpManager.setSecurityOpenSetState(1)
                        binding.switchPattern.setState(true)
                    }
                    "finger_print" -> {
                        SpManager.setSecuritySetState(lockType)
                        SpManager.setSecurityOpenSetState(2)
                        binding.switchFingerprint.setState(true)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onRestoreData.
        EventBus.getDefault().unregister(this)
    }
}
