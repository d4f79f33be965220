/*
 * A setup screen for copying a trading strategy, where the user sets an investment amount, a copy
 * mode, stop loss and take profit percentages and a few copy options, then submits. onRestoreData
 * puts the ids from the intent into the view model. initView works out the available balance,
 * credit and investment from one snapshot of the account. initData2 asks for the strategy data,
 * and the load LiveData delivers it to bindLoadData, which fills in the defaults. From then on,
 * text watchers, seek bars and view-model LiveData keep the fields, the percentages and the
 * estimates in step. onSubmitClick validates the input, builds the request map and may ask for
 * confirmation first; handleSubmitResult then saves the chosen settings and returns the user to
 * MainActivity.
 */
package cn.com.torrovo.signals.stsignal.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.buildSpannedString
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope

import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.data.init.StShareAccountInfoData
import cn.com.torrovo.data.strategy.StStrategyCopyLoadBean
import cn.com.torrovo.data.strategy.StStrategyCopySubmitBean
import cn.com.torrovo.page.StickyEvent
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.signals.stsignal.dialog.BottomGSTipDialog
import cn.com.torrovo.signals.stsignal.viewmodel.StStrategyCopyViewModel
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.util.KycVerifyHelper
import cn.com.torrovo.widget.dialog.BottomContentDialog
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog
import cn.com.torrovo.widget.dialog.base.BottomListDialog

import com.brand.config.R.mipmap

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import org.json.JSONObject

import unnamed.UserSession
import unnamed.ActivityStack
import org.greenrobot.eventbus.EventBus
import unnamed.DialogCenterActionBinding
import unnamed.DateFormatter
import unnamed.HintListAdapter
import unnamed.ImageLoader
import unnamed.KeyboardNextHelper
import unnamed.ProductListStore
import unnamed.SensorsTracker
import unnamed.StrategyCopyBinding
import unnamed.FundsCalculator
import unnamed.ToastUtils
import unnamed.formatAmount
import unnamed.formatAmountText
import unnamed.formatCurrency
import unnamed.formatCurrencyText
import unnamed.formatDecimal
import unnamed.ifNull
import unnamed.ifNullDouble
import unnamed.ifNullOrEmpty
import unnamed.ifNullText
import unnamed.mathCompTo
import unnamed.mathDiv
import unnamed.mathMul
import unnamed.mathSub
import unnamed.setDecimalInputRange
import unnamed.setIntInputRange
import unnamed.subtractBy
import unnamed.toDoubleSafe
import unnamed.toFloatCatching
import unnamed.toIntSafe

/**
 * The SetTextI18n suppression covers the many setText calls built by concatenating resource
 * strings with currency codes and "%". The base class is bound directly to StrategyCopyBinding and
 * StStrategyCopyViewModel, so binding and viewModel have those concrete types whatever VB and VM
 * are. The class is open, so a subclass can override negativeColor and reuse buildLeverageTip.
 */
@SuppressLint("SetTextI18n")
open class StStrategyCopyActivityMain<VB : StrategyCopyBinding, VM : StStrategyCopyViewModel> :
    BaseMvvmActivity<StrategyCopyBinding, StStrategyCopyViewModel>() {
    /**
     * Holds one of the COPY_MODE_* constants, and only onCopyModeChanged assigns it. It starts at
     * COPY_MODE_USED_MARGIN (0). validateInput, onSubmitClick, handleSubmitResult,
     * setupKeyboardFields, trackCopyDetail and the option switch handlers all branch on it.
     */
    private var copyMode: Int = 0
    /**
     * Set once in initView as the displayed balance minus the available credit, floored at zero.
     * It is the upper limit for the investment amount in the text watcher, in
     * updateInvestmentBalance and in validateInput.
     */
    private var availableInvestment: Double = 0.0
    /**
     * Assigned twice in initView: first from FundsCalculator, then parsed back from its formatted
     * text. This way the comparisons in updateInvestmentBalance use the same rounded value the
     * user sees.
     */
    private var availableCredit: Float = 0f
    /**
     * The copy mode key saved by a previous successful submit. getCopyModeIndex turns it into a
     * selector index, and any value other than the two fixed keys falls back to used margin.
     */
    private var savedCopyMode: String? = null
    /**
     * True while the detailed risk section is open. Each tap on the arrow flips it.
     */
    private var riskExpanded: Boolean = false
    /**
     * Starts false and changes only in onTakeProfitEnableChanged. It decides whether take profit
     * is validated, sent, tracked and included in the keyboard navigation.
     */
    private var takeProfitEnabled: Boolean = false
    /**
     * Used by getReturnColor for negative return rates. It is open and lazy, so a subclass can
     * supply a different colour.
     */
    protected open val negativeColor: Int by lazy { ContextCompat.getColor(this, R.color.ce35728) }
    private val accountId by lazy { UserSession.getAccountId() }
    private val currency by lazy { UserSession.getCurrencyType() }
    /**
     * A separate StShareAccountInfoData built on first access, holding the equity, margin, credit,
     * profit and balance read at that moment. Every later balance and credit calculation on this
     * screen reads this copy.
     */
    private val accountInfo by lazy { copyAccountInfo(ProductListStore.getStAccountInfo()) }
    /**
     * The order here must match the COPY_MODE_* constants (0 used margin, 1 fixed lots, 2 fixed
     * multiples). getCopyModeIndex, bindLoadData and onCopyModeSelected index into this list, and
     * onCopyModeChanged compares against the same labels.
     */
    private val copyModeOptions by lazy {
        mutableListOf(
            getString(R.string.equivalent_used_margin),
            getString(R.string.fixed_lots),
            getString(R.string.fixed_multiples)
        )
    }
    /**
     * Configured and reconfigured by setupKeyboardFields, so the keyboard next/submit sequence
     * follows the current mode and take profit state.
     */
    private val keyboardHelper by lazy { KeyboardNextHelper() }
    /**
     * One adapter is shared by every hint dialog in onClick. Each branch replaces its list with
     * setList before the dialog is created.
     */
    private val hintAdapter by lazy { HintListAdapter() }
    /**
     * Mirrors the stop loss field through its text watcher and holds whole-number text in the 5–95
     * range. It stays empty until bindLoadData sets the server default, or "65" when that default
     * is missing.
     */
    private var stopLossPercentage: String = ""
    /**
     * Empty while take profit is disabled. onTakeProfitEnableChanged sets it to "35" when take
     * profit is switched on with no previous value.
     */
    private var takeProfitPercentage: String = ""
    /**
     * Read from SpManager in bindLoadData, but only when the slippage row is visible. While it is
     * true, copyOpenedTrades is held at false.
     */
    private var slippageProtectionEnabled: Boolean = true
    /**
     * The lot round up and copy-opened-trades values that are shown and submitted. The fixed lots
     * and fixed multiples modes force both to false.
     */
    private var lotRoundUpEnabled: Boolean = true
    private var copyOpenedTrades: Boolean = true
    /**
     * savedLotRoundUp and savedCopyOpenedTrades remember the user's choices in used margin mode.
     * onCopyModeChanged restores them when the user switches back from one of the fixed modes.
     */
    private var savedLotRoundUp: Boolean = true
    private var savedCopyOpenedTrades: Boolean = true

    /**
     * Runs before the view is set up, so the strategy id is in the view model by the time
     * initData2 sends the load request. A missing extra arrives as an empty string, because of the
     * default passed to getString and then ifNull.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        viewModel.strategyId = intent.extras?.getString("strategy_id", "").ifNull()
        viewModel.offerId = intent.extras?.getString("offer_id", "").ifNull()
        viewModel.offerCode = intent.extras?.getString("offer_code", "").ifNull()
        // The empty-string default lands in the else branch of getCopyModeIndex, so a first visit
        // starts in used margin mode.
        savedCopyMode = SpManager.getCopyTradingMode("")
    }

    /**
     * Builds the static labels and input ranges, seeds the view model's take profit flag, and
     * works out the money limits that every later amount check depends on.
     */
    override fun initView() {
        val details = getString(R.string.details)
        val color = ContextCompat.getColor(this, R.color.ce35728)
        // The "details" word is appended at the end of the tip and passed to addLink, so tapping
        // that word opens the leverage explanation in showLeverageTip.
        binding.layoutCopySettings.tvLeverageTip.text =
            getString(R.string.discrepancies_between_copiers_different_order_sizes) + " " + details
        binding.layoutCopySettings.tvLeverageTip.addLink(details, color, false, click = { showLeverageTip() })
        binding.layoutRiskManagement.switchTakeProfit.toggleChecked(takeProfitEnabled)
        binding.layoutRiskManagement.tvStopLossTitle.text = getString(R.string.majuscule_sl) + ":"
        binding.layoutRiskManagement.tvTakeProfitTitle.text = getString(R.string.majuscule_tp) + ":"
        // takeProfitPercentage is still empty at this point, so the label shows "--" until take
        // profit is enabled.
        binding.layoutRiskManagement.tvTakeProfitPercent.text =
            if (takeProfitPercentage.isEmpty()) "--" else takeProfitPercentage + "%"
        binding.layoutRiskManagement.etStopLoss.hint = "5-95"
        binding.layoutRiskManagement.etTakeProfit.hint = "5-95"
        viewModel.takeProfitEnabl = takeProfitEnabled
        binding.layoutCopySettings.etInvestmentAmount.setCurrencyType(currency)
        binding.layoutCopySettings.tvInvestmentCurrency.text = currency
        // The selector starts on the index of the saved mode. A new selection only updates
        // viewModel.copyMode through onCopyModeSelected; the layout switch happens when
        // viewModel.currentMode is observed.
        binding.layoutCopySettings.copyModeSelector
            .setData(copyModeOptions, getCopyModeIndex(savedCopyMode), getString(R.string.copy_mode))
            .setItemSelectedListener { onCopyModeSelected(it.toInt()) }
        // The 5–95 limits set here match the bounds checked in validateInput and the seek bar
        // ranges set in initData2 and bindLoadData.
        binding.layoutRiskManagement.etStopLoss.setIntInputRange(5, 95)
        binding.layoutRiskManagement.etTakeProfit.setIntInputRange(5, 95)
        binding.layoutCopySettings.tvUsedCreditCurrency.text = currency
        binding.layoutCopySettings.tvUsedBalanceCurrency.text = currency
        // When the symbol list has entries, FundsCalculator derives the available amount from
        // equity, margin, credit and profit. Otherwise the raw balance is used, floored at zero so
        // a negative balance shows as 0.
        val availableEquity =
            if (ProductListStore.getSymbolList().isNotEmpty()) FundsCalculator.calcAvailableBalance(
                accountInfo.equity,
                accountInfo.margin,
                accountInfo.credit,
                accountInfo.profit
            ) else
                accountInfo.balance.coerceAtLeast(0.0)
        val formattedBalance = availableEquity.formatAmount(currency, false)
        binding.layoutCopySettings.tvAvailableBalance.text =
            getString(R.string.available_balance) + ": " + formattedBalance + " " + currency
        // The number is parsed back from the formatted text, so the credit and investment
        // calculations start from the rounded figure shown on screen.
        val balanceValue = formattedBalance.toDoubleSafe()
        availableCredit = FundsCalculator.calcAvailableCredit(
            balanceValue,
            accountInfo.equity,
            accountInfo.credit
        ).toFloat()
        val formattedCredit = availableCredit.formatAmount(currency, false)
        binding.layoutCopySettings.tvAvailableCredit.text =
            getString(R.string.available_credit) + ": " + formattedCredit + " " + currency
        availableCredit = formattedCredit.toFloatCatching()
        // For example, a displayed balance of 1000 with available credit 300 leaves 700 to invest,
        // and with credit 1200 the negative result is raised to 0.
        availableInvestment = balanceValue.subtractBy(availableCredit).coerceAtLeast(0.0)
        binding.layoutCopySettings.tvAvailableInvestment.text =
            getString(R.string.available_investment) + ": " +
                    availableInvestment.formatCurrency(currency) + " " + currency
        // Fills the used balance and used credit rows for whatever amount is in the field at this
        // point. The text watcher recomputes them on every later edit.
        updateInvestmentBalance(accountInfo.equity, accountInfo.credit)
    }

    /**
     * An empty amount or an empty stop loss counts as "0", so the estimate shows zero instead of
     * failing. For example, amount 1000 with stop loss 65 gives 1000 × 65 / 100 = 650, kept to two
     * decimals.
     */
    private fun refreshEstimatedLoss() {
        val amount = binding.layoutCopySettings.etInvestmentAmount.text.toString().ifNullOrEmpty("0")
        val riskPercent = stopLossPercentage.ifEmpty { "0" }
        val lossValue = amount.mathMul(riskPercent).mathDiv("100", 2)
        binding.layoutRiskManagement.tvEstimatedLoss.text =
            getString(R.string.estimated_loss) + ": " + lossValue.formatCurrencyText(currency) + " " + currency
    }

    /**
     * Works the same way as refreshEstimatedLoss but uses the take profit percentage, which is
     * empty and so counts as "0" while take profit is disabled.
     */
    private fun refreshEstimatedProfit() {
        val amount = binding.layoutCopySettings.etInvestmentAmount.text.toString().ifNullOrEmpty("0")
        val takeProfitValue = takeProfitPercentage.ifEmpty { "0" }
        val profitValue = amount.mathMul(takeProfitValue).mathDiv("100", 2)
        binding.layoutRiskManagement.tvEstimatedProfit.text =
            getString(R.string.estimated_profit) + ": " + profitValue.formatCurrencyText(currency) + " " + currency
    }

    /**
     * Splits the entered amount into a balance part and a credit part for display. FundsCalculator
     * gives the balance share of the capped amount, and the credit share is whatever remains. For
     * example, with input 500 and a balance part of 300, the remainder is 200. If availableCredit
     * is 150, the remainder exceeds it, so credit shows 150 and balance shows 500 − 150 = 350.
     */
    fun updateInvestmentBalance(equity: Double, credit: Double) {
        val finalInput = binding.layoutCopySettings.etInvestmentAmount.text.toString().ifNullOrEmpty("0")
        val availableAmount = availableInvestment.formatAmount(currency, true)
        // The amount used for the split never exceeds the available investment
        val cappedInput = if (finalInput.mathCompTo(availableAmount) == 1) availableAmount else finalInput

        val usedBalance = FundsCalculator.calcBalancePart(cappedInput, equity, credit)
            .formatAmount(currency, false)
        val usedBalanceValue = usedBalance.toDoubleSafe()
        binding.layoutCopySettings.tvUsedBalanceAmount.text = usedBalance
        // The subtraction uses the rounded balance text parsed back to a double, so balance plus
        // credit adds up to the capped input as displayed.
        val remainValue = cappedInput.mathSub(usedBalanceValue.toString()).toDoubleSafe()
        binding.layoutCopySettings.tvUsedCreditAmount.text =
            remainValue.coerceAtLeast(0.0).formatAmount(currency, false)

        // Once the remainder exceeds the available credit, credit is capped at that limit and the
        // rest is moved to the balance row. The balance row is then computed from the uncapped
        // input.
        if (remainValue > availableCredit) {
            binding.layoutCopySettings.tvUsedCreditAmount.text =
                availableCredit.coerceAtLeast(0f).formatAmount(currency, false)
            val creditMoney = finalInput.mathSub(availableCredit.toString())
            binding.layoutCopySettings.tvUsedBalanceAmount.text = creditMoney.formatAmountText(currency, false)
        }
    }

    /**
     * Runs next immediately unless the strategy is a profit-shield one and UserSession says
     * confirmation is needed. In that case next runs only when the submit button of the dialog is
     * pressed, and both buttons report the choice to the view model's tracking.
     */
    private fun confirmRiskThen(next: (() -> Unit)?) {
        if (viewModel.profitShieldStrategy && UserSession.isGrowthShieldConfirmRequired()) {
            val dialog = CenterActionDialog.CenterActionDialogBuilder(this)
                .setStartText(getString(R.string.cancel))
                .setEndText(getString(R.string.submit))
                .setOnStartListener {
                    viewModel.sensorsCopyTradingEventSubmitClick(false)
                }
                .setOnEndListener {
                    next?.invoke()
                    viewModel.sensorsCopyTradingEventSubmitClick(true)
                }
                .build()
            // The content view binding is cast to DialogCenterActionBinding to reach tvContent,
            // which needs a movement method before its clickable span can react to taps.
            val contentLabel = (dialog.getContentViewBinding() as DialogCenterActionBinding).tvContent
            // The terms text is appended after the notice, and its start and end offsets are taken
            // around that append, so the ClickableSpan covers only the terms words.
            val content = SpannableStringBuilder().let { builder ->
                builder.append(getString(R.string.by_proceeding_to_you_the_program))
                val tncText = getString(R.string.tnc_apply)
                val start = builder.length
                builder.append(tncText)
                val end = builder.length
                builder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val context = this@StStrategyCopyActivityMain
                        // Opens NewHtmlActivity with an empty string as the second argument and
                        // the growth terms title string as the third.
                        NewHtmlActivity.startPage(
                            context,
                            "",
                            context.getString(R.string.copy_trade_growth_and_conditions)
                        )
                    }

                    // After the default link styling is applied, underline and colour are forced
                    // so the terms link stands out from the dialog text.
                    override fun updateDrawState(paint: TextPaint) {
                        super.updateDrawState(paint)
                        paint.isUnderlineText = true
                        paint.color = ContextCompat.getColor(this@StStrategyCopyActivityMain, R.color.ce35728)
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Without LinkMovementMethod the ClickableSpan receives no taps. The transparent
                // highlight colour stops the link background from flashing when pressed.
                contentLabel.movementMethod = LinkMovementMethod.getInstance()
                contentLabel.highlightColor = ContextCompat.getColor(this, R.color.transparent)
                SpannedString(builder)
            }
            (dialog as CenterActionDialog).setContent(content)
            dialog.show()
            return
        }
        next?.invoke()
    }

    /**
     * Checks the input in a fixed order and stops at the first failure, showing a toast and
     * returning false. The order is: minimum amount, available investment, the minimum for the
     * current copy mode, stop loss within 5–95, and take profit within 5–95 only when it is
     * enabled.
     */
    private fun validateInput(): Boolean {
        val amount = binding.layoutCopySettings.etInvestmentAmount.text.toString()
        val fixedLots = binding.layoutCopySettings.etFixedLots.text.toString()
        val fixedMultiples = binding.layoutCopySettings.etFixedMultiples.text.toString()
        val marginMultiples = binding.layoutCopySettings.etUsedMarginMultiples.text.toString()
        val stopLossValue = stopLossPercentage.toIntSafe()
        val takeProfitValue = takeProfitPercentage.toIntSafe()

        // For example, with minFollowAmount 100 an entered amount of 50 fails here, and the toast
        // shows the minimum formatted in the account currency.
        if (amount.toDoubleSafe() < viewModel.minFollowAmount) {
            val min = viewModel.minFollowAmount.formatCurrency(currency) + " " + currency
            ToastUtils.showToast(getString(R.string.the_minimum_investment_x, min))
            return false
        }
        if (amount.toDoubleSafe() > availableInvestment) {
            ToastUtils.showToast(getString(R.string.free_margin_is_not_enough))
            return false
        }
        // Only the field belonging to the current mode is checked. Values in the hidden fields of
        // the other modes are ignored.
        when (copyMode) {
            COPY_MODE_FIXED_LOTS -> {
                if (fixedLots.toDoubleSafe() < viewModel.minLots) {
                    ToastUtils.showToast(getString(R.string.please_enter_a_valid_value))
                    return false
                }
            }

            COPY_MODE_FIXED_MULTIPLE -> {
                if (fixedMultiples.toDoubleSafe() < viewModel.minMultiples) {
                    ToastUtils.showToast(getString(R.string.please_enter_a_valid_value))
                    return false
                }
            }

            COPY_MODE_USED_MARGIN -> {
                if (marginMultiples.toDoubleSafe() < viewModel.minUsedMarginMultiples) {
                    // An invalid used-margin multiple is also cleared from the field. The other
                    // mode fields keep their text when they fail.
                    binding.layoutCopySettings.etUsedMarginMultiples.setText("")
                    ToastUtils.showToast(getString(R.string.please_enter_a_valid_value))
                    return false
                }
            }
        }

        // For example, a stop loss of 3 or 96 is rejected here, even though clampInputs and the
        // input range are meant to keep the field within bounds.
        if (stopLossValue < 5 || stopLossValue > 95) {
            ToastUtils.showToast(getString(R.string.stop_loss_should_be_5_and_95))
            return false
        }
        if (takeProfitEnabled && (takeProfitValue < 5 || takeProfitValue > 95)) {
            ToastUtils.showToast(getString(R.string.take_profit_should_be_5_and_95))
            return false
        }
        return true
    }

    /**
     * Called when the soft keyboard closes. It raises stop loss, and take profit if enabled, to
     * the minimum of 5. Because it uses setText, the text watchers update the percentages, seek
     * bars and estimates. Clearing focus on the decor view takes focus off whichever field was
     * being edited.
     */
    private fun clampInputs() {
        if (binding.layoutRiskManagement.etStopLoss.text.toString().toIntSafe() < 5) {
            binding.layoutRiskManagement.etStopLoss.setText("5")
        }
        if (takeProfitEnabled && binding.layoutRiskManagement.etTakeProfit.text.toString().toIntSafe() < 5) {
            binding.layoutRiskManagement.etTakeProfit.setText("5")
        }
        val decor = window?.decorView
        decor?.clearFocus()
    }

    /**
     * The only caller is the deferred block passed to confirmRiskThen. The result comes back
     * through strategyCopySubmitLiveData to handleSubmitResult.
     */
    private fun submitCopy(map: HashMap<String, String>) {
        viewModel.strategyCopySubmitApi(map)
    }

    /**
     * Fills the screen from the loaded strategy data together with limits and flags held by the
     * view model. It must run before validation is meaningful, because it sets the minimum lots,
     * multiples, margin multiple and amount in the input fields.
     */
    private fun bindLoadData(data: StStrategyCopyLoadBean?) {
        binding.layoutCopySettings.tvSelfLeverage.text =
            getString(R.string.your_leverage_ratio_x, viewModel.selfLeverage)
        binding.layoutCopySettings.tvStrategyLeverage.text =
            getString(R.string.strategy_leverage_ratio_x, viewModel.strategyLeverage)
        binding.layoutCopySettings.tvGSUserBalanceTip.text =
            getString(R.string.to_qualify_for_the_x_other_currencies, data?.eligibleFundLevel.ifNull() + " USD")
        binding.layoutCopySettings.tvGSUserBalanceTip.visibility =
            if (viewModel.profitShieldStrategy) View.VISIBLE else View.GONE

        val index = getCopyModeIndex(savedCopyMode)
        // Sets viewModel.copyMode to the label of the saved mode. For example, a saved
        // "FIXED_VOLUME" maps to index 1, the fixed lots label.
        viewModel.copyMode = copyModeOptions.getOrNull(index).ifNull()
        ImageLoader.loadImage(this, data?.avatar.ifNull(), binding.layoutStrategyInfo.ivAvatar, mipmap.ic_launcher)
        // A missing or empty server default gives 65. setText on the field then runs its watcher,
        // which stores the value again and moves the seek bar.
        stopLossPercentage = data?.stopLossDefaultPercentage.ifNullOrEmpty("65")
        binding.layoutRiskManagement.tvStopLossPercent.text = "$stopLossPercentage%"
        binding.layoutRiskManagement.etStopLoss.setText(stopLossPercentage)
        binding.layoutRiskManagement.stopLossSeekBar.setData(
            5, 95, stopLossPercentage.ifEmpty { "65" }.toIntSafe(), "-5%", "-95%", ""
        )
        // lossCoverPercentage is a fraction turned into a whole percent by truncation. For
        // example, 0.255 becomes 25.5 and then 25%.
        binding.layoutRiskManagement.tvGSUserRiskTip.text = getString(
            R.string.to_qualify_for_the_above_x,
            (data?.lossCoverPercentage.toFloatCatching() * 100).toInt().toString() + "%"
        )
        // The same rule is applied when the risk arrow is tapped: the tip is shown only for
        // profit-shield strategies, and only while the collapsed summary is visible.
        binding.layoutRiskManagement.tvGSUserRiskTip.visibility =
            if (viewModel.profitShieldStrategy &&
                binding.layoutRiskManagement.layoutRiskSummary.visibility == View.VISIBLE
            ) View.VISIBLE else View.GONE
        binding.layoutStrategyInfo.tvStrategyName.text = data?.strategyName.ifNull()
        binding.layoutStrategyInfo.tvStrategyIdTitle.text = getString(R.string.strategy_id) + "："
        binding.layoutStrategyInfo.tvStrategyId.text = data?.strategyNo.ifNull()
        binding.layoutStrategyInfo.tvReturnRate.text =
            data?.returnRate.ifNullDouble().toString().formatDecimal() + "%"
        // The colour comes from getReturnColor, which treats a missing return rate, read as 0.0,
        // as non-negative.
        binding.layoutStrategyInfo.tvReturnRate.setTextColor(getReturnColor(data?.returnRate.ifNullDouble()))
        binding.layoutStrategyInfo.tvProfitSharingValue.text =
            data?.profitSharePercentage.ifNullDouble().toString().formatDecimal(0) + "%"
        binding.layoutStrategyInfo.tvSettlementValue.text = getSettlementText(data?.settlementCycle.ifNull())
        // The fixed lots field starts at the minimum lots and is limited to whole numbers from
        // minLots to 100. The fixed multiples field is limited to one decimal from minMultiples to
        // 50.0.
        binding.layoutCopySettings.etFixedLots.setText(viewModel.minLots.toString())
        binding.layoutCopySettings.etFixedLots.hint = "${viewModel.minLots}-100"
        binding.layoutCopySettings.etFixedLots.setIntInputRange(viewModel.minLots, 100)
        binding.layoutCopySettings.etFixedMultiples.setText(viewModel.minMultiples.formatDecimal(1, false))
        binding.layoutCopySettings.etFixedMultiples.hint = "${viewModel.minMultiples}-50.0"
        binding.layoutCopySettings.etFixedMultiples.setDecimalInputRange(viewModel.minMultiples, 50.0, 1)
        // A cached margin multiple from an earlier used-margin submit is reused, but never below
        // the current minimum. For example, with a minimum of 1.0, a cached "0.5" starts at 1.0
        // and a cached "3.0" starts at 3.0.
        val cacheMargin = SpManager.getUsedMarginMultiples()
        val marginStart = if (cacheMargin.isNotEmpty())
            viewModel.minUsedMarginMultiples.coerceAtLeast(cacheMargin.toDoubleSafe())
        else viewModel.minUsedMarginMultiples
        binding.layoutCopySettings.etUsedMarginMultiples.setText(marginStart.formatDecimal(1, false))
        binding.layoutCopySettings.etUsedMarginMultiples.hint = "${viewModel.minUsedMarginMultiples}-50.0"
        binding.layoutCopySettings.etUsedMarginMultiples.setDecimalInputRange(
            viewModel.minUsedMarginMultiples,
            50.0,
            1
        )
        // Pre-filling the minimum amount runs the amount text watcher, which refreshes both
        // estimates and the balance and credit split.
        binding.layoutCopySettings.etInvestmentAmount.setText(viewModel.minFollowAmount.formatCurrency(currency))
        binding.layoutCopySettings.etInvestmentAmount.hint =
            getString(R.string.min_dot) + viewModel.minFollowAmount.formatCurrency(currency)
        binding.tvFollowLimit.text = getString(R.string.a_strategy_can_current_count_x, data?.followLimit.ifNull())
        // The slippage preference is only read and applied when the row is shown. With protection
        // on, copying opened trades is switched off to match the rule enforced by the option
        // switches.
        binding.layoutCopyOptions.layoutSlippageProtection.visibility =
            if (viewModel.slippageProtectionVisible) View.VISIBLE else View.GONE
        if (viewModel.slippageProtectionVisible) {
            slippageProtectionEnabled = SpManager.getSlippageProtection()
            binding.layoutCopyOptions.switchSlippageProtection.toggleChecked(slippageProtectionEnabled)
            if (slippageProtectionEnabled) {
                copyOpenedTrades = false
                binding.layoutCopyOptions.switchCopyOpenTrade.toggleChecked(copyOpenedTrades)
            }
        }
        // Records the page view now that the load LiveData holds a value. trackCopyDetail returns
        // without tracking while that value is null.
        trackCopyDetail()
    }

    /**
     * Saves the submitted mode under the same keys getCopyModeIndex reads back, and saves the
     * slippage choice. The margin multiple is saved only in used margin mode, where bindLoadData
     * reuses it next time.
     */
    private fun handleSubmitResult(data: StStrategyCopySubmitBean?) {
        SpManager.setCopyTradingMode(
            when (copyMode) {
                COPY_MODE_FIXED_LOTS -> "FIXED_VOLUME"
                COPY_MODE_FIXED_MULTIPLE -> "FIXED_MAGNIFICATION"
                else -> "FORMULA"
            }
        )
        SpManager.setSlippageProtection(slippageProtectionEnabled)
        if (copyMode == COPY_MODE_USED_MARGIN) {
            SpManager.setUsedMarginMultiples(
                binding.layoutCopySettings.etUsedMarginMultiples.text.toString().toFloatCatching().toString()
            )
        }
        // A non-empty review deadline means the copy waits for the signal provider's review. That
        // case switches the title, the message and the order tab tag posted when OK is tapped.
        val hasDeadline = !data?.reviewDeadline.isNullOrEmpty()
        val reviewDeadline = if (hasDeadline) data?.reviewDeadline else null
        val titleRes = if (hasDeadline) R.string.submit_successful else R.string.copy_successful
        val contentText = if (hasDeadline) getString(
            R.string.signal_provider_will_order_by_x,
            formatDate(reviewDeadline)
        ) else getString(R.string.the_copied_position_is_being_established_please_check_later)
        CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
            .setLottieIcon(R.raw.lottie_dialog_ok)
            .setTitle(getString(titleRes))
            .setContent(contentText)
            .setSingleButton(true)
            .setSingleButtonText(getString(R.string.ok))
            .setOnSingleButtonListener {
                val eventTag = if (hasDeadline) {
                    "main_show_orders_item_strategy_pending_review"
                } else {
                    "main_show_orders_item_strategy_open"
                }
                // The sticky event carries the tag naming which orders section to show.
                // finishToActivity then closes the screens above MainActivity.
                EventBus.getDefault().post(StickyEvent(eventTag))
                ActivityStack.getInstance().finishToActivity(MainActivity::class.java)
            }
            .build()
            .show()
        viewModel.sensorsCopyTradingEventSubmitResult(true)
    }

    /**
     * Receives the mode label from viewModel.currentMode. A label that matches none of the three
     * options changes nothing. Each branch shows only its own input row, sets the option switches,
     * and rebuilds the keyboard order because the mode field in that order changes.
     */
    private fun onCopyModeChanged(mode: String?) {
        when (mode) {
            getString(R.string.equivalent_used_margin) -> {
                copyMode = COPY_MODE_USED_MARGIN
                binding.layoutCopySettings.layoutUsedMargin.visibility = View.VISIBLE
                binding.layoutCopySettings.layoutFixedLots.visibility = View.GONE
                binding.layoutCopySettings.layoutFixedMultiples.visibility = View.GONE
                // The leverage difference row appears only in used margin mode, and only when the
                // user's leverage differs from the strategy's.
                binding.layoutCopySettings.layoutLeverageDiff.visibility =
                    if (viewModel.selfLeverage != viewModel.strategyLeverage) View.VISIBLE else View.GONE
                lotRoundUpEnabled = savedLotRoundUp
                // Slippage protection turned on keeps copying of opened trades off
                copyOpenedTrades =
                    if (viewModel.slippageProtectionVisible && slippageProtectionEnabled) false else savedCopyOpenedTrades
                binding.layoutCopyOptions.switchLotRoundUp.toggleChecked(lotRoundUpEnabled)
                binding.layoutCopyOptions.switchCopyOpenTrade.toggleChecked(copyOpenedTrades)
                setupKeyboardFields()
            }

            // Fixed lots turns off both lot round up and copy-opened-trades and leaves the saved
            // values alone, so returning to used margin restores the user's earlier choices.
            getString(R.string.fixed_lots) -> {
                copyMode = COPY_MODE_FIXED_LOTS
                binding.layoutCopySettings.layoutUsedMargin.visibility = View.GONE
                binding.layoutCopySettings.layoutFixedLots.visibility = View.VISIBLE
                binding.layoutCopySettings.layoutFixedMultiples.visibility = View.GONE
                binding.layoutCopySettings.layoutLeverageDiff.visibility = View.GONE
                lotRoundUpEnabled = false
                copyOpenedTrades = false
                binding.layoutCopyOptions.switchLotRoundUp.toggleChecked(lotRoundUpEnabled)
                binding.layoutCopyOptions.switchCopyOpenTrade.toggleChecked(copyOpenedTrades)
                setupKeyboardFields()
            }

            getString(R.string.fixed_multiples) -> {
                copyMode = COPY_MODE_FIXED_MULTIPLE
                binding.layoutCopySettings.layoutUsedMargin.visibility = View.GONE
                binding.layoutCopySettings.layoutFixedLots.visibility = View.GONE
                binding.layoutCopySettings.layoutFixedMultiples.visibility = View.VISIBLE
                binding.layoutCopySettings.layoutLeverageDiff.visibility = View.GONE
                lotRoundUpEnabled = false
                copyOpenedTrades = false
                binding.layoutCopyOptions.switchLotRoundUp.toggleChecked(lotRoundUpEnabled)
                binding.layoutCopyOptions.switchCopyOpenTrade.toggleChecked(copyOpenedTrades)
                setupKeyboardFields()
            }
        }
    }

    /**
     * Observed from viewModel.stoplossValue, which the stop loss seek bar feeds through setSL.
     * Focus is cleared before setText, and the field's text watcher then updates
     * stopLossPercentage, the label, the seek bar and the estimated loss.
     */
    private fun onStopLossChanged(value: String?) {
        binding.layoutRiskManagement.etStopLoss.clearFocus()
        binding.layoutRiskManagement.etStopLoss.setText(value)
    }

    /**
     * The take profit counterpart of onStopLossChanged. It is fed by setTP from the take profit
     * seek bar, and the text watcher does the rest.
     */
    private fun onTakeProfitChanged(value: String?) {
        binding.layoutRiskManagement.etTakeProfit.clearFocus()
        binding.layoutRiskManagement.etTakeProfit.setText(value)
    }

    /**
     * The state is updated before setupKeyboardFields so the take profit field is added or dropped
     * from the keyboard order. Enabling with no value gives 35, and disabling clears the value.
     * The setText makes the watcher show "--" and set the estimated profit to zero.
     */
    private fun onTakeProfitEnableChanged(enabled: Boolean) {
        takeProfitEnabled = enabled
        setupKeyboardFields()
        binding.layoutRiskManagement.layoutTakeProfit.alpha = if (enabled) 1.0f else 0.25f
        binding.layoutRiskManagement.etTakeProfit.isEnabled = enabled
        binding.layoutRiskManagement.takeProfitSeekBar.setEnable(enabled)
        takeProfitPercentage = if (enabled) takeProfitPercentage.ifEmpty { "35" } else ""
        binding.layoutRiskManagement.etTakeProfit.setText(takeProfitPercentage)
    }

    /**
     * An index outside 0–2 gives null from getOrNull, which is passed through ifNull.
     */
    private fun onCopyModeSelected(index: Int) {
        viewModel.copyMode = copyModeOptions.getOrNull(index).ifNull()
    }

    /**
     * Turns the persisted mode key into a COPY_MODE_* value, which doubles as the index into
     * copyModeOptions. Null, empty or "FORMULA" all map to used margin.
     */
    private fun getCopyModeIndex(copyMode: String?): Int {
        return when (copyMode) {
            "FIXED_VOLUME" -> COPY_MODE_FIXED_LOTS
            "FIXED_MAGNIFICATION" -> COPY_MODE_FIXED_MULTIPLE
            else -> COPY_MODE_USED_MARGIN
        }
    }

    /**
     * The input is a number held in a string. Null or text that does not parse as a Long gives an
     * empty string instead of an exception, and any parsed value is formatted as day/month/year.
     */
    private fun formatDate(longStr: String?): String {
        val value = runCatching { longStr?.toLong() }.getOrNull() ?: return ""
        return DateFormatter.format(value, DEADLINE_FORMAT)
    }

    /**
     * Builds the leverage explanation as one spanned block, with the two leverage ratios first and
     * blank lines between paragraphs. It is protected so subclasses can reuse it.
     */
    protected fun buildLeverageTip(): SpannedString {
        return buildSpannedString {
            append(getString(R.string.your_leverage_ratio_x, viewModel.selfLeverage) + "\n")
            append(getString(R.string.strategy_leverage_ratio_x, viewModel.strategyLeverage) + "\n")
            append("\n")
            append(getString(R.string.discrepancies_between_copiers_different_order_sizes) + "\n")
            append("\n")
            append(getString(R.string.leverage_ratio_and_order_size) + "\n")
            append("\n")
            append(getString(R.string.leverage_diff_tip1) + "\n")
            append("\n")
            append(getString(R.string.leverage_diff_tip2) + "\n")
            append(getString(R.string.leverage_diff_tip3) + "\n")
            append("\n")
            append(getString(R.string.leverage_diff_tip4) + "\n")
            append(getString(R.string.leverage_diff_tip5) + "\n")
            append("\n")
            append(getString(R.string.margin_calculation_mode_for_each_symbols))
        }
    }

    /**
     * Zero counts as a gain and gets the positive colour; only values below 0.0 use negativeColor.
     */
    private fun getReturnColor(value: Double): Int {
        return if (value >= 0.0) ContextCompat.getColor(this, R.color.c00c79c) else negativeColor
    }

    /**
     * Maps the settlement cycle code 1, 2 or 3 to its label; any other value gives an empty
     * string.
     */
    private fun getSettlementText(value: Int): String {
        return when (value) {
            SETTLEMENT_DAILY -> getString(R.string.daily)
            SETTLEMENT_WEEKLY -> getString(R.string.weekly)
            SETTLEMENT_MONTHLY -> getString(R.string.monthly)
            else -> ""
        }
    }

    private fun showLeverageTip() {
        val content = buildLeverageTip()
        BottomContentDialog.BottomContentDialogBuilder(this)
            .setTitle(getString(R.string.equivalent_used_margin))
            .setContent(content)
            .build()
            .show()
    }

    private fun onSubmitClick() {
        if (!validateInput()) {
            return
        }
        val amount = binding.layoutCopySettings.etInvestmentAmount.text.toString()
        val fixedLots = binding.layoutCopySettings.etFixedLots.text.toString()
        val fixedMultiples = binding.layoutCopySettings.etFixedMultiples.text.toString()
        val marginMultiples = binding.layoutCopySettings.etUsedMarginMultiples.text.toString()
        // copyModeValue sends only the value of the current mode's field, under the same mode keys
        // that handleSubmitResult saves.
        val params = hashMapOf(
            "strategyId" to viewModel.strategyId,
            "accountId" to accountId,
            "copyMode" to when (copyMode) {
                COPY_MODE_FIXED_LOTS -> "FIXED_VOLUME"
                COPY_MODE_FIXED_MULTIPLE -> "FIXED_MAGNIFICATION"
                else -> "FORMULA"
            },
            "copyModeValue" to when (copyMode) {
                COPY_MODE_FIXED_LOTS -> fixedLots.toDoubleSafe().toString()
                COPY_MODE_FIXED_MULTIPLE -> fixedMultiples.toDoubleSafe().toString()
                else -> marginMultiples.toDoubleSafe().toString()
            },
            "followAmount" to amount.toDoubleSafe().toString(),
            "stopLossPercentage" to stopLossPercentage,
            "takeProfitPercentage" to (if (takeProfitEnabled) takeProfitPercentage else ""),
            "minVolRoundup" to lotRoundUpEnabled.toString(),
            "copyExistingPositions" to copyOpenedTrades.toString(),
            "offerId" to viewModel.offerId,
            "offerCode" to viewModel.offerCode
        )
        // The slippage key is added only when the option is shown, which is why the map is built
        // with hashMapOf and then changed.
        if (viewModel.slippageProtectionVisible) {
            params["slippageProtection"] = slippageProtectionEnabled.toString()
        }
        // The request is wrapped so that confirmRiskThen can hold it until the user confirms in
        // the growth-shield dialog.
        confirmRiskThen { submitCopy(params) }
        trackCopyDetail(isClickBtnTrack = true)
        viewModel.sensorsCopyTradingSubmitClick()
    }

    /**
     * Connects the view model's LiveData to the handlers above and collects the one-off events on
     * lifecycleScope. collectLatest cancels any handling still running for an older event when a
     * newer one arrives.
     */
    override fun onInitListener() {
        super.onInitListener()
        viewModel.strategyCopyLoadLiveData.observe(this) { bindLoadData(it) }
        viewModel.strategyCopySubmitLiveData.observe(this) { handleSubmitResult(it) }
        viewModel.currentMode.observe(this) { onCopyModeChanged(it) }
        viewModel.stoplossValue.observe(this) { onStopLossChanged(it) }
        viewModel.takeProfitValue.observe(this) { onTakeProfitChanged(it) }
        viewModel.takeProfitEnable.observe(this) { onTakeProfitEnableChanged(it) }
        lifecycleScope.launch {
            viewModel.eventFlow.collectLatest { event ->
                if (event is DataEvent) {
                    when (event.tag) {
                        "event_tag_strategy_copy_trading_block" -> {
                            // The blocking event can carry either the load bean or the submit
                            // bean. Both give the next verification level, a title and a
                            // description, and any other payload gives three nulls.
                            val (nextLevel, title, desc) = when (val data = event.data) {
                                is StStrategyCopyLoadBean -> Triple<String?, String?, String?>(
                                    data.nextLevel,
                                    data.titleString,
                                    data.descriptionString
                                )

                                is StStrategyCopySubmitBean -> Triple<String?, String?, String?>(
                                    data.nextLevel,
                                    data.titleString,
                                    data.descriptionString
                                )

                                else -> Triple<String?, String?, String?>(null, null, null)
                            }
                            // The level arrives as text and is converted with toIntSafe. Null
                            // title and description go through ifNull before reaching
                            // KycVerifyHelper.
                            KycVerifyHelper.showLevel(
                                this@StStrategyCopyActivityMain,
                                nextLevel.toIntSafe(),
                                title.ifNull(),
                                desc.ifNull()
                            )
                        }

                        "event_tag_strategy_copy_offline" -> {
                            // The dialog cannot be dismissed by the back button or by tapping
                            // outside, so the only way on is OK, which closes the screen.
                            CenterActionDialog.CenterActionDialogBuilder(this@StStrategyCopyActivityMain)
                                .setContent(getString(R.string.this_strategy_has_is_inactive))
                                .setSingleButtonText(getString(R.string.ok))
                                .setSingleButton(true)
                                .setOnSingleButtonListener { finish() }
                                .setDismissOnBackPressed(false)
                                .dismissOnTouchOutside(false)
                                .build()
                                .showDialog()
                        }

                        "event_tag_strategy_copy_offer_error" -> {
                            // Works like the offline dialog, but the message is the event payload
                            // turned into text with toString.
                            CenterActionDialog.CenterActionDialogBuilder(this@StStrategyCopyActivityMain)
                                .setContent(event.data.toString())
                                .setSingleButtonText(getString(R.string.ok))
                                .setSingleButton(true)
                                .setOnSingleButtonListener { finish() }
                                .setDismissOnBackPressed(false)
                                .dismissOnTouchOutside(false)
                                .build()
                                .showDialog()
                        }
                    }
                }
            }
        }
    }

    /**
     * Tapping a label or its help icon opens an explanation. Most branches load the shared
     * hintAdapter with that topic's entries and show them in a bottom list dialog titled after the
     * option.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ivCopyModeTip, R.id.tvCopyMode -> {
                hintAdapter.setList(
                    listOf(
                        HintLocalData(
                            getString(R.string.equivalent_used_margin),
                            getString(R.string.about_copy_mode_equivalent_used_margin)
                        ),
                        HintLocalData(
                            getString(R.string.fixed_lots),
                            getString(R.string.about_copy_mode_fixed_lots)
                        ),
                        HintLocalData(
                            getString(R.string.fixed_multiples),
                            getString(R.string.about_copy_mode_fixed_multiples)
                        )
                    )
                )
                BottomListDialog.Builder(this)
                    .setTitle(getString(R.string.copy_mode))
                    .setAdapter(hintAdapter)
                    .create()
                    .show()
            }
            R.id.tvSettlement -> {
                hintAdapter.setList(
                    listOf(
                        HintLocalData(getString(R.string.the_profit_sharing_amount_settlement_cycle))
                    )
                )
                BottomListDialog.Builder(this)
                    .setTitle(getString(R.string.settlement_frequency))
                    .setAdapter(hintAdapter)
                    .create()
                    .show()
            }
            R.id.tvProfitSharing -> {
                // Opens HtmlActivity with a tradeType extra of 24. The meaning of that value is
                // not defined here.
                startActivityDelayed(HtmlActivity::class.java, Bundle().apply {
                    putInt("tradeType", 24)
                })
            }
            R.id.tvAvailableInvestment -> {
                hintAdapter.setList(
                    listOf(
                        HintLocalData(getString(R.string.the_sum_of_level_requirement))
                    )
                )
                BottomListDialog.Builder(this)
                    .setTitle(getString(R.string.available_investment))
                    .setAdapter(hintAdapter)
                    .create()
                    .show()
            }
            R.id.tvUsedCredit -> {
                hintAdapter.setList(
                    listOf(
                        HintLocalData(getString(R.string.the_use_of_the_equity_credit))
                    )
                )
                BottomListDialog.Builder(this)
                    .setTitle(getString(R.string.used_credit))
                    .setAdapter(hintAdapter)
                    .create()
                    .show()
            }
            R.id.tvUsedBalance -> {
                hintAdapter.setList(
                    listOf(
                        HintLocalData(getString(R.string.based_on_the_the_the_if_the_the_strategy))
                    )
                )
                BottomListDialog.Builder(this)
                    .setTitle(getString(R.string.used_balance))
                    .setAdapter(hintAdapter)
                    .create()
                    .show()
            }
            R.id.tvGSUserBalanceTip -> {
                BottomGSTipDialog.Builder(this, BottomGSTipDialog.TipType.BALANCE)
                    .setContent(getString(R.string.growth_shield_fund_eligible_funds))
                    .build()
                    .show()
            }
            R.id.tvGSUserRiskTip -> {
                BottomGSTipDialog.Builder(this, BottomGSTipDialog.TipType.STOPLOSS)
                    .setContent(getString(R.string.growth_shield_can_for_example))
                    .build()
                    .show()
            }
            // Expanding hides the summary and shows the detail, and collapsing does the reverse.
            // The growth-shield risk tip follows the summary's visibility, and the arrow turns 180
            // degrees while expanded.
            R.id.ivRiskManagementArrow -> {
                riskExpanded = !riskExpanded
                binding.layoutRiskManagement.layoutRiskSummary.visibility =
                    if (!riskExpanded) View.VISIBLE else View.GONE
                binding.layoutRiskManagement.tvGSUserRiskTip.visibility =
                    if (viewModel.profitShieldStrategy &&
                        binding.layoutRiskManagement.layoutRiskSummary.visibility == View.VISIBLE
                    ) View.VISIBLE else View.GONE
                binding.layoutRiskManagement.layoutRiskDetail.visibility =
                    if (riskExpanded) View.VISIBLE else View.GONE
                binding.layoutRiskManagement.ivRiskManagementArrow.rotation = if (riskExpanded) 180f else 0f
            }
            R.id.tvRiskManagement, R.id.ivRiskManagementTip -> {
                hintAdapter.setList(
                    listOf(
                        HintLocalData(getString(R.string.stop_loss), getString(R.string.stop_loss_tips)),
                        HintLocalData(
                            getString(R.string.take_profit),
                            getString(R.string.set_the_take_when_the_stop_copying)
                        )
                    )
                )
                BottomListDialog.Builder(this)
                    .setTitle(getString(R.string.risk_management))
                    .setAdapter(hintAdapter)
                    .create()
                    .show()
            }
            R.id.tvSlippageProtection, R.id.ivSlippageProtectionIcon -> {
                hintAdapter.setList(
                    listOf(
                        HintLocalData(getString(R.string.with_the_slippage_copiers_reducing_minor_type_variations))
                    )
                )
                BottomListDialog.Builder(this)
                    .setTitle(getString(R.string.slippage_protection))
                    .setAdapter(hintAdapter)
                    .create()
                    .show()
            }
            R.id.tvLotRoundUp, R.id.ivLotRoundUpIcon -> {
                hintAdapter.setList(
                    listOf(
                        HintLocalData(getString(R.string.lot_round_up_upon_you_and_selected_strategy))
                    )
                )
                BottomListDialog.Builder(this)
                    .setTitle(getString(R.string.lot_round_up))
                    .setAdapter(hintAdapter)
                    .create()
                    .show()
            }
            R.id.tvCopyOpenTrade, R.id.ivCopyOpenTradeIcon -> {
                hintAdapter.setList(
                    listOf(
                        HintLocalData(getString(R.string.copy_opened_trades_tips))
                    )
                )
                BottomListDialog.Builder(this)
                    .setTitle(getString(R.string.copy_opened_trades))
                    .setAdapter(hintAdapter)
                    .create()
                    .show()
            }
        }
    }

    /**
     * Hides the soft keyboard as the screen is destroyed so it does not stay open over the
     * previous screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        KeyboardUtil.hideSoftInput(window)
    }

    /**
     * Sets up both seek bars before the load request, with take profit at 35 and stop loss at its
     * current value or 65. The strategy data then arrives through strategyCopyLoadLiveData and
     * bindLoadData.
     */
    override fun initData2() {
        super.initData2()
        binding.layoutRiskManagement.takeProfitSeekBar.setData(5, 95, 35, "5%", "95%", "35%")
        val stopLossProgress = stopLossPercentage.ifEmpty { "65" }.toIntSafe()
        binding.layoutRiskManagement.stopLossSeekBar.setData(5, 95, stopLossProgress, "-5%", "-95%", "")
        refreshEstimatedLoss()
        viewModel.strategyCopySubmitLoadApi(viewModel.strategyId, accountId)
    }

    /**
     * Attaches the focus background to every input, routes the help labels and icons to onClick,
     * and installs the watchers and switch handlers that keep the fields and state in step.
     */
    override fun onAfterInit() {
        super.onAfterInit()
        binding.layoutCopySettings.etFixedLots.onFocusChangeListener = focusBackgroundListener
        binding.layoutCopySettings.etInvestmentAmount.onFocusChangeListener = focusBackgroundListener
        binding.layoutCopySettings.etFixedMultiples.onFocusChangeListener = focusBackgroundListener
        binding.layoutCopySettings.etUsedMarginMultiples.onFocusChangeListener = focusBackgroundListener
        binding.layoutRiskManagement.etStopLoss.onFocusChangeListener = focusBackgroundListener
        binding.layoutRiskManagement.etTakeProfit.onFocusChangeListener = focusBackgroundListener

        binding.layoutRiskManagement.ivRiskManagementArrow.setOnClickListener(this)
        binding.layoutStrategyInfo.tvProfitSharing.setOnClickListener(this)
        binding.layoutStrategyInfo.tvSettlement.setOnClickListener(this)
        binding.layoutCopySettings.tvCopyMode.setOnClickListener(this)
        binding.layoutCopySettings.ivCopyModeTip.setOnClickListener(this)
        binding.layoutCopySettings.tvAvailableInvestment.setOnClickListener(this)
        binding.layoutCopySettings.tvUsedCredit.setOnClickListener(this)
        binding.layoutCopySettings.tvUsedBalance.setOnClickListener(this)
        binding.layoutCopySettings.tvGSUserBalanceTip.setOnClickListener(this)
        binding.layoutRiskManagement.tvGSUserRiskTip.setOnClickListener(this)
        binding.layoutRiskManagement.tvRiskManagement.setOnClickListener(this)
        binding.layoutRiskManagement.ivRiskManagementTip.setOnClickListener(this)
        binding.layoutCopyOptions.tvSlippageProtection.setOnClickListener(this)
        binding.layoutCopyOptions.tvLotRoundUp.setOnClickListener(this)
        binding.layoutCopyOptions.tvCopyOpenTrade.setOnClickListener(this)
        binding.layoutCopyOptions.ivSlippageProtectionIcon.setOnClickListener(this)
        binding.layoutCopyOptions.ivLotRoundUpIcon.setOnClickListener(this)
        binding.layoutCopyOptions.ivCopyOpenTradeIcon.setOnClickListener(this)

        // Keyboard closed: bring stop loss / take profit back to the minimum
        KeyboardUtil.registerSoftInputChangedListener(this) {
            // A reported keyboard height of 0 means the keyboard has closed, which is when
            // out-of-range entries get clamped.
            if (it == 0) {
                clampInputs()
            }
        }

        // If the entered amount is above the available investment, the field is replaced with the
        // formatted maximum and the cursor moves to the end. This setText runs the watcher again,
        // and on that pass the value no longer exceeds the limit. The estimates and the balance
        // and credit split are refreshed on every change.
        binding.layoutCopySettings.etInvestmentAmount.doAfterTextChanged { editable ->
            val entered = editable.ifNullText().toString()
            if (entered.mathCompTo(availableInvestment.formatCurrency(withRounding = true)) == 1) {
                val maxText = availableInvestment.formatAmount(currency, true)
                binding.layoutCopySettings.etInvestmentAmount.setText(maxText)
                binding.layoutCopySettings.etInvestmentAmount.setSelection(maxText.length)
            }
            refreshEstimatedLoss()
            refreshEstimatedProfit()
            updateInvestmentBalance(accountInfo.equity, accountInfo.credit)
        }

        // Keeps stopLossPercentage, its label, the seek bar position and the estimated loss in
        // step with the text, whether the text came from typing or from the seek bar round trip.
        binding.layoutRiskManagement.etStopLoss.doAfterTextChanged { editable ->
            stopLossPercentage = editable.ifNullText().toString()
            binding.layoutRiskManagement.tvStopLossPercent.text = "${stopLossPercentage}%"
            val progress =
                stopLossPercentage.toIntSafe()
            binding.layoutRiskManagement.stopLossSeekBar.setProgress(progress)
            refreshEstimatedLoss()
        }

        // Empty text, as set when take profit is disabled, shows "--" in the label and leaves the
        // estimated profit at zero.
        binding.layoutRiskManagement.etTakeProfit.doAfterTextChanged { editable ->
            takeProfitPercentage = editable.ifNullText().toString()
            binding.layoutRiskManagement.tvTakeProfitPercent.text =
                if (takeProfitPercentage.isEmpty()) "--" else "$takeProfitPercentage%"
            val progress =
                takeProfitPercentage.toIntSafe()
            binding.layoutRiskManagement.takeProfitSeekBar.setProgress(progress)
            refreshEstimatedProfit()
        }

        // A value starting with "." gets a leading zero, so ".5" becomes "0.5". The setText runs
        // this watcher again with the corrected text. The tip shows the parsed multiple, or "1"
        // when it parses to 0.
        binding.layoutCopySettings.etFixedMultiples.doAfterTextChanged { editable ->
            val raw = editable.ifNullText().toString()
            val value = if (raw.startsWith(".")) {
                "0$raw".also {
                    binding.layoutCopySettings.etFixedMultiples.setText(it)
                    binding.layoutCopySettings.etFixedMultiples.setSelection(it.length)
                }
            } else raw

            binding.layoutCopySettings.tvFixedMultiplesTip.text = getString(
                R.string.the_position_opened_x_the_strategy,
                value.toFloatCatching().takeIf { it != 0f }?.toString() ?: "1"
            )
        }
        // Text starting with "." or "0" is cleared, so "0.5" and ".5" both become empty. This
        // keeps the multiple's leading digit at 1 or above.
        binding.layoutCopySettings.etUsedMarginMultiples.doAfterTextChanged { editable ->
            val value = editable.ifNullText().toString()
            val normalized = if (value.startsWith(".") || value.startsWith("0")) {
                binding.layoutCopySettings.etUsedMarginMultiples.setText("")
                ""
            } else value
            binding.layoutCopySettings.tvUsedMarginTip.text = getString(
                R.string.the_margin_percentage_x_strategys_default,
                normalized.toFloatCatching().toString()
            )
        }

        // Seek bar movement goes to the view model, and the value comes back through the
        // stoplossValue and takeProfitValue observers, which set the text fields.
        binding.layoutRiskManagement.stopLossSeekBar.setProgressCallBack { percent ->
            viewModel.setSL(percent.toString())
        }

        binding.layoutRiskManagement.takeProfitSeekBar.setProgressCallBack { percent ->
            viewModel.setTP(percent.toString())
        }

        // The switch only informs the view model. The screen changes when the view model's
        // takeProfitEnable LiveData reaches onTakeProfitEnableChanged.
        binding.layoutRiskManagement.switchTakeProfit.setStateChangeListener { enabled ->
            viewModel.takeProfitEnabl = enabled
        }

        // Turning protection on forces copyOpenedTrades off. In used margin mode the saved value
        // is also cleared, so a mode switch will not bring it back. Turning protection off does
        // not restore the earlier copy-opened-trades value.
        binding.layoutCopyOptions.switchSlippageProtection.setOnClickListener {
            slippageProtectionEnabled = !slippageProtectionEnabled
            binding.layoutCopyOptions.switchSlippageProtection.toggleChecked(slippageProtectionEnabled)
            if (slippageProtectionEnabled) {
                copyOpenedTrades = false
                if (copyMode == COPY_MODE_USED_MARGIN) {
                    savedCopyOpenedTrades = false
                }
                binding.layoutCopyOptions.switchCopyOpenTrade.toggleChecked(copyOpenedTrades)
            }
        }

        // Lot round up can only be changed in used margin mode, and each change is saved for
        // restoring after a mode switch. In the other modes a toast explains the restriction.
        binding.layoutCopyOptions.switchLotRoundUp.setOnClickListener {
            if (copyMode == COPY_MODE_USED_MARGIN) {
                lotRoundUpEnabled = !lotRoundUpEnabled
                savedLotRoundUp = lotRoundUpEnabled
                binding.layoutCopyOptions.switchLotRoundUp.toggleChecked(lotRoundUpEnabled)
            } else {
                ToastUtils.showToast(getString(R.string.the_feature_is_used_margin_mode))
            }
        }

        // While slippage protection is shown and on, copying opened trades cannot be turned on,
        // but it can still be turned off. Each allowed change is saved for restoring after a mode
        // switch.
        binding.layoutCopyOptions.switchCopyOpenTrade.setOnClickListener {
            if (copyMode == COPY_MODE_USED_MARGIN) {
                if (!copyOpenedTrades && viewModel.slippageProtectionVisible && slippageProtectionEnabled) {
                    ToastUtils.showToast(getString(R.string.this_function_is_is_enabled))
                    return@setOnClickListener
                }
                copyOpenedTrades = !copyOpenedTrades
                savedCopyOpenedTrades = copyOpenedTrades
                binding.layoutCopyOptions.switchCopyOpenTrade.toggleChecked(copyOpenedTrades)
            } else {
                ToastUtils.showToast(getString(R.string.the_feature_is_used_margin_mode))
            }
        }
    }

    /**
     * Swaps the input background between the focused and unfocused drawables. The same listener is
     * shared by all six input fields.
     */
    private val focusBackgroundListener = View.OnFocusChangeListener { v, hasFocus ->
        v?.setBackgroundResource(
            if (hasFocus) {
                R.drawable.draw_shape_stroke_c1e1e1e_cebffffff_solid_c0a1e1e1e_c0affffff_r10
            } else {
                R.drawable.draw_shape_c0a1e1e1e_c0affffff_r10
            }
        )
    }

    /**
     * Rebuilds the keyboard next order whenever the mode or the take profit state changes. The
     * order is amount, stop loss, the current mode's field, then take profit if enabled. The
     * submit action on tvSubmit goes through onSubmitClick and its validation.
     */
    private fun setupKeyboardFields() {
        val fields = ArrayList<TextView>()
        fields.add(binding.layoutCopySettings.etInvestmentAmount)
        fields.add(binding.layoutRiskManagement.etStopLoss)
        when (copyMode) {
            COPY_MODE_FIXED_LOTS -> fields.add(binding.layoutCopySettings.etFixedLots)
            COPY_MODE_FIXED_MULTIPLE -> fields.add(binding.layoutCopySettings.etFixedMultiples)
            else -> fields.add(binding.layoutCopySettings.etUsedMarginMultiples)
        }
        if (takeProfitEnabled) {
            fields.add(binding.layoutRiskManagement.etTakeProfit)
        }
        keyboardHelper.setInputViews(fields).setSubmitView(binding.tvSubmit).setOnSubmitListener { onSubmitClick() }
    }

    /**
     * Copies the five numeric fields into a new object. Only these fields are used on this screen.
     */
    private fun copyAccountInfo(source: StShareAccountInfoData): StShareAccountInfoData {
        return StShareAccountInfoData().apply {
            equity = source.equity
            margin = source.margin
            credit = source.credit
            profit = source.profit
            balance = source.balance
        }
    }

    /**
     * Needs the loaded strategy bean and does nothing without it. The view event carries strategy
     * details only. The click event adds the chosen settings, with percentages as fractions; for
     * example, a stop loss of "65" is sent as 0.65.
     */
    private fun trackCopyDetail(isClickBtnTrack: Boolean = false) {
        val bean = viewModel.strategyCopyLoadLiveData.value ?: return
        val event = JSONObject().apply {
            put("strategy_title", bean.strategyName.ifNull())
            put("provider_name", "")
            put("provider_id", "")
            put("return_ratio", bean.returnRate.ifNullDouble())
            put("return_type", "3M")
            put("profit_share", bean.profitSharePercentage.ifNullDouble())
            // The settlement codes 1, 2 and 3 match the SETTLEMENT_* constants, but here they map
            // to fixed English labels for tracking instead of localized strings.
            put("settlement", when (bean.settlementCycle) {
                1 -> "Daily"
                2 -> "Weekly"
                3 -> "Monthly"
                else -> ""
            })
            if (isClickBtnTrack) {
                val data: String = when (copyMode) {
                    COPY_MODE_FIXED_LOTS -> "Fixed Lots"
                    COPY_MODE_FIXED_MULTIPLE -> "Fixed Multiples"
                    else -> "Equivalent Used Margin"
                }
                put("copy_mode", data)
                put("investment_amount", binding.layoutCopySettings.etInvestmentAmount.text.toString())
                put("investment_currency", currency)
                put("stop_loss", stopLossPercentage.mathDiv("100", 2).ifNull())
                put("take_profit", if (takeProfitEnabled) takeProfitPercentage.mathDiv("100", 2).ifNull() else "")
                put("is_lot_roundup", if (lotRoundUpEnabled) 1 else 0)
                put("is_copy_opened", if (copyOpenedTrades) 1 else 0)
                put("button_name", "Submit")
            }
        }
        if (isClickBtnTrack) {
            SensorsTracker.track("CopyDetailPage_Click", event)
        } else {
            SensorsTracker.track("CopyDetailPage_View", event)
        }
    }

    /**
     * The COPY_MODE_* values are also the positions of the labels in copyModeOptions and the
     * indexes returned by getCopyModeIndex, so they must stay 0, 1 and 2 in that order.
     */
    companion object {
        private const val COPY_MODE_USED_MARGIN = 0
        private const val COPY_MODE_FIXED_LOTS = 1
        private const val COPY_MODE_FIXED_MULTIPLE = 2
        private const val SETTLEMENT_DAILY = 1
        private const val SETTLEMENT_WEEKLY = 2
        private const val SETTLEMENT_MONTHLY = 3
        /**
         * Formats the review deadline as day/month/year in the submit success message.
         */
        private const val DEADLINE_FORMAT = "dd/MM/yyyy"

        /**
         * Returns without doing anything when the context is null. Otherwise it launches
         * StStrategyCopyActivity with the strategy id, offer id and offer code under the extra
         * names that onRestoreData reads back.
         */
        fun start(context: Context?, strategyId: String?, offerId: String?, offerCode: String?) {
            if (context == null) return
            val intent = Intent(context, StStrategyCopyActivity::class.java).apply {
                putExtra("strategy_id", strategyId)
                putExtra("offer_id", offerId)
                putExtra("offer_code", offerCode)
            }
            context?.startActivity(intent)
        }
    }
}
