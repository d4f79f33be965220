/*
 * Lets the user choose a lock scope (no lock, a scope whose description carries the unlock time in
 * minutes, or one for trade orders) and turn on pattern or fingerprint unlock. The choices are
 * kept in PreferenceHelper under "security_set_state", "security_open_set_state" and
 * "unlock_time". Clicks on the rows go through onClick. These either change the scope in memory or
 * start ConfigAndUnlockActivity to configure or verify a method. Results come back on EventBus as
 * a DataEvent tagged "unlock_config_success", and onDataEvent uses it to store the method and
 * scope and to reset the switches. The field securityState and the two checked flags must stay in
 * step with the switches, because the listeners and onDataEvent read them.
 */
package cn.com.selnorix.page.setting.activity

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.selnorix.R
import cn.com.selnorix.common.base.DataEvent
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.common.view.popup.BottomSelectPopup
import cn.com.selnorix.profile.adapter.SelectBean
import org.greenrobot.eventbus.ThreadMode
import unnamed.AccountPopupAdapter
import unnamed.ActivitySecurityCodeSettingBinding
import unnamed.EventBus
import unnamed.FingerprintHelper
import unnamed.PreferenceHelper
import unnamed.ScreenUtils
import unnamed.Subscribe
import unnamed.ThemeManager
import unnamed.ToastUtils
import unnamed.bold
import unnamed.normal

class SecurityCodeSettingActivity : BaseActivity() {
    private val binding by lazy { ActivitySecurityCodeSettingBinding.inflate(layoutInflater) }
    /**
     * Holds the scope row that is selected: 0 is no lock, 1 is the row whose description shows the
     * unlock time, and 2 is the trade-orders row. It is written to "security_set_state" only by
     * the select methods and onDataEvent.
     */
    private var securityState = 0
    /**
     * Mirrors the fingerprint switch. The pattern switch listener reads it to decide whether to
     * hide the lock-time row.
     */
    private var fingerprintChecked = false
    private var patternChecked = false
    private val biometricHelper by lazy {
        FingerprintHelper.create(this)
    }
    /**
     * The popup is built on the first tap of the lock-time row. createTimePopup reads the stored
     * time only then, so the first highlighted entry reflects the value at that moment.
     */
    private val timePopup by lazy {
        createTimePopup()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun loadSecuritySettings() {
        super.loadSecuritySettings()
        // This registration pairs with the unregister call in onDestroy. Without it, onDataEvent
        // never receives configuration results.
        EventBus.getDefault().register(this)
        // Falls back to 0 (no lock) when nothing has been stored yet.
        securityState = PreferenceHelper.getInt("security_set_state", 0)
    }

    override fun initViews() {
        super.initViews()
        binding.layoutTitle.tvTitle.setText(getString(R.string.safety_locks))
        binding.layoutFingerprintUnlock.tvTitle.textSize = 16f
        binding.layoutFingerprintUnlock.tvTitle.text = getString(R.string.fingerprint_unlock)
        binding.layoutPatternUnlock.tvTitle.textSize = 16f
        binding.layoutPatternUnlock.tvTitle.text = getString(R.string.pattern_unlock)
        binding.layoutChangePattern.tvTitle.text = getString(R.string.change_pattern)
        binding.layoutLockTime.tvTitle.text = getString(R.string.unlock_time)

        // Without a fingerprint, the whole fingerprint row and its divider are hidden, so neither
        // its switch nor its click can be reached.
        val hasFingerprint = biometricHelper.hasFingerprint()
        if (!hasFingerprint) {
            binding.layoutFingerprintUnlock.root.visibility = View.GONE
            binding.lineFingerprintUnlock.visibility = View.GONE
        }

        binding.tvPartActivity.text = getString(R.string.trade_orders)


        binding.tvUnlockCodeSettings.setText("${getString(R.string.unlock_code_settings)} (${getString(R.string.settings_only_valid_on_this_device)})")
        // The stored scope is read again here instead of using the field. Open state 1 restores
        // the pattern switch and shows the change-pattern row, and 2 restores the fingerprint
        // switch. Any other value leaves both switches off.
        val temp = PreferenceHelper.getInt("security_set_state", 0)
        updateModeViews(temp)
        if (temp != 0) {
            val openState = PreferenceHelper.getInt("security_open_set_state", 0)
            when(openState) {
                1 -> {
                    binding.layoutPatternUnlock.cbSwitch.isChecked = true
                    binding.layoutChangePattern.root.visibility = View.VISIBLE
                    binding.lineChangePattern.visibility = View.VISIBLE
                }
                2 -> {
                    binding.layoutFingerprintUnlock.cbSwitch.isChecked = true
                }
            }

            // The lock-time row is shown for any nonzero scope, even when neither switch was
            // restored.
            binding.layoutLockTime.root.visibility = View.VISIBLE
            binding.lineLockTime.visibility = View.VISIBLE
        }

        // These are read after the restore above, so the flags match the switches that the
        // listeners compare against.
        fingerprintChecked = binding.layoutFingerprintUnlock.cbSwitch.isChecked
        patternChecked = binding.layoutPatternUnlock.cbSwitch.isChecked
        binding.layoutLockTime.tvDetail.text = "${PreferenceHelper.getInt("unlock_time", 10)} ${getString(R.string.min)}"
        // This overrides the visibility set by updateModeViews. For example, with stored scope 1
        // and open state 0, updateModeViews shows the mode block, and then this line hides it
        // because neither switch is on.
        binding.layoutLockMode.visibility = if (fingerprintChecked || patternChecked) View.VISIBLE else View.GONE
    }

    override fun bindListeners() {
        super.bindListeners()
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.viewNoLock.setOnClickListener(this)
        binding.viewStartVfxLock.setOnClickListener(this)
        binding.viewPartActivity.setOnClickListener(this)
        binding.layoutFingerprintUnlock.root.setOnClickListener(this)
        binding.layoutPatternUnlock.root.setOnClickListener(this)
        binding.layoutChangePattern.root.setOnClickListener(this)
        binding.layoutLockTime.root.setOnClickListener(this)
        // Turning either switch on always shows the lock-time row. Turning one off hides the row
        // only when the other switch is also off.
        binding.layoutFingerprintUnlock.cbSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            fingerprintChecked = isChecked
            if (isChecked) {
                binding.layoutLockTime.root.visibility = View.VISIBLE
                binding.lineLockTime.visibility = View.VISIBLE
            } else {
                if (!patternChecked) {
                    //两个都没有打开，不显示设置解锁时间
                    binding.layoutLockTime.root.visibility = View.GONE
                    binding.lineLockTime.visibility = View.GONE
                }
            }
        }
        binding.layoutPatternUnlock.cbSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            patternChecked = isChecked
            // The change-pattern row follows the pattern switch directly.
            binding.layoutChangePattern.root.visibility = if (isChecked) View.VISIBLE else View.GONE
            binding.lineChangePattern.visibility = if (isChecked) View.VISIBLE else View.GONE
            if (patternChecked) {
                binding.layoutLockTime.root.visibility = View.VISIBLE
                binding.lineLockTime.visibility = View.VISIBLE
            } else {
                if (!fingerprintChecked) {
                    //两个都没有打开，不显示设置解锁时间
                    binding.layoutLockTime.root.visibility = View.GONE
                    binding.lineLockTime.visibility = View.GONE
                }
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ivLeft -> finish()
            R.id.viewNoLock -> disableSecurityLock()
            R.id.viewStartVfxLock -> selectPatternMode()
            R.id.viewPartActivity -> selectFingerprintMode()
            R.id.layoutFingerprintUnlock -> onFingerprintItemClick()
            R.id.layoutPatternUnlock -> onPatternItemClick()
            R.id.layoutChangePattern -> ConfigAndUnlockActivity.startActivityWithDefaults(this, "unlock", "pattern", "pattern")
            // Uses ?. because createTimePopup is declared to return a nullable popup.
            R.id.layoutLockTime -> timePopup?.show()
        }
    }

    private fun onFingerprintItemClick() {
        // This check runs first, so turning fingerprint off is also refused when the device cannot
        // authenticate.
        if (!biometricHelper.canAuthenticate()) {
            ToastUtils.show(getString(R.string.please_set_fingerprint_your_phone))
            return
        }
        // Only one method may be on at a time. When the other method is active, the user confirms
        // in a dialog, and then that active method is verified before the switch.
        if (binding.layoutFingerprintUnlock.cbSwitch.isChecked) {
            //想要关闭指纹解锁
            ConfigAndUnlockActivity.startActivityWithDefaults(this, "unlock", "finger_print", "no_lock")
        } else {
            //想要打开指纹解锁
            if (PreferenceHelper.instance.getInt("security_open_set_state") == 1) {
                //手势密码开着的，要先关闭
                GenericDialog.Builder().setDetailString(getString(R.string.only_one_unlock_do_switch)).setRightClick {
                    openFingerprintUnlockSwitch()
                }.show(this)
            } else {
                //打开
                ConfigAndUnlockActivity.startActivityWithDefaults(this, "config", "finger_print")
            }
        }
    }

    /**
     * Mirrors onFingerprintItemClick for pattern, but without a device capability check.
     */
    private fun onPatternItemClick() {
        if (binding.layoutPatternUnlock.cbSwitch.isChecked) {
            //想要关闭手势解锁
            ConfigAndUnlockActivity.startActivityWithDefaults(this, "unlock", "pattern", "no_lock")
        } else {
            //想要打开手势解锁
            if (PreferenceHelper.instance.getInt("security_open_set_state") == 2) {
                //指纹解锁开着的，要先关闭
                GenericDialog.Builder().setDetailString(getString(R.string.only_one_unlock_do_switch)).setRightClick {
                    openPatternUnlockSwitch()
                }.show(this)
            } else {
                //打开
                ConfigAndUnlockActivity.startActivityWithDefaults(this, "config", "pattern")
            }
        }
    }

    /**
     * Verifies the active fingerprint method and passes "pattern" as the third argument, one of
     * the values onDataEvent handles.
     */
    private fun openPatternUnlockSwitch() {
        ConfigAndUnlockActivity.startActivityWithDefaults(this, "unlock", "finger_print", "pattern")
    }

    private fun openFingerprintUnlockSwitch() {
        ConfigAndUnlockActivity.startActivityWithDefaults(this, "unlock", "pattern", "finger_print")
    }

    private fun createTimeAdapter() = AccountPopupAdapter(null, false)

    /**
     * Offers 5, 10 and 15 minutes. The stored value maps to an index as 5 to 0, 10 to 1 and
     * anything else to 2, so a stored 20 would highlight 15.
     */
    private fun createTimePopup(): BottomSelectPopup? {
        val timeAdapter by lazy { createTimeAdapter() }
        timeAdapter.dts = mutableListOf(
            SelectBean("5 ${getString(R.string.min)}"),
            SelectBean("10 ${getString(R.string.min)}"),
            SelectBean("15 ${getString(R.string.min)}")
        )
        timeAdapter.setSelectedValue(
            timeAdapter.data.getOrNull(
                when (PreferenceHelper.getInt("unlock_time", 10)) {
                    5 -> {
                        0
                    }
                    10 -> {
                        1
                    }
                    else -> {
                        2
                    }
                }
            )?.showItemValue
        )
        // Positions map back as 0 to 5, 2 to 15 and anything else to 10. The highlight then moves
        // to the tapped row and the list is redrawn.
        timeAdapter.setOnItemClickListener { adapter, view, position ->
            PreferenceHelper.instance.putInt("unlock_time", when(position) {
                0 -> {
                    5
                }
                2 -> {
                    15
                }
                else -> {
                    10
                }
            })
            timeAdapter.setSelectedValue(
                timeAdapter.data.getOrNull(position)?.showItemValue
            )
            timeAdapter.notifyDataSetChanged()
            // Only scope 1 shows the minutes in its description, so the other scopes keep their
            // text.
            if (securityState == 1) {
                binding.tvLockDescription.setText(getString(R.string.security_code_required_x_mins, PreferenceHelper.getInt("unlock_time", 10).toString()))
            }
            binding.layoutLockTime.tvDetail.text = "${PreferenceHelper.getInt("unlock_time", 10)}${getString(R.string.min)}"
            // timePopup can be referred to inside its own initializer because this listener runs
            // only after the lazy value has been assigned.
            timePopup?.dismiss()
        }
        return BottomSelectPopup.create(this, getString(R.string.unlock_time), timeAdapter)
    }

    /**
     * Styles the three scope rows so that only the one matching the argument gets the 10dp-radius
     * outline, a checked box, bold dark text and the top info background. The others become
     * transparent, unchecked and normal weight. For example, 2 highlights the trade-orders row and
     * its description. The parameter shadows the field and does not write it.
     */
    fun updateModeViews(securityState: Int) {
        val bg = R.drawable.draw_shape_cd2fc61_r6
        val orderBg = ThemeManager.instance().getAttrDrawable(this, R.attr.drawUnlockInfoTop)
        val gd01 = GradientDrawable()
        gd01.cornerRadius = ScreenUtils.dpToPx(10f).toFloat()
        gd01.setStroke(ScreenUtils.dpToPx(1).toInt(), ThemeManager.instance().getAttrColor(this, R.attr.color_c1d1d1d_cd2fc61))
        binding.clNoLock.setBackgroundDrawable(if (securityState == 0) gd01 else null)
        binding.cbNoLock.isChecked = securityState == 0
        binding.tvNoLock.background = ContextCompat.getDrawable(this, if (securityState == 0) bg else R.color.transparent)
        if (securityState == 0) {
            binding.tvNoLock.setTextColor(ContextCompat.getColor(this, R.color.c1d1d1d))
            binding.tvNoLock.bold()
        } else {
            binding.tvNoLock.setTextColor(ThemeManager.instance().getAttrColor(this, R.attr.color_cb81d1d1d_c99ffffff))
            binding.tvNoLock.normal()
        }

        binding.clStartVfxLock.background = if (securityState == 1) gd01 else null
        binding.cbStartVfxLock.isChecked = securityState == 1
        binding.tvStartVfxLock.background = ContextCompat.getDrawable(this, if (securityState == 1) bg else R.color.transparent)
        if (securityState == 1) {
            binding.tvStartVfxLock.setTextColor(ContextCompat.getColor(this, R.color.c1d1d1d))
            binding.tvStartVfxLock.bold()
        } else {
            binding.tvStartVfxLock.setTextColor(ThemeManager.instance().getAttrColor(this, R.attr.color_cb81d1d1d_c99ffffff))
            binding.tvStartVfxLock.normal()
        }

        binding.clPartActivity.background = if (securityState == 2) gd01 else null
        binding.cbPartActivity.isChecked = securityState == 2
        binding.tvPartActivity.background = ContextCompat.getDrawable(this, if (securityState == 2) bg else R.color.transparent)
        if (securityState == 2) {
            binding.tvPartActivity.setTextColor(ContextCompat.getColor(this, R.color.c1d1d1d))
            binding.tvPartActivity.bold()
        } else {
            binding.tvPartActivity.setTextColor(ThemeManager.instance().getAttrColor(this, R.attr.color_cb81d1d1d_c99ffffff))
            binding.tvPartActivity.normal()
        }

        binding.viewInfoTopNoLock.setBackgroundResource(if (securityState == 0) orderBg else R.color.transparent)
        binding.viewInfoTopStartVfxLock.setBackgroundResource(if (securityState == 1) orderBg else R.color.transparent)
        binding.viewInfoTopPartActivity.setBackgroundResource(if (securityState == 2) orderBg else R.color.transparent)

        // Any value other than 0 or 1 falls through to the trade-orders description.
        binding.tvLockDescription.setText(
            when(securityState) {
                0 -> {
                    getString(R.string.no_security_code_open_app)
                }
                1 -> {
                    getString(R.string.security_code_required_x_mins, PreferenceHelper.getInt("unlock_time", 10).toString())
                }
                else -> {
                    getString(R.string.security_code_required_trade_orders)
                }
            }
        )
        // The mode block is shown for any nonzero scope.
        binding.layoutLockMode.visibility = if (securityState != 0) View.VISIBLE else View.GONE
    }

    fun disableSecurityLock() {
        // The mode is cleared in memory once no active method needs verifying. The stored prefs
        // are cleared only in resetLockState, after any active method has been verified.
        val openState = PreferenceHelper.instance.getInt("security_open_set_state")
        // Reads the method that is currently on to decide whether it must be verified before the
        // lock can be removed.
        if (openState == 1) {
            //2步关闭得，手势解锁-->无锁
            ConfigAndUnlockActivity.startActivityWithDefaults(this, "unlock", "pattern", "no_lock")
        } else if (openState == 2) {
            //2步关闭得，指纹解锁-->无锁
            ConfigAndUnlockActivity.startActivityWithDefaults(this, "unlock", "finger_print", "no_lock")
        } else {
            //无锁-->无锁
            securityState = 0
            // No method is on here, so nothing needs verifying and the reset happens at once.
            resetLockState(false)
        }
    }

    /**
     * Changes the scope in memory and on screen right away, but stores it only when a method is
     * already on. Otherwise onDataEvent stores it after a method is configured. For example,
     * choosing 2 and then configuring pattern stores 2 together with open state 1.
     */
    fun selectFingerprintMode() {
        securityState = 2
        updateModeViews(2)
        if (PreferenceHelper.instance.getInt("security_open_set_state") != 0) {
            //原来就开着得
            PreferenceHelper.instance.putInt("security_set_state", 2)
        }
    }

    fun selectPatternMode() {
        securityState = 1
        updateModeViews(1)
        if (PreferenceHelper.instance.getInt("security_open_set_state") != 0) {
            //原来就开着得
            PreferenceHelper.instance.putInt("security_set_state", 1)
        }
    }

    /**
     * With skipViewUpdate true, the row styling is left as it is. In both cases the lock-time text
     * goes back to 10 min, the same default the getInt calls use.
     */
    fun resetLockState(skipViewUpdate: Boolean) {
        if (!skipViewUpdate)
            updateModeViews(0)
        binding.layoutLockTime.tvDetail.text = "10 ${getString(R.string.min)}"
        ConfigAndUnlockActivity.clearSecuritySettings()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(event: DataEvent) {
        when(event.tag) {
            "unlock_config_success" -> {
                // Both switches are cleared first and at most one is turned back on, so only one
                // method stays on. Each change fires the switch listeners, which update the flags
                // and the lock-time row.
                binding.layoutPatternUnlock.cbSwitch.isChecked = false
                binding.layoutFingerprintUnlock.cbSwitch.isChecked = false
                // Any other data value leaves both switches off and stores nothing.
                when(event.data) {
                    "no_lock" -> {
                        securityState = 0
                        resetLockState(false)
                    }
                    "pattern" -> {
                        // The scope saved here is whatever securityState holds when the result
                        // arrives.
                        PreferenceHelper.instance.putInt("security_set_state", securityState)
                        PreferenceHelper.instance.putInt("security_open_set_state", 1)
                        binding.layoutPatternUnlock.cbSwitch.isChecked = true
                    }
                    "finger_print" -> {
                        PreferenceHelper.instance.putInt("security_set_state", securityState)
                        PreferenceHelper.instance.putInt("security_open_set_state", 2)
                        binding.layoutFingerprintUnlock.cbSwitch.isChecked = true
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops events from reaching the activity after it is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
