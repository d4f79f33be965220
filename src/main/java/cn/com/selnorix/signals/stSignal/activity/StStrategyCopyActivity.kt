/*
 * Drives the screen where a user sets up copying of one trading strategy by choosing a copy mode,
 * an investment amount and stop-loss and take-profit percentages, then submitting. Inputs go round
 * through the view model: sliders, the take-profit switch and the copy-mode picker call its update
 * methods. The matching observers then write into the text fields, and the TextWatchers on those
 * fields update the stored percentages, labels, sliders and estimates. initView registers the
 * observers before it pushes the saved copy mode, and initData then requests the strategy detail,
 * whose response fills in limits, defaults and labels. A successful submit stores the chosen mode
 * and returns to the main screen.
 */
package cn.com.selnorix.signals.stSignal.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.selnorix.MainActivity
import cn.com.selnorix.R
import cn.com.selnorix.common.base.mvvm.BaseMvvmActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.common.view.popup.InfoBottomListXPopup
import cn.com.selnorix.common.view.popup.bean.HintLocalData
import cn.com.selnorix.data.strategy.StStrategyCopyLoadData
import cn.com.selnorix.data.strategy.StStrategyCopySubmitData
import cn.com.selnorix.page.StickyEvent
import cn.com.selnorix.page.html.HtmlActivity
import com.blankj.utilcode.util.KeyboardUtils
import org.json.JSONObject
import unnamed.ActivityStack
import unnamed.AnalyticsTracker
import unnamed.DrawableHelper
import unnamed.EventCenter
import unnamed.ImageLoader
import unnamed.PopupBuilder
import unnamed.PreferenceHelper
import unnamed.ProductDataManager
import unnamed.StStrategyCopyBinding
import unnamed.StStrategyCopyHelper
import unnamed.StStrategyCopyViewModel
import unnamed.ThemeManager
import unnamed.TimeUtils
import unnamed.UserSession
import unnamed.compareNumber
import unnamed.currencyFormat
import unnamed.ifNull
import unnamed.ifNullDefault
import unnamed.ifNullDouble
import unnamed.ifNullInt
import unnamed.ifNullText
import unnamed.mathDiv
import unnamed.mathMul
import unnamed.numCurrencyFormat
import unnamed.numFormat
import unnamed.onlyInputInt
import unnamed.onlyNumberDecWithIntMax
import unnamed.textCurrencyFormat
import unnamed.toDoubleCatching
import unnamed.toIntCatching
import unnamed.toast

/**
 * Screen that sets up copying of one strategy. The state lives in plain fields rather than the
 * view model, so the observers and click handlers below must keep copyModeIndex, takeProfitEnabled
 * and the percentage strings in step with what the fields show.
 */
@SuppressLint("SetTextI18n")
class StStrategyCopyActivity : BaseMvvmActivity<StStrategyCopyBinding, StStrategyCopyViewModel>() {

    private val accountId by lazy { UserSession.getAccountId() }
    private val currency by lazy { UserSession.getCurrency() }
    /**
     * The order of this list defines copy-mode indexes 0, 1 and 2. copyModeIndex, copyModeIndexOf,
     * the server codes in submitOrder and the popup hints in onClick all rely on that order.
     */
    private val copyModes by lazy { listOf(getString(R.string.equivalent_used_margin), getString(R.string.fixed_lots), getString(R.string.fixed_multiples)) }
    private val helper by lazy { StStrategyCopyHelper() }
    /**
     * Shared by every editable field: gaining focus sets the focused border drawable, and losing
     * it sets the normal one. normalizeInputs and the slider observers clear focus, which switches
     * the border back.
     */
    private val focusListener = View.OnFocusChangeListener { v, hasFocus ->
        if (hasFocus) {
            v?.setBackgroundResource(R.drawable.draw_shape_stroke_ca63d3d3d_c61ffffff_r10)
        } else {
            v?.setBackgroundResource(R.drawable.draw_shape_stroke_c1f1d1d1d_c33ffffff_r10)
        }
    }

    private var strategyId: String? = null
    private var savedCopyMode: String? = null
    /**
     * Stop-loss percentage as typed, kept as a string. The TextWatcher on etStopLoss updates it,
     * and validation, the estimate, submission and tracking all read this field rather than the
     * EditText.
     */
    private var stopLossPercent = ""
    /**
     * An empty string means take profit is off. The take-profit observer sets it to "35" when the
     * feature is switched on and no value exists, and clears it when the feature is switched off.
     */
    private var takeProfitPercent = ""
    /**
     * User choices for the two checkboxes in mode 0. They persist across mode switches, so
     * returning to mode 0 restores them after modes 1 and 2 forced the boxes off.
     */
    private var lotRoundUp = true
    private var copyOpenTrades = true
    /**
     * Lower limits taken from the loaded strategy detail. Lots never go below 0.01 and multiples
     * never go below 1, and validateInputs checks against these limits.
     */
    private var minFollowVolume = 0.01
    private var minFollowMultiplier = 1
    private var minFollowAmount = 0.0
    /**
     * Available margin from the account data, floored at 0. It caps the investment field and is
     * also checked in validateInputs.
     */
    private var freeMargin = 0.0
    /**
     * Despite its name, this field toggles the whole risk-management section between its summary
     * and its full content.
     */
    private var stopLossExpanded = false
    private var takeProfitEnabled = false
    private var copyModeIndex = 0
    /**
     * Set on a successful submit when the response carries a review deadline. It picks the dialog
     * text and which orders tab is shown afterwards.
     */
    private var pendingReview = false

    companion object {
        /**
         * Opens the screen for a strategy. It does nothing when context is null and passes both
         * values as intent extras under the keys shown.
         */
        fun start(context: Context?, strategyId: String? = null, copyMode: String? = null) {
            if (context == null) return
            val intent = Intent(context, StStrategyCopyActivity::class.java)
            intent.putExtra("strategy_id", strategyId)
            intent.putExtra("strategy_order_copy_mode", copyMode)
            context?.startActivity(intent)
        }
    }

    override fun initListener() {
        super.initListener()
        mBinding.run {
            layoutTitle.ivLeft.setOnClickListener(this@StStrategyCopyActivity)
            layoutCopyMode.etFixedLots.onFocusChangeListener = focusListener
            layoutCopyMode.etInvestment.onFocusChangeListener = focusListener
            layoutCopyMode.etFixedMultiples.onFocusChangeListener = focusListener
            layoutRiskManagement.etStopLoss.onFocusChangeListener = focusListener
            layoutRiskManagement.etTakeProfit.onFocusChangeListener = focusListener
            layoutRiskManagement.ivRiskManagementArrow.setOnClickListener(this@StStrategyCopyActivity)
            layoutStrategy.tvProfitSharing.setOnClickListener(this@StStrategyCopyActivity)
            layoutStrategy.tvSettlement.setOnClickListener(this@StStrategyCopyActivity)
            layoutCopyMode.tvCopyMode.setOnClickListener(this@StStrategyCopyActivity)
            layoutCopyMode.ivCopyModeTip.setOnClickListener(this@StStrategyCopyActivity)
            layoutRiskManagement.tvRiskManagement.setOnClickListener(this@StStrategyCopyActivity)
            layoutRiskManagement.ivRiskManagementTip.setOnClickListener(this@StStrategyCopyActivity)
            llLotRoundUp.setOnClickListener(this@StStrategyCopyActivity)
            llCopyOpenTrade.setOnClickListener(this@StStrategyCopyActivity)
            tvLotRoundUp.setOnClickListener(this@StStrategyCopyActivity)
            ivLotRoundUpTip.setOnClickListener(this@StStrategyCopyActivity)
            tvCopyOpenTrade.setOnClickListener(this@StStrategyCopyActivity)
        }
        // Once the keyboard is hidden, clamp the percentages to their minimum
        KeyboardUtils.registerSoftInputChangedListener(this) {
            // A height of 0 means the soft keyboard was hidden. That is the moment half-typed
            // percentages get clamped, because clamping on every keystroke would block typing a
            // value such as 50.
            if (it == 0) {
                normalizeInputs()
            }
        }
        mBinding.layoutCopyMode.etInvestment.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The investment may not exceed the free margin
                if (s.ifNullText().toString().compareNumber(freeMargin.numCurrencyFormat(isRound = false)) == 1) {
                    val formattedFreeMargin = freeMargin.currencyFormat(currency, false)
                    mBinding.layoutCopyMode.etInvestment.setText(formattedFreeMargin)
                    mBinding.layoutCopyMode.etInvestment.setSelection(formattedFreeMargin.length)
                }
                // Both estimates depend on the investment, so both refresh on every change,
                // including the clamped value above.
                updateStopLossEstimate()
                updateTakeProfitEstimate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        mBinding.layoutRiskManagement.etStopLoss.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Updates the stored value first, so the label, slider and estimate below all use
                // the new text.
                stopLossPercent = s.ifNullText().toString()
                mBinding.layoutRiskManagement.tvSlValue.text = "$stopLossPercent%"
                // Keeps the slider in line with typed input. Slider moves come back through the
                // view model and setText, so text and slider stay in sync in both directions.
                mBinding.layoutRiskManagement.seekBarStopLoss.setProgress(stopLossPercent.toIntCatching())
                updateStopLossEstimate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        mBinding.layoutRiskManagement.etTakeProfit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                takeProfitPercent = s.ifNullText().toString()
                // An empty value, which means take profit is off, shows "--" instead of "%".
                mBinding.layoutRiskManagement.tvTpValue.text = if (takeProfitPercent.isEmpty()) "--" else "$takeProfitPercent%"
                mBinding.layoutRiskManagement.seekBarTakeProfit.setProgress(takeProfitPercent.toIntCatching())
                updateTakeProfitEstimate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        mBinding.layoutCopyMode.etFixedMultiples.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An empty field reads as multiple 1 in the description only. The submitted value
                // is still parsed from the raw text.
                val multi = s.ifNullText().toString().ifEmpty { "1" }
                mBinding.layoutCopyMode.tvMultiplesDesc.text = getString(R.string.the_position_opened_x_the_strategy, multi)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The slider does not write the field directly. The view model echoes the value to
        // stopLossLiveData, whose observer sets the text and so triggers the watcher above.
        mBinding.layoutRiskManagement.seekBarStopLoss.setProgressCallBack { progress: Int ->
            mViewModel.updateStopLoss(progress.toString())
        }
        mBinding.layoutRiskManagement.seekBarTakeProfit.setProgressCallBack { progress: Int ->
            mViewModel.updateTakeProfit(progress.toString())
        }
        // The switch state goes through the view model. The takeProfitEnableLiveData observer
        // applies enabling, alpha and the default value.
        mBinding.layoutRiskManagement.switchTakeProfit.setOnCheckedChangeListener { buttonView, isChecked ->
            mViewModel.updateTakeProfitEnable(isChecked)
        }
    }

    override fun initParam() {
        // An absent extra becomes an empty id, which is still sent to loadStrategyCopy.
        strategyId = intent.extras?.getString("strategy_id", "").ifNull()
        // The saved mode is the server code stored after the last successful submit ("FORMULA",
        // "FIXED_VOLUME" or "FIXED_MAGNIFICATION"), and copyModeIndexOf turns it into an index.
        savedCopyMode = PreferenceHelper.getString("strategy_order_copy_mode", "")
    }

    override fun initView() {
        super.initView()
        mBinding.layoutRiskManagement.root.background = DrawableHelper.getDrawable(this, R.drawable.draw_main_card)
        mBinding.layoutTitle.tvTitle.text = getString(R.string.copy)
        mBinding.layoutRiskManagement.tvSlTitle.text = "${getString(R.string.majuscule_sl)}:"
        mBinding.layoutRiskManagement.tvTpTitle.text = "${getString(R.string.majuscule_tp)}:"
        // takeProfitPercent is still empty here, so this shows "--" until take profit is enabled.
        mBinding.layoutRiskManagement.tvTpValue.text = if (takeProfitPercent.isEmpty()) "--" else "$takeProfitPercent%"
        mBinding.layoutRiskManagement.etStopLoss.hint = "5-95"
        mBinding.layoutRiskManagement.etTakeProfit.hint = "5-95"
        // Pushes the initial disabled state. It is pushed before observeViewModel registers the
        // observers, so it only takes effect if the view model's stream hands its latest value to
        // a new observer.
        mViewModel.updateTakeProfitEnable(takeProfitEnabled)
        mBinding.layoutCopyMode.etInvestment.setCurrencyType(currency)
        mBinding.layoutCopyMode.tvCurrency.text = currency
        // Example: a free margin of -20 becomes 0, so any positive typed investment is cut back to
        // 0 by the watcher.
        freeMargin = ProductDataManager.getInstance().getStAccountData().freeMargin.coerceAtLeast(0.0)
        // The picker opens on the saved mode's index. A selection sends that mode's display text
        // to the view model, and copyModeLiveData maps the text back to an index.
        mBinding.layoutCopyMode.copyModeView.setData(copyModes, copyModeIndexOf(savedCopyMode), getString(R.string.copy_mode)).setOnSelectListener { position: Int ->
            mViewModel.updateCopyMode(copyModes.getOrNull(position).ifNull())
        }
        // Both percentage fields accept whole numbers in the same 5 to 95 range that the sliders
        // use and that validateInputs enforces.
        mBinding.layoutRiskManagement.etStopLoss.onlyInputInt(5, 95)
        mBinding.layoutRiskManagement.etTakeProfit.onlyInputInt(5, 95)
        // Observers must be registered before the next line pushes the initial copy mode, so that
        // the mode's visibility, checkbox and submit-button setup runs on first display.
        observeViewModel()
        mViewModel.updateCopyMode(copyModes.getOrNull(copyModeIndexOf(savedCopyMode)).ifNull())
    }

    override fun initData() {
        super.initData()
        mBinding.layoutRiskManagement.seekBarTakeProfit.initSeekBar(5, 95, 35, "5%", "95%", "35%")
        // No detail has loaded yet, so stopLossPercent is empty and the slider starts at 65. The
        // load response calls initSeekBar again with the strategy's default.
        mBinding.layoutRiskManagement.seekBarStopLoss.initSeekBar(5, 95, stopLossPercent.ifEmpty { "65" }.toIntCatching(), "-5%", "-95%", "")
        // Shows an initial estimate before any data arrives. Both the investment and the stop loss
        // may still be empty here.
        updateStopLossEstimate()
        /**拉详情*/
        mViewModel.loadStrategyCopy(strategyId.ifNull(), accountId)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_st_strategy_copy
    }

    override fun createViewModel(): StStrategyCopyViewModel? {
        return getActivityViewModel(this, StStrategyCopyViewModel::class.java)
    }

    private fun observeViewModel() {
        // A non-"200" code only shows the message and the form stays as it was. A strategy flagged
        // offLine gets a single-button dialog that closes the screen.
        mViewModel.loadLiveData.observe(this) { data: StStrategyCopyLoadData ->
            if (data.code != "200") {
                data.msg.toast()
            } else if (data.data?.offLine == true) {
                GenericDialog.Builder().setContent(getString(R.string.this_strategy_has_signal_provider))
                    .setConfirmText(getString(R.string.ok))
                    .setSingleButton(true)
                    .setOnConfirmListener { finish() }
                    .show(this)
            } else {
                val bean = data.data
                ImageLoader.loadImage(this@StStrategyCopyActivity, bean?.avatar.ifNull(), mBinding.layoutStrategy.ivAvatar, R.mipmap.ic_launcher)
                // Falls back to 65 when the detail gives no default. setText then runs the
                // stop-loss watcher, which refreshes the slider and the estimate.
                stopLossPercent = bean?.stopLossDefaultPercentage.ifNullDefault("65")
                mBinding.layoutRiskManagement.tvSlValue.text = "$stopLossPercent%"
                mBinding.layoutRiskManagement.etStopLoss.setText(stopLossPercent)
                mBinding.layoutRiskManagement.seekBarStopLoss.initSeekBar(5, 95, stopLossPercent.ifEmpty { "65" }.toIntCatching(), "-5%", "-95%", "")
                mBinding.layoutStrategy.tvStrategyName.text = bean?.strategyName.ifNull()
                mBinding.layoutStrategy.tvStrategyId.text = "ID: ${bean?.strategyNo.ifNull()}"
                mBinding.layoutStrategy.tvReturnRate.text = "${bean?.returnRate.ifNullDouble().toString().numFormat()}%"
                mBinding.layoutStrategy.tvReturnRate.setTextColor(getReturnRateColor(bean?.returnRate.ifNullDouble()))
                mBinding.layoutStrategy.tvProfitShareValue.text = "${bean?.profitSharePercentage.ifNullDouble().toString().numFormat(0)}%"
                mBinding.layoutStrategy.tvSettlementCycle.text = getSettlementLabel(bean?.settlementCycle.ifNullInt())
                mBinding.layoutCopyMode.tvAvailableBalance.text =
                    "${getString(R.string.available_balance)}: ${freeMargin.currencyFormat(currency, false)} $currency"
                // Example: a server minimum of 0.005 becomes 0.01, and 0.2 stays 0.2. The field
                // starts at the minimum and accepts values from it up to 100.
                minFollowVolume = 0.01.coerceAtLeast(bean?.minFollowVolume.ifNullDouble())
                mBinding.layoutCopyMode.etFixedLots.setText(minFollowVolume.toString())
                mBinding.layoutCopyMode.etFixedLots.hint = "$minFollowVolume-100"
                mBinding.layoutCopyMode.etFixedLots.onlyNumberDecWithIntMax(minFollowVolume, 100)
                // Same flooring for multiples: a server value of 0 becomes 1, and the field
                // accepts whole numbers from it up to 10.
                minFollowMultiplier = 1.coerceAtLeast(bean?.minFollowMultiplier.ifNullInt())
                mBinding.layoutCopyMode.etFixedMultiples.setText(minFollowMultiplier.toString())
                mBinding.layoutCopyMode.etFixedMultiples.hint = "$minFollowMultiplier-10"
                mBinding.layoutCopyMode.etFixedMultiples.onlyInputInt(minFollowMultiplier, 10)
                minFollowAmount = bean?.minFollowAmount.ifNullDouble()
                // Pre-fills the minimum investment. This runs the investment watcher, which clamps
                // the value to freeMargin and recomputes both estimates.
                mBinding.layoutCopyMode.etInvestment.setText(minFollowAmount.numCurrencyFormat(currency))
                mBinding.layoutCopyMode.etInvestment.hint = "Min.${minFollowAmount.numCurrencyFormat(currency)}"
                // Sends the page-view analytics event. It runs only after a successful load,
                // because trackCopyDetail needs the loaded detail.
                trackCopyDetail()
            }
        }
        mViewModel.submitLiveData.observe(this) { data: StStrategyCopySubmitData ->
            if (data.code != "200") {
                data.msg.toast()
            } else {
                // Stores the submitted mode under the key initParam reads, so the next time the
                // screen opens it starts on the same mode.
                PreferenceHelper.putString(
                    "strategy_order_copy_mode", when (copyModeIndex) {
                        1 -> "FIXED_VOLUME"
                        2 -> "FIXED_MAGNIFICATION"
                        else -> "FORMULA"
                    }
                )
                // A non-empty reviewDeadline means the copy waits for the signal provider. The
                // dialog then shows the deadline date, and otherwise it says the position is being
                // set up.
                pendingReview = data.data?.reviewDeadline?.isNotEmpty() == true
                val submitDate: String? = if (pendingReview) data.data?.reviewDeadline else null
                GenericDialog.Builder().setIcon(ThemeManager.getInstance().getDrawableByAttr(this@StStrategyCopyActivity, R.attr.icon2FASuccessful))
                    .setTitle(getString(if (pendingReview) R.string.submit_successful else R.string.copy_successful))
                    .setContent(if (pendingReview) getString(
                        R.string.signal_provider_will_order_by_x,
                            formatDeadline(submitDate)
                        )else getString(R.string.the_copied_position_is_being_established_please_check_later))
                    .setSingleButton(true)
                    .setConfirmText(getString(R.string.ok))
                    .setOnConfirmListener {
                        // The sticky event names the orders tab to show, pending review or open.
                        // backTo then returns to MainActivity, presumably where that event is
                        // consumed.
                        val event =
                            if (pendingReview) "main_show_orders_item_st_positions_pending_review"
                            else "main_show_orders_item_st_positions_open"
                        EventCenter.getDefault().postSticky(StickyEvent(event))
                        ActivityStack.getInstance().backTo(MainActivity::class.java)
                    }
                    .show(this@StStrategyCopyActivity)
            }
        }
        // Maps the display text back to copyModeIndex and shows only the input row for that mode.
        // Modes 1 and 2 force both checkboxes off without touching the stored choices. Each branch
        // rebuilds the required-field set for the submit button.
        mViewModel.copyModeLiveData.observe(this) { copyModeText: String ->
            when (copyModeText) {
                getString(R.string.equivalent_used_margin) -> {
                    copyModeIndex = 0
                    mBinding.layoutCopyMode.llFixedLots.visibility = View.GONE
                    mBinding.layoutCopyMode.llFixedMultiples.visibility = View.GONE
                    mBinding.cbLotRoundUp.setChecked(lotRoundUp)
                    mBinding.cbCopyOpenTrade.setChecked(copyOpenTrades)
                    updateSubmitState()
                }

                getString(R.string.fixed_lots) -> {
                    copyModeIndex = 1
                    mBinding.layoutCopyMode.llFixedLots.visibility = View.VISIBLE
                    mBinding.layoutCopyMode.llFixedMultiples.visibility = View.GONE
                    mBinding.cbLotRoundUp.setChecked(false)
                    mBinding.cbCopyOpenTrade.setChecked(false)
                    updateSubmitState()
                }

                getString(R.string.fixed_multiples) -> {
                    copyModeIndex = 2
                    mBinding.layoutCopyMode.llFixedLots.visibility = View.GONE
                    mBinding.layoutCopyMode.llFixedMultiples.visibility = View.VISIBLE
                    mBinding.cbLotRoundUp.setChecked(false)
                    mBinding.cbCopyOpenTrade.setChecked(false)
                    updateSubmitState()
                }
            }
        }
        // Focus is cleared before the text is set, so a slider-driven change resets the field's
        // border through focusListener. The setText then runs the stop-loss watcher.
        mViewModel.stopLossLiveData.observe(this) { value: String ->
            mBinding.layoutRiskManagement.etStopLoss.clearFocus()
            mBinding.layoutRiskManagement.etStopLoss.setText(value)
        }
        mViewModel.takeProfitLiveData.observe(this) { value: String ->
            mBinding.layoutRiskManagement.etTakeProfit.clearFocus()
            mBinding.layoutRiskManagement.etTakeProfit.setText(value)
        }
        // takeProfitEnabled is set before updateSubmitState so the take-profit field joins or
        // leaves the required set. The closing setText runs the watcher, which updates the label,
        // slider and profit estimate, with an empty value showing "--".
        mViewModel.takeProfitEnableLiveData.observe(this) {
            takeProfitEnabled = it
            updateSubmitState()
            mBinding.layoutRiskManagement.llTakeProfit.alpha = if (it) 1f else 0.25f
            mBinding.layoutRiskManagement.etTakeProfit.isEnabled = it
            mBinding.layoutRiskManagement.seekBarTakeProfit.setEnable(it)
            if (it) {
                takeProfitPercent = takeProfitPercent.ifEmpty { "35" }
            } else {
                takeProfitPercent = ""
            }
            mBinding.layoutRiskManagement.etTakeProfit.setText(takeProfitPercent)
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ivLeft -> finish()
            // The tip and info clicks below each open the same kind of bottom sheet, with the
            // title and hint text for that topic.
            R.id.tvSettlement -> PopupBuilder.Builder(this@StStrategyCopyActivity).setNavigationBarColor(ThemeManager.getInstance().getColorByAttr(this@StStrategyCopyActivity, R.attr.color_cffffff_c272727))
                .asCustom(InfoBottomListXPopup(this@StStrategyCopyActivity, getString(R.string.settlement_frequency), arrayListOf(HintLocalData(getString(R.string.the_profit_sharing_amount_settlement_cycle))))).show()
            R.id.tvCopyMode, R.id.ivCopyModeTip -> PopupBuilder.Builder(this@StStrategyCopyActivity).setNavigationBarColor(ThemeManager.getInstance().getColorByAttr(this@StStrategyCopyActivity, R.attr.color_cffffff_c272727))
                .asCustom(InfoBottomListXPopup(this@StStrategyCopyActivity, getString(R.string.copy_mode), arrayListOf(
                    HintLocalData(copyModes[0], getString(R.string.about_copy_mode_equivalent_used_margin)),
                    HintLocalData(copyModes[1], getString(R.string.about_copy_mode_fixed_lots)),
                    HintLocalData(copyModes[2], getString(R.string.about_copy_mode_fixed_multiples)),
                ))).show()
            R.id.tvRiskManagement, R.id.ivRiskManagementTip -> PopupBuilder.Builder(this@StStrategyCopyActivity).setNavigationBarColor(ThemeManager.getInstance().getColorByAttr(this@StStrategyCopyActivity, R.attr.color_cffffff_c272727))
                .asCustom(InfoBottomListXPopup(this@StStrategyCopyActivity, getString(R.string.risk_management), arrayListOf(
                    HintLocalData(getString(R.string.stop_loss), getString(R.string.stop_loss_tips)),
                    HintLocalData(getString(R.string.take_profit), getString(R.string.set_the_take_when_the_stop_copying)),
                ))).show()
            R.id.tvLotRoundUp, R.id.ivLotRoundUpTip -> PopupBuilder.Builder(this@StStrategyCopyActivity).setNavigationBarColor(ThemeManager.getInstance().getColorByAttr(this@StStrategyCopyActivity, R.attr.color_cffffff_c272727))
                .asCustom(InfoBottomListXPopup(this@StStrategyCopyActivity, getString(R.string.lot_round_up), arrayListOf(HintLocalData(getString(R.string.lot_round_up_upon_you_and_selected_strategy))))).show()
            R.id.tvCopyOpenTrade -> PopupBuilder.Builder(this@StStrategyCopyActivity).setNavigationBarColor(ThemeManager.getInstance().getColorByAttr(this@StStrategyCopyActivity, R.attr.color_cffffff_c272727))
                .asCustom(InfoBottomListXPopup(this@StStrategyCopyActivity, getString(R.string.copy_opened_trades), arrayListOf(HintLocalData(getString(R.string.copy_opened_trades_tips))))).show()
            R.id.tvProfitSharing -> {
                val bundle1 = Bundle()
                // Opens the HTML page selected by this tradeType value.
                bundle1.putInt("tradeType", 24)
                openActivity(HtmlActivity::class.java, bundle1)
            }
            R.id.ivRiskManagementArrow -> {
                stopLossExpanded = !stopLossExpanded
                // Collapsed shows the summary and hides the full content, expanded does the
                // reverse, and the arrow turns 180 degrees when expanded.
                mBinding.layoutRiskManagement.llRiskSummary.visibility = if (!stopLossExpanded) View.VISIBLE else View.GONE
                mBinding.layoutRiskManagement.llRiskContent.visibility = if (!stopLossExpanded) View.GONE else View.VISIBLE
                mBinding.layoutRiskManagement.ivRiskManagementArrow.rotation = if (stopLossExpanded) 180f else 0f
            }
            R.id.llLotRoundUp -> {
                // Both toggles work only in mode 0. In other modes the checkbox stays off and a
                // toast explains why, so the submitted flag is false.
                if (copyModeIndex == 0) {
                    lotRoundUp = !lotRoundUp
                    mBinding.cbLotRoundUp.setChecked(lotRoundUp)
                } else {
                    getString(R.string.the_feature_is_used_margin_mode).toast()
                }
            }
            R.id.llCopyOpenTrade -> {
                if (copyModeIndex == 0) {
                    copyOpenTrades = !copyOpenTrades
                    mBinding.cbCopyOpenTrade.setChecked(copyOpenTrades)
                } else {
                    getString(R.string.the_feature_is_used_margin_mode).toast()
                }
            }
        }
    }

    private fun updateStopLossEstimate() {
        val invested = mBinding.layoutCopyMode.etInvestment.text.toString()
        // Example: investment "1000" and stop loss "65" give 1000 × 65 / 100 = 650.00. An empty
        // percentage counts as 0.
        val loss = invested.mathMul(stopLossPercent.ifEmpty { "0" }).mathDiv("100", 2)
        mBinding.layoutRiskManagement.tvEstimatedLoss.text = "${getString(R.string.estimated_loss)}: ${loss.textCurrencyFormat(currency)} $currency"
    }

    private fun updateTakeProfitEstimate() {
        val invested = mBinding.layoutCopyMode.etInvestment.text.toString()
        // Same calculation for profit. When take profit is off the percentage is empty, so the
        // estimate is 0.
        val profit = invested.mathMul(takeProfitPercent.ifEmpty { "0" }).mathDiv("100", 2)
        mBinding.layoutRiskManagement.tvEstimatedProfit.text = "${getString(R.string.estimated_profit)}: ${profit.textCurrencyFormat(currency)} $currency"
    }

    /**
     * Builds the list of fields that must be filled: the investment and stop loss always, fixed
     * lots only in mode 1, fixed multiples only in mode 2, and take profit only when it is on. The
     * list goes to the helper, bound to the submit button with submitOrder as its action. It runs
     * again whenever the mode or the take-profit switch changes.
     */
    private fun updateSubmitState() {
        val checks = arrayListOf<View>()
        checks.add(mBinding.layoutCopyMode.etInvestment)
        checks.add(mBinding.layoutRiskManagement.etStopLoss)
        if (copyModeIndex == 1) {
            checks.add(mBinding.layoutCopyMode.etFixedLots)
        }
        if (copyModeIndex == 2) {
            checks.add(mBinding.layoutCopyMode.etFixedMultiples)
        }
        if (takeProfitEnabled) {
            checks.add(mBinding.layoutRiskManagement.etTakeProfit)
        }
        helper.watchInputs(checks)
            .bindButton(mBinding.tvSubmit)
            .setOnSubmit { submitOrder() }
    }

    private fun normalizeInputs() {
        // Raises stop loss below 5 to "5", and take profit only while it is enabled. Each setText
        // runs that field's watcher, so the stored value, slider and estimate follow.
        if (mBinding.layoutRiskManagement.etStopLoss.text.toString().toIntCatching() < 5) {
            mBinding.layoutRiskManagement.etStopLoss.setText("5")
        }
        if (takeProfitEnabled && mBinding.layoutRiskManagement.etTakeProfit.text.toString().toIntCatching() < 5) {
            mBinding.layoutRiskManagement.etTakeProfit.setText("5")
        }
        // Drops focus from the whole window so no field keeps the focused border after the
        // keyboard closes.
        window?.decorView?.clearFocus()
    }

    /**
     * Checks run in a fixed order and stop at the first failure with its own toast. Example:
     * minFollowAmount 100 and investment "50" fail the first check, even if the stop loss is also
     * out of range.
     */
    private fun validateInputs(): Boolean {
        val investAmount = mBinding.layoutCopyMode.etInvestment.text.toString()
        val fixedVolume = mBinding.layoutCopyMode.etFixedLots.text.toString()
        val fixedMultiple = mBinding.layoutCopyMode.etFixedMultiples.text.toString()
        val stopLoss = stopLossPercent.toIntCatching()
        val takeProfitValue = takeProfitPercent.toIntCatching()
        if (investAmount.toDoubleCatching() < minFollowAmount) {
            getString(R.string.the_minimum_investment_x, "${minFollowAmount.numCurrencyFormat(currency)} $currency").toast()
            return false
        }
        if (investAmount.toDoubleCatching() > freeMargin) {
            getString(R.string.free_margin_is_not_enough).toast()
            return false
        }
        // Fixed lots and multiples are checked only in the mode that uses them. Leftover text in
        // hidden fields is ignored.
        if (copyModeIndex == 1 && fixedVolume.toDoubleCatching() < minFollowVolume) {
            getString(R.string.please_enter_a_valid_value).toast()
            return false
        }
        if (copyModeIndex == 2 && fixedMultiple.toDoubleCatching() < minFollowMultiplier) {
            getString(R.string.please_enter_a_valid_value).toast()
            return false
        }
        // Uses the stored stop-loss string rather than the field text. The watchers keep the two
        // the same.
        if (stopLoss !in 5..95) {
            getString(R.string.stop_loss_should_be_5_and_95).toast()
            return false
        }
        if (takeProfitEnabled && takeProfitValue !in 5..95) {
            getString(R.string.take_profit_should_be_5_and_95).toast()
            return false
        }
        return true
    }

    /**
     * Validation runs here and not only through the button helper, so minimums, free margin and
     * the 5 to 95 ranges are enforced at the moment of submitting.
     */
    private fun submitOrder() {
        if (!validateInputs()) {
            return
        }
        val investAmount = mBinding.layoutCopyMode.etInvestment.text.toString()
        val fixedVolume = mBinding.layoutCopyMode.etFixedLots.text.toString()
        val fixedMultiple = mBinding.layoutCopyMode.etFixedMultiples.text.toString()
        val params = hashMapOf(
            "strategyId" to strategyId.ifNull(),
            "accountId" to accountId,
            "copyMode" to when (copyModeIndex) {
                1 -> "FIXED_VOLUME"
                2 -> "FIXED_MAGNIFICATION"
                else -> "FORMULA"
            },
            "copyModeValue" to when (copyModeIndex) {
                1 -> fixedVolume.toDoubleCatching().toString()
                2 -> fixedMultiple.toIntCatching().toString()
                else -> ""
            },
            "followAmount" to investAmount.toDoubleCatching().toString(),
            "stopLossPercentage" to stopLossPercent,
            "takeProfitPercentage" to if (takeProfitEnabled) takeProfitPercent else "",
            "minVolRoundup" to mBinding.cbLotRoundUp.isChecked.toString(),
            "copyExistingPositions" to mBinding.cbCopyOpenTrade.isChecked.toString(),
        )
        mViewModel.submitCopy(params)

        // The click event is sent right after the request starts, whatever the server later
        // replies.
        trackCopyDetail(true)
    }

    /**
     * Sends a view event after load, or a click event with the chosen settings when isSubmit is
     * true. It does nothing when no detail has loaded.
     */
    private fun trackCopyDetail(isSubmit: Boolean = false) {
        val data = mViewModel.loadLiveData.value?.data ?: return
        val json = JSONObject()
        json.put("strategy_title", data.strategyName.ifNull())
        json.put("provider_name", "")
        json.put("provider_id", "")
        json.put("return_ratio", data.returnRate.ifNullDouble())
        json.put("return_type", "3M")
        json.put("profit_share", data.profitSharePercentage.ifNullDouble())
        json.put("settlement", when (data.settlementCycle) {
            1 -> "Daily"
            2 -> "Weekly"
            3 -> "Monthly"
            else -> ""
        })
        if (isSubmit) {
            json.put("copy_mode", when (copyModeIndex) {
                1 -> "Fixed Lots"
                2 -> "Fixed Multiples"
                else -> "Equivalent Used Margin"
            })
            json.put("investment_amount", mBinding.layoutCopyMode.etInvestment.text.toString())
            json.put("investment_currency", currency)
            // Percentages are sent as fractions, for example "65" becomes 0.65.
            json.put("stop_loss", stopLossPercent.mathDiv("100", 2).ifNull())
            // Reads the switch itself rather than takeProfitEnabled. The two agree, because the
            // observer sets takeProfitEnabled from the switch's value.
            json.put("take_profit", if (mBinding.layoutRiskManagement.switchTakeProfit.isChecked) takeProfitPercent.mathDiv("100", 2).ifNull() else "")
            json.put("is_lot_roundup", if (mBinding.cbLotRoundUp.isChecked) 1 else 0)
            json.put("is_copy_opened", if (mBinding.cbCopyOpenTrade.isChecked) 1 else 0)
            json.put("button_name", "Submit")
            AnalyticsTracker.track("CopyDetailPage_Click", json)
        } else {
            AnalyticsTracker.track("CopyDetailPage_View", json)
        }
    }

    private fun formatDeadline(reviewDeadline: String?): String {
        // A null or non-numeric deadline yields an empty string, so the dialog text simply has no
        // date.
        val timestamp = runCatching { reviewDeadline?.toLong() }.getOrNull() ?: return ""
        return TimeUtils.formatTime(timestamp, "dd/MM/yyyy")
    }

    private fun getReturnRateColor(value: Double): Int {
        // Zero counts as a non-negative return and gets the same color as gains.
        return if (value >= 0) {
            ContextCompat.getColor(this, R.color.c13b16f)
        } else {
            ContextCompat.getColor(this, R.color.cd2fc61)
        }
    }

    /**
     * Unknown cycle codes show an empty label, matching the empty "settlement" value in tracking.
     */
    private fun getSettlementLabel(value: Int): String {
        return when (value) {
            1 -> getString(R.string.daily)
            2 -> getString(R.string.weekly)
            3 -> getString(R.string.monthly)
            else -> ""
        }
    }

    /**
     * Reverse of the server codes written on submit. Any other or missing value, including an
     * empty preference, falls back to mode 0.
     */
    private fun copyModeIndexOf(mode: String?): Int {
        return when (mode) {
            "FIXED_VOLUME" -> 1
            "FIXED_MAGNIFICATION" -> 2
            else -> 0
        }
    }
}
