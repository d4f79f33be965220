/*
 * Shows the current account's credit, equity, free margin and profit figures above a list of fund
 * flows, and opens a detail screen for any tapped flow. Each onResume asks the view model for the
 * account's funds, and fundsObjLiveData hands the result to updateFundsList. That method refills
 * the fundFlows list that the adapter was built on, so the list has to be changed in place and
 * then announced to the adapter. refreshData joins the lazily read account info with the profit
 * kept from the last response. A withdraw tap goes through the view model, whose LiveData events
 * open the address-proof, SumSub or withdraw web pages, while a deposit tap opens its page
 * directly.
 */
package cn.com.torrovo.profile.activity.manageFunds

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.data.depositcoupon.ManageFundsObj
import cn.com.torrovo.data.depositcoupon.ManageFundsObjFundFlows
import cn.com.torrovo.data.init.ShareAccountInfoData
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccoAsicFifthActivity
import cn.com.torrovo.page.user.openAccountFifth.OpenFifthAddressSelectActivity
import cn.com.torrovo.page.user.sumsub.SumSubJumpHelper
import cn.com.torrovo.profile.activity.depositNew.DepositDetailsActivity
import cn.com.torrovo.profile.activity.manageFundsDetails.FundsDetailsActivity
import cn.com.torrovo.profile.activity.transferNew.TransferDetailsActivity
import cn.com.torrovo.profile.viewmodel.FundsViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.AccountSessionManager
import unnamed.EventBusSubscriber
import unnamed.AppConfig
import unnamed.FundsAdapter
import unnamed.FundsBinding
import unnamed.ImageLoader
import unnamed.HistoryNoDataStubBinding
import unnamed.ListUtil
import unnamed.NumberFormatUtils
import unnamed.SensorsTracker
import unnamed.ShareMarketManager
import unnamed.UrlConfig
import unnamed.UserSession
import unnamed.ViewClickUtils
import unnamed.AnalyticsTracker
import unnamed.setEmptyView

/**
 * The generic binding and view model types let FundsActivity reuse this screen while changing its
 * views, and they must extend FundsBinding and FundsViewModel.
 */
open class FundsActivityMain<VB : FundsBinding, VM : FundsViewModel> : BaseMvvmActivity<VB, VM>(),
    EventBusSubscriber, View.OnClickListener {
    /**
     * This is created in initView, and because callers use ?. any earlier call to setupItemClick
     * or updateFundsList does nothing.
     */
    var adapter: FundsAdapter? = null
    /**
     * This is the same list instance given to FundsAdapter, so it is cleared and refilled rather
     * than replaced, and item clicks index into it by adapter position.
     */
    private val fundFlows: MutableList<ManageFundsObjFundFlows?> = ArrayList()
    /**
     * It starts as "0.0" so that refreshData has a numeric string to add to the account profit
     * before the first response arrives.
     */
    private var profit = "0.0"
    /**
     * It is read from ShareMarketManager on first access and kept for the life of the activity, so
     * later reads use that same object's current fields.
     */
    private val accountInfo: ShareAccountInfoData by lazy { ShareMarketManager.accountInfo }

    private var accountNo = ""

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // Unregistering before registering keeps the call order the same however often a restore
        // runs, and onDestroy does the final unregister.
        AccountSessionManager.getInstance().unregister(this)
        AccountSessionManager.getInstance().register(this)
    }

    override fun refreshData() {
        binding.tvCredit.text = NumberFormatUtils.formatAmount(accountInfo.credit)
        binding.tvEquity.text =
            NumberFormatUtils.formatAmount(accountInfo.equity)
        binding.tvFreeMargin.text =
            NumberFormatUtils.formatAmount(accountInfo.freeMargin)
        // The total is the funds profit from the last response plus the live account profit; for
        // example, "12.5" and 3.0 are shown as the formatted 15.5.
        binding.tvTotalProfit.text =
            NumberFormatUtils.formatAmount(NumberFormatUtils.add(profit, accountInfo.profit.toString()))
        binding.tvProfit.text =
            NumberFormatUtils.formatAmount(accountInfo.profit)
    }

    override fun initView() {
        binding.vsNoData.setOnInflateListener { _, inflated ->
            val emptyBinding = HistoryNoDataStubBinding.bind(
                inflated
            )
            emptyBinding.noDataView.setHintMessage(getString(R.string.no_records_found))
        }

        // Demo sessions start with "- -" placeholders instead of amounts.
        if (UserSession.isDemo()) {
            binding.tvCredit.text = "- -"
            binding.tvEquity.text = "- -"
            binding.tvFreeMargin.text = "- -"
            binding.tvTotalProfit.text = "- -"
            binding.tvProfit.text = "- -"
        }

        val llManager = WrapContentLinearLayoutManager(this)
        llManager.orientation = RecyclerView.VERTICAL
        binding.recyclerView.layoutManager = llManager
        binding.recyclerView.isNestedScrollingEnabled = false
        // The adapter reads fundFlows directly, so it always renders whatever that list currently
        // holds.
        adapter = FundsAdapter(this, fundFlows, 0)
        binding.recyclerView.adapter = adapter
        // The stub's inflate listener set above fills in the empty view when the stub is inflated.
        binding.recyclerView.setEmptyView(binding.vsNoData)
        setupItemClick()

        // 充值/提现页面查看
        sensorsTrack("FundHistoryPage_View")
    }

    override fun isEventBusEnabled() = true

    fun setupItemClick() {
        adapter?.setOnItemClickListener { _, position: Int ->
            val intent =
                Bundle()
            // If the position has no item, or the item is null, both actionCode and orderNo become
            // "".
            var orderType = ListUtil.getItem<ManageFundsObjFundFlows?>(
                fundFlows, position
            )?.actionCode ?: ""
            val orderNo = ListUtil.getItem<ManageFundsObjFundFlows?>(
                fundFlows, position
            )?.orderNo ?: ""
            intent.putString("orderNo", orderNo)
            intent.putString("orderType", orderType)

            // Any actionCode other than "00" or "10", including "" from a missing item, goes to
            // FundsDetailsActivity.
            if (orderType == "00") {
                // 入金详情
                startActivityDelayed(DepositDetailsActivity::class.java, intent)
            } else if (orderType == "10") {
                // 转账详情
                startActivityDelayed(TransferDetailsActivity::class.java, intent)
            } else {
                startActivityDelayed(FundsDetailsActivity::class.java, intent)
            }
        }
    }

    /**
     * A null bean clears the list and sets profit to "", and ImageLoader receives a null icon.
     */
    fun updateFundsList(bean: ManageFundsObj?) {
        fundFlows.clear()
        fundFlows.addAll(bean?.fundFlows ?: ArrayList())
        profit = bean?.profit ?: ""
        binding.tvFundsProfit.text =
            NumberFormatUtils.formatAmount(profit)
        ImageLoader.loadImage(
            this,
            bean?.discountIcon,
            binding.ivDiscountIcon
        )
        // A full refresh is needed because the adapter's backing list was cleared and refilled in
        // place.
        adapter?.notifyDataSetChanged()
    }

    fun sensorsTrack(event: String, data: String? = null) {
        // A key is added only for non-blank data, so sensorsTrack("FundHistoryPage_View") sends an
        // empty JSON object.
        val sensorIllustJson = JSONObject()
        if (!data.isNullOrBlank()) {
            sensorIllustJson.put("button_name", data)
        }
        SensorsTracker.track(event, sensorIllustJson)
    }

    override fun onInitListener() {
        // These observers are tied to this activity's lifecycle, and each one only reacts to
        // emissions from the view model.
        viewModel.fundsObjLiveData.observe(this, Observer { it: ManageFundsObj? ->
            updateFundsList(it)
        })
        viewModel.jumpAddressProofLiveData.observe(
            this,
            Observer { _: Boolean? ->
                if (AppConfig.isAsic()) {
                    OpenAccoAsicFifthActivity.start(this,1)
                } else {
                    val intent = Bundle()
                    intent.putInt("is_from", 1)
                    startActivityDelayed(OpenFifthAddressSelectActivity::class.java, intent)
                }
            })
        viewModel.jumpSumSubLiveData.observe(this, Observer { trackParams ->
            //跳转到SumSub
            SumSubJumpHelper.checkAndJump(this, "2")
            AnalyticsTracker.logEvent("register_live_lvl2_button_click",
                trackParams
            )
        })
        viewModel.jumpAccoGuideLv3LiveData.observe(this, Observer { trackParams ->
            //跳转到SumSub
            SumSubJumpHelper.checkAndJump(this, "3")
            AnalyticsTracker.logEvent("register_live_lvl3_button_click",
                trackParams
            )
        })
        // The URL is passed through even when it is null, and the page title is always the
        // withdraw string.
        viewModel.htmlUrlLiveData.observe(this, Observer { purl: String? ->
            val intent = Bundle()
            intent.putString("url", purl)
            intent.putString("title", getString(R.string.withdraw))
            intent.putInt("tradeType", 3)
            intent.putBoolean("isNoTitleCanBack", true)
            startActivityDelayed(HtmlActivity::class.java, intent)
        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tvWithdraw -> {
                // noRepeat wraps both the view model request and the tracking call, and the
                // resulting navigation comes back through the observers in onInitListener.
                ViewClickUtils.noRepeat {
                    viewModel.needUploadAddressProof()

                    // 充值/提现页面点击
                    sensorsTrack("FundHistoryPage_Click", "Withdraw")
                }
            }

            R.id.tvDeposit -> {
                val url = UrlConfig.getDepositUrl()
                NewHtmlActivity.startPage(this,url)

                // 充值/提现页面点击
                sensorsTrack(
                    "FundHistoryPage_Click",
                    "Deposit"
                )

                // 打点
                AnalyticsTracker.logEvent(
                    "deposit_traffic_button_click",
                    mapOf("Position" to "Funds")
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AccountSessionManager.getInstance().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMsgEvent(eventTag: String) {
        // Only the "application_start" tag is handled, which resets the figures to the same
        // placeholders that demo sessions show, and all other tags are ignored.
        if (eventTag == "application_start") {
            binding.tvCredit.text = "- -"
            binding.tvEquity.text = "- -"
            binding.tvFreeMargin.text = "- -"
            binding.tvTotalProfit.text = "- -"
            binding.tvProfit.text = "- -"
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reading the account number on every resume makes the query use whichever account is
        // current when the user returns.
        accountNo = UserSession.getAccountNo()
        viewModel.queryManageFunds(accountNo, "1")
    }

    override fun initData2() {
        super.initData2()
        binding.tvUserName.text =
            UserSession.getUserName()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // Both buttons send their taps to onClick, which branches on the view id.
        binding.tvWithdraw.setOnClickListener(this)
        binding.tvDeposit.setOnClickListener(this)
    }
}
