/*
 * Drives the portrait candlestick screen. A ScrollableAdapter feeds the chart view, and the screen
 * shows live prices and trade status, lets the user switch intervals and toggle indicators, trade
 * from an order panel, and drag take-profit and stop-loss lines. Data comes from view models
 * scoped to the host activity through LiveData observers. Most observers return early once
 * chartViewModel.isScreenPortrait is false, so this fragment stops drawing while the landscape
 * chart uses the shared state. Interval, indicator and line choices are kept in SpManager and
 * KLineGlobalState and pushed into the chart view after each change. EventBus tags and socket
 * events refresh orders, product data and settings, between the register in onRestoreData and the
 * unregister in onDestroyView.
 */
package cn.com.torrovo.trade.fragment.kchart

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.common.view.popup.BottomKLineNewGuideDialog
import cn.com.torrovo.common.view.popup.BottomKlineOneTapGuideDialog
import cn.com.torrovo.common.view.popup.bean.MainBean
import cn.com.torrovo.common.view.popup.bean.TradingViewSettingData
import cn.com.torrovo.data.WsEvent
import cn.com.torrovo.data.enums.EnumTradeType
import cn.com.torrovo.data.enums.OneTapState
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.setting.viewmodel.KLineChartNewViewModel
import cn.com.torrovo.page.setting.viewmodel.KLineOneTapOrderViewModel
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.trade.activity.KLineActivity
import cn.com.torrovo.trade.activity.SettingIndicatorActivity
import cn.com.torrovo.trade.activity.SettingMoreActivity
import cn.com.torrovo.trade.bean.kchart.ChartPriceChange
import cn.com.torrovo.trade.bean.kchart.ChartTradeEmotion
import cn.com.torrovo.trade.kchart.pop.BottomKLinePriceChangeDialog
import cn.com.torrovo.trade.kchart.pop.BottomKLineSettingsDialog
import cn.com.torrovo.trade.kchart.tradingview.ChartCandleLandscapeActivityMain
import cn.com.torrovo.trade.model.KLineViewModel
import cn.com.torrovo.trade.viewmodel.OrderViewModel
import cn.com.torrovo.widget.dialog.BottomContentDialog
import cn.com.torrovo.widget.dialog.CenterActionDialog
import com.brand.config.R as ConfigR
import com.example.myapplication.R as AppR
import com.github.zaldavex.kchartlib.helper.bean.KLineEntity
import com.lxj.xpopup.core.BasePopupView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.Formatter
import java.util.Locale
import unnamed.AccountState
import unnamed.ActivityStack
import unnamed.AnalyticsTracker
import unnamed.AppConfig
import unnamed.CrossInfoBinding
import unnamed.DateFormatter
import unnamed.DomainConfig
import unnamed.FontManager
import unnamed.IndicatorAdapter
import unnamed.IntervalAdapter
import unnamed.IntervalBarBinding
import unnamed.KLineChartNewFragmentBinding
import unnamed.KLineDateTimeFormatter
import unnamed.KLineGlobalState
import unnamed.MainDrawType
import unnamed.ChildDrawType
import unnamed.LandscapeInfoBinding
import unnamed.LocaleManager
import unnamed.LogUtil
import unnamed.MoreIntervalBinding
import unnamed.NoDataBinding
import unnamed.NumberFormatUtils
import unnamed.OrderLineListener
import unnamed.PriceColors
import unnamed.ScrollableAdapter
import unnamed.SensorsParams
import unnamed.SensorsTracker
import unnamed.ShareMarketManager
import unnamed.formatSpread
import unnamed.ThemeHelper
import unnamed.TipsStyleRegistry
import unnamed.ToastUtils
import unnamed.TradeController
import unnamed.TradeEmotionState
import unnamed.TradeGuard
import unnamed.UserSession
import unnamed.WatchlistAdapter
import unnamed.applyTextColor
import unnamed.booleanOrDefault
import unnamed.clickNoRepeat
import unnamed.createBundle
import unnamed.dp2px
import unnamed.getPriceDiff
import unnamed.getZDFormat
import unnamed.intOrDefault
import unnamed.intOrZero
import unnamed.runThrottled
import unnamed.safeString
import unnamed.setFontMedium
import unnamed.setFontRegular
import unnamed.setLoadingShown
import unnamed.stringOrDefault
import unnamed.resolveThemeAttr
import unnamed.themeDrawableRes

/**
 * Open, as is selectedValueColor, so a subclass can replace the value text colour used for the
 * chart's selected crosshair.
 */
open class KLineChartNewFragmentMain : BaseMvvmBindingFragment<KLineChartNewFragmentBinding>() {

    companion object {
        /**
         * Returns a new KLineChartNewFragment, not an instance of this class itself.
         */
        fun create(): KLineChartNewFragment = KLineChartNewFragment()
    }

    /**
     * Scoped to the host activity, so it outlives orientation changes and is shared with the
     * activity's other screens. Its isScreenPortrait flag is what most observers below check
     * before touching views, and gotoHKLineScreen clears it when handing over to landscape.
     */
    val chartViewModel: KLineChartNewViewModel by activityViewModels()

    /**
     * Activity-scoped; handed to tradeController, used here for one-tap analytics, and its
     * isRequestOneTapOrder flag decides the default forcing in refreshOrderData.
     */
    private val oneTapOrderViewModel: KLineOneTapOrderViewModel by activityViewModels()

    /**
     * Activity-scoped source of the product, symbol, selected order number, share mode and
     * watchlist flag; the scroll listener writes title visibility back into it.
     */
    private val klineViewModel: KLineViewModel by activityViewModels()

    private val redShapeDrawable by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.shape_cf44040_r8)
    }

    private val greenShapeDrawable by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.shape_c00c79c_r8)
    }

    private val darkBgColor by lazy { requireContext().resolveThemeAttr(R.attr.color_c0a1e1e1e_c262930) }
    private val gridLineColor by lazy { requireContext().resolveThemeAttr(R.attr.color_cf3f3f4_c272b34) }
    val strokeDrawable by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.shape_stroke_c00c79c_solid_c1f00c79c_r100)
    }
    val drawShapeDrawable by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.draw_shape_c0a1e1e1e_c0affffff_r100)
    }

    /**
     * Theme colours in this block are resolved on first read through requireContext(), so they
     * must not be read before the fragment is attached; priceTextColor and selectedColor also
     * colour the More interval label in updateMoreInterval.
     */
    private val priceTextColor by lazy { requireContext().resolveThemeAttr(R.attr.color_ca61e1e1e_c99ffffff) }
    private val selectedColor by lazy { requireContext().resolveThemeAttr(R.attr.color_c1e1e1e_cebffffff) }
    private val logoRes by lazy { requireContext().themeDrawableRes(R.attr.imgKlineLogo) }

    /**
     * Colour for the value text of the chart's selection, applied once in initView.
     */
    open val selectedValueColor: Int by lazy { requireContext().resolveThemeAttr(R.attr.color_cebffffff_c1e1e1e) }
    private val mainLayoutBg by lazy { requireContext().resolveThemeAttr(R.attr.mainLayoutBg) }
    private val weakTextColor by lazy { requireContext().resolveThemeAttr(R.attr.color_c731e1e1e_c61ffffff) }
    private val greenColor by lazy { ContextCompat.getColor(requireContext(), R.color.c00c79c) }
    private val redColor by lazy { ContextCompat.getColor(requireContext(), R.color.ce35728) }
    private val transparentColor by lazy { ContextCompat.getColor(requireContext(), R.color.transparent) }
    private val closeIcon by lazy {
        ContextCompat.getDrawable(requireActivity(), R.drawable.icon2_close_36x36)
    }

    /**
     * True while the More interval panel (vsMoreInterval) is shown; flipped by
     * onIntervalPanelToggle and forced false by collapseIntervalPanel, which every interval change
     * goes through.
     */
    private var isIntervalPanelExpanded = false
    /**
     * Mirrors klineViewModel.shareLiveData. While true, onScreenChangeRefresh, onSettingsResult
     * and the reload in onResume are skipped, and the app_on_resume tag no longer closes the
     * activity.
     */
    private var isShareMode = false
    /**
     * Set as soon as the no-data observer fires, whatever its value, and never cleared; onResume
     * passes its negation as the first argument of chartViewModel.resetRequest.
     */
    private var noDataShown = false

    /**
     * Bottom edge of tvDiff in its parent, measured after the first layout pass; the scroll
     * listener shows the title once scrollY reaches it. While still -1 any scrollY counts as
     * reached, e.g. 0 >= -1.
     */
    private var chartBottom = -1

    /**
     * Last title visibility the scroll listener sent to showTitleLiveData.
     */
    var isShowTitle = false

    /**
     * Holds the candles the chart view draws; full lists, pages, auto refreshes and live ticks are
     * all written into it, not into the view.
     */
    private var chartAdapter: ScrollableAdapter = ScrollableAdapter()

    /**
     * Makes the drag tip appear at most once per fragment instance, however many line touches
     * follow.
     */
    private var tipShown = false

    /**
     * Base top margin of the full-screen button and base chart height, converted to pixels at
     * construction; changeKChartSize adds the user's height offset to both.
     */
    private var baseTopMargin = 260.dp2px()
    private var baseChartHeight = 400.dp2px()

    /**
     * Dialog from the latest showSettingsDialog call; kept so the one-tap switch state can be
     * pushed back into it and so other actions can dismiss it.
     */
    private var settingsDialog: BottomKLineSettingsDialog? = null

    /**
     * Null until the vsCrossInfo stub inflates; every use is null-safe, so cross info can be
     * hidden before the stub was ever shown.
     */
    private var crossInfoBinding: CrossInfoBinding? = null

    /**
     * Binding of the simple cross info box from vsCrossInfoSimple; null until that stub inflates.
     */
    private var landscapeInfoBinding: LandscapeInfoBinding? = null

    /**
     * Binding of the More interval panel; null until vsMoreInterval inflates, so
     * updateIntervalBackground does nothing before then.
     */
    private var intervalBarBinding: IntervalBarBinding? = null

    private var newGuideDialog: BottomKLineNewGuideDialog? = null

    /**
     * Latest one-tap guide dialog; showTradeDisclaimer dismisses it shortly after opening the
     * disclaimer page.
     */
    private var oneTapGuideDialog: BottomKlineOneTapGuideDialog? = null

    /**
     * Weak reference to the price change popup, so the fragment does not keep it alive;
     * getPriceChangeDialog returns null once it has been collected and callers then skip the
     * update.
     */
    private var priceChangeDialogRef: WeakReference<BasePopupView>? = null

    /**
     * Inflated with rvInterval only for layout params and not attached to it; it becomes the
     * horizontal header of intervalAdapter and shows either More or the chosen extra interval.
     */
    val moreIntervalBinding by lazy {
        MoreIntervalBinding.inflate(layoutInflater, binding.rvInterval, false)
    }

    /**
     * Lists chartViewModel.intervalList; its selection is kept in step with
     * chartViewModel.selectedInterval by onIntervalClick and updateMoreInterval.
     */
    val intervalAdapter: IntervalAdapter by lazy {
        IntervalAdapter().apply {
            addHeaderView(moreIntervalBinding.root, orientation = LinearLayout.HORIZONTAL)
        }
    }

    /**
     * Both indicator adapters dispatch clicks by the clicked item's own type, so an item of either
     * kind in either list toggles the matching selection list in chartViewModel.
     */
    val mainIndicatorAdapter by lazy { IndicatorAdapter() }

    val subIndicatorAdapter by lazy { IndicatorAdapter() }

    /**
     * Built on the first tap of the sentiment tip and reused for every later tap.
     */
    val sentimentDialog by lazy {
        BottomContentDialog.BottomContentDialogBuilder(requireActivity())
            .setTitle(getString(R.string.traders_sentiment))
            .setContent(getString(ConfigR.string.traders_sentiment_tip))
            .build()
    }

    /**
     * Receives tradeGuard and tradeController in registerLifecycleComponents at the start of
     * initView.
     */
    private val registry by lazy { WatchlistAdapter(this) }

    /**
     * intercept takes the action to run; when it returns true this fragment does not run the
     * action itself, and when it returns false the caller runs it at once, as tradeClick and the
     * price change tap do.
     */
    private val tradeGuard by lazy { TradeGuard(this) }

    /**
     * Built on first use with the view binding, so it must not be touched before the binding
     * exists; registerLifecycleComponents in initView is its first access.
     */
    val tradeController: TradeController by lazy {
        TradeController(this, binding, oneTapOrderViewModel)
    }

    /**
     * Launches SettingIndicatorActivity from the indicator button and settings position 5; a
     * result reaches onIndicatorResult. Launchers are registered during construction, as the
     * activity result API requires.
     */
    private val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onIndicatorResult(result)
        }

    /**
     * Launches the TradingView landscape activity from gotoHKLineScreen; onSettingsResult reads
     * the interval position, line settings, symbol, follow flag and guide flag from its result.
     */
    private val chartLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onSettingsResult(result)
        }

    /**
     * Wires the view listeners first, then LiveData observers bound to viewLifecycleOwner, so they
     * stop with the view and are added again for a new view.
     */
    override fun initListener() {
        super.initListener()
        initEvents()

        chartViewModel.screenChangeRefreshLiveData.observe(viewLifecycleOwner) { klineData ->
            onScreenChangeRefresh(klineData)
        }

        chartViewModel.noDataLiveData.observe(viewLifecycleOwner) { isVisible ->
            onNoDataChanged(isVisible)
        }

        chartViewModel.newListLiveData.observe(viewLifecycleOwner) {
            onNewListData(it)
        }

        chartViewModel.drawNextDataLiveData.observe(viewLifecycleOwner) {
            onDrawNextData(it)
        }

        chartViewModel.addListLiveData.observe(viewLifecycleOwner) {
            onAddListData(it)
        }

        chartViewModel.autoRefreshLiveData.observe(viewLifecycleOwner) {
            onAutoRefreshData(it)
        }

        chartViewModel.tokenErrorLiveData.observe(viewLifecycleOwner) {
            onTokenError(it)
        }

        chartViewModel.resetLineLiveData.observe(viewLifecycleOwner) {
            onResetLine(it)
        }

        klineViewModel.refreshCallBack.observe(viewLifecycleOwner) {
            onRefreshCallBack(it)
        }

        klineViewModel.shareLiveData.observe(viewLifecycleOwner) {
            onShareLive(it)
        }

        chartViewModel.tradeEmotionUiState.observe(viewLifecycleOwner) {
            onTradeEmotion(it)
        }

        chartViewModel.priceChangeDataMore.observe(viewLifecycleOwner) {
            onPriceChangeData(it)
        }
    }

    /**
     * Sentiment bar: the sell share is parsed from sellMarkupOrder, with -1 when it cannot be
     * read, and must lie in 0..100 or the block hides. For example, sell 35 gives buy 65, a split
     * bias of 0.65 and labels 65% and 35%.
     */
    private fun onTradeEmotion(state: TradeEmotionState) {
        if (!chartViewModel.isScreenPortrait) return
        if (state is TradeEmotionState.Success) {
            val emotion = state.data as ChartTradeEmotion?
            val sellMarkup = NumberFormatUtils.toIntOrDefault(emotion?.sellMarkupOrder, -1)
            if (emotion == null || sellMarkup < 0 || sellMarkup > 100) {
                binding.layoutSentiment.visibility = View.GONE
                return
            }
            binding.layoutSentiment.visibility = View.VISIBLE
            val buyMarkup = 100 - sellMarkup
            val buyPercent = buyMarkup / 100f
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.clSentiment)
            // A full buy share (sell 0, buy 100) is placed at bias 0.99 instead of 1; any other
            // share uses its own fraction.
            constraintSet.setHorizontalBias(
                binding.viewSentimentSplit.id,
                if (buyPercent == 1f) 0.99f else buyPercent
            )
            constraintSet.applyTo(binding.clSentiment)
            binding.tvBuyPercent.text = "$buyMarkup%"
            binding.tvSellPercent.text = "$sellMarkup%"
        } else if (state is TradeEmotionState.Error) {
            binding.layoutSentiment.visibility = View.GONE
            ToastUtils.showToast(state.msg)
        }
    }

    /**
     * Pushes price ranges into the price change popup only while it still exists; with no popup
     * the result is dropped until the next request.
     */
    private fun onPriceChangeData(result: ChartPriceChange?) {
        if (!chartViewModel.isScreenPortrait) return
        val dialog = getPriceChangeDialog()
        dialog?.updatePriceRanges(result)
    }

    /**
     * Also refreshes the open price, which shows -- when it is exactly 0; noDataShown is set even
     * when the flag is false.
     */
    private fun onNoDataChanged(isVisible: Boolean) {
        if (!chartViewModel.isScreenPortrait) return
        LogUtil.log("KLineChartNewFragment", "noDataLiveData 竖屏无数据 $isVisible")
        binding.tvOpenPrice.text =
            if (chartViewModel.data?.openPrice == 0f) "--" else
                NumberFormatUtils.format(
                    chartViewModel.data?.openPrice,
                    chartViewModel.data?.digits.intOrZero(),
                    false
                )
        binding.vsNoData.visibility = if (isVisible) View.VISIBLE else View.GONE
        noDataShown = true
    }

    /**
     * Handles a full list after a first load or an interval switch; pair.first says whether the
     * chart scrolls to the start.
     */
    private fun onNewListData(pair: Pair<Boolean, List<KLineEntity>>) {
        if (!chartViewModel.isScreenPortrait) return
        val klineData = pair.second
        // Drops a list whose first candle names a symbol other than klineViewModel's product. An
        // empty list yields refreshEmptyData and a candle without a symbol gives null, so both are
        // drawn.
        val symbol = getSymbolFromList(klineData)
        if (symbol != null && klineViewModel.data?.symbol != symbol && symbol != "refreshEmptyData") {
            return
        }
        val isNeedScrollToStart = pair.first
        LogUtil.log(
            "KLineChartNewFragment",
            "newListLiveData 竖屏首次或切换时间 ${klineData.size} isSwitching:${chartViewModel.isSwitching}"
        )
        binding.kChartView.setSimpleDraw(true)
        // Loading is hidden through lifecycleScope here and hidden again directly at the start of
        // handleNewData.
        lifecycleScope.launch {
            setLoadingState(false)
        }
        updatePriceUi()
        binding.tvOpenPrice.text =
            if (chartViewModel.data?.openPrice == 0f) "--" else
                NumberFormatUtils.format(
                    chartViewModel.data?.openPrice,
                    chartViewModel.data?.digits.intOrZero(),
                    false
                )
        handleNewData(klineData, isNeedScrollToStart)
    }

    /**
     * Symbol of the first candle, or the marker refreshEmptyData for an empty list, so the caller
     * can tell an empty list apart from a candle with a null symbol.
     */
    private fun getSymbolFromList(klineData: List<KLineEntity>): String? {
        return if (klineData.isNotEmpty()) {
            klineData[0].symbol
        } else {
            "refreshEmptyData"
        }
    }

    /**
     * Forwards to drawNextData, which writes the product's originalBid into the adapter for the
     * current period unless the market is closed.
     */
    private fun onDrawNextData(unit: Unit) {
        if (!chartViewModel.isScreenPortrait) return
        LogUtil.log("KLineChartNewFragment", "drawNextDataLiveData 竖屏行情数据画图")
        drawNextData()
    }

    /**
     * Result of the paging request started by onScreenScroll. An empty page turns paging off, and
     * the indicator options and period seconds are set before append, which also takes the
     * selected indicator lists.
     */
    private fun onAddListData(klineData: List<KLineEntity>) {
        if (!chartViewModel.isScreenPortrait) return
        setLoadingState(false)
        chartViewModel.isEnableLoadMore = klineData.isNotEmpty()
        LogUtil.log("KLineChartNewFragment", "addListLiveData 竖屏分页请求完成 ${klineData.size}")
        binding.kChartView.setKlineIndicatorOption(chartViewModel.klineIndicatorData)
        chartAdapter.setSecondFromInterval(chartViewModel.secondFromInterval)
        chartAdapter.append(klineData, chartViewModel.mainIndicatorList, chartViewModel.subIndicatorList)
    }

    /**
     * Periodic refresh: indicator options are reapplied every time, but an empty list leaves the
     * candles as they are.
     */
    private fun onAutoRefreshData(klineData: List<KLineEntity>) {
        if (!chartViewModel.isScreenPortrait) return
        LogUtil.log("KLineChartNewFragment", "autoRefreshLiveData 竖屏自动刷新 ${klineData.size}")
        binding.kChartView.setKlineIndicatorOption(chartViewModel.klineIndicatorData)
        if (klineData.isNotEmpty()) {
            chartAdapter.refresh(klineData, chartViewModel.mainIndicatorList, chartViewModel.subIndicatorList)
        }
    }

    /**
     * Shows the single-button dialog whose button posts logout_account over EventBus.
     */
    private fun onTokenError(str: String?) {
        if (!chartViewModel.isScreenPortrait) return
        showTokenErrorDialog(str.safeString())
    }

    /**
     * With isCurrOrder the order lines are rebuilt from the view model first; any order line drag
     * is cancelled in both cases.
     */
    private fun onResetLine(isCurrOrder: Boolean) {
        if (!chartViewModel.isScreenPortrait) return
        if (isCurrOrder) {
            chartViewModel.initOrderData()
            binding.kChartView.setOrderData(chartViewModel.orderData)
        }
        binding.kChartView.cancelOrderDrag()
    }

    /**
     * After a product refresh, updates the trade panel, the price header, the day, week and month
     * change and any open price change popup, in that order.
     */
    private fun onRefreshCallBack(refreshed: Boolean?) {
        if (!chartViewModel.isScreenPortrait) return
        tradeController.onProductRefresh()
        updatePriceUi()
        updatePriceChanges()
        getPriceChangeDialog()?.updatePriceText()
    }

    /**
     * A null value maps through booleanOrDefault.
     */
    private fun onShareLive(isSharing: Boolean?) {
        if (!chartViewModel.isScreenPortrait) return
        isShareMode = isSharing.booleanOrDefault()
    }

    /**
     * Runs when vsMoreInterval inflates: binds the panel once, highlights the current interval and
     * wires the four shortcut buttons. They go through selectInterval with isIntervalItemClick
     * true, so tapping the interval already selected does not reload data.
     */
    private fun onIntervalInflate(stub: ViewStub, inflatedView: View) {
        if (intervalBarBinding == null) {
            intervalBarBinding = IntervalBarBinding.bind(inflatedView)
        }
        updateIntervalBackground(chartViewModel.selectedInterval)
        intervalBarBinding?.tv5m?.setOnClickListener {
            selectInterval("5m", true)
        }
        intervalBarBinding?.tv30m?.setOnClickListener {
            selectInterval("30m", true)
        }
        intervalBarBinding?.tv4h?.setOnClickListener {
            selectInterval("4h", true)
        }
        intervalBarBinding?.tv1M?.setOnClickListener {
            selectInterval("1M", true)
        }
        // Touching the mask area closes the interval panel
        intervalBarBinding?.viewMask?.setOnTouchListener { _, _ ->
            collapseIntervalPanel()
            // Returning true consumes every touch on the mask, so views under it get none while
            // the panel is open.
            true
        }
    }

    /**
     * Binds once and sets the layout direction from the locale, right to left for Arabic, so the
     * detailed cross box mirrors.
     */
    private fun onCrossInfoInflate(stub: ViewStub, inflatedView: View) {
        if (crossInfoBinding == null) {
            crossInfoBinding = CrossInfoBinding.bind(inflatedView)
            if (LocaleManager.isArabic()) {
                crossInfoBinding?.layoutCrossInfo?.layoutDirection = View.LAYOUT_DIRECTION_RTL
            } else {
                crossInfoBinding?.layoutCrossInfo?.layoutDirection = View.LAYOUT_DIRECTION_LTR
            }
        }
    }

    private fun onLandscapeInfoInflate(stub: ViewStub, inflatedView: View) {
        if (landscapeInfoBinding == null) {
            landscapeInfoBinding = LandscapeInfoBinding.bind(inflatedView)
        }
    }

    /**
     * Seeds originalAsk and originalBid from the live prices while they are still 0, because
     * updatePriceUi draws the buy and sell lines and the latest candle from the original values.
     */
    override fun initData() {
        super.initData()
        chartViewModel.data?.apply {
            if (originalAsk == 0f) {
                originalAsk = ask
            }
            if (originalBid == 0f) {
                originalBid = bid
            }
        }
        updatePriceUi()
    }

    private fun initEvents() {
        binding.tvDragTip.clickNoRepeat {
            binding.tvDragTip.visibility = View.GONE
        }
        // Sends title visibility on every scroll change, not only when the threshold is crossed.
        binding.scrollView.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                val isShow = scrollY >= chartBottom
                klineViewModel.showTitleLiveData.setValue(isShow)
                isShowTitle = isShow
            }
        )
        // The no-data view is styled when its stub inflates; its retry button calls
        // resetRequest(true), while pull-to-refresh below calls resetRequest(false).
        binding.vsNoData.setOnInflateListener { _, inflatedView ->
            val noDataBinding = NoDataBinding.bind(inflatedView)
            noDataBinding.noDataView.setBackgroundColor(requireContext().resolveThemeAttr(R.attr.mainLayoutBg))
            noDataBinding.noDataView.setIconResource(requireContext().themeDrawableRes(R.attr.icNoConnection))
            noDataBinding.noDataView.setHintMessage(getString(R.string.something_went_wrong_try_again))
            noDataBinding.noDataView.setBottomBtnText(getString(R.string.try_again))
            noDataBinding.noDataView.setBottomBtnViewClickListener {
                chartViewModel.resetRequest(true)
            }
        }
        binding.refreshLayout.setOnRefreshListener { refreshLayout ->
            refreshLayout.finishRefresh(100)
            chartViewModel.resetRequest(false)
        }
        intervalAdapter.setOnItemClickListener { _, _, position -> onIntervalClick(position) }
        mainIndicatorAdapter.setOnItemClickListener { _, _, position -> onMainIndicatorClick(position) }
        subIndicatorAdapter.setOnItemClickListener { _, _, position -> onSubIndicatorClick(position) }
        moreIntervalBinding.root.setOnClickListener { onIntervalPanelToggle(it) }
        binding.vsMoreInterval.setOnInflateListener { stub, inflatedView ->
            onIntervalInflate(stub, inflatedView)
        }
        // Clears the settings red dot in storage and on screen before opening the dialog, so it
        // stays hidden on later visits.
        binding.ivSetting.setOnClickListener {
            SpManager.setKlineSettingRedDot(false)
            binding.viewSettingRedDot.visibility = View.GONE
            showSettingsDialog()
        }
        // Opens indicator settings through settingsLauncher, then clears that red dot in storage
        // and on screen.
        binding.ivIndicatorSetting.setOnClickListener {
            settingsLauncher.launch(SettingIndicatorActivity.createIntent(requireActivity()))
            SpManager.setKlineSettingIndicatorsRedDot(false)
            binding.viewIndicatorRedDot.visibility = View.GONE
        }
        // The draw button opens the native landscape chart with isClickDrawSwitch true, which also
        // keeps it off the TradingView path.
        binding.ivDraw.setOnClickListener {
            gotoHKLineScreen(false, true)
        }
        binding.ivSentimentTip.setOnClickListener {
            sentimentDialog.show()
        }
        // Cancels any order line drag, then lets tradeGuard intercept; the popup opens here only
        // when the guard does not take the action.
        binding.tvPriceChange.setOnClickListener {
            binding.kChartView.cancelOrderDrag()
            if (!tradeGuard.intercept { showPriceChangeDialog() }) {
                showPriceChangeDialog()
            }
        }
        // Volume steppers need a logged-in user; otherwise the login screen opens and the volume
        // stays as it is.
        binding.orderView.setOnAddSubClickListener { isAdd ->
            if (!UserSession.isLoggedIn()) {
                openActivity(LoginActivity::class.java)
            } else if (isAdd) {
                tradeController.addVolume()
            } else {
                tradeController.subVolume()
            }
        }
        binding.orderView.setOnOneTapViewInflateListener {
            tradeController.onOneTapViewInflated()
        }
        binding.orderView.setOnVolumeWatcherListener {
            LogUtil.log("KLineChartNewFragment", "输入框手数内容变化")
            tradeController.onVolumeChanged()
        }
        // The bid side sells and the ask side buys; both go through tradeClick, which checks
        // market state before trading.
        binding.orderView.setOnBidClickListener { isOneTap ->
            tradeClick(isOneTap, EnumTradeType.SELL)
        }
        binding.orderView.setOnAskClickListener { isOneTap ->
            tradeClick(isOneTap, EnumTradeType.BUY)
        }
        // For a logged-out user a touch down on the volume field opens login and is consumed;
        // every other touch is passed on.
        binding.orderView.setOnEtTouchListener { event ->
            if (event != null && event.action == MotionEvent.ACTION_DOWN && !UserSession.isLoggedIn()) {
                openActivity(LoginActivity::class.java)
                true
            } else {
                false
            }
        }
        binding.orderView.setOnSwitchOrderStyleListener { state ->
            onSwitchOrderStyle(state)
        }
        // The full-screen button takes the native landscape path, since isTradingView is false.
        binding.ivFullScreen.clickNoRepeat {
            gotoHKLineScreen(false)
        }
    }

    /**
     * While the one-tap switch has never been set, only a change to standard proceeds, and it
     * saves the setting through tradeController first; a change to one-tap from that state does
     * nothing here. Each change that proceeds is reported, then applied.
     */
    private fun onSwitchOrderStyle(state: OneTapState) {
        if (SpManager.getOneTapOrderSwitch() == OneTapState.NO_SETTING.value) {
            if (state != OneTapState.STANDARD) return
            tradeController.saveOneTapSetting()
        }
        oneTapOrderViewModel.reportCandleStickChartPageTradeModeDropDownClick(
            if (state == OneTapState.STANDARD) "Standard" else "One-Tap"
        )
        tradeController.switchOrderState(state)
    }

    /**
     * Seeds both chart view models from klineViewModel's product and registers for EventBus only
     * if not yet registered, since registering the same subscriber twice throws. It marks portrait
     * as showing, reads the interval from storage with 15m as default, and loads settings,
     * indicators, orders and drawings in that order.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        chartViewModel.initKlineProductData(klineViewModel.data, klineViewModel.symbol)
        oneTapOrderViewModel.initKlineProductData(klineViewModel.data)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        KLineGlobalState.isPortraitShowing = true
        chartViewModel.isScreenPortrait = true
        // TradingView mode needs an API level above 28; gotoHKLineScreen and settings position 8
        // read this flag.
        DomainConfig.initialized = Build.VERSION.SDK_INT > 28
        if (klineViewModel.selectedOrderNo.isNotEmpty()) {
            KLineGlobalState.selectedOrderNo = klineViewModel.selectedOrderNo
        }
        chartViewModel.isShowDraw = SpManager.getKlineShowDraw()
        chartViewModel.selectedInterval = SpManager.getChartTypeText("15m")
        // Tick is the only interval that turns on time-share mode; applyInterval and
        // applyIntervalLocally keep the same rule.
        chartViewModel.isTimeShare = chartViewModel.selectedInterval == "Tick"
        chartViewModel.initKLineSettingData()
        chartViewModel.initChartIndicatorList()
        chartViewModel.initOrderData()
        chartViewModel.initDrawData()
        SensorsTracker.track("CandlestickchartPage_View")
    }

    /**
     * Builds the whole portrait view: cross info stubs, red dots, interval and indicator lists,
     * chart styling and listeners, then the draw layer, visibility, size and style.
     */
    override fun initView() {
        registerLifecycleComponents()
        chartViewModel.reportCandleStickChartPageView("basic vertical screen")
        chartViewModel.loadingChange.showDialog.observe(viewLifecycleOwner) {
            onLoadingChange(it)
        }
        binding.tvOpenPrice.text =
            if (chartViewModel.data?.openPrice == 0f) "--" else
                NumberFormatUtils.format(
                    chartViewModel.data?.openPrice,
                    chartViewModel.data?.digits.intOrZero(),
                    false
                )
        // setCompoundDrawables uses the drawable's own bounds, so they are set to 12 dp first; the
        // close icon goes on the start side for Arabic and on the end side otherwise.
        val drawable = ContextCompat.getDrawable(requireActivity(), R.drawable.icon2_close_36x36)
        drawable?.setBounds(0, 0, 12.dp2px(), 12.dp2px())
        if (LocaleManager.isArabic()) {
            binding.tvDragTip.setCompoundDrawables(drawable, null, null, null)
        } else {
            binding.tvDragTip.setCompoundDrawables(null, null, drawable, null)
        }
        binding.vsCrossInfo.setOnInflateListener { stub, inflatedView ->
            onCrossInfoInflate(stub, inflatedView)
        }
        binding.vsCrossInfoSimple.setOnInflateListener { stub, inflatedView ->
            onLandscapeInfoInflate(stub, inflatedView)
        }
        binding.viewSettingRedDot.visibility = if (SpManager.getKlineSettingRedDot()) View.VISIBLE else View.GONE
        binding.rvInterval.layoutManager = WrapContentLinearLayoutManager(context, 0, false)
        binding.rvInterval.adapter = intervalAdapter
        intervalAdapter.setList(chartViewModel.intervalList)
        // isIntervalItemClick false makes applyInterval run even though this interval is already
        // selected, so the first period request is issued from here.
        selectInterval(chartViewModel.selectedInterval, false)

        binding.viewIndicatorRedDot.visibility =
            if (SpManager.getKlineSettingIndicatorsRedDot()) View.VISIBLE else View.GONE
        binding.rvMainIndicator.layoutManager = WrapContentLinearLayoutManager(context, 0, false)
        binding.rvMainIndicator.adapter = mainIndicatorAdapter
        mainIndicatorAdapter.setList(chartViewModel.chartMainTypeDataList)
        mainIndicatorAdapter.setSelectedMainIndicators(chartViewModel.mainIndicatorList)

        binding.rvSubIndicator.layoutManager = WrapContentLinearLayoutManager(context, 0, false)
        binding.rvSubIndicator.adapter = subIndicatorAdapter
        subIndicatorAdapter.setList(chartViewModel.chartSubTypeDataList)
        subIndicatorAdapter.setSelectedSubIndicators(chartViewModel.subIndicatorList)

        // tvDiff has no position until laid out, so its bottom is read in a posted runnable.
        binding.root.post {
            updateChartBottom()
        }
        binding.kChartView.apply {
            setLightTheme(ThemeHelper.isLightTheme())
            setKChartScaleX(SpManager.getKlineScale())
            setFont500(FontManager.getFont500(requireActivity()))
            setLogo(logoRes)
            setBackgroundColor(mainLayoutBg)
            setSelectedLineColor(selectedColor)
            setSelectedBgColor(selectedColor)
            setSelectedValueTextColor(selectedValueColor)
            setGridLineColor(gridLineColor)
            setPriceTextColor(priceTextColor)
            setSimpleChartDrawTextColor(PriceColors.neutral())
            setMaxMinTextColor(selectedColor)
            setPriceTextSize(9f.dp2px())
            setTextTimeColor(priceTextColor)
            // Main type 1 for time-share (Tick), 2 otherwise; handleNewData sets it again after
            // each new list.
            setMainType(if (chartViewModel.isTimeShare) 1 else 2)
            updateSubChart()
            updateMainChart()
            setAdapter(chartAdapter)
            setDateTimeFormatter(KLineDateTimeFormatter())
            setOrderData(chartViewModel.orderData)
            setGridRows(4)
            setGridColumns(4)
            // Price digits default to 2 when the product has none.
            setDigit(chartViewModel.data?.digits.intOrDefault(2))
            setOrderRecordEntityList(chartViewModel.orderRecordEntityList)
            // Line toggles come from the shared KLineGlobalState setting, each falling back
            // through booleanOrDefault when the setting is absent.
            setShowBuyLine(KLineGlobalState.klineSettingData?.askLineDisplay.booleanOrDefault())
            setShowSellLine(KLineGlobalState.klineSettingData?.bidLineDisplay.booleanOrDefault())
            setShowTpLine(KLineGlobalState.klineSettingData?.tpLineDisplay.booleanOrDefault())
            setShowSlLine(KLineGlobalState.klineSettingData?.slLineDisplay.booleanOrDefault())
            setDrawPositionLine(KLineGlobalState.klineSettingData?.positionLineDisplay.booleanOrDefault())
            // Cross moves go to onCrossMove and scroll changes to onScreenScroll, which starts
            // paging at the edge.
            setOnCrossMoveListener { _, obj, index, isUserSelected, isLeft, _ ->
                onCrossMove(obj, index, isUserSelected, isLeft)
            }
            setOnScreenScrollChangeListener { scrollX, maxScrollX, dateTime ->
                onScreenScroll(scrollX, maxScrollX, dateTime)
            }
            // Callbacks from the order lines on the chart: both cancel buttons ask for
            // confirmation first, touching, moving or selecting a line shows the drag tip once,
            // and a finished drag validates and confirms the new price.
            setOnTakeProfitStopLossChanged(object : OrderLineListener {
                override fun onCancelTakeProfit() {
                    showCenterActionDialog(
                        getString(R.string.confirm),
                        getString(R.string.cancel_take_profit),
                        getString(R.string.no),
                        getString(R.string.yes_confirm),
                        null
                    ) {
                        cancelTakeProfit()
                    }
                }

                override fun onCancelStopLoss() {
                    showCenterActionDialog(
                        getString(R.string.confirm),
                        getString(R.string.cancel_stop_loss),
                        getString(R.string.no),
                        getString(R.string.yes_confirm),
                        null
                    ) {
                        cancelStopLoss()
                    }
                }

                override fun onLineTouchStart() {
                    onOneTapStateChanged()
                }

                // Profit shown while a line is dragged; it also hides the drag tip, and a missing
                // product falls back to an empty ShareProductData for the conversion.
                override fun calculateProfit(
                    price: Float,
                    openPrice: Float,
                    volume: String,
                    orderType: String,
                ): String {
                    binding.tvDragTip.visibility = View.GONE
                    val product = chartViewModel.data
                    return NumberFormatUtils.formatAmount(
                        ShareMarketManager.calcConversionRate(
                            product ?: ShareProductData(),
                            openPrice.toString(),
                            volume,
                            orderType,
                            price.toString()
                        )
                    )
                }

                override fun onLineMoving() {
                    onOneTapStateChanged()
                }

                override fun onLineSelected() {
                    onOneTapStateChanged()
                }

                override fun onLineDragFinished(price: Float, lineTpOrSl: Int) {
                    // lineTpOrSl 0 is take profit and any other value stop loss; an invalid price
                    // toasts the rule for that side and cancels the drag.
                    val isTakeProfit = lineTpOrSl == 0
                    if (!chartViewModel.isTpSlPriceValidate(price.toString(), isTakeProfit)) {
                        ToastUtils.showToast(chartViewModel.tpSlToastTipStr(isTakeProfit, requireActivity()))
                        binding.kChartView.cancelOrderDrag()
                        return
                    }
                    // The price is rounded to the product digits, 2 when absent, and that same
                    // string is both shown and sent.
                    val priceFormat = NumberFormatUtils.format(
                        price,
                        chartViewModel.data?.digits ?: 2,
                        true
                    )
                    val message = if (isTakeProfit) {
                        getString(R.string.confirm_to_take_profit) +
                                "\n" + getString(R.string.take_profit_price) + ":" + priceFormat
                    } else {
                        getString(R.string.confirm_to_stop_loss) +
                                "\n" + getString(R.string.stop_loss_price) + ":" + priceFormat
                    }
                    // No cancels the drag; Yes sends the new price while keeping the other level.
                    showCenterActionDialog(
                        title = getString(R.string.use_dragn_drop_loss),
                        content = message,
                        startText = getString(R.string.no),
                        endText = getString(R.string.yes_confirm),
                        startAction = {
                            binding.kChartView.cancelOrderDrag()
                        }
                    ) {
                        onTpSlConfirmed(isTakeProfit, priceFormat)
                    }
                }
            })
        }
        // The drawing layer shares the chart view and the view model's draw data; its tools start
        // closed and it shows only when drawing is enabled.
        binding.drawView.apply {
            visibility = if (chartViewModel.isShowDraw) View.VISIBLE else View.GONE
            pairName = chartViewModel.symbol
            setDataManager(chartViewModel.drawDataManager)
            setKChartView(binding.kChartView)
            digits = chartViewModel.data?.digits ?: 2
            setDrawToolsOpen(false)
        }
        // Indicator visibility, the product view event, the chart height and the candle style are
        // applied last, once the adapters and chart view are set up.
        updateChartVisibility()
        trackProductDetail(false, "")
        changeKChartSize()
        updateKlineStyle()
    }

    private fun registerLifecycleComponents() {
        registry.register(tradeGuard)
        registry.register(tradeController)
    }

    /**
     * Loading is shown or hidden only in portrait.
     */
    private fun onLoadingChange(showLoading: Boolean) {
        if (!chartViewModel.isScreenPortrait) return
        setLoadingState(showLoading)
    }

    /**
     * Runs when the landscape chart hands back. Unlike most observers it checks share mode rather
     * than isScreenPortrait, and restores drawings, order lines, the scale saved at the switch,
     * indicator selections and line toggles.
     */
    private fun onScreenChangeRefresh(klineData: List<KLineEntity>) {
        if (isShareMode) return
        LogUtil.log("KLineChartNewFragment", "screenChangeRefreshLiveData 切换竖屏")
        binding.drawView.visibility = if (chartViewModel.isShowDraw) View.VISIBLE else View.GONE
        binding.drawView.setDrawToolsOpen(false)
        chartViewModel.initOrderData()
        binding.kChartView.setOrderData(chartViewModel.orderData)
        binding.kChartView.cancelOrderDrag()
        binding.kChartView.setKChartScaleX(chartViewModel.klineScale)
        mainIndicatorAdapter.setSelectedMainIndicators(chartViewModel.mainIndicatorList)
        subIndicatorAdapter.setSelectedSubIndicators(chartViewModel.subIndicatorList)
        binding.kChartView.setShowBuyLine(KLineGlobalState.klineSettingData?.askLineDisplay.booleanOrDefault())
        binding.kChartView.setShowSellLine(KLineGlobalState.klineSettingData?.bidLineDisplay.booleanOrDefault())
        binding.kChartView.setShowTpLine(KLineGlobalState.klineSettingData?.tpLineDisplay.booleanOrDefault())
        binding.kChartView.setShowSlLine(KLineGlobalState.klineSettingData?.slLineDisplay.booleanOrDefault())
        binding.kChartView.setDrawPositionLine(KLineGlobalState.klineSettingData?.positionLineDisplay.booleanOrDefault())
        // An empty hand-back list reselects the interval, which requests fresh data; otherwise the
        // candles passed back are redrawn without a request, after the crosshair and both cross
        // info boxes are cleared.
        if (klineData.isEmpty()) {
            selectInterval(chartViewModel.selectedInterval, false)
        } else {
            updateMoreInterval(chartViewModel.selectedInterval)
            intervalAdapter.setSelectedItem(chartViewModel.selectedInterval)
            binding.kChartView.setShowCrossLineUntilTouch(false)
            crossInfoBinding?.layoutCrossInfo?.visibility = View.GONE
            landscapeInfoBinding?.layoutCrossInfo?.visibility = View.GONE
            handleNewData(klineData)
        }
    }

    /**
     * The title is set only when non-empty; both actions are optional and run from the matching
     * buttons.
     */
    private fun showCenterActionDialog(
        title: String? = null,
        content: CharSequence,
        startText: CharSequence,
        endText: CharSequence,
        startAction: (() -> Unit)? = null,
        endAction: (() -> Unit)? = null,
    ) {
        CenterActionDialog.CenterActionDialogBuilder(requireActivity())
            .also { dialog ->
                if (!title.isNullOrEmpty()) dialog.setTitle(title)
                dialog.setContent(content)
                    .setStartText(startText)
                    .setEndText(endText)
                    .setOnStartListener {
                        startAction?.invoke()
                    }
                    .setOnEndListener {
                        endAction?.invoke()
                    }
                    .build()
                    .showDialog()
            }
    }

    /**
     * Keeps the current take profit, 0 when absent, and sets stop loss to 0; the cancel is
     * reported even when there is no shared order.
     */
    private fun cancelStopLoss() {
        chartViewModel.shareOrderData?.run {
            chartViewModel.setTakeProfitOrStopLoss(this.tp.stringOrDefault("0"), "0", this)
        }
        reportTpSlCancel("SL")
    }

    /**
     * Keeps the stop loss, 0 when absent, and sets take profit to 0; the cancel is reported only
     * when there is a shared order.
     */
    private fun cancelTakeProfit() {
        chartViewModel.shareOrderData?.run {
            chartViewModel.setTakeProfitOrStopLoss("0", this.sl.stringOrDefault("0"), this)
            reportTpSlCancel("TP")
        }
    }

    /**
     * Sends the confirmed price for the dragged level and keeps the other one, 0 when absent;
     * without a shared order nothing is sent.
     */
    private fun onTpSlConfirmed(isTakeProfit: Boolean, priceFormat: String) {
        chartViewModel.shareOrderData?.run {
            if (isTakeProfit) {
                chartViewModel.setTakeProfitOrStopLoss(priceFormat, this.sl.stringOrDefault("0"), this)
            } else {
                chartViewModel.setTakeProfitOrStopLoss(this.tp.stringOrDefault("0"), priceFormat, this)
            }
        }
    }

    private fun onCrossMove(obj: Any?, index: Int, isUserSelected: Boolean, isLeft: Boolean) {
        // The compact tips style shows no cross info at all.
        if (chartViewModel.tipsStyle == TipsStyleRegistry.compactStyle()) return
        val chartEntity = obj as? KLineEntity
        LogUtil.log(
            "onSelectedChanged",
            "index:$index closePrice:${chartEntity?.getClosePrice()}"
        )
        val offsetHour = ThemeHelper.getTimeZone()
        // Candle timestamps are seconds: appending 000 gives milliseconds, then the time zone
        // hours are taken off. For example, timestamp 3600 with a zone of 1 gives 3600000 −
        // 3600000 = 0.
        val nowStamp = NumberFormatUtils.toLongOrDefault("${chartEntity?.timestamp}000") - offsetHour * 3600000
        // Full style fills the detailed box and any other style the simple one. Setting a stub
        // visible inflates it on the first selection, which fires the inflate listener that
        // creates the binding.
        if (chartViewModel.tipsStyle == TipsStyleRegistry.fullStyle()) {
            binding.vsCrossInfo.visibility = if (isUserSelected) View.VISIBLE else View.GONE
            updatePortraitCrossInfo(chartEntity, nowStamp, isUserSelected, isLeft)
        } else {
            binding.vsCrossInfoSimple.visibility = if (isUserSelected) View.VISIBLE else View.GONE
            updateLandscapeCrossInfo(chartEntity, nowStamp, isUserSelected)
        }
    }

    /**
     * Paging starts only in portrait when scrollX is 0, no page is in flight and paging is still
     * enabled. isRequestLoadMore blocks duplicate requests, and the chart's dateTime is passed to
     * the request.
     */
    private fun onScreenScroll(scrollX: Int, maxScrollX: Int, dateTime: String?) {
        if (chartViewModel.isScreenPortrait && scrollX == 0 &&
            !chartViewModel.isRequestLoadMore && chartViewModel.isEnableLoadMore
        ) {
            LogUtil.log("KLineChartNewFragment", "竖屏分页请求开始")
            chartViewModel.isRequestLoadMore = true
            chartViewModel.symbolsChart(true, true, false, dateTime)
        }
    }

    /**
     * Marks the item selected at once, then calls selectInterval with isIntervalItemClick true, so
     * tapping the current interval does not reload.
     */
    private fun onIntervalClick(position: Int) {
        val interval = intervalAdapter.getItem(position) as String
        intervalAdapter.setSelectedItem(interval)
        selectInterval(interval, true)
    }

    private fun onMainIndicatorClick(position: Int) {
        val item = mainIndicatorAdapter.getItem(position) as MainBean
        when (val indicator = item.mainType) {
            is MainDrawType -> {
                toggleMainIndicator(indicator)
                chartViewModel.reportIndicatorBuryPoint("Main", indicator.trackName())
            }
            is ChildDrawType -> {
                toggleSubIndicator(indicator)
                chartViewModel.reportIndicatorBuryPoint("Sub", indicator.trackName())
            }
        }
    }

    private fun onSubIndicatorClick(position: Int) {
        val item = subIndicatorAdapter.getItem(position) as MainBean
        when (val indicator = item.mainType) {
            is MainDrawType -> {
                toggleMainIndicator(indicator)
                chartViewModel.reportIndicatorBuryPoint("Main", indicator.trackName())
            }
            is ChildDrawType -> {
                toggleSubIndicator(indicator)
                chartViewModel.reportIndicatorBuryPoint("Sub", indicator.trackName())
            }
        }
    }

    /**
     * Opening shows the panel, turns the arrow 180° and cancels any order drag; closing hides it
     * and resets the arrow. The flag flips last, so both branches read the state from before the
     * tap.
     */
    private fun onIntervalPanelToggle(view: View) {
        binding.vsMoreInterval.visibility = if (!isIntervalPanelExpanded) View.VISIBLE else View.GONE
        val rotation = if (isIntervalPanelExpanded) {
            0f
        } else {
            binding.kChartView.cancelOrderDrag()
            180f
        }
        moreIntervalBinding.ivArrow.rotation = rotation
        isIntervalPanelExpanded = !isIntervalPanelExpanded
    }

    /**
     * Records tvDiff's bottom for the scroll listener's title threshold.
     */
    private fun updateChartBottom() {
        if (binding == null) return
        if (binding.rvInterval == null) return
        chartBottom = binding.tvDiff.bottom
    }

    /**
     * Does nothing while AccountState reports an account switch or chartViewModel.isSwitching is
     * set, or when there is no product.
     */
    private fun updatePriceUi() {
        if (AccountState.isAccountSwitching() || chartViewModel.isSwitching) return
        val product = chartViewModel.data ?: return
        // A bidUI of - shows as --; an empty bidUI or askUI falls back to the raw price formatted
        // to the product digits, with -- as the formatter's fallback.
        val bidUi = if (product.bidUI == "-") "--" else
            product.bidUI
                .ifEmpty {
                    NumberFormatUtils.format(
                        product.bid,
                        product.digits,
                        true,
                        "--"
                    )
                }

        val askUi = product.askUI
            .ifEmpty {
                NumberFormatUtils.format(
                    product.ask,
                    product.digits,
                    true,
                    "--"
                )
            }
        val spreadUi = product.spreadUI.ifEmpty { product.spreadNum.formatSpread(0, true) }
        binding.apply {
            orderView.setBidAskSpread(bidUi, askUi, spreadUi)
            // The current price line follows the live bid, while the latest candle (only once a
            // last time exists) and the buy and sell lines use the original bid and ask.
            kChartView.setCurrentPrice(product.bid)
            if (product.lasttime != "0") {
                chartAdapter.updateBid(product.originalBid)
            }
            kChartView.setBuyPrice(product.originalAsk)
            kChartView.setSellPrice(product.originalBid)
            kChartView.setOrderData(chartViewModel.orderData)

            tvBidPrice.text = bidUi
            tvHighPrice.text = if (product.highPrice == 0f) "--" else
                NumberFormatUtils.format(
                    product.highPrice,
                    product.digits,
                    false
                )
            tvClosePrice.text =
                if (NumberFormatUtils.compare("0", product.closePrice) == 0) "--" else
                    NumberFormatUtils.format(product.closePrice, product.digits, false)
            tvLowPrice.text =
                if (0.0f == product.lowPrice) "--" else
                    NumberFormatUtils.format(product.lowPrice, product.digits, false)

            // Builds, for example, +0.0012 (+0.50%) for a diff of 0.0012 and a rose of 0.5 when
            // getPriceDiff gives 0.0012 and getZDFormat gives 0.50. The amount gets a plus sign
            // only for a positive diff that is not --.
            val isRoseGreater = product.rose > 0.0f
            val sign = if (isRoseGreater) "+" else ""
            val percentage = product.getZDFormat()
            val roseText = " ($sign$percentage%)"
            val originDiff = product.diff
            val priceDiff = product.getPriceDiff()
            val priceDiffPlus = if (originDiff > 0.0f && priceDiff != "--") "+" else ""
            tvDiff.text = priceDiffPlus + priceDiff + roseText
            klineViewModel.setTextColorByDiff(context, tvDiff, originDiff.toDouble())

            // Status is chosen in order: market closed, enable 1 close only, enable 0 not
            // tradable, else trading. Only the last branch enables the trade buttons.
            if (product.marketClose) {
                tvTradeStatus.text = getString(R.string.market_closed)
                tvTradeStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.img_trade_state_market_closed,
                    0,
                    0,
                    0
                )
                binding.orderView.setTradeButtonsEnabled(false)
            } else if ("1" == product.enable) {
                tvTradeStatus.text = getString(R.string.close_only)
                tvTradeStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.img_trade_state_close_only,
                    0,
                    0,
                    0
                )
                binding.orderView.setTradeButtonsEnabled(false)
            } else if ("0" == product.enable) {
                tvTradeStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.img_trade_state_not_tradable,
                    0,
                    0,
                    0
                )
                tvTradeStatus.text = getString(R.string.not_tradable)
                binding.orderView.setTradeButtonsEnabled(false)
            } else {
                tvTradeStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                binding.orderView.setTradeButtonsEnabled(true)
                val lastTime = product.lasttime
                // A last time of 0 hides the status but keeps its space; otherwise it shows the
                // time and the configured GMT offset, formatted with the English locale so the
                // offset uses ASCII digits.
                if ("0" == lastTime) {
                    tvTradeStatus.visibility = View.INVISIBLE
                } else {
                    tvTradeStatus.visibility = View.VISIBLE
                    val timeText = DateFormatter.format(lastTime, "MM/dd HH:mm:ss")
                    tvTradeStatus.text = Formatter(Locale.ENGLISH).format(
                        getString(R.string.trading) + " (%s GMT+%d)",
                        timeText,
                        AppConfig.timeZoneOffset
                    ).toString()
                }
            }
        }
        updateTimeShareColors()
    }

    /**
     * Applies only in time-share mode: a falling day takes the second colour of
     * currentColorStylePair and any other value the first. weakTextColor is reached only when rose
     * is NaN, since every other value passes one of the two tests; a missing product counts as 0.
     */
    private fun updateTimeShareColors() {
        if (!chartViewModel.isTimeShare) return
        val rose = chartViewModel.data?.rose ?: 0f
        val color = if (rose < 0f) {
            chartViewModel.currentColorStylePair.second
        } else if (rose >= 0f) {
            chartViewModel.currentColorStylePair.first
        } else {
            weakTextColor
        }
        binding.kChartView.setMinuteWhiteColor(color)
        binding.kChartView.setMinuterStartColor(color)
        binding.kChartView.setMinuteStopColor(transparentColor)
    }

    /**
     * The indicator title, setting button and line hide only when both lists are empty; the
     * divider follows the main list and each list view follows its own data.
     */
    fun updateChartVisibility() {
        val mainEmpty = chartViewModel.chartMainTypeDataList.isEmpty()
        val subEmpty = chartViewModel.chartSubTypeDataList.isEmpty()
        with(binding) {
            when {
                !mainEmpty && !subEmpty -> {
                    rvMainIndicator.visibility = View.VISIBLE
                    viewMainSubDivider.visibility = View.VISIBLE
                    rvSubIndicator.visibility = View.VISIBLE
                    ivIndicatorSetting.visibility = View.VISIBLE
                    tvIndicatorTitle.visibility = View.VISIBLE
                    viewIndicatorLine.visibility = View.VISIBLE
                }
                mainEmpty && subEmpty -> {
                    rvMainIndicator.visibility = View.GONE
                    viewMainSubDivider.visibility = View.GONE
                    rvSubIndicator.visibility = View.GONE
                    ivIndicatorSetting.visibility = View.GONE
                    tvIndicatorTitle.visibility = View.GONE
                    viewIndicatorLine.visibility = View.GONE
                }
                !mainEmpty && subEmpty -> {
                    rvMainIndicator.visibility = View.VISIBLE
                    viewMainSubDivider.visibility = View.VISIBLE
                    rvSubIndicator.visibility = View.GONE
                    ivIndicatorSetting.visibility = View.VISIBLE
                    tvIndicatorTitle.visibility = View.VISIBLE
                    viewIndicatorLine.visibility = View.VISIBLE
                }
                mainEmpty && !subEmpty -> {
                    rvMainIndicator.visibility = View.GONE
                    viewMainSubDivider.visibility = View.GONE
                    rvSubIndicator.visibility = View.VISIBLE
                    ivIndicatorSetting.visibility = View.VISIBLE
                    tvIndicatorTitle.visibility = View.VISIBLE
                    viewIndicatorLine.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Pushes the current main indicator selection to the chart; callers change the list first.
     */
    private fun updateMainChart() {
        binding.kChartView.setKlineMainChild(chartViewModel.mainIndicatorList)
    }

    private fun updateSubChart() {
        binding.kChartView.setKlineChild(chartViewModel.subIndicatorList)
    }

    /**
     * Applies candle style, vibration and the rise and fall colours from chartViewModel; rerun
     * after notice_kline_setting_update.
     */
    private fun updateKlineStyle() {
        binding.kChartView.setKlineStyle(chartViewModel.klineStyle)
        binding.kChartView.setVibrationEnabled(chartViewModel.isVibrate)
        binding.kChartView.applyUpDownOrder(
            chartViewModel.currentColorStylePair.first,
            chartViewModel.currentColorStylePair.second
        )
    }

    /**
     * Compares the live bid with the previous day, week and month closes from
     * chartViewModel.priceChangeData; a missing product or close shows --.
     */
    fun updatePriceChanges() {
        val product = chartViewModel.data
        val priceChangeResData = chartViewModel.priceChangeData
        showChangeFromClose(binding.tvDayChange, product?.bid, priceChangeResData?.yesterdayClose)
        showChangeFromClose(binding.tvWeekChange, product?.bid, priceChangeResData?.weekClose)
        showChangeFromClose(binding.tvMonthChange, product?.bid, priceChangeResData?.monthClose)
    }

    /**
     * Shows the change of the current bid from [close] as a percent. For example, bid 1.1 against
     * a close of 1.0 gives +10.00%. Without a bid, or with a missing or unparsable close (−1.0),
     * the field shows "--" in the fixed dark colour.
     */
    private fun showChangeFromClose(view: TextView, bid: Float?, close: String?) {
        val closePrice = NumberFormatUtils.toDoubleOrDefault(close, -1.0)
        if (bid == null || closePrice == -1.0) {
            view.text = "--"
            view.setTextColor(ContextCompat.getColor(requireContext(), R.color.c1e1e1e))
            return
        }
        val percent = (bid - closePrice) / closePrice * 100
        val percentStr = NumberFormatUtils.format(percent, 2, true)
        view.text = (if (percent >= 0.0) "+" else "") + percentStr + "%"
        klineViewModel.setTextColorByDiff(
            context,
            view,
            NumberFormatUtils.toDoubleOrDefault(percentStr)
        )
    }

    /**
     * isLeft pins the detailed box to the end side, otherwise to the start side; placement changes
     * only while the user is selecting.
     */
    private fun updatePortraitCrossInfo(
        chartsBean: KLineEntity?,
        nowStamp: Long,
        isUserSelected: Boolean,
        isLeft: Boolean
    ) {
        crossInfoBinding?.run {
            layoutCrossInfo.visibility = if (isUserSelected) View.VISIBLE else View.GONE
            if (isUserSelected) {
                val layoutParams = layoutCrossInfo.layoutParams as? FrameLayout.LayoutParams
                if (!isLeft) {
                    layoutParams?.gravity = Gravity.START
                } else {
                    layoutParams?.gravity = Gravity.END
                }
                layoutCrossInfo.layoutParams = layoutParams
            }
            showCrossInfo(chartsBean, nowStamp, tvTime, tvOpen, tvHigh, tvLow, tvClose, tvChange, tvChangePercent, tvAmplitude)
        }
    }

    /**
     * The simple box is shown or hidden with the selection and filled like the detailed one, with
     * no placement change.
     */
    private fun updateLandscapeCrossInfo(
        chartsBean: KLineEntity?,
        nowStamp: Long,
        isUserSelected: Boolean
    ) {
        landscapeInfoBinding?.run {
            layoutCrossInfo.visibility = if (isUserSelected) View.VISIBLE else View.GONE
            showCrossInfo(chartsBean, nowStamp, tvTime, tvOpen, tvHigh, tvLow, tvClose, tvChange, tvChangePercent, tvAmplitude)
        }
    }

    /** Fills either cross info box (detailed or simple) with the selected entry's time, prices, change and amplitude. */
    private fun showCrossInfo(
        chartsBean: KLineEntity?,
        nowStamp: Long,
        tvTime: TextView,
        tvOpen: TextView,
        tvHigh: TextView,
        tvLow: TextView,
        tvClose: TextView,
        tvChange: TextView,
        tvChangePercent: TextView,
        tvAmplitude: TextView
    ) {
        // The time uses nowStamp, already shifted by the time zone in onCrossMove.
        tvTime.text = DateFormatter.format(nowStamp, "dd/MM/yyyy HH:mm")
        tvOpen.text = NumberFormatUtils.format(chartsBean?.open, chartViewModel.digits, false)
        tvHigh.text = NumberFormatUtils.format(chartsBean?.high, chartViewModel.digits, false)
        tvLow.text = NumberFormatUtils.format(chartsBean?.low, chartViewModel.digits, false)
        tvClose.text = NumberFormatUtils.format(chartsBean?.close, chartViewModel.digits, true)

        val prevClosePrice = chartsBean?.prevClose?.toString().safeString()
        // Without an entry or its previous close there is no change to show, so both fields show
        // "--" in the neutral colour.
        if (chartsBean != null && prevClosePrice.isNotEmpty()) {
            val currentPrice = chartsBean.close.toString().safeString()
            val changeAmount = NumberFormatUtils.subtract(currentPrice, prevClosePrice)
            val formattedChange =
                NumberFormatUtils.format(changeAmount, chartViewModel.digits, true)
            tvChange.text = formattedChange

            // The ratio is rounded up at 4 decimals before ×100, so the percent keeps 2 decimals.
            // For example, a change of 0.0012 on a previous close of 1.2 gives 0.0010, shown
            // as 0.10%.
            val changePercent = NumberFormatUtils.multiply(
                NumberFormatUtils.divide(changeAmount, prevClosePrice, 4, 0),
                "100"
            )
            val formattedPercent = NumberFormatUtils.format(changePercent, 2, false, "0.00") + "%"
            tvChangePercent.text = formattedPercent

            tvChange.applyTextColor(changeColor(NumberFormatUtils.toDoubleOrDefault(changeAmount)))
            tvChangePercent.applyTextColor(changeColor(NumberFormatUtils.toDoubleOrDefault(changePercent)))
        } else {
            tvChange.text = "--"
            tvChangePercent.text = "--"
            tvChange.applyTextColor(PriceColors.neutral())
            tvChangePercent.applyTextColor(PriceColors.neutral())
        }

        // With no entry the amplitude shows 0.0 and the method stops.
        if (chartsBean == null) {
            tvAmplitude.text = "0.0"
            return
        }
        val highPrice = chartsBean.high.toString().safeString()
        val lowPrice = chartsBean.low.toString().safeString()
        val openPrice = chartsBean.open.toString().safeString()
        // Amplitude is (high − low) / open rounded up at 4 decimal places, shown as a percent. For
        // example, high 1.2, low 1.1 and open 1.15 give 0.0870, shown as 8.70%. An open of 0
        // shows 0.00% instead of dividing.
        val amplitudeRate = if (NumberFormatUtils.toDoubleOrDefault(openPrice) != 0.0) {
            NumberFormatUtils.divide(NumberFormatUtils.subtract(highPrice, lowPrice), openPrice, 4, 0)
        } else "0.0"
        val amplitudePercent = NumberFormatUtils.format(
            NumberFormatUtils.multiply(amplitudeRate, "100"), 2, false, "0.00"
        ) + "%"

        tvAmplitude.text = amplitudePercent
    }

    /** Rise colour above zero, fall colour below, neutral at zero. */
    private fun changeColor(value: Double) =
        if (value > 0) PriceColors.rise()
        else if (value < 0) PriceColors.fall()
        else PriceColors.neutral()

    /**
     * Tapping a selected indicator removes it. A new one is appended, and with 5 already selected
     * the oldest at index 0 is dropped first, e.g. [A, B, C, D, E] plus F gives [B, C, D, E, F].
     * Only additions are passed to the chart adapter.
     */
    fun toggleMainIndicator(klineMainEnum: MainDrawType) {
        if (chartViewModel.mainIndicatorList.contains(klineMainEnum)) {
            chartViewModel.mainIndicatorList.remove(klineMainEnum)
        } else {
            if (chartViewModel.mainIndicatorList.size >= 5) {
                chartViewModel.mainIndicatorList.removeAt(0)
            }
            chartViewModel.mainIndicatorList.add(klineMainEnum)
            chartAdapter.addMainIndicator(klineMainEnum)
        }
        mainIndicatorAdapter.setSelectedMainIndicators(chartViewModel.mainIndicatorList)
        updateMainChart()
    }

    /**
     * Same rule as the main list with a limit of 6; the chart height is recomputed because each
     * extra sub chart changes it.
     */
    private fun toggleSubIndicator(klineOtherEnum: ChildDrawType) {
        if (chartViewModel.subIndicatorList.contains(klineOtherEnum)) {
            chartViewModel.subIndicatorList.remove(klineOtherEnum)
        } else {
            if (chartViewModel.subIndicatorList.size >= 6) {
                chartViewModel.subIndicatorList.removeAt(0)
            }
            chartViewModel.subIndicatorList.add(klineOtherEnum)
            chartAdapter.addSubIndicator(klineOtherEnum)
        }
        subIndicatorAdapter.setSelectedSubIndicators(chartViewModel.subIndicatorList)
        changeKChartSize()
        updateSubChart()
    }

    /**
     * Shows the drag tip the first time a line is touched, unless it is already visible.
     */
    fun onOneTapStateChanged() {
        if (binding.tvDragTip.visibility != View.VISIBLE && !tipShown) {
            tipShown = true
            binding.tvDragTip.visibility = View.VISIBLE
        }
    }

    /**
     * progress -1 means the stored height setting; the settings slider passes its own value. The
     * chart grows 2 dp per step above 50, e.g. 60 gives +20 dp, so 420 dp. Each sub indicator past
     * the first adds child_height and none takes one off, e.g. three add 2 × child_height; the
     * full-screen button moves down by the same offset.
     */
    fun changeKChartSize(progress: Int = -1) {
        val value = if (progress == -1)
            SpManager.getKlineSettingChartHeight()
        else
            progress
        val childHeight = resources.getDimension(AppR.dimen.child_height)
        val offset = (value - 50) * 2
        var height = baseChartHeight + offset.dp2px()
        val layoutParams = binding.kChartView.layoutParams
        if (chartViewModel.subIndicatorList.size > 1) {
            height += ((chartViewModel.subIndicatorList.size - 1) * childHeight).toInt()
        } else if (chartViewModel.subIndicatorList.isEmpty()) {
            height -= childHeight.toInt()
        }
        layoutParams.height = height
        binding.kChartView.layoutParams = layoutParams
        updateChartTopMargin(offset.dp2px())
    }

    /**
     * Top margin is the base margin plus the chart's height offset, so the button moves with the
     * chart's height.
     */
    fun updateChartTopMargin(topOffset: Int) {
        val layoutParams = binding.ivFullScreen.layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.run {
            topMargin = baseTopMargin + topOffset
            binding.ivFullScreen.layoutParams = layoutParams
        }
    }

    /**
     * Ignores repeat calls within 2 s. Sets the global landscape flags, then either opens the
     * TradingView activity or turns this activity to landscape.
     */
    fun gotoHKLineScreen(isTradingView: Boolean, isClickDrawSwitch: Boolean = false) {
        runThrottled(2000L) {
            KLineGlobalState.isLandscapeRequested = true
            KLineGlobalState.isScreenSwitching = true
            // TradingView needs an API level above 28, a TradingView request and no draw switch.
            // The line toggles are copied into its stored settings as 1 or 0, saved only when the
            // line block exists.
            if (DomainConfig.initialized && isTradingView && !isClickDrawSwitch) {
                SpManager.setSelectTradingViewMode(true)
                val settingData = TradingViewSettingData.load()
                settingData.line?.also {
                    it.ask?.status = if (KLineGlobalState.klineSettingData?.askLineDisplay == true) 1 else 0
                    it.bid?.status = if (KLineGlobalState.klineSettingData?.bidLineDisplay == true) 1 else 0
                    it.tp?.status = if (KLineGlobalState.klineSettingData?.tpLineDisplay == true) 1 else 0
                    it.sl?.status = if (KLineGlobalState.klineSettingData?.slLineDisplay == true) 1 else 0
                    it.position?.status =
                        if (KLineGlobalState.klineSettingData?.positionLineDisplay == true) 1 else 0
                    settingData.save()
                }
                // The interval is sent as a position index; onSettingsResult maps the returned
                // position back to a name.
                chartLauncher.launch(
                    ChartCandleLandscapeActivityMain.buildIntent(
                        requireContext(), chartViewModel.data?.symbol ?: "",
                        chartViewModel.intervalToPosition(
                            chartViewModel.selectedInterval
                        ), chartViewModel.digits
                    )
                )
            } else {
                SpManager.setSelectTradingViewMode(false)
                // Hands landscape the last N adapter candles, N being the size of the last full
                // list, e.g. 300 held after paging and 200 in the last list give the last 200;
                // with no list all are handed. Scale is saved and isScreenPortrait cleared before
                // the orientation request, so portrait observers stop.
                val pair = chartViewModel.newListLiveData.value
                val size = pair?.second?.size ?: 0
                val data = if (size == 0) {
                    chartAdapter.current()
                } else {
                    chartAdapter.current().takeLast(size)
                }
                chartViewModel.klineScale = binding.kChartView.getmScaleX()
                chartViewModel.isScreenPortrait = false
                requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                chartViewModel.landScreenChangeRefreshLiveData.postValue(data)
            }
            KLineGlobalState.isPortraitShowing = false
            chartViewModel.isClickDrawSwitch = isClickDrawSwitch
            SensorsTracker.track("CandlestickchartPage_SwithLandscapeBtn_Click")
        }
    }

    /**
     * A closed market adds no tick; otherwise the original bid is written for the current period
     * with the selected indicators.
     */
    private fun drawNextData() {
        chartViewModel.data?.also { product ->
            if (!product.marketClose) {
                chartAdapter.addNextData(
                    product.originalBid,
                    chartViewModel.period,
                    chartViewModel.mainIndicatorList,
                    chartViewModel.subIndicatorList
                )
            }
        }
    }

    /**
     * The loading dialog and the three masks always follow the same flag.
     */
    private fun setLoadingState(isShowLoading: Boolean) {
        if (isShowLoading) {
            showDialog()
        } else {
            hideLoading()
        }
        binding.loadingMaskTop.setLoadingShown(isShowLoading)
        binding.loadingMaskCenter.setLoadingShown(isShowLoading)
        binding.loadingMaskBottom.setLoadingShown(isShowLoading)
    }

    /**
     * Digits and indicator options are set before setNewData, and the latest candle gets
     * originalBid only when a last time exists. Main type, height, sub and main charts and
     * time-share colours are then refreshed for the current selection.
     */
    private fun handleNewData(klineData: List<KLineEntity>, isNeedScrollToStart: Boolean = true) {
        setLoadingState(false)
        binding.kChartView.setDigit(chartViewModel.data?.digits.intOrDefault(2))
        binding.kChartView.setKlineIndicatorOption(chartViewModel.klineIndicatorData)
        chartAdapter.setSecondFromInterval(chartViewModel.secondFromInterval)
        chartAdapter.setNewData(
            klineData,
            chartViewModel.mainIndicatorList,
            chartViewModel.subIndicatorList,
            isNeedScrollToStart
        )
        val lastTime = chartViewModel.data?.lasttime ?: "0"
        if (lastTime != "0") {
            chartAdapter.updateBid(chartViewModel.data?.originalBid)
        }
        binding.kChartView.setMainType(if (chartViewModel.isTimeShare) 1 else 2)
        changeKChartSize()
        updateSubChart()
        updateMainChart()
        updateTimeShareColors()
    }

    /**
     * Updates the shortcut highlight and collapses the More panel first, then applies the
     * interval; Tick switches are not reported to analytics.
     */
    private fun selectInterval(interval: String, isIntervalItemClick: Boolean) {
        updateIntervalBackground(interval)

        updateMoreInterval(interval)

        applyInterval(interval, isIntervalItemClick)

        if (interval != "Tick") {
            val json = JSONObject()
            json.put("time_interval", interval)
            json.put("screen_orientation", "Portrait")
            SensorsTracker.track("CandlestickchartPage_TimeBtn_Click", json)
        }
    }

    /**
     * Does nothing until the More panel is inflated; onIntervalInflate applies it then.
     */
    fun updateIntervalBackground(interval: String) {
        val bar = intervalBarBinding ?: return
        bar.tv5m?.background =
            if (interval == "5m") strokeDrawable else drawShapeDrawable

        bar.tv30m?.background =
            if (interval == "30m") strokeDrawable else drawShapeDrawable

        bar.tv4h?.background =
            if (interval == "4h") strokeDrawable else drawShapeDrawable

        bar.tv1M?.background =
            if (interval == "1M") strokeDrawable else drawShapeDrawable
    }

    /**
     * A click on the interval already selected does nothing. Otherwise it stores the interval,
     * sets time-share for Tick, clears the crosshair and cross boxes, turns paging back on, saves
     * the choice, stops the periodic timer and requests the new period.
     */
    private fun applyInterval(interval: String, isIntervalItemClick: Boolean) {
        if (isIntervalItemClick && interval == chartViewModel.selectedInterval) return
        chartViewModel.selectedInterval = interval
        chartViewModel.isTimeShare = interval == "Tick"
        binding.kChartView.setShowCrossLineUntilTouch(false)
        crossInfoBinding?.layoutCrossInfo?.visibility = View.GONE
        landscapeInfoBinding?.layoutCrossInfo?.visibility = View.GONE
        chartViewModel.isEnableLoadMore = true
        SpManager.setChartTypeText(interval)
        chartViewModel.stopTimerRequest()
        chartViewModel.switchChartPeriod(true)
    }

    /**
     * Same state changes as applyInterval plus the UI highlight, but it stops no timer and sends
     * no request; onSettingsResult requests the period itself after loading the new symbol.
     */
    fun applyIntervalLocally(interval: String) {
        updateIntervalBackground(interval)
        updateMoreInterval(interval)
        chartViewModel.selectedInterval = interval
        chartViewModel.isTimeShare = interval == "Tick"
        binding.kChartView.setShowCrossLineUntilTouch(false)
        crossInfoBinding?.layoutCrossInfo?.visibility = View.GONE
        landscapeInfoBinding?.layoutCrossInfo?.visibility = View.GONE
        chartViewModel.isEnableLoadMore = true
        SpManager.setChartTypeText(interval)
    }

    /**
     * Always collapses the panel. An interval from moreIntervalList is shown on the header in the
     * selected colour and medium font; any other resets the header to More.
     */
    fun updateMoreInterval(interval: String) {
        collapseIntervalPanel()
        val isMoreChecked = chartViewModel.moreIntervalList.contains(interval)
        intervalAdapter.setSelectedItem(interval)
        if (isMoreChecked) {
            moreIntervalBinding.tvMore.text = interval
            moreIntervalBinding.tvMore.setTextColor(selectedColor)
            moreIntervalBinding.tvMore.setFontMedium()
        } else {
            moreIntervalBinding.tvMore.text = getString(R.string.more)
            moreIntervalBinding.tvMore.setTextColor(priceTextColor)
            moreIntervalBinding.tvMore.setFontRegular()
        }
    }

    /**
     * Safe to call before the panel stub inflates, since only the stub's visibility and the header
     * arrow are changed.
     */
    fun collapseIntervalPanel() {
        binding.vsMoreInterval.visibility = View.GONE
        moreIntervalBinding.ivArrow.rotation = 0f
        isIntervalPanelExpanded = false
    }

    /**
     * Reports the order id, empty when there is no shared order, with TP or SL as the order type.
     */
    private fun reportTpSlCancel(type: String) {
        val json = JSONObject()
        json.put("order_id", chartViewModel.shareOrderData?.orderId ?: "")
        json.put("order_type", type)
        SensorsTracker.track("CancelTPSL_ConfirmClick", json)
    }

    /**
     * With isClickBtnTrack it adds the button fields and sends a click event, otherwise a view
     * event; a JSON error is printed and nothing is sent.
     */
    private fun trackProductDetail(isClickBtnTrack: Boolean, buttonName: String) {
        try {
            val json = JSONObject()
            json.put("trade_type", SensorsParams.tradeType())
            json.put("is_optional", if (klineViewModel.isAddOptional) 1 else 0)
            json.put("product_group", "")
            json.put("product_symbol", chartViewModel.data?.symbol)
            if (isClickBtnTrack) {
                json.put("button_name", buttonName)
                json.put("module_id", "")
                json.put("module_name", "")
                json.put("mkt_id", "")
                json.put("mkt_name", "")
                json.put("mkt_rank", "")
                json.put("target_url", "")
                SensorsTracker.track("ProductDetailPage_Click", json)
            } else {
                SensorsTracker.track("ProductDetailPage_View", json)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cancels any order drag and builds a new dialog on each call, replacing settingsDialog. The
     * new guide click reports the account type: - when logged out, then copy trading, demo or live
     * in that order of checks.
     */
    fun showSettingsDialog() {
        binding.kChartView.cancelOrderDrag()
        val dialog = BottomKLineSettingsDialog.Builder(requireActivity()).getDialog()
        settingsDialog = dialog
        settingsDialog?.setOnNewGuideClickListener {
            showNewGuideDialog()
            val accountType = if (!UserSession.isLoggedIn()) "-"
            else if (UserSession.isStAccount()) "Copy_trading"
            else if (UserSession.isDemo()) "Demo"
            else "Live"
            AnalyticsTracker.logEvent(
                "trade_kline_user_guide_button_click", createBundle(
                    "Type_of_account" to accountType,
                    "Mode" to "Lite-vertical-settings"
                )
            )
        }
        settingsDialog?.setOnOneTapGuideClickListener {
            showOneTapGuideDialog(true)
        }
        settingsDialog?.setOnDisclaimerClickListener {
            showTradeDisclaimer()
        }
        settingsDialog?.setOnOneTapSwitchListener { state ->
            onOneTapSwitch(state)
        }
        settingsDialog?.setOnSettingChangedListener { position, state ->
            onLineSettingChanged(position, state)
        }
        settingsDialog?.setOnSeekBarChangeListener { _, progress, _ ->
            changeKChartSize(progress)
        }
        settingsDialog?.show()
        SensorsTracker.track("CandlestickchartPage_SettingBtn_Click")
    }

    /**
     * Reports the switch, reflects it in the dialog and applies it; on gives one-tap, off gives
     * standard.
     */
    private fun onOneTapSwitch(state: Boolean) {
        if (state) {
            oneTapOrderViewModel.reportOneTapSwitch(true)
            settingsDialog?.setOneTapSwitchState(true)
            tradeController.switchOrderState(OneTapState.ONE_TAP)
        } else {
            oneTapOrderViewModel.reportOneTapSwitch(false)
            settingsDialog?.setOneTapSwitchState(false)
            tradeController.switchOrderState(OneTapState.STANDARD)
        }
    }

    /**
     * Positions 0 to 4 toggle the ask, bid, open position, take profit and stop loss lines in both
     * the chart and the shared setting; 5 and 6 open indicator and more settings, 7 only closes
     * the dialog, 8 opens TradingView.
     */
    private fun onLineSettingChanged(position: Int, state: Boolean) {
        val lineTxt = when (position) {
            0 -> {
                binding.kChartView.setShowBuyLine(state)
                KLineGlobalState.klineSettingData?.askLineDisplay = state
                "Ask"
            }
            1 -> {
                binding.kChartView.setShowSellLine(state)
                KLineGlobalState.klineSettingData?.bidLineDisplay = state
                "Bid"
            }
            2 -> {
                binding.kChartView.setDrawPositionLine(state)
                KLineGlobalState.klineSettingData?.positionLineDisplay = state
                "Open"
            }
            3 -> {
                binding.kChartView.setShowTpLine(state)
                KLineGlobalState.klineSettingData?.tpLineDisplay = state
                "TP"
            }
            4 -> {
                binding.kChartView.setShowSlLine(state)
                KLineGlobalState.klineSettingData?.slLineDisplay = state
                "SL"
            }
            5 -> {
                settingsDialog?.dismiss()
                settingsLauncher.launch(SettingIndicatorActivity.createIntent(requireActivity()))
                ""
            }
            6 -> {
                settingsDialog?.dismiss()
                crossInfoBinding?.layoutCrossInfo?.visibility = View.GONE
                landscapeInfoBinding?.layoutCrossInfo?.visibility = View.GONE
                SettingMoreActivity.start(requireActivity())
                ""
            }
            7 -> {
                chartViewModel.reportCandleStickChartPageClick("Default")
                settingsDialog?.dismiss()
                ""
            }
            8 -> {
                chartViewModel.reportCandleStickChartPageClick("TradingView")
                // Below the required API level a toast shows and the method returns before the
                // analytics event.
                if (!DomainConfig.initialized) {
                    ToastUtils.showToast(getString(R.string.the_current_system_please_system_version))
                    settingsDialog?.dismiss()
                    return
                }
                settingsDialog?.dismiss()
                gotoHKLineScreen(true)
                ""
            }
            else -> ""
        }
        // Only the line switches (0..4) report an on/off state
        val toggleTxt = if (position in 0..4) {
            if (state) "On" else "Off"
        } else ""
        // The event carries the account type, the mode, the line name (empty for positions 5 to 8
        // and any other position) and the toggle.
        val json = Bundle()
        json.putString("Account_type", KLineActivity.getAccountType())
        json.putString("Mode", "Lite-vertical")
        json.putString("Line", lineTxt)
        json.putString("Toggle", toggleTxt)
        AnalyticsTracker.logEvent("trade_kline_settings_line_button_click", json)
    }

    /**
     * A new guide dialog is built on each call and replaces newGuideDialog.
     */
    fun showNewGuideDialog() {
        val dialog = BottomKLineNewGuideDialog.Builder(requireActivity()).build()
        newGuideDialog = dialog
        newGuideDialog?.show()
    }

    /**
     * Shows the popup, keeps it weakly, then requests the price change data that onPriceChangeData
     * pushes into it.
     */
    private fun showPriceChangeDialog() {
        val dialog = BottomKLinePriceChangeDialog.Builder(requireActivity())
            .setData(chartViewModel.data).build()
        dialog.show()
        priceChangeDialogRef = WeakReference(dialog)
        chartViewModel.tradeOrderTradePriceChange(true)
        SensorsTracker.track("CandlestickchartPage_PriceChange_Click")
    }

    fun getPriceChangeDialog(): BottomKLinePriceChangeDialog? {
        return priceChangeDialogRef?.get() as BottomKLinePriceChangeDialog?
    }

    /**
     * Confirm runs nextCallBack; close switches back to standard order style before running
     * cancelCallBack; the disclaimer link opens the disclaimer page.
     */
    fun showOneTapGuideDialog(
        isGuide: Boolean,
        nextCallBack: (() -> Unit)? = null,
        cancelCallBack: (() -> Unit)? = null
    ) {
        val dialog = BottomKlineOneTapGuideDialog.Builder(requireActivity()).build()
        oneTapGuideDialog = dialog
        oneTapGuideDialog?.setConfirmListener {
            nextCallBack?.invoke()
        }
        oneTapGuideDialog?.setCloseListener {
            onGuideCancel(cancelCallBack)
        }
        oneTapGuideDialog?.setDisclaimerListener {
            showTradeDisclaimer()
        }
        oneTapGuideDialog?.setOneTapGuide(isGuide)
        oneTapGuideDialog?.show()
    }

    private fun onGuideCancel(cancelCallBack: (() -> Unit)?) {
        tradeController.switchOrderState(OneTapState.STANDARD)
        cancelCallBack?.invoke()
    }

    /**
     * Only on RESULT_OK: reloads the available indicators, updates visibility, then drops
     * selections no longer offered.
     */
    private fun onIndicatorResult(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) return
        chartViewModel.initShowIndicatorData()
        mainIndicatorAdapter.setList(chartViewModel.chartMainTypeDataList)
        subIndicatorAdapter.setList(chartViewModel.chartSubTypeDataList)
        updateChartVisibility()
        syncMainIndicators()
        syncSubIndicators()
    }

    /**
     * Handles the TradingView result only on RESULT_OK and outside share mode.
     */
    private fun onSettingsResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK && !isShareMode) {
            result.data?.run {
                // A new guide request only shows the guide, when the activity is not finishing or
                // destroyed, and skips the rest.
                val newGuide = getBooleanExtra("show_new_guide", false)
                if (newGuide) {
                    activity?.run {
                        if (!isFinishing && !isDestroyed) this else null
                    }?.also {
                        BottomKLineNewGuideDialog.Builder(it).build()
                            .show()
                    }
                    return
                }
                // The position defaults to 0 and is mapped back to an interval name.
                val position = getIntExtra("interval_position", 0)
                val msgSettings = getSerializableExtra("setting_data") as? TradingViewSettingData
                val selectSymbol = getStringExtra("select_symbol")
                val isFollowClick = getBooleanExtra("is_follow_click", false)
                val newInterval = chartViewModel.positionToInterval(position)
                chartViewModel.isDuplicateLoad = true
                // When a symbol comes back, the interval is applied without a request, then the
                // product is reloaded for that symbol and the period requested inside a coroutine;
                // otherwise selectInterval with false always requests.
                if (!selectSymbol.isNullOrEmpty()) {
                    applyIntervalLocally(newInterval)
                    lifecycleScope.launch {
                        chartViewModel.initKlineProductData(klineViewModel.data, selectSymbol)
                        chartViewModel.switchChartPeriod(true)
                    }
                } else {
                    selectInterval(newInterval, false)
                }
                // Line toggles follow the TradingView statuses: 1 is on, anything else, missing
                // included, is off.
                msgSettings?.run {
                    KLineGlobalState.klineSettingData?.let { setting ->
                        setting.askLineDisplay = line?.ask?.status == 1
                        setting.bidLineDisplay = line?.bid?.status == 1
                        setting.tpLineDisplay = line?.tp?.status == 1
                        setting.slLineDisplay = line?.sl?.status == 1
                        setting.positionLineDisplay = line?.position?.status == 1
                        binding.kChartView.setShowBuyLine(KLineGlobalState.klineSettingData?.askLineDisplay.booleanOrDefault())
                        binding.kChartView.setShowSellLine(KLineGlobalState.klineSettingData?.bidLineDisplay.booleanOrDefault())
                        binding.kChartView.setShowTpLine(KLineGlobalState.klineSettingData?.tpLineDisplay.booleanOrDefault())
                        binding.kChartView.setShowSlLine(KLineGlobalState.klineSettingData?.slLineDisplay.booleanOrDefault())
                        binding.kChartView.setDrawPositionLine(KLineGlobalState.klineSettingData?.positionLineDisplay.booleanOrDefault())
                    }
                }

                // After a follow tap the watchlist flag is recomputed from ShareMarketManager's
                // temporary list and the watchlist state refreshed.
                if (isFollowClick) {
                    klineViewModel.isAddOptional =
                        ShareMarketManager.getTempList().any { it.symbol == chartViewModel.symbol }
                    klineViewModel.refreshOptional()
                }
            }
        }
    }

    /**
     * Keeps only the selections still offered, e.g. selected [MA, BOLL] with only MA available
     * leaves [MA].
     */
    fun syncMainIndicators() {
        val types = chartViewModel.chartMainTypeDataList.map { it.mainType }.toSet()
        chartViewModel.mainIndicatorList.removeAll { !types.contains(it) }
        mainIndicatorAdapter.setSelectedMainIndicators(chartViewModel.mainIndicatorList)
        updateMainChart()
    }

    /**
     * Same for sub indicators, and the chart height is recomputed for the remaining count.
     */
    fun syncSubIndicators() {
        val types = chartViewModel.chartSubTypeDataList.map { it.mainType }.toSet()
        chartViewModel.subIndicatorList.removeAll { !types.contains(it) }
        subIndicatorAdapter.setSelectedSubIndicators(chartViewModel.subIndicatorList)
        updateSubChart()
        changeKChartSize()
    }

    /**
     * Opens the disclaimer page under the current H5 base URL, then closes the one-tap guide and
     * settings dialogs after 50 ms on lifecycleScope.
     */
    fun showTradeDisclaimer() {
        val path = DomainConfig.getCurrentH5Url() + "h5/feature/support/tradeDisclaimer"
        NewHtmlActivity.startPage(context, path)
        lifecycleScope.launch {
            delay(50L)
            oneTapGuideDialog?.dismiss()
            settingsDialog?.dismiss()
        }
    }

    /**
     * The single button posts logout_account over EventBus.
     */
    private fun showTokenErrorDialog(msg: String) {
        CenterActionDialog.CenterActionDialogBuilder(requireActivity())
            .setContent(msg.safeString())
            .setSingleButton(true)
            .setOnSingleButtonListener {
                EventBus.getDefault().post("logout_account")
            }
            .build()
            .showDialog()
    }

    /**
     * One-tap needs a logged-in user; standard order clears the one-tap guide flag and opens the
     * order screen.
     */
    fun handleTrade(isOneTap: Boolean, tradeType: EnumTradeType) {
        LogUtil.log("KLineChartNewFragment", "realHandleTrad isOneTap:$isOneTap, tradeType:$tradeType")
        if (isOneTap) {
            if (!UserSession.isLoggedIn()) {
                openActivity(LoginActivity::class.java)
                return
            }
            // true means the guide is shown and the trade runs from its confirm button with
            // isFromGuide true; false means trade at once.
            if (!checkOneTapSetting { onOneTapTrade(tradeType, true) }) {
                onOneTapTrade(tradeType, false)
            }
        } else {
            SpManager.setShowOneTapOrderGuide(false)
            // Direction 0 buys, 1 sells.
            openOrder(if (tradeType != EnumTradeType.BUY) 1 else 0)
        }
    }

    /**
     * The guide shows when the one-tap switch was never set or the guide flag is still set.
     * Showing it clears the flag, and closing it saves the setting after onGuideCancel switches to
     * standard.
     */
    fun checkOneTapSetting(nextCallBack: () -> Unit): Boolean {
        val oneTapSwitchState = SpManager.getOneTapOrderSwitch()
        val showOneTapOrderGuide = SpManager.getOneTapGuideShown()
        if (oneTapSwitchState != OneTapState.NO_SETTING.value && !showOneTapOrderGuide) return false
        SpManager.setShowOneTapOrderGuide(false)
        showOneTapGuideDialog(false, nextCallBack) {
            tradeController.saveOneTapSetting()
        }
        return true
    }

    /**
     * One-tap state is set before the order is placed.
     */
    private fun onOneTapTrade(tradeType: EnumTradeType, isFromGuide: Boolean) {
        tradeController.switchOrderState(OneTapState.ONE_TAP)
        tradeController.placeOneTapOrder(tradeType, isFromGuide)
    }

    /**
     * The click is tracked before the checks, so blocked taps are counted too. Closed, untradable
     * (enable 0) and close-only (enable 1) products stop with a toast; after that tradeGuard may
     * take the trade over.
     */
    fun tradeClick(isOneTap: Boolean, tradeType: EnumTradeType) {
        trackTradeClick(if (tradeType == EnumTradeType.BUY) "buy" else "sell")
        if (chartViewModel.data?.marketClose == true) {
            ToastUtils.showToast(getString(R.string.market_closed))
            return
        }
        if ("0" == chartViewModel.data?.enable) {
            ToastUtils.showToast(getString(R.string.this_symbol_is_untradable))
            return
        }
        if ("1" == chartViewModel.data?.enable) {
            ToastUtils.showToast(getString(R.string.this_symbol_can_only_be_closed))
            return
        }
        if (tradeGuard.intercept { handleTrade(isOneTap, tradeType) }) {
            return
        }
        handleTrade(isOneTap, tradeType)
    }

    fun trackTradeClick(tag: String) {
        SensorsTracker.track(
            if (tag == "sell")
                "CandlestickchartPage_SellBtn_Click"
            else
                "CandlestickchartPage_BuyBtn_Click"
        )
    }

    /**
     * The analytics event is sent before the visitor check. Visitors get a dialog leading to
     * account management instead; others get the order screen, with its guide while not yet shown,
     * and MainActivity is then finished in the activity stack.
     */
    fun openOrder(direction: Int) {
        if (!UserSession.isLoggedIn()) {
            openActivity(LoginActivity::class.java)
            return
        }
        val bundle = Bundle()
        bundle.putString("Trade", if (direction == 0) "Buy" else "Sell")
        bundle.putString("Account", if (UserSession.isDemo()) "Demo" else "Live")
        AnalyticsTracker.logEvent("KLine_Trade", bundle)
        if (UserSession.isVisitor()) {
            activity?.let {
                CenterActionDialog.CenterActionDialogBuilder(it)
                    .setContent(getString(R.string.you_must_be_trade))
                    .setEndText(getString(R.string.log_in))
                    .setOnEndListener {
                        startActivity(Intent(activity, AccountManagerActivity::class.java))
                    }
                    .build()
                    .showDialog()
            }
            return
        }
        OrderViewModel.openOrder(
            requireActivity(),
            chartViewModel.data?.symbol ?: "",
            direction.toString(),
            isShowGuide = !SpManager.getOrderGuideShown()
        )
        ActivityStack.getInstance().finishActivity(MainActivity::class.java)
    }

    /**
     * A null argument falls back to oneTapOrderViewModel.isRequestOneTapOrder, which is cleared
     * after the refresh; only portrait refreshes.
     */
    private fun refreshOrderData(isForceUpdatePositionToFirst: Boolean? = null) {
        LogUtil.log(
            "KLineChartNewFragment",
            "竖屏-刷新持仓订单列表 isScreenPortrait:${chartViewModel.isScreenPortrait}"
        )
        if (!chartViewModel.isScreenPortrait) return
        val isForce = isForceUpdatePositionToFirst ?: oneTapOrderViewModel.isRequestOneTapOrder
        chartViewModel.initOrderData(isForce)
        binding.kChartView.setOrderData(chartViewModel.orderData)
        binding.kChartView.cancelOrderDrag()
        oneTapOrderViewModel.isRequestOneTapOrder = false
    }

    /**
     * Saves the chart's scale for the next open and unregisters from EventBus, paired with the
     * register in onRestoreData.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        LogUtil.log("KLineChartNewFragment", "竖屏onDestroyView")
        SpManager.setKlineScale(binding.kChartView.getmScaleX())
        EventBus.getDefault().unregister(this)
    }

    /**
     * switch_account closes the activity; data_success_order refreshes order lines;
     * data_success_goods updates product data in portrait; app_on_resume closes when no symbol is
     * loaded, outside share mode. A product switch clears the drag tip, crosshair and cross boxes;
     * the two notice tags reload style or indicator options.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBus(tag: String) {
        LogUtil.log("KLineChartNewFragment", "onEventBus 竖屏-tag:$tag")
        if ("switch_account" == tag) {
            activity?.finish()
        } else if ("data_success_order" == tag) {
            LogUtil.log("KLineChartNewFragment", "-----DATA_SUCCESS_ORDER")
            refreshOrderData()
        } else if ("data_success_goods" == tag) {
            LogUtil.log(
                "KLineChartNewFragment",
                "竖屏-刷新产品数据 isScreenPortrait:${chartViewModel.isScreenPortrait}"
            )
            if (!chartViewModel.isScreenPortrait) return
            chartViewModel.updateData()
            oneTapOrderViewModel.updateData()
        } else if ("app_on_resume" == tag && !isShareMode) {
            if (chartViewModel.data?.symbol.isNullOrEmpty()) {
                activity?.finish()
            }
        } else if ("event_kline_switch_product" == tag) {
            binding.tvDragTip.visibility = View.GONE
            binding.kChartView.setShowCrossLineUntilTouch(false)
            crossInfoBinding?.layoutCrossInfo?.visibility = View.GONE
            landscapeInfoBinding?.layoutCrossInfo?.visibility = View.GONE
        } else if ("notice_kline_setting_update" == tag) {
            chartViewModel.initKlineOptionData()
            updateKlineStyle()
        } else if ("notice_indicator_setting_use" == tag) {
            chartViewModel.initKlineIndicatorData()
            binding.kChartView.setKlineIndicatorOption(chartViewModel.klineIndicatorData)
        }
    }

    /**
     * Leaving the screen drops any order line drag in progress.
     */
    override fun onPause() {
        super.onPause()
        LogUtil.log("KLineChartNewFragment", "竖屏onPause")
        binding.kChartView.cancelOrderDrag()
    }

    /**
     * Reads the draw toggle from storage each time; outside share mode and symbol switching it
     * marks portrait as showing and reloads through resetRequest.
     */
    override fun onResume() {
        super.onResume()
        LogUtil.log("KLineChartNewFragment", "竖屏onResume")
        chartViewModel.isShowDraw = SpManager.getKlineShowDraw()
        binding.drawView.visibility = if (!chartViewModel.isShowDraw) View.GONE else View.VISIBLE
        if (!isShareMode && !chartViewModel.isSwitching) {
            KLineGlobalState.isPortraitShowing = true
            chartViewModel.resetRequest(!noDataShown, false)
        }
    }

    /**
     * Socket tag 2001 refreshes orders with isForceUpdatePositionToFirst true; the other listed
     * tags refresh with it false, and any other tag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWsEvent(event: WsEvent) {
        LogUtil.log("KLineChartNewFragment", "onWsEvent 竖屏-tag:${event.tag}")
        when (event.tag) {
            "2001" -> refreshOrderData(true)
            "2000", "2002", "2006", "2102", "2104", "2105" -> refreshOrderData(false)
        }
    }
}
