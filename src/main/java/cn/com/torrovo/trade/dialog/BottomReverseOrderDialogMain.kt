/*
 * Shows a bottom sheet for reversing one open position, found by its order id, into the opposite
 * direction at the same volume. onCreateContent loads the matching order from ShareMarketManager
 * into the view model, fills the views, wires the next button and then observes the view model.
 * Tapping next asks the view model to reverse, and its result either closes the sheet or shows a
 * banner. refreshData and the "data_success_order" event keep prices current and close the sheet
 * once the order is gone from the list. The order is stored on the view model, so the view model
 * must be set up before any view code reads it.
 */
package cn.com.torrovo.trade.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cn.com.torrovo.R
import cn.com.torrovo.data.trade.ReverseOpenPositionData
import cn.com.torrovo.page.StickyEvent
import cn.com.torrovo.trade.viewmodel.ReverseOrderDialogViewModel
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.base.BaseMvvmBottomDialog
import unnamed.BannerMessageBuilder
import unnamed.BannerNotifier
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DialogReverseOrderBinding
import org.greenrobot.eventbus.EventBus
import unnamed.OrderTypes
import unnamed.ShareMarketManager
import unnamed.ThemeUtils
import unnamed.UserSession
import unnamed.formatAmount
import unnamed.formatDecimal
import unnamed.formatLabel
import unnamed.ifNull
import unnamed.ifNullOrEmpty
import unnamed.updateText
import unnamed.updateTextColor
import unnamed.withPlusSign

@SuppressLint("ViewConstructor")
open class BottomReverseOrderDialogMain(
    activity: FragmentActivity,
    private val mainOrderId: String,
) : BaseMvvmBottomDialog<DialogReverseOrderBinding, ReverseOrderDialogViewModel>(
    activity,
    activity.getString(R.string.reverse),
    DialogReverseOrderBinding::inflate
),
    View.OnClickListener {

    // region 颜色

    private val c00c79c: Int by lazy {
        // Lazy, so the colour is resolved on first use; tvPnl uses it when profit is zero or
        // above.
        ContextCompat.getColor(activity, R.color.c00c79c)
    }

    /**
     * Read from a theme attribute, so it follows the current theme; tvPnl uses it when closePrice
     * is "-".
     */
    private val color_c1e1e1e_cebffffff: Int by lazy {
        ThemeUtils.getAttrColor(activity, R.attr.color_c1e1e1e_cebffffff)
    }

    /**
     * Declared open so a subclass can override it; tvPnl uses it when profit is below zero.
     */
    open val ce35728: Int by lazy {
        ContextCompat.getColor(activity, R.color.ce35728)
    }

    private val imgAlertOk: Int by lazy {
        ThemeUtils.getAttrResId(activity, R.attr.imgAlertOk)
    }

    private val imgAlertWrong: Int by lazy {
        ThemeUtils.getAttrResId(activity, R.attr.imgAlertWrong)
    }

    // endregion

    /**
     *  获取 viewModel
     */
    override fun createViewModel(): ReverseOrderDialogViewModel {
        // The view model is keyed to myViewModelStoreOwner, so the same owner gets the same
        // instance back, along with its mainOrderId and mainOrderData.
        val viewModel = ViewModelProvider(
            myViewModelStoreOwner
        ).get(ReverseOrderDialogViewModel::class.java)
        return viewModel
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    override fun isLiveEventEnabled(): Boolean {
        return true
    }

    override fun onCreateContent() {
        super.onCreateContent()
        // Must run first, because setupViews and updatePriceInfo both read
        // mViewModel.mainOrderData and do nothing while it is null.
        loadMainOrderData()
        setupViews()
        bindClickListeners()
        observeViewModelLiveData()
    }

    /**
     *  监听 viewModel 数据变化
     */
    fun observeViewModelLiveData() {
        mViewModel.tradePositionReverseOpenPositionLiveData.observe(
            this
        ) {
            // Posted as sticky before either branch runs, so EventBus also hands it to subscribers
            // that register later.
            EventBus.getDefault().postSticky(StickyEvent("main_show_orders_item_open"))
            // In a live session, onReverseResult checks both order statuses before closing.
            // Otherwise the server message is shown, "order_change_success" is posted and the
            // sheet closes whatever the outcome; ifNull covers a null response.
            if (UserSession.isLive()) {
                onReverseResult(it?.data)
            } else {
                BannerNotifier.show(
                    BannerMessageBuilder()
                        .setIcon(R.drawable.icon2_banner_message_state_normal)
                        .setMessage(it?.message().ifNull())
                        .setMode(0)
                        .build()
                )
                EventBus.getDefault().post("order_change_success")
                dismissDialog()
            }
        }

        // The emitted value is ignored; any emission closes the sheet.
        mViewModel.dismissDialogLiveData.observe(this) {
            dismissDialog()
        }
    }

    /**
     * Only the price, current price and PnL rows change here; the labels and direction badges set
     * in setupViews stay as they are.
     */
    override fun refreshData() {
        updatePriceInfo()
    }

    fun bindClickListeners() {
        mContentBinding.tvNext.setOnClickListener(this)
    }

    /**
     *  加载主订单数据
     */
    fun loadMainOrderData() {
        // The id is assigned first because the lookup predicate reads mViewModel.mainOrderId.
        // mainOrderData stays null when no order in the list has that id.
        mViewModel.mainOrderId = mainOrderId
        mViewModel.mainOrderData = ShareMarketManager.getOrderList()
            .firstOrNull { it.orderId == mViewModel.mainOrderId }
    }

    /**
     *  初始化界面
     */
    open fun setupViews() {
        // With no matching order, every view keeps its inflated default.
        val mainOrderData = mViewModel.mainOrderData ?: return

        mContentBinding.tvSymbol.setText(mainOrderData.baseSymbol.ifNull())
        mContentBinding.tvPnlTitle.setText(
            "${activity.getString(R.string.estimated_pnl)} (${UserSession.getCurrency()})".formatLabel(" ")
        )

        mContentBinding.tvReverseSymbol.setText(mainOrderData.baseSymbol.ifNull())
        // 订单类型
        if (OrderTypes.isBuyOrder(mainOrderData.orderType)) {
            // 买
            mContentBinding.tvDirection.text = "B"
            mContentBinding.tvDirection.setTextColor(ContextCompat.getColor(activity, R.color.cebffffff))
            mContentBinding.tvDirection.background =
                ContextCompat.getDrawable(activity, R.drawable.shape_c00c79c_r4)

            // The reverse badge always takes the opposite letter and background to the original: a
            // buy order shows B, then S.
            mContentBinding.tvReverseDirection.text = "S"
            mContentBinding.tvReverseDirection.setTextColor(ContextCompat.getColor(activity, R.color.cebffffff))
            mContentBinding.tvReverseDirection.background =
                ContextCompat.getDrawable(activity, R.drawable.shape_cf44040_r4)

        } else {
            //卖
            mContentBinding.tvDirection.text = "S"
            mContentBinding.tvDirection.setTextColor(ContextCompat.getColor(activity, R.color.cebffffff))
            mContentBinding.tvDirection.background =
                ContextCompat.getDrawable(activity, R.drawable.shape_cf44040_r4)

            mContentBinding.tvReverseDirection.text = "B"
            mContentBinding.tvReverseDirection.setTextColor(ContextCompat.getColor(activity, R.color.cebffffff))
            mContentBinding.tvReverseDirection.background =
                ContextCompat.getDrawable(activity, R.drawable.shape_c00c79c_r4)
        }

        mContentBinding.tvOrderId.text = "#${mainOrderData.orderId.ifNull()}"

        mContentBinding.tvOpenPriceTitle.setText(
            "${activity.getString(R.string.entry_price)} (${
                mainOrderData.priceCurrency
            })".formatLabel(" ")
        )
        mContentBinding.tvCurrentPriceTitle.setText(
            "${activity.getString(R.string.current_price)} (${
                mainOrderData.priceCurrency
            })".formatLabel(" ")
        )
        mContentBinding.tvReverseOpenPriceTitle.setText(
            "${activity.getString(R.string.entry_price)} (${
                mainOrderData.priceCurrency
            })".formatLabel(" ")
        )
        mContentBinding.tvVolumeTitle.setText(
            "${activity.getString(R.string.volume)} (${activity.getString(R.string.lots)})".formatLabel(" ")
        )

        mContentBinding.tvVolume.text = mainOrderData.volumeUI
        mContentBinding.tvReverseVolumeTitle.setText(
            "${activity.getString(R.string.volume)} (${activity.getString(R.string.lots)})".formatLabel(" ")
        )

        // The reverse order reuses the original volume unchanged, so both volume rows show the
        // same value.
        mContentBinding.tvReverseVolume.text = mainOrderData.volumeUI.toString()

        updatePriceInfo()
    }

    fun updatePriceInfo() {
        // A closePrice of "-" is handled as having no quote: current price and PnL show "-" and
        // PnL takes the neutral colour. Otherwise the preformatted UI strings win over values
        // formatted here from the raw fields.
        val mainOrderData = mViewModel.mainOrderData ?: return

        // 入场价格
        mContentBinding.tvOpenPrice.updateText(mainOrderData.openPrice.ifNull())

        //当前价
        mContentBinding.tvCurrentPrice.updateText(
            if ("-" == mainOrderData.closePrice) "-" else
                mainOrderData.currentPriceUI.ifNullOrEmpty(
                    mainOrderData.closePrice.formatDecimal(mainOrderData.digits)
                )
        )

        //盈亏
        mContentBinding.tvPnl.updateText(
            if ("-" == mainOrderData.closePrice) "-" else
                withPlusSign(mainOrderData.profitUI.ifNullOrEmpty(mainOrderData.profit.formatAmount()))
        )

        //颜色
        if ("-" == mainOrderData.closePrice) {
            mContentBinding.tvPnl.updateTextColor(
                color_c1e1e1e_cebffffff
            )
        } else {
            // Zero counts as profit: profit 0.0 gives c00c79c and -1.5 gives ce35728.
            mContentBinding.tvPnl.updateTextColor(
                if (mainOrderData.profit >= 0) c00c79c else ce35728
            )
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvNext -> {
                // Cleared before the request, so showOrderClosedDialogIfNeeded does nothing until
                // the flag is set true again.
                mViewModel.isReceiptNotification = false
                mViewModel.tradePositionReverseOpenPosition()
            }
        }
    }

    fun onReverseResult(tradePositionReverseOpen: ReverseOpenPositionData?) {
        // The sheet closes only when both the close and the open leg report true. Null data, or
        // either status false or null, shows the failure banner and leaves the sheet open for
        // another try.
        if (
            tradePositionReverseOpen?.closeOrderStatus == true &&
            tradePositionReverseOpen.openOrderStatus == true
        ) {
            dismissDialog()
        } else {
            BannerNotifier.show(
                BannerMessageBuilder().setIcon(R.drawable.icon2_banner_message_state_fail)
                    .setMessage(
                        activity.getString(R.string.failed_to_reverse_positions)
                    ).build()
            )
        }
    }

    /* 如果主单已经不存在了，显示提醒弹窗 */
    private fun showOrderClosedDialogIfNeeded() {
        // The closed-order check runs only while this flag is true.
        if (!mViewModel.isReceiptNotification) {
            return
        }
        val orders = ShareMarketManager.getOrderList()
        // The prompt is skipped only when the order id is still in the list. An empty list, or a
        // list without that id, goes on to the prompt.
        if (orders.isNotEmpty() && orders.any { it.orderId == mViewModel.mainOrderId }) {
            return
        }
        // This sheet is dismissed before the centred dialog is built. The OK listener calls
        // dismissDialog on this sheet again.
        dismissDialog()

        // 展示弹窗
        CenterActionDialog.CenterActionDialogBuilder(activity)
            .setContent(activity.getString(R.string.the_original_order_has_been_closed))
            .setSingleButton(true)
            .setSingleButtonText(activity.getString(R.string.ok))
            .setOnSingleButtonListener {
                dismissDialog()
            }
            .build().showDialog()
    }

    /**
     * Only "data_success_order" is acted on; any other string is ignored.
     */
    override fun onMsgEvent(event: String) {
        when (event) {
            "data_success_order" -> {
                showOrderClosedDialogIfNeeded()
            }
        }
    }

    /**
     * setOrderId must be called before build. mainOrderId is lateinit, so createDialog throws
     * UninitializedPropertyAccessException if it was never set.
     */
    abstract class Builder(
        activity: Activity,
    ) : BaseDialogBuilder<Builder>(
        activity
    ) {

        private lateinit var mainOrderId: String

        /**
         * The Context is cast to FragmentActivity, so a builder made with any other activity type
         * fails here with ClassCastException.
         */
        override fun createDialog(activity: Context): BaseDialog {
            return BottomReverseOrderDialog(
                activity = activity as FragmentActivity,
                mainOrderId = mainOrderId
            )
        }

        fun setOrderId(
            orderId: String,
        ): Builder {
            this.mainOrderId = orderId
            return this
        }

        open fun buildDialog(): BottomReverseOrderDialog? {
            // The result of build is cast with a nullable cast, so a null build result comes back
            // as null rather than throwing.
            return build() as BottomReverseOrderDialog?
        }
    }
}
