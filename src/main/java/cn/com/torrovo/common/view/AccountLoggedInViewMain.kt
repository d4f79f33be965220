/*
 * A ConstraintLayout that shows the logged-in account's equity, account number, profit and margin
 * level, and passes taps on the underlined margin-level label to a registered callback. Owners
 * call showPlaceholders for an empty state and updateAccountInfo with each account snapshot; demo
 * and visitor sessions get placeholders instead of figures. Number formatting runs in coroutines
 * held in accountInfoJob and marginLevelJob. Each job is cancelled before it is replaced, and both
 * are cancelled on detach, so results from an earlier update are dropped once a newer one starts.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareAccountInfoData
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AccountLoggedInMainBinding
import unnamed.AmountFormatter
import unnamed.AppConfig
import kotlinx.coroutines.Dispatchers
import unnamed.ThemeUtils
import unnamed.UserSession
import unnamed.formatDecimal
import unnamed.updateText
import unnamed.updateTextColor
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.Job

open class AccountLoggedInViewMain @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private var binding: AccountLoggedInMainBinding? = null
    private var marginLevelClickCallback: (() -> Unit)? = null
    private var accountInfoJob: Job? = null
    private var marginLevelJob: Job? = null
    /**
     * Theme attribute colour, used as the neutral text colour for profit and margin level while
     * placeholders show.
     */
    private val themeTextColor by lazy { ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff) }
    private val secondaryColor by lazy { ContextCompat.getColor(context, R.color.ce35728) }
    private val highlightColor by lazy { ContextCompat.getColor(context, R.color.cf44040) }

    private val cf44040: Int
        get() = highlightColor
    private val color_c1e1e1e_cebffffff: Int
        get() = themeTextColor
    /**
     * Open so a subclass can supply its own colour; by default it returns R.color.ce35728.
     */
    open val ce35728: Int
        get() = secondaryColor

    init {
        binding = AccountLoggedInMainBinding.inflate(LayoutInflater.from(context), this).apply {
            // OR-ing in the underline bit keeps the label's other paint flags intact.
            tvMarginLevelLabel.paintFlags = tvMarginLevelLabel.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            tvMarginLevelLabel.setOnClickListener(::onMarginLevelRowClick)
        }
    }

    /**
     * The callback runs before the analytics call; with no callback set, the tap is still tracked.
     */
    private fun onMarginLevelRowClick(view: View) {
        marginLevelClickCallback?.invoke()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Pending formatting jobs are not cancelled here, so a job still running can replace these
     * texts afterwards.
     */
    fun showPlaceholders() {
        binding?.tvEquity?.text = "..."
        binding?.tvAccountNumber?.text = ""
        binding?.tvProfit?.setTextColor(color_c1e1e1e_cebffffff)
        binding?.tvProfit?.text = "..."
        binding?.tvMarginLevel?.text = "..."
        binding?.tvMarginLevel?.setTextColor(color_c1e1e1e_cebffffff)
    }

    /**
     * enableColorRes is passed unchanged to updateTextColor for the profit text.
     */
    fun updateAccountInfo(enableColorRes: Int, accountInfo: ShareAccountInfoData) {
        if (UserSession.isDemo() || UserSession.isVisitor()) {
            // Cancelling first keeps a job from an earlier real-account update from writing
            // figures over these placeholders.
            accountInfoJob?.cancel()
            marginLevelJob?.cancel()
            binding?.tvEquity?.updateText("...")
            binding?.tvAccountNumber?.updateText("")
            binding?.tvProfit?.updateText("...")
            binding?.tvProfit?.updateTextColor(color_c1e1e1e_cebffffff)
            binding?.tvMarginLevel?.updateText("...")
            binding?.tvMarginLevel?.updateTextColor(color_c1e1e1e_cebffffff)
        } else {
            // Number formatting runs on Dispatchers.Default and the result is set back in the main scope. The
            // account number and profit colour below are therefore applied before these texts
            // arrive.
            accountInfoJob?.cancel()
            accountInfoJob = MainScope().launch {
                val equityText = withContext(Dispatchers.Default) {
                    accountInfo.equity.formatDecimal()
                }
                val profitText = withContext(Dispatchers.Default) {
                    accountInfo.profit.formatDecimal()
                }
                binding?.tvEquity?.updateText(equityText)
                // Only positive profit gets a "+" prefix; for example, 12.5 shows "+" before its
                // formatted text, while zero and negatives get no added prefix.
                binding?.tvProfit?.updateText((if (accountInfo.profit > 0) "+" else "") + profitText)
            }
            binding?.tvAccountNumber?.updateText(UserSession.getAccountNo())
            binding?.tvProfit?.updateTextColor(enableColorRes)
            marginLevelJob?.cancel()
            // A margin level of exactly 0.0 counts as none: it shows "---" and starts no job. The
            // colour below is still applied in both branches.
            if (accountInfo.marginLevel == 0.0) {
                binding?.tvMarginLevel?.updateText("---")
            } else {
                marginLevelJob = MainScope().launch {
                    val marginLevelText = withContext(Dispatchers.Default) {
                        accountInfo.marginLevel.formatDecimal(2, false)
                    }
                    binding?.tvMarginLevel?.updateText(marginLevelText + "%")
                }
            }
            // The colour comes from AmountFormatter working on the whole snapshot, not from
            // marginLevel alone.
            binding?.tvMarginLevel?.updateTextColor(AmountFormatter.marginLevelColor(AmountFormatter.marginLevel(accountInfo), context))
        }
    }

    fun setBannerVisible(bannerVisible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden banner takes no space in the layout.
        binding?.bannerView?.visibility = if (bannerVisible) VISIBLE else GONE
    }

    fun setOnMarginLevelClick(callback: () -> Unit) {
        marginLevelClickCallback = callback
    }

    /**
     * The jobs are cancelled before super, so no pending job writes into the binding after the
     * view leaves the window.
     */
    override fun onDetachedFromWindow() {
        accountInfoJob?.cancel()
        marginLevelJob?.cancel()
        super.onDetachedFromWindow()
    }
}
