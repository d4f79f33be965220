/*
 * Shows the funds screen: account figures from a shared account snapshot, and a list of fund flows
 * that the presenter returns after onResume queries it. showManageFundsData stores the flows and a
 * profit string, rebuilds the list and wires item clicks to one of two detail screens.
 * refreshAccountInfo fills the figures and combines that stored profit with the shared account's
 * profit. While the app is starting, or when an "application_start" tag arrives, the five figures
 * show "- -" placeholders. Withdraw is handed to the presenter, and deposit opens the deposit
 * flow.
 */
package cn.com.selnorix.profile.activity.manageFunds

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.data.depositcoupon.ManageFundsObj
import cn.com.selnorix.data.depositcoupon.ManageFundsObjFundFlows
import cn.com.selnorix.data.init.ShareAccountInfoData
import cn.com.selnorix.page.depositNew.DepositStep1Activity
import cn.com.selnorix.page.depositNew.FundDetailActivity
import cn.com.selnorix.profile.activity.manageFundsDetails.ManageFundsDetailsActivity
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivityManageFundsBinding
import unnamed.AnalyticsTracker2
import unnamed.AppStatusUtils
import unnamed.EventBus2
import unnamed.EventSubscriber
import unnamed.ImageLoader
import unnamed.ManageFundsAdapter
import unnamed.ManageFundsView
import unnamed.ProductDataManager
import unnamed.UserSession
import unnamed.combineAmounts
import unnamed.formatAmount
import unnamed.formatAmountString
import unnamed.lt2
import unnamed.throttleClick
import unnamed.vn9

class ManageFundsActivity : BaseFrameActivity<ManageFundsPresenter, ManageFundsModel>(), ManageFundsView, EventSubscriber {

    private val binding by lazy { ActivityManageFundsBinding.inflate(layoutInflater) }
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place on each response
     * rather than replaced.
     */
    private val fundFlows = mutableListOf<ManageFundsObjFundFlows>()
    /**
     * Fetched on first access in refreshAccountInfo; every later refresh reuses that same object.
     */
    private val shareAccountInfo by lazy { loadShareAccountInfo() }
    /**
     * Profit string from the latest funds response. It stays "0.0" until a response arrives and
     * becomes empty when a response carries none.
     */
    private var profit = "0.0"
    private var accountId = ""

    var adapter:ManageFundsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        lt2.c().q(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        lt2.c().t(this)
        EventBus2.instance.removeSubscriber(this)
    }

    /**
     * Reacts only to the "application_start" tag, blanking the same five figures that
     * refreshAccountInfo fills.
     */
    @vn9(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(tag: String) {
        if ("application_start" == tag) {
            binding.tvCredit.setText("- -")
            binding.tvEquity.setText("- -")
            binding.tvFreeMargin.setText("- -")
            binding.tvCombinedProfit.setText("- -")
            binding.tvFloatingProfit.setText("- -")
        }
    }

    override fun initView() {
        super.initView()
        binding.layoutTitle.tvTitle.setText(getString(R.string.funds))
        binding.tvAccountLabel.setText(UserSession.getAccountLabel())


    }

    override fun initData() {
        super.initData()
        // The subscriber is removed before it is added again, and onDestroy removes it as well.
        EventBus2.instance.removeSubscriber(this)
        EventBus2.instance.addSubscriber(this)
    }

    override fun initListener() {
        super.initListener()
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.tvWithdraw.setOnClickListener(this)
        binding.tvDeposit.setOnClickListener(this)
        // While the app reports it is starting, the figures begin as placeholders until
        // refreshAccountInfo writes real values.
        if (AppStatusUtils.isAppStarting()) {
            binding.tvCredit.setText("- -")
            binding.tvEquity.setText("- -")
            binding.tvFreeMargin.setText("- -")
            binding.tvCombinedProfit.setText("- -")
            binding.tvFloatingProfit.setText("- -")
        }
        // Empty-state text for the fund list. showManageFundsData attaches this container as the
        // list's empty view.
        binding.layoutEmpty.tvMessage.setText(getString(R.string.no_records_found))
        binding.layoutEmpty.tvMessage.visibility = View.VISIBLE
        binding.layoutEmpty.tvHint.visibility = View.VISIBLE
        binding.layoutEmpty.tvHint.text = getString(R.string.make_deposit_info)
    }


    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.ivLeft -> {
                finish()
            }

            R.id.tvWithdraw -> {
                // Wrapped in throttleClick; the presenter decides which withdrawal step follows.
                throttleClick { requestAddressProofUpload() }
            }

            R.id.tvDeposit -> {
                // The event is tracked with Position set to Funds before the deposit screen opens.
                AnalyticsTracker2.instance
                    .trackEvent("deposit_traffic_button_click",
                        mapOf(
                            "Position" to "Funds"
                        )
                    )
                openActivity(DepositStep1Activity::class.java)
            }

            else -> {}
        }
    }

    private fun requestAddressProofUpload() {
        mPresenter?.needUploadAddressProof()
    }

    override fun showManageFundsData(obj: ManageFundsObj?) {
        fundFlows.clear();
        // A null object or a missing list leaves the list empty, and profit then becomes an empty
        // string.
        fundFlows.addAll(obj?.fundFlows?: arrayListOf())
        profit = obj?.profit?: ""
        binding.tvProfit.text = profit.formatAmountString()
        ImageLoader.loadImage(mContext, obj?.discountIcon, binding.ivDiscountIcon)

        // The layout manager and adapter are rebuilt on every response. The click listener must
        // therefore be attached again each time, which bindItemClickListener does.
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        binding.recyclerView.layoutManager = mLayoutManager
        binding.recyclerView.setNestedScrollingEnabled(false)
        adapter = ManageFundsAdapter(this, fundFlows, 0)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.setEmptyView(binding.layoutEmpty.emptyContainer)

        bindItemClickListener()
    }

    private fun bindItemClickListener() {
        adapter?.let {
            it.setOnItemClickListener(object : ManageFundsAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, i: Int) {
                    val bundle = Bundle()
                    // getOrNull keeps a stale index from throwing; such an index falls back to an
                    // empty orderNo and actionCode.
                    val actionCode = fundFlows.getOrNull(i)?.actionCode?:""
                    bundle.putString("orderNo", fundFlows.getOrNull(i)?.orderNo?: "")
                    bundle.putString("orderType", actionCode)
                    // Action code "00" opens FundDetailActivity. Any other value, for example "01"
                    // or the empty fallback, opens ManageFundsDetailsActivity.
                    openActivity(if ("00" == actionCode)
                        FundDetailActivity::class.java else ManageFundsDetailsActivity::class.java, bundle)
                }
            })
        }
    }

    override fun refreshAccountInfo() {
        binding.tvCredit.setText(shareAccountInfo.credit.formatAmount())
        binding.tvEquity.setText(shareAccountInfo.equity.formatAmount())
        binding.tvFreeMargin.setText(shareAccountInfo.freeMargin.formatAmount())
        // Combines the profit string from the latest funds response with the shared account's
        // profit; before any response arrives, that string is "0.0".
        binding.tvCombinedProfit.setText(combineAmounts(profit, shareAccountInfo.profit.toString()).formatAmountString())
        binding.tvFloatingProfit.setText(shareAccountInfo.profit.formatAmount())
    }

    override fun onResume() {
        super.onResume()

        accountId = UserSession.getAccountId()
        // Queries again on every resume, using a freshly read account id, isDemo "1" and the
        // dialog flag set to true.
        mPresenter?.queryManageFunds(UserSession.getLoginToken(), accountId, "1", true)
    }

    private fun loadShareAccountInfo(): ShareAccountInfoData = ProductDataManager.instance.getShareAccountInfo()
}
