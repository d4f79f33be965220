/*
 * Builds a trading title bar showing an account id, an account status, a connection label and a
 * message red dot, with separate taps for the whole bar, settings and messages. Taps are wired
 * once in init, and each one invokes the callback stored at tap time, so callbacks can be set or
 * cleared at any point afterwards. The connection label is also exposed read-only for callers that
 * need its text, its visibility or the view itself.
 */
package cn.com.torrovo.trade.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import unnamed.ConnectState
import unnamed.StTradeTitleBinding
import unnamed.clickNoRepeat

class StTradeTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Read from the view on each access and not cached.
     */
    val connectText: String
        get() = binding.value.tvConnect.text.toString()

    val connectVisibility: Int
        get() = binding.value.tvConnect.visibility

    val tvConnect : TextView
        get() = binding.value.tvConnect

    private val binding = lazy { inflateBinding(context) }

    /**
     * Each stays null until set; taps on the matching view then do nothing.
     */
    private var onTitleViewClickListener: (() -> Unit)? = null
    private var onSettingClickListener: (() -> Unit)? = null
    private var onMessageClickListener: (() -> Unit)? = null

    init{
        bindClicks()
    }

    private fun bindClicks() {
        // The root listener covers the bar as a whole; ivSetting and ivMessage have their own
        // click listeners, so their taps go to their own callbacks instead.
        binding.value.root.clickNoRepeat {
            onTitleViewClickListener?.invoke()
        }
        binding.value.ivSetting.clickNoRepeat {
            onSettingClickListener?.invoke()
        }
        binding.value.ivMessage.clickNoRepeat {
            onMessageClickListener?.invoke()
        }
    }

    private fun inflateBinding(context: Context) =
        StTradeTitleBinding.inflate(LayoutInflater.from(context), this)

    fun setAccountId(accountId: String) {
        binding.value.tvAccount.text = accountId
    }

    fun setAccountStatus(status: String) {
        binding.value.tvType.text = status
    }

    @SuppressLint("SetTextI18n")
    fun setConnectText(state: ConnectState) {
        // Only the connecting state is mapped: its localized string followed by three dots, built
        // by concatenation, which the lint suppression covers.
        binding.value.tvConnect.text = when (state) {
            is ConnectState.Connecting -> context.getString(R.string.connecting) + "..."
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    fun setConnectVisibility(visibility: Int) {
        binding.value.tvConnect.visibility = visibility
    }

    fun setOnMessageClick(onMessageClick: (() -> Unit)?) {
        onMessageClickListener = onMessageClick
    }

    fun setOnSettingClick(onSettingClick: (() -> Unit)?) {
        onSettingClickListener = onSettingClick
    }

    fun setOnTitleViewClick(onTitleViewClick: (() -> Unit)?) {
        onTitleViewClickListener = onTitleViewClick
    }

    fun setRedDotVisibility(isVisible: Boolean) {
        // Hidden uses GONE, so the dot gives up its space in the layout.
        binding.value.vRedDot.visibility = if (isVisible) VISIBLE else GONE
    }
}
