/*
 * Runs an e-mail and password login form. It wires listeners to the two text fields and to their
 * clear and show/hide icons, and keeps the submit button's background and text color matching
 * whether both fields hold non-blank text. It also shows a popup of e-mail suggestions under the
 * e-mail field. User actions are not handled here but passed out through callbacks that a host
 * sets with the set...Listener methods. Hint text, hint color, submit label and bottom view follow
 * LiveData from a view model shared with the activity. The binding, the colors and the
 * recorded-input map are created lazily on first use and then reused.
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

import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels

import cn.com.torrovo.R
import cn.com.torrovo.common.base.fragment.BaseFragment
import cn.com.torrovo.page.user.login.model.LoginPwdVM
import cn.com.torrovo.util.KeyboardUtil

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import unnamed.DensityUtil
import unnamed.EmailSuggestionProvider
import unnamed.LoginPwdEmailBinding
import unnamed.SuggestionPopup
import unnamed.ThemeUtils
import unnamed.ThemeHelper
import unnamed.ViewClickUtils

/**
 * Open so a subclass can override getBinding, which every method here goes through to reach the
 * views.
 */
open class LoginPwdEmailFragmentMain : BaseFragment() {

    /**
     * Created by ensureSuggestionPopup on demand and set back to null when the hint text or color
     * changes or a suggestion is picked, so the next update builds a fresh popup at the field's
     * current measured width.
     */
    var suggestionPopup: SuggestionPopup? = null
    /**
     * Stays null until setInputRecordedListener is called; onPasswordTouched checks for null
     * before invoking it.
     */
    private var onInputRecorded: ((String) -> Unit)? = null

    // Emails already passed to onInputRecorded
    private val recordedInputs: Lazy<HashMap<String, String>> =
        lazy { HashMap() }

    /**
     * Resolved from a theme attribute on first read and then cached for the life of this fragment
     * instance.
     */
    private val disabledTextColor: Lazy<Int> =
        lazy { resolveDisabledColor() }

    /**
     * Cached like disabledTextColor, but resolveEnabledColor has a fallback for when the fragment
     * is not attached.
     */
    private val enabledTextColor: Lazy<Int> =
        lazy { resolveEnabledColor() }

    /**
     * Inflated on the first getBinding call; onCreateView returns this binding's root, so every
     * call on this instance returns the same view tree.
     */
    private val binding: Lazy<LoginPwdEmailBinding> =
        lazy { inflateBinding() }

    /**
     * Scoped to the hosting activity, so this LoginPwdVM instance is shared with any other
     * fragment of that activity that asks for it the same way.
     */
    private val viewModel: LoginPwdVM by activityViewModels()

    companion object {
        fun newInstance(): LoginPwdEmailFragmentMain {
            return LoginPwdEmailFragmentMain()
        }
    }

    /**
     * Callbacks default to no-ops, so a click before the host sets a listener does nothing; the
     * Int argument is 1 at every call site in this class.
     */
    private var onLoginTypeSelected: (Int, String) -> Unit = { _, _ -> }
    private var onCredentialsSubmit: (String, String) -> Unit = { _, _ -> }
    private var onSignUpSelected: (Int) -> Unit = { }
    private var onSwitchLoginSelected: (Int) -> Unit = { }
    private var onPasskeySelected: (String) -> Unit = { }

    /**
     * The password hint joins two strings with a space, and the two link labels get a trailing
     * question mark.
     */
    override fun initView() {
        getBinding().etPassword.setHint(
            getString(R.string.password) + " " + getString(R.string._8_16_characters)
        )
        getBinding().tvForgotPassword.setText("${getString(R.string.forgot_password)}?")
        getBinding().tvNewUser.setText("${getString(R.string.new_user)}?")
    }

    override fun initListener() {
        getBinding().etEmail.setOnFocusChangeListener { view, hasFocus ->
            onEmailFocusChanged(view, hasFocus)
        }
        getBinding().etEmail.setOnTouchListener { view, event ->
            onEmailTouched(view, event)
        }
        getBinding().etEmail.addTextChangedListener(object : TextWatcher {
            // Every edit to the e-mail field refreshes the submit button and the suggestion list.
            override fun afterTextChanged(editable: Editable?) {
                val clearEmail = getBinding().ivClearEmail
                // This hides with GONE; the focus handlers use INVISIBLE instead.
                if (!editable.isNullOrBlank()) {
                    clearEmail.setVisibility(View.VISIBLE)
                } else {
                    clearEmail.setVisibility(View.GONE)
                }
                updateSubmitButton()
                updateEmailSuggestions()
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        getBinding().ivClearEmail.setOnClickListener { view ->
            clearEmailInput(view)
        }
        getBinding().etPassword.setOnFocusChangeListener { view, hasFocus ->
            onPasswordFocusChanged(view, hasFocus)
        }
        getBinding().etPassword.setOnTouchListener { view, event ->
            onPasswordTouched(view, event)
        }
        getBinding().etPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val clearPassword = getBinding().ivClearPassword
                if (!editable.isNullOrBlank()) {
                    clearPassword.setVisibility(View.VISIBLE)
                } else {
                    clearPassword.setVisibility(View.GONE)
                }
                updateSubmitButton()
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        getBinding().ivClearPassword.setOnClickListener { view ->
            clearPasswordInput(view)
        }
        getBinding().ivTogglePassword.setOnClickListener { view ->
            togglePasswordVisibility(view)
        }
        // The links, submit and passkey views go through clickNoRepeat, while the clear and
        // show/hide icons use plain click listeners.
        ViewClickUtils.clickNoRepeat(getBinding().tvForgotPassword) { view ->
            onLoginTypeClick(view)
        }
        ViewClickUtils.clickNoRepeat(getBinding().tvSubmit) { view ->
            onSubmitClick(view)
        }
        ViewClickUtils.clickNoRepeat(getBinding().tvSignUp) { view ->
            onSignUpClick(view)
        }
        ViewClickUtils.clickNoRepeat(getBinding().tvSwitchLogin) { view ->
            onSwitchLoginClick(view)
        }
        // Sends the trimmed e-mail without an emptiness check, so an empty string can reach the
        // passkey callback.
        ViewClickUtils.clickNoRepeat(getBinding().passkeyLoginView) {
            onPasskeySelected.invoke(getBinding().etEmail.text.toString().trim())
        }
    }

    override fun initData() {
        // The fragment itself is the lifecycle owner, so updates stop once it is destroyed.
        viewModel.hintStrLiveData.observe(this) { str ->
            setHintText(str)
        }
        viewModel.hintStrColorLiveData.observe(this) { color ->
            setHintTextColor(color)
        }
        viewModel.nextStrLiveData.observe(this) { str ->
            setNextText(str)
        }
        viewModel.hideBottomViewLiveData.observe(this) { hide ->
            hideBottomView(hide)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return getBinding().getRoot()
    }

    fun setLoginTypeListener(listener: (Int, String) -> Unit) {
        onLoginTypeSelected = listener
    }

    fun setCredentialsSubmitListener(listener: (String, String) -> Unit) {
        onCredentialsSubmit = listener
    }

    fun setSignUpListener(listener: (Int) -> Unit) {
        onSignUpSelected = listener
    }

    fun setInputRecordedListener(listener: (String) -> Unit) {
        onInputRecorded = listener
    }

    fun setSwitchLoginListener(listener: (Int) -> Unit) {
        onSwitchLoginSelected = listener
    }

    /** Passkey login with the typed e-mail address. */
    fun setPasskeyListener(listener: (String) -> Unit) {
        onPasskeySelected = listener
    }

    private fun inflateBinding(): LoginPwdEmailBinding {
        return LoginPwdEmailBinding.inflate(getLayoutInflater())
    }

    /**
     * Changing the hint dismisses and drops any suggestion popup, so it does not overlap the new
     * hint.
     */
    private fun setHintText(text: String?) {
        this.suggestionPopup?.dismiss()
        this.suggestionPopup = null
        getBinding().tvHint.setText(text)
    }

    private fun setHintTextColor(hintColorRes: Int?) {
        this.suggestionPopup?.dismiss()
        this.suggestionPopup = null
        val textView = getBinding().tvHint
        // A null value falls back to a theme attribute color; a non-null value goes straight to
        // setTextColor as a color value.
        val colorRes = hintColorRes ?: ThemeUtils.getAttrColor(requireContext(), R.attr.color_ca61e1e1e_c99ffffff)
        textView.setTextColor(colorRes)
    }

    private fun setNextText(text: String?) {
        // Null or blank text leaves the current submit label unchanged.
        if (!text.isNullOrBlank()) {
            getBinding().tvSubmit.setText(text)
        }
    }

    private fun hideBottomView(hide: Boolean?) {
        getBinding().bottomView.setVisibility(View.GONE)
    }

    /**
     * Posts to the password field's queue, so showKeyboard runs on the main thread after
     * delayMillis.
     */
    fun showKeyboardDelayed(delayMillis: Long) {
        getBinding().etPassword.postDelayed(Runnable {
            showKeyboard()
        }, delayMillis)
    }

    private fun showKeyboard() {
        KeyboardUtil.showSoftInput(getBinding().etPassword)
    }

    private fun clearEmailInput(view: View) {
        getBinding().etEmail.getText().clear()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun clearPasswordInput(view: View) {
        getBinding().etPassword.getText().clear()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * If the field shows plain text through the shared HideReturns instance, it switches to
     * masking with the hide icon. Any other state, including the initial one, switches to plain
     * text with the show icon. The cursor is then moved to the end so typing continues after the
     * last character.
     */
    private fun togglePasswordVisibility(view: View) {
        val transformationMethod = getBinding().etPassword.getTransformationMethod()
        val hideMethod = HideReturnsTransformationMethod.getInstance()
        if (transformationMethod == hideMethod) {
            getBinding().ivTogglePassword.setImageResource(R.drawable.draw_bitmap2_password_hide_c731e1e1e_c61ffffff)
            getBinding().etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance())
        } else {
            getBinding().ivTogglePassword.setImageResource(R.drawable.draw_bitmap2_password_show_c731e1e1e_c61ffffff)
            getBinding().etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
        }
        ViewClickUtils.moveCursorToEnd(getBinding().etPassword)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Passes the untrimmed e-mail text, which may be empty.
     */
    private fun onLoginTypeClick(view: View) {
        val email = getBinding().etEmail.text.toString()
        onLoginTypeSelected.invoke(1, email)
    }

    private fun onSubmitClick(view: View) {
        val email = getBinding().etEmail.text
        val password = getBinding().etPassword.text
        val isEmptyEmail = email.isNullOrBlank()
        val isEmptyPassword = password.isNullOrBlank()
        if (!isEmptyEmail && !isEmptyPassword) {
            onCredentialsSubmit.invoke(email.toString(), password.toString())
        }
    }

    private fun onSignUpClick(view: View) {
        onSignUpSelected.invoke(1)
    }

    private fun onSwitchLoginClick(view: View) {
        onSwitchLoginSelected.invoke(1)
    }

    /**
     * On focus the clear icon appears only if the field has non-blank text, and suggestions
     * refresh; on focus loss the icon becomes INVISIBLE and keeps its layout space.
     */
    private fun onEmailFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            val clearEmail = getBinding().ivClearEmail
            val email = getBinding().etEmail.text
            val isNotEmpty = !email.isNullOrBlank()
            clearEmail.setVisibility(if (isNotEmpty) View.VISIBLE else View.INVISIBLE)
            updateEmailSuggestions()
        } else {
            getBinding().ivClearEmail.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Returns false so the field still handles the touch itself, for focus and cursor placement.
     */
    private fun onEmailTouched(view: View, event: MotionEvent): Boolean {
        updateEmailSuggestions()
        return false
    }

    private fun onPasswordFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            val clearPassword = getBinding().ivClearPassword
            val password = getBinding().etPassword.text
            val isNotEmpty = !password.isNullOrBlank()
            clearPassword.setVisibility(if (isNotEmpty) View.VISIBLE else View.INVISIBLE)
        } else {
            getBinding().ivClearPassword.setVisibility(View.INVISIBLE)
        }
    }

    private fun onPasswordTouched(view: View, event: MotionEvent): Boolean {
        val email = getBinding().etEmail.text.toString()
        if (email.isNotEmpty() && !getRecordedInputs().containsKey(email)) {
            val actionMasked = event.actionMasked
            if (actionMasked == 0) {
                getRecordedInputs()[email] = "1"
                val listener = onInputRecorded
                if (listener != null) {
                    listener.invoke(email)
                }
            }
        }
        return false
    }

    /**
     * The enabled look needs both fields non-blank; a field holding only spaces counts as empty.
     */
    private fun updateSubmitButton() {
        val submitButton = getBinding().tvSubmit
        val email = getBinding().etEmail.text
        val hasEmail = !email.isNullOrBlank()
        val password = getBinding().etPassword.text
        val hasPassword = !password.isNullOrBlank()
        if (hasEmail && hasPassword) {
            submitButton.setBackgroundResource(R.drawable.draw_shape_c1e1e1e_cebffffff_r100)
        } else {
            submitButton.setBackgroundResource(R.drawable.draw_shape_c0a1e1e1e_c0affffff_r100)
        }
        val submitText = getBinding().tvSubmit
        val hasEmail2 = !getBinding().etEmail.text.isNullOrBlank()
        val isEnabled = hasEmail2 && !getBinding().etPassword.text.isNullOrBlank()
        val color = if (isEnabled) getEnabledTextColor() else getDisabledTextColor()
        submitText.setTextColor(color)
    }

    private fun resolveDisabledColor(): Int {
        return ThemeUtils.getAttrColor(requireActivity(), R.attr.color_c731e1e1e_c61ffffff)
    }

    private fun resolveEnabledColor(): Int {
        // When not attached to an activity, falls back to a fixed color chosen by
        // ThemeHelper.isDarkTheme instead of the theme attribute.
        return if (isAdded && getActivity() != null) {
            ThemeUtils.getAttrColor(requireActivity(), R.attr.color_cebffffff_c1e1e1e)
        } else {
            val darkMode = ThemeHelper.isDarkTheme()
            val colorRes = if (darkMode) R.color.cebffffff else R.color.c1e1e1e
            ContextCompat.getColor(requireContext(), colorRes)
        }
    }

    private fun getDisabledTextColor(): Int {
        return disabledTextColor.value
    }

    fun getEnabledTextColor(): Int {
        return enabledTextColor.value
    }

    /**
     * Suggestions come from the trimmed text right away. Showing them is posted to the field's
     * queue, after ensureSuggestionPopup has run, so showSuggestions normally finds a popup.
     * Called on each text change, on focus gain and on each touch of the field.
     */
    fun updateEmailSuggestions() {
        val email = getBinding().etEmail.text.toString().trim()
        val suggestionProvider = EmailSuggestionProvider.getInstance()
        val suggestions = suggestionProvider.getSuggestions(email)
        ensureSuggestionPopup()
        getBinding().etEmail.post(Runnable {
            showSuggestions(suggestions)
        })
    }

    /**
     * The keyword is the untrimmed text, while the list came from the trimmed text. The popup
     * opens 8dp below the field only if it is not already showing and the list is non-empty, and a
     * failure while opening is swallowed by runCatching. A null or empty list dismisses the popup
     * but keeps the object for reuse.
     */
    private fun showSuggestions(suggestions: List<String>?) {
        val popup = this.suggestionPopup
        if (popup != null) {
            val email = getBinding().etEmail.text.toString()
            popup.setKeyword(email)
        }
        this.suggestionPopup?.setSuggestions(suggestions)
        val popup2 = this.suggestionPopup
        if (popup2 != null) {
            val showing = popup2.isShowing()
            if (!showing) {
                val hasSuggestions = !suggestions.isNullOrEmpty()
                if (hasSuggestions) {
                    runCatching {
                        this.suggestionPopup?.showAsDropDown(getBinding().etEmail, 0, DensityUtil.dp2px(8))
                    }
                }
            }
        }
        val isEmpty2 = suggestions.isNullOrEmpty()
        if (isEmpty2) {
            val popup3 = this.suggestionPopup
            if (popup3 != null) {
                popup3.dismiss()
            }
        }
    }

    /**
     * Width is taken once at creation; before the field is measured it is 0.
     */
    fun ensureSuggestionPopup() {
        val popup = this.suggestionPopup
        if (popup == null) {
            val popupWidth = getBinding().etEmail.measuredWidth
            val popup = SuggestionPopup(requireContext(), popupWidth) { selectedEmail ->
                onSuggestionPicked(selectedEmail)
            }
            this.suggestionPopup = popup
        }
    }

    /**
     * setText fires afterTextChanged at once, which posts a new showSuggestions. The dismiss and
     * null below happen before that post runs, so the posted update finds no popup and the list
     * stays closed after a pick.
     */
    private fun onSuggestionPicked(email: String) {
        getBinding().etEmail.setText(email)
        ViewClickUtils.moveCursorToEnd(getBinding().etEmail)
        val popup = this.suggestionPopup
        if (popup != null) {
            popup.dismiss()
        }
        this.suggestionPopup = null
    }

    /**
     * Map keys are the e-mails already reported; values are only a marker.
     */
    fun getRecordedInputs(): HashMap<String, String> {
        return recordedInputs.value
    }

    open fun getBinding(): LoginPwdEmailBinding {
        return binding.value
    }
}
