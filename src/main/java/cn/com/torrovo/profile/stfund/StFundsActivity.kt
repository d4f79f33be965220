/*
 * Shows a funds screen built from two pagers kept on the same tab: `vpAccount` holds Manual and
 * Copy account summaries, and `vpDetail` holds Manual and Copy history lists. Every resume sends a
 * funds query. Each funds result rebuilds the account pager and moves it to the tab already shown
 * in the detail pager. Selecting a tab in either pager moves the other pager, updates the
 * indicator and hides the manual action row on the Copy tab. Withdraw asks the view model what to
 * do next, and the LiveData observers in onInitListener turn the view model's outputs into an
 * address form, a SumSub level check or the withdraw web page.
 */
package cn.com.torrovo.profile.stfund

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.depositcoupon.ManageFundsObj
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccoAsicFifthActivity
import cn.com.torrovo.page.user.openAccountFifth.OpenFifthAddressSelectActivity
import cn.com.torrovo.page.user.sumsub.SumSubJumpHelper
import cn.com.torrovo.profile.stfund.fragment.StAccountFundFragment
import cn.com.torrovo.profile.stfund.fragment.StFundDetailFragment
import cn.com.torrovo.profile.viewmodel.FundsViewModel
import org.json.JSONObject
import java.util.HashMap
import unnamed.AppConfig
import unnamed.ActivityStFundsBinding
import unnamed.AnalyticsTracker
import unnamed.SensorsTracker
import unnamed.TabHelper
import unnamed.UrlConfig
import unnamed.UserSession
import unnamed.ViewClickUtils
import androidx.core.os.bundleOf

class StFundsActivity : BaseMvvmActivity<ActivityStFundsBinding, FundsViewModel>() {

    
    /**
     * Replaced on every funds update; becomes an empty string, not "0.0", when the object or its
     * profit is null.
     */
    private var profit = "0.0"//盈亏
    private var accountNo = ""//交易账号
    /**
     * Despite the names, both lists hold fragments; index 0 is Manual and index 1 is Copy,
     * matching the position used to sync the pagers.
     */
    var accountTabTitles = arrayListOf<Fragment>()//账户页的Fragment集合
    var detailTabTitles = arrayListOf<Fragment>()//明细页的Fragment集合
    val pageFragments = arrayListOf<Fragment>()

    override fun initView() {
        // Only the detail pager is built here; the account pager is first built when a funds
        // result reaches onFundsObjChanged.
        setupDetailTabs()

        binding.tvWithdraw.setOnClickListener(this)
        binding.tvDeposit.setOnClickListener(this)
        trackEvent("FundHistoryPage_View")
    }

    override fun onResume() {
        super.onResume()
        // The account id is read again and a query is sent on every resume, so fundsObjLiveData
        // can fire again and rebuild the account pager each time.
        accountNo = UserSession.getAccountId()
        viewModel.queryManageFunds(accountNo, "1")
    }

    private fun setupAccountTabs() {
        // Clearing first matters because this runs on every funds update; without it the list
        // would grow by two fragments each time.
        accountTabTitles.clear()
        accountTabTitles.add(StAccountFundFragment.newInstance("Manual"))
        accountTabTitles.add(StAccountFundFragment.newInstance("Copy"))
        // The selection callback passes the page position to onAccountTabSelected, which drags the
        // detail pager to the same position.
        TabHelper.setupViewPager(
            binding.vpAccount,
            accountTabTitles,
            emptyList(),
            supportFragmentManager,
            this
        ) {
            onAccountTabSelected(it)
        }
    }

    private fun setupDetailTabs() {
        detailTabTitles.clear()
        detailTabTitles.add(StFundDetailFragment.newInstance("Manual"))
        detailTabTitles.add(StFundDetailFragment.newInstance("Copy"))
        TabHelper.setupViewPager(
            binding.vpDetail,
            detailTabTitles,
            emptyList(),
            supportFragmentManager,
            this
        ) {
            onDetailTabSelected(it)
        }
    }

    private fun trackEvent(eventName: String, buttonName: String? = null) {
        val json = JSONObject()
        // A null or blank button name leaves the properties empty, which is how the page-view
        // event in initView is sent.
        if (!buttonName.isNullOrBlank()) {
            json.put("button_name", buttonName)
        }
        SensorsTracker.track(
            eventName,
            json
        )
    }

    override fun onInitListener() {
        viewModel.fundsObjLiveData.observe(this) { obj: ManageFundsObj? ->
            onFundsObjChanged(
                obj
            )
        }
        viewModel.jumpAddressProofLiveData.observe(this) { unit: Boolean? ->
            onAddressProofJump(
                unit
            )
        }
        viewModel.jumpSumSubLiveData.observe(this) { map: HashMap<String, Any?>? ->
            onSumSubLv2Jump(
                map
            )
        }
        viewModel.jumpAccoGuideLv3LiveData.observe(this) { map: HashMap<String, Any?>? ->
            onSumSubLv3Jump(
                map
            )
        }
        viewModel.htmlUrlLiveData.observe(
            this
        ) { url: String? -> openWithdrawPage(url.orEmpty()) }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tvWithdraw -> {
                // Withdraw opens no page itself; it triggers the view model, whose answer arrives
                // through one of the observers registered in onInitListener.
                ViewClickUtils.noRepeat {
                    onWithdrawAddressProofDone()
                }
            }

            R.id.tvDeposit -> {
                NewHtmlActivity.startPage(
                    this,
                    UrlConfig.getDepositUrl()
                )
                trackEvent("FundHistoryPage_Click", "Deposit")
                AnalyticsTracker.logEvent(
                    "deposit_traffic_button_click",
                    bundleOf(Pair("Position", "Funds"))
                )
            }
        }
    }

    /**
     * 更新资金数据并重建账户页
     */
    private fun onFundsObjChanged(obj: ManageFundsObj?) {
        profit = obj?.profit ?: ""
        setupAccountTabs()
        // Two dots, one for each account fragment added by setupAccountTabs.
        binding.indicator.setCount(2)
        // The rebuilt account pager follows the tab already shown in the detail pager.
        binding.vpAccount.setCurrentItem(binding.vpDetail.currentItem, false)
        // Called directly so the indicator and the action row are reapplied for the current tab,
        // even if the rebuilt pager reports no selection of its own.
        onAccountTabSelected(binding.vpDetail.currentItem)
    }

    private fun onAccountTabSelected(position: Int) {
        binding.indicator.updateSelected(position)
        // Moving the other pager to the same position keeps both in step; its own callback then
        // targets the position already shown.
        binding.vpDetail.setCurrentItem(position, true)
        // Position 1 is the Copy tab and hides the manual action row; every other position shows
        // it.
        binding.layoutManualActions.visibility = if (position == 1) View.GONE else View.VISIBLE
    }

    private fun onDetailTabSelected(position: Int) {
        binding.indicator.updateSelected(position)
        binding.vpAccount.setCurrentItem(position, true)
        binding.layoutManualActions.visibility = if (position == 1) View.GONE else View.VISIBLE
    }

    private fun onAddressProofJump(unit: Boolean?) {
        // ASIC accounts enter their own open-account step with argument 1; all others go straight
        // to address selection with is_from set to 1.
        if(AppConfig.isAsic()){
            //asic 账户
            OpenAccoAsicFifthActivity.start(this,1)
        }else{
            //直接跳转填写地址
            val bundle = Bundle()
            bundle.putInt("is_from", 1)
            startActivityDelayed(
                OpenFifthAddressSelectActivity::class.java,
                bundle
            )
        }
    }

    /**
     * 开通Lv2通道
     */
    private fun onSumSubLv2Jump(params: HashMap<String, Any?>?) {
        // Level "2" here and "3" in the next handler; a null params map is logged as an empty one.
        SumSubJumpHelper.checkAndJump(this, "2")
        AnalyticsTracker.logEvent("register_live_lvl2_button_click", params.orEmpty())
    }

    /**
     * 开通Lv3通道
     */
    private fun onSumSubLv3Jump(params: HashMap<String, Any?>?) {
        SumSubJumpHelper.checkAndJump(this, "3")
        AnalyticsTracker.logEvent("register_live_lvl3_button_click", params.orEmpty())
    }

    override fun initData2() {
        super.initData2()
        binding.tvAccountLabel.text = UserSession.getAccountLabel()
    }

    /**
     * The url is empty when htmlUrlLiveData emits null, because the observer applies orEmpty
     * before calling this.
     */
    private fun openWithdrawPage(url: String) {
        val bundle = Bundle()
        bundle.putString("url", url)
        bundle.putString("title", getString(R.string.withdraw))
        bundle.putInt("tradeType", 3)
        bundle.putBoolean("isNoTitleCanBack", true)
        startActivityDelayed(HtmlActivity::class.java, bundle)
    }

    private fun onWithdrawAddressProofDone() {
        viewModel.needUploadAddressProof()
        trackEvent("FundHistoryPage_Click", "Withdraw")
    }
}
