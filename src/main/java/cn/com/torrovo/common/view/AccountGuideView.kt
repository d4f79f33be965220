/*
 * A ConstraintLayout card that shows either account equity and profit figures or an
 * account-opening guide with a scrolling line of tips. The init block inflates the layout once and
 * wires the action button to the go-live callback and then to click tracking. setLiveStatus and
 * setNormalDemoStatus pick the button label, subtitle and tip strings from the guide object's type
 * and step. They pass the strings to setTextScrollingProcessing, which waits for layout, splits
 * each string into display lines by measured width, and starts the scroller. refreshAccountInfo
 * formats figures in a coroutine whose job is cancelled on each new call and on detach, and hiding
 * the view stops the scroller.
 */
package cn.com.torrovo.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.StaticLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import cn.com.torrovo.data.account.AccountOpeningGuideObj
import cn.com.torrovo.data.init.ShareAccountInfoData
import java.util.ArrayList
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AccountGuideBinding
import unnamed.AnalyticsTracker
import unnamed.AppConfig
import unnamed.LocaleManager
import unnamed.ThemeUtils
import unnamed.UserSession
import unnamed.formatAmount
import unnamed.ifNull
import unnamed.updateText
import unnamed.updateTextColor

@SuppressLint("SetTextI18n", "ViewConstructor")
class AccountGuideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned only in init within this class, so the null-safe calls below reach the views
     * whenever init has run.
     */
    private var binding: AccountGuideBinding? = null
    /**
     * Resolved lazily from the current theme on first use; it is the neutral detail colour for the
     * placeholder and hidden-amount states.
     */
    private val color_c1e1e1e_cebffffff by lazy { ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff) }
    /**
     * Runs before click tracking; when null, a click only tracks.
     */
    private var onGoLiveCallback: (() -> Unit)? = null
    /**
     * Holds the latest equity and profit formatting coroutine so that a newer refresh or a detach
     * can cancel it before it writes stale values.
     */
    private var accountInfoJob: Job? = null

    init {
        binding = AccountGuideBinding.inflate(LayoutInflater.from(context),this).apply {
            actionButton.setOnClickListener {
                onGoLiveCallback?.invoke()
                // Tracking reads the button's label at click time, so the logged event follows
                // whatever label the status methods last set.
                trackButtonClick()
            }
        }
    }

    /**
     * When formatText is given, it becomes the single format argument of the resource, e.g.
     * estimated_x_left filled with the "3 min & 30 secs" text built in buildStepTexts.
     */
    fun resolveText(@StringRes resId: Int, formatText: String? = null): String {
        return if (formatText == null) {
            context?.getString(resId).ifNull()
        } else {
            context?.getString(resId, formatText).ifNull()
        }
    }

    /**
     * measuredWidth is only meaningful after layout, so the split runs in a global layout
     * listener. Each input string is wrapped by StaticLayout at the text view's width, and every
     * wrapped line becomes its own list entry. For example, two strings where the first wraps into
     * two lines give three entries. Each call registers a new listener.
     */
    private fun setTextScrollingProcessing(textIds: ArrayList<String>) {
        binding?.apply {

            scrollText.visibility = VISIBLE

            // 布局完成后再按宽度拆分文本
            scrollText.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {

                    var list = arrayListOf<String>()
                    textIds.forEach {

                        // 计算文本在屏幕上显示的宽度
                        val width = scrollText.getTextView().measuredWidth
                        val text = it
                        // The text view's own paint is used so the line breaks match how the
                        // scroller will render the text.
                        val staticLayout = StaticLayout.Builder.obtain(text, 0, text.length, scrollText.getTextView().paint, width).build()

                        // 逐行显示文本并结合滚动动画
                        var lineCount = staticLayout.lineCount
                        (0 until lineCount).forEach { index ->
                            val lineText = text.substring(staticLayout.getLineStart(index), staticLayout.getLineEnd(index))
                            if(index < lineCount - 1){
                                list.add(lineText)
                            }else{
                                list.add(lineText)
                            }
                        }
                    }
                    scrollText.setList(list)

                    scrollText.startScrolling()

                    // Removed after the first pass, so later layout changes, such as a width
                    // change, do not re-split or restart the scroller.
                    scrollText.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    /**
     * Sets the same placeholder state as the hidden branch of refreshAccountInfo, but assigns text
     * and colour directly instead of going through updateText and updateTextColor.
     */
    fun resetTexts() {
        binding?.titleText?.text = "..."
        binding?.valueText?.text = ""
        binding?.detailText?.setTextColor(color_c1e1e1e_cebffffff)
        binding?.detailText?.text = "..."
    }

    /**
     * Compares the label against the localized strings, so an event is logged only for the go_live
     * or tv_continue labels. The re_submit and upload labels log nothing.
     */
    fun trackButtonClick() {
        val buttonText = binding?.actionButton?.text.toString()
        if (buttonText == resolveText(R.string.go_live)) {
            AnalyticsTracker.logEvent("general_trades_top_live_button_click")
        }
        if (buttonText == resolveText(R.string.tv_continue)) {
            AnalyticsTracker.logEvent("register_live_lvl2_button_click", mapOf("Position" to "Trades"))
        }
    }

    /**
     * Returns two entries: a fixed heading, then one line chosen from regulator and step. The
     * first branch handles null data or any regulator other than 1. Inside the else branch
     * regulator is 1, so each inner regulator check takes its first arm. For example, step "1-2"
     * yields estimated_x_minutes_left with "3" unwrapped, while "1-1" wraps 3 min and 30 secs in
     * estimated_x_left.
     */
    fun buildStepTexts(accountGuideData: AccountOpeningGuideObj?): ArrayList<String> {
        val list = ArrayList<String>()
        list.add(resolveText(R.string.few_more_steps_to_go_live))
        // With the Chinese locale the minute and second parts join with nothing between them.
        // Otherwise they join as "3" + min text + " & " + "30" + secs text.
        val blankForEn = (if (LocaleManager.getLocale() == Locale.CHINA ) "" else " & ")
        val text = if (accountGuideData == null || accountGuideData.regulator == null || accountGuideData.regulator != 1) {
            // Null data maps step to "", which falls to the else arm and shows 2 min 30 secs. Step
            // "0" concatenates the three selling-point strings without separators.
            when(accountGuideData?.step ?: ""){
                "0" -> "${resolveText(R.string.global_market_access)}${resolveText(R.string.spreads_from2)}${resolveText(R.string.one_click_trading)}"
                "1" -> resolveText(R.string.estimated_x_left, 3.toString() + resolveText(R.string.min) + blankForEn + "30".toString() + resolveText(R.string.secs))
                else -> resolveText(R.string.estimated_x_left, 2.toString() + resolveText(R.string.min) + blankForEn + "30".toString() + resolveText(R.string.secs))
            }
        } else {
            when(accountGuideData.step ?: ""){
                "1-1" -> {
                    (3.toString() + resolveText(R.string.min) + blankForEn + "30".toString() + resolveText(R.string.secs)).let {
                        if (accountGuideData.regulator != null && accountGuideData.regulator == 1) {
                            resolveText(R.string.estimated_x_left, it)
                        } else {
                            it
                        }
                    }
                }
                "1-2" -> {
                    resolveText(R.string.estimated_x_minutes_left, 3.toString()).let {
                        if (accountGuideData.regulator != null && accountGuideData.regulator == 1) {
                            it
                        }else{
                            resolveText(R.string.estimated_x_left, it)
                        }
                    }
                }
                "2", "2-1" -> {
                    (2.toString() + resolveText(R.string.min) + blankForEn + "30".toString() + resolveText(R.string.secs)).let {
                        if (accountGuideData.regulator != null && accountGuideData.regulator == 1) {
                            resolveText(R.string.estimated_x_left, it)
                        } else {
                            it
                        }
                    }
                }
                "2-2" -> {
                    resolveText(R.string.estimated_x_left, 2.toString() + resolveText(R.string.min) + blankForEn + "30".toString() + resolveText(R.string.secs))
                }
                "3" -> {
                    resolveText(R.string.estimated_x_minutes_left, 2.toString())
                }
                "4" -> {
                    resolveText(R.string.estimated_x_left, 1.toString() + resolveText(R.string.min) + blankForEn + "30".toString() + resolveText(R.string.secs))
                }
                else -> {
                    resolveText(R.string.estimated_x_minutes_left, 1.toString())
                }
            }
        }
        list.add(text)
        return list
    }

    /**
     * Cancelling first keeps an older, slower job from overwriting newer figures. When amounts are
     * visible and trading is not restricted, the label and colour update at once, while equity and
     * profit arrive later from the coroutine. Otherwise placeholders and the neutral colour are
     * shown.
     */
    fun refreshAccountInfo(enableColorRes: Int, accountInfo: ShareAccountInfoData) {
        accountInfoJob?.cancel()
        if (!AppConfig.isAmountHidden() && !UserSession.isTradeRestricted()) {
            // 获取equity
            accountInfoJob = MainScope().launch {
                // Both amounts are formatted on the IO dispatcher one after the other. The text
                // updates then resume on the main dispatcher.
                val accountEquity = withContext(Dispatchers.IO) {
                    accountInfo.equity.formatAmount()
                }
                val accountProfit = withContext(Dispatchers.IO) {
                    accountInfo.profit.formatAmount()
                }
                binding?.titleText?.updateText(accountEquity)
                // Only a strictly positive profit gets a "+" prefix; e.g. 12.5 shows as "+"
                // followed by its formatted value, while 0.0 shows without a prefix.
                binding?.detailText?.updateText(if (accountInfo.profit > 0.0) "+$accountProfit" else accountProfit)
            }

            binding?.valueText?.updateText(UserSession.getAccountLabel())
            // Applies the caller's colour value right away, even before the profit text has been
            // formatted.
            binding?.detailText?.updateTextColor(enableColorRes)
        } else {
            binding?.titleText?.updateText("...")
            binding?.valueText?.updateText("")
            binding?.detailText?.updateText("...")
            binding?.detailText?.updateTextColor(color_c1e1e1e_cebffffff)
        }
    }

    /**
     * Sets the same content as the type 2, step "0" branch of the status methods, but without any
     * condition.
     */
    fun bindGuideTexts() {
        binding?.actionButton?.text = resolveText(R.string.go_live)
        binding?.subtitleText?.text = resolveText(R.string.start_trading_live)

        setTextScrollingProcessing(
            arrayListOf(
                resolveText(R.string.one_click_trading),
                resolveText(R.string.global_market_access),
                resolveText(R.string.spreads_from2)
            )
        )
    }

    /**
     * Type 1 shows the continue label with step texts, type 3 the re-submit label, type 4 the
     * upload label, and type 2 with step "0" the go-live label. A null object or any other type
     * and step combination leaves the previous texts and scroller untouched.
     */
    fun setLiveStatus(guideObj: AccountOpeningGuideObj?) {
        if (guideObj?.type != null && 1 == guideObj.type) {
            //可继续开户
            binding?.actionButton?.text = resolveText(R.string.tv_continue)
            binding?.subtitleText?.text = resolveText(R.string.you_almost_there)
            setTextScrollingProcessing(buildStepTexts(guideObj))
        } else if (guideObj?.type != null && 3 == guideObj.type) {
            //开户资料有问题
            binding?.actionButton?.text = resolveText(R.string.re_submit)
            binding?.subtitleText?.text = resolveText(R.string.incomplete_application)
            setTextScrollingProcessing(
                arrayListOf(
                    resolveText(R.string.update_your_information)
                )
            )
        } else if (guideObj?.type != null && 4 == guideObj.type) {
            //开户出错
            binding?.actionButton?.text = resolveText(R.string.upload)
            binding?.subtitleText?.text = resolveText(R.string.unsuccessful_application)
            setTextScrollingProcessing(
                arrayListOf(
                    resolveText(R.string.re_upload_documents)
                )
            )
        } else if (guideObj != null && 2 == guideObj.type && guideObj.step.equals(
                "0"
            )
        ) {
            binding?.actionButton?.text = resolveText(R.string.go_live)
            binding?.subtitleText?.text = resolveText(R.string.start_trading_live)
            setTextScrollingProcessing(
                arrayListOf(
                    resolveText(R.string.one_click_trading),
                    resolveText(R.string.global_market_access),
                    resolveText(R.string.spreads_from2)
                )
            )
        }
    }

    /**
     * Uses the same branching and strings as setLiveStatus, so a change to one usually needs the
     * same change in the other.
     */
    fun setNormalDemoStatus(guideObj: AccountOpeningGuideObj?) {
        if (guideObj?.type != null && 1 == guideObj.type) {
            //可继续开户
            binding?.actionButton?.text = resolveText(R.string.tv_continue)
            binding?.subtitleText?.text = resolveText(R.string.you_almost_there)
            // 配置步骤
            setTextScrollingProcessing(buildStepTexts(guideObj))
        } else if (guideObj?.type != null && 3 == guideObj.type) {
            //开户资料有问题
            binding?.actionButton?.text = resolveText(R.string.re_submit)
            binding?.subtitleText?.text = resolveText(R.string.incomplete_application)
            setTextScrollingProcessing(
                arrayListOf(
                    resolveText(R.string.update_your_information)
                )
            )
        } else if (guideObj?.type != null && 4 == guideObj.type) {
            //开户出错
            binding?.actionButton?.text = resolveText(R.string.upload)
            binding?.subtitleText?.text = resolveText(R.string.unsuccessful_application)
            setTextScrollingProcessing(
                arrayListOf(
                    resolveText(R.string.re_upload_documents)
                )
            )
        } else if (guideObj != null && 2 == guideObj.type && guideObj.step.equals(
                "0"
            )
        ) {
            binding?.actionButton?.text = resolveText(R.string.go_live)
            binding?.subtitleText?.text = resolveText(R.string.start_trading_live)
            setTextScrollingProcessing(
                arrayListOf(
                    resolveText(R.string.one_click_trading),
                    resolveText(R.string.global_market_access),
                    resolveText(R.string.spreads_from2)
                )
            )
        }
    }

    /**
     * Only one callback is held; a later call replaces it, and passing null removes it.
     */
    fun setOnGoLiveCallback(callback: (() -> Unit)?) {
        onGoLiveCallback = callback
    }

    /**
     * Cancels pending formatting so it cannot touch views after detach. Scrolling is stopped only
     * in setVisibility, not here.
     */
    override fun onDetachedFromWindow() {
        accountInfoJob?.cancel()
        accountInfoJob = null
        super.onDetachedFromWindow()
    }

    /**
     * Only INVISIBLE and GONE stop the scroller. Becoming VISIBLE does not restart it; that
     * happens only through setTextScrollingProcessing.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if(visibility == View.INVISIBLE || visibility == View.GONE){
            binding?.scrollText?.stopScrolling()
        }
    }
}
