/*
 * Edits the copy-trading settings of a followed strategy: the copy mode, stop-loss and take-profit
 * percentages, slippage protection and lot round-up. onRestoreData puts the strategy and portfolio
 * ids from the intent into the view model, and initData2 requests the saved settings. The loaded
 * bean comes back through strategyCopySettingLiveData, and bindStrategyCopySetting fills the
 * inputs and the private state fields from it. Sliders, the take-profit switch and the mode
 * selector write to the view model, and its LiveData observers then rewrite the inputs. The
 * validator bound to the submit button calls submitUpdate, which checks the inputs and calls
 * strategyCopyUpdateApi; on success the choices are stored in SpManager and the screen closes.
 */
package cn.com.torrovo.trade.st.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.data.strategy.StStrategyCopyLoadBean
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.signals.stsignal.dialog.BottomGSTipDialog
import cn.com.torrovo.signals.stsignal.viewmodel.StStrategyCopyViewModel
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.BottomContentDialog
import cn.com.torrovo.widget.dialog.BottomInfoListDialog
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import kotlinx.coroutines.launch
import unnamed.UserSession
import unnamed.CheckState
import unnamed.EventBusInstance
import unnamed.EventBusSubscriber
import unnamed.EventPoster
import unnamed.ImageLoader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.StStrategyUpdateSettingsBinding
import unnamed.SymbolTextHelper
import unnamed.ToastUtils
import unnamed.bindDoubleRange
import unnamed.bindIntRange
import unnamed.booleanOrDefault
import unnamed.compare
import unnamed.divide
import unnamed.doubleOrDefault
import unnamed.editableToString
import unnamed.formatDecimal
import unnamed.formatScale
import unnamed.formatWithUnit
import unnamed.intOrDefault
import unnamed.multiply
import unnamed.ifNull
import unnamed.parseDouble
import unnamed.parseFloat
import unnamed.toIntSafe
import unnamed.parseIntOrDefault

/**
 * The copyMode field uses 0 for equivalent used margin ("FORMULA"), 1 for fixed lots
 * ("FIXED_VOLUME") and 2 for fixed multiples ("FIXED_MAGNIFICATION"). Event-bus registration
 * happens in onRestoreData and is undone in onDestroy. The activity passes itself as the click
 * listener for its tip views, so onClick handles them.
 */
open class StStrategyUpdateSettingsActivityMain<VB : StStrategyUpdateSettingsBinding, VM : StStrategyCopyViewModel> : BaseMvvmActivity<VB, VM>(),EventBusSubscriber {

    /**
     * Sets up static text and input limits before any data is loaded. The stop-loss and
     * take-profit inputs get the same 5–95 bounds that checkInputValidity enforces at submit time.
     */
    override fun initView() {
        val detailsText=getString(R.string.details)
        val color=ContextCompat.getColor(this,R.color.ce35728)
        // The localized "details" word is appended to the discrepancy sentence. The next call
        // passes that same string to addLink, so the two values must stay identical.
        binding.copyModeSection.discrepancyText.text=getString(R.string.discrepancies_between_copiers_different_order_sizes) +" $detailsText"
        binding.copyModeSection.discrepancyText.addLink(detailsText,color, false) {
            showLeverageTipDialog()
        }
        binding.copyModeSection.discrepancyIcon.visibility=View.GONE
        binding.slippageSection.slippageHintGroup.visibility=View.GONE
        binding.stopLossSection.stopLossLabel.text=getString(R.string.majuscule_sl)+":"
        binding.stopLossSection.takeProfitLabel.text=getString(R.string.majuscule_tp)+":"

        binding.stopLossSection.stopLossInput.hint= SymbolTextHelper.wrapWithSymbol("5-95","-")
        binding.stopLossSection.takeProfitInput.hint= SymbolTextHelper.wrapWithSymbol("5-95","-")

        // These limits only constrain typing. The lower bound is also raised by clampInputsOnHide,
        // and both bounds are checked again in checkInputValidity.
        binding.stopLossSection.stopLossInput.bindIntRange(5, 95)
        binding.stopLossSection.takeProfitInput.bindIntRange(5, 95)

    }

    /**
     * Connects the view-model outputs to UI handlers. Several of these LiveData values are
     * produced from this screen's own widgets, so changes make a round trip through the view
     * model.
     */
    override fun onInitListener() {
        super.onInitListener()
        viewModel.run {
            // Fires once the settings request started in initData2 returns, and fills the whole
            // form.
            strategyCopySettingLiveData.observe(this@StStrategyUpdateSettingsActivityMain){
                bindStrategyCopySetting(it)
            }
            // The successful update response opens the confirmation dialog, which persists the
            // choices and closes the screen.
            strategySettingSubmitLiveData.observe(this@StStrategyUpdateSettingsActivityMain){
                showUpdateSuccessDialog(it)
            }
            // Receives the copy mode as its localized display name, not as an index;
            // onCopyModeNameChanged matches on those strings.
            currentMode.observe(this@StStrategyUpdateSettingsActivityMain){
                onCopyModeNameChanged(it)
            }
            // Slider movements reach the view model through setSL and setTP and come back here to
            // overwrite the text inputs. The inputs' text watchers then update the labels and
            // estimates.
            stoplossValue.observe(this@StStrategyUpdateSettingsActivityMain){
                onStopLossValueChanged(it)
            }
            takeProfitValue.observe(this@StStrategyUpdateSettingsActivityMain){
                onTakeProfitValueChanged(it)
            }
            takeProfitEnable.observe(this@StStrategyUpdateSettingsActivityMain){
                // Toggling take profit rebuilds the validated input list and enables or disables
                // the take-profit controls.
                onTakeProfitEnableChanged(it)
            }
            // The collector is tied to lifecycleScope, so it stops with the activity. Only
            // DataEvent items are handled, and among those only the offline tag. Its dialog has a
            // single button that finishes the screen.
            lifecycleScope.launch {
                eventFlow.collect{
                    when(it){
                        is DataEvent->{
                            when(it.tag){
                                "event_tag_strategy_copy_offline"->{
                                    //策略下架
                                    CenterActionDialog.CenterActionDialogBuilder(this@StStrategyUpdateSettingsActivityMain)
                                        .setContent(getString(R.string.this_strategy_has_signal_provider))
                                        .setSingleButtonText(getString(R.string.ok))
                                        .setSingleButton(true)
                                        .setOnSingleButtonListener{
                                            finish()
                                        }.build().show()
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Note the inverted layout: when this is true, expandableContent is hidden and riskContent is
     * shown (see the riskArrow branch of onClick).
     */
    private var riskExpanded = false
    /**
     * Decides whether the take-profit input is validated, clamped and sent. When it is false, an
     * empty take-profit string is submitted.
     */
    private var takeProfitEnabled = false
    /**
     * Holds 0, 1 or 2 as described on the class. It is set from the loaded bean and from
     * onCopyModeNameChanged.
     */
    private var copyMode = 0
    /**
     * A colour resource id, not a colour value; getProfitColor resolves it with ContextCompat.
     */
    private val redColor = R.color.ce35728
    /**
     * Read once per activity instance and reused by both estimate labels.
     */
    private val currencySymbol by lazy {
        loadCurrencySymbol()
    }
    /**
     * The list order defines the index mapping used by the selector: position 0 is equivalent used
     * margin, 1 is fixed lots and 2 is fixed multiples, matching copyMode.
     */
    private val copyModeList: List<String> by lazy {
        createCopyModeOptions()
    }
    /**
     * A single CheckState instance; every call to setupValidation reuses it.
     */
    private val validator by lazy { createValidator() }
    /**
     * Kept equal to the stop-loss input's text by its watcher. It is sent as-is as
     * stopLossPercentage.
     */
    private var stopLossPercentage = "35"
    /**
     * An empty value means take profit is off. onTakeProfitEnableChanged fills in "35" when the
     * feature is enabled with no value.
     */
    private var takeProfitPercentage = ""
    /**
     * Sent only when viewModel.slippageProtectionVisible is true. When visible, it is overwritten
     * from the bean.
     */
    private var slippageProtectionEnabled = true
    /**
     * The value submitted as enableMinVol. The fixed-lots and fixed-multiples modes force it to
     * false.
     */
    private var lotRoundUpEnabled = true
    /**
     * Remembers the user's round-up choice in margin mode. Switching back to mode 0 restores
     * lotRoundUpEnabled from it after a fixed mode has forced false.
     */
    private var defaultLotRoundUp = true

    /**
     * The ids must be assigned before initShareFollowStrategyData runs, because that call and the
     * later settings request read them from the view model. A missing extra falls back to the
     * empty default given to getString.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        EventBusInstance.getInstance().register(this)
        viewModel.strategyId = intent?.extras?.getString("strategy_id", "").ifNull()
        viewModel.portfolioId = intent?.extras?.getString("portfolio_id", "").ifNull()
        viewModel.initShareFollowStrategyData()
    }

    /**
     * Return is (totalHistoryProfit + profit) / investmentAmount × 100. For example, 20 + 5 over
     * "500" gives 5.0. When investmentAmount is not greater than "0", the text shows "∞", but ret
     * is still computed with Double division (a zero divisor yields Infinity or NaN) and is used
     * only for the colour.
     */
    override fun refreshData() {
        viewModel.shareStrategyData?.run {
            val ret = (totalHistoryProfit + profit) / (investmentAmount?.parseDouble() ?: 0.0) * 100
            binding.strategyInfoSection.profitText.text = if (investmentAmount.compare("0") == 1) ret.formatScale("2") + "%" else "∞"
            binding.strategyInfoSection.profitText.setTextColor(getProfitColor(ret))
        }
    }

    /**
     * Both sliders use 5 and 95, the same bounds as the inputs and checkInputValidity, and 35
     * matches the default stop-loss percentage.
     */
    override fun initData2() {
        super.initData2()
        binding.stopLossSection.stopLossSlider.setData(5, 95, 35, "-5%", "-95%", "")
        binding.stopLossSection.takeProfitSlider.setData(5, 95, 35, "5%", "95%", "35%")
        viewModel.shareStrategyData?.run {
            // Same formula as refreshData.
            val ret:Double = (totalHistoryProfit + profit) / (investmentAmount?.parseDouble() ?: 0.0) * 100
            binding.strategyInfoSection.profitText.text = if (investmentAmount.compare("0") == 1) ret.formatScale("2") + "%" else "∞"
            binding.strategyInfoSection.profitText.setTextColor(getProfitColor(ret))
        }
        // The result arrives asynchronously through strategyCopySettingLiveData, which triggers
        // bindStrategyCopySetting.
        viewModel.strategyCopySettingsApi("Following",viewModel.portfolioId)
    }

    /**
     * Attaches all interactive behaviour after initialisation. Text watchers keep the percentage
     * fields, labels, sliders and estimates in sync, while click and switch handlers change the
     * local flags.
     */
    override fun onAfterInit() {
        super.onAfterInit()
        binding.run {
            refreshLayout.setEnableLoadMore(false)
            // A pull-to-refresh only ends the refresh indicator; see onRefresh.
            refreshLayout.setOnRefreshListener {
                onRefresh(it)
            }
            strategyInfoSection.profitSharingTip.setOnClickListener(this@StStrategyUpdateSettingsActivityMain)
            strategyInfoSection.settlementTip.setOnClickListener(this@StStrategyUpdateSettingsActivityMain)
            copyModeSection.copyModeTipView.setOnClickListener(this@StStrategyUpdateSettingsActivityMain)
            copyModeSection.copyModeHelpIcon.setOnClickListener(this@StStrategyUpdateSettingsActivityMain)
            // All five numeric inputs share one focus listener that swaps their background between
            // the focused and unfocused shapes.
            copyModeSection.lotsInput.onFocusChangeListener = focusChangeListener
            copyModeSection.multiplesInput.onFocusChangeListener = focusChangeListener
            copyModeSection.usedMarginInput.onFocusChangeListener = focusChangeListener
            copyModeSection.qualifyFundText.setOnClickListener(this@StStrategyUpdateSettingsActivityMain)
            stopLossSection.qualifyAboveText.setOnClickListener(this@StStrategyUpdateSettingsActivityMain)
            stopLossSection.riskManagementTip.setOnClickListener(this@StStrategyUpdateSettingsActivityMain)
            stopLossSection.riskManagementLabel.setOnClickListener(this@StStrategyUpdateSettingsActivityMain)
            stopLossSection.stopLossInput.onFocusChangeListener = focusChangeListener
            stopLossSection.takeProfitInput.onFocusChangeListener = focusChangeListener
            stopLossSection.riskArrow.setOnClickListener(this@StStrategyUpdateSettingsActivityMain)
            slippageSection.slippageLabel.setOnClickListener(this@StStrategyUpdateSettingsActivityMain)
            slippageSection.slippageIcon.setOnClickListener(this@StStrategyUpdateSettingsActivityMain)
            slippageSection.lotRoundUpLabel.setOnClickListener(this@StStrategyUpdateSettingsActivityMain)
            slippageSection.lotRoundUpIcon.setOnClickListener(this@StStrategyUpdateSettingsActivityMain)
            // Lets clampInputsOnHide raise too-small percentages when the listener reports 0.
            KeyboardUtil.registerSoftInputChangedListener(this@StStrategyUpdateSettingsActivityMain){
                onKeyboardHidden(it)
            }
            stopLossSection.stopLossInput.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                // Every edit, whether typed or written by onStopLossValueChanged, updates the
                // stored percentage, the percent label, the slider position and the estimated
                // loss, in that order. The estimate must come after the field is updated because
                // updateEstimatedLoss reads the field.
                override fun afterTextChanged(s: Editable?) {
                    stopLossPercentage = s.editableToString().toString()
                    stopLossSection.stopLossPercentText.text = "$stopLossPercentage%"
                    stopLossSection.stopLossSlider.setProgress(stopLossPercentage.toIntSafe())
                    updateEstimatedLoss()
                }
            })
            stopLossSection.takeProfitInput.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    takeProfitPercentage = s.editableToString().toString()
                    // An empty take-profit value, which is what a disabled take profit produces,
                    // shows "--" instead of "%".
                    stopLossSection.takeProfitPercentText.text = if (takeProfitPercentage.isEmpty()) "--" else "$takeProfitPercentage%"
                    stopLossSection.takeProfitSlider.setProgress(takeProfitPercentage.toIntSafe())
                    updateEstimatedProfit()
                }
            })
            copyModeSection.multiplesInput.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                // A leading dot gets a zero prepended, so ".5" becomes "0.5" and the cursor moves
                // to the end. setText re-enters this watcher with "0.5", which no longer starts
                // with ".", so the rewrite happens only once. A value that parses to 0f is shown
                // as "1" in the description, while "2.5" is shown as "2.5".
                override fun afterTextChanged(s: Editable?) {
                    var multiples = s.editableToString().toString()
                    if (multiples.startsWith(".")) {
                        multiples = "0$multiples"
                        copyModeSection.multiplesInput.setText(multiples)
                        copyModeSection.multiplesInput.setSelection(multiples.length)
                    }
                    val ret = multiples.parseFloat()
                    copyModeSection.positionOpenedText.text = getString(R.string.the_position_opened_x_the_strategy, if (ret == 0f) "1" else ret.toString())
                }
            })
            copyModeSection.usedMarginInput.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                // Any text starting with "." or "0" is cleared, so "0.5" and "05" both become
                // empty. Clearing re-enters this watcher with "", which passes through unchanged.
                // The label shows the parsed Float's toString, for example "1.5".
                override fun afterTextChanged(s: Editable?) {
                    var usedMargin = s.editableToString().toString()
                    if (usedMargin.startsWith(".") || usedMargin.startsWith("0")) {
                        copyModeSection.usedMarginInput.setText("")
                        usedMargin = ""
                    }
                    val ret = usedMargin.parseFloat()
                    copyModeSection.marginPercentageText.text = getString(R.string.the_margin_percentage_x_strategys_default, "$ret")
                }
            })

            // Slider positions go to the view model as strings. The stop-loss and take-profit
            // value observers then write them back into the inputs.
            stopLossSection.stopLossSlider.setProgressCallBack {
                onStopLossSliderChanged(it)
            }
            stopLossSection.takeProfitSlider.setProgressCallBack {
                onTakeProfitSliderChanged(it)
            }
            // Only the view model is updated here. The take-profit controls change when the
            // takeProfitEnable observer calls onTakeProfitEnableChanged.
            stopLossSection.takeProfitSwitch.setStateChangeListener {
                onTakeProfitSwitchChanged(it)
            }
            slippageSection.slippageSwitch.setOnClickListener {
                onTakeProfitSwitchClick(it)
            }
            slippageSection.lotRoundUpSwitch.setOnClickListener {
                onLotRoundUpClick(it)
            }
        }
    }

    /**
     * The layout argument is not used. Nothing is reloaded; the refresh indicator is just finished
     * with a 100 ms delay.
     */
    private fun onRefresh(layout: RefreshLayout) {
        binding.refreshLayout.finishRefresh(100)
    }

    /**
     * Clamping runs only when the soft-input listener reports exactly 0; any other value is
     * ignored.
     */
    private fun onKeyboardHidden(i: Int) {
        if (i == 0) {
            clampInputsOnHide()
        }
    }

    /**
     * Takes the slider's integer progress, for example 40 becomes "40", which comes back as the
     * stop-loss input text through stoplossValue.
     */
    private fun onStopLossSliderChanged(progress: Int) {
        viewModel.setSL(progress.toString())
    }

    private fun onTakeProfitSliderChanged(progress: Int) {
        viewModel.setTP(progress.toString())
    }

    /**
     * The local takeProfitEnabled flag is not changed here; it is updated by
     * onTakeProfitEnableChanged.
     */
    private fun onTakeProfitSwitchChanged(enabled: Boolean) {
        viewModel.takeProfitEnabl=enabled
    }

    /**
     * Flips the slippage-protection flag and mirrors it on the switch by hand, then reports the
     * click to the analytics tracker.
     */
    private fun onTakeProfitSwitchClick(view: View) {
        slippageProtectionEnabled = !slippageProtectionEnabled
        binding.slippageSection.slippageSwitch.setChecked(slippageProtectionEnabled)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Round-up can only be toggled in copy mode 0. The new value is also saved in
     * defaultLotRoundUp so that leaving and re-entering margin mode keeps it. In the other modes
     * the switch is left as it is and a toast explains why.
     */
    private fun onLotRoundUpClick(view: View) {
        if (copyMode == 0) {
            lotRoundUpEnabled = !lotRoundUpEnabled
            defaultLotRoundUp = lotRoundUpEnabled
            binding.slippageSection.lotRoundUpSwitch.setChecked(lotRoundUpEnabled)
        } else {
            ToastUtils.showToast(getString(R.string.the_feature_is_used_margin_mode))
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Opened from the "details" link added in initView.
     */
    private fun showLeverageTipDialog() {
        val tip = buildLeverageTipText()
        BottomContentDialog.BottomContentDialogBuilder(this)
            .setTitle(getString(R.string.equivalent_used_margin))
            .setContent(tip)
            .build().show()
    }

    /**
     * Builds the dialog body as separate localized paragraphs, with an empty line between groups.
     * The two leverage values come from the view model at the time of the call. The builder is
     * wrapped in a SpannedString.
     */
    private fun buildLeverageTipText(): SpannedString {
        val text = SpannableStringBuilder().apply {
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
        }.let {
            SpannedString(it)
        }
        return text
    }

    /**
     * A property initializer, so it exists before onAfterInit assigns it to the inputs.
     */
    private val focusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
        updateFocusBackground(view, hasFocus)
    }

    /**
     * Runs for both focus gain and focus loss, so clearing focus (as in clampInputsOnHide or the
     * value observers) restores the plain background.
     */
    private fun updateFocusBackground(view: View?, hasFocus: Boolean) {
        view?.setBackgroundResource(
            if (hasFocus) R.drawable.draw_shape_stroke_c1e1e1e_cebffffff_solid_c0a1e1e1e_c262930_r10
            else R.drawable.draw_shape_c0a1e1e1e_c262930_r10
        )
    }

    /**
     * Registers with the validator the inputs that matter for the current state: stop loss always,
     * the one input of the active copy mode, and take profit only when enabled. Because that set
     * changes, this runs again after every mode change and take-profit toggle. When all registered
     * inputs are valid, the submit button calls submitUpdate.
     */
    private fun setupValidation() {
        val listView= mutableListOf<View>()
        listView.add(binding.stopLossSection.stopLossInput)
        if (copyMode == 1) {
            listView.add(binding.copyModeSection.lotsInput)
        } else if (copyMode == 2) {
            listView.add(binding.copyModeSection.multiplesInput)
        }else{
            listView.add(binding.copyModeSection.usedMarginInput)
        }
        if (takeProfitEnabled)
            listView.add(binding.stopLossSection.takeProfitInput)
        validator.check(listView).bindButton(binding.submitButton).onAllValid {
            submitUpdate()
        }
    }

    /**
     * Nothing is sent unless checkInputValidity passes.
     */
    private fun submitUpdate() {
        if (checkInputValidity()) {
            val lotsStr = binding.copyModeSection.lotsInput.text.toString()
            val multiplesStr = binding.copyModeSection.multiplesInput.text.toString()
            val marginStr = binding.copyModeSection.usedMarginInput.text.toString()
            // Only the active mode's value is sent, parsed as a Double, so "2" is sent as "2.0".
            // The stop-loss string is sent as typed, and take profit is sent as empty when
            // disabled.
            val params: HashMap<String, String> = hashMapOf(
                "portfolioId" to viewModel.portfolioId,
                "copyMode" to when (copyMode) {
                    1 -> "FIXED_VOLUME"
                    2 -> "FIXED_MAGNIFICATION"
                    else -> "FORMULA"
                },
                "copyModeValue" to when (copyMode) {
                    1 -> lotsStr.parseDouble().toString()
                    2 -> multiplesStr.parseDouble().toString()
                    else -> marginStr.parseDouble().toString()
                },
                "stopLossPercentage" to stopLossPercentage,
                "takeProfitPercentage" to if (takeProfitEnabled) takeProfitPercentage else "",
                "enableMinVol" to lotRoundUpEnabled.toString()
            )
            // The slippage key is added only when the option was visible, matching the visibility
            // rule in bindStrategyCopySetting.
            if (viewModel.slippageProtectionVisible) {
                params["slippageProtection"] = slippageProtectionEnabled.toString()
            }
            viewModel.strategyCopyUpdateApi(params)
        }
    }

    /**
     * Runs only after a successful update. It stores the submitted mode string and slippage flag,
     * and in margin mode the parsed margin value as a string (for example "1.5"). The dialog's
     * button posts "change_of_st_copy_trading_orders" on the event poster before finishing.
     */
    private fun showUpdateSuccessDialog(s:String) {
        SpManager.setStrategyOrderCopyMode(
            when (copyMode) {
                1 -> "FIXED_VOLUME"
                2 -> "FIXED_MAGNIFICATION"
                else -> "FORMULA"
            }
        )
        SpManager.setStrategyOrderSlippageProtectionStatus(slippageProtectionEnabled)
        if (copyMode == 0) {
            SpManager.setFormulaCopyMode(binding.copyModeSection.usedMarginInput.text.toString().parseFloat().toString())
        }
        CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this@StStrategyUpdateSettingsActivityMain)
            .setLottieIcon(R.raw.lottie_dialog_ok)
            .setTitle(getString(R.string.update_successful))
            .setEndText(getString(R.string.ok))
            .setSingleButton(true)
            .setOnSingleButtonListener {
                EventPoster.getDefault().post("change_of_st_copy_trading_orders")
                finish()
            }
            .build().show()
    }

    /**
     * Estimated loss is investmentAmount × stopLossPercentage ÷ 100 using the string arithmetic
     * helpers, with 2 passed to divide. For example, 1000 and "35" give 350. An empty percentage
     * counts as "0".
     */
    private fun updateEstimatedLoss() {
        val est = (viewModel.investmentAmount).toString().multiply(if (stopLossPercentage.isEmpty()) "0" else stopLossPercentage).divide("100", 2)
        binding.stopLossSection.estimatedLossText.text = getString(R.string.estimated_loss) +": ${est.formatWithUnit(currencySymbol)} $currencySymbol"
    }

    /**
     * Same formula with the take-profit percentage: 1000 and "20" give 200. A disabled, empty take
     * profit gives 0.
     */
    private fun updateEstimatedProfit() {
        val est = (viewModel.investmentAmount).toString().multiply(if (takeProfitPercentage.isEmpty()) "0" else takeProfitPercentage).divide("100", 2)
        binding.stopLossSection.estimatedProfitText.text = getString(R.string.estimated_profit) +": ${est.formatWithUnit(currencySymbol)} $currencySymbol"
    }

    private fun loadCurrencySymbol(): String {
        return UserSession.getCurrency()
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns false. First, the
     * active mode's value must not be below the view model's minimum; margin mode also clears its
     * input on failure. Then stop loss must be within 5–95 inclusive, so "3" or "96" fails. Take
     * profit is checked the same way, but only when enabled.
     */
    private fun checkInputValidity(): Boolean {
        val lotsStr = binding.copyModeSection.lotsInput.text.toString()
        val multiplesStr = binding.copyModeSection.multiplesInput.text.toString()
        val marginStr = binding.copyModeSection.usedMarginInput.text.toString()
        val stopLoss = stopLossPercentage.toIntSafe()
        val takeProfit = takeProfitPercentage.toIntSafe()

        if (copyMode == 1) {
            if (lotsStr.parseDouble() <  viewModel.minLots) {
                ToastUtils.showToast(getString(R.string.please_enter_a_valid_value))
                return false
            }
        } else if (copyMode == 2) {
            if (multiplesStr.parseDouble() <  viewModel.minMultiples) {
                ToastUtils.showToast(getString(R.string.please_enter_a_valid_value))
                return false
            }
        } else if(copyMode == 0){
            if (marginStr.parseDouble() <  viewModel.minUsedMarginMultiples) {
                binding.copyModeSection.usedMarginInput.setText("")
                ToastUtils.showToast(getString(R.string.please_enter_a_valid_value))
                return false
            }
        }
        if (stopLoss < 5 || stopLoss > 95) {
            ToastUtils.showToast(getString(R.string.stop_loss_should_be_5_and_95))
            return false
        }
        if (takeProfitEnabled && (takeProfit < 5 || takeProfit > 95)) {
            ToastUtils.showToast(getString(R.string.take_profit_should_be_5_and_95))
            return false
        }
        return true
    }

    /**
     * Only the lower bound is applied: a stop loss of "3" becomes "5", and take profit is raised
     * the same way only when enabled. Clearing focus afterwards triggers the shared focus
     * listener, which resets the input backgrounds.
     */
    private fun clampInputsOnHide() {
        val stopLossStr = binding.stopLossSection.stopLossInput.text.toString()
        val stopLoss = stopLossStr.toIntSafe()
        if (stopLoss < 5) {
            binding.stopLossSection.stopLossInput.setText("5")
        }
        if (takeProfitEnabled) {
            val takeProfitStr = binding.stopLossSection.takeProfitInput.text.toString()
            val takeProfit = takeProfitStr.toIntSafe()
            if (takeProfit < 5) {
                binding.stopLossSection.takeProfitInput.setText("5")
            }
        }
        window?.decorView?.clearFocus()
    }

    /**
     * Handles the taps on every view that registered the activity as its click listener in
     * onAfterInit, choosing a branch by view id. Each branch opens a help dialog or page, except
     * riskArrow, which toggles the risk section. Every tap is then reported to the analytics
     * tracker.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // Opens HtmlActivity with tradeType 24 in the bundle.
            R.id.profitSharingTip -> {
                val bundle=Bundle()
                bundle.putInt("tradeType",24)
                startActivityDelayed(HtmlActivity::class.java, bundle)
            }
            R.id.settlementTip -> {
                val hintData= HintLocalData(getString(R.string.the_profit_sharing_amount_settlement_cycle))
                BottomInfoListDialog.BottomInfoListDialogBuilder(this)
                    .setTitle(getString(R.string.settlement_frequency))
                    .setDataList(mutableListOf(hintData))
                    .build().show()
            }
            R.id.copyModeHelpIcon, R.id.copyModeTipView -> {
                val datas = mutableListOf(
                    HintLocalData(getString(R.string.equivalent_used_margin), getString(R.string.about_copy_mode_equivalent_used_margin)),
                    HintLocalData(getString(R.string.fixed_lots), getString(R.string.about_copy_mode_fixed_lots)),
                    HintLocalData(getString(R.string.fixed_multiples), getString(R.string.about_copy_mode_fixed_multiples))
                )
                BottomInfoListDialog.BottomInfoListDialogBuilder(this).setTitle(getString(R.string.copy_mode)).setDataList(datas).build().show()
            }
            R.id.qualifyFundText -> {
                BottomGSTipDialog.Builder(this, BottomGSTipDialog.TipType.BALANCE)
                    .setContent(getString(R.string.growth_shield_fund_eligible_funds))
                    .build()
                    .show()
            }
            R.id.qualifyAboveText -> {
                BottomGSTipDialog.Builder(this, BottomGSTipDialog.TipType.STOPLOSS)
                    .setContent(getString(R.string.growth_shield_can_for_example))
                    .build()
                    .show()
            }
            R.id.riskManagementTip, R.id.riskManagementLabel -> {
                BottomInfoListDialog.BottomInfoListDialogBuilder(this).setTitle(getString(R.string.risk_management)).setDataList(
                    mutableListOf(
                        HintLocalData(getString(R.string.stop_loss),getString(R.string.stop_loss_tips)),
                        HintLocalData(getString(R.string.take_profit),getString(R.string.set_the_take_when_the_stop_copying))
                    )).build().show()
            }
            R.id.slippageIcon,R.id.slippageLabel->{
                val hintLis= mutableListOf(
                    HintLocalData(getString(R.string.with_the_slippage_copiers_reducing_minor_type_variations))
                )
                BottomInfoListDialog.BottomInfoListDialogBuilder(this)
                    .setTitle(getString(R.string.slippage_protection))
                    .setDataList(hintLis)
                    .build().show()
            }
            R.id.lotRoundUpIcon,R.id.lotRoundUpLabel->{
                val hintLis= mutableListOf(
                    HintLocalData(getString(R.string.lot_round_up_upon_you_and_selected_strategy))
                )
                BottomInfoListDialog.BottomInfoListDialogBuilder(this)
                    .setTitle(getString(R.string.lot_round_up))
                    .setDataList(hintLis)
                    .build().show()
            }
            R.id.riskArrow -> {
                riskExpanded = !riskExpanded
                // The expanded state hides expandableContent and shows riskContent. The next line
                // reads the visibility just set, so qualifyAboveText appears only for a
                // profit-shield strategy while expandableContent is visible.
                binding.stopLossSection.expandableContent.visibility = if (riskExpanded) View.GONE else View.VISIBLE
                binding.stopLossSection.qualifyAboveText.visibility=if (viewModel.profitShieldStrategy && binding.stopLossSection.expandableContent.visibility==View.VISIBLE) View.VISIBLE else View.GONE
                binding.stopLossSection.riskContent.visibility = if (riskExpanded) View.VISIBLE else View.GONE
                // The arrow is turned 180 degrees while expanded and returned to 0 when collapsed.
                binding.stopLossSection.riskArrow.rotation = if (riskExpanded) 180f else 0f
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * A null bean still runs this method: the ifNull and OrDefault helpers supply the fallbacks.
     * All three mode inputs first get their minimums, hints and ranges. After copyMode is parsed,
     * only the active mode's input is overwritten with copyModeValue, while the other two keep
     * their minimums.
     */
    private fun bindStrategyCopySetting(bean: StStrategyCopyLoadBean?) {
        binding.copyModeSection.selfLeverageText.text=getString(R.string.your_leverage_ratio_x,viewModel.selfLeverage)
        binding.copyModeSection.strategyLeverageText.text=getString(R.string.strategy_leverage_ratio_x,viewModel.strategyLeverage)
        ImageLoader.loadImage(this,bean?.avatar.ifNull(),binding.strategyInfoSection.avatarImage, com.brand.config.R.mipmap.ic_launcher)
        binding.strategyInfoSection.nicknameText.text=bean?.nickname.ifNull()
        binding.strategyInfoSection.strategyIdLabel.text=getString(R.string.strategy_id)+"："
        binding.strategyInfoSection.strategyNoText.text=bean?.strategyNo.ifNull()
        // The percentage from the bean is formatted with no decimal places and followed by "%".
        binding.strategyInfoSection.profitShareText.text=bean?.profitSharePercentage.doubleOrDefault().toString().formatDecimal(0)+"%"
        binding.strategyInfoSection.settlementText.text=getSettlementText(bean?.settlementFrequency.intOrDefault(0))
        binding.copyModeSection.lotsInput.setText(viewModel.minLots.toString())
        binding.copyModeSection.lotsInput.hint= SymbolTextHelper.wrapWithSymbol("${viewModel.minLots}-100","-")
        binding.copyModeSection.lotsInput.bindIntRange(viewModel.minLots, 100)
        binding.copyModeSection.multiplesInput.setText(viewModel.minMultiples.formatDecimal(1, false))
        binding.copyModeSection.multiplesInput.hint= SymbolTextHelper.wrapWithSymbol("${viewModel.minMultiples}-50.0","-")
        binding.copyModeSection.multiplesInput.bindDoubleRange(viewModel.minMultiples, 50.0, 1)
        binding.copyModeSection.usedMarginInput.setText(viewModel.minUsedMarginMultiples.formatDecimal(1, false))
        binding.copyModeSection.usedMarginInput.hint= "${viewModel.minUsedMarginMultiples}-50.0"
        binding.copyModeSection.usedMarginInput.bindDoubleRange(viewModel.minUsedMarginMultiples, 50.0, 1)
        // The eligible fund level is always followed by " USD", regardless of the currency shown
        // in the estimates.
        binding.copyModeSection.qualifyFundText.text=getString(R.string.to_qualify_for_the_x_other_currencies,bean?.eligibleFundLevel.ifNull()+" USD")
        val isProfitShield=viewModel.profitShieldStrategy
        binding.copyModeSection.qualifyFundText.visibility=if(isProfitShield)View.VISIBLE else View.GONE
        // Must be assigned before the selector's setData, which receives it as the initial index.
        copyMode = parseCopyMode(bean?.copyMode)
        binding.copyModeSection.copyModeSelector.setData(copyModeList, copyMode, getString(R.string.copy_mode)).setItemSelectedListener {
            onCopyModeSelected(it) }
        when (copyMode) {
            1 -> binding.copyModeSection.lotsInput.setText(bean?.copyModeValue.parseDouble().toString())
            2 -> binding.copyModeSection.multiplesInput.setText(bean?.copyModeValue.parseFloat().toString())
            else -> binding.copyModeSection.usedMarginInput.setText(bean?.copyModeValue.parseFloat().toString())
        }
        // A missing or unparseable stop loss falls back to 35. Setting the input text runs its
        // watcher, which updates the label and the slider.
        stopLossPercentage = bean?.stopLossPercentage?.toString().parseIntOrDefault(35).toString()
        binding.stopLossSection.stopLossInput.setText(stopLossPercentage)
        // A null take profit gives "" (disabled), while a present but unparseable value falls back
        // to 5. Whether take profit is enabled is derived from this string.
        takeProfitPercentage = bean?.takeProfitPercentage?.let { it.toString().parseIntOrDefault(5).toString() }.orEmpty()
        takeProfitEnabled = takeProfitPercentage.isNotEmpty()
        binding.stopLossSection.takeProfitSwitch.setChecked(takeProfitEnabled)
        // lossCoverPercentage is treated as a fraction and multiplied by 100, so "0.25" displays
        // as "25%".
        binding.stopLossSection.qualifyAboveText.text=getString(R.string.to_qualify_for_the_above_x,(bean?.lossCoverPercentage.parseFloat()*100).toInt().toString() + "%")
        binding.stopLossSection.qualifyAboveText.visibility=if (viewModel.profitShieldStrategy && binding.stopLossSection.expandableContent.visibility==View.VISIBLE) View.VISIBLE else View.GONE
        viewModel.takeProfitEnabl=takeProfitEnabled
        updateEstimatedLoss()
        // The loaded round-up flag is also stored as defaultLotRoundUp so that returning to margin
        // mode restores it.
        lotRoundUpEnabled = bean?.minVolRoundup.booleanOrDefault()
        defaultLotRoundUp = lotRoundUpEnabled
        binding.slippageSection.lotRoundUpSwitch.setChecked(lotRoundUpEnabled)
        binding.slippageSection.slippageGroup.visibility = if (viewModel.slippageProtectionVisible) View.VISIBLE else View.GONE
        // Slippage protection is read from the bean, defaulting to true, only when the section is
        // visible; otherwise the field keeps its current value.
        if (viewModel.slippageProtectionVisible) {
            slippageProtectionEnabled = bean?.slippageProtectionStatus.booleanOrDefault(true)
            binding.slippageSection.slippageSwitch.setChecked(slippageProtectionEnabled)
        }
    }

    /**
     * Passes the display name at that position to the view model; an out-of-range position yields
     * null, which ifNull replaces.
     */
    private fun onCopyModeSelected(position: Int) {
        viewModel.copyMode=copyModeList.getOrNull(position).ifNull()
    }

    /**
     * Clearing focus first makes the focus listener restore the plain background. setText then
     * runs the stop-loss text watcher.
     */
    private fun onStopLossValueChanged(s:String){
        binding.stopLossSection.stopLossInput.clearFocus()
        binding.stopLossSection.stopLossInput.setText(s)
    }

    private fun onTakeProfitValueChanged(s:String){
        binding.stopLossSection.takeProfitInput.clearFocus()
        binding.stopLossSection.takeProfitInput.setText(s)
    }

    /**
     * Take-profit controls are dimmed to 0.25 alpha and disabled when off. Turning it on with no
     * previous value fills in "35", and turning it off writes "", which the watcher shows as "--"
     * with a zero estimate. setupValidation runs after the flag changes so the take-profit input
     * is added to or dropped from the validated set.
     */
    private fun onTakeProfitEnableChanged(b:Boolean){
        takeProfitEnabled=b
        setupValidation()
        binding.stopLossSection.takeProfitGroup.alpha = if (takeProfitEnabled) 1f else 0.25f
        binding.stopLossSection.takeProfitInput.isEnabled = takeProfitEnabled
        binding.stopLossSection.takeProfitSlider.setEnable(takeProfitEnabled)
        takeProfitPercentage = if (takeProfitEnabled) takeProfitPercentage.ifEmpty { "35" } else ""
        binding.stopLossSection.takeProfitInput.setText(takeProfitPercentage)
    }

    /**
     * The mode is matched against the same localized strings as copyModeList, so both must come
     * from the same resources; a name that matches none changes nothing. Margin mode restores the
     * remembered round-up choice and shows the leverage tip only when the two leverages differ.
     * The fixed modes hide the tip and force round-up off. Each branch ends by rebuilding
     * validation for the newly visible input.
     */
    private fun onCopyModeNameChanged(s: String){
        when (s) {
            getString(R.string.equivalent_used_margin) -> {
                copyMode = 0
                binding.copyModeSection.run {
                    usedMarginGroup.visibility = View.VISIBLE
                    fixedLotsGroup.visibility = View.GONE
                    multiplesGroup.visibility = View.GONE
                    leverageTipView.visibility = if(viewModel.selfLeverage!=viewModel.strategyLeverage)View.VISIBLE else View.GONE
                }
                lotRoundUpEnabled = defaultLotRoundUp
                binding.slippageSection.lotRoundUpSwitch.setChecked(lotRoundUpEnabled)
                setupValidation()
            }
            getString(R.string.fixed_lots) -> {
                copyMode = 1
                binding.copyModeSection.run {
                    usedMarginGroup.visibility = View.GONE
                    fixedLotsGroup.visibility = View.VISIBLE
                    multiplesGroup.visibility = View.GONE
                    leverageTipView.visibility = View.GONE
                }
                lotRoundUpEnabled = false
                binding.slippageSection.lotRoundUpSwitch.setChecked(lotRoundUpEnabled)
                setupValidation()
            }
            getString(R.string.fixed_multiples) -> {
                copyMode = 2
                binding.copyModeSection.run {
                    usedMarginGroup.visibility = View.GONE
                    fixedLotsGroup.visibility = View.GONE
                    multiplesGroup.visibility = View.VISIBLE
                    leverageTipView.visibility = View.GONE
                }
                lotRoundUpEnabled = false
                binding.slippageSection.lotRoundUpSwitch.setChecked(lotRoundUpEnabled)
                setupValidation()
            }
        }
    }

    /**
     * The reverse of the mode mapping used in submitUpdate and showUpdateSuccessDialog. A null or
     * unknown value falls back to margin mode 0.
     */
    private fun parseCopyMode(copyMode: String?): Int = when (copyMode) {
        "FIXED_VOLUME" -> 1
        "FIXED_MAGNIFICATION" -> 2
        else -> 0
    }

    /**
     * Zero and positive values get the green colour, and negative values get the red one. NaN
     * fails the >= test, so it also gets red.
     */
    private fun getProfitColor(value: Double): Int {
        return if (value >= 0) {
            ContextCompat.getColor(this, R.color.c00c79c)
        } else {
            ContextCompat.getColor(this, redColor)
        }
    }

    /**
     * Codes 1, 2 and 3 map to daily, weekly and monthly; any other code shows empty text.
     */
    private fun getSettlementText(settlement: Int): String {
        return when (settlement) {
            1 -> getString(R.string.daily)
            2 -> getString(R.string.weekly)
            3 -> getString(R.string.monthly)
            else -> ""
        }
    }

    /**
     * The order must match the copyMode indices 0, 1 and 2 described on the class.
     */
    private fun createCopyModeOptions(): List<String> {
        return listOf(
            getString(R.string.equivalent_used_margin),
            getString(R.string.fixed_lots),
            getString(R.string.fixed_multiples)
        )
    }

    private fun createValidator() = CheckState()

    /**
     * Undoes the keyboard listener and event-bus registration made in onAfterInit and
     * onRestoreData.
     */
    override fun onDestroy() {
        super.onDestroy()
        KeyboardUtil.release(window)
        EventBusInstance.getInstance().unregister(this)
    }

    companion object {
        /**
         * Launches StStrategyUpdateSettingsActivity, not this class. It uses the same extra keys
         * that onRestoreData reads, and if context is null no activity is started.
         */
        fun start(context: Context?,strategyId: String,portfolioId: String) {
            val intent = Intent(context, StStrategyUpdateSettingsActivity::class.java)
            intent.putExtra("strategy_id",strategyId)
            intent.putExtra("portfolio_id",portfolioId)
            context?.startActivity(intent)
        }


    }
}
