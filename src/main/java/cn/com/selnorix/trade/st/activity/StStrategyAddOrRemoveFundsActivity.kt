/*
 * Lets the user add funds to or remove funds from a copied strategy; the SOURCE_TYPE intent extra
 * chooses which. initData puts the passed strategy in the view model and stores the mode and the
 * minimum amount there, and initView and the Next button read them back. Observers on the view
 * model's live data fill the header, the copy settings and the success dialog, and loadData
 * requests the copy settings. The available balance is kept in the view model: refreshData sets it
 * from free margin in add mode, bindCopySettings derives it from account data in remove mode, and
 * the amount field is capped to it while typing.
 */
package cn.com.selnorix.trade.st.activity

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import cn.com.selnorix.R
import cn.com.selnorix.common.base.mvvm.BaseMvvmActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.common.view.popup.InfoBottomListXPopup
import cn.com.selnorix.common.view.popup.bean.HintLocalData
import cn.com.selnorix.data.strategy.StStrategyCopySettingsBean
import cn.com.selnorix.trade.st.StrategyOrderBaseData

import unnamed.ActivityStStrategyAddOrRemoveFundsBinding
import unnamed.EventBus2
import unnamed.EventSubscriber
import unnamed.ImageLoader
import unnamed.NumberUtils
import unnamed.PopupBuilder
import unnamed.ProductDataManager
import unnamed.StStrategyAddOrRemoveFundsViewModel
import unnamed.StringUtils
import unnamed.ThemeManager
import unnamed.ToastUtils
import unnamed.UserSession

/**
 * @Description 策略新增、删减资金
 */
class StStrategyAddOrRemoveFundsActivity :
    BaseMvvmActivity<ActivityStStrategyAddOrRemoveFundsBinding, StStrategyAddOrRemoveFundsViewModel>(),
    EventSubscriber
     {
    //币种
    val currencyCode: String by lazy {
        // Resolved once on first access because of lazy, so a later change of the session currency
        // is not seen through this property.
        resolveCurrencyCode()
    }

    companion object {
        fun resolveCurrencyCode(): String {
            return UserSession.getCurrency()
        }

        /**
         * Swaps the amount field's border drawable when focus is gained or lost; a null view is
         * ignored.
         */
        fun applyFocusBackground(
            view: View?,
            hasFocus: Boolean
        ) {
            view?.setBackgroundResource(
                if (hasFocus) {
                    R.drawable.draw_shape_stroke_ca63d3d3d_c61ffffff_r10
                } else {
                    R.drawable.draw_shape_stroke_c1f1d1d1d_c33ffffff_r10
                }
            )
        }

        /**
         * Called from the remove confirmation dialog and passes the entered text to the view model
         * unchanged.
         */
        fun confirmRemoveFunds(activity: StStrategyAddOrRemoveFundsActivity, realValue: String) {
            activity.viewModel.submitFunds(realValue)
        }

        /**
         * Loads the avatar, with the launcher icon as placeholder, and shows the strategy name or
         * empty text when the name is null.
         */
        fun bindStrategyHeader(activity: StStrategyAddOrRemoveFundsActivity, data: StrategyOrderBaseData) {
            ImageLoader.loadImage(
                activity,
                data.profilePictureUrl,
                activity.binding.ivAvatar,
                R.mipmap.ic_launcher
            )
            activity.binding.tvName.text = data.signalStrategyName ?: ""
        }

        fun bindCopySettings(activity: StStrategyAddOrRemoveFundsActivity, data: StStrategyCopySettingsBean.Data?) {
            // Missing settings, or a minimum follow volume that doubleOrDefault turns into 0.0,
            // count as bad data, and the error dialog then closes the screen.
            if (data == null || StringUtils.doubleOrDefault(data.minFollowVolume) == 0.0) {
                activity.showDataErrorDialog()
            } else {
                if (!activity.viewModel.isAddFunds()) {
                    val accountData = activity.viewModel.getShareStrategyData()
                    // Removable money is balance + profit - marginUsed - minFollowAmount; for
                    // example 1000 + 50 - 200 - 300 gives 550.
                    activity.viewModel.setAvailableBalance(
                        (StringUtils.doubleOrDefault(accountData?.balance?.toDoubleOrNull())
                                + StringUtils.doubleOrDefault(accountData?.profit) - StringUtils.doubleOrDefault(
                            accountData?.marginUsed
                        )) - StringUtils.doubleOrDefault(data.minFollowAmount)
                    )
                    // Floored at zero, so 100 + 0 - 0 - 300 = -200 is stored as 0 and the amount
                    // field is then capped at 0.
                    activity.viewModel.setAvailableBalance(activity.viewModel.getAvailableBalance().coerceAtLeast(0.0))
                    activity.binding.tvAvailableBalance.text =
                        "${activity.getString(R.string.available_balance)}: " +
                                "${NumberUtils.formatByCurrency(activity.viewModel.getAvailableBalance().toString(), activity.currencyCode, false)} ${activity.currencyCode}"
                }
                // Frequency codes 1, 2 and 3 map to daily, weekly and monthly; any other value
                // leaves the text blank.
                activity.binding.tvSettlement.text = when (data.settlementFrequency) {
                    1 -> {
                        activity.getString(R.string.daily)
                    }
                    2 -> {
                        activity.getString(R.string.weekly)
                    }
                    3 -> {
                        activity.getString(R.string.monthly)
                    }
                    else -> {
                        ""
                    }
                }
                activity.binding.tvStopLoss.text =
                    "${activity.getString(R.string.stop_loss)}: ${
                        NumberUtils.formatNumber(
                            data.stopLossPercentage
                        )
                    }%"
            }
        }

        /**
         * The msg argument is not displayed: the dialog has only a title and a close icon, and
         * closing it finishes the activity.
         */
        fun showSuccessDialog(activity: StStrategyAddOrRemoveFundsActivity, msg: String) {
            GenericDialog.Builder()
                .setShowCloseIcon(true)
                .setIconRes(
                    ThemeManager.instance.getAttrResId(
                        activity, R.attr.icon2FASuccessful
                    )
                )
                .setTitle(activity.getString(R.string.success))
                .setHideButton(true)
                .setCloseIconClick { finishAfterSuccess(activity) }
                .show(activity)
        }

        private fun finishAfterSuccess(activity: StStrategyAddOrRemoveFundsActivity) {
            activity.finish()
        }

        /**
         * Runs from the only button of the data error dialog.
         */
        private fun finishAfterError(activity: StStrategyAddOrRemoveFundsActivity) {
            activity.finish()
        }
    }

    // Back, the two info titles and Next all route to onClick below.
    override fun bindListener() {
        super.bindListener()
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.tvProfitSharingTitle.setOnClickListener(this)
        binding.tvSettlementTitle.setOnClickListener(this)
        binding.tvNext.setOnClickListener(this)
        binding.etAmount.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            applyFocusBackground(v, hasFocus)
        }
        binding.etAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs after every edit, including the setText below; on that second pass the text
            // equals the cap, so compare no longer returns 1 and the loop stops. For example, with
            // a balance of 550.5, typing 600 becomes 550.5.
            override fun afterTextChanged(s: Editable?) {
                val voucherAmount = StringUtils.textOrDefault(s).toString()
                // The cap is formatted with isRound = false.
                val maxAmount = NumberUtils.formatDouble(viewModel.getAvailableBalance(), isRound = false)
                // 输入超过可用余额时回填为可用余额
                if (NumberUtils.compare(voucherAmount, maxAmount) == 1) {
                    binding.etAmount.setText(maxAmount)
                    // Moves the cursor to the end of the replaced text.
                    binding.etAmount.setSelection(binding.etAmount.text.toString().length)
                }
            }
        })
    }

    override fun initData() {
        super.initData()
        // Registered here and unregistered in onDestroy.
        EventBus2.instance.register(this)
        // The strategy arrives as a Serializable under data_strategy and is set before
        // initStrategyData runs; a value of another type makes the cast throw.
        intent?.extras?.getSerializable("data_strategy")?.let {
            viewModel.strategyLiveData().setValue(it as StrategyOrderBaseData)
        }
        viewModel.initStrategyData()
        // Remove mode is set only when SOURCE_TYPE equals REMOVE exactly; without the key the view
        // model's mode is left as it was.
        if (intent?.extras?.containsKey("SOURCE_TYPE") == true) {
            val bundle = intent?.extras?.getString("SOURCE_TYPE")
            viewModel.setRemoveMode("REMOVE" == bundle)
        }
        //追加资金时按币种的最低金额
        val minAmount: Double = if (viewModel.isAddFunds()) {
            // USC and INR map to 4000, HKD to 400, JPY to 7000, and any other code to 50; remove
            // mode uses 0, so Next only rejects empty or zero input there.
            when (currencyCode) {
                "USC" -> {
                    4000.0
                }
                "INR" -> {
                    4000.0
                }
                "HKD" -> {
                    400.0
                }
                "JPY" -> {
                    7000.0
                }
                else -> {
                    50.0
                }
            }
        } else {
            0.0
        }
        // Stored for the hint, the prefilled value and the Next check.
        viewModel.setMinAmount(minAmount)
    }

    override fun initView() {
        super.initView()
        binding.layoutTitle.tvTitle.text =
            if (viewModel.isAddFunds()) {
                getString(R.string.add_funds)
            } else {
                getString(R.string.remove_funds)
            }
        // Without strategy data the text shows only ID:.
        binding.tvId.text = "ID:${viewModel.getShareStrategyData()?.strategyNo ?: ""}"
        // The ratio is multiplied by 100 and shown with 0 decimals, so 0.25 shows as 25%.
        binding.tvProfitSharing.text =
            "${NumberUtils.formatDecimal(NumberUtils.mul((viewModel.getShareStrategyData()?.profitShareRatio ?: ""), "100"), 0)}%"
        binding.tvMoneyTitle.text = if (viewModel.isAddFunds()) {
            getString(R.string.money_allocated)
        } else {
            getString(R.string.money_removed)
        }
        binding.tvCurrency.text = currencyCode
        binding.etAmount.hint = "${getString(R.string.min_dot)} ${
            NumberUtils.formatDouble(
                if (viewModel.isAddFunds()) {
                    viewModel.getMinAmount()
                } else {
                    0.0
                }
            )
        }"
        // Read from the session directly rather than through the cached currencyCode.
        binding.etAmount.setCurrencyType(UserSession.getCurrency())
        // In add mode the field starts at the minimum, so Next passes without an edit; in remove
        // mode it starts at 0, which Next rejects until it is changed.
        binding.etAmount.setText(
            if (viewModel.isAddFunds()) NumberUtils.formatDouble(
                viewModel.getMinAmount()
            ) else NumberUtils.formatString("0")
        )
    }

    override fun observeData() {
        super.observeData()
        // The live data set in initData feeds the header here.
        viewModel.strategyLiveData().observe(this) { data ->
            bindStrategyHeader(this, data)
        }
        viewModel.copySettingsLiveData().observe(this) { data ->
            bindCopySettings(this, data)
        }
        // Each submit result opens the success dialog.
        viewModel.submitResultLiveData().observe(this) { msg ->
            showSuccessDialog(this, msg)
        }
    }

    override fun refreshData() {
        viewModel.getShareStrategyData()?.apply {
            // Return rate is (totalHistoryProfit + profit) / investmentAmount * 100 with 2
            // decimals, so (30 + 20) / 500 gives 10.00%; an investment not above 0 shows the
            // infinity sign and skips the division.
            binding.tvReturnRate.text =
                if (NumberUtils.compare(investmentAmount, "0") == 1) "${
                NumberUtils.formatDouble(
                    ((totalHistoryProfit + profit) / (investmentAmount?.let { NumberUtils.toDoubleOrDefault(it) }
                        ?: 0.0)) * 100, "2"
                )
                }%"
                else "\u221e"
        }
        // Remove mode returns here and keeps the balance derived in bindCopySettings instead of
        // overwriting it with free margin.
        if (!viewModel.isAddFunds()) {
            return
        }
        // In add mode the available money is the account's free margin, floored at 0.
        viewModel.setAvailableBalance(ProductDataManager.instance.getAccountInfo().freeMargin.coerceAtLeast(0.0))
        binding.tvAvailableBalance.text = "${getString(R.string.available_balance)}: " +
                "${NumberUtils.formatDouble(viewModel.getAvailableBalance(), isRound = false)} $currencyCode"
    }


    override fun createViewModel(): StStrategyAddOrRemoveFundsViewModel {
        return obtainViewModel(this, StStrategyAddOrRemoveFundsViewModel::class.java)
    }

    // The single OK button finishes the activity, so the screen does not stay open without valid
    // copy settings.
    fun showDataErrorDialog() {
        GenericDialog.Builder()
            .setTitle(getString(R.string.data_exception_please_try_again_later))
            .setOneButton(true)
            .setOneButtonString(getString(R.string.ok))
            .setOneButtonClick { finishAfterError(this@StStrategyAddOrRemoveFundsActivity) }
            .show(this@StStrategyAddOrRemoveFundsActivity)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ivLeft -> finish()
            R.id.tvProfitSharingTitle -> {
                PopupBuilder.Builder(this)
                    .withPopup(
                        InfoBottomListXPopup(
                            this,
                            getString(R.string.profit_sharing_ratio),
                            arrayListOf(
                                HintLocalData(getString(R.string.the_percentage_of_signal_provider)),
                            )
                        )
                    )
                    .show()
            }
            R.id.tvSettlementTitle -> {
                PopupBuilder.Builder(this)
                    .withPopup(
                        InfoBottomListXPopup(
                            this,
                            getString(R.string.settlement_frequency),
                            arrayListOf(
                                HintLocalData(getString(R.string.the_profit_sharing_amount_settlement_cycle)),
                            )
                        )
                    )
                    .show()
            }
            R.id.tvNext ->
                StringUtils.stringOrDefault(binding.etAmount.text?.toString()).apply {
                    when {
                        // Empty text, or a value equal to 0, gets a toast and is not submitted.
                        TextUtils.isEmpty(this) || NumberUtils.compare(this, "0") == 0 -> {
                            ToastUtils.show(getString(R.string.please_enter_a_valid_value))
                        }
                        // Below the minimum the field is reset to the minimum with the cursor at
                        // the end, and a toast names it; with the default minimum, input 30
                        // becomes 50.
                        NumberUtils.compare(this, viewModel.getMinAmount().toString()) == -1 -> {
                            binding.etAmount.setText(NumberUtils.formatDouble(viewModel.getMinAmount()))
                            binding.etAmount.setSelection(binding.etAmount.text.toString().length)
                            ToastUtils.show(
                                getString(
                                    R.string.the_minimum_required_amount_is_x,
                                    "${
                                    NumberUtils.formatString(
                                        viewModel.getMinAmount().toString(),
                                        currencyCode
                                    )
                                    } $currencyCode"
                                )
                            )
                        }
                        else -> {
                            // Remove mode asks for confirmation before submitting, and add mode
                            // submits at once; this is the entered string taken from apply.
                            if (!viewModel.isAddFunds()) {
                                GenericDialog.Builder()
                                    .setTitle(getString(R.string.confirm_remove_funds))
                                    .setDetailString(
                                        getString(R.string.this_action_will_any_be_deducted)
                                    )
                                    .setRightButtonString(getString(R.string.confirm))
                                    .setLeftButtonString(getString(R.string.cancel))
                                    .setRightClick { confirmRemoveFunds(this@StStrategyAddOrRemoveFundsActivity, this) }
                                    .show(this@StStrategyAddOrRemoveFundsActivity)
                            } else viewModel.submitFunds(this)
                        }
                    }
                }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initData.
        EventBus2.instance.unregister(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_st_strategy_add_or_remove_funds
    }

    override fun loadData() {
        super.loadData()
        // The settings requested here reach bindCopySettings through copySettingsLiveData.
        viewModel.requestCopySettings()
    }
}
