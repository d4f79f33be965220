/*
 * Edits the copy-trading settings of an existing strategy order: copy mode, fixed lots or
 * multiples, stop loss, take profit and lot round-up, and sends them back through the view model.
 * initParam takes the order from the intent extras and asks the view model to load the current
 * settings. Those settings come back through LiveData observers wired in observeViewModel and fill
 * the form in onStrategyCopyLoaded. Edits and seek bars keep the class fields in sync through
 * TextWatchers and view-model round trips, and those fields feed the estimated loss and profit
 * labels. The submit view runs submitSettings through InputValidator, and a successful update
 * posts an app event and closes the screen.
 */
package cn.com.selnorix.trade.st.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat

import cn.com.selnorix.R
import cn.com.selnorix.common.base.mvvm.BaseMvvmActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.common.view.popup.InfoBottomListXPopup
import cn.com.selnorix.common.view.popup.bean.HintLocalData
import cn.com.selnorix.data.StringBean
import cn.com.selnorix.data.init.StShareStrategyData
import cn.com.selnorix.data.strategy.StStrategyCopyLoadBean
import cn.com.selnorix.data.strategy.StStrategyCopyLoadData
import cn.com.selnorix.page.html.HtmlActivity
import cn.com.selnorix.trade.st.StrategyOrderBaseData

import com.blankj.utilcode.util.KeyboardUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import unnamed.ActivityStStrategyUpdateSettingsBinding
import unnamed.AppEventBus
import unnamed.EventSubscriber
import unnamed.EventSubscriberRegistry
import unnamed.ImageLoaderUtil
import unnamed.InputValidator
import unnamed.PopupBuilder
import unnamed.PreferenceHelper
import unnamed.StStrategyUpdateSettingsViewModel
import unnamed.ThemeManager
import unnamed.ToastHelper
import unnamed.UserSession
import unnamed.compareNumber
import unnamed.dividedBy
import unnamed.formatByCurrency
import unnamed.formatDigits
import unnamed.formatNumber
import unnamed.multipliedBy
import unnamed.orDefault
import unnamed.setInputRange
import unnamed.toDoubleValue
import unnamed.toIntValue
import unnamed.toSafeBoolean
import unnamed.toSafeCharSequence
import unnamed.toSafeDouble
import unnamed.toSafeInt
import unnamed.toSafeString

class StStrategyUpdateSettingsActivity :
    BaseMvvmActivity<ActivityStStrategyUpdateSettingsBinding, StStrategyUpdateSettingsViewModel>(),
    EventSubscriber {

    /**
     * Resolved on first use and then reused for every estimated-loss and estimated-profit label.
     */
    private val currency: String by lazy { UserSession.getCurrency() }
    /**
     * The list order gives the copyMode codes: index 0, 1 and 2 match the values returned by
     * parseCopyMode, and that index is passed as the selected item to copyModeSelector.
     */
    private val copyModeOptions: List<String> by lazy {
        listOf(
            getString(R.string.equivalent_used_margin),
            getString(R.string.fixed_lots),
            getString(R.string.fixed_multiples),
        )
    }
    /**
     * Reused across calls to updateValidation, which re-registers its input views and submit
     * handler each time the copy mode or take-profit state changes.
     */
    private val validator: InputValidator by lazy { InputValidator() }

    //止损
    private var stopLossPercentage: String = "35"

    //止盈
    private var takeProfitPercentage: String = ""

    //最小手数向上取整
    private var lotRoundUp = true

    //跟随手数 最小手数
    private var minFollowVolume: Double = 0.01

    //跟随手数 最小倍数
    private var minFollowMultiplier: Int = 1

    /**
     * When true the risk detail panel is shown and the summary is hidden; it is flipped only by
     * the arrow click.
     */
    private var riskExpanded = false
    private var strategyId: String? = null
    private var portfolioId = ""

    /**
     * Holds 0 for equivalent used margin, 1 for fixed lots and 2 for fixed multiples; validation,
     * submit and the lot round-up toggle all branch on it.
     */
    private var copyMode: Int = 0
    /**
     * When false, takeProfitPercentage is not validated and is sent as an empty string.
     */
    private var takeProfitEnabled = false
    /**
     * Base amount for the estimates, taken from the loaded bean; it stays 0.0 until
     * onStrategyCopyLoaded runs, so earlier estimates read 0.
     */
    private var totalInvestment = 0.0

    override fun getLayoutId() = R.layout.activity_st_strategy_update_settings

    override fun createViewModel() = obtainViewModel(this, StStrategyUpdateSettingsViewModel::class.java)

    override fun initListener() {
        super.initListener()
        // Every click target below goes to onClick; the edit texts get focusListener only to swap
        // their background.
        getBinding().layoutTitle.ivLeft.setOnClickListener(this)
        getBinding().layoutStrategy.tvProfitSharing.setOnClickListener(this)
        getBinding().layoutStrategy.tvSettlement.setOnClickListener(this)
        getBinding().layoutCopyMode.tvCopyMode.setOnClickListener(this)
        getBinding().layoutCopyMode.ivCopyModeTip.setOnClickListener(this)
        getBinding().layoutCopyMode.etFixedLots.onFocusChangeListener = focusListener
        getBinding().layoutCopyMode.etFixedMultiples.onFocusChangeListener = focusListener
        getBinding().layoutRiskManagement.tvRiskManagement.setOnClickListener(this)
        getBinding().layoutRiskManagement.ivRiskManagementTip.setOnClickListener(this)
        getBinding().layoutRiskManagement.etStopLoss.onFocusChangeListener = focusListener
        getBinding().layoutRiskManagement.etTakeProfit.onFocusChangeListener = focusListener
        getBinding().layoutRiskManagement.ivRiskManagementArrow.setOnClickListener(this)
        getBinding().llLotRoundUp.setOnClickListener(this)
        getBinding().tvLotRoundUp.setOnClickListener(this)
        getBinding().ivLotRoundUpTip.setOnClickListener(this)

        // Hiding the keyboard is the point where values below 5 typed into the stop-loss or
        // take-profit fields are raised to 5.
        KeyboardUtils.registerSoftInputChangedListener(this) {
            //高度为0时键盘已收起
            if (it == 0) {
                clampStopLossFields()
            }
        }

        getBinding().layoutRiskManagement.etStopLoss.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Each keystroke updates the field, the label, the seek bar and the estimated
                // loss, so stopLossPercentage always mirrors the edit text, even when it is empty
                // or partly typed.
                stopLossPercentage = s.toSafeCharSequence().toString()
                getBinding().layoutRiskManagement.tvStopLossValue.text = "${stopLossPercentage}%"
                getBinding().layoutRiskManagement.sbStopLoss.setProgress(stopLossPercentage.toIntValue())
                updateEstimatedLoss()
            }
        })

        getBinding().layoutRiskManagement.etTakeProfit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // An empty field means take profit is off; the label then shows "--" and the
                // estimate is worked out from "0".
                takeProfitPercentage = s.toSafeCharSequence().toString()
                getBinding().layoutRiskManagement.tvTakeProfitValue.text =
                    if (takeProfitPercentage.isEmpty()) "--" else "${takeProfitPercentage}%"
                getBinding().layoutRiskManagement.sbTakeProfit.setProgress(takeProfitPercentage.toIntValue())
                updateEstimatedProfit()
            }
        })

        getBinding().layoutCopyMode.etFixedMultiples.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // An empty field shows the tip as if the multiple were 1.
                val multiplier = s.toSafeCharSequence().toString().ifEmpty { "1" }
                getBinding().layoutCopyMode.tvFixedMultiplesTip.text =
                    getString(R.string.the_position_opened_x_the_strategy, multiplier)
            }
        })

        // Seek-bar moves do not touch the edit text directly: the value goes to the view model,
        // and stopLossLiveData brings it back through setStopLossText, whose setText fires the
        // TextWatcher above.
        getBinding().layoutRiskManagement.sbStopLoss.setProgressCallBack {
            getViewModel().onStopLossProgressChanged(it.toInt().toString())
        }
        getBinding().layoutRiskManagement.sbTakeProfit.setProgressCallBack {
            getViewModel().onTakeProfitProgressChanged(it.toInt().toString())
        }

        // The switch only informs the view model; the form changes when takeProfitEnabledLiveData
        // emits into onTakeProfitEnabledChanged.
        getBinding().layoutRiskManagement.switchTakeProfit.setOnCheckedChangeListener { buttonView, isChecked ->
            getViewModel().setTakeProfitEnabled(isChecked)
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
        }
    }

    override fun initParam() {
        super.initParam()
        // Paired with the unregister in onDestroy.
        EventSubscriberRegistry.getInstance().register(this)
        // Without a StrategyOrderBaseData extra the view model gets no order, and portfolioId
        // falls back to whatever toSafeString returns for null.
        if (intent?.extras?.getSerializable("data_strategy") != null) {
            getViewModel().setStrategyOrderData(
                intent?.extras?.getSerializable("data_strategy") as? StrategyOrderBaseData
            )
        }
        portfolioId = getViewModel().strategyOrderData()?.portfolioId.toSafeString()

        // The reply reaches onStrategyCopyLoaded through copyLoadLiveData.
        getViewModel().loadCopySettings()
    }

    override fun initView() {
        super.initView()
        getBinding().layoutTitle.tvTitle.setText(getString(R.string.update_settings))

        // Investment amount and balance fields in the shared copy-mode layout stay hidden, since
        // this screen only changes settings of an existing copy.
        getBinding().layoutCopyMode.investmentTip.visibility = View.GONE
        getBinding().layoutCopyMode.investmentGroup.visibility = View.GONE
        getBinding().layoutCopyMode.availableBalance.visibility = View.GONE
        getBinding().layoutCopyMode.investmentTitle.visibility = View.GONE

        getBinding().layoutRiskManagement.tvStopLossLabel.text = "${getString(R.string.majuscule_sl)}:"
        getBinding().layoutRiskManagement.tvTakeProfitLabel.text = "${getString(R.string.majuscule_tp)}:"

        getBinding().layoutRiskManagement.etStopLoss.hint = "5-95"
        getBinding().layoutRiskManagement.etTakeProfit.hint = "5-95"
        // Both risk fields accept whole percentages from 5 to 95, the same bounds validateForm
        // checks.
        getBinding().layoutRiskManagement.etStopLoss.setInputRange(5, 95)
        getBinding().layoutRiskManagement.etTakeProfit.setInputRange(5, 95)

        observeViewModel()
    }

    override fun onShareStrategyDataChanged() {
        val tData: StShareStrategyData? = getViewModel().shareStrategyData()
        tData?.let {
            // Example: totalHistoryProfit 50 plus profit 10 over investmentAmount "200" gives 60 /
            // 200 * 100 = 30, shown as "30.00%" in the color for non-negative values.
            val profitRate =
                (it.totalHistoryProfit + it.profit) / (it.investmentAmount?.toDoubleValue() ?: 0.0) * 100
            getBinding().layoutStrategy.tvReturnRate.text =
                if (tData.investmentAmount.compareNumber("0") == 1)
                    "${profitRate.formatNumber("2")}%"
                else
                    "∞"
            getBinding().layoutStrategy.tvReturnRate.setTextColor(getProfitColor(profitRate))
        }
    }

    override fun initData() {
        super.initData()
        // The seek bars are set up here, and the loaded values later arrive through the edit-text
        // watchers.
        getBinding().layoutRiskManagement.sbStopLoss.initRange(5, 95, 35, "-5%", "-95%", "")
        getBinding().layoutRiskManagement.sbTakeProfit.initRange(5, 95, 35, "5%", "95%", "35%")

        val tData: StShareStrategyData? = getViewModel().shareStrategyData()
        tData?.let {
            // Same formula as onShareStrategyDataChanged. With investmentAmount 0 or missing, the
            // text falls back to "∞".
            val profitRate =
                (it.totalHistoryProfit + it.profit) / (it.investmentAmount?.toDoubleValue() ?: 0.0) * 100
            getBinding().layoutStrategy.tvReturnRate.text =
                if (tData.investmentAmount.compareNumber("0") == 1)
                    "${profitRate.formatNumber("2")}%"
                else
                    "∞"
            getBinding().layoutStrategy.tvReturnRate.setTextColor(getProfitColor(profitRate))
        }

        // Asks for fresh share data for this portfolio; onShareStrategyDataChanged renders it the
        // same way as the block above.
        getViewModel().requestShareStrategyData("Following", portfolioId.toSafeString())
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ivLeft -> {
                finish()
            }

            R.id.tvProfitSharing -> {
                val tBundle = Bundle()
                // HtmlActivity gets the page to open from the tradeType value in the bundle.
                tBundle.putInt("tradeType", 24)
                openActivity(
                    HtmlActivity::class.java,
                    tBundle
                )
            }

            R.id.tvSettlement -> {
                PopupBuilder.Builder(this).setPopupView(
                    InfoBottomListXPopup(
                        this,
                        getString(R.string.settlement_frequency),
                        arrayListOf(
                            HintLocalData(getString(R.string.the_profit_sharing_amount_settlement_cycle)),
                        )
                    )
                ).show()
            }

            R.id.tvCopyMode, R.id.ivCopyModeTip -> {
                PopupBuilder.Builder(this).setPopupView(
                    InfoBottomListXPopup(
                        this,
                        getString(R.string.copy_mode),
                        arrayListOf(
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
                            ),
                        )
                    )
                ).show()
            }

            R.id.tvRiskManagement, R.id.ivRiskManagementTip -> {
                PopupBuilder.Builder(this).setPopupView(
                    InfoBottomListXPopup(
                        this,
                        getString(R.string.risk_management),
                        arrayListOf(
                            HintLocalData(
                                getString(R.string.stop_loss),
                                getString(R.string.stop_loss_tips)
                            ),
                            HintLocalData(
                                getString(R.string.take_profit),
                                getString(R.string.set_the_take_when_the_stop_copying)
                            ),
                        )
                    )
                ).show()
            }

            R.id.tvLotRoundUp, R.id.ivLotRoundUpTip -> {
                PopupBuilder.Builder(this).setPopupView(
                    InfoBottomListXPopup(
                        this,
                        getString(R.string.lot_round_up),
                        arrayListOf(
                            HintLocalData(getString(R.string.lot_round_up_upon_you_and_selected_strategy)),
                        )
                    )
                ).show()
            }

            // Toggles between the compact risk summary and the full detail panel, turning the
            // arrow 180 degrees while expanded.
            R.id.ivRiskManagementArrow -> {
                riskExpanded = !riskExpanded
                getBinding().layoutRiskManagement.llRiskSummary.visibility =
                    if (riskExpanded) View.GONE else View.VISIBLE
                getBinding().layoutRiskManagement.llRiskDetail.visibility =
                    if (riskExpanded) View.VISIBLE else View.GONE
                getBinding().layoutRiskManagement.ivRiskManagementArrow.rotation =
                    (if (riskExpanded) 180 else 0).toFloat()
            }

            // Round-up can only be changed in equivalent-margin mode; in modes 1 and 2 the
            // checkbox has been forced off by onCopyModeSelected and a toast explains why.
            R.id.llLotRoundUp -> {
                if (copyMode == 0) {
                    lotRoundUp = !lotRoundUp
                    getBinding().cbLotRoundUp.isChecked = lotRoundUp
                } else {
                    ToastHelper.show(getString(R.string.the_feature_is_used_margin_mode))
                }
            }

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventSubscriberRegistry.getInstance().unregister(this)
    }


    /**
     * Called from stopLossLiveData after a seek-bar move; focus is cleared before setText, and the
     * text change then runs the stop-loss TextWatcher, which updates the field, label, seek bar
     * and estimate.
     */
    private fun setStopLossText(s: String) {
        getBinding().layoutRiskManagement.etStopLoss.clearFocus()
        getBinding().layoutRiskManagement.etStopLoss.setText(s)
    }

    private fun setTakeProfitText(s: String) {
        getBinding().layoutRiskManagement.etTakeProfit.clearFocus()
        getBinding().layoutRiskManagement.etTakeProfit.setText(s)
    }

    /**
     * Rebuilds validation first so the take-profit edit text is added to the checked inputs or
     * dropped from them. Disabling clears the text, and the watcher then shows "--". Enabling with
     * no stored value starts at 35. setText always runs, so the watcher refreshes the estimate in
     * both cases.
     */
    private fun onTakeProfitEnabledChanged(enabled: Boolean) {
        takeProfitEnabled = enabled
        updateValidation()
        getBinding().layoutRiskManagement.llTakeProfit.alpha = if (enabled) 1f else 0.25f
        getBinding().layoutRiskManagement.etTakeProfit.isEnabled = enabled
        getBinding().layoutRiskManagement.sbTakeProfit.setEnable(enabled)
        if (!enabled) {
            takeProfitPercentage = ""
        } else if (takeProfitPercentage.isEmpty()) {
            takeProfitPercentage = "35"
        }
        getBinding().layoutRiskManagement.etTakeProfit.setText(takeProfitPercentage)
    }

    /**
     * Maps the server copy-mode string to the index in copyModeOptions; any other value, null
     * included, becomes 0, which submit sends back as "FORMULA".
     */
    private fun parseCopyMode(value: String?): Int {
        return when (value) {
            "FIXED_VOLUME" -> 1
            "FIXED_MAGNIFICATION" -> 2
            else -> 0
        }
    }

    /**
     * Every observer is tied to this activity's lifecycle, so replies arriving after finish are
     * not delivered to a destroyed form.
     */
    private fun observeViewModel() {
        getViewModel().copyLoadLiveData().observe(this, ::onStrategyCopyLoaded)
        getViewModel().updateResultLiveData().observe(this, ::onSettingsUpdated)
        getViewModel().copyModeLiveData().observe(this, ::onCopyModeSelected)
        getViewModel().stopLossLiveData().observe(this, ::setStopLossText)
        getViewModel().takeProfitLiveData().observe(this, ::setTakeProfitText)
        getViewModel().takeProfitEnabledLiveData().observe(this, ::onTakeProfitEnabledChanged)
    }

    /**
     * updateValidation is only called on copy-mode or take-profit changes. Stop loss is always
     * checked, the lots or multiples field only in its own mode, and take profit only when
     * enabled. Example: mode 2 with take profit on checks etStopLoss, etFixedMultiples and
     * etTakeProfit.
     */
    private fun updateValidation() {
        val fields = mutableListOf<Any>()
        fields.add(getBinding().layoutRiskManagement.etStopLoss)
        when (copyMode) {
            1 -> fields.add(getBinding().layoutCopyMode.etFixedLots)
            2 -> fields.add(getBinding().layoutCopyMode.etFixedMultiples)
        }
        if (takeProfitEnabled) {
            fields.add(getBinding().layoutRiskManagement.etTakeProfit)
        }
        validator.setInputViews(fields).setSubmitView(getBinding().tvNext).setOnSubmitListener { submitSettings() }
    }

    private fun updateEstimatedLoss() {
        // Example: totalInvestment 1000.0 with stop loss "35" gives "1000.0" times 35, divided by
        // 100 at two decimals, shown as 350.00 in the user's currency.
        val idx = totalInvestment.toString()

        // An empty field is treated as 0 so the product never works on an empty string.
        val stopLossPercentageStr = stopLossPercentage.ifEmpty { "0" }
        val percentRate = idx.multipliedBy(stopLossPercentageStr)
        val stopLossProfit = percentRate.dividedBy("100", 2)

        getBinding().layoutRiskManagement.tvEstimatedLoss.text =
            getString(R.string.estimated_loss) + ": ${stopLossProfit.formatByCurrency(currency)} $currency"

    }

    private fun updateEstimatedProfit() {
        val idx = totalInvestment.toString()

        // Same calculation as updateEstimatedLoss, but with the take-profit percentage; an empty
        // value, as when take profit is off, gives 0.
        val takeProfitPercentageStr = takeProfitPercentage.ifEmpty { "0" }
        val percentRate = idx.multipliedBy(takeProfitPercentageStr)
        val takeProfitProfit = percentRate.dividedBy("100", 2)

        getBinding().layoutRiskManagement.tvEstimatedProfit.text =
            getString(R.string.estimated_profit) + ": ${takeProfitProfit.formatByCurrency(currency)} $currency"
    }

    private fun getProfitColor(profit: Double): Int {
        // Zero counts as a gain and gets the first color.
        return if (profit >= 0) {
            ContextCompat.getColor(this, R.color.c13b16f)
        } else {
            ContextCompat.getColor(this, R.color.cd2fc61)
        }
    }

    private fun getSettlementFrequencyText(value: Int): String {
        // Settlement codes 1 to 3 map to daily, weekly and monthly; any other code gives an empty
        // label.
        return when (value) {
            1 -> getString(R.string.daily)
            2 -> getString(R.string.weekly)
            3 -> getString(R.string.monthly)
            else -> ""
        }
    }

    /**
     * Only the lower bound is raised here, and setText sends the new value through the
     * TextWatchers so the fields and estimates update. Take profit is left alone while disabled,
     * because its empty text is what marks it as off.
     */
    private fun clampStopLossFields() {
        val stopLoss = getBinding().layoutRiskManagement.etStopLoss.text.toString().toIntValue()
        if (stopLoss < 5) {
            getBinding().layoutRiskManagement.etStopLoss.setText("5")
        }
        if (takeProfitEnabled) {
            val profit = getBinding().layoutRiskManagement.etTakeProfit.text.toString().toIntValue()
            if (profit < 5) {
                getBinding().layoutRiskManagement.etTakeProfit.setText("5")
            }
        }
        // Clears focus from the whole window so neither edit keeps the focused background.
        window?.decorView?.clearFocus()
    }

    private fun onStrategyCopyLoaded(data: StStrategyCopyLoadData) {
        // Any code other than "200" shows the server message and leaves the form at its defaults.
        if (data.code != "200") {
            ToastHelper.show(data.msg)
            return
        }

        val bean: StStrategyCopyLoadBean? = data.data
        // An offline strategy cannot be edited, so the dialog's only button closes the screen and
        // the rest of the form is not filled.
        if (bean?.offLine == true) {
            GenericDialog.Builder()
                .setDetailString(getString(R.string.this_strategy_has_signal_provider))
                .setOneButtonString(getString(R.string.ok))
                .setOneButton(true)
                .setOneButtonClick {
                    exitActivity()
                }.show(this)
            return
        }

        ImageLoaderUtil.loadImage(
            this, bean?.avatar.toSafeString(),
            getBinding().layoutStrategy.ivAvatar, R.mipmap.ic_launcher
        )
        getBinding().layoutStrategy.tvNickname.text = bean?.nickname.toSafeString()
        getBinding().layoutStrategy.tvStrategyId.text = "ID: ${bean?.strategyNo.toSafeString()}"

        // Example: profitSharePercentage 20.0 becomes "20.0", formatted with no decimals, and is
        // shown as "20%".
        getBinding().layoutStrategy.tvProfitSharingValue.text = "${
            bean?.profitSharePercentage.toSafeDouble().toString().formatDigits(0)
        }%"
        getBinding().layoutStrategy.tvSettlementValue.text =
            getSettlementFrequencyText(bean?.settlementFrequency.toSafeInt())

        totalInvestment = bean?.totalInvestment.toSafeDouble()

        // The minimum lots is at least 0.01. Example: a server value of 0.05 sets the field, hint
        // "0.05-100" and the lower input bound to 0.05, while 0 or a missing value falls back to
        // 0.01.
        minFollowVolume = maxOf(0.01, bean?.minFollowVolume.toSafeDouble())
        getBinding().layoutCopyMode.etFixedLots.setText(minFollowVolume.toString())
        getBinding().layoutCopyMode.etFixedLots.setHint("$minFollowVolume-100")
        getBinding().layoutCopyMode.etFixedLots.setInputRange(minFollowVolume, 100)

        // Same floor for the multiplier, at least 1, with an upper bound of 10.
        minFollowMultiplier = maxOf(1, bean?.minFollowMultiplier.toSafeInt())
        getBinding().layoutCopyMode.etFixedMultiples.setText(minFollowMultiplier.toString())
        getBinding().layoutCopyMode.etFixedMultiples.setHint("$minFollowMultiplier-10")
        getBinding().layoutCopyMode.etFixedMultiples.setInputRange(minFollowMultiplier, 10)


        lotRoundUp = bean?.minVolRoundup.toSafeBoolean()

        getBinding().cbLotRoundUp.isChecked = lotRoundUp

        strategyId = bean?.strategyId.toSafeString()

        // Selecting an option sends its label text, not its index, to the view model, and
        // onCopyModeSelected later matches on that label. An index outside the list gives null
        // from getOrNull.
        copyMode = parseCopyMode(bean?.copyMode)
        getBinding().layoutCopyMode.copyModeSelector.setData(
            copyModeOptions,
            copyMode,
            getString(R.string.copy_mode)
        )
            .setOnSelectedListener { position ->
                getViewModel().selectCopyMode(copyModeOptions.getOrNull(position).toSafeString())
            }

        // The saved value replaces the minimum written above, but only in the field for the
        // current mode; the other field keeps its minimum.
        val copyModeValue = bean?.copyModeValue
        when (copyMode) {
            1 -> getBinding().layoutCopyMode.etFixedLots.setText(copyModeValue.toDoubleValue().toString())
            2 -> getBinding().layoutCopyMode.etFixedMultiples.setText(copyModeValue.toIntValue().toString())
        }

        // Stop loss falls back to 35, and setText runs the watcher so the label and seek bar
        // follow.
        stopLossPercentage = bean?.stopLossPercentage.orDefault(35).toString()
        getBinding().layoutRiskManagement.etStopLoss.setText(stopLossPercentage)

        // A null take profit means it is off and gives an empty string; a present value goes
        // through orDefault(5).
        takeProfitPercentage = bean?.takeProfitPercentage?.let {
            it.orDefault(5).toString()
        } ?: ""
        takeProfitEnabled = takeProfitPercentage.isNotEmpty()
        getBinding().layoutRiskManagement.switchTakeProfit.isChecked = takeProfitEnabled
        // The switch is set first, then the view model is told directly, so
        // onTakeProfitEnabledChanged runs through LiveData and also builds the validator's first
        // input list.
        getViewModel().setTakeProfitEnabled(takeProfitEnabled)

        // The estimated loss is recomputed here because totalInvestment only became known in this
        // method, after the stop-loss watcher had already run.
        updateEstimatedLoss()
    }

    private fun exitActivity() {
        finish()
    }

    private fun onSettingsUpdated(bean: StringBean) {
        // On failure the form stays open with the server message, so the user can retry.
        if (bean.code != "200") {
            ToastHelper.show(bean.msg)
            return
        }
        // The stored string uses the same mapping as submitSettings, so the preference matches
        // what was just sent.
        val copyModeStr = when (copyMode) {
            1 -> "FIXED_VOLUME"
            2 -> "FIXED_MAGNIFICATION"
            else -> "FORMULA"
        }
        PreferenceHelper.putString(
            "strategy_order_copy_mode",
            copyModeStr
        )
        GenericDialog.Builder()
            .setIconRes(
                ThemeManager.getInstance().getAttrResId(
                    this, R.attr.icon2FASuccessful
                )
            )
            .setTitle(getString(R.string.update_successful))
            .setOneButtonString(getString(R.string.ok))
            .setOneButton(true)
            .setOneButtonClick {
                finishAfterUpdate()
            }.show(this)

    }

    private fun finishAfterUpdate() {
        // The event is posted before finish, so subscribers learn about the changed copy order
        // while this screen closes.
        AppEventBus.getInstance().post("change_of_st_copy_trading_orders")
        finish()
    }

    /**
     * copyMode is set before updateValidation runs, because the validator's field list depends on
     * it. Leaving margin mode forces the round-up checkbox off and margin mode restores the
     * lotRoundUp value. A label that matches none of the three options changes nothing.
     */
    private fun onCopyModeSelected(value: String) {
        if (value == getString(R.string.equivalent_used_margin)) {
            copyMode = 0
            getBinding().layoutCopyMode.llFixedLots.visibility = View.GONE
            getBinding().layoutCopyMode.llFixedMultiples.visibility = View.GONE
            getBinding().cbLotRoundUp.isChecked = lotRoundUp
            updateValidation()
        } else if (value == getString(R.string.fixed_lots)) {
            copyMode = 1
            getBinding().layoutCopyMode.llFixedLots.visibility = View.VISIBLE
            getBinding().layoutCopyMode.llFixedMultiples.visibility = View.GONE
            getBinding().cbLotRoundUp.isChecked = false
            updateValidation()
        } else if (value == getString(R.string.fixed_multiples)) {
            copyMode = 2
            getBinding().layoutCopyMode.llFixedLots.visibility = View.GONE
            getBinding().layoutCopyMode.llFixedMultiples.visibility = View.VISIBLE
            getBinding().cbLotRoundUp.isChecked = false
            updateValidation()
        }
    }

    /**
     * Runs only through the validator's submit listener, and validateForm checks the ranges again
     * before anything is sent.
     */
    private fun submitSettings() {
        if (!validateForm()) {
            return
        }
        val minFollowVolumeVal = getBinding().layoutCopyMode.etFixedLots.text.toString()
        val minFollowMultiplierVal = getBinding().layoutCopyMode.etFixedMultiples.text.toString()
        val copyModeStr = when (copyMode) {
            1 -> "FIXED_VOLUME"
            2 -> "FIXED_MAGNIFICATION"
            else -> "FORMULA"
        }
        // The multiple is parsed as a double like the lots, so 3 is sent as "3.0"; margin mode
        // sends an empty value.
        val copyModeValue = when (copyMode) {
            1 -> minFollowVolumeVal.toDoubleValue().toString()
            2 -> minFollowMultiplierVal.toDoubleValue().toString()
            else -> ""
        }
        val params = hashMapOf(
            "portfolioId" to portfolioId,
            "copyMode" to copyModeStr,
            "copyModeValue" to copyModeValue,
            "stopLossPercentage" to stopLossPercentage,
            "takeProfitPercentage" to if (takeProfitEnabled) takeProfitPercentage else "",
            "enableMinVol" to getBinding().cbLotRoundUp.isChecked.toString(),
        )
        getViewModel().updateCopySettings(params)
    }

    /**
     * Swaps only the stroke background on focus; values are not checked here.
     */
    private val focusListener = View.OnFocusChangeListener { v, hasFocus ->
        v?.setBackgroundResource(
            if (hasFocus)
                R.drawable.draw_shape_stroke_ca63d3d3d_c61ffffff_r10
            else
                R.drawable.draw_shape_stroke_c1f1d1d1d_c33ffffff_r10
        )
    }

    /**
     * Stops at the first failed check and shows one toast. Example: in mode 1 with a minimum of
     * 0.05, entering "0.01" fails before the percentages are checked. Both percentage bounds are
     * inclusive, so 5 and 95 pass.
     */
    private fun validateForm(): Boolean {
        val minFollowVolumeVal = getBinding().layoutCopyMode.etFixedLots.text.toString()
        val minFollowMultiplierVal = getBinding().layoutCopyMode.etFixedMultiples.text.toString()
        // The local name aside, this holds the stop-loss percentage.
        val incomeDistributionProp = stopLossPercentage.toIntValue()
        // This local shadows the field, so the checks below use the parsed integer.
        val takeProfitPercentage = takeProfitPercentage.toIntValue()

        if (copyMode == 1) {
            if (minFollowVolumeVal.toDoubleValue() < minFollowVolume) {
                ToastHelper.show(getString(R.string.please_enter_a_valid_value))
                return false
            }
        } else if (copyMode == 2) {
            if (minFollowMultiplierVal.toDoubleValue() < minFollowMultiplier) {
                ToastHelper.show(getString(R.string.please_enter_a_valid_value))
                return false
            }
        }

        // validate proportions
        if (incomeDistributionProp < 5 || incomeDistributionProp > 95) {
            ToastHelper.show(getString(R.string.stop_loss_should_be_5_and_95))
            return false
        }

        // validate proportions
        if (takeProfitEnabled && (takeProfitPercentage < 5 || takeProfitPercentage > 95)) {
            ToastHelper.show(getString(R.string.take_profit_should_be_5_and_95))
            return false
        }

        return true
    }

}
