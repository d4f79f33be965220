/*
 * Shows the chart styles as a three-column grid of eight fixed entries. The entry matching the
 * stored type starts out selected, and a tap moves the selection to the tapped entry. The drawer's
 * content is padded on the side it opens from, and the Builder picks that side from the locale
 * language. Every close goes through dismiss(), which first hides a visible keyboard before it
 * closes anything. On close, beforeDismiss() stores the bridge's indicators and sends an analytics
 * event. Touches that land outside the focused view hide the keyboard.
 */
package cn.com.torrovo.trade.kchart.tradingview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.popup.bean.TradingViewSettingData
import cn.com.torrovo.databinding.DialogTradingViewChartTypeSettingBinding
import cn.com.torrovo.trade.activity.KLineActivity
import cn.com.torrovo.trade.bean.TradingViewChartTypeBean
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.base.DrawerDialog
import com.lxj.xpopup.core.BasePopupView
import unnamed.BaseDialogBuilder
import unnamed.DensityUtil
import unnamed.LocaleManager
import com.lxj.xpopup.enums.PopupPosition
import unnamed.TradingViewChartBridge
import unnamed.TradingViewChartTypeAdapter
import unnamed.TradingViewSettingHolder
import unnamed.sensorsAnalysis

/**
 * Drawer listing the TradingView chart styles. A tap applies the style through the bridge, saves
 * it with SpManager and then goes through the close path in dismiss().
 */
@SuppressLint("ViewConstructor")
class TradingViewChartTypeSettingDialog(
    context: Context,
    private val bridge: TradingViewChartBridge?
) : DrawerDialog<DialogTradingViewChartTypeSettingBinding>(
    context,
    DialogTradingViewChartTypeSettingBinding::inflate
) {

    /**
     * Set in onContentCreated from the holder's cached data, or from the defaults when the cache
     * is null, so it is non-null once content is created.
     */
    private var settingData: TradingViewSettingData? = null
    /**
     * Built on first access, which is in initRecyclerView, so the stored type is read only once
     * per dialog. The add order here is the grid order, not numeric order: 9 and 8 come before 2.
     */
    private val typeList: ArrayList<TradingViewChartTypeBean> by lazy {
        ArrayList<TradingViewChartTypeBean>().apply {
            // At most one entry matches this value. If the stored value is not one of 0, 1, 9, 8,
            // 2, 3, 10 or 12, no entry starts selected.
            val type = SpManager.getTradingViewChartType()

            add(
                TradingViewChartTypeBean(
                    type = 0,
                    typeName = context.getString(R.string.bars),
                    typeIcon = R.attr.icon2TradingViewChartSelectBars,
                    isSelected = type == 0
                )
            )
            add(
                TradingViewChartTypeBean(
                    type = 1,
                    typeName = context.getString(R.string.candles),
                    typeIcon = R.attr.icon2TradingViewChartSelectCandles,
                    isSelected = type == 1
                )
            )
            add(
                TradingViewChartTypeBean(
                    type = 9,
                    typeName = context.getString(R.string.hollow_candles),
                    typeIcon = R.attr.icon2TradingViewChartSelectHeikinAshi,
                    isSelected = type == 9
                )
            )
            add(
                TradingViewChartTypeBean(
                    type = 8,
                    typeName = context.getString(R.string.heikin_ashi),
                    typeIcon = R.attr.icon2TradingViewChartSelectHeikinAshi,
                    isSelected = type == 8
                )
            )
            add(
                TradingViewChartTypeBean(
                    type = 2,
                    typeName = context.getString(R.string.line),
                    typeIcon = R.attr.icon2TradingViewChartSelectLine,
                    isSelected = type == 2
                )
            )
            add(
                TradingViewChartTypeBean(
                    type = 3,
                    typeName = context.getString(R.string.area),
                    typeIcon = R.attr.icon2TradingViewChartSelectArea,
                    isSelected = type == 3
                )
            )
            add(
                TradingViewChartTypeBean(
                    type = 10,
                    typeName = context.getString(R.string.baseline),
                    typeIcon = R.attr.icon2TradingViewChartSelectBaseLine,
                    isSelected = type == 10
                )
            )
            add(
                TradingViewChartTypeBean(
                    type = 12,
                    typeName = context.getString(R.string.high_low),
                    typeIcon = R.attr.icon2TradingViewChartSelectHilo,
                    isSelected = type == 12
                )
            )
        }
    }

    /**
     * Only delegates to the base show().
     */
    override fun show(): BasePopupView {
        return super.show()
    }

    override fun onContentCreated() {
        super.onContentCreated()

        // The inset for the drawer's own edge is applied as padding on that edge only, so the
        // other side keeps zero padding.
        if (popupInfo.popupPosition == PopupPosition.Left){
            val deviceSize = DensityUtil.getLeftInset(activity)
            mContentBinding.root.setPadding(deviceSize,0, 0, 0)
        }else{
            val deviceSize = DensityUtil.getRightInset(activity)
            mContentBinding.root.setPadding(0,0, deviceSize, 0)
        }

        // Runs before initRecyclerView, so settingData is filled whenever the grid exists.
        settingData = TradingViewSettingHolder.cachedData ?: TradingViewSettingData.defaultSettings()
        initRecyclerView()
    }

    private fun initRecyclerView() {
        // With three columns the eight entries fill rows of 3, 3 and 2.
        mContentBinding.recyclerView.layoutManager = GridLayoutManager(context, 3)
        val adapter = TradingViewChartTypeAdapter()
        adapter.setData(typeList)
        // Selection is cleared before the tapped entry is marked, so exactly one entry is selected
        // afterward. notifyDataSetChanged redraws all cells because the old selection may be
        // anywhere. The type is saved even when bridge is null.
        adapter.setOnItemClickListener { baseAdapter, view, position ->
            clearSelection()
            val item = baseAdapter.getItem(position) as TradingViewChartTypeBean
            item.isSelected = true
            adapter.notifyDataSetChanged()
            bridge?.setChartType(item.type)
            SpManager.setTradingViewChartType(item.type)

            // If a keyboard is showing, this only hides it and the drawer stays open.
            dismiss()
        }

        mContentBinding.recyclerView.adapter = adapter
    }

    /**
     * Only resets the model flags. Callers must notify the adapter themselves to redraw.
     */
    fun clearSelection() {
        typeList.forEach { it.isSelected = false }
    }

    /**
     * Runs on every close, whether or not a type was tapped, so the indicators are stored and the
     * event is sent even when the user closes without choosing.
     */
    override fun beforeDismiss() {
        super.beforeDismiss()
        bridge?.storeIndicators()

        sensorsAnalysis("trade_kline_pro_horizontal_tools_edit_button_click",
            mapOf("Account_type" to KLineActivity.getAccountType())
        )
    }

    /**
     * The base dismiss() runs only when no soft keyboard is visible.
     */
    override fun dismiss() {
        // With a keyboard visible, the first dismiss() only hides it, and a second call is needed
        // to close the drawer.
        if(KeyboardUtil.isShowing(activity)){
            KeyboardUtil.hideSoftInput(activity)
        }else{
            super.dismiss()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Both touch entry points run the check, so a DOWN that reaches both runs it twice.
        hideKeyboardOnTouchOutside(event)
        return super.onTouchEvent(event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        hideKeyboardOnTouchOutside(ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Acts only on ACTION_DOWN and only when the focused view is attached to a window. Any
     * exception is printed and swallowed, so touch handling still continues to the base class.
     */
    private fun hideKeyboardOnTouchOutside(ev: MotionEvent) {
        try {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                val currentFocus = activity.currentFocus
                if (currentFocus?.windowToken != null && !isTouchInsideView(ev, currentFocus)) {
                    KeyboardUtil.hideSoftInput(this)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns false for a null event or view. The bounds are inclusive: for a view at (100, 200)
     * of size 50×40 the rect is 100..150 by 200..240, and a touch at (150, 240) counts as inside.
     */
    fun isTouchInsideView(ev: MotionEvent?, view: View?): Boolean {
        if (ev == null || view == null) {
            return false
        }

        val x = ev.x
        val y = ev.y

        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val rect = RectF(
            location[0].toFloat(),
            location[1].toFloat(),
            (location[0] + view.width).toFloat(),
            (location[1] + view.height).toFloat()
        )

        return x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom
    }

    /**
     * bridge is null unless setBridge is called, and the dialog accepts a null bridge.
     */
    class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {
        private var bridge: TradingViewChartBridge? = null
        fun setBridge(bridge: TradingViewChartBridge?) = apply {
            this.bridge = bridge
        }

        override fun getGravity(): PopupPosition {
            val locale = LocaleManager.getLocale()
            val lang = locale.language
            // Both the two-letter and the three-letter Arabic codes open the drawer from the left.
            // Every other language opens it from the right.
            if (lang == "ar" || lang == "ara") {
                return PopupPosition.Left
            }
            return PopupPosition.Right
        }

        /**
         * Builds with the builder's activity, not the context it is given.
         */
        override fun createDialog(context: Context): TradingViewChartTypeSettingDialog =
            TradingViewChartTypeSettingDialog(activity, bridge)

        /**
         * The cast holds because createDialog returns this type.
         */
        override fun build(): TradingViewChartTypeSettingDialog =
            super.build() as TradingViewChartTypeSettingDialog
    }
}
