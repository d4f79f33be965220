/*
 * Shows the candlestick chart page for one product, closing itself when the launch symbol matches
 * no product or when a push-launched product is disabled. A ViewPager2 holds the tab fragments
 * under a header with the symbol, quote, share, price-alert and favorite controls. A LiveData flag
 * inserts or removes a copy tab. Rotation shows a landscape chart fragment in its own container,
 * hides the status bar and caps the portrait chart fragment at STARTED until portrait returns.
 * EventBus messages refresh the favorite state and cancel the one-tap refresh job, and onNewIntent
 * switches product in place by reloading both chart view models.
 */
package cn.com.torrovo.trade.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.popup.AttchKLineSymbolPopup
import cn.com.torrovo.common.view.popup.BottomKLineNewGuideDialog
import cn.com.torrovo.data.WsEvent
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.page.setting.activity.LandKlineChartNewFragmentMain
import cn.com.torrovo.page.setting.viewmodel.KLineChartNewViewModel
import cn.com.torrovo.page.setting.viewmodel.KLineOneTapOrderViewModel
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.profile.activity.pricealert.activity.PriceAlterListActivity
import cn.com.torrovo.trade.dialog.BottomSymbolSearchDialog
import cn.com.torrovo.trade.fragment.kchart.KLineAnalysisFragment
import cn.com.torrovo.trade.fragment.kchart.KLineChartNewFragment
import cn.com.torrovo.trade.fragment.kchart.KLineChartNewFragmentMain
import cn.com.torrovo.trade.fragment.kchart.KLineCopyFragment
import cn.com.torrovo.trade.fragment.kchart.KLineInfoFragmentMain
import cn.com.torrovo.trade.fragment.kchart.KLineOrdersFragment
import cn.com.torrovo.trade.model.KLineViewModel
import cn.com.torrovo.util.KeyboardUtil

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import unnamed.AccountSessionManager
import unnamed.ActivityKlineBinding
import unnamed.AnalyticsTracker
import unnamed.AppUtil
import unnamed.DensityUtil
import unnamed.EventBusSubscriber
import unnamed.IndicatorStyle
import unnamed.KLineSoftInputView
import unnamed.NumberFormatUtils
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import unnamed.ProductListStore
import unnamed.QuoteUtil
import unnamed.SensorsTracker
import unnamed.ShareHelper
import unnamed.StatusBarHelper
import unnamed.SymbolState
import unnamed.TradeGuard
import unnamed.TradeTypeUtil
import unnamed.UserSession
import unnamed.WatchlistAdapter
import unnamed.addFragment
import unnamed.TabHelper
import unnamed.clickNoRepeat
import unnamed.ifNull
import unnamed.ifNullBool
import unnamed.initViewPager2
import unnamed.removeFragment
import unnamed.toBitmap
import unnamed.toDisplayText

class KLineActivity : BaseMvvmActivity<ActivityKlineBinding, KLineViewModel>(), EventBusSubscriber {

    /**
     * Mirrors showTitleLiveData. updateQuoteText returns early while this is false, so the quote
     * text is only rebuilt while the title area is visible.
     */
    private var showTitle = false
    /**
     * Kept so the back callback can dismiss an open search dialog instead of finishing. It is null
     * until showSymbolSearch runs, and each call replaces it.
     */
    private var symbolSearchDialog: BottomSymbolSearchDialog? = null

    /**
     * Used by updateQuoteText when data.diff is negative. The green colour below covers zero and
     * positive diffs.
     */
    private val redColor by lazy {
        ContextCompat.getColor(this, R.color.cf44040)
    }
    private val greenColor by lazy {
        ContextCompat.getColor(this, R.color.c00c79c)
    }

    /**
     * Uses ViewModelProvider(this), so every lookup through this activity returns the same
     * instance. It is added as a lifecycle observer in onAfterInit and removed in onDestroy.
     */
    private val chartViewModel by lazy {
        ViewModelProvider(this)[KLineChartNewViewModel::class.java]
    }
    private val oneTapViewModel by lazy {
        ViewModelProvider(this)[KLineOneTapOrderViewModel::class.java]
    }
    /**
     * Built with the same login check as tabFragments, so titles and fragments line up by index.
     * Logged in gives Chart, Analysis, Orders, Info (four). Logged out gives Chart, Analysis, Info
     * (three). Login state is read once, on first access.
     */
    private val tabTitles by lazy {
        ArrayList<String>().apply {
            add(getString(R.string.chart))
            add(getString(R.string.analysis))
            if (UserSession.isLoggedIn()) {
                add(getString(R.string.orders))
            }
            add(getString(R.string.info))
        }
    }
    /**
     * Index 0 is always chartFragment, which getChartMainFragment relies on.
     */
    private val tabFragments by lazy {
        ArrayList<Fragment>().apply {
            add(chartFragment)
            add(KLineAnalysisFragment.newInstance())
            if (UserSession.isLoggedIn()) {
                add(KLineOrdersFragment.newInstance())
            }
            add(KLineInfoFragmentMain.newInstance())
        }
    }
    /**
     * The single portrait chart instance, shared by the tab list, tradeHelper and the orientation
     * code that caps its lifecycle.
     */
    private val chartFragment by lazy {
        KLineChartNewFragmentMain.create()
    }

    /**
     * Created once and reused across rotations. onResume adds it only when it is not already
     * added.
     */
    private val landscapeChartFragment by lazy {
        LandKlineChartNewFragmentMain.newInstance()
    }

    private val pageHelper by lazy { WatchlistAdapter(this) }
    private val loginChecker by lazy { TradeGuard(this) }
    /**
     * Built around chartFragment. registerHelpers registers it only when trading is not
     * restricted.
     */
    private val tradeHelper by lazy { KLineSoftInputView(this, chartFragment) }

    companion object {

        // 账号类型：Demo / Live / '-'
        fun getAccountType(): String {
            // Logged out gives "-". A logged-in demo account gives "Demo", and any other logged-in
            // account gives "Live".
            return if (UserSession.isLoggedIn()) {
                if (UserSession.isDemo()) "Demo" else "Live"
            } else {
                "-"
            }
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        // Missing extras fall back to an empty string or false, so the lookups below always
        // receive non-null values.
        super.onRestoreData(savedInstanceState)
        // 从Intent中获取透传的参数
        // 产品名称
        viewModel.symbol = intent.extras?.getString("param_product_name", "") ?: ""
        // 选中的订单号
        viewModel.selectedOrderNo = intent.extras?.getString("param_order_number", "") ?: ""
        // Marks a launch from a push message. In that case a product whose enable is "0" closes
        // the page below.
        viewModel.isFcm = intent.extras?.getBoolean("is_fcm", false) ?: false
        viewModel.typeFrom = intent.extras?.getString("is_from", "") ?: ""

        // 获取商品数据
        ProductListStore.getAllProducts().find { it.symbol == viewModel.symbol }.let {
            // find returns null when no product has this symbol (including an empty symbol), and
            // that null is stored so the check below finishes the page.
            viewModel.data = it
        }

        // Both exits return before the session and EventBus registrations below, so a page closed
        // here registers nothing.
        if (viewModel.data == null) {
            finish()
            return
        } else if (viewModel.isFcm && "0" == viewModel.data?.enable) {
            finish()
            return
        }

        // Paired with the unregister call in onDestroy.
        AccountSessionManager.getInstance().register(this)

        // Favorite state comes from the optional-products list. It is read again on restart, on
        // the refresh message and when the product switches.
        viewModel.isAddOptional =
            ProductListStore.getOptionalProducts().any { it.symbol == viewModel.symbol }

        // EventBus rejects registering a subscriber twice, so the isRegistered guard keeps a
        // repeated call from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    /**
     * Rebuilds the quote text first, then pushes true into refreshCallBack.
     */
    override fun refreshData() {
        updateQuoteText()
        viewModel.refreshCallBack.setValue(true)
    }

    override fun initView() {
        // A null baseSymbol is passed through ifNull before display.
        binding.tvSymbol.text = viewModel.data?.baseSymbol.ifNull()

        binding.viewPager.initViewPager2(
            tabFragments, tabTitles, supportFragmentManager, this
        )

        // Keeps every tab fragment alive: four pages when logged in, three when logged out. A copy
        // tab added later is not counted in this limit.
        binding.viewPager.offscreenPageLimit = tabFragments.size

        // On selection, tab 0 shows the title only if the chart fragment reports so, and false
        // when getChartMainFragment is null; every other tab shows it. The tab's label text, not
        // its index, is then mapped to a fixed English name for analytics. This keeps names right
        // after the copy tab shifts positions. An unknown label is sent as an empty string.
        TabHelper.bindTabLayout(
            binding.tabLayout,
            binding.viewPager,
            titles = tabTitles,
            indicatorStyle = IndicatorStyle.LINE_INDICATOR,
            onTabSelected = {
                when (it) {
                    0 -> viewModel.showTitleLiveData.setValue(
                        getChartMainFragment()?.isShowTitle().ifNullBool()
                    )

                    else -> {
                        viewModel.showTitleLiveData.setValue(true)
                    }
                }
                var currentTab = when (
                    binding.tabLayout.getChildAt(it)?.findViewById<TextView>(R.id.tvTab)?.text
                ) {
                    getString(R.string.chart) -> {
                        "Chart"
                    }

                    getString(R.string.copy) -> {
                        "Copy"
                    }

                    getString(R.string.analysis) -> {
                        "Analysis"
                    }

                    getString(R.string.orders) -> {
                        "Orders"
                    }

                    getString(R.string.info) -> {
                        "Info"
                    }

                    else -> {
                        ""
                    }
                }
                SensorsTracker.track("CandlestickchartPage_PageTab_Click", JSONObject().apply {
                    put("tab_name", currentTab)
                })
            })

        // 更新头部收藏图标状态
        updateFavoriteIcon()

        // Registers the login checker and, for unrestricted users, the trade helper before the
        // top-trader request starts.
        registerHelpers()
        viewModel.getTopTraderData()

        showUpgradePopup()
    }

    override fun onInitListener() {
        super.onInitListener()
        // Any emission hides the loading view, whatever its value.
        viewModel.recommendRequestLiveData.observe(this) {
            binding.loadingView.visibility = View.GONE
        }
        // Updates the flag read by updateQuoteText and hides tvQuote whenever the title is off.
        viewModel.showTitleLiveData.observe(this) {
            showTitle = it
            binding.tvQuote.isGone = !it
        }
        // True inserts a fresh copy fragment at position 1, right after Chart. False removes it by
        // its title string, so that string is the key that matches the two calls.
        viewModel.recommendLiveData.observe(this) {
            if (it) {
                binding.viewPager.addFragment(
                    KLineCopyFragment.newInstance(),
                    getString(R.string.copy),
                    1,
                )
            } else {
                binding.viewPager.removeFragment(getString(R.string.copy))
            }
        }
        // Every emission builds and shows a new guide dialog.
        chartViewModel.screenChangeNewGuideLiveData.observe(this) {
            BottomKLineNewGuideDialog.Builder(this@KLineActivity).build().show()
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // From here until onDestroy, the chart view model receives this activity's lifecycle
        // callbacks.
        lifecycle.addObserver(chartViewModel)
        binding.ivBack.setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // Logged-out users go to login. Otherwise resetLineLiveData gets false posted before the
        // search dialog opens.
        binding.tvSymbol.clickNoRepeat(
            block = {
                if (!UserSession.isLoggedIn()) {
                    openActivity(LoginActivity::class.java)
                    return@clickNoRepeat
                }
                chartViewModel.resetLineLiveData.postValue(false)
                showSymbolSearch()
            },
        )

        // After the login check, the same share action is handed to loginChecker.intercept. A true
        // result ends this handler; otherwise the chart is shared directly.
        binding.ivShare.clickNoRepeat(
            block = {
                if (!UserSession.isLoggedIn()) {
                    openActivity(LoginActivity::class.java)
                    return@clickNoRepeat
                }
                chartViewModel.resetLineLiveData.postValue(false)
                if (loginChecker.intercept(block = { shareChart() })) {
                    return@clickNoRepeat
                }
                shareChart()
            })

        // Follows the same pattern as share: login redirect, then intercept with the same action,
        // then a direct call when not intercepted.
        binding.ivPriceAlert.clickNoRepeat(
            block = {
                if (!UserSession.isLoggedIn()) {
                    openActivity(LoginActivity::class.java)
                    return@clickNoRepeat
                }
                if (loginChecker.intercept(
                        block = {
                            openPriceAlerts()
                        }
                    )
                ) {
                    return@clickNoRepeat
                }
                openPriceAlerts()
            })

        // Uses a plain click listener rather than clickNoRepeat, so the click is tracked
        // separately on each of the three exit paths.
        binding.ivFavorite.setOnClickListener {
            if (!UserSession.isLoggedIn()) {
                openActivity(LoginActivity::class.java)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                return@setOnClickListener
            }
            if (loginChecker.intercept(block = {
                    toggleFavorite()
                })
            ) {
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                return@setOnClickListener
            }
            toggleFavorite()

            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // 监听返回键
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // An open search dialog takes the back press. Otherwise the page finishes.
            override fun handleOnBackPressed() {
                if (symbolSearchDialog?.isShow() == true) {
                    dismissDialog()
                } else {
                    finish()
                }
            }

        })
    }

    private fun openPriceAlerts() {
        // Passes the symbol under the same key this activity reads in onRestoreData.
        val bundle = Bundle().apply {
            putString(
                "param_product_name", viewModel.symbol
            )
        }
        startActivityDelayed(
            PriceAlterListActivity::class.java, bundle
        )
    }

    private fun shareChart() {
        // The poster is a bitmap of contentLayout taken at call time. shareLiveData is set to true
        // after this call and back to false in the callback passed to sharePoster.
        ShareHelper.sharePoster(
            this, binding.contentLayout.toBitmap(), viewModel.data?.baseSymbol.ifNull()
        ) {
            viewModel.shareLiveData.setValue(false)
        }
        viewModel.shareLiveData.setValue(true)

        val bundle = Bundle().apply {
            putString("Position", "K-line")
        }
        AnalyticsTracker.logEvent("general_share_button_click", bundle)
    }

    /**
     * Sends 0 when the product is already a favorite and 1 otherwise. The local flag and icon flip
     * at once, without waiting for a result. Example: a favorite product sends updOptionalProd(0),
     * the flag becomes false, and the tracked is_optional is 0, because tracking runs after the
     * flip.
     */
    private fun toggleFavorite() {
        // 收藏商品
        if (viewModel.isAddOptional) {
            viewModel.updOptionalProd(0)
        } else {
            viewModel.updOptionalProd(1)
        }
        viewModel.isAddOptional = !viewModel.isAddOptional
        updateFavoriteIcon()

        trackProductDetail(true, "Wishlist")
    }

//#region 横竖屏切换逻辑

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Android calls this only when the activity handles orientation changes itself, so the
        // view tree and fragments survive the rotation.
        super.onConfigurationChanged(newConfig)

        val fragmentManager = supportFragmentManager

        // 检查状态，避免状态丢失异常
        if (fragmentManager.isStateSaved) {
            return
        }

        // Orientations other than landscape and portrait change nothing.
        when (newConfig.orientation) {
            // 竖屏切换横屏
            Configuration.ORIENTATION_LANDSCAPE -> {
                // 修改K线横竖屏状态
                viewModel.isLandscape = true
                // Hides the status bar and lets content reach into the display cutout before the
                // landscape fragment appears.
                enterFullscreen()
                chartViewModel.isScreenPortrait = false
                // 主动调整K线横屏容器可见性
                binding.landContainer.setVisibility(View.VISIBLE)
                // 通过宿主控制Fragment显示
                fragmentManager.beginTransaction()
                    .replace(R.id.flLandKLineContainer, landscapeChartFragment)
                    .addToBackStack("LANDSCAPE_TAG")
                    .commit()
                // 竖屏主Fragment降到STARTED状态
                if (
                    chartFragment.isAdded && chartFragment.isResumed
                ) {
                    // Capped only when it is currently resumed. commitNow applies the cap before
                    // this method returns, so the hidden portrait chart stops at STARTED.
                    fragmentManager.beginTransaction()
                        .setMaxLifecycle(chartFragment, Lifecycle.State.STARTED)
                        .commitNow()
                }
            }
            // 横屏切换竖屏
            Configuration.ORIENTATION_PORTRAIT -> {
                // 修改K线横竖屏状态
                viewModel.isLandscape = false
                // Restores the status bar and the default cutout mode before the landscape
                // fragment is removed.
                exitFullscreen()
                chartViewModel.isScreenPortrait = true
                // 主动调整K线横屏容器可见性
                binding.landContainer.setVisibility(View.GONE)
                // 通过宿主控制Fragment隐藏
                fragmentManager.popBackStack("LANDSCAPE_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                if (
                    chartFragment.isAdded
                ) {
                    // Lifts the cap set in the landscape branch. It only checks isAdded, since a
                    // capped fragment is not resumed.
                    fragmentManager.beginTransaction()
                        .setMaxLifecycle(chartFragment, Lifecycle.State.RESUMED)
                        .commitNow()
                }
            }
        }
    }

    /**
     * On Android 11 and later, the insets controller hides the status bar, and a swipe shows it
     * temporarily. Older versions use system UI visibility flags. Android 9 and later also let
     * content extend into the short-edge cutout. FLAG_FULLSCREEN is set on every version.
     */
    private fun enterFullscreen() {
        val window = window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+
            window.setDecorFitsSystemWindows(true)
            window.insetsController?.let {
                it.hide(WindowInsets.Type.statusBars())
                it.systemBarsBehavior =
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // Android 10 及以下
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // 支持刘海屏全面屏显示
            window.attributes = lp
        }
        // 系统隐藏时，更新状态栏颜色、字体
        StatusBarHelper.setStatusBarLightMode(window, !(AppUtil.isDarkTheme()))
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * Reverses enterFullscreen step by step: the status bar is shown, the swipe behaviour goes
     * back to default, the older flags drop FULLSCREEN, the cutout mode returns to default and
     * FLAG_FULLSCREEN is cleared.
     */
    private fun exitFullscreen() {
        val window = window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(true)
            window.insetsController?.let {
                it.show(WindowInsets.Type.statusBars())
                it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_DEFAULT
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
            // 恢复显示
            window.attributes = lp
        }
        // 显示状态栏时，更新状态栏颜色、字体
        StatusBarHelper.setStatusBarLightMode(window, !AppUtil.isDarkTheme())
        StatusBarHelper.setStatusBarLightMode(window, !(AppUtil.isDarkTheme()))
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
        )
    }

//#endregion

    override fun onRestart() {
        // The favorite list can change while another screen is on top, so the flag and icon are
        // read again here. Any exception is printed and ignored.
        super.onRestart()
        // 主动检查自选状态
        try {
            viewModel.isAddOptional =
                ProductListStore.getOptionalProducts().any { it.symbol == viewModel.symbol }

            // 更新头部收藏图标状态
            updateFavoriteIcon()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // 设置KLine是否保持屏幕常亮
        if (SpManager.isChartKeepScreenOn()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // Reapplies landscape after a resume, using the flag kept in the view model rather than
        // the current configuration.
        if (viewModel.isLandscape) {
            enterFullscreen()
            chartViewModel.isScreenPortrait = false
            binding.landContainer.visibility = View.VISIBLE

            val supportFragmentManager = supportFragmentManager
            // Skips adding when the fragment is already attached, which avoids a second
            // "LANDSCAPE_TAG" entry on the back stack.
            if (!landscapeChartFragment.isAdded) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.flLandKLineContainer, landscapeChartFragment)
                    .addToBackStack("LANDSCAPE_TAG")
                    .commit()
            }

            if (
                chartFragment.isAdded && chartFragment.isResumed
            ) {
                supportFragmentManager.beginTransaction()
                    .setMaxLifecycle(chartFragment, Lifecycle.State.STARTED)
                    .commitNow()
            }
        }
    }

    /**
     * Chart settings are saved on every pause, not only when the page closes.
     */
    override fun onPause() {
        super.onPause()
        // 更新与保存KLine设置数据
        chartViewModel.updateAndSaveKLineSettingData()
    }

    override fun onDestroy() {
        lifecycle.removeObserver(chartViewModel)
        AccountSessionManager.getInstance().unregister(this)

        // Resets these shared SymbolState values to their defaults, with selectedPeriod set to
        // "0", so the next chart page starts from a clean state.
        SymbolState.isChartInit = false
        SymbolState.isDrawInit = false
        SymbolState.isSettingInit = false
        SymbolState.selectedPeriod = "0"
        // Detaches the pager adapter from its fragments before super.onDestroy runs.
        binding.viewPager.adapter = null
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // In landscape, touches skip keyboard handling and go straight to the normal dispatch.
        if (binding.landContainer.visibility == View.VISIBLE) {
            // 横屏时直接分发事件
            return super.dispatchTouchEvent(ev)
        }
        // Gets the content layout, the event and the listed view ids. The event is dispatched
        // afterwards in every case.
        KeyboardUtil.hideKeyboardOnTouchOutside(
            this, binding.contentLayout, ev,
            R.id.flLandKLineContainer, R.id.recyclerView, R.id.tvDragTip,
            R.id.tvLots, R.id.tvDone, R.id.tvSwitchOrderStyle, R.id.ivSub, R.id.ivAdd,
            R.id.groupOneTap
        )
        return super.dispatchTouchEvent(ev)
    }

    // 重写onNewIntent方法，获取传递的新参数
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // 标记正在切换商品
        chartViewModel.isSwitching = true
        // 从Intent中获取透传的参数
        // 产品名称
        val productName = intent?.extras?.getString("param_product_name", "") ?: ""
        // 选中的订单号
        viewModel.selectedOrderNo = intent?.extras?.getString("param_order_number", "") ?: ""
        viewModel.isFcm = intent?.extras?.getBoolean("is_fcm", false) ?: false

        // 获取商品数据
        val data = ProductListStore.getAllProducts().find { it.symbol == productName }
        // An unknown symbol leaves the current product in place.
        if (data == null) {
            chartViewModel.isSwitching = false
            return
        }

        // 同一个商品，不需要切换
        if (viewModel.data == data) {
            chartViewModel.isSwitching = false
            return
        }

        // 更新商品数据
        viewModel.data = data
        // Must be set before updateProductHeader, which checks favorite state by viewModel.symbol.
        // reloadKlineData also reads it.
        viewModel.symbol = productName

        // 更新UI显示
        updateProductHeader(data)

        // 重新加载K线图数据
        reloadKlineData()

        // 通知商品已切换
        EventBus.getDefault().post("event_kline_switch_product")
    }

    fun showSymbolSearch() {
        // Each call builds a new dialog and replaces the stored reference.
        symbolSearchDialog = BottomSymbolSearchDialog.Builder(this)
            .setEnableDrag(false)
            .setMoveUpToKeyboard(true)
            .setAutoOpenSoftInput(true)
            .setFrom(0)
            .setOnSelectItem { data: ShareProductData ->
                // 延迟后以选中的商品重新打开K线页
                lifecycleScope.launch {
                    // Waits 500 ms before opening the page for the chosen product.
                    delay(500)

                    // The activity may be destroyed during the delay. In that case nothing is
                    // started.
                    if (isDestroyed) return@launch

                    val bundle = Bundle().apply {
                        putString("param_product_name", data.symbol)
                    }
                    startActivityDelayed(
                        KLineActivity::class.java, bundle
                    )
                }
            }
            .setOnFollowClick { _, _ ->
            }
            .build()
        symbolSearchDialog?.showDialog()
    }

    private fun dismissDialog() {
        symbolSearchDialog?.dismissDialog()
    }

    /**
     * A safe cast, so the result is null when the tabs are empty or the first tab is not a
     * KLineChartNewFragment.
     */
    fun getChartMainFragment(): KLineChartNewFragment? {
        return tabFragments.getOrNull(0) as? KLineChartNewFragment
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMsgEvent(tag: String) {
        // Only "refresh_add_symbols_list" is handled. Every other tag is ignored.
        when (tag) {
            "refresh_add_symbols_list" -> {
                viewModel.isAddOptional =
                    ProductListStore.getOptionalProducts().any { it.symbol == viewModel.symbol }

                // 更新头部收藏图标状态
                updateFavoriteIcon()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWsEvent(event: WsEvent) {
        // Tags "2001", "2003" and "2106" each cancel the one-tap refresh job when one exists. Any
        // other tag is ignored.
        when (event.tag) {
            "2001", "2003" -> {
                oneTapViewModel.refreshJob?.cancel()
            }

            "2106" -> {
                oneTapViewModel.refreshJob?.cancel()
            }
        }
    }

    fun updateFavoriteIcon() {
        // 更新收藏图标状态
        if (viewModel.isAddOptional) {
            binding.ivFavorite.setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.bitmap1_favorite_cf44040
                )
            )
        } else {
            binding.ivFavorite.setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.draw_bitmap1_favorite_c1e1e1e_cebffffff
                )
            )
        }
    }

    /**
     * 加载K线图数据
     */
    fun reloadKlineData() {
        // 初始化新商品数据
        chartViewModel.initKlineProductData(
            viewModel.data, viewModel.symbol
        )

        // Both chart view models receive the new product before the settings and draw data reload.
        oneTapViewModel.initKlineProductData(viewModel.data)

        chartViewModel.initKLineSettingData()

        chartViewModel.initDrawData()

        // Runs last, so the new request uses the product, settings and draw data set above.
        chartViewModel.resetRequest(true, isSwitchingSymbol = true)
    }

    /**
     * 更新K线页头部数据如收藏图标状态等
     *
     * @param data 商品数据
     */
    fun updateProductHeader(data: ShareProductData) {
        // 更新K线头部标题
        binding.tvSymbol.text = data.baseSymbol.ifNull()

        // 检查是否已收藏（切换商品时更新收藏状态）
        viewModel.isAddOptional = ProductListStore.getOptionalProducts().any { it.symbol == viewModel.symbol }
        // 更新收藏图标状态
        updateFavoriteIcon()

        // Top-trader data is fetched again for the new product.
        viewModel.getTopTraderData()
    }

    /**
     * 注册页面辅助处理器
     */
    fun registerHelpers() {
        // The login checker is always registered.
        pageHelper.register(loginChecker)

        // Restricted users return here without the trade helper.
        if (UserSession.isTradeRestricted()) return
        pageHelper.register(tradeHelper)
    }

    fun updateQuoteText() {
        val data = viewModel.data
        // Returns without any change when there is no product or while the title is hidden.
        if (data == null || !showTitle) return
        // Only a positive rose gets a "+". Zero gets no sign, and negative values are shown
        // without an added sign.
        val change = if (data.rose > 0) "+" else ""
        val textColor = if (data.diff < 0) redColor else greenColor
        // Builds the price, a space, the signed rose text and "%", coloured by one span from the
        // start to the end. The bidUI "-" shows "--". An empty bidUI falls back to formatting bid
        // with the product's digits, with "--" as the fallback. Example: diff -0.2 with bidUI
        // "1.2345" gives a red "1.2345 " followed by the rose text and "%".
        binding.tvQuote.text = SpannableStringBuilder().apply {
            val span = ForegroundColorSpan(textColor)
            val priceStart = length
            append(
                if (data.bidUI == "-") "--"
                else data.bidUI.ifEmpty {
                    NumberFormatUtils.format(data.bid, data.digits, true, "--")
                }
            )
            append(" " + "$change${QuoteUtil.getRoseText(data)}%".toDisplayText())
            setSpan(
                span,
                priceStart,
                length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }.let { SpannedString(it) }
    }

    fun showUpgradePopup() {
        // Shown only when the symbol-guide flag is unset and the version name equals this exact
        // string. It is anchored below tvSymbol with an 8 dp offset.
        if (!SpManager.isKLineSymbolGuideShown() && AppUtil.getVersionName() == "1.51.0") {
            XPopup.Builder(this)
                .isDestroyOnDismiss(false)
                .atView(binding.tvSymbol)
                .hasShadowBg(false)
                .popupPosition(PopupPosition.Bottom)
                .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
                .offsetY(DensityUtil.dp2px(8))
                .asCustom(AttchKLineSymbolPopup(this))
                .show()
        }
    }

    /**
     * True sends a Click event with the button fields (blank module and market values). False
     * sends a View event. Any exception while building or sending is printed and ignored.
     */
    private fun trackProductDetail(isClickBtnTrack: Boolean, buttonName: String) {
        try {
            val properties = JSONObject().apply {
                put("trade_type", TradeTypeUtil.getTradeType())
                put(
                    "is_optional",
                    if (viewModel.isAddOptional) 1 else 0
                )
                put("product_group", "")
                put("product_symbol", viewModel.data?.symbol)
            }
            if (isClickBtnTrack) {
                properties.apply {
                    put("button_name", buttonName)
                    put("module_id", "")
                    put("module_name", "")
                    put("mkt_id", "")
                    put("mkt_name", "")
                    put("mkt_rank", "")
                    put("target_url", "")
                }
                SensorsTracker.track(
                    "ProductDetailPage_Click",
                    properties
                )
            } else {
                SensorsTracker.track(
                    "ProductDetailPage_View",
                    properties
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
