/*
 * Shows a bottom sheet for choosing the chart display mode (Lite or Pro) and toggling five price
 * lines, reporting line changes through lineSelectListener and the close action through
 * closeListener. Each show() first runs loadLineSettings, which copies
 * KLineSettingHolder.settingData into five boolean fields and, once views exist, into the
 * checkboxes. onCreate binds the layout, styles the labels, and works out the mode from a feature
 * flag plus a stored preference. It then copies the five fields into the checkboxes and wires the
 * click handlers. A mode click stores the choice under select_trading_view_mode and logs an
 * analytics event. A line-row click flips its checkbox, updates the matching field and notifies
 * the listener with a code from 0 to 4.
 */
package cn.com.selnorix.trade.kchart.pop

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.selnorix.R
import cn.com.selnorix.trade.activity.ProductDetailsActivity
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.AnalyticsTracker2
import unnamed.DialogKLineSettingBinding
import unnamed.FeatureFlags
import unnamed.ItemLineSettingBinding
import unnamed.KLineSettingHolder
import unnamed.MapUtils
import unnamed.PairUtils
import unnamed.PreferenceHelper
import unnamed.applyTextStyle

/*
K线设置弹窗
*/
class KLineSettingDialog(context: Context) : BottomPopupView(context) {

    companion object {
        /**
         * chartDisplayMode only ever holds one of these two values. onCreate picks Pro only when
         * FeatureFlags.proModeEnabled is true and the stored select_trading_view_mode is true
         * (true when unset). With the flag off, the dialog opens in Lite even if the stored value
         * is true.
         */
        const val CHART_DISPLAY_MODE_LITE = "chart_display_mode_lite"
        const val CHART_DISPLAY_MODE_PRO = "chart_display_mode_pro"
    }

    /**
     * This is null before onCreate. applyTextViewStyles, loadLineSettings and updateModeIcons all
     * go through binding?.let and do nothing while it is null.
     */
    private var binding: DialogKLineSettingBinding? = null

    // 显示类型
    private var chartDisplayMode: String = "chart_display_mode_lite"

    // 线条显示状态
    private var askLineChecked = false
    /**
     * These flags, together with askLineChecked above, are the dialog's copy of the line states.
     * loadLineSettings fills them from the holder, and each row click keeps them equal to its
     * checkbox.
     */
    private var bidLineChecked = false
    private var positionLineChecked = false
    private var takeProfitLineChecked = false
    private var stopLossLineChecked = false

    // 回调
    private var lineSelectListener: ((Int, Boolean) -> Unit)? = null
    /**
     * Invoked by the close button before dismiss(), so the caller can react while the dialog is
     * still attached.
     */
    private var closeListener: (() -> Unit)? = null

    override fun getImplLayoutId() = R.layout.dialog_k_line_setting

    override fun onCreate() {
        super.onCreate()

        // binding is assigned before applyTextViewStyles and updateModeIcons run, because both
        // read it through binding?.let.
        val b = DialogKLineSettingBinding.bind(popupImplView)
        binding = b

        // 设置各线条文字样式
        applyTextViewStyles()

        // 根据开关显示或隐藏Pro模式入口
        b.tvProMode.visibility = if (FeatureFlags.proModeEnabled) {
            // When the flag is off the Pro entry is hidden, so its click handler cannot run and
            // the mode cannot become Pro from this dialog.
            View.VISIBLE
        } else {
            View.GONE
        }

        // 根据开关和已保存的选择确定显示模式
        chartDisplayMode = if (FeatureFlags.proModeEnabled && PreferenceHelper.getBoolean("select_trading_view_mode", true)) {
            "chart_display_mode_pro"
        } else {
            "chart_display_mode_lite"
        }

        // 更新模式图标
        updateModeIcons(chartDisplayMode)

        // 关闭按钮及模式选择点击事件
        b.btnClose.setOnClickListener { onCloseClick(it) }
        // Both mode handlers log the analytics event on every tap. They persist the choice and
        // redraw the icons only when the mode actually changes.
        b.tvLiteMode.setOnClickListener { onLiteModeClick(it) }
        b.tvProMode.setOnClickListener { onProModeClick(it) }

        // 初始化Lite模式线条设置
        // Ask Price Line
        with(b.layoutAskLine) {
            // The field was filled by loadLineSettings in show(). If the view is created without
            // that call, the field keeps its default of false and the box starts unchecked.
            includeCheckbox.isChecked = askLineChecked
            includeText.text = context.getString(R.string.ask_price_line)
            // The click is taken on the whole row, not the checkbox. The handler flips the
            // checkbox itself and receives this row binding so it can do that.
            root.setOnClickListener { onAskLineClick(this, it) }
        }

        // Bid Price Line
        with(b.layoutBidLine) {
            includeCheckbox.isChecked = bidLineChecked
            includeText.text = context.getString(R.string.bid_price_line)
            root.setOnClickListener { onBidLineClick(this, it) }
        }

        // Open Position Line
        with(b.layoutPositionLine) {
            includeCheckbox.isChecked = positionLineChecked
            includeText.text = context.getString(R.string.open_position_line)
            root.setOnClickListener { onPositionLineClick(this, it) }
        }

        // Take Profit Line
        with(b.layoutTpLine) {
            includeCheckbox.isChecked = takeProfitLineChecked
            includeText.text = context.getString(R.string.take_profit_line)
            root.setOnClickListener { onTakeProfitLineClick(this, it) }
        }

        // Stop Loss Line
        with(b.layoutSlLine) {
            includeCheckbox.isChecked = stopLossLineChecked
            includeText.text = context.getString(R.string.stop_loss_line)
            root.setOnClickListener { onStopLossLineClick(this, it) }
        }
    }

    override fun show(): BasePopupView {
        // 在显示之前重新加载线条设置
        loadLineSettings()
        return super.show()
    }

    private fun applyTextViewStyles() {
        // This is called from onCreate after binding is set. Called earlier, it would style
        // nothing.
        binding?.let { b ->
            // Checkbox文本
            b.layoutAskLine.includeText.applyTextStyle()
            b.layoutBidLine.includeText.applyTextStyle()
            b.layoutPositionLine.includeText.applyTextStyle()
            b.layoutTpLine.includeText.applyTextStyle()
            b.layoutSlLine.includeText.applyTextStyle()
        }
    }

    private fun loadLineSettings() {
        val settings = KLineSettingHolder.settingData

        // 加载Lite模式线条设置
        askLineChecked = settings?.askLineDisplay ?: false
        bidLineChecked = settings?.bidLineDisplay ?: false
        positionLineChecked = settings?.positionLineDisplay ?: false
        takeProfitLineChecked = settings?.tpLineDisplay ?: false
        stopLossLineChecked = settings?.slLineDisplay ?: false

        // While binding is null, only the fields change, and onCreate copies them into the boxes
        // later. Setting isChecked here does not call lineSelectListener, because that listener is
        // only reached through the row click handlers.
        binding?.let { b ->
            b.layoutAskLine.includeCheckbox.isChecked = askLineChecked
            b.layoutBidLine.includeCheckbox.isChecked = bidLineChecked
            b.layoutPositionLine.includeCheckbox.isChecked = positionLineChecked
            b.layoutTpLine.includeCheckbox.isChecked = takeProfitLineChecked
            b.layoutSlLine.includeCheckbox.isChecked = stopLossLineChecked
        }
    }

    private fun updateModeIcons(mode: String) {
        // 切换选中/未选中图标
        binding?.let { b ->
            when (mode) {
                CHART_DISPLAY_MODE_LITE -> {
                    b.tvLiteMode.setCompoundDrawablesRelativeWithIntrinsicBounds(selectDrawable, null, null, null)
                    b.tvProMode.setCompoundDrawablesRelativeWithIntrinsicBounds(unSelectDrawable, null, null, null)
                }
                CHART_DISPLAY_MODE_PRO -> {
                    b.tvProMode.setCompoundDrawablesRelativeWithIntrinsicBounds(selectDrawable, null, null, null)
                    b.tvLiteMode.setCompoundDrawablesRelativeWithIntrinsicBounds(unSelectDrawable, null, null, null)
                }
            }
        }
    }


    /**
     * The first argument is the line code (0 ask, 1 bid, 2 position, 3 take profit, 4 stop loss).
     * The second is the new checked state.
     */
    fun setLineSelectListener(listener: (Int, Boolean) -> Unit) {
        lineSelectListener = listener
    }

    fun setCloseListener(listener: (() -> Unit)?) {
        closeListener = listener
    }

    // 事件处理函数
    private fun onLiteModeClick(it: View) {
        if (chartDisplayMode != CHART_DISPLAY_MODE_LITE) {
            chartDisplayMode = CHART_DISPLAY_MODE_LITE
            // Lite stores false and Pro stores true. This is the value onCreate reads the next
            // time the dialog is created, still gated by the feature flag.
            PreferenceHelper.putBoolean("select_trading_view_mode", false)
            updateModeIcons(chartDisplayMode)
        }
        // trade_kline_display_mode_button_click：显示模式按钮点击埋点，Account_type=账户类型，Mode=选择的模式
        AnalyticsTracker2.getInstance().let {
            val map = MapUtils.of(PairUtils.of("Account_type", ProductDetailsActivity.H4()), PairUtils.of("Mode", "Lite"))
            it.logEvent("trade_kline_display_mode_button_click", map)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    private fun onProModeClick(it: View) {
        if (chartDisplayMode != CHART_DISPLAY_MODE_PRO) {
            chartDisplayMode = CHART_DISPLAY_MODE_PRO
            PreferenceHelper.putBoolean("select_trading_view_mode", true)
            updateModeIcons(chartDisplayMode)
        }
        // trade_kline_display_mode_button_click：显示模式按钮点击埋点，Account_type=账户类型，Mode=选择的模式
        AnalyticsTracker2.getInstance().let {
            val map = MapUtils.of(PairUtils.of("Account_type", ProductDetailsActivity.H4()), PairUtils.of("Mode", "Pro"))
            it.logEvent("trade_kline_display_mode_button_click", map)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    private fun onCloseClick(it: View) {
        closeListener?.invoke()
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    private fun onAskLineClick(b: ItemLineSettingBinding, it: View) {
        // The new state comes from the checkbox, not the field. For example, an unchecked ask box
        // becomes checked, askLineChecked becomes true, and the listener receives (0, true).
        b.includeCheckbox.isChecked = !b.includeCheckbox.isChecked
        askLineChecked = b.includeCheckbox.isChecked
        lineSelectListener?.invoke(0, askLineChecked)
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    private fun onBidLineClick(b: ItemLineSettingBinding, it: View) {
        b.includeCheckbox.isChecked = !b.includeCheckbox.isChecked
        bidLineChecked = b.includeCheckbox.isChecked
        lineSelectListener?.invoke(1, bidLineChecked)
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    private fun onPositionLineClick(b: ItemLineSettingBinding, it: View) {
        b.includeCheckbox.isChecked = !b.includeCheckbox.isChecked
        positionLineChecked = b.includeCheckbox.isChecked
        lineSelectListener?.invoke(2, positionLineChecked)
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    private fun onTakeProfitLineClick(b: ItemLineSettingBinding, it: View) {
        b.includeCheckbox.isChecked = !b.includeCheckbox.isChecked
        takeProfitLineChecked = b.includeCheckbox.isChecked
        lineSelectListener?.invoke(3, takeProfitLineChecked)
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    private fun onStopLossLineClick(b: ItemLineSettingBinding, it: View) {
        b.includeCheckbox.isChecked = !b.includeCheckbox.isChecked
        stopLossLineChecked = b.includeCheckbox.isChecked
        lineSelectListener?.invoke(4, stopLossLineChecked)
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    // 缓存drawable对象，避免重复创建
    private val selectDrawableLazy = lazy {
        // getDrawable can return null. In that case the null is passed on and the icon slot is
        // cleared. The bounds are set to the drawable's intrinsic size.
        ContextCompat.getDrawable(context, R.drawable.right_icon_checkbox_agree_selected)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    }
    /**
     * These lazy delegates are declared last but are set up during construction, so they are ready
     * before onCreate first calls updateModeIcons. Each drawable is then loaded only once per
     * dialog instance.
     */
    private val selectDrawable by selectDrawableLazy

    private val unSelectDrawableLazy = lazy {
        ContextCompat.getDrawable(context, R.drawable.draw_shape_oval_stroke_c661d1d1d_c66ffffff_s14)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    }
    private val unSelectDrawable by unSelectDrawableLazy
}
