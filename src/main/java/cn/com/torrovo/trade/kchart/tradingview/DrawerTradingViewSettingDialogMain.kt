/*
 * Shows a side drawer where the user turns chart price lines (ask, bid, take-profit, stop-loss,
 * position) on or off. When the content is created, the line settings are read from
 * TradingViewSettingCache, or from defaults if the cache is empty, and the switches are filled in.
 * Each click flips a status field on that shared settings object in place and logs an analytics
 * event. Before the drawer closes, it asks the bridge to store indicators. Touches outside the
 * focused view hide the soft keyboard, and a dismiss while the keyboard is showing only hides the
 * keyboard.
 */
package cn.com.torrovo.trade.kchart.tradingview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.RectF
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.core.os.bundleOf
import cn.com.torrovo.R
import cn.com.torrovo.common.view.popup.bean.TradingViewSettingData
import cn.com.torrovo.databinding.DialogDrawerTradingViewSettingBinding
import cn.com.torrovo.trade.activity.KLineActivity
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.base.DrawerDialog
import com.lxj.xpopup.core.BasePopupView
import unnamed.AnalyticsTracker
import unnamed.BaseDialogBuilder
import unnamed.DensityUtil
import unnamed.LocaleManager
import com.lxj.xpopup.enums.PopupPosition
import unnamed.TradingViewChartBridge
import unnamed.TradingViewSettingCache

/**
 * The bridge may be null. In that case, closing the drawer skips storing and still logs its event.
 */
@SuppressLint("ViewConstructor")
open class DrawerTradingViewSettingDialogMain(context: Context, val bridge: TradingViewChartBridge?):DrawerDialog<DialogDrawerTradingViewSettingBinding>(context, DialogDrawerTradingViewSettingBinding::inflate) {
    /**
     * Stays null until onContentCreated assigns it. Because every access uses safe calls, clicks
     * before then change nothing and show each switch as off.
     */
    private var tradingViewSetting: TradingViewSettingData? = null

    /**
     * show() resets this to -1. No other code in this class reads it.
     */
    var stillOpenTabIndex: Int = -1

    companion object {

        /**
         * Declared as an extension so the listeners can reach the private setting and tracking
         * members. A status of 1 means on, any other value counts as off, and a toggle only ever
         * writes 0 or 1.
         */
        private fun DrawerTradingViewSettingDialogMain.setClickListener(
            binding: DialogDrawerTradingViewSettingBinding
        ) {
            binding.askLine.setOnClickListener {
                // If the ask entry is null, the safe-call assignment is skipped. The switch is
                // then drawn as off.
                tradingViewSetting?.line?.ask?.status =
                    if (tradingViewSetting?.line?.ask?.status == 1) 0 else 1
                binding.askLine.setSelectedState(tradingViewSetting?.line?.ask?.status == 1)
                trackLineSettingClick("Ask", if (tradingViewSetting?.line?.ask?.status == 1) "On" else "Off")
            }

            binding.bidLine.setOnClickListener {
                tradingViewSetting?.line?.bid?.status =
                    if (tradingViewSetting?.line?.bid?.status == 1) 0 else 1
                binding.bidLine.setSelectedState(tradingViewSetting?.line?.bid?.status == 1)
                trackLineSettingClick("Bid", if (tradingViewSetting?.line?.bid?.status == 1) "On" else "Off")
            }

            binding.takeProfitLine.setOnClickListener {
                // The old state is read once, so the model, the switch and the event all agree.
                // For example, if status is 1, then before is true, status becomes 0, the switch
                // clears and "Off" is logged.
                val before = tradingViewSetting?.line?.tp?.status == 1
                tradingViewSetting?.line?.tp?.status = if (before) 0 else 1
                // Showing the take-profit line also turns the position line on
                if (!before) {
                    binding.positionLine.setSelectedState(true)
                    tradingViewSetting?.line?.position?.status = 1
                }
                binding.takeProfitLine.setSelectedState(!before)
                trackLineSettingClick("Open", if (before) "Off" else "On")
            }

            binding.stopLossLine.setOnClickListener {
                val before = tradingViewSetting?.line?.sl?.status == 1
                tradingViewSetting?.line?.sl?.status = if (before) 0 else 1
                // Showing the stop-loss line also turns the position line on
                if (!before) {
                    binding.positionLine.setSelectedState(true)
                    tradingViewSetting?.line?.position?.status = 1
                }
                binding.stopLossLine.setSelectedState(!before)
                trackLineSettingClick("TP", if (before) "Off" else "On")
            }

            // With the tp and sl handlers, this keeps one rule: take-profit or stop-loss shown
            // implies position shown. Turning position back on does not restore take-profit or
            // stop-loss.
            binding.positionLine.setOnClickListener {
                val before = tradingViewSetting?.line?.position?.status == 1
                tradingViewSetting?.line?.position?.status = if (before) 0 else 1
                // Hiding the position line also hides the take-profit and stop-loss lines
                if (before) {
                    binding.takeProfitLine.setSelectedState(false)
                    tradingViewSetting?.line?.tp?.status = 0
                    binding.stopLossLine.setSelectedState(false)
                    tradingViewSetting?.line?.sl?.status = 0
                }
                binding.positionLine.setSelectedState(!before)
                trackLineSettingClick("SL", if (before) "Off" else "On")
            }
        }

    }

    /**
     * Must run after tradingViewSetting is assigned; otherwise every switch shows as off.
     */
    private fun setLine(binding: DialogDrawerTradingViewSettingBinding) {
        binding.askLine.setContent(context.getString(R.string.ask_price_line))
        binding.askLine.setSelectedState(tradingViewSetting?.line?.ask?.status == 1)
        binding.bidLine.setContent(context.getString(R.string.bid_price_line))
        binding.bidLine.setSelectedState(tradingViewSetting?.line?.bid?.status == 1)
        binding.takeProfitLine.setContent(context.getString(R.string.take_profit_line))
        binding.takeProfitLine.setSelectedState(tradingViewSetting?.line?.tp?.status == 1)
        binding.stopLossLine.setContent(context.getString(R.string.stop_loss_line))
        binding.stopLossLine.setSelectedState(tradingViewSetting?.line?.sl?.status == 1)
        binding.positionLine.setContent(context.getString(R.string.open_position_line))
        binding.positionLine.setSelectedState(tradingViewSetting?.line?.position?.status == 1)
    }

    override fun show(): BasePopupView {
        // Clears any earlier value, so every showing starts from -1.
        if (stillOpenTabIndex != -1) {
            stillOpenTabIndex = -1
        }
        return super.show()
    }

    override fun onContentCreated() {
        super.onContentCreated()
        // Pads the edge facing the screen side the drawer opens from by the system inset, which
        // keeps the content clear of it.
        if (popupInfo.gravity == PopupPosition.Left) {
            mContentBinding.root.setPadding(DensityUtil.getLeftInset(activity), 0, 0, 0)
        } else {
            mContentBinding.root.setPadding(0, 0, DensityUtil.getRightInset(activity), 0)
        }
        // The cached object is used directly, not copied, so toggles change the cache's data until
        // it is stored.
        tradingViewSetting = TradingViewSettingCache.setting ?: TradingViewSettingData.defaultSettings()
        mContentBinding.apply {
            setLine(this)
            setClickListener(this)
        }
    }

    // Hides the keyboard when a touch starts outside the focused view
    private fun hideKeyboardOnTouch(me: MotionEvent) {
        try {
            if (me.action == MotionEvent.ACTION_DOWN) {
                val focus = activity.currentFocus
                if (focus != null && focus.windowToken != null && !isTouchInsideView(me, focus)) {
                    KeyboardUtil.hideSoftInput(this)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both the dispatch path and onTouchEvent call the keyboard check. The check only acts on
     * ACTION_DOWN.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        hideKeyboardOnTouch(ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The rectangle is built from the view's on-screen location plus its size, and its edges count
     * as inside. For a view at (100,200) that is 50×40, x from 100 to 150 and y from 200 to 240
     * match.
     */
    private fun isTouchInsideView(event: MotionEvent?, focus: View?): Boolean {
        if (event == null || focus == null) return false
        val x = event.x
        val y = event.y
        val location = IntArray(2)
        focus.getLocationOnScreen(location)
        val rect = RectF(
            location[0].toFloat(),
            location[1].toFloat(),
            (location[0] + focus.width).toFloat(),
            (location[1] + focus.height).toFloat()
        )
        return x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom
    }



    /**
     * Every line event carries the account type and the fixed mode "Pro-horizontal" along with the
     * line label and the toggle text.
     */
    private fun trackLineSettingClick(selectLine: String, toggle: String) {
        Bundle().apply {
            putString("Account_type", KLineActivity.getAccountType())
            putString("Mode", "Pro-horizontal")
            putString("Line", selectLine)
            putString("Toggle", toggle)
        }.also {
            AnalyticsTracker.logEvent("trade_kline_settings_line_button_click", it)
        }
    }

    /**
     * Stores indicators through the bridge before dismissal goes on, then logs the tools-edit
     * event.
     */
    override fun beforeDismiss() {
        super.beforeDismiss()
        bridge?.storeIndicators()
        AnalyticsTracker.logEvent("trade_kline_pro_horizontal_tools_edit_button_click",  bundleOf("Account_type" to KLineActivity.getAccountType()))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        hideKeyboardOnTouch(event)
        return super.onTouchEvent(event)
    }

    override fun dismiss() {
        // While the keyboard is up, the first call only hides it and the drawer stays. A later
        // call reaches super.dismiss().
        if (KeyboardUtil.isShowing(activity)) {
            KeyboardUtil.hideSoftInput(activity)
        } else {
            super.dismiss()
        }
    }

    /**
     * Builds the drawer from the activity and the bridge given to setBridge. setBridge must be
     * called before build for the bridge to reach the dialog.
     */
    abstract class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {
        private var bridge: TradingViewChartBridge? = null
        /**
         * Casts the result of the base build to the concrete dialog type.
         */
        fun getDialog() = super.build() as DrawerTradingViewSettingDialog

        override fun createDialog(context: Context): DrawerTradingViewSettingDialog {
            return DrawerTradingViewSettingDialog(activity, bridge)
        }

        /**
         * Arabic locales, by language code "ar" or "ara", open the drawer from the left; all
         * others open it from the right.
         */
        override fun getGravity(): PopupPosition {
            val locale = LocaleManager.getLocale()
            return if (locale.language == "ar" || locale.language == "ara") {
                PopupPosition.Left
            } else {
                PopupPosition.Right
            }
        }


        fun setBridge(bridge: TradingViewChartBridge?): Builder {
            this.bridge = bridge
            return this
        }


    }
}
