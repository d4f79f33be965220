/*
 * Shows one currency account's balances, how that balance splits between funding and earn
 * accounts, and its latest flow records. onRestoreData copies the account and source page from the
 * intent extras into the view model. initView builds the flow list and fills the header from those
 * values. onInitListener attaches the LiveData observers and button clicks, and initData2 requests
 * the flow records and an earn product for the currency. The source page value "Funding" changes
 * the frozen row, the distribution rows, the help button and the footer hint.
 */
package cn.com.torrovo.ui.wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.common.view.system.setLinkSpan
import cn.com.torrovo.data.wallet.CurrencyAccount
import cn.com.torrovo.data.wallet.QueryEarnProductData
import cn.com.torrovo.data.wallet.WalletAssetFlowListBean
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.ui.wallet.vm.WalletCurrencyDetailViewModel
import cn.com.torrovo.widget.NoDataScrollView
import unnamed.ActivityWalletCurrencyDetailBinding
import unnamed.WalletAmountFormatter
import unnamed.CurrencyIconMapper
import unnamed.EarnProductNavigator
import unnamed.ThemeUtils
import unnamed.UrlConfig
import unnamed.WalletCurrencyDetailFooterBinding
import unnamed.WalletFlowAdapter
import unnamed.clickNoRepeat
import unnamed.ifNull
import unnamed.setOnItemClickNoRepeat
import androidx.core.os.bundleOf

class WalletCurrencyDetailActivity: BaseMvvmActivity<ActivityWalletCurrencyDetailBinding, WalletCurrencyDetailViewModel>() {

    /**
     * Inflated against rvFlowList with attachToRoot false, so the layout params suit the list
     * while the adapter, not the inflater, adds it as the footer.
     */
    val footerBinding by lazy {
        WalletCurrencyDetailFooterBinding.inflate(layoutInflater, binding.rvFlowList, false)
    }

    /**
     * Built on first access in initFlowList. It carries a "no history" empty view and the records
     * footer, whose text refreshAccountDetails sets.
     */
    val flowAdapter by lazy {
        WalletFlowAdapter().also {
            it.setEmptyView(
                NoDataScrollView(this).apply {
                    setHintMessage(getString(R.string.no_history))
                }
            )
            it.addFooterView(footerBinding.root)
        }
    }

    private fun onFlowListChanged(list: List<WalletAssetFlowListBean>?) {
        // Keeps at most the first 30 records, so 45 records show 30. A null list becomes empty so
        // the empty view appears.
        flowAdapter.setList(list?.take(30) ?: arrayListOf())
        // Runs on every list update, passing the current source page and currency.
        viewModel.traceViewOnlyOnce(viewModel.sourcePage, viewModel.currencyAccountBean?.currency)
    }

    private fun onEarnProductChanged(productData: QueryEarnProductData?) {
        // Only null versus non-null matters here; none of the product's fields are read.
        binding.clFlexibleSaving.visibility = if (productData != null) View.VISIBLE else View.GONE
    }

    private fun getCurrencyCode(): String {
        // Falls back to "BTC" when no account was passed, so the withdraw and deposit URLs always
        // get a code.
        return viewModel.currencyAccountBean?.currency ?: "BTC"
    }

    private fun onFundingClick(view: View?) {
        // Uses the clicked view's context and returns without navigating when the view is null.
        openMainTab(view?.context ?: return, 2)
    }

    private fun onEarnClick(view: View?) {
        openMainTab(view?.context ?: return, 3)
    }

    private fun onWithdrawClick(view: View) {
        NewHtmlActivity.startPage(this, UrlConfig.getWithdrawUrl(getCurrencyCode()))
        viewModel.traceClick(viewModel.sourcePage, viewModel.currencyAccountBean?.currency, "Withdraw")
    }

    private fun onDepositClick(view: View) {
        NewHtmlActivity.startPage(this, UrlConfig.getDepositUrl(getCurrencyCode()))
        viewModel.traceClick(viewModel.sourcePage, viewModel.currencyAccountBean?.currency, "Deposit")
    }

    private fun onHelpClick(view: View) {
        openHelpPage(view.context)
    }

    private fun onFlexibleSavingClick(view: View) {
        // Does nothing while the product data or its productNo is null, even if the panel is
        // visible.
        val productNo = viewModel.earnProductLiveData.value?.productNo ?: return
        EarnProductNavigator.openProduct(productNo)
        viewModel.traceClick(viewModel.sourcePage, viewModel.currencyAccountBean?.currency, "Flexible Saving")
    }

    /**
     * Kept as fields so refreshAccountDetails attaches these same instances to different rows.
     */
    private val fundingClickListener = View.OnClickListener {
        onFundingClick(it)
    }

    private val earnClickListener = View.OnClickListener {
        onEarnClick(it)
    }

    private fun initFlowList() {
        binding.rvFlowList.layoutManager = WrapContentLinearLayoutManager(this)
        binding.rvFlowList.adapter = flowAdapter
        flowAdapter.setOnItemClickNoRepeat { _, view, position ->
            val item = flowAdapter.data.getOrNull(position) ?: return@setOnItemClickNoRepeat
            // Null fields become empty strings, so a record without a trade type opens the flow
            // detail URL with an empty type.
            val type = item.tradeType ?: ""
            val orderId = item.businessOrderId ?: ""
            val recordId = item.id ?: ""
            // Trade types 40-42 are earn product records with their own detail page
            val url = when (type) {
                "40" -> UrlConfig.getEarnRecordDetailUrl("subscription", orderId)
                "41" -> UrlConfig.getEarnRecordDetailUrl("redemption", orderId)
                "42" -> UrlConfig.getEarnRecordDetailUrl("yieldDistribution", orderId)
                else -> UrlConfig.getFlowDetailUrl(recordId, type)
            }
            NewHtmlActivity.startPage(this, url)
        }
    }

    override fun onRestoreData(
        savedInstanceState: Bundle?
    ) {
        // The keys match those written by start(). Missing extras leave currencyAccountBean and
        // sourcePage null, which hides the whole header fill in refreshAccountDetails.
        viewModel.currencyAccountBean = intent.getParcelableExtra("currencyAccountBean")
        viewModel.sourcePage = intent.getStringExtra("key_source_page")
        // The resulting code is the suffix that formatFiatAmount appends.
        viewModel.fiatCurrency = SpManager.getWalletCurrentFiatCurrencySetting("USD")
    }

    override fun initView() {
        initFlowList()
        // refreshAccountDetails reads currencyAccountBean and sourcePage, so onRestoreData must have
        // set them first.
        refreshAccountDetails()
    }

    fun formatCryptoAmount(amount: String?): String {
        // Appends the account's currency code after the amount, for example "0.25" with currency
        // ETH gives "0.25 ETH".
        return "${amount.ifNull()} ${viewModel.currencyAccountBean?.currency.ifNull()}"
    }

    private fun createObserver() {
        viewModel.walletFlowListLiveData.observe(this) { onFlowListChanged(it) }
        viewModel.earnProductLiveData.observe(this) { onEarnProductChanged(it) }
    }

    fun formatFiatAmount(value: String?): String {
        // Marks the value as approximate and appends the fiat code, for example "≈ 12.30 USD".
        return "≈ ${value.ifNull()} ${viewModel.fiatCurrency.ifNull()}"
    }

    companion object {
        fun start(
            context: Context,
            item: CurrencyAccount?,
            sourcePage: String?
        ) {
            val intent = Intent(context, WalletCurrencyDetailActivity::class.java)
            // These keys must stay in step with the reads in onRestoreData.
            val bundle = bundleOf()
            bundle.putParcelable("currencyAccountBean", item)
            bundle.putString("key_source_page", sourcePage)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    fun openMainTab(context: Context, tabId: Int) {
        WalletMainActivity.start(context, tabId)
    }

    override fun initData2() {
        // The flow list is always requested. The product query runs only when the account has a
        // currency, so otherwise the flexible saving panel keeps its layout visibility.
        viewModel.walletFlowList()
        viewModel.currencyAccountBean?.currency?.also {
            viewModel.queryProductByCurrency(it)
        }
    }

    override fun onInitListener() {
        createObserver()
        binding.tvFlexibleSavingGo.clickNoRepeat {
            onFlexibleSavingClick(it)
        }
        binding.tvWithdraw.clickNoRepeat {
            onWithdrawClick(it)
        }
        binding.tvDeposit.clickNoRepeat {
            onDepositClick(it)
        }
        binding.tvHelp.clickNoRepeat {
            onHelpClick(it)
        }
    }

    fun openHelpPage(context: Context) {
        NewHtmlActivity.startPage(context, UrlConfig.getHelpUrl())
    }

    fun Double?.toPercent(): Int {
        // A null percentage counts as 0. The fraction is scaled and truncated, so 0.456 gives 45
        // and 0.999 gives 99.
        return ((this ?: 0.0) * 100).toInt()
    }

    fun refreshAccountDetails() {
        val sourcePageName = viewModel.sourcePage
        val isFromFunding = sourcePageName == "Funding"
        viewModel.currencyAccountBean?.also { item ->
            binding.titleBar.setTitle("\u200E${item.currency} ${getString(R.string.details)}")
            binding.ivCurrencyIcon.setImageResource(CurrencyIconMapper.getCurrencyIcon(item.currency.ifNull()))
            binding.tvBalance.text = WalletAmountFormatter.format(item.balance)
            binding.tvCurrency.text = item.currency.ifNull()
            binding.tvCurrencyValue.text = formatFiatAmount(WalletAmountFormatter.format(item.currencyValue))
            binding.tvAvailableBalance.text = formatCryptoAmount(WalletAmountFormatter.format(item.availableBalance))
            binding.tvAvailableFiatBalance.text = formatFiatAmount(WalletAmountFormatter.format(item.availableFiatBalance))

            val frozenLabelRes: Int
            val frozenCrypto: String?
            val frozenAmountColor: Int
            val frozenFiat: String?
            if (isFromFunding) {
                frozenLabelRes = R.string.wallet_frozen
                frozenCrypto = WalletAmountFormatter.format(item.frozen)
                frozenAmountColor = ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cebffffff)
                frozenFiat = WalletAmountFormatter.format(item.frozenFiat)
            } else {
                frozenLabelRes = R.string.total_yield
                frozenCrypto = WalletAmountFormatter.format(item.totalYield)
                frozenAmountColor = getColor(R.color.c15b374)
                frozenFiat = WalletAmountFormatter.format(item.totalFiatYield)
            }
            binding.tvFrozenTitle.setText(frozenLabelRes)
            binding.tvFrozenAmount.text = formatCryptoAmount(frozenCrypto)
            binding.tvFrozenAmount.setTextColor(frozenAmountColor)
            binding.tvFrozenFiatAmount.text = formatFiatAmount(frozenFiat)

            val assets = item.accountAssetRes
            // From Funding, or with no asset entries, every distribution row is hidden and its
            // listener cleared, so a hidden row cannot navigate. clAssetDistribution is only ever
            // hidden in this method.
            if (isFromFunding || assets.isNullOrEmpty()) {
                binding.clAssetDistribution.visibility = View.GONE
                binding.clFunding.visibility = View.GONE
                binding.clFunding.setOnClickListener(null)
                binding.clEarn.visibility = View.GONE
                binding.clEarn.setOnClickListener(null)
                binding.clSingleAccount.visibility = View.GONE
                binding.clSingleAccount.setOnClickListener(null)
            } else if (assets.size > 1) {
                binding.clFunding.visibility = View.VISIBLE
                binding.clFunding.setOnClickListener(fundingClickListener)
                binding.clEarn.visibility = View.VISIBLE
                binding.clEarn.setOnClickListener(earnClickListener)
                assets.forEach { asset ->
                    when (asset.accountType) {
                        1 -> {
                            binding.progressFunding.progress = asset.percentage.toPercent()
                            binding.tvFundingAmount.text = formatCryptoAmount(WalletAmountFormatter.format(asset.totalCryptoBalance))
                            binding.tvFundingFiatAmount.text = formatFiatAmount(WalletAmountFormatter.format(asset.totalFiatBalance))
                        }
                        2 -> {
                            binding.progressEarn.progress = asset.percentage.toPercent()
                            binding.tvEarnAmount.text = formatCryptoAmount(WalletAmountFormatter.format(asset.totalCryptoBalance))
                            binding.tvEarnFiatAmount.text = formatFiatAmount(WalletAmountFormatter.format(asset.totalFiatBalance))
                        }
                    }
                }
            } else {
                // Exactly one entry: type 2 is styled and routed as earn, and any other type,
                // including null, is treated as funding.
                binding.clSingleAccount.visibility = View.VISIBLE
                val asset = assets.getOrNull(0)
                if (asset?.accountType == 2) {
                    binding.clSingleAccount.setOnClickListener(earnClickListener)
                    binding.progressSingleAccount.setProgressColor(R.color.cff8e5c)
                    binding.tvSingleAccountName.text = getString(R.string.earn)
                } else {
                    binding.clSingleAccount.setOnClickListener(fundingClickListener)
                    binding.progressSingleAccount.setProgressColor(R.color.c007fff)
                    binding.tvSingleAccountName.text = getString(R.string.funding)
                }
                // The asset is non-null when there is exactly one entry. Its percentage is still
                // nullable, and toPercent turns null into 0.
                binding.progressSingleAccount.setProgress(asset?.percentage.toPercent())
                binding.tvSingleAccountAmount.text = formatCryptoAmount(WalletAmountFormatter.format(asset?.totalCryptoBalance))
                binding.tvSingleAccountFiatAmount.text = formatFiatAmount(WalletAmountFormatter.format(asset?.totalFiatBalance))
            }

            // The help button shows only when the screen was opened from Funding.
            binding.tvHelp.visibility = if (isFromFunding) View.VISIBLE else View.GONE
        }

        // From Funding the hint embeds a "more data" link that opens the help page. Other sources
        // get fixed text about the last 30 records, matching the cap in onFlowListChanged.
        if (isFromFunding) {
            val moreDataLabel = getString(R.string.more_data)
            footerBinding.tvRecordsHint.text = getString(R.string.date_of_last_click_x, moreDataLabel)
            footerBinding.tvRecordsHint.setLinkSpan(moreDataLabel, ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cebffffff)) {
                onLinkClick()
            }
        } else {
            footerBinding.tvRecordsHint.text = getString(R.string.data_of_last_30_records)
        }
    }

    private fun onLinkClick() {
        openHelpPage(this)
    }

}
