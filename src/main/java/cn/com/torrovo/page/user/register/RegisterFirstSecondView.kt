package cn.com.torrovo.page.user.register

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import unnamed.ActivityNavigator
import unnamed.LoadingView

/**
 * The register steps (phone, code, details) as their presenters drive them. Each step overrides
 * what its own presenter calls; a call that a step does not take does nothing there.
 */
interface RegisterFirstSecondView : LoadingView {

    /** The activity that hosts the step. */
    fun getHostActivity(): Activity = (this as Fragment).requireActivity()

    fun getAttachedContext(): Context = (this as Fragment).requireContext()

    /** The country code was chosen or restored: show it. */
    fun setAreaCodeText() {}

    fun hideSoftKeyboard() {}

    /** The server refused the request with [handleType]. */
    fun onHandleError(handleType: Int, errMsg: String) {}

    /** The code was sent (first step) or checked (code step): go on to the next step. */
    fun navigateToSecondStep() {}

    /** The server wants a captcha before it sends a code. */
    fun showCaptcha() {}

    fun hideCaptchaDialog() {}

    fun onTokenReceived(token: String?) {}

    fun startCountdownIfFirst() {}

    /** The account exists already: log in instead. */
    fun navigateToLogin() {
        ActivityNavigator.navigate(getHostActivity())
    }

    fun showEmailExists(email: String) {}

    /** Registered and logged in: leave the register pages. */
    fun closeAndFinish() {}
}
