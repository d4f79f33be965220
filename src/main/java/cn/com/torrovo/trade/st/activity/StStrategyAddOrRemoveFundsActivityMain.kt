/*
 * An Android screen that lets the user add money to, or remove money from, a strategy they copy,
 * then sends the chosen amount to the view model. onRestoreData reads the intent extras, picks the
 * mode in viewModel.isAdd and sets the first minimum. initView uses the account or strategy
 * figures to work out the maximum amount and the credit cap. A text watcher clamps what is typed
 * and calls updateAllocationLimits to split it into a balance part and a credit part. The tvNext
 * click checks the amount and calls stTradeUpdateAllocationApi, and the success observer closes
 * the screen.
 */
package cn.com.torrovo.trade.st.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.signals.stsignal.dialog.BottomGSTipDialog
import cn.com.torrovo.trade.st.StrategyOrderBaseData
import cn.com.torrovo.trade.st.model.StStrategyAddOrRemoveViewModel
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.BottomInfoListDialog
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog
import com.brand.config.R.mipmap
import unnamed.UserSession
import unnamed.AccountSessionManager
import unnamed.ActivityStStrategyAddOrRemoveFundsBinding
import unnamed.EventBusSubscriber
import unnamed.FundsCalculator
import unnamed.ImageLoader
import unnamed.NumberFormatUtils
import unnamed.ProductListStore
import unnamed.StringUtils
import unnamed.SymbolTextHelper
import unnamed.ToastUtils
import unnamed.ViewClickUtils

/**
 * Generic over the binding and view model so subclasses can supply narrower types. It registers
 * with AccountSessionManager when data is restored and unregisters in onDestroy, so the two calls
 * stay paired.
 */
open class StStrategyAddOrRemoveFundsActivityMain<VB : ActivityStStrategyAddOrRemoveFundsBinding,VM : StStrategyAddOrRemoveViewModel>
    : BaseMvvmActivity<VB, VM>(), EventBusSubscriber {

    /**
     * Used both as the label next to each amount and as the currency passed to every formatAmount
     * call, so amounts and labels agree.
     */
    val currencyType by lazy { UserSession.getCurrencyType() }
    /**
     * Fetched once on first access, then shared by initView, the text watcher and the tvNext
     * negative-balance check.
     */
    private val accountInfo by lazy { ProductListStore.getStAccountInfo() }
    private val greenColor by lazy { ContextCompat.getColor(this, R.color.c00c79c) }
    private val redColor by lazy { ContextCompat.getColor(this, R.color.cf44040) }
    /**
     * Comes from the strategy_min_follow_amount extra and is read only in remove mode, where it
     * feeds calcRemovableLimit.
     */
    private var minFollowAmount = 0.00
    /**
     * Credit cap for add mode. It is set only in the add branch of initView and stays 0 in remove
     * mode. updateAllocationLimits uses it to limit the credit part.
     */
    private var maxCredit = 0f

    override fun onRestoreData(savedInstanceState: Bundle?) {
        AccountSessionManager.getInstance().register(this)
        // The extra is cast without a type check, so a value of any other Serializable type would
        // throw here.
        intent?.extras?.getSerializable("data_strategy")?.let {
            viewModel.baseDataLiveData.value = it as StrategyOrderBaseData
        }
        // Called after the base data is assigned, so it can use that data when the extra was
        // present.
        viewModel.initShareFollowStrategyData()
        intent?.extras?.let { bundle ->
            if (bundle.containsKey("SOURCE_TYPE")) {
                // Any SOURCE_TYPE other than "REMOVE" means add mode. When the key is absent,
                // isAdd keeps whatever default the view model holds.
                viewModel.isAdd = intent?.extras?.getString("SOURCE_TYPE") != "REMOVE"
            }
        }
        minFollowAmount = NumberFormatUtils.toDoubleOrDefault(StringUtils.ifNull(intent?.extras?.getString("strategy_min_follow_amount", "")))
        // Starting minimum of 1.00 for USC and JPY and 0.01 for other currencies. The
        // copy-settings observer may later replace it with minCurrencyFollowingAmount.
        viewModel.minAllocatedMoney = if (currencyType == "USC" || currencyType == "JPY") 1.00 else 0.01
    }

    /**
     * Ratio = (totalHistoryProfit + profit) / investmentAmount × 100. Example: 50 + 10 on an
     * investment of 200 gives 30, shown as a formatted percentage. If investmentAmount does not
     * compare greater than "0", "∞" is shown. A zero investment sets the ratio to 0, which is
     * coloured green.
     */
    override fun refreshData() {
        viewModel.shareStrategyData?.let {
            val strategyProfit = it.totalHistoryProfit + it.profit
            val joinMoney = it.investmentAmount?.let { amount -> NumberFormatUtils.toDoubleOrDefault(amount) } ?: 0.0
            val profitLossRatioInt = if (joinMoney == 0.0) 0.00 else (strategyProfit / joinMoney) * 100
            binding.tvProfitRatio.text = if (NumberFormatUtils.compare(it.investmentAmount,"0") == 1)
                NumberFormatUtils.formatAmount(profitLossRatioInt, "2") + "%" else "∞"
            binding.tvProfitRatio.setTextColor(if (profitLossRatioInt >= 0.0) greenColor else redColor)
        }
    }

    /**
     * Fills the static labels and computes the limits for the current mode. It reads
     * viewModel.isAdd, shareStrategyData and calcStrategyData, so these must be filled before it
     * runs.
     */
    override fun initView() {
        binding.mHeaderBar.setTitle(getString(if (viewModel.isAdd) R.string.add_funds else R.string.remove_funds))
        binding.tvStrategyId.text = SymbolTextHelper.styleAfterSymbol(getString(R.string.strategy_id) + "："+ viewModel.shareStrategyData?.strategyNo,"：")
        binding.tvProfitSharingRatio.text = NumberFormatUtils.format(NumberFormatUtils.multiply(viewModel.shareStrategyData?.profitShareRatio ?: "","100"), 0) + "%"
        binding.tvMoneyAllocatedTitle.text = getString(if (viewModel.isAdd) R.string.money_allocated else R.string.money_removed)
        binding.tvCurrency.text = currencyType
        binding.etAmount.setCurrencyType(UserSession.getCurrencyType())
        binding.tvUsedCreditCurrency.text = currencyType
        binding.tvUsedBalanceCurrency.text = currencyType
        if (viewModel.isAdd) {
            binding.tvUsedCredit.text = getString(R.string.used_credit)
            binding.tvUsedBalance.text = getString(R.string.used_balance)
            // With no open orders the plain balance is used, floored at 0. Otherwise
            // calcAvailableBalance works it out from equity, margin, credit and profit.
            val availableBalance = NumberFormatUtils.formatAmount(if (ProductListStore.getOrderList().isEmpty())
                accountInfo.balance.coerceAtLeast(0.0)
            else FundsCalculator.calcAvailableBalance(accountInfo.equity, accountInfo.margin, accountInfo.credit, accountInfo.profit),currencyType,false
            )
            val availableBalanceBalanceNew = SymbolTextHelper.styleAfterSymbol("$availableBalance $currencyType", " ")
            // Parsed back from the formatted string, so later sums use the same rounded figure the
            // user sees.
            val availableCredit = NumberFormatUtils.toDoubleOrDefault(availableBalance)
            binding.tvAvailableBalance.text = SymbolTextHelper.styleAfterSymbol(getString(R.string.available_balance) + ": " + availableBalanceBalanceNew, ": ")
            // maxCredit is first set from the raw calcAvailableCredit result. The next step
            // overwrites it with the parsed formatted value so that the cap matches the displayed
            // credit.
            val availableCreditNew = NumberFormatUtils.formatAmount(FundsCalculator.calcAvailableCredit(availableCredit, accountInfo.equity, accountInfo.credit).also { maxCredit = it.toFloat() }, currencyType,false)
            val availableCreditBalanceNew = SymbolTextHelper.styleAfterSymbol("$availableCreditNew $currencyType", " ")
            maxCredit = NumberFormatUtils.toFloatOrDefault(availableCreditNew)
            binding.tvAvailableCredit.text = SymbolTextHelper.styleAfterSymbol(getString(R.string.available_credit) + ": " + availableCreditBalanceNew, ": ")
            // Maximum to add = available balance + maxCredit, floored at 0. Example: balance 300
            // and credit 100 give 400.
            viewModel.maxAllocatedMoney = NumberFormatUtils.addDouble(availableCredit, maxCredit.toDouble()).coerceAtLeast(0.00)
            val moneyAllocatedNew = SymbolTextHelper.styleAfterSymbol("${NumberFormatUtils.formatAmount(viewModel.maxAllocatedMoney, currencyType)} $currencyType", " ")
            binding.tvAvailableInvestment.text = SymbolTextHelper.styleAfterSymbol(getString(R.string.available_investment) + ": " + moneyAllocatedNew, ": ")
            updateAllocationLimits(accountInfo.equity, accountInfo.credit)
        } else {
            binding.tvUsedCredit.text = getString(R.string.removed_credit)
            binding.tvUsedBalance.text = getString(R.string.removed_balance)
            val calcStrategyData = viewModel.calcStrategyData
            val removableCredit = NumberFormatUtils.toDoubleOrDefault(calcStrategyData?.investmentCredit)
            val removableBalance = NumberFormatUtils.toDoubleOrDefault(calcStrategyData?.balance)
            // Strategy equity = balance + profit + investmentCredit. Example: 800 + 50 + 150 =
            // 1000. The text watcher repeats this sum, so both places must change together.
            val equity = NumberFormatUtils.addDouble(NumberFormatUtils.addDouble(removableBalance, StringUtils.ifNull(calcStrategyData?.profit)), removableCredit)
            // The removable maximum is the smaller of the equity-and-margin limit and the limit
            // that keeps the strategy at or above minFollowAmount.
            val maxRemova = FundsCalculator.calcMaxRemovable(equity, StringUtils.ifNull(calcStrategyData?.marginUsed))
                .coerceAtMost(FundsCalculator.calcRemovableLimit(removableBalance, removableCredit, minFollowAmount))
            viewModel.maxAllocatedMoney = maxRemova.coerceAtLeast(0.0)
            val maxRemovableInvestmentNew = SymbolTextHelper.styleAfterSymbol("${NumberFormatUtils.formatAmount(viewModel.maxAllocatedMoney, currencyType)} $currencyType", " ")
            binding.tvAvailableInvestment.text = SymbolTextHelper.styleAfterSymbol(getString(R.string.max_removable_investment) + ": " + maxRemovableInvestmentNew, ": ")
            // With no credit in the strategy, the whole maximum can come from balance. Otherwise
            // calcRemovableBalance gives the balance share.
            val availableRemovalCre = if (removableCredit == 0.0) {
                maxRemova.toFloat()
            } else {
                FundsCalculator.calcRemovableBalance(maxRemova, equity, removableCredit)
            }
            val availableCreditBalance = NumberFormatUtils.formatAmount(availableRemovalCre,currencyType,false)
            val availableCreditNew = SymbolTextHelper.styleAfterSymbol("$availableCreditBalance $currencyType", " ")
            val removableBalanceValue = NumberFormatUtils.toFloatOrDefault(availableCreditBalance)
            binding.tvAvailableBalance.text = SymbolTextHelper.styleAfterSymbol(getString(R.string.removable_balance) + ": " + availableCreditNew, ": ")
            // Removable credit = maximum − removable balance, floored at 0. The balance used is
            // the parsed formatted figure, so the two displayed parts add up to the displayed
            // maximum.
            val removableCreditNew = SymbolTextHelper.styleAfterSymbol("${NumberFormatUtils.formatAmount(NumberFormatUtils.subtractDouble(maxRemova, removableBalanceValue.toDouble()).coerceAtLeast(0.0),currencyType,false)} $currencyType", " ")
            binding.tvAvailableCredit.text = SymbolTextHelper.styleAfterSymbol(getString(R.string.removable_credit) + ": " + removableCreditNew, ": ")
            // Sets the split labels once for the initial field contents, before any typing.
            updateAllocationLimits(equity, removableCredit)
        }
        // Showing the keyboard is posted with a 100 ms delay instead of being called directly.
        binding.etAmount.postDelayed({
            KeyboardUtil.showSoftInput(binding.etAmount)
        }, 100)
    }

    /**
     * Hides the keyboard when a touch lands outside it, and always passes the event on so normal
     * dispatch is unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        KeyboardUtil.hideKeyboardOnTouchOutside(this, binding.root, ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onInitListener() {
        viewModel.baseDataLiveData.observe(this) {
            ImageLoader.loadImage(this, it.profilePictureUrl, binding.ivAvatar, mipmap.ic_launcher)
            binding.tvStrategyName.text = it.signalStrategyName ?: ""
        }
        // A missing settings object, or a minFollowVolume of 0, is treated as bad data: the dialog
        // shown closes the screen. In both branches the minimum hint is refreshed.
        viewModel.stStrategyCopySettingsLiveData.observe(this){ it ->
            if (it == null || 0.00 == StringUtils.ifNull(it.minFollowVolume)){
                showDataExceptionDialog()
            } else {
                // Only the codes 1, 2 and 3 have labels; any other value leaves the field blank.
                binding.tvSettlement.text = when (it.settlementFrequency) {
                    1 -> getString(R.string.daily)
                    2 -> getString(R.string.weekly)
                    3 -> getString(R.string.monthly)
                    else -> ""
                }
                binding.tvGSUserBalanceTip.text = getString(R.string.to_qualify_for_the_x_other_currencies,
                    StringUtils.ifNull(it.eligibleFundLevel) + " USD")
                binding.tvGSUserBalanceTip.visibility = if (it.isProfitShieldStrategy == true) View.VISIBLE else View.GONE
                binding.tvStopLoss.text = SymbolTextHelper.styleAfterSymbol(getString(R.string.stop_loss) + ": " + NumberFormatUtils.formatPlain(it.stopLossPercentage) + "%",":")
                // Replaces the minimum with the server value. If that value does not parse, the
                // current minimum is kept as the default.
                viewModel.minAllocatedMoney = NumberFormatUtils.toDoubleOrDefault(it.minCurrencyFollowingAmount, viewModel.minAllocatedMoney)
            }
            updateMinAllocationHint()
        }
        // Any emission shows the success dialog, whose only button finishes the activity.
        viewModel.stTradeUpdateAllocationLiveData.observe(this){
            CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
                .setLottieIcon(R.raw.lottie_dialog_ok)
                .setTitle(getString(R.string.success))
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.ok))
                .setOnSingleButtonListener { finish() }
                .build().showDialog()
        }
    }

    /**
     * Info rows open explanation sheets whose text depends on the mode. tvNext runs the checks in
     * order: empty or zero input, the add-mode minimum, then the remove-mode paths.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tvProfitSharingTitle -> BottomInfoListDialog.BottomInfoListDialogBuilder(this).setTitle(getString(R.string.profit_sharing_ratio))
                .setDataList(mutableListOf(HintLocalData(getString(R.string.the_percentage_of_signal_provider))))
                .build()
                .showDialog()
            R.id.tvSettlementTitle -> BottomInfoListDialog.BottomInfoListDialogBuilder(this).setTitle(getString(R.string.settlement_frequency))
                .setDataList(mutableListOf(HintLocalData(getString(R.string.the_profit_sharing_amount_settlement_cycle))))
                .build()
                .showDialog()
            R.id.tvAvailableInvestment -> BottomInfoListDialog.BottomInfoListDialogBuilder(this).setTitle(getString(if (viewModel.isAdd) R.string.available_investment else R.string.max_removable_investment))
                .setDataList(mutableListOf(HintLocalData(getString(if (viewModel.isAdd) R.string.the_sum_of_level_requirement else R.string.the_sum_of_signal_provider))))
                .build()
                .showDialog()
            R.id.tvUsedCredit -> BottomInfoListDialog.BottomInfoListDialogBuilder(this).setTitle(getString(if (viewModel.isAdd) R.string.used_credit else R.string.removed_credit))
                .setDataList(mutableListOf(HintLocalData(getString(if (viewModel.isAdd) R.string.the_use_of_the_equity_credit else R.string.the_removal_of_the_equity_credit))))
                .build()
                .showDialog()
            R.id.tvUsedBalance -> BottomInfoListDialog.BottomInfoListDialogBuilder(this).setTitle(getString(if (viewModel.isAdd) R.string.used_balance else R.string.removed_balance))
                .setDataList(mutableListOf(HintLocalData(getString(if (viewModel.isAdd) R.string.based_on_the_the_the_if_the_the_strategy else R.string.based_on_the_the_the_credit_equity))))
                .build()
                .showDialog()
            R.id.tvGSUserBalanceTip -> BottomGSTipDialog.Builder(this, BottomGSTipDialog.TipType.BALANCE)
                .setTitle(getString(R.string.growth_shield_fund_eligible_funds))
                .build().showDialog()
            R.id.tvNext -> {
                val text = StringUtils.ifNull(binding.etAmount.text?.toString())
                // An empty field and one that compares equal to "0" are both rejected before any
                // request is made.
                if (TextUtils.isEmpty(text) || NumberFormatUtils.compare(text, "0") == 0) {
                    ToastUtils.showToast(getString(R.string.please_enter_a_valid_value))
                    return
                }
                // In add mode an amount below the minimum is replaced with the minimum and a toast
                // is shown. The setText call also runs the text watcher, which refreshes the
                // split.
                if (viewModel.isAdd && NumberFormatUtils.compare(text, viewModel.minAllocatedMoney.toString()) == -1) {
                    binding.etAmount.setText(NumberFormatUtils.formatAmount(viewModel.minAllocatedMoney))
                    binding.etAmount.setSelection(binding.etAmount.text.toString().length)
                    ToastUtils.showToast(getString(R.string.the_minimum_required_amount_is_x,NumberFormatUtils.formatAmount(viewModel.minAllocatedMoney.toString(),currencyType) + " " + currencyType))
                    return
                }
                // Removal is blocked while the account balance is negative. Only an information
                // dialog is shown and no request is sent.
                if (!viewModel.isAdd && accountInfo.balance < 0.0) {
                    CenterActionDialog.CenterActionDialogBuilder(this)
                        .setContent(getString(R.string.cannot_remove_copy_you_stop_copying))
                        .setSingleButtonText(getString(R.string.ok))
                        .setSingleButton(true)
                        .build()
                        .showDialog()

                } else if (!viewModel.isAdd) {
                    // Removal needs confirmation. The request uses the text read before the dialog
                    // opened.
                    CenterActionDialog.CenterActionDialogBuilder(this)
                        .setTitle(getString(R.string.confirm_remove_funds))
                        .setContent(getString(R.string.this_action_will_any_be_deducted))
                        .setEndText(getString(R.string.confirm))
                        .setStartText(getString(R.string.cancel))
                        .setOnEndListener { viewModel.stTradeUpdateAllocationApi(text) }
                        .build()
                        .showDialog()
                } else {
                    // Adding funds sends the request at once, with no confirmation.
                    viewModel.stTradeUpdateAllocationApi(text)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AccountSessionManager.getInstance().unregister(this)
    }

    override fun initData2() {
        super.initData2()
        // Starts the copy-settings request whose result reaches the observer set up in
        // onInitListener.
        viewModel.stStrategyCopySettingsApi()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.refreshLayout.setEnableLoadMore(false)
        // Pull-to-refresh reloads nothing; it only ends the refresh animation after 100 ms.
        binding.refreshLayout.setOnRefreshListener {
            binding.refreshLayout.finishRefresh(100)
        }
        binding.tvProfitSharingTitle.setOnClickListener(this)
        binding.tvSettlementTitle.setOnClickListener(this)
        binding.tvAvailableInvestment.setOnClickListener(this)
        binding.tvUsedCredit.setOnClickListener(this)
        binding.tvUsedBalance.setOnClickListener(this)
        binding.tvGSUserBalanceTip.setOnClickListener(this)
        binding.tvNext.setOnClickListener(this)
        // Swaps the field background between a focused and an unfocused shape.
        binding.etAmount.setOnFocusChangeListener { _, hasFocus ->
            binding.etAmount.setBackgroundResource(if (hasFocus) R.drawable.draw_shape_stroke_c1e1e1e_cebffffff_r10 else R.drawable.draw_shape_c0a1e1e1e_c0affffff_r10)
        }
        binding.etAmount.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Input above the maximum, rounded down, is replaced by the maximum. The setText
                // call re-enters this method, and the second pass no longer exceeds the limit, so
                // the loop ends there.
                if (NumberFormatUtils.compare(StringUtils.ifNull(s).toString(),NumberFormatUtils.formatAmount(viewModel.maxAllocatedMoney, isRoundDown = true)) == 1) {
                    val maxAllocation = NumberFormatUtils.formatAmount(viewModel.maxAllocatedMoney,currencyType,true)
                    binding.etAmount.setText(maxAllocation)
                    binding.etAmount.setSelection(maxAllocation.length)
                }
                // Recomputes the split on every edit. Remove mode rebuilds the same balance +
                // profit + credit equity as initView.
                if (viewModel.isAdd) updateAllocationLimits(accountInfo.equity, accountInfo.credit) else {
                    val data = viewModel.calcStrategyData
                    val investmentCredit = NumberFormatUtils.toDoubleOrDefault(data?.investmentCredit)
                    updateAllocationLimits(NumberFormatUtils.addDouble(NumberFormatUtils.addDouble(NumberFormatUtils.toDoubleOrDefault(data?.balance),StringUtils.ifNull(data?.profit)), investmentCredit),investmentCredit)
                }
            }
        })
    }

    // Splits the entered amount into the balance part and the credit part
    private fun updateAllocationLimits(equity: Double, inverdCredit: Double){
        // An empty field counts as "0", so the split labels show zeros instead of failing to
        // parse.
        val amount = StringUtils.ifNullOrEmpty(binding.etAmount.text.toString(),"0")
        // The amount used for the split is clamped to the maximum, formatted and rounded down.
        val amountValue = NumberFormatUtils.formatAmount(viewModel.maxAllocatedMoney, currencyType, true).let { limit ->
            if (NumberFormatUtils.compare(amount,limit) == 1) limit else amount
        }
        // calcBalancePart gives the share of the amount taken from balance. The rest is treated as
        // credit.
        val totalProfit = FundsCalculator.calcBalancePart(amountValue, equity, inverdCredit)
        val equityProfit = NumberFormatUtils.formatAmount(totalProfit, currencyType, false)
        val equityProfitValue = NumberFormatUtils.toDoubleOrDefault(equityProfit)
        binding.tvUsedBalanceValue.text = equityProfit
        // Credit part = amount − balance part. Example: 500 with a balance part of 380 leaves 120
        // of credit, floored at 0 for display.
        val balanceProfit = NumberFormatUtils.toDoubleOrDefault(NumberFormatUtils.subtract(amountValue, equityProfitValue.toString()))
        binding.tvUsedCreditValue.text = NumberFormatUtils.formatAmount(balanceProfit.coerceAtLeast(0.0), currencyType, false)
        // When the credit part exceeds its cap (maxCredit when adding, the strategy credit when
        // removing), credit shows the cap and balance shows the entered amount minus the cap.
        // Example: 500 with a cap of 100 shows 100 credit and 400 balance.
        if (viewModel.isAdd) {
            if (balanceProfit > maxCredit) {
                binding.tvUsedCreditValue.text = NumberFormatUtils.formatAmount(maxCredit.coerceAtLeast(0f), currencyType, false)
                val creditProfit =  NumberFormatUtils.subtract(amount, maxCredit.toString())
                binding.tvUsedBalanceValue.text = NumberFormatUtils.formatAmount(creditProfit, currencyType, false)
            }
        } else {
            if (balanceProfit > inverdCredit) {
                binding.tvUsedCreditValue.text = NumberFormatUtils.formatAmount(inverdCredit.coerceAtLeast(0.0), currencyType, false)
                val creditProfit =  NumberFormatUtils.subtract(amount, inverdCredit.toString())
                binding.tvUsedBalanceValue.text = NumberFormatUtils.formatAmount(creditProfit, currencyType, false)
            }
        }
    }

    /**
     * In add mode the hint shows the minimum. In remove mode the hint shows 0 formatted, and the
     * field is pre-filled with that value and its cursor moved to the end, which also triggers the
     * text watcher.
     */
    fun updateMinAllocationHint() {
        val minAllocated = NumberFormatUtils.formatAmount(if (viewModel.isAdd) (viewModel.minAllocatedMoney) else 0.0)
        binding.etAmount.hint = getString(R.string.min_dot) + " " + minAllocated
        if (!viewModel.isAdd) {
            binding.etAmount.setText(minAllocated)
            ViewClickUtils.moveCursorToEnd(binding.etAmount)
        }
    }

    /**
     * Its only button finishes the activity, so the user cannot continue with settings the check
     * rejected.
     */
    fun showDataExceptionDialog() {
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setTitle(getString(R.string.data_exception_please_try_again_later))
            .setSingleButton(true)
            .setSingleButtonText(getString(R.string.ok))
            .setOnSingleButtonListener { finish() }
            .build()
            .showDialog()
    }

}
