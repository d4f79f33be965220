/*
 * Runs the profile tab: it picks a logged-in or logged-out layout, builds a grouped grid of
 * entries under a header, and keeps both in step with the view model. initView hooks up the
 * ViewStubs and shows the one that matches the login state. initListener attaches the LiveData
 * observers and the event-flow collector, then calls queryAllData. The results flow into
 * updateUserData and updateUserOtherData, which add or remove groups and entries through
 * checkAndAddOrRemove. EventBus tags either refresh parts at once or set a flag that
 * onHiddenChanged acts on later. Clicks on entries are routed by their visible title in
 * onItemTitleClick.
 */
package cn.com.torrovo.profile

import unnamed.UrlConfig
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.AccountHomeData
import cn.com.torrovo.data.account.KycVerifyLevelObj
import cn.com.torrovo.data.account.SecurityStatusData
import cn.com.torrovo.data.card.CardInfoData
import cn.com.torrovo.data.strategy.StStrategySignalProviderCenterBean
import cn.com.torrovo.page.coupon.CouponManagerActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.html.NewHtmlViewModel
import cn.com.torrovo.page.login.activity.SignUpActivity
import cn.com.torrovo.page.security.SecurityActivity
import cn.com.torrovo.page.setting.activity.SettingActivity
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.page.user.loginPwd.LoginPwdActivity
import cn.com.torrovo.profile.activity.authentication.AuthenticationActivityMain
import cn.com.torrovo.profile.activity.kycAuth.KycAuthActivity
import cn.com.torrovo.profile.activity.manageFunds.FundsActivity
import cn.com.torrovo.profile.activity.pricealert.activity.PriceAlertsManageActivity
import cn.com.torrovo.profile.adapter.ProfileItemBean
import cn.com.torrovo.profile.stfund.StFundsActivity
import cn.com.torrovo.profile.viewmodel.ProfileViewModel
import cn.com.torrovo.signals.stsignal.activity.PersonalDetailsActivity
import cn.com.torrovo.signals.stsignal.activity.StFollowListActivity
import cn.com.torrovo.signals.stsignal.activity.StProviderToPublicTradeActivity
import cn.com.torrovo.signals.stsignal.center.activity.StSignalCenterActivity
import cn.com.torrovo.ui.card.main.CardMainActivity
import cn.com.torrovo.ui.card.open.activity.OpenCardActivity
import cn.com.torrovo.ui.wallet.WalletMainActivity
import cn.com.torrovo.util.opt.PerfTraceUtil
import com.brand.config.R.mipmap
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.listener.OnPageChangeListener
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.ThemeUtils
import unnamed.ClipboardUtils
import unnamed.CopyTradingConfig
import unnamed.FragmentProfileBinding
import unnamed.H5UrlConfig
import unnamed.HeaderProfileBinding
import unnamed.ImageLoader
import unnamed.AnalyticsTracker
import unnamed.MainPageNavigator
import com.chad.library.adapter.base.entity.node.BaseNode
import unnamed.ProfileItemAdapter
import unnamed.ProfileItemDecoration
import unnamed.NavigationTarget
import unnamed.RouteNavigator
import unnamed.SensorsTracker
import unnamed.ToastUtils
import unnamed.ViewStubProfileBannerBinding
import unnamed.ViewStubProfileLoginBinding
import unnamed.ViewStubProfileNotLoginBinding
import unnamed.ViewStubProfileSignalProviderBinding
import com.bumptech.glide.request.RequestOptions
import unnamed.clickNoRepeat
import unnamed.dp2px
import org.greenrobot.eventbus.Subscribe
import unnamed.ifNull
import androidx.activity.result.contract.ActivityResultContracts
import unnamed.setOnItemClickNoRepeat
import org.greenrobot.eventbus.EventBus

/**
 * Open and generic over the binding and view model types, so a subclass can reuse the whole flow
 * and override the open hooks initViewStub and initClickListener.
 */
open class ProfileFragmentMain<VB : FragmentProfileBinding, VM : ProfileViewModel> : BaseMvvmFragment<VB, VM>() {

    /**
     * Stays null until the login stub inflates, so every use goes through safe calls and does
     * nothing while the user is logged out.
     */
    var listBinding: ViewStubProfileLoginBinding? = null
    private var welcomeBinding: ViewStubProfileNotLoginBinding? = null
    /**
     * Set only when the banner stub inflates; until then the banner calls in updateUserOtherData
     * and onHiddenChanged do nothing.
     */
    var bannerBinding: ViewStubProfileBannerBinding? = null
    private var strategyBinding: ViewStubProfileSignalProviderBinding? = null

    /**
     * Inflated on first access and added to the adapter as its header view, so header widgets
     * exist even before the login stub inflates.
     */
    val headerBinding: HeaderProfileBinding by lazy { HeaderProfileBinding.inflate(layoutInflater) }

    /**
     * Built on first access: it attaches the header, then fills the list through initItemList.
     * That calls requireContext and reads the view model, so the first access must come after the
     * fragment is attached.
     */
    val itemAdapter: ProfileItemAdapter by lazy {
        val adapter = ProfileItemAdapter()
        adapter.addHeaderView(headerBinding.root)
        initItemList(adapter)
        adapter
    }

    private val itemDecoration: ProfileItemDecoration by lazy {
        ProfileItemDecoration(0.dp2px(), 30.dp2px())
    }

    /**
     * Registered as a field initializer because AndroidX only accepts registration before the
     * fragment starts. onSecurityClick launches through it, and a result code of 4 triggers a
     * fresh two-factor status request.
     */
    private val walletLauncher = this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
        if (activityResult.resultCode == 4) {
            viewModel.twoFactorStatusApi()
        }
    }

    /**
     * Each entry below is created once and reused, so the contains checks in checkAndAddOrRemove
     * find the same object later when it must be removed, and badge fields set on it stay in
     * effect.
     */
    val cryptoWalletItem: ProfileItemBean by lazy {
        ProfileItemBean(
            getString(R.string.crypto_wallet),
            ThemeUtils.getAttrResId(requireContext(), R.attr.imgProfileCryptoWallet),
            itemType = 2
        )
    }

    val vCardItem: ProfileItemBean by lazy {
        ProfileItemBean(
            getString(R.string.v_card),
            ThemeUtils.getAttrResId(requireContext(), R.attr.imgProfileCardMain),
            itemType = 2
        )
    }

    val earnItem: ProfileItemBean by lazy {
        ProfileItemBean(
            getString(R.string.earn),
            ThemeUtils.getAttrResId(requireContext(), R.attr.imgEarn),
            itemType = 2
        )
    }

    val transferIbItem: ProfileItemBean by lazy {
        ProfileItemBean(
            getString(R.string.transfer_ib_cpa_sales),
            ThemeUtils.getAttrResId(requireContext(), R.attr.imgProfileTransferIB),
            itemType = 2
        )
    }

    val referralsItem: ProfileItemBean by lazy {
        ProfileItemBean(
            getString(R.string.referrals),
            ThemeUtils.getAttrResId(requireContext(), R.attr.imgProfileReferrals),
            itemType = 2
        )
    }

    val brandRewardsItem: ProfileItemBean by lazy {
        ProfileItemBean(
            getString(com.brand.config.R.string.brand_rewards),
            ThemeUtils.getAttrResId(requireContext(), R.attr.imgProfileVantageRewards),
            itemType = 2
        )
    }

    /**
     * The hard-coded title must stay equal to the literal matched in onItemTitleClick, or taps on
     * this entry do nothing.
     */
    val vipItem: ProfileItemBean by lazy {
        ProfileItemBean(
            "Nimbus VIP",
            ThemeUtils.getAttrResId(requireContext(), R.attr.imgProfileVantageVip),
            itemType = 2
        )
    }

    val missionCenterItem: ProfileItemBean by lazy {
        ProfileItemBean(
            getString(R.string.mission_center),
            ThemeUtils.getAttrResId(requireContext(), R.attr.imgProfileMissionCenter),
            itemType = 2
        )
    }

    val couponsItem: ProfileItemBean by lazy {
        ProfileItemBean(
            getString(R.string.coupons),
            ThemeUtils.getAttrResId(requireContext(), R.attr.imgProfileCoupons),
            itemType = 2
        )
    }

    /**
     * As with the VIP entry, this literal title is what onItemTitleClick matches, and
     * updateUserData checks the adapter data for this exact instance.
     */
    val ibItem: ProfileItemBean by lazy {
        ProfileItemBean(
            "IB",
            ThemeUtils.getAttrResId(requireContext(), R.attr.imgProfileIb),
            itemType = 2
        )
    }

    val favouritesItem: ProfileItemBean by lazy {
        ProfileItemBean(
            getString(R.string.favourites),
            ThemeUtils.getAttrResId(requireContext(), R.attr.imgProfileFavourites),
            itemType = 2
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Closed by addFirstFrameTrace in initView once the root view is drawn.
        PerfTraceUtil.startTrace(PerfTraceUtil.StartTrace.Perf_v6_Profile_Create_First)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Registration here pairs with the unregister in onDestroyView; onMsgEvent and onDataEvent
     * only receive posts between the two.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        // The inflate listeners must be set before updateStubVisibility, because making a ViewStub
        // visible inflates it and fires the listener that captures the binding.
        initViewStub()
        PerfTraceUtil.addFirstFrameTrace(
            this.binding.root,
            PerfTraceUtil.StartTrace.Perf_v6_Profile_Create_First,
            PerfTraceUtil.StartTrace.Perf_v6_Profile_First_Finish
        )
        // Shows exactly one of the two stubs. On first show this inflates it, which runs
        // initLoginView or initNotLoginView.
        updateStubVisibility()
        val userBehaviorJson = JSONObject()
        userBehaviorJson.put("tab_name_sa", "Profile")
        SensorsTracker.track("App_TabPage_View", userBehaviorJson)
    }

    /**
     * Only sets listeners; nothing inflates here. It is called again from onHiddenChanged, and
     * each call replaces the previous listener on the same stub.
     */
    open fun initViewStub() {
        binding.stubLogin.setOnInflateListener { _, view ->
            listBinding = ViewStubProfileLoginBinding.bind(view)
            initLoginView()
        }
        binding.stubNotLogin.setOnInflateListener { _, view ->
            welcomeBinding = ViewStubProfileNotLoginBinding.bind(view)
            // Opens the password login or the sign-up page, depending on openLogin's check.
            welcomeBinding?.tvSignUpLogin?.clickNoRepeat {
                openLogin()
                SensorsTracker.track("NLIProfilePage_SignUpLogIn_Click")
            }
            initNotLoginView()
            SensorsTracker.track("NLIProfilePage_View")
        }
    }

    override fun initListener() {
        super.initListener()
        initClickListener()
        // Each user-data emission refreshes the IB entry, UID, avatar, nickname, Telegram dot and
        // account number through updateUserData.
        viewModel.userDataLiveData.observe(this) { accountHomeData ->
            this.updateUserData(accountHomeData)
        }
        viewModel.userDataOtherLiveData.observe(this) { myHome ->
            listBinding?.refreshLayout?.finishRefresh()
            if (myHome != null) {
                val walletUrl = myHome.walletUrl
                if (walletUrl != null) {
                    // Keeps the latest wallet URL in preferences; a null URL leaves the stored one
                    // unchanged.
                    SpManager.setWalletUrl(walletUrl)
                }
                this.updateUserOtherData(myHome)
            }
        }
        // Null statuses are skipped, so the Security badge only updates from a real status object.
        viewModel.twoFactorStatusLiveData.observe(this) { twoFactorStatus ->
            if (twoFactorStatus == null) {
                return@observe
            }
            this.refreshSecurityIcon(twoFactorStatus)
        }
        // Shows or hides the card entry inside the crypto service group, creating the group first
        // if needed and dropping it once it is empty.
        viewModel.shouldShowView.observe(this) { dataEvent ->
            val showCard = dataEvent.data
            if (showCard == true) {
                this.addCryptoServiceGroup()
                val group = this.findItemByTitle(R.string.crypto_service)
                if (group != null) {
                    this.vCardItem.rightTopString = "HOT"
                    // The card entry goes right after the crypto wallet entry. With the wallet at
                    // child index 0 it lands at 1; when the wallet is missing indexOfFirst gives
                    // -1, and a null child list is also set to -1, so it lands at index 0.
                    var itemIndex = group.childNode?.indexOfFirst {
                        (it as ProfileItemBean).title == this.getString(R.string.crypto_wallet)
                    }
                    if (itemIndex == null) {
                        itemIndex = -1
                    }
                    this.checkAndAddOrRemove(group, this.vCardItem, itemIndex + 1, true)
                }
            } else {
                val group = this.findItemByTitle(R.string.crypto_service)
                if (group != null) {
                    this.checkAndAddOrRemove(group, this.vCardItem, isNeedAdd = false)
                    // An empty group title row would be left on screen, so the group itself is
                    // removed once its last child goes.
                    if (group.childNode.isNullOrEmpty()) {
                        this.itemAdapter.remove(group)
                    }
                }
            }
        }
        // Same add-or-remove pattern as the card entry, but the earn entry is appended at the end
        // of the crypto service group.
        viewModel.showEarnHomeEntrance.observe(this) { showEarn ->
            if (showEarn == true) {
                this.addCryptoServiceGroup()
                val group = this.findItemByTitle(R.string.crypto_service)
                if (group != null) {
                    this.earnItem.rightTopString = "NEW"
                    this.checkAndAddOrRemove(group, this.earnItem, isNeedAdd = true)
                }
            } else {
                val group = this.findItemByTitle(R.string.crypto_service)
                if (group != null) {
                    this.checkAndAddOrRemove(group, this.earnItem, isNeedAdd = false)
                    if (group.childNode.isNullOrEmpty()) {
                        this.itemAdapter.remove(group)
                    }
                }
            }
        }
        // collectLatest cancels handling of a previous event if a new one arrives before it
        // finishes; the collector lives as long as the fragment's lifecycleScope.
        lifecycleScope.launch {
            viewModel.eventFlow.collectLatest { event ->
                when (event) {
                    is KycVerifyLevelObj -> updateKycLevel(event.level.ifNull())
                    is StStrategySignalProviderCenterBean.Data -> updateStrategyCount(event)
                    is CardInfoData -> openCard(event)
                    is Pair<*, *> -> updateVerifiedStatus(event.first as? String, event.second as? String)
                    else -> ProfileEventDispatcher(this@ProfileFragmentMain).dispatch(event)
                }
            }
        }
        // Runs last, after every observer and the event collector are in place.
        viewModel.queryAllData()
    }

    open fun initClickListener() {
        // Logged-in users open account management and an account-click event is tracked; everyone
        // else is sent to login or sign-up.
        binding.layoutAccountInfo.clickNoRepeat {
            if (viewModel.isLogin) {
                openActivity(AccountManagerActivity::class.java)
                val json = JSONObject()
                json.put("current_page_name", "Profile")
                SensorsTracker.track("App_home_account_click", json)
            } else {
                openLogin()
            }
        }
        binding.ivCustomerService.clickNoRepeat {
            openActivity(HelpCenterActivity::class.java)
        }
        binding.ivSetting.clickNoRepeat {
            openActivity(SettingActivity::class.java)
            trackButtonClick("Function Button", "Settings")
        }
        // Passes the current verification label as the IS_VERIFIED extra. The trailing lambda
        // opens PersonalDetailsActivity with the same bundle.
        headerBinding.layoutPersonalInfo.clickNoRepeat {
            val bundle = Bundle()
            bundle.putString("IS_VERIFIED", viewModel.verifiedStatus.toString())
            activity?.let { fragmentActivity ->
                RouteNavigator.navigate(fragmentActivity, "/um/personalDetails", bundle) {
                    openActivity(PersonalDetailsActivity::class.java, bundle)
                }
            }
            trackButtonClick("User Information", "more")
        }
        headerBinding.tvUid.setOnClickListener { view -> onUidCopyClick(view) }
        headerBinding.tvVerifyStatus.clickNoRepeat {
            // KYC accounts receive the label text currently shown. Other accounts receive the
            // nickname and picture from the last user data, which are null until that data has
            // loaded.
            if (viewModel.isKycAccount) {
                KycAuthActivity.start(
                    requireActivity(),
                    verifiedState = headerBinding.tvVerifyStatus.text.toString()
                )
            } else {
                AuthenticationActivityMain.start(
                    requireActivity(),
                    viewModel.userDataLiveData.value?.userNickName,
                    viewModel.userDataLiveData.value?.pic
                )
            }
            trackButtonClick("User Information", "more")
        }
        headerBinding.ivMpBadge.clickNoRepeat {
            val vantageRewardUrl = viewModel.userDataOtherLiveData.value?.vantageRewardUrl
            // With a blank or missing rewards URL the badge tap does nothing, and no tracking
            // event is sent.
            if (!vantageRewardUrl.isNullOrBlank()) {
                openActivity(HtmlActivity::class.java, Bundle().apply {
                    putString("url", vantageRewardUrl)
                    putInt("tradeType", 3)
                })
                AnalyticsTracker.logEvent("promo_vantage_rewards_page_view", mapOf("Position" to "Profile_badge"))
                trackButtonClick("User Information", "more")
            }
        }
        // Positions outside the data, or rows that are not ProfileItemBean, are ignored; the
        // action is chosen only by the entry's title string.
        itemAdapter.setOnItemClickNoRepeat { adapter, _, position ->
            val bean = adapter.data.getOrNull(position) as? ProfileItemBean ?: return@setOnItemClickNoRepeat
            onItemTitleClick(bean.title.orEmpty())
        }
    }

    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(tag: String) {
        // Unknown tags are ignored. Some tags act at once, while the group that only sets
        // isNeedResumeRefresh waits until the fragment is next shown.
        when (tag) {
            "kyc_verification_state_refresh" -> {
                // Starts the pull-to-refresh, whose listener reloads all data; this has no effect
                // while logged out, because listBinding is null.
                startRefresh()
            }
            "change_name" -> {
                this.headerBinding.tvNickname.setText(viewModel.userNickName())
            }
            "sync_card_info" -> {
                viewModel.cardAppWalletHomeCardInfoApi()
            }
            "provider_to_public_trade_success" -> {
                viewModel.strategySignalProviderCenterApi()
            }
            "after_logout_reset" -> {
                // Switches to the logged-out stub first, then resets the account label and the
                // welcome image.
                updateStubVisibility()
                initNotLoginView()
            }
            "switch_account" -> {
                // Order matters: the stubs switch, the list and header are rebuilt for the new
                // account, and then fresh data is requested.
                updateStubVisibility()
                refreshAccountView()
                viewModel.queryAllData()
            }
            "change_photo" -> ImageLoader.loadImage(
                this.requireContext(),
                viewModel.userPic(),
                this.headerBinding.ivAvatar,
                RequestOptions().placeholder(mipmap.ic_launcher).error(mipmap.ic_launcher)
            )
            "link_third_party", "refresh_account_manager", "login_error_change_of_group", "change_of_funds", "refresh_personal_info_data", "refresh_open_account_guide" -> {
                // Refresh is postponed. onHiddenChanged reloads once when the fragment becomes
                // visible and then clears the flag.
                viewModel.isNeedResumeRefresh = true
            }
            "sync_security_level" -> {
                viewModel.twoFactorStatusApi()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(event: DataEvent) {
        when (event.tag) {
            "notify_strategy_public_count" -> {
                // A non-Int payload counts as 0, so for example 7 shows as "7/100". The limit is
                // always 100 here, while updateStrategyCount uses the server's maximum.
                strategyBinding?.tvStrategyCount?.setText((event.data as? Int).ifNull(0).toString() + "/100")
            }
            "notice_sumsub_over" -> {
                startRefresh()
            }
            "notice_card_success" -> {
                startRefresh()
            }
            "sync_kyc_user_level" -> {
                val kycVerifyLevelObj = event.data as? KycVerifyLevelObj
                this.updateKycLevel(kycVerifyLevelObj?.level.ifNull())
            }
            "refresh_telegram_binding_result" -> {
                // Once this event arrives, updateUserData stops setting the Telegram dot from
                // server data, so the dot reflects this event's result.
                viewModel.isEventBusRefreshTelegramStatus = true
                val showDot = event.data as? Boolean
                // Only a payload of exactly true shows the dot; false, null or any other type
                // hides it.
                headerBinding.viewTelegramDot.setVisibility(if (showDot != true) View.GONE else View.VISIBLE)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The banner is only stopped or started while its stub is visible.
        val isBannerVisible = headerBinding.stubBanner.visibility == View.VISIBLE
        if (hidden) {
            // Pausing the banner while hidden stops its auto-scroll.
            if (isBannerVisible) bannerBinding?.banner?.stop()
        } else {
            // The stubs are rechecked on show, so a login or logout that happened while hidden
            // inflates and shows the right layout.
            initViewStub()
            updateStubVisibility()
            if (isBannerVisible) bannerBinding?.banner?.start()
            // The flag is cleared before querying, so the pending refresh runs only once per show.
            if (viewModel.isNeedResumeRefresh) {
                viewModel.isNeedResumeRefresh = false
                viewModel.queryAllData()
            }
        }
    }

    /**
     * Runs from the login stub's inflate listener. The header and stubs are set up before
     * initRecyclerView attaches the adapter that holds the header.
     */
    fun initLoginView() {
        updateAccountType()
        initUserInfo()
        updateTagVisibility()
        initBannerStub()
        initSignalProviderStub()
        // Whether the signal-provider stub is visible depends only on copy-trading mode; making it
        // visible the first time inflates it through initSignalProviderStub's listener.
        headerBinding.stubSignalProvider.setVisibility(if (viewModel.isCopyTrading) View.VISIBLE else View.GONE)
        initRecyclerView()
        // A manual pull rechecks the account type before reloading, so the label follows any
        // account change.
        listBinding?.refreshLayout?.setOnRefreshListener {
            updateAccountType()
            viewModel.queryAllData()
        }
    }

    private fun initRecyclerView() {
        // The grid has four columns, so entry rows hold four items each.
        val gridLayoutManager = GridLayoutManager(context, 4)
        // Group titles (view type 1) take the whole row
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                if (itemAdapter.getItemViewType(position) == 1) gridLayoutManager.spanCount else 1
        }
        listBinding?.recyclerView?.layoutManager = gridLayoutManager
        // The count check keeps the decoration from being added twice if the list is set up again.
        if (listBinding?.recyclerView?.itemDecorationCount == 0) {
            listBinding?.recyclerView?.addItemDecoration(itemDecoration)
        }
        listBinding?.recyclerView?.adapter = itemAdapter
    }

    fun initBannerStub() {
        // The adapter starts with an empty list; updateUserOtherData fills it with advert image
        // URLs through setDatas.
        headerBinding.stubBanner.setOnInflateListener { _, view ->
            bannerBinding = ViewStubProfileBannerBinding.bind(view)
            bannerBinding?.banner
                ?.setAdapter(object : BannerImageAdapter<String>(emptyList()) {
                    override fun onBindView(holder: BannerImageHolder, data: String, position: Int, size: Int) {
                        ImageLoader.loadImage(requireContext(), data, holder.imageView)
                    }
                })
                ?.setScrollTime(1500)
                ?.addBannerLifecycleObserver(this@ProfileFragmentMain)
            bannerBinding?.banner?.setOnBannerListener { _, position ->
                val advertData = viewModel.userDataOtherLiveData.value?.advert?.getOrNull(position)
                val appJumpDefModel = advertData?.appJumpDefModel
                NavigationTarget.openJumpPage(requireContext(), appJumpDefModel)
                viewModel.eventsAddClicksCountApi(advertData?.eventId.ifNull())
                val json = JSONObject()
                json.put("mkt_id", advertData?.eventId.ifNull())
                json.put("mkt_name", "")
                json.put("mkt_rank", position + 1)
                json.put("target_url", appJumpDefModel?.urls?.def.ifNull())
                SensorsTracker.track("App_ProfileBanner_Click", json)
            }
            bannerBinding?.banner?.addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // Keeps the separate indicator in step with the banner page; onPageSelected is
                    // the only callback that does anything.
                    bannerBinding?.indicator?.updateSelected(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }
    }

    fun initSignalProviderStub() {
        headerBinding.stubSignalProvider.setOnInflateListener { _, view ->
            strategyBinding = ViewStubProfileSignalProviderBinding.bind(view)
            strategyBinding?.root?.clickNoRepeat {
                // Users who already publish strategies go to the signal center; others go to the
                // page for becoming a provider. Each case logs its own event.
                if (viewModel.isStPublicTrade) {
                    openActivity(StSignalCenterActivity::class.java)
                    AnalyticsTracker.logEvent("ct_profile_sp_center_btn_click")
                } else {
                    openActivity(StProviderToPublicTradeActivity::class.java)
                    AnalyticsTracker.logEvent("ct_profile_become_sp_btn_click")
                }
            }
        }
    }

    fun updateStubVisibility() {
        // The two stubs are kept mutually exclusive: whichever one matches the login state is
        // shown, and the other is hidden.
        binding.stubLogin.setVisibility(if (viewModel.isLogin) View.VISIBLE else View.GONE)
        binding.stubNotLogin.setVisibility(if (!viewModel.isLogin) View.VISIBLE else View.GONE)
    }

    fun initNotLoginView() {
        resetAccountView()
        welcomeBinding?.ivWelcome?.let { imageView ->
            val drawable = ThemeUtils.getAttrResId(requireContext(), R.attr.imgProfileWelcome)
            ImageLoader.loadImage(requireContext(), drawable, imageView)
        }
    }

    fun resetAccountView() {
        binding.layoutAccountNumber.setVisibility(View.GONE)
        // The label shows the log-in text when the view model's isLoggedIn is true, and the demo
        // text otherwise; the account number row is always hidden.
        binding.tvAccountType.setText(if (viewModel.isLoggedIn) this.getString(R.string.log_in) else this.getString(R.string.demo))
    }

    fun initUserInfo() {
        ImageLoader.loadImage(
            this.requireContext(),
            viewModel.userPic(),
            headerBinding.ivAvatar,
            RequestOptions().placeholder(mipmap.ic_launcher).error(mipmap.ic_launcher)
        )
        headerBinding.tvNickname.setText(viewModel.userNickName())
        val uid = headerBinding.tvUid
        // A blank UID hides the UID row entirely, so no "UID: " prefix is left showing alone.
        if (viewModel.uid.isNotBlank()) {
            uid.visibility = View.VISIBLE
            uid.text = "UID: " + viewModel.uid
        } else {
            uid.visibility = View.GONE
        }
    }

    fun updateAccountType() {
        // Branch order sets precedence. A live virtual account wins and hides the account number,
        // copy trading comes next, and all other accounts show demo or live together with the
        // number.
        if (viewModel.isLiveVirtualAccount) {
            binding.tvAccountType.text = getString(R.string.live)
            binding.layoutAccountNumber.visibility = View.GONE
        } else if (viewModel.isCopyTrading) {
            binding.layoutAccountNumber.visibility = View.VISIBLE
            binding.tvAccountId.text = viewModel.userAccount
            binding.tvAccountType.text = "" + this.getString(R.string.copy_trading)
        } else {
            binding.layoutAccountNumber.visibility = View.VISIBLE
            binding.tvAccountId.text = viewModel.userAccount
            if (viewModel.isDemo) {
                binding.tvAccountType.text = getString(R.string.demo)
            } else {
                binding.tvAccountType.text = getString(R.string.live)
            }
        }
    }

    fun refreshAccountView() {
        // initItemList replaces the whole list with fresh groups, so entries added for the
        // previous account disappear until new data adds them back.
        initItemList(itemAdapter)
        updateAccountType()
        initUserInfo()
        headerBinding.stubSignalProvider.setVisibility(if (viewModel.isCopyTrading) View.VISIBLE else View.GONE)
        // The badge stays hidden until the next other-data result makes it visible again.
        headerBinding.ivMpBadge.setVisibility(View.GONE)
        updateTagVisibility()
    }

    fun updateTagVisibility() {
        // For ASIC the status label is hidden each time this runs, even right after updateKycLevel
        // or updateVerifiedStatus make it visible, because both call this afterwards.
        if (viewModel.isAsic) {
            headerBinding.tvVerifyStatus.setVisibility(View.GONE)
        }
        // The tag row is shown when either the status label or the badge is visible, and collapses
        // when both are gone.
        headerBinding.groupTags.setVisibility(
            if (headerBinding.tvVerifyStatus.visibility == View.VISIBLE || headerBinding.ivMpBadge.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        )
    }

    fun startRefresh() {
        try {
            // autoRefresh fires the refresh listener from initLoginView; any exception is printed
            // and swallowed, and a missing listBinding makes this a no-op.
            listBinding?.refreshLayout?.autoRefresh()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onWithdrawClick() {
        // Demo accounts only get a toast; the actual withdraw navigation is left to the view
        // model.
        if (viewModel.isDemo) {
            ToastUtils.showToast(getString(R.string.this_function_is_accounts))
        } else {
            viewModel.jumpWithdraw()
        }
    }

    fun onFundsClick() {
        if (viewModel.isDemo) {
            ToastUtils.showToast(getString(R.string.this_function_is_accounts))
            return
        }
        // Copy-trading accounts get their own funds screen, and the click is tracked after either
        // screen opens.
        if (viewModel.isCopyTrading) {
            openActivity(StFundsActivity::class.java)
        } else {
            openActivity(FundsActivity::class.java)
        }
        trackButtonClick("Money Button", "Funds")
    }

    fun openLogin() {
        // A previously logged-in user goes to the password login page; a new user goes to sign-up.
        if (viewModel.isLoggedIn) {
            openActivity(LoginPwdActivity::class.java)
        } else {
            openActivity(SignUpActivity::class.java)
        }
    }

    fun onEarnClick() {
        MainPageNavigator.switchTab(2)
    }

    fun onReferralsClick() {
        // TextUtils.isEmpty treats null as empty, so a missing referral URL ends the tap with no
        // page and no tracking.
        if (TextUtils.isEmpty(viewModel.userDataOtherLiveData.value?.referFriendUrl)) {
            return
        }
        NewHtmlActivity.startPage(
            requireContext(),
            viewModel.userDataOtherLiveData.value?.referFriendUrl.ifNull()
        )
        val params = Bundle()
        params.putString("Position", "Profile")
        params.putString("Eligibility", "-")
        AnalyticsTracker.logEvent("promo_referral_bonus_page_view", params)
        trackButtonClick("Function Button", "Referrals")
    }

    fun onRewardsClick(title: String) {
        // URLs that isNewHtmlUrl accepts open in NewHtmlActivity. Any other URL opens in
        // HtmlActivity with a bundle holding the URL, tradeType 3 and the tapped title.
        if (NewHtmlViewModel.isNewHtmlUrl(viewModel.userDataOtherLiveData.value?.vantageRewardUrl.ifNull())) {
            NewHtmlActivity.startPage(
                requireContext(),
                viewModel.userDataOtherLiveData.value?.vantageRewardUrl.ifNull(),
                title
            )
        } else {
            val intent = Bundle()
            intent.putString("url", viewModel.userDataOtherLiveData.value?.vantageRewardUrl.ifNull())
            intent.putInt("tradeType", 3)
            intent.putString("title", title)
            openActivity(HtmlActivity::class.java, intent)
        }
        AnalyticsTracker.logEvent("promo_vantage_rewards_page_view", mapOf("Position" to "Profile"))
        trackButtonClick("Function Button", "Nimbus Rewards")
    }

    fun onMissionCenterClick(title: String) {
        // Same routing as onRewardsClick, but for the mission center URL, with its own analytics
        // event.
        if (NewHtmlViewModel.isNewHtmlUrl(viewModel.userDataOtherLiveData.value?.missionCenterUrl.ifNull())) {
            NewHtmlActivity.startPage(
                requireContext(),
                viewModel.userDataOtherLiveData.value?.missionCenterUrl.ifNull(),
                title
            )
        } else {
            val intent = Bundle()
            intent.putString("url", viewModel.userDataOtherLiveData.value?.missionCenterUrl ?: "")
            intent.putInt("tradeType", 3)
            intent.putString("title", title)
            openActivity(HtmlActivity::class.java, intent)
        }
        AnalyticsTracker.logEvent("promo_vantage_rewards_mission_center_page_view", mapOf("Position" to "Profile"))
        trackButtonClick("Function Button", "Mission Center")
    }

    fun onVipClick(title: String) {
        NewHtmlActivity.startPage(
            requireContext(),
            viewModel.userDataOtherLiveData.value?.vipServiceJumpUrl.ifNull(),
            title
        )
        trackButtonClick("Function Button", "Nimbus Vip")
    }

    fun onSecurityClick() {
        val intent = Intent(this.context, SecurityActivity::class.java)
        // The status is attached only once loaded. The cast assumes the status object is
        // Parcelable.
        if (viewModel.twoFactorStatusLiveData.value != null) {
            intent.putExtra("TwoFactorStatus", viewModel.twoFactorStatusLiveData.value as Parcelable)
        }
        // Launching through walletLauncher means a result code of 4 from the security screen
        // refreshes the two-factor status.
        walletLauncher.launch(intent)
        trackButtonClick("Function Button", "Account and Security")
    }

    fun onTransferClick() {
        if (viewModel.isDemo) {
            ToastUtils.showToast(getString(R.string.this_function_is_accounts))
        } else {
            NewHtmlActivity.startPage(requireContext(), H5UrlConfig.transferUrl())
            trackButtonClick("Money Button", "Transfer")
        }
    }

    fun onDepositClick() {
        if (viewModel.isDemo) {
            ToastUtils.showToast(getString(R.string.this_function_is_accounts))
        } else {
            NewHtmlActivity.startPage(requireContext(), UrlConfig.getDepositUrl())
            AnalyticsTracker.logEvent("deposit_traffic_button_click", mapOf("Position" to "Profile"))
            trackButtonClick("Money Button", "Deposit")
        }
    }

    fun onCryptoWalletClick() {
        if (viewModel.isDemo) {
            ToastUtils.showToast(getString(R.string.this_function_is_accounts))
        } else {
            // Opens the wallet route with default tab id 1; the trailing lambda starts
            // WalletMainActivity on tab 1.
            RouteNavigator.navigate(
                requireActivity(),
                "wallet/home",
                bundleOf("key_default_tab_id" to 1)
            ) {
                WalletMainActivity.start(requireContext(), 1)
            }
        }
    }

    fun onVCardClick() {
        val cardInfoData = viewModel.cardInfoLiveData.value
        // With no cached card info, the request is made with true, and the CardInfoData that comes
        // back through eventFlow is sent to openCard by the collector.
        if (cardInfoData == null) {
            viewModel.cardAppWalletHomeCardInfoApi(true)
        } else {
            openCard(cardInfoData)
        }
    }

    fun openCard(cardInfo: CardInfoData) {
        // Only an apply status of "5" opens the card home with the card's details; any other
        // status, including null, goes to the open-card flow.
        if (cardInfo.cardApplyStatus == "5") {
            CardMainActivity.start(
                requireContext(),
                cardInfo.cardId.ifNull(),
                cardInfo.cardNo.ifNull(),
                cardInfo.cardLevel.ifNull(),
                cardInfo.cardApplyStatus.ifNull()
            )
        } else {
            OpenCardActivity.start(
                requireContext(),
                cardInfo.cardApplyStatus,
                cardHolderId = cardInfo.cardholderId
            )
        }
    }

    fun addRewardsGroup() {
        // Adds the Rewards group only when rewards are not hidden and no Rewards entry exists yet.
        if (!viewModel.isHideRewards) {
            var rewardsIndex = this.itemAdapter.data.indexOfFirst { (it as ProfileItemBean).title == this.getString(R.string.rewards) }
            if (rewardsIndex == -1) {
                // The group goes after the Crypto Wallet entry when there is one, or else after
                // Funds. With Funds at index 4 and no wallet it lands at 5; with the wallet at 7
                // it lands at 8; with neither, indexOfFirst gives -1 and it lands at 0.
                rewardsIndex = this.itemAdapter.data.indexOfFirst { (it as ProfileItemBean).title == this.getString(R.string.funds) }
                val cryptoWalletIndex = this.itemAdapter.data.indexOfFirst { (it as ProfileItemBean).title == this.getString(R.string.crypto_wallet) }
                if (cryptoWalletIndex == -1) {
                    this.itemAdapter.addData(rewardsIndex + 1, this.createRewardsItem())
                } else {
                    this.itemAdapter.addData(cryptoWalletIndex + 1, this.createRewardsItem())
                }
            }
        }
    }

    fun addCryptoServiceGroup() {
        val cryptoServiceIndex = this.itemAdapter.data.indexOfFirst { (it as ProfileItemBean).title == this.getString(R.string.crypto_service) }
        // Demo accounts never keep the crypto service group; a present one is removed.
        if (viewModel.isDemo) {
            if (cryptoServiceIndex != -1) {
                this.itemAdapter.removeAt(cryptoServiceIndex)
            }
        } else if (cryptoServiceIndex == -1) {
            val rewardsIndex = this.itemAdapter.data.indexOfFirst { (it as ProfileItemBean).title == this.getString(R.string.rewards) }
            // A new group is placed just before Rewards, or before Other when there is no Rewards
            // entry. If neither is found, nothing is added.
            val otherIndex = if (rewardsIndex == -1) {
                this.itemAdapter.data.indexOfFirst { (it as ProfileItemBean).title == this.getString(R.string.other) }
            } else {
                rewardsIndex
            }
            if (otherIndex != -1) {
                this.itemAdapter.addData(otherIndex, this.createCryptoServiceItem())
            }
        }
    }

    // Adds the child to the group when missing (at index if non-negative), or removes it when present
    fun checkAndAddOrRemove(parentNode: BaseNode, childNode: BaseNode, index: Int = -1, isNeedAdd: Boolean = true) {
        if (isNeedAdd) {
            val children = parentNode.childNode
            // A child that is already present is left in place, so repeated data updates never
            // duplicate an entry or move it to a new index.
            if (children == null || !children.contains(childNode)) {
                if (index >= 0) {
                    itemAdapter.nodeAddData(parentNode, index, childNode)
                    return
                }
                itemAdapter.nodeAddData(parentNode, childNode)
                return
            }
        }
        if (!isNeedAdd) {
            val children = parentNode.childNode
            if (children != null && children.contains(childNode)) {
                itemAdapter.nodeRemoveData(parentNode, childNode)
            }
        }
    }

    /**
     * Matches the first entry in the adapter data whose title equals the resolved string. It finds
     * group titles and child entries alike, and every element must be a ProfileItemBean for the
     * cast.
     */
    fun findItemByTitle(titleResId: Int): BaseNode? =
        itemAdapter.data.firstOrNull { (it as ProfileItemBean).title == getString(titleResId) }

    fun onItemTitleClick(title: String) {
        // Each branch compares against a freshly resolved string, so the match follows the current
        // locale; a title with no branch does nothing.
        when (title) {
            this.getString(R.string.deposit) -> onDepositClick()
            this.getString(R.string.transfer) -> onTransferClick()
            this.getString(R.string.withdraw) -> onWithdrawClick()
            this.getString(R.string.funds) -> onFundsClick()
            this.getString(R.string.crypto_wallet) -> onCryptoWalletClick()
            this.getString(R.string.v_card) -> onVCardClick()
            this.getString(R.string.earn) -> onEarnClick()
            this.getString(com.brand.config.R.string.brand_rewards) -> onRewardsClick(title)
            "Nimbus VIP" -> onVipClick(title)
            this.getString(R.string.mission_center) -> onMissionCenterClick(title)
            this.getString(R.string.coupons) -> {
                openActivity(CouponManagerActivity::class.java)
                trackButtonClick("Function Button", "Coupons")
            }
            "IB" -> {
                val intent = Bundle()
                intent.putInt("tradeType", 25)
                openActivity(HtmlActivity::class.java, intent)
                trackButtonClick("Function Button", "IB")
            }
            this.getString(R.string.favourites) -> {
                openActivity(StFollowListActivity::class.java)
                trackButtonClick("User Information", "more")
            }
            this.getString(R.string.price_alerts) -> {
                openActivity(PriceAlertsManageActivity::class.java)
            }
            this.getString(R.string.referrals) -> onReferralsClick()
            this.getString(R.string.security) -> onSecurityClick()
            this.getString(R.string.transfer_ib_cpa_sales) -> {
                val transferUrl = viewModel.userDataOtherLiveData.value?.transferUrl
                // Opens only for a non-blank transfer URL; otherwise the tap does nothing.
                if (!transferUrl.isNullOrBlank()) {
                    NewHtmlActivity.startPage(
                        requireContext(),
                        viewModel.userDataOtherLiveData.value?.transferUrl.ifNull()
                    )
                }
            }
        }
    }

    fun updateStrategyCount(dataBean: StStrategySignalProviderCenterBean.Data?) {
        // Missing values fall back to "0" and "100", so a null bean shows "0/100"; with 3 public
        // strategies and a maximum of 20 it shows "3/20".
        strategyBinding?.tvStrategyCount?.text =
            dataBean?.publicStrategyCount.ifNull("0") + "/" + dataBean?.maxStrategyCount.ifNull("100")

        // The copiers count is written only when the copy-trading config allows it; otherwise the
        // view keeps its previous text.
        if (CopyTradingConfig.isShowCopiers()) {
            strategyBinding?.tvCopiers?.text = dataBean?.copiers.ifNull("0")
        }
    }

    private fun refreshSecurityIcon(data: SecurityStatusData.Obj) {
        // Looks for the Security entry inside the Other group only, the group where
        // createOtherItem places it.
        val security = findItemByTitle(R.string.other)?.childNode?.firstOrNull {
            (it as ProfileItemBean).title == getString(R.string.security)
        }
        // The info badge is set when any of passkey, two-factor or local lock is missing. This
        // method never clears it; only a rebuilt list brings back a fresh Security entry.
        if (data.passKeyStatus != true || data.twoFactorUser != true || !viewModel.isSetLocalLock) {
            (security as ProfileItemBean).rightTopIcon = R.drawable.icon2_cb_security_info_circle
        }
        // Redraws every row, because the badge was changed on the model without a targeted adapter
        // notify.
        itemAdapter.notifyDataSetChanged()
    }

    fun initItemList(profileItemAdapter: ProfileItemAdapter) {
        // Replaces the whole list with a new Other group, so any groups added earlier are
        // discarded.
        profileItemAdapter.setList(mutableListOf(createOtherItem()))
        val assetsIndex = profileItemAdapter.data.indexOfFirst {
            (it as ProfileItemBean).title == this.getString(R.string.assets)
        }
        if (viewModel.isDemo) {
            if (assetsIndex != -1) {
                profileItemAdapter.removeAt(assetsIndex)
            }
        } else if (assetsIndex == -1) {
            // Non-demo accounts get Assets at index 0, so the base order is Assets then Other;
            // Rewards and crypto service are later inserted between them.
            profileItemAdapter.addData(0, createAssetsItem())
        }
    }

    fun updateKycLevel(level: Int) {
        val tvVerified = headerBinding.tvVerifyStatus
        tvVerified.setVisibility(View.VISIBLE)
        updateTagVisibility()
        // Level 2 shows the verified style, level 1 the partly verified style, and every other
        // value, including the default for a missing level, the unverified style without an icon.
        when (level) {
            2 -> {
                headerBinding.tvVerifyStatus.setText(getString(R.string.verified))
                viewModel.verifiedStatus = getString(R.string.verified)
                headerBinding.tvVerifyStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.c00c79c))
                headerBinding.tvVerifyStatus.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.draw_shape_ce5f7f3_c283b3d_r100))
                val resBitmap = ContextCompat.getDrawable(requireContext(), R.drawable.bitmap_img_source_tick11x8_c00c79c)
                // Bounds are set from the drawable's own size before it is placed at the start of
                // the label.
                resBitmap?.setBounds(0, 0, resBitmap.intrinsicWidth, resBitmap.intrinsicHeight)
                headerBinding.tvVerifyStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(resBitmap, null, null, null)
            }
            1 -> {
                headerBinding.tvVerifyStatus.setText(getString(R.string.partially_verified))
                viewModel.verifiedStatus = getString(R.string.partially_verified)
                headerBinding.tvVerifyStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.cff8e5c))
                headerBinding.tvVerifyStatus.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.draw_shape_cfcebe5_c3e3535_r100))
                val resBitmap = ContextCompat.getDrawable(requireContext(), R.drawable.bitmap_img_source_tick11x8_ce35728)
                resBitmap?.setBounds(0, 0, resBitmap.intrinsicWidth, resBitmap.intrinsicHeight)
                headerBinding.tvVerifyStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(resBitmap, null, null, null)
            }
            else -> {
                headerBinding.tvVerifyStatus.setText(getString(R.string.unverified))
                viewModel.verifiedStatus = getString(R.string.unverified)
                headerBinding.tvVerifyStatus.setTextColor(ThemeUtils.getAttrColor(requireContext(), R.attr.color_ca61e1e1e_c99ffffff))
                headerBinding.tvVerifyStatus.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.draw_shape_ce8e8e8_c414348_r100))
                headerBinding.tvVerifyStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            }
        }
    }

    fun updateUserData(value: AccountHomeData.MyHome?) {
        // The IB entry is inserted after the Coupons entry in the Other group when it is missing,
        // and removed again when the user data no longer marks the user as IB.
        val isIBValue = (value?.isIB == true)
        if (isIBValue) {
            viewModel.setUserIsIB()
            if (!this.itemAdapter.data.contains(ibItem)) {
                val otherItem = findItemByTitle(R.string.other)
                if (otherItem != null) {
                    val couponIndex = otherItem.childNode?.indexOfFirst {
                        (it as ProfileItemBean).title == this.getString(R.string.coupons)
                    }
                    // One past the Coupons position: with Coupons at child index 2, IB lands at 3;
                    // when Coupons is absent indexOfFirst gives -1, so IB lands at 0.
                    checkAndAddOrRemove(otherItem, ibItem, couponIndex.ifNull() + 1, true)
                }
            }
        } else {
            findItemByTitle(R.string.other)?.let { otherItem ->
                checkAndAddOrRemove(otherItem, ibItem, isNeedAdd = false)
            }
        }

        if (viewModel.uid.isNotBlank()) {
            headerBinding.tvUid.setVisibility(View.VISIBLE)
            headerBinding.tvUid.setText("UID: ${viewModel.uid}")
        } else {
            headerBinding.tvUid.setVisibility(View.GONE)
        }

        // A null value still triggers a load, which falls back to the placeholder and error image.
        ImageLoader.loadImage(
            this.requireContext(),
            value?.pic.ifNull(),
            headerBinding.ivAvatar,
            RequestOptions().placeholder(mipmap.ic_launcher).error(mipmap.ic_launcher)
        )

        val tvNickname = headerBinding.tvNickname
        tvNickname.setText(value?.userNickName ?: "")
        // Skipped once a Telegram binding event has arrived, so server data cannot overwrite the
        // event's result; otherwise the dot shows only for a Telegram status of 2.
        if (!viewModel.isEventBusRefreshTelegramStatus) {
            val viewTgDot = headerBinding.viewTelegramDot
            val tgStatus = value?.telegramStatus
            viewTgDot.setVisibility(
                if (value != null && tgStatus != null && tgStatus == 2) View.VISIBLE else View.GONE
            )
        }

        value?.let {
            val accountId = it.mt4AccountId
            // A null account id leaves the current text in place rather than clearing it.
            if (accountId != null) {
                binding.tvAccountId.setText(accountId)
            }
        }
    }

    fun updateUserOtherData(data: AccountHomeData.MyHome) {
        // The badge is visible only with a non-empty badge picture, and updateTagVisibility then
        // recalculates the tag row from it.
        headerBinding.ivMpBadge.visibility = if (TextUtils.isEmpty(data.mpProfilePic)) View.GONE else View.VISIBLE
        binding.ivVipCustomerService.visibility = if (data.hasVipCustomerService) View.VISIBLE else View.GONE
        updateTagVisibility()
        ImageLoader.loadImage(requireContext(), data.mpProfilePic, headerBinding.ivMpBadge)
        if (!viewModel.isHideRewards) {
            addRewardsGroup()
            val rewardsItem = findItemByTitle(R.string.rewards)
            if (rewardsItem != null) {
                // Brand rewards and mission center are pinned to child indexes 0 and 1 when
                // isShowMp is true. Referrals and VIP are appended at the end when their flags
                // allow, and each entry is removed when its flag is false.
                checkAndAddOrRemove(rewardsItem, brandRewardsItem, 0, data.isShowMp == true)
                checkAndAddOrRemove(rewardsItem, missionCenterItem, 1, data.isShowMp == true)
                checkAndAddOrRemove(rewardsItem, referralsItem, isNeedAdd = data.isShowReferFriend == true)
                checkAndAddOrRemove(rewardsItem, vipItem, isNeedAdd = data.hasVipService)
                if (data.hasVipService) {
                    vipItem.rightTopIconOverSize = ThemeUtils.getAttrResId(requireContext(), R.attr.imgProfileVantageVipTop)
                }
            }
        }
        if (data.showWallet) {
            addCryptoServiceGroup()
            val cryptoService = findItemByTitle(R.string.crypto_service)
            if (cryptoService != null) {
                // The badge text is read from the LiveData's current value, not from this method's
                // parameter, and is set only, never cleared here.
                if (viewModel.userDataOtherLiveData.value?.showWalletSsNew == true) {
                    cryptoWalletItem.rightTopString = "HOT"
                }
                // The wallet entry is pinned first in the crypto service group, so the card entry
                // placed after it lands at index 1.
                checkAndAddOrRemove(cryptoService, cryptoWalletItem, 0, true)
            }
        } else {
            val cryptoService = findItemByTitle(R.string.crypto_service)
            if (cryptoService != null) {
                checkAndAddOrRemove(cryptoService, cryptoWalletItem, isNeedAdd = false)
                if (cryptoService.childNode.isNullOrEmpty()) {
                    itemAdapter.remove(cryptoService)
                }
            }
        }
        val other = findItemByTitle(R.string.other)
        if (other != null) {
            checkAndAddOrRemove(
                other,
                transferIbItem,
                isNeedAdd = !data.transferUrl.isNullOrBlank() && viewModel.isV1V2Supervise
            )
        }

        // With no adverts the banner stub is hidden. With 3 adverts the indicator shows 3 dots;
        // with exactly 1 the indicator is hidden but the banner still shows.
        if (data.advert?.size.ifNull(0) == 0) {
            headerBinding.stubBanner.setVisibility(View.GONE)
        } else {
            headerBinding.stubBanner.setVisibility(View.VISIBLE)
            bannerBinding?.indicator?.setVisibility(if (data.advert?.size.ifNull(0) > 1) View.VISIBLE else View.GONE)
            bannerBinding?.indicator?.setCount(data.advert?.size.ifNull(0))
            // These calls are skipped while the banner stub is uninflated. Making the stub visible
            // above inflates it, and the listener from initBannerStub then creates bannerBinding.
            bannerBinding?.banner?.setDatas(data.advert?.map { it.imgUrl })
            bannerBinding?.banner?.start()
        }
    }

    fun updateVerifiedStatus(lv1Status: String?, lv2Status: String?) {
        val tvVerified = headerBinding.tvVerifyStatus
        tvVerified.setVisibility(View.VISIBLE)
        updateTagVisibility()
        // The status stored in the view model is also passed as IS_VERIFIED when the personal
        // details page opens.
        viewModel.verifiedStatus = (
            when {
                // Both levels done gives "Verified", either one gives "Semi-Verified", and neither
                // gives "Get Verified". The result of setStatusText is stored as the status.
                lv1Status == "1" && lv2Status == "2" -> AuthenticationActivityMain.setStatusText(headerBinding.tvVerifyStatus, "Verified")
                lv1Status == "1" || lv2Status == "2" -> AuthenticationActivityMain.setStatusText(headerBinding.tvVerifyStatus, "Semi-Verified")
                else -> AuthenticationActivityMain.setStatusText(headerBinding.tvVerifyStatus, "Get Verified")
            }
        )
    }

    /**
     * Builds the Assets group, type 1, which spans the full grid row, with four type 2 entries in
     * this order: Deposit, Transfer, Withdraw, Funds. Fresh instances are made on each call.
     */
    fun createAssetsItem(): ProfileItemBean {
        val depositItem = ProfileItemBean(
            this.getString(R.string.deposit),
            ThemeUtils.getAttrResId(this.requireContext(), R.attr.imgProfileDeposit),
            itemType = 2
        )
        val transferItem = ProfileItemBean(
            this.getString(R.string.transfer),
            ThemeUtils.getAttrResId(this.requireContext(), R.attr.imgProfileTransfer),
            itemType = 2
        )
        val withdrawItem = ProfileItemBean(
            this.getString(R.string.withdraw),
            ThemeUtils.getAttrResId(this.requireContext(), R.attr.imgProfileWithdraw),
            itemType = 2
        )
        val fundsItem = ProfileItemBean(
            this.getString(R.string.funds),
            ThemeUtils.getAttrResId(this.requireContext(), R.attr.imgProfileFunds),
            itemType = 2
        )
        return ProfileItemBean(
            this.getString(R.string.assets),
            itemType = 1,
            childNode = mutableListOf<BaseNode>(depositItem, transferItem, withdrawItem, fundsItem)
        )
    }

    /**
     * Starts with no children; the crypto wallet, card and earn entries are added later by the
     * data observers.
     */
    fun createCryptoServiceItem(): ProfileItemBean = ProfileItemBean(this.getString(R.string.crypto_service), itemType = 1)

    fun createRewardsItem(): ProfileItemBean = ProfileItemBean(this.getString(R.string.rewards), itemType = 1)

    /**
     * The Other group always begins with Price Alerts and Security; IB and the transfer entry are
     * added by the data updates.
     */
    fun createOtherItem(): ProfileItemBean {
        val priceAlerts = ProfileItemBean(
            this.getString(R.string.price_alerts),
            ThemeUtils.getAttrResId(this.requireContext(), R.attr.imgProfilePriceAlter),
            itemType = 2
        )
        val security = ProfileItemBean(
            this.getString(R.string.security),
            ThemeUtils.getAttrResId(this.requireContext(), R.attr.imgProfileSecurity),
            itemType = 2
        )
        return ProfileItemBean(
            this.getString(R.string.other),
            itemType = 1,
            childNode = mutableListOf<BaseNode>(priceAlerts, security)
        )
    }

    private fun onUidCopyClick(view: View?) {
        ClipboardUtils.copy(viewModel.uid, this.getString(R.string.uid_copied))
        SensorsTracker.track("ProfilePage_UIDCopy_Click")
        // The UID uses a plain click listener, so the auto-track helper is called by hand to
        // record the click.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Every tracked button on this page is sent as the same event, told apart only by the location
     * and name strings passed in.
     */
    private fun trackButtonClick(buttonLocation: String, buttonName: String) {
        val eventParams = JSONObject()
        eventParams.put("button_location", buttonLocation)
        eventParams.put("button_name", buttonName)
        SensorsTracker.track("App_ProfilePage_Click", eventParams)
    }
}
