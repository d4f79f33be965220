/*
 * Runs the Signal Center screen: a header driven by the ViewModel's summary and a three-tab pager
 * for strategies, copier review and agent link. Intent extras are copied into fields in
 * onRestoreData, and initView and initViewPager then rely on those fields for the congratulation
 * dialog and the starting tabs. LiveData observers redraw the header and toggle tab badge dots,
 * and initData2 and pull-to-refresh fire the same three ViewModel requests. The create-strategy
 * button checks the summary and a combined strategy limit before launching the editor for a
 * result. A result of type 1 or 2 is pushed into refreshStrategyListLiveData, whose observer
 * reloads the summary.
 */
package cn.com.torrovo.signals.stsignal.center.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.signals.stsignal.activity.PersonalDetailsActivity
import cn.com.torrovo.signals.stsignal.activity.StCreateAndEditStrategyActivity
import cn.com.torrovo.signals.stsignal.activity.StSignalDetailsActivity
import cn.com.torrovo.signals.stsignal.center.fragment.StAgentLinkFragment
import cn.com.torrovo.signals.stsignal.center.fragment.StCopierReviewFragment
import cn.com.torrovo.signals.stsignal.center.fragment.StStrategiesFragment
import cn.com.torrovo.signals.stsignal.center.vm.StSignalCenterViewModel
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog
import androidx.fragment.app.Fragment
import unnamed.ActivityStSignalCenterBinding
import unnamed.AnalyticsTracker
import org.greenrobot.eventbus.EventBus
import unnamed.ImageLoader
import unnamed.IndicatorStyle
import unnamed.RouteNavigator
import unnamed.TabHelper
import unnamed.UserSession
import unnamed.setOnDebouncedClickListener
import unnamed.toDisplayText
import unnamed.toIntSafe
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Signal Center Activity
 */
open class StSignalCenterActivityMain<VB : ActivityStSignalCenterBinding, VM : StSignalCenterViewModel> :
    BaseMvvmActivity<VB, VM>() {

    companion object

    /**
     * Tab selected when the page opens.
     */
    private var tabIndex = 0
    /**
     * Sub-tab to preselect inside StStrategiesFragment; it is passed to newInstance when the pager
     * is built.
     */
    private var strategiesFragTabIndex = 0
    /**
     * Stays null until initViewPager runs, so the limit check and the refresh handler both use
     * safe calls on it.
     */
    private var strategiesFragment: StStrategiesFragment? = null
    /**
     * When true, initView shows the congratulation dialog for a newly published strategy.
     */
    private var isPublicTrading = false

    /**
     * Created with the activity; the same instances are added to the pager and called directly on
     * pull-to-refresh.
     */
    private val copierReviewFragment = StCopierReviewFragment()
    private val agentLinkFragment = StAgentLinkFragment()

    override fun onRestoreData(savedInstanceState: Bundle?) {
        tabIndex = intent.getIntExtra("tabIndex", 0)
        strategiesFragTabIndex = intent.getIntExtra("strategiesFragTabIndex", 0)
        isPublicTrading = intent.getBooleanExtra("isPublicTrading", isPublicTrading)
    }

    override fun initView() {
        if (isPublicTrading) {
            CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
                .setLottieIcon(R.raw.lottie_dialog_ok)
                .setTitle(getString(R.string.congratulations))
                .setContent(getString(R.string.publish_your_strategy_and_start_earning))
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.ok))
                .build()
                .showDialog()
        }

        initViewPager()
    }

    fun openHelpCenter() {
        openActivity(HelpCenterActivity::class.java)
    }

    fun openDetails() {
        StSignalDetailsActivity.start(this, UserSession.getStUserId())
    }

    fun openPersonalDetails() {
        openActivity(PersonalDetailsActivity::class.java)
    }

    override fun onInitListener() {
        viewModel.summaryLiveData.observe(this) { summary ->
            bindSummary()
        }

        viewModel.refreshStrategyListLiveData.observe(this) {
            viewModel.stProfileSummaryApi(true)
        }

        // Index 1 is the copier review tab because of the order fragments are added in
        // initViewPager; its dot shows only while the pending count is above zero.
        viewModel.copyPageTotalsLiveData.observe(this) { totals ->
            showTabDot(1, totals?.pending.toIntSafe() > 0)
        }

        viewModel.refreshFinishLiveData.observe(this) { binding.refreshLayout.finishRefresh() }

        // Index 2 is the agent link tab, again tied to the fragment order.
        viewModel.agentTotalsLiveData.observe(this) { totals ->
            showTabDot(2, totals?.pending.toIntSafe() > 0)
        }
    }

    /**
     * The summary is requested with true here, while pull-to-refresh passes false.
     */
    override fun initData2() {
        viewModel.stProfileSummaryApi(true)
        viewModel.stProfileCopyPageTotalsApi()
        viewModel.stAgentLinkTotalsApi()
    }

    open fun bindSummary() {
        val summary = viewModel.summaryLiveData.value
            ?: return

        ImageLoader.loadImage(
            context = this,
            url = summary.avatar,
            imageView = binding.ivAvatar,
            placeholderRes = com.brand.config.R.mipmap.ic_launcher,
        )
        binding.tvNickname.text = summary.nickname
        // The user ID is converted to a String first, so a null ID arrives as the text "null"
        // before toDisplayText runs.
        val stUserId = summary.stUserId.toString().toDisplayText()
        binding.tvProviderId.text = "${getString(R.string.provider_id)}：${stUserId}"
        binding.tvStrategyCount.text = "${summary.publicStrategyCount ?: "0"}/${summary.maxStrategyCount ?: "0"}"
        binding.tvCopiersCount.text = summary.copiers ?: "0"
        // notify listeners to refresh the strategy count
        EventBus.getDefault().post(
            DataEvent("refresh_strategy_count", summary)
        )
    }

    private fun handleCreateResult(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) return
        // Missing result data or a missing extra becomes 0, which matches no branch, so nothing
        // refreshes; type 1 posts 1 and type 2 posts 3 to the refresh LiveData.
        val type = result.data?.getIntExtra("type", 0) ?: 0
        when (type) {
            1 -> viewModel.refreshStrategyListLiveData.setValue(1)
            2 -> viewModel.refreshStrategyListLiveData.setValue(3)
        }
    }

    /**
     * Registered as a property initializer, so it is set up while the activity is constructed,
     * before it is started, as the Activity Result API requires.
     */
    private val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleCreateResult(result)
        }

    fun onPersonalDetailsClick(view: View) {
        RouteNavigator.navigate(this, "/um/personalDetails") {
            openPersonalDetails()
        }
    }

    fun onCreateStrategyClick(view: View) {
        // Before the first summary arrives, the click does nothing at all.
        val summary = viewModel.summaryLiveData.value
            ?: return

        // Handle allowToCreateStrategy of summary.
        if (summary.allowToCreateStrategy == false) {
            CenterActionDialog.CenterActionDialogBuilder(this)
                .setContent(getString(R.string.the_feature_will_be_available_progressively))
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.ok))
                .build()
                .showDialog()
            return
        }

        // Handle the strategy count limit.
        val draftStrategies = SpManager.getStrategyListDraft() ?: ArrayList()
        // Drafts, public and delisted strategies are added together; e.g. 60 public + 30 delisted
        // + 10 drafts = 100 shows the limit dialog, while 99 proceeds; with no fragment, only
        // drafts are counted.
        val publicStrategies = strategiesFragment?.getStrategiesData()
        val totalStrategies = publicStrategies?.publicStrategies?.size ?: 0
        val failedApprovalStrategies = publicStrategies?.delistedStrategies?.size ?: 0
        if (totalStrategies + failedApprovalStrategies + draftStrategies.size >= 100) {
            CenterActionDialog.CenterActionDialogBuilder(this)
                .setContent(getString(R.string.the_upper_limit_private_you_the_limit))
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.ok))
                .build()
                .showDialog()
            return
        }

        // Open the create page for a new strategy
        val intent = StCreateAndEditStrategyActivity.createIntent(this, "create")
        activityResultLauncher.launch(intent)

        // The analytics event is logged only when both checks pass and the editor is launched.
        AnalyticsTracker.logEvent("ct_sp_center_create_strategy_btn_click")
    }

    /**
     * Init ViewPager with fragments.
     */
    private fun initViewPager() {
        // Create fragments.
        val fragments = mutableListOf<Fragment>().apply {
            // The fragment is stored in the field before it is added, so the click and refresh
            // handlers can reach it; the add order sets tab indices 0, 1 and 2.
            StStrategiesFragment.newInstance(strategiesFragTabIndex)
                .also { strategiesFragment = it }
                ?.let { add(it) }
            add(copierReviewFragment)
            add(agentLinkFragment)
        }

        // Create titles.
        val titles = mutableListOf<String>().apply {
            add(getString(R.string.strategies))
            add(getString(R.string.copier_review))
            add(getString(R.string.agent_link))
        }
        TabHelper.setupViewPager(
            viewPager = binding.viewPager,
            fragments = fragments,
            titles = titles,
            fragmentManager = supportFragmentManager,
            lifecycleOwner = this,
            pageSelectedCallback = {
                setPagerDotVisibility(it)
            }
        )
        TabHelper.bindTabLayout(
            tabLayout = binding.tabLayout,
            viewPager = binding.viewPager,
            titles = titles,
            indicatorStyle = IndicatorStyle.LINE_INDICATOR)
        // Jumps to the requested tab without a scroll animation; it relies on tabIndex already
        // being read from the intent.
        binding.viewPager.setCurrentItem(tabIndex, false)
    }

    fun setPagerDotVisibility(index: Int) {
        // The create button is shown only on the strategies tab (index 0) and hidden on the
        // others.
        binding.tvCreateStrategy.visibility = when (index == 0) {
            // Keep visible for the first tab
            true -> View.VISIBLE
            else -> View.GONE
        }
    }

    /**
     * Handle tab badge.
     */
    fun showTabDot(tabIndex: Int, isShowDot: Boolean) {
        // The safe calls turn a missing tab child or a missing viewDot into a silent no-op.
        val dotView = binding.tabLayout.getChildAt(tabIndex)
            ?.findViewById<View>(R.id.viewDot)
        dotView?.visibility = if (isShowDot) View.VISIBLE else View.GONE
    }

    override fun onAfterInit() {
        binding.titleBar.setEndIconClickListener {
            openHelpCenter()
        }.setEndIcon1ClickListener {
            openDetails()
        }

        binding.viewPersonalDetails.setOnDebouncedClickListener {
            onPersonalDetailsClick(it)
        }
        binding.tvCreateStrategy.setOnDebouncedClickListener {
            onCreateStrategyClick(it)
        }
        // A pull re-requests the header and both badge totals, then refreshes only the page the
        // user is looking at.
        binding.refreshLayout.setOnRefreshListener {
            viewModel.stProfileSummaryApi(false)
            viewModel.stProfileCopyPageTotalsApi()
            viewModel.stAgentLinkTotalsApi()
            // Refresh Page
            val currentPageIndex = binding.viewPager.currentItem
            // These indices follow the fragment order set in initViewPager.
            when (currentPageIndex) {
                // Refresh strategies list
                0 -> strategiesFragment?.refreshData()
                // Refresh copier review list
                1 -> copierReviewFragment.refreshCurrentTab()
                // Refresh agents link list
                2 -> agentLinkFragment.refreshCurrentTab()
            }
        }
    }

}
