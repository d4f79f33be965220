/*
 * Shows one permission row with a title, an icon and an optional parenthesised hint, all chosen by
 * the type attribute and changing with whether the permission passed. Types "1", "2" and "3"
 * select the trading account, deposit and trade texts and icons. Any other value, including an
 * empty one, falls through to withdrawal. updateTexts sets visibility, colours, icon and both
 * texts, while setPass changes only visibility, colours and icon.
 */
package cn.com.selnorix.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.selnorix.R
import unnamed.OpenAccountPermissionBinding
import unnamed.ThemeManager

@SuppressLint("CustomViewStyleable")
class OpenAccountPermissionText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    private val binding: OpenAccountPermissionBinding =
        OpenAccountPermissionBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Set from hint_show; the hint is shown only when this is true and pass is false.
     */
    private var hintShow: Boolean = false
    private var type: String = ""
    private var pass: Boolean = false

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.OpenAccount_Permission_Text)
        pass = ta.getBoolean(R.styleable.OpenAccount_Permission_Text_pass, false)
        hintShow = ta.getBoolean(R.styleable.OpenAccount_Permission_Text_hint_show, false)
        type = ta.getString(R.styleable.OpenAccount_Permission_Text_type).orEmpty()

        updateTexts()

        ta.recycle()
    }

    fun setPass(yes: Boolean): OpenAccountPermissionText {
        pass = yes
        // With hint_show true, setPass(false) shows the hint and setPass(true) hides it; with
        // hint_show false, the hint stays hidden either way.
        binding.tvHint.visibility = if (!yes && hintShow) View.VISIBLE else View.GONE
        updateColors()

        return this
    }

    fun setHintVisible(visible: Boolean) {
        // Overrides the pass and hint_show rule until the next setPass or updateTexts recomputes
        // visibility.
        binding.tvHint.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun updateColors() {
        val manager = ThemeManager.getInstance()
        if (pass) {
            // Title and hint share one colour attribute per state, resolved through ThemeManager.
            binding.tvTitle.setTextColor(manager.getColor(context, R.attr.color_c1d1d1d_cccffffff))
            binding.tvHint.setTextColor(manager.getColor(context, R.attr.color_c1d1d1d_cccffffff))
        } else {
            binding.tvTitle.setTextColor(manager.getColor(context, R.attr.color_c661d1d1d_c66ffffff))
            binding.tvHint.setTextColor(manager.getColor(context, R.attr.color_c661d1d1d_c66ffffff))
        }

        with(binding.ivIcon) {
            // The icon follows the same type mapping as the texts, picking the success or rejected
            // variant from pass.
            when (type) {
                "2" -> setImageResource(manager.getIconRes(context, if (pass) R.attr.icPermissionSuccessDeposit else R.attr.icPermissionRejectedDeposit))
                "3" -> setImageResource(manager.getIconRes(context, if (pass) R.attr.icPermissionSuccessTrade else R.attr.icPermissionRejectedTrade))
                "1" -> setImageResource(manager.getIconRes(context, if (pass) R.attr.icPermissionSuccessTradingAccount else R.attr.icPermissionRejectedTradingAccount))
                else -> setImageResource(manager.getIconRes(context, if (pass) R.attr.icPermissionSuccessWithdrawal else R.attr.icPermissionRejectedWithdrawal))
            }
        }
    }

    fun updateTexts() {
        binding.tvHint.visibility = if (!pass && hintShow) View.VISIBLE else View.GONE

        updateColors()

        binding.tvTitle.text = when (type) {
            "1" -> context.getString(R.string.trading_account)
            "2" -> context.getString(R.string.deposit)
            "3" -> context.getString(R.string.signal_trade)
            else -> context.getString(R.string.withdrawal)
        }

        // Types "1" and "2" share one hint string.
        val permissionText = when (type) {
            "1" -> context.getString(R.string.permission_hint_open_account_deposit_or_trading_account)
            "2" -> context.getString(R.string.permission_hint_open_account_deposit_or_trading_account)
            "3" -> context.getString(R.string.permission_hint_open_account_trade)
            else -> context.getString(R.string.permission_hint_open_account_withdrawal)
        }
        binding.tvHint.text = "($permissionText)"
    }
}
