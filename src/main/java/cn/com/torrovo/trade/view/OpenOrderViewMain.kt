/*
 * Builds the order-entry panel for opening a trade. It inflates the panel layout, binds the
 * volume, take-profit/stop-loss, open-price and price-fluctuation sub-views to one shared
 * OrderViewModel, and turns the model's LiveData results into margin, fee, leverage and button
 * state. initOpenOrderView must run first, because the mViewModel getter throws until a model is
 * set and that call registers the observers. Taps go through the handlers from initListeners into
 * the checks in submitOrder and then into the model's submit calls. The model's replies come back
 * through registerLiveDataObservers into the update and dialog methods. EventBus events are
 * received only between attach and detach, and a touch outside the input fields hides the soft
 * keyboard.
 */
package cn.com.torrovo.trade.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.data.WsEvent
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.page.StickyEvent
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.trade.dialog.BottomDynamicLeverageTipDialog
import cn.com.torrovo.trade.dialog.OrderConfirmDialog
import cn.com.torrovo.trade.viewmodel.OrderViewModel
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.BottomActionDialog
import cn.com.torrovo.widget.dialog.BottomInfoListDialog
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import java.util.Stack
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.BottomListAdapter
import unnamed.LabelProvider
import unnamed.DomainConfig
import unnamed.LevelRangeFormatter
import unnamed.OpenOrderViewMainBinding
import unnamed.OrderTypeAdapter
import unnamed.PriceMisquoteManager
import unnamed.ProductInputMode
import unnamed.ProductState
import unnamed.ProductStateMapper
import unnamed.SnackbarBuilder
import unnamed.SnackbarHelper
import unnamed.ThemeUtils
import unnamed.ToastUtils
import unnamed.TradeGuard
import unnamed.UrlConfig
import unnamed.UserSession
import unnamed.WatchlistAdapter
import unnamed.clickNoRepeat
import unnamed.compareNum
import unnamed.formatAmount
import unnamed.formatDecimal
import unnamed.ifNull
import unnamed.normalize
import unnamed.parseIntOrDefault
import unnamed.setTextDiff
import unnamed.toDoubleSafe

@SuppressLint("NotifyDataSetChanged")
open class OpenOrderViewMain @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The getter throws RuntimeException while the field is unset, so any mViewModel?. call, and
     * even a mViewModel == null check, throws before initOpenOrderView. After that, the ?.
     * operators only matter for the model's own nullable properties.
     */
    var mViewModel: OrderViewModel? = null
        get() = field ?: throw  RuntimeException("OpenOrderView 未初始化，请调用initOpenOrderView初始化")

    /**
     * Holds the delayed job launched by onSubmitOrderSuccess that posts the order-list refresh
     * event; onWsEvent cancels it when a 2001 or 2003 socket event arrives first.
     */
    private var orderJob: Job? = null

    /**
     * Set by setEtVolumeFocusChangeListener and called from the volume view's focus callback with
     * the model's current unit.
     */
    private var volumeFocusListener: ((unit: String?, hasFocus: Boolean) -> Unit)? = null
    /**
     * Set by setKeyboardChangeListener and called on every soft-input change, after focus has been
     * cleared for status 0.
     */
    private var keyboardChangeListener: ((unit: String?, status: Int) -> Unit)? = null

    /**
     * Ids of the views whose touches keep the soft keyboard open; hideKeyboardOnTouch hides it for
     * a touch on any other view, or on no view at all.
     */
    private val inputViewIds: ArrayList<Int> by lazy {
        arrayListOf(
            R.id.etInput,
            R.id.tvInputTitle,
            R.id.tvVolumeTitle,
            R.id.etVolume,
        )
    }

    /**
     * Inflates the layout straight into this ConstraintLayout on first access, which happens
     * during init through initListeners.
     */
    val mBinding: OpenOrderViewMainBinding by lazy {
        OpenOrderViewMainBinding.inflate(LayoutInflater.from(context), this)
    }

    /**
     * Both casts require the view to be created with a MainActivity context; registerPerformance
     * in init reaches them, so any other context throws ClassCastException at construction.
     */
    private val performManager: WatchlistAdapter by lazy {
        WatchlistAdapter(context as MainActivity)
    }

    /**
     * Its intercept call runs before a submit or a confirm dialog, and the tvSubmit handler passes
     * it the same action as a callback.
     */
    private val tradePermissionPerformance: TradeGuard by lazy {
        TradeGuard(context as MainActivity)
    }

    /**
     * Theme color resolved once on first use; it is the normal text color for margin and fee
     * values, which updateMarginInfo swaps for cf44040 when compareNum returns 1.
     */
    private val color_c1e1e1e_cebffffff: Int by lazy {
        ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff)
    }
    private val draw_shape_cf44040_r100: Int by lazy {
        R.drawable.draw_shape_cf44040_r100
    }
    private val draw_shape_c00c79c_r100: Int by lazy {
        R.drawable.draw_shape_c00c79c_r100
    }
    /**
     * Background that updateBuySellButton uses when the product cannot be traded; the two shapes
     * above mark sell and buy.
     */
    private val draw_shape_c731e1e1e_c61ffffff_r100: Int by lazy {
        R.drawable.draw_shape_c731e1e1e_c61ffffff_r100
    }

    /**
     * Filled once at creation and refilled by the order-type title click, so a change in the
     * stop-limit flag shows the next time the popup opens.
     */
    private val orderTypeAdapter by lazy {
        OrderTypeAdapter().also {
            it.setList(getOrderTypeData())
        }
    }

    /**
     * Built once on first tap and reused afterwards; it shares orderTypeAdapter, so refilling the
     * adapter updates this popup.
     */
    private val orderTypePopup by lazy {
        BottomListDialog.Builder(context as Activity)
            .setTitle(context.getString(R.string.order_types))
            .setAdapter(orderTypeAdapter)
            .create()
    }

    /**
     * Selection is tracked by showItemValue rather than by index, with entry 0 selected when the
     * adapter is first built.
     */
    private val typeAdapter: BottomListAdapter<LabelProvider> by lazy {
        BottomListAdapter<LabelProvider>(showCheck = false).apply {
            if (mViewModel != null) {
                setList(mViewModel?.tradeTypeList)
                selectedValue = mViewModel?.tradeTypeList?.getOrNull(0)?.showItemValue
                setOnItemClickListener { _, _, position ->
                    if (mViewModel != null && mViewModel?.tradeTypeIndex != position) {
                        mViewModel?.tradeTypeIndex = position
                        selectedValue = data.getOrNull(position)?.showItemValue
                        notifyDataSetChanged()
                    }
                    tradeTypePopup.dismiss()
                }
            }
        }
    }

    private val tradeTypePopup by lazy {
        BottomListDialog.Builder(context as Activity)
            .setTitle(context.getString(R.string.type))
            .setAdapter(typeAdapter)
            .create()
    }

    /**
     * Listeners and the guard registration are set at construction; no model is needed until a
     * handler fires.
     */
    init {
        initListeners()
        registerPerformance()
    }

    /**
     * Returns three entries (market, limit and stop) plus a fourth stop-limit entry only while
     * UserSession.isStopLimitEnabled() is true, so the list has 3 or 4 items.
     */
    private fun getOrderTypeData(): ArrayList<HintLocalData> = arrayListOf<HintLocalData>().apply {
        add(
            HintLocalData(
                context.getString(R.string.market_order),
                context.getString(R.string.an_order_to_market_price)
            )
        )
        add(
            HintLocalData(
                context.getString(R.string.limit_order),
                context.getString(R.string.an_order_placed_to_either_certain_price)
            )
        )
        add(
            HintLocalData(
                context.getString(R.string.stop_order),
                context.getString(R.string.an_order_placed_to_buy_certain_price)
            )
        )
        if (UserSession.isStopLimitEnabled()) add(
            HintLocalData(
                context.getString(R.string.stop_limit_order),
                context.getString(R.string.an_order_that_and_for_execution)
            )
        )
    }

    /**
     * Recomputed on each read; it returns the window position of the volume container as [x, y],
     * e.g. [0, 640] for a container at the left edge and 640 px down.
     */
    val clVolumeLocationInWindow: IntArray
        get() {
            val rect = Rect()
            val location = intArrayOf(0, 0)
            mBinding.volumeView.clVolume.getLocationInWindow(location)
            rect.offset(location[0], location[1])
            return location
        }

    val etVolume: AppCompatEditText
        get() = mBinding.volumeView.etVolume

    /**
     * Runs on the main thread for string events posted while the view is attached; unknown tags
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(eventTag: String) {
        when (eventTag) {
            "market_close_check" -> {
                updateBuySellButton()
            }

            "change_of_notification",
            "load_leverage_rule_success" -> {
                // Leverage for the unlimited flow is requested only once a product is loaded.
                if (mViewModel?.productData == null) {
                    return
                }
                mViewModel?.getLeverageForUnlimit()
            }

            "load_fees_rule_success" -> {
                mViewModel?.getFees()
            }

            "Unlimit_Enable_Config" -> {
                updateFeeVisibility()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWsEvent(event: WsEvent) {
        when (event.tag) {
            "2001",
            "2003" -> {
                // Stops a pending delayed list refresh, so no change event is posted for it.
                orderJob?.cancel()
            }
        }
    }

    /**
     * Only forwards to the model; this method itself touches no views.
     */
    fun setProduceData(shareProductData: ShareProductData?) {
        mViewModel?.setProduceData(shareProductData)
    }

    fun setEtVolumeFocusChangeListener(listener: (unit: String?, hasFocus: Boolean) -> Unit) {
        volumeFocusListener = listener
    }

    fun setEtVolumeTextWatcher(listener: (String?) -> Unit) {
        mBinding.volumeView.setEtVolumeTextWatcher(
            listener
        )
    }

    fun setKeyboardChangeListener(listener: (unit: String?, status: Int) -> Unit) {
        keyboardChangeListener = listener
    }

    fun initOpenOrderView(viewModel: OrderViewModel) {
        // The field is set first so the sub-views, the trade type list and updateFeeVisibility can
        // read it. Observers are registered last, once the model is ready, and they bind to the
        // MainActivity lifecycle rather than to this view's attachment.
        mViewModel = viewModel
        mBinding.volumeView.initViewModel(viewModel)
        mBinding.takeProfitStopLossView.initViewModel(viewModel)
        mBinding.openPriceView.initViewModel(viewModel)
        mBinding.priceFluctuationView.initViewModel(viewModel)
        mViewModel?.initTradeTypeList(context)
        updateFeeVisibility()
        registerLiveDataObservers()
    }

    /**
     * Refreshes the header from the cached product, asks the model to reload product data and lets
     * the volume view recalculate if it is ready. For unlimited accounts it also refreshes
     * leverage.
     */
    fun refreshData() {
        if (mViewModel == null) return

        updateProductState(mViewModel?.productData)
        // each currency refresh
        refreshProductData()
        mBinding.volumeView.reCalculateIfReady()

        // free margin refresh
        if (mViewModel == null || mViewModel?.isUnLimitAccount == true) {
            mViewModel?.refreshLeverage()
        }
    }

    private fun refreshProductData() {
        mViewModel?.refreshProduce()
    }

    fun updateFeeVisibility() {
        // The leverage rows follow LevelRangeFormatter.isVisible. For unlimited accounts the
        // tvFees row is titled fees and tvMarginLevel free margin, with dashed titles. Otherwise
        // tvFees is titled free margin and tvMarginLevel margin level after trading.
        // updateMarginInfo writes values to match these titles.
        mBinding.tvLeverageTitle.isVisible = LevelRangeFormatter.isVisible
        mBinding.tvLeverage.isVisible = LevelRangeFormatter.isVisible
        if (mViewModel?.isUnLimitAccount == true) {
            mBinding.tvFeesTitle.text = context.getString(R.string.fees)
            mBinding.tvMarginLevelTitle.text = context.getString(R.string.free_margin)
            mBinding.tvFeesTitle.isDashEnabled = true
            mBinding.tvDashTitle.isDashEnabled = true
        } else {
            mBinding.tvFeesTitle.text = context.getString(R.string.free_margin)
            mBinding.tvMarginLevelTitle.text = context.getString(R.string.margin_level_after_trading)
            mBinding.tvFeesTitle.isDashEnabled = false
            mBinding.tvDashTitle.isDashEnabled = false
        }
    }

    fun updateProductState(productData: ShareProductData?) {
        mBinding.productInfoView.setProductData(productData)
        // The mapped state is always passed along with the product, including for a null product.
        mBinding.productInfoView.setProductState(ProductStateMapper.map(productData))
    }

    fun applyTradeType(tradeType: String) {
        // Stores the side chosen in the header; updateTradeTypeView and updateBuySellButton read
        // "0" as buy and "1" as sell.
        mViewModel?.tradeType = tradeType
    }

    fun updateTradeTypeView(tradeType: String) {
        // Any value other than "0" selects Sell mode, e.g. "1" or an empty string.
        mBinding.productInfoView.setBuySellMode(if (tradeType == "0") ProductInputMode.Buy else ProductInputMode.Sell)
    }

    /**
     * Called when the product state turns Closed. Values go back to "--", the volume input is
     * cleared and the trade type list is rebuilt. Only when the model asks for it is the selection
     * moved back to entry 0, in both the model and the popup adapter.
     */
    fun resetUi() {
        mBinding.tvMargin.text = "--"
        mBinding.tvFees.text = "--"
        mBinding.tvMarginLevel.text = "--"
        mBinding.tvLeverage.text = "--"
        mViewModel?.uiLeverage = "--"
        mBinding.volumeView.resetInput()
        mViewModel?.initTradeTypeList(this.context)
        if (mViewModel?.isNeedResetTradeType == true) {
            mViewModel?.tradeTypeIndex = 0
            typeAdapter.selectedValue = mViewModel?.tradeTypeList?.getOrNull(0)?.showItemValue
            typeAdapter.notifyDataSetChanged()
        }
    }

    /**
     * This is a depth-first walk over views whose getGlobalVisibleRect contains (x, y), pushing
     * only visible children. It returns the last matching view visited. Children are pushed from
     * the highest index down, so child 0 is popped first. When siblings 0 and 1 both contain the
     * point, child 1's branch, drawn on top, is walked last and wins.
     */
    fun findViewAt(rootView: View, x: Int, y: Int): View? {
        // A plain view has no children to walk, so it matches only if its own visible rectangle
        // holds the point.
        if (rootView !is ViewGroup) {
            val outRect = Rect()
            rootView.getGlobalVisibleRect(outRect)
            return if (outRect.contains(x, y)) rootView else null
        }

        val stack = Stack<View>()
        stack.push(rootView)
        var targetView: View? = null

        while (!stack.isEmpty()) {
            val currentView = stack.pop()
            val currentOutRect = Rect()
            currentView.getGlobalVisibleRect(currentOutRect)
            // Only views that contain the point push their children, so whole branches that miss
            // it are skipped.
            if (currentOutRect.contains(x, y)) {
                targetView = currentView
                if (currentView is ViewGroup) {
                    for (i in currentView.childCount - 1 downTo 0) {
                        val child = currentView.getChildAt(i)
                        // Invisible and gone children are skipped together with their subtrees.
                        if (child.visibility == VISIBLE) {
                            stack.push(child)
                        }
                    }
                }
            }
        }
        return targetView
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Hides the keyboard before normal dispatch, so the touch still reaches its target.
        hideKeyboardOnTouch(this, ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Checks run in order and the first failure stops the submit: volume, take-profit error,
     * stop-loss error, open price, stop-limit price, then maximum volume and funds for unlimited
     * accounts. Only when all pass does createApiParam build the request. Trade type index 0 goes
     * to the immediate order calls, and any other index goes to the pending order calls.
     */
    private fun submitOrder() {
        if (mViewModel?.checkInputVolumeValid(context) == false) return

        if (mBinding.takeProfitStopLossView.isTakeProfitErrorShown()) {
            ToastUtils.showToast(context.getString(R.string.the_set_take_is_invalid))
            return
        }

        if (mBinding.takeProfitStopLossView.isStopLossErrorShown()) {
            ToastUtils.showToast(context.getString(R.string.the_set_stop_is_invalid))
            return
        }

        if (!mBinding.openPriceView.isAtPriceInputReady()) {
            ToastUtils.showToast(context.getString(R.string.the_set_open_is_invalid))
            return
        }

        if (!mBinding.openPriceView.isStopLimitInputReady()) {
            ToastUtils.showToast(context.getString(R.string.the_set_stop_limit_is_invalid))
            return
        }

        // Both unlimited-account checks run before createApiParam, so a rejected order builds no
        // parameters.
        if (mViewModel?.isUnLimitAccount == true) {
            if (mViewModel?.isGreaterMaxVolume == true) {
                // 超过最大手数
                showMaxVolumeDialog()
                return
            }
        }

        if (mViewModel?.isUnLimitAccount == true) {
            if (mViewModel?.checkUnLimitIsCanOpenOrder() == false) {
                showInsufficientFundsDialog()
                return
            }
        }

        mViewModel?.createApiParam()

        if (mViewModel?.tradeTypeIndex == 0) {
            if (UserSession.isStAccount()) {
                mViewModel?.stSubmitOrder()
            } else {
                // 提交下单
                mViewModel?.submitOrder()
            }
            // 神策埋点
            mViewModel?.sensorsTrack()
        } else {
            // A pending order needs an open price above 0; e.g. "0" stops here with the
            // invalid-open-price toast, while "1.2345" goes on.
            if ((mViewModel?.atPriceParam).toDoubleSafe() <= 0) {
                ToastUtils.showToast(context.getString(R.string.the_set_open_is_invalid))
                return
            }

            if (UserSession.isStAccount()) {
                mViewModel?.stSubmitPendingOrder()
            } else {
                // 提交下单
                mViewModel?.submitPendingOrder()
            }
            // 神策埋点
            mViewModel?.sensorsTrack()
        }

    }

    fun showOrderConfirmDialog() {
        OrderConfirmDialog.Builder(context as Activity)
            .setTitle(context.getString(R.string.order_confirmation_uppercase))
            .setViewModel(mViewModel)
            .setOnConfirm {
                // The model records the confirm choice first, then submitOrder runs its checks;
                // only a true choice also sets orderConfirmation, and that happens after the
                // submit attempt.
                mViewModel?.tradeOpenConfirm(it)
                submitOrder()
                if (it) mViewModel?.orderConfirmation = true
            }
            .build()
            .show()
    }

    /**
     * The leverage annotation is tracked three ways: with no label right after the dialog shows,
     * with Close on dismiss, and with View detail when the link opens the super-leverage or normal
     * leverage page.
     */
    fun showLeverageTipDialog() {
        BottomDynamicLeverageTipDialog.BottomDynamicLeverageTipDialogBuilder(context as Activity)
            .title(context.getString(R.string.leverage))
            .leverage(mViewModel?.uiLeverage)
            .isSpecialTime(LevelRangeFormatter.currentRule()?.isTimePoint == true)
            .setOnDismissListener {
                mViewModel?.tradePageLeverageAnnotationClick("Close")
            }
            .onClickLink {
                val url = if (UserSession.isSuperLeverage()) {
                    DomainConfig.getCurrentH5Url() + "h5/feature/nativeTitle/superLeverage"
                } else {
                    DomainConfig.getCurrentH5Url() + "h5/feature/nativeTitle/leverage"
                }
                NewHtmlActivity.startPage(context, url)
                mViewModel?.tradePageLeverageAnnotationClick("View detail")
            }
            .build()
            .show()
        mViewModel?.tradePageLeverageAnnotationClick()
    }

    /**
     * Shown for tokenErrorLiveData; every dismissal of the dialog posts logout_account.
     */
    private fun showErrorDialog(msg: String) {
        CenterActionDialog.CenterActionDialogBuilder(context as Activity)
            .setContent(msg.ifNull())
            .setOnDismissListener {
                EventBus.getDefault().post("logout_account")
            }
            .build()
            .showDialog()
    }

    /**
     * When deposits are disabled only a toast appears. Otherwise a rejection dialog offers the
     * deposit page and is tracked three ways: as a view when shown, as Deposit when the end button
     * is tapped, and as a plain click on dismiss.
     */
    private fun showInsufficientFundsDialog() {

        if (UserSession.isDepositDisabled() == true) {
            ToastUtils.showToast(context.getString(R.string.insufficient_funds))
        } else {
            CenterActionDialog.CenterActionDialogBuilder(context as Activity)
                .setTitle(context.getString(R.string.order_rejected))
                .setEndText(context.getString(R.string.deposit))
                .setContent(context.getString(R.string.insufficient_funds_to_deposit))
                .setOnEndListener {
                    NewHtmlActivity.startPage(context, UrlConfig.getDepositUrl())
                    mViewModel?.tradePageInsufficientMarginPopupClick("Deposit")
                }
                .setOnDismissListener {
                    mViewModel?.tradePageInsufficientMarginPopupClick()
                }
                .build()
                .showDialog()
            mViewModel?.tradePageInsufficientMarginPopupView()
        }
    }

    /**
     * The message uses the model's maxVolume as its format argument.
     */
    fun showMaxVolumeDialog() {
        CenterActionDialog.CenterActionDialogBuilder(context as Activity)
            .setTitle(context.getString(R.string.order_rejected))
            .setContent(
                context.getString(
                    R.string.over_platform_max_x_please_the_lots,
                    mViewModel?.maxVolume
                )
            )
            .build()
            .show()
    }

    /**
     * Returns without changes until a product is loaded. The margin text is always set, and where
     * free margin goes depends on the account type, matching the titles from updateFeeVisibility.
     * When margin.compareNum(freeMargin) returns 1 the free margin value turns cf44040; otherwise
     * it keeps the theme color.
     */
    fun updateMarginInfo(margin: String) {
        if(mViewModel == null){
            return
        }
        if (mViewModel?.productData == null) {
            return
        }
        mBinding.tvMargin.text = margin.formatAmount()
        var freeMargin = mViewModel?.freeMargin
        if(mViewModel?.isUnLimitAccount == true){
            // The amount and the currency are joined with a space and passed through normalize("
            // ").
            mBinding.tvMarginLevel.text = (freeMargin?.formatAmount() + " " + UserSession.getCurrencyType()).normalize(" ")
            mBinding.tvFees.setTextColor(color_c1e1e1e_cebffffff)
            if( margin.compareNum(freeMargin) == 1){
                mBinding.tvMarginLevel.setTextColor(context.getColor(R.color.cf44040))
            }else{
                mBinding.tvMarginLevel.setTextColor(color_c1e1e1e_cebffffff)
            }
        }else{
            mBinding.tvFees.text = (freeMargin?.formatAmount() + " " + UserSession.getCurrencyType()).normalize(" ")
            if( margin.compareNum(freeMargin) == 1){
                mBinding.tvFees.setTextColor(context.getColor(R.color.cf44040))
            }else{
                mBinding.tvFees.setTextColor(color_c1e1e1e_cebffffff)
            }
            mBinding.tvMarginLevel.setTextColor(color_c1e1e1e_cebffffff)
            // Margin level after trading comes from the model using the current input volume and
            // price, shown with two decimals and a percent sign.
            mBinding.tvMarginLevel.setTextDiff( "${mViewModel?.getMarginLevelAfterTrading(mViewModel?.productData, (mViewModel?.inputVolume).ifNull(), (mViewModel?.inputPrice).ifNull())?.formatDecimal(2)}%")
        }
    }

    /**
     * A buy ("0") quotes the ask and any other side the bid, each shown as the string of its Float
     * value.
     */
    fun showPriceMisquoteDialog() {
        CenterActionDialog.CenterActionDialogBuilder(context as Activity)
            .setTitle(
                context.getString(
                    R.string.do_you_wish_order_at_x,
                    if (mViewModel?.tradeType == "0") mViewModel?.productData?.ask?.toFloat().toString() else mViewModel?.productData?.bid?.toFloat().toString()
                )
            )
            .setContent(context.getString(R.string.price_misquote_by_incurred))
            .setOnStartListener {
                PriceMisquoteManager.getInstance().cancelPriceMisquote()
            }
            .setOnEndListener {
                // 下单前赋值
                mViewModel?.setVolumeParam((mViewModel?.inputVolume).ifNull())
                mViewModel?.tpParam = (mViewModel?.tpInputValue).ifNull()
                mViewModel?.slParam = (mViewModel?.slInputValue).ifNull()

                // 提交下单
                mViewModel?.submitOrder(0)
            }
            .build()
            .show()
    }

    /**
     * Tracked as Open when shown, as View detail when the formulas link opens the MT4 or MT5
     * margin page, and as Close on dismiss.
     */
    fun showMarginDialog() {
        BottomActionDialog.Builder(context as Activity)
            .setTitle(context.getString(R.string.margin_and_fees))
            .setContent(context.getString(R.string.margin_and_fees_leverage_number_spread_etc))
            .setSingleButton(true)
            .setSingleButtonText(context.getString(R.string.got_it))
            .setTopLinkText(context.getString(R.string.view_formulas_and_examples))
            .setTopLinkListener {
                // Only isMt4() == true picks the MT4 path; false or null picks MT5.
                val url =
                    if (UserSession.isMt4() == true) "/nativeTitle/marginMt4" else "/nativeTitle/marginMt5"

                val mainActivity: MainActivity = context as MainActivity
                val bundle = Bundle()
                bundle.putString("title", context.getString(R.string.margin_formulas))
                bundle.putString("url", DomainConfig.getCurrentH5Url() + "h5/feature$url")
                bundle.putInt("tradeType", 3)
                mainActivity.openActivity(HtmlActivity::class.java, bundle)
                mViewModel?.tradePageMarginAnnotationClick("View detail")
            }
            .setOnDismissListener {
                mViewModel?.tradePageMarginAnnotationClick("Close")
            }
            .build()
            .showDialog()
        mViewModel?.tradePageMarginAnnotationClick("Open")
    }

    /**
     * Confirms with a toast for ST accounts, or with a snackbar carrying the given message
     * otherwise. It then clears take-profit and stop-loss, stores the lots and posts a sticky
     * event to show the open or pending tab.
     */
    fun onSubmitOrderSuccess(msg: String?) {
        if (UserSession.isStAccount()) {
            ToastUtils.showToast(context.getString(R.string.order_submitted))
        } else {
            SnackbarHelper.show(
                SnackbarBuilder()
                    .setIcon(R.drawable.icon2_banner_message_state_normal)
                    .setContent(msg.ifNull())
                    .setType(0)
                    .build()
            )
        }
        mBinding.takeProfitStopLossView.resetInputs()
        // The index is captured now, so the delayed refresh posts the list event for the order
        // type that was submitted even if the selection changes within the second.
        val tradeTypeIndex = mViewModel?.tradeTypeIndex
        // refresh the order lists a moment after submitting
        orderJob = mViewModel?.viewModelScope?.launch {
            delay(1000L)
            if (tradeTypeIndex == 0) {
                EventBus.getDefault().post("change_of_open_order")
            } else {
                EventBus.getDefault().post("change_of_pending_order")
            }
        }
        mViewModel?.storageProduceLots((mViewModel?.inputVolume).ifNull())
        // Unlike the delayed refresh, this reads tradeTypeIndex again at call time.
        if (mViewModel?.tradeTypeIndex == 0) {
            EventBus.getDefault().postSticky(StickyEvent("main_show_orders_item_open"))
        } else {
            EventBus.getDefault().postSticky(StickyEvent("main_show_orders_item_pending"))
        }
    }

    /**
     * A null rootView falls back to clRoot, and the raw screen coordinates (0 when the event is
     * null) are matched against global rectangles. Any exception is printed and swallowed, so
     * touch dispatch still goes on.
     */
    fun hideKeyboardOnTouch(rootView: View?, event: MotionEvent?) {
        try {
            val relativeLayout = rootView ?: findViewById<View>(R.id.clRoot)
            val findViewAt = findViewAt(
                relativeLayout,
                (event?.rawX?.toInt()).ifNull(),
                (event?.rawY?.toInt()).ifNull()
            )
            // A null result also hides the keyboard, since a null id is never in inputViewIds.
            if (!inputViewIds.contains(findViewAt?.id)) {
                KeyboardUtil.hideSoftInput(this)
            }
        } catch (th: Exception) {
            th.printStackTrace()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration follows attachment, so onMsgEvent and onWsEvent receive nothing while the
        // view is detached.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    private fun registerPerformance() {
        performManager.register(tradePermissionPerformance)
    }

    /**
     * Called from init before any model is set; each handler reads mViewModel only when it fires.
     * The method is open so a subclass can replace the listener set.
     */
    open fun initListeners() {
        mBinding.productInfoView.setOnSelectListener {
            applyTradeType(it)
        }

        mBinding.clTradeType.clickNoRepeat {
            tradeTypePopup.show()
        }

        mBinding.tvOrderTypeTitle.clickNoRepeat {
            orderTypeAdapter.setList(getOrderTypeData())
            orderTypePopup.show()
            mViewModel?.tradePageOrderTypesAnnotationClick()
        }

        mBinding.tvMarginTitle.clickNoRepeat {
            if (mViewModel?.isUnLimitAccount == true) {
                showMarginDialog()
                return@clickNoRepeat
            }

            BottomInfoListDialog.BottomInfoListDialogBuilder(context as Activity)
                .setTitle(context.getString(R.string.margin))
                .setDataList(
                    arrayListOf(
                        HintLocalData(context.getString(R.string.a_portion_of_open_position))
                    )
                )
                .setLinkText(context.getString(R.string.formulas_and_examples))
                .setOnLinkListener {
                    val mainActivity = context as MainActivity
                    val bundle = Bundle()
                    bundle.putString("title", context.getString(R.string.margin_formulas))
                    bundle.putString(
                        "url",
                        DomainConfig.getCurrentH5Url() + "h5/feature/socialTrading/marginCalculation"
                    )
                    bundle.putInt("tradeType", 3)
                    mainActivity.openActivity(HtmlActivity::class.java, bundle)
                }
                .build()
                .show()
            mViewModel?.tradePageMarginAnnotationClick()
        }

        mBinding.tvFeesTitle.clickNoRepeat {
            if (mViewModel?.isUnLimitAccount == true) {
                showMarginDialog()
            }
        }

        mBinding.tvLeverageTitle.clickNoRepeat {
            showLeverageTipDialog()
        }

        mBinding.tvSubmit.clickNoRepeat {
            // 神策埋点
            mViewModel?.tradeOpenButtonClickSensorsTrack()
            // With the confirmation setting "1" the order goes straight to submitOrder; otherwise
            // parameters are built before the confirm dialog opens. In both branches, a true
            // result from intercept means the action was handed over as its callback, and this
            // handler stops.
            if ("1" == UserSession.getOrderConfirmation()) {
                if (tradePermissionPerformance.intercept(true) {
                        submitOrder()
                    }) {
                    return@clickNoRepeat
                }

                submitOrder()
            } else {
                mViewModel?.createApiParam()
                if (tradePermissionPerformance.intercept(true) {
                        showOrderConfirmDialog()
                    }) {
                    return@clickNoRepeat
                }

                showOrderConfirmDialog()
            }
        }

        mBinding.priceFluctuationView.setOnClickListener {
            BottomActionDialog.Builder(context as Activity)
                .setTitle(context.getString(R.string.price_fluctuation))
                .setContent(context.getString(R.string.the_price_chage_calculated_spread_ratio))
                .setSingleButton(true)
                .setSingleButtonText(context.getString(R.string.ok))
                .build()
                .show()
        }

        KeyboardUtil.registerSoftInputChangedListener(context as Activity) {
            // Status 0 clears focus from all three input areas before the listener sees the
            // change.
            if (it == 0) {
                clearInputFocus()
            }
            keyboardChangeListener?.invoke(mViewModel?.unit, it)
        }

        mBinding.volumeView.setEtFocusChangeListener { hasFocus ->
            volumeFocusListener?.invoke(mViewModel?.unit, hasFocus)
        }
    }

    /**
     * Clears focus in the volume, take-profit/stop-loss and open-price inputs.
     */
    private fun clearInputFocus() {
        mBinding.volumeView.clearVolumeFocus()
        mBinding.takeProfitStopLossView.clearInputFocus()
        mBinding.openPriceView.clearInputFocus()
    }

    /**
     * Shows the label of the selected trade type, using index 0 when the model's index is null and
     * showing nothing when the index is out of range.
     */
    fun updateTradeTypeText() {
        if (mViewModel == null) {
            return
        }
        mBinding.tvTradeType.text = mViewModel?.tradeTypeList?.getOrNull(
            (mViewModel?.tradeTypeIndex).ifNull(0)
        )?.showItemValue
    }

    /**
     * The text reads buy for "0" and sell otherwise, replaced with market closed when the product
     * reports marketClose. The background is grey when checkProduceCanTrade is false or null;
     * otherwise it is red for "1" and green for any other value.
     */
    fun updateBuySellButton() {
        mBinding.tvSubmit.text = context.getString(if (mViewModel?.tradeType == "0") R.string.buy else R.string.sell)

        // 判断产品是否停盘
        mViewModel?.productData.let {
            if (it?.marketClose == true) {
                mBinding.tvSubmit.text = context.getString(R.string.market_closed)
            }
        }

        if (!(mViewModel?.checkProduceCanTrade()).ifNull(false)) {
            mBinding.tvSubmit.setBackgroundResource(draw_shape_c731e1e1e_c61ffffff_r100)
            return
        }
        mBinding.tvSubmit.setBackgroundResource(if (mViewModel?.tradeType == "1") draw_shape_cf44040_r100 else draw_shape_c00c79c_r100)
    }

    /**
     * Shown for hintDataDialogLiveData with the message as its only content.
     */
    private fun showHintDialog(hintMsg: String) {
        CenterActionDialog.CenterActionDialogBuilder(context as Activity)
            .setContent(hintMsg)
            .build()
            .show()
    }

    /**
     * Does nothing unless the context is a MainActivity, whose lifecycle then owns every observer.
     */
    private fun registerLiveDataObservers() {

        if (mViewModel == null) {
            return
        }

        if (context !is MainActivity) {
            return
        }

        val mainActivity: MainActivity = context as MainActivity

        mViewModel?.tradeTypeChangeLiveData?.observe(mainActivity) {
            updateTradeTypeText()
        }

        // A side change updates the header and button, then asks the model for new leverage and a
        // new maximum open volume.
        mViewModel?.buyOrSellChangeLiveData?.observe(mainActivity) {
            updateTradeTypeView(it)
            updateBuySellButton()

            mViewModel?.getLeverageForUnlimit()
            mViewModel?.reCalculateMaxOpen()
        }

        // A product change refreshes the price and volume views, the header and the button, then
        // reloads rules, leverage and fees.
        mViewModel?.productDataChangeLieData?.observe(mainActivity){
            mBinding.openPriceView.onProductChanged(it)
            mBinding.volumeView.refreshAll()

            updateProductState(it)
            updateBuySellButton()

            mViewModel?.reloadUnLimitRuleData()
            mViewModel?.getLeverageForUnlimit()
            mViewModel?.getFees()
        }

        mViewModel?.requestMarginChangeLiveData?.observe(mainActivity){
            updateMarginInfo(it)
        }

        mViewModel?.submitOrderSuccessLiveData?.observe(mainActivity){
            onSubmitOrderSuccess(it)
        }

        mViewModel?.fundLackLiveData?.observe(mainActivity){
            showInsufficientFundsDialog()
        }

        mViewModel?.tokenErrorLiveData?.observe(mainActivity){
            showErrorDialog(it)
        }

        mViewModel?.hintDataDialogLiveData?.observe(mainActivity){
            showHintDialog(it)
        }

        mViewModel?.checkDelayLiveData?.observe(mainActivity){
            showPriceMisquoteDialog()
        }

        mViewModel?.productStateLiveData?.observe(mainActivity){
            mBinding.productInfoView.setProductState(it)

            // A Closed state also clears the values through resetUi before fee visibility is
            // updated.
            if (it == ProductState.Closed) {
                resetUi()
            }

            updateFeeVisibility()
        }

        mViewModel?.leverageChangeDataLiveData?.observe(mainActivity){
            // "--" stays as is; other values are parsed to Int with default 0, so "200" shows as
            // 1:200. Margin, fees and maximum open volume are then recomputed with the new
            // leverage.
            mBinding.tvLeverage.text = if ("--" == it) { "--" } else { "1:${it.parseIntOrDefault(0).formatDecimal(0)}" }
            mViewModel?.getMargin(
                (mViewModel?.inputVolume).ifNull(),
                (mViewModel?.inputPrice).ifNull()
            )
            mViewModel?.getFees()
            mViewModel?.reCalculateMaxOpen()
        }

        mViewModel?.feesChangeLiveData?.observe(mainActivity){
            // A value equal to the current tvFees text leaves the view alone.
            if (it == mBinding.tvFees.text.toString()) {
                return@observe
            }
            mBinding.tvFees.text = (it + " " +  UserSession.getCurrencyType()).normalize(" ")
        }
    }

}
