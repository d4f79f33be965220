/*
 * Shows the logged-out account panel and sends taps on the register label and the login button to
 * two separate host callbacks, tracking each tap. In init, the binding is inflated, the combined
 * "sign up / log in" label is built from string resources, and the click listeners are attached.
 * setStatus then picks which group is shown. For EnumLoginStatus.NEVER, it shows only the
 * logged-out group. For any other status, null included, it shows the logged-in group and starts a
 * scrolling list of three promotional strings.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import cn.com.torrovo.data.enums.EnumLoginStatus
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.NotLoginBinding
import unnamed.ifNull

class AccountNotLoginView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    var mBinding: NotLoginBinding? = null
    private var registerCallback: (() -> Unit)? = null
    private var loginCallback: (() -> Unit)? = null

    init {
        mBinding = NotLoginBinding.inflate(LayoutInflater.from(context), this)
        mBinding?.run {
            // The label joins two localized strings with " / ", for example "Sign up / Log in" in
            // an English locale.
            registerText.text = "${getResourceText(R.string.sign_up)} / ${getResourceText(R.string.log_in)}"
            registerText.setOnClickListener { onRegisterClick(it) }
            loginButton.setOnClickListener { onLoginClick(it) }
        }
    }

    private fun onRegisterClick(view: View) {
        // The register callback runs before tracking; if none is set, the tap is only tracked.
        registerCallback?.invoke()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onLoginClick(view: View) {
        // Works the same way as the register tap, but uses the login callback.
        loginCallback?.invoke()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun getResourceText(resId: Int): String {
        // Resolves the resource through the view's context, and ifNull turns a missing result into
        // a non-null String for the labels.
        return context?.getString(resId).ifNull()
    }

    fun setOnLoginCallback(callback: (() -> Unit)?) {
        loginCallback = callback
    }

    fun setOnRegisterCallback(callback: (() -> Unit)?) {
        registerCallback = callback
    }

    fun setStatus(status: EnumLoginStatus?) {
        // Only NEVER leads to the logged-out layout; null and every other status take the else
        // branch.
        if (status == EnumLoginStatus.NEVER) {
            mBinding?.run {
                scrollText.visibility = GONE
                loggedInGroup.visibility = GONE
                loggedOutGroup.visibility = VISIBLE
            }
        } else {
            mBinding?.run {
                scrollText.visibility = VISIBLE
                loggedInGroup.visibility = VISIBLE
                loggedOutGroup.visibility = GONE
            }
            // Each call outside NEVER hands the scroller a new list of the same three strings
            // before it starts scrolling.
            mBinding?.scrollText?.run {
                setList(
                    arrayListOf(
                        getResourceText(R.string.more_than_1000_assets),
                        getResourceText(R.string._24_5_customer_support),
                        getResourceText(R.string.all_in_one_trading)
                    )
                )
                startScrolling()
            }
        }
    }
}
