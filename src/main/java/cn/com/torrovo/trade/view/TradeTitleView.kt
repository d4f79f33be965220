/*
 * A title bar that inflates its layout into itself and forwards taps on the whole bar and on the f
 * and d children to optional callbacks. The callbacks live in nullable fields and are read only
 * when a tap arrives, so the setters can be called at any time after construction, and taps before
 * that do nothing. The other methods read or write the account text (g), status (h), connect label
 * (i) and red dot (e).
 */
package cn.com.torrovo.trade.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import cn.com.torrovo.R
import unnamed.ConnectState
import unnamed.TradeTitleBinding
import unnamed.ViewClickUtils

class TradeTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Lazy, but first touched in init through bindClicks, so the layout is inflated and attached
     * to this view while it is being constructed.
     */
    private val mBinding: TradeTitleBinding by lazy {
        TradeTitleBinding.inflate(LayoutInflater.from(context), this)
    }

    private var onMessageClick: (() -> Unit)? = null
    private var onSettingClick: (() -> Unit)? = null
    private var onTitleViewClick: (() -> Unit)? = null

    init {
        bindClicks()
    }

    fun bindClicks() {
        ViewClickUtils.clickNoRepeat(mBinding.root) { onTitleViewClick?.invoke() }
        ViewClickUtils.clickNoRepeat(mBinding.f) { onSettingClick?.invoke() }
        ViewClickUtils.clickNoRepeat(mBinding.d) { onMessageClick?.invoke() }
    }

    /**
     * These three getters read the same i label that setConnectText and setConnectVisibility
     * write.
     */
    fun getConnectText(): String = mBinding.i.text.toString()

    fun getConnectVisibility(): Int = mBinding.i.visibility

    fun getTvConnect(): TextView  = mBinding.i

    fun setAccountId(accountId: String) {
        mBinding.g.text = accountId
    }

    fun setAccountNumVisibility(isVisible: Boolean) {
        mBinding.g.isVisible = isVisible
    }

    fun setAccountStatus(status: String) {
        mBinding.h.text = status
    }

    @SuppressLint("SetTextI18n")
    fun setConnectText(state: ConnectState) {
        // Only the Connecting state is handled: it shows the localized connecting string followed
        // by "...".
        mBinding.i.text = when (state) {
            is ConnectState.Connecting -> {
                context.getString(R.string.connecting) + "..."
            }
        }
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    fun setConnectVisibility(visibility: Int) {
        mBinding.i.visibility = visibility
    }

    fun setOnMessageClick(onMessageClick: (() -> Unit)?) {
        this.onMessageClick = onMessageClick
    }

    fun setOnSettingClick(onSettingClick: (() -> Unit)?) {
        this.onSettingClick = onSettingClick
    }

    fun setOnTitleViewClick(onTitleViewClick: (() -> Unit)?) {
        this.onTitleViewClick = onTitleViewClick
    }

    /**
     * Shows or hides the e view used as the red dot.
     */
    fun setRedDotVisibility(isVisible: Boolean) {
        mBinding.e.isVisible = isVisible
    }
}
