/*
 * Runs the phone-and-password login form: it wires the mobile and password fields, their clear
 * buttons, a show/hide password toggle and a suggestion dropdown fed by AccountHistoryManager. It
 * does not act on user input itself; each action goes out through the public lambda fields that
 * the host sets. The base-class hooks initView, initListener and initData set up the views,
 * listeners and observers. Text changes in either field drive updateLoginButton, and focus, touch
 * and text changes on the mobile field drive refreshSuggestions. The view model is scoped to the
 * activity, so its LiveData can push in a mobile number, an area code, a button label or a
 * bottom-view hide from outside.
 */
package cn.com.torrovo.page.user.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.base.fragment.BaseFragment
import cn.com.torrovo.page.user.login.model.LoginPwdVM
import cn.com.torrovo.util.KeyboardUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.AccountHistoryManager
import unnamed.DensityUtil
import unnamed.LoginPwdMobileBinding
import unnamed.SuggestionPopup
import unnamed.ThemeUtils
import unnamed.ViewClickUtils

open class LoginPwdMobileFragmentMain : BaseFragment() {

    /**
     * Inflated once per fragment instance on first access; onCreateView returns this same root and
     * ignores the inflater and container it receives.
     */
    open val binding: LoginPwdMobileBinding by lazy {
        LoginPwdMobileBinding.inflate(layoutInflater)
    }

    private val viewModel: LoginPwdVM by activityViewModels()

    private val hintColor: Int by lazy { ThemeUtils.getAttrColor(requireActivity(), R.attr.color_c731e1e1e_c61ffffff) }

    /**
     * 登录按钮可用时的字体颜色
     */
    private val activeTextColor: Int by lazy { ThemeUtils.getAttrColor(requireActivity(), R.attr.color_cebffffff_c1e1e1e) }

    /**
     * Holds the mobile numbers for which passwordEnteredListener has already fired; only the keys
     * matter, and every value is "1".
     */
    private val historyMap: HashMap<CharSequence, String> by lazy { HashMap<CharSequence, String>() }
    /**
     * Created lazily by ensureSuggestionPopup and set back to null whenever it is dropped, so the
     * next refresh builds a fresh one.
     */
    private var suggestionPopup: SuggestionPopup? = null

    var areaCodeListener: () -> Unit = {}
    var loginListener: (Int, String) -> Unit = { _, _ -> }
    var credentialsSubmitListener: (String, String) -> Unit = { _, _ -> }
    var optionAListener: (Int) -> Unit = {}
    var optionBListener: (Int) -> Unit = {}
    var passwordEnteredListener: ((String) -> Unit)? = null

    companion object {
        fun newInstance(): LoginPwdMobileFragmentMain = LoginPwdMobileFragmentMain()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    /**
     * 初始化监听事件
     */
    override fun initListener() {
        // 区号
        ViewClickUtils.clickNoRepeat(binding.tvAreaCode) {
            areaCodeListener.invoke()
        }
        // Uses isInvisible so the clear button keeps its layout space; it is hidden when the text
        // is blank or the field loses focus.
        binding.etMobile.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.clearMobileButton.isInvisible = binding.etMobile.text.isNullOrBlank()
                refreshSuggestions()
            } else {
                binding.clearMobileButton.isInvisible = true
            }
            binding.mobileInputLayout.isSelected = hasFocus
        }
        // Returning false leaves the touch unconsumed, so the field still takes focus and places
        // the cursor.
        binding.etMobile.setOnTouchListener { _, _ ->
            refreshSuggestions()
            false
        }
        binding.etMobile.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Uses isVisible, so blank text sets the button to GONE. The button also shows
                // while the field is unfocused, for example after the view model sets the text.
                binding.clearMobileButton.isVisible = s?.isNotBlank() ?: false
                updateLoginButton()
                refreshSuggestions()
            }
        })
        binding.clearMobileButton.setOnClickListener {
            binding.etMobile.text.clear()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        binding.etPassword.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.clearPasswordButton.isInvisible = binding.etPassword.text.isNullOrBlank()
            } else {
                binding.clearPasswordButton.isInvisible = true
            }
        }
        // Fires passwordEnteredListener once per distinct mobile text, on ACTION_DOWN. Touching
        // twice with "5551234" fires it once, and changing the text to "5551235" fires it again.
        // Empty text never fires it. Returns false so the field still handles the touch.
        binding.etPassword.setOnTouchListener { _, event ->
            val currentText = binding.etMobile.text.toString()
            if (currentText.isNotEmpty() &&
                !historyMap.containsKey(currentText) &&
                event.actionMasked == MotionEvent.ACTION_DOWN
            ) {
                historyMap[currentText] = "1"
                passwordEnteredListener?.invoke(currentText)
            }
            false
        }
        binding.etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
            override fun afterTextChanged(s: Editable?) {
                binding.clearPasswordButton.isVisible = s?.isNotBlank() ?: false
                updateLoginButton()
            }
        })
        binding.clearPasswordButton.setOnClickListener {
            binding.etPassword.text.clear()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        binding.ivPasswordToggle.setOnClickListener {
            // 切换密码是否显示
            if (binding.etPassword.transformationMethod == HideReturnsTransformationMethod.getInstance()) {
                binding.ivPasswordToggle.setImageResource(R.drawable.draw_bitmap2_password_hide_c731e1e1e_c61ffffff)
                binding.etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                binding.ivPasswordToggle.setImageResource(R.drawable.draw_bitmap2_password_show_c731e1e1e_c61ffffff)
                binding.etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            ViewClickUtils.moveCursorToEnd(binding.etPassword)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // 忘记密码
        ViewClickUtils.clickNoRepeat(binding.tvForgotPassword) {
            // Passes the raw text, which may be empty, together with TYPE_PHONE.
            val phone = binding.etMobile.text.toString()
            loginListener.invoke(LoginType.TYPE_PHONE, phone)
        }
        // 登录
        ViewClickUtils.clickNoRepeat(binding.tvNext) {
            val loginMobile = binding.etMobile.text
            val loginPwd = binding.etPassword.text
            // Both fields must be non-blank, which matches the condition for the active style in
            // updateLoginButton; the values are passed on untrimmed.
            if (!loginMobile.isNullOrBlank()
                && !loginPwd.isNullOrBlank()) {
                credentialsSubmitListener.invoke(loginMobile.toString(), loginPwd.toString())
            }
        }
        // 选项A
        ViewClickUtils.clickNoRepeat(binding.tvOptionA) {
            optionAListener.invoke(LoginType.TYPE_PHONE)
        }
        // 选项B
        ViewClickUtils.clickNoRepeat(binding.optionBView) {
            optionBListener.invoke(LoginType.TYPE_PHONE)
        }
    }

    /**
     * 初始化视图
     */
    override fun initView() {
        binding.etPassword.hint = getString(R.string.password) + " " + getString(R.string._8_16_characters)
        // 忘记密码
        binding.tvForgotPassword.text = getString(R.string.forgot_password) + "?"
        // 新用户
        binding.tvNewUser.text = getString(R.string.new_user) + "?"
    }

    /**
     * 初始化数据观察者
     */
    override fun initData() {
        // The popup is dropped before setText because setText runs the text watcher, and its
        // refreshSuggestions call builds a new popup through ensureSuggestionPopup.
        viewModel.mobileLiveData.observe(this) {
            suggestionPopup?.dismiss()
            suggestionPopup = null
            binding.etMobile.setText(it)
            ViewClickUtils.moveCursorToEnd(binding.etMobile)
        }
        viewModel.areaCodeLiveData.observe(this) {
            suggestionPopup?.dismiss()
            suggestionPopup = null
            // For a value of 86 the label reads "+86 ", with a trailing space.
            binding.tvAreaCode.text = "+${it} "
        }
        viewModel.nextStrLiveData.observe(this) { text ->
            if (!text.isNullOrBlank()) {
                binding.tvNext.text = text
            }
        }
        viewModel.hideBottomViewLiveData.observe(this) {
            // The emitted value is ignored: any emission hides the bottom view, and nothing here
            // shows it again.
            binding.bottomView.isVisible = false
        }
    }

    /**
     * 刷新登录按钮
     */
    private fun updateLoginButton() {
        val btnLogin = binding.tvNext
        val loginMobile = binding.etMobile.text
        val loginPwd = binding.etPassword.text
        // For mobile "138" and password "  " the password is blank, so the button gets the
        // inactive background and hintColor.
        val propagateBound = loginMobile != null && loginMobile.isNotBlank() && loginPwd != null && loginPwd.isNotBlank()
        if (propagateBound) {
            btnLogin.setBackgroundResource(R.drawable.draw_shape_c1e1e1e_cebffffff_r100)
            btnLogin.setTextColor(activeTextColor)
        } else {
            btnLogin.setBackgroundResource(R.drawable.draw_shape_c0a1e1e1e_c0affffff_r100)
            btnLogin.setTextColor(hintColor)
        }
    }

    fun refreshSuggestions() {
        // Suggestions are looked up now using the trimmed text, but the popup's keyword is read
        // again, untrimmed, when the posted block runs.
        val keyword = binding.etMobile.text.toString().trim()
        val suggestions = AccountHistoryManager.getInstance().findSuggestions(keyword)
        ensureSuggestionPopup()
        // Showing is deferred to the field's message queue. Any failure from showAsDropDown is
        // discarded by runCatching, and an empty result dismisses a popup that is already open.
        binding.etMobile.post {
            suggestionPopup?.apply {
                setKeyword(binding.etMobile.text.toString())
                setSuggestions(suggestions)
                if (!isShowing && !suggestions.isNullOrEmpty()) {
                    runCatching { showAsDropDown(binding.mobileInputLayout, 0, DensityUtil.dp2px(8)) }
                }
            }
            if (suggestions.isNullOrEmpty()) {
                suggestionPopup?.dismiss()
            }
        }
    }

    /**
     * 确保存在弹出选项框
     */
    fun ensureSuggestionPopup() {
        if (suggestionPopup == null) {
            // The width comes from mobileInputLayout's measured width once, when the popup is
            // created. Choosing an item writes it into the mobile field and drops the popup, and
            // that setText runs the text watcher, which can create a new popup.
            suggestionPopup = SuggestionPopup(requireContext(), binding.mobileInputLayout.measuredWidth) { password ->
                binding.etMobile.setText(password)
                ViewClickUtils.moveCursorToEnd(binding.etMobile)
                suggestionPopup?.dismiss()
                suggestionPopup = null
            }
        }
    }

    /**
     * 延迟弹出键盘
     */
    fun showKeyboardDelayed(delay: Long) {
        // The delay is in milliseconds, and the keyboard opens for the password field, not the
        // mobile field.
        binding.etPassword.postDelayed({
            KeyboardUtil.showSoftInput(binding.etPassword)
        }, delay)
    }
}
