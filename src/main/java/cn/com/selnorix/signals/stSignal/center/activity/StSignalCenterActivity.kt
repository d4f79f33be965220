/*
 * Shows the signed-in user's signal-center page, with a profile summary header above a two-page
 * pager that holds a strategies list and a copier-review list. initView depends on
 * readIntentExtras having already filled the tab indexes and the publish flag. initObserver then
 * ties view-model LiveData to the screen: good profile responses are cached in profileSummary and
 * drawn by updateProfileUi, and copy-page totals drive the red dot on the second tab. Resuming,
 * pulling to refresh and returning from the create-strategy screen each ask the view model to
 * reload. Creating a strategy is gated first by the profile's permission flag and then by a
 * combined strategy count limit.
 */
package cn.com.selnorix.signals.stSignal.center.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import cn.com.selnorix.R
import cn.com.selnorix.common.base.DataEvent
import cn.com.selnorix.common.base.mvvm.BaseMvvmActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.data.strategy.StProfileSummaryBean
import cn.com.selnorix.data.strategy.StrategyBean
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import cn.com.selnorix.signals.stSignal.activity.PersonalDetailsActivity
import cn.com.selnorix.signals.stSignal.activity.StCreateAndEditStrategyActivity
import cn.com.selnorix.signals.stSignal.activity.StSignalDetailsActivity
import cn.com.selnorix.signals.stSignal.center.fragment.StStrategiesFragment
import cn.com.selnorix.signals.stSignal.model.STSignalFollowItemBean

import com.google.gson.reflect.TypeToken

import unnamed.ActivityStSignalCenterBinding
import unnamed.AnalyticsTracker2
import unnamed.AppComponent
import unnamed.CopierReviewFragment
import unnamed.EventBus
import unnamed.ImageLoader
import unnamed.PreferenceHelper
import unnamed.StSignalCenterViewModel
import unnamed.StartActivityForResultContract
import unnamed.ThemeManager
import unnamed.UserSession
import unnamed.format
import unnamed.parseInt
import unnamed.setClickListener
import unnamed.setupTabLayout
import unnamed.setupViewPager

/**
 * 信号中心页面：个人资料汇总，策略 / 复制审核 两个 Tab
 */
class StSignalCenterActivity : BaseMvvmActivity<ActivityStSignalCenterBinding, StSignalCenterViewModel>() {

    /**
     * Outer tab selected once the pager is built: 0 is strategies and 1 is copier review; an index
     * with no tab is skipped because getTabAt returns null.
     */
    var initialTabIndex = 0
    /**
     * Handed to StStrategiesFragment.newInstance as that fragment's own inner tab index.
     */
    var strategiesTabIndex = 0
    /**
     * Assigned only in setupViewPager, so it stays null before then; onRefresh and
     * onCreateStrategyClick reach the strategies page through it.
     */
    var strategiesFragment: StStrategiesFragment? = null
    var copierReviewFragment: CopierReviewFragment? = null
    /**
     * This instance is what createViewModel returns to the base class.
     */
    private val viewModel: StSignalCenterViewModel by viewModels()
    /**
     * Read from the session on the first profile render and reused for the rest of the activity's
     * life.
     */
    private val currencySymbol by lazy {
        UserSession.defaultCurrency()
    }
    /**
     * Last summary from a response with code "200". While it is null, updateProfileUi draws
     * nothing and onCreateStrategyClick skips its permission check.
     */
    var profileSummary: StProfileSummaryBean? = null
    /**
     * Its default of false is also the fallback used when the intent carries no "isPublicTrading"
     * extra.
     */
    var isPublicTrading = false
    /**
     * Only RESULT_OK is handled. A "type" extra of 1 sets the refresh trigger to 1, 2 sets it to
     * 3, and 0, a missing extra or any other value does nothing. Setting the trigger fires the
     * observer in initObserver, which reloads the profile.
     */
    private val createStrategyLauncher = registerForActivityResult(StartActivityForResultContract()) {
        if (it.resultCode == RESULT_OK) {
            val type = it.data?.getIntExtra("type", 0) ?: 0
            when (type) {
                1 -> mViewModel.refreshTrigger().value = 1
                2 -> mViewModel.refreshTrigger().value = 3
            }
        }
    }

    companion object {
        /**
         * 启动此页面
         *
         * @param context
         * @param tabIndex 外层 Tab 索引：0=策略，1=复制审核
         * @param strategiesTabIndex 策略列表内部 Tab 索引
         * @param isPublicTrading 为 true 时显示发布策略成功提示
         */
        fun createIntent(
            context: Context,
            tabIndex: Int = 0,
            strategiesTabIndex: Int = 0,
            isPublicTrading: Boolean = false
        ): Intent = Intent(context, StSignalCenterActivity::class.java).apply {
            // These keys must match the ones readIntentExtras reads; the inner index travels under
            // "strategiesFragTabIndex", not under its parameter name.
            putExtra("tabIndex", tabIndex)
            putExtra("strategiesFragTabIndex", strategiesTabIndex)
            putExtra("isPublicTrading", isPublicTrading)
        }

        /**
         * 启动此页面
         *
         * @param context
         * @param tabIndex 外层 Tab 索引：0=策略，1=复制审核
         * @param strategiesTabIndex 策略列表内部 Tab 索引
         */
        fun startActivity(
            context: Context?,
            tabIndex: Int = 0,
            strategiesTabIndex: Int = 0,
            isPublicTrading: Boolean = false
        ) {
            // A null context skips the launch without any error.
            context ?: return
            // Puts the same three extras that createIntent builds.
            context.startActivity(Intent(context, StSignalCenterActivity::class.java).apply {
                putExtra("tabIndex", tabIndex)
                putExtra("strategiesFragTabIndex", strategiesTabIndex)
                putExtra("isPublicTrading", isPublicTrading)
            })
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_st_signal_center

    override fun initListeners() {
        binding.toolbar.backIcon.setClickListener { onBackClick() }
        binding.toolbar.serviceIcon.setClickListener { onServiceClick() }
        binding.toolbar.signalCenterIcon.setClickListener { onSignalDetailsClick() }
        binding.addFollowButton.setClickListener { onAddFollowClick() }
        binding.createStrategyButton.setClickListener { onCreateStrategyClick() }
        binding.refreshLayout.setOnRefreshListener { onRefresh() }
    }

    /**
     * Missing extras fall back to 0 for both indexes and to the current isPublicTrading value,
     * which is false.
     */
    override fun readIntentExtras() {
        initialTabIndex = intent.getIntExtra("tabIndex", 0)
        strategiesTabIndex = intent.getIntExtra("strategiesFragTabIndex", 0)
        isPublicTrading = intent.getBooleanExtra("isPublicTrading", isPublicTrading)
    }

    override fun initView() {
        // Toolbar: 第一 icon 显示客服 icon，第二 icon 显示信号中心 icon
        with(binding.toolbar) {
            titleText.text = ""
            serviceIcon.visibility = View.VISIBLE
            serviceIcon.setImageResource(R.drawable.bitmap_strategy_ques_c3d3d3d_cf3f5f7)
            signalCenterIcon.visibility = View.VISIBLE
            signalCenterIcon.setImageResource(R.drawable.bitmap_signal_center_c3d3d3d_cf3f5f7)
        }
        // The congratulations dialog appears on every initView run while the launch flag is true.
        if (isPublicTrading) {
            GenericDialog.Builder()
                .setTitle(getString(R.string.congratulations))
                .setTitleTextColor(ContextCompat.getColor(this, R.color.cd2fc61))
                .setDetailString(getString(R.string.publish_your_strategy_and_start_earning))
                .setOneButton(true)
                .setOneButtonString(getString(R.string.ok))
                .setIconRes(ThemeManager.instance.getThemeResource(this, R.attr.icon2FASuccessful))
                .show(this)
        }
        setupViewPager()
    }

    /**
     * Fragment order is fixed, with strategies at position 0 and copier review at 1;
     * updateStrategyDot, onRefresh and the button-visibility callback all rely on this order.
     */
    fun setupViewPager() {
        val fragments = arrayListOf<Fragment>()
        val strategiesFrag = StStrategiesFragment.newInstance(strategiesTabIndex)
        strategiesFragment = strategiesFrag
        fragments.add(strategiesFrag)
        val copierReviewFrag = CopierReviewFragment.newInstance()
        copierReviewFragment = copierReviewFrag
        fragments.add(copierReviewFrag)
        val titles = arrayListOf(
            getString(R.string.strategies),
            getString(R.string.copier_review)
        )

        // 设置 ViewPager 适配器
        binding.viewPager.setupViewPager(fragments, titles, supportFragmentManager, this) { position ->
            // 策略列表（position=0）才显示创建策略按钮，其他 Tab 隐藏
            val isStrategyForm = position == 0
            // The create-strategy button shows on page 0 and is hidden on the other page.
            binding.createStrategyButton.visibility = if (isStrategyForm) View.VISIBLE else View.GONE
        }
        // The limit equals the page count, 2, so neither page falls outside the offscreen range.
        binding.viewPager.offscreenPageLimit = fragments.size

        // TabLayout 开启小红点
        binding.tabLayout.setupTabLayout(
            binding.viewPager,
            titles,
            R.layout.item_tab_tablayout_red_dot
        )

        // 选择初始 Tab
        binding.tabLayout.getTabAt(initialTabIndex)?.select()
    }

    override fun initObserver() {
        // 个人战绩数据
        mViewModel.profileSummaryLiveData().observe(this) { it ->
            if (it.code == "200") {
                // Responses without code "200" are ignored, and the header keeps its previous
                // data.
                profileSummary = it.data
                updateProfileUi()
            }
        }
        // Any trigger value causes a profile reload; the value itself is never read.
        mViewModel.refreshTrigger().observe(this) {
            mViewModel.refreshProfileSummary()
        }
        // 复制审核待处理数量，更新红点
        mViewModel.copyPageTotalsLiveData().observe(this) { it ->
            if (it.code == "200") {
                // A pending count that parses above zero shows the dot, for example "3"; a count
                // of "0" hides it.
                updateStrategyDot(it.data?.pending.parseInt() > 0)
            }
        }
    }

    override fun createViewModel(): StSignalCenterViewModel = viewModel

    /**
     * 刷新数据
     */
    override fun refreshOnResume() {
        // Resuming reloads both the profile and the copy-page totals, so the header and the red
        // dot update together.
        mViewModel.refreshProfileSummary()
        mViewModel.refreshCopyPageTotals()
    }

    /**
     * 更新个人战绩 UI
     */
    fun updateProfileUi() {
        // Nothing is drawn until a good summary has been cached.
        val data = profileSummary ?: return
        with(binding) {
            avatarImage.let { ImageLoader.load(this@StSignalCenterActivity, data.avatar, it, R.mipmap.ic_launcher) }
            nicknameText.text = data.nickname
            stUserIdText.text = "ID：${data.stUserId}"
            // Missing counts show as "0"; for example, 3 public strategies with no maximum reads
            // "3/0".
            strategyCountText.text = "${data.publicStrategyCount ?: "0"}/${data.maxStrategyCount ?: "0"}"
            copiersText.text = data.copiers ?: "0"
            // Each amount defaults to "0", is formatted, and then gets the currency symbol as a
            // suffix.
            copyAumText.text = "${(data.copyAum ?: "0").format()} $currencySymbol"
            totalReceivedProfitText.text = "${(data.totalReceivedProfit ?: "0").format()} $currencySymbol"
            unpaidAmountText.text = "${(data.unpaidAmount ?: "0").format()} $currencySymbol"

            // 发送刷新策略数量事件
            val summary = mViewModel.profileSummaryLiveData().value
            // Posts the LiveData's current data, which is the same response just cached when this
            // runs from the observer; listeners match on the key "refresh_strategy_count".
            EventBus.getDefault().post(DataEvent("refresh_strategy_count", summary?.data))
        }
    }

    /**
     * 复制审核 Tab 更新红点（有待审核时）
     */
    fun updateStrategyDot(show: Boolean) {
        // Returns early if the tabs are not built yet, so a totals response that arrives early
        // changes nothing.
        if (binding.tabLayout.tabCount < 2) return
        val tab = binding.tabLayout.getTabAt(1) ?: return
        // The dot lives in the custom tab layout set by setupTabLayout; a tab with no custom view
        // or no viewDot stays unchanged.
        tab.customView?.findViewById<View>(R.id.viewDot)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    // ========== 私有方法 ==========

    private fun onBackClick() {
        finish()
    }

    private fun onServiceClick() {
        navigateTo(CustomServiceActivity::class.java)
    }

    private fun onSignalDetailsClick() {
        // Opens the details page for the current user's own stUserId.
        StSignalDetailsActivity.LAUNCHER.startActivity(this, UserSession.stUserId())
    }

    private fun onAddFollowClick() {
        val bundle = Bundle()
        // Owner and follower fields are both filled from the current session, with spotRate 1 and
        // followStatus false; wpCode becomes an empty string when the region has no code.
        val bean = STSignalFollowItemBean(
            accountId = UserSession.userId(),
            stUserNickName = UserSession.nickname(),
            stUserIcon = UserSession.avatar(),
            followIcon = UserSession.avatar(),
            followName = UserSession.nickname(),
            stUserIsRemark = false,
            spotRate = 1,
            followStatus = false,
            wpCode = AppComponent.appConfig().region().code() ?: ""
        )
        bundle.putSerializable("ADD_FOLLOW_DATA", bean)
        navigateTo(PersonalDetailsActivity::class.java, bundle)
    }

    private fun onCreateStrategyClick() {
        // 不允许创建策略时直接提示不可用
        if (profileSummary?.allowToCreateStrategy == false) {
            GenericDialog.Builder()
                .setDetailString(getString(R.string.the_feature_will_be_available_progressively))
                .setOneButton(true)
                .setOneButtonString(getString(R.string.ok))
                .show(this)
            return
        }
        // 上限校验: 草稿数 + 发表数 + 下架数 >= 100 时提示
        val draftStrategies =
            PreferenceHelper.getObject<List<StrategyBean>>(
                "strategy_list_draft",
                object : TypeToken<List<StrategyBean>>() {}
            ) ?: ArrayList()
        // Counts come from whatever the strategies fragment has loaded, and a null fragment or
        // null list counts as 0.
        val strategiesBean = strategiesFragment?.getStrategiesBean()
        val publicCount = strategiesBean?.publicStrategies?.size ?: 0
        val delistedCount = strategiesBean?.delistedStrategies?.size ?: 0
        // Drafts stored in preferences count toward the limit, and missing drafts count as none.
        // For example, 60 public, 10 delisted and 30 drafts make 100, which is blocked, while a
        // total of 99 may proceed.
        if (publicCount + delistedCount + draftStrategies.size >= 100) {
            GenericDialog.Builder()
                .setDetailString(getString(R.string.the_upper_limit_private_you_the_limit))
                .setOneButton(true)
                .setOneButtonString(getString(R.string.ok))
                .show(this)
            return
        }
        // Launching through createStrategyLauncher sends the result back to the handler above; the
        // analytics event is tracked after the launch.
        createStrategyLauncher.launch(StCreateAndEditStrategyActivity.createIntent(this, "create"))
        AnalyticsTracker2.instance().track("ct_sp_center_create_strategy_btn_click")
    }

    private fun onRefresh() {
        // The profile reloads whichever page is showing.
        mViewModel.refreshProfileSummary()
        // Page 0 reloads only the strategies list; the other page also reloads the copy totals so
        // the red dot updates.
        if (binding.viewPager.currentItem == 0) {
            strategiesFragment?.refresh()
        } else {
            mViewModel.refreshCopyPageTotals()
            copierReviewFragment?.refresh()
        }
        // Closes the refresh indicator without waiting for the requests started above.
        binding.refreshLayout.finishRefresh(500)
    }

}
