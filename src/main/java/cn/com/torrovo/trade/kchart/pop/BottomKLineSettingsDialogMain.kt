/*
 * Builds a bottom-sheet dialog of K-line chart settings: four lists of setting items, a
 * chart-height seek bar, and a one-tap order switch with a disclaimer link. Item clicks become
 * integer codes passed to the listener set through setOnSettingChangedListener: 0–4 for price and
 * order lines, 5–6 for indicators and more, 7–8 for chart modes. onCreateContent preloads settings
 * and reads the vibration preference before setupViews wires the views. While the seek bar is
 * touched, the sheet switches to its transparent look and a timer drives repeated vibrations.
 * Releasing the bar or dismissing the dialog stops that timer.
 */
package cn.com.torrovo.trade.kchart.pop

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.custom.KLineSeekBar
import cn.com.torrovo.common.view.system.LinkSpanTextView
import cn.com.torrovo.data.enums.OneTapState
import cn.com.torrovo.databinding.DialogBottomKLineSettingsBinding
import cn.com.torrovo.widget.dialog.base.BottomDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import java.util.Timer
import java.util.TimerTask
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.KLineSettingCache
import unnamed.KLineSettingItem
import unnamed.PreferenceUtils
import unnamed.SettingsStore
import unnamed.ThemeUtils
import unnamed.UserSession
import unnamed.VibratorUtil

open class BottomKLineSettingsDialogMain(
    context: Context
) : BottomDialog<DialogBottomKLineSettingsBinding>(
    context = context, viewBinding = DialogBottomKLineSettingsBinding::inflate
) {

    /**
     * Resolved once on first access and then reused. It colours the disclaimer link inside
     * disclaimerText.
     */
    open val ce35728: Int by lazy {
        ContextCompat.getColor(context, R.color.ce35728)
    }

    /** 震动控制开关 */
    private var isVibrate = true

    /**
     * The vibrate timer runs on its own background thread, so each vibration is posted through
     * this handler onto the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Called before the dialog dismisses itself, so the callback still runs while the sheet is
     * showing.
     */
    private var confirmClick: (() -> Unit?)? = null

    /**
     * Receives the binding's seek bar rather than the bar passed to the change callback, plus the
     * progress and whether the user made the change.
     */
    private var tickListener: ((KLineSeekBar, Int, Boolean) -> Unit)? = null

    private var disclaimerClick: (() -> Unit?)? = null

    private var onCancel: (() -> Unit?)? = null

    private var onOneTapSwitchClick: ((isOpen: Boolean) -> Unit?)? = null

    /**
     * Non-null only between startVibrateTimer and stopVibrateTimer. Keeping it lets a restart
     * cancel the old timer first.
     */
    private var vibrateTimer: Timer? = null


    /**
     * Used while the seek bar is being dragged. It clears the bar colours to transparent and hides
     * the drag handle, bottom buttons, login tip and disclaimer. The disclaimer is hidden through
     * setTvOneTapDisclaimerVisible, which also hides it when logged out.
     */
    open fun applyTransparentBackground() {
        barConfig.reset()
        barConfig.statusBarColor = ContextCompat.getColor(
            activity, R.color.transparent
        )
        barConfig.navigationBarColor = ContextCompat.getColor(
            activity, R.color.transparent
        )
        barConfig.commit()
        rootBinding.root.setBackgroundResource(R.drawable.draw_shape_c00000000_top_r20)
        rootBinding.dragHandle.visibility = View.GONE
        mContentBinding.bottomLayout.visibility = View.GONE
        mContentBinding.loginTipView.visibility = View.GONE
        setTvOneTapDisclaimerVisible(false)
    }

    /**
     * Undoes applyTransparentBackground. The disclaimer's visibility is recomputed from the stored
     * one-tap state rather than from the switch. The login tip reappears only for a logged-out
     * user; otherwise it keeps the GONE set earlier.
     */
    open fun applyDefaultBackground() {
        barConfig.reset()
        barConfig.statusBarColor = ContextCompat.getColor(
            activity, R.color.transparent
        )
        barConfig.navigationBarColor = shadowBgColor
        barConfig.commit()

        rootBinding.root.setBackgroundResource(R.drawable.draw_shape_cffffff_c1a1d20_top_r20)
        rootBinding.dragHandle.visibility = View.VISIBLE
        mContentBinding.bottomLayout.visibility = View.VISIBLE
        setTvOneTapDisclaimerVisible()

        if (!UserSession.isLoggedIn()) {
            mContentBinding.loginTipView.visibility = View.VISIBLE
        }
    }

    /**
     * Stops the timer on dismiss, so vibrations cannot continue after the sheet closes mid-drag.
     */
    override fun onDismiss() {
        super.onDismiss()
        stopVibrateTimer()
    }

    /**
     * The order matters: settings are preloaded and isVibrate is read before setupViews, so the
     * lists and timer guards see current values. When the preference is missing, vibration
     * defaults to on.
     */
    override fun onCreateContent() {
        super.onCreateContent()
        SettingsStore.preload()
        isVibrate = PreferenceUtils.get("chart_setting_vibrate", true)
        setupViews()
    }

    private fun setupViews() {
        mContentBinding.apply {
            loginTipView.visibility = if (UserSession.isLoggedIn()) View.GONE else View.VISIBLE


            confirmButton.setOnClickListener {
                onConfirmClick(it)
            }
            cancelButton.setOnClickListener {
                onCancelClick(it)
            }

            // The switch starts checked for any stored value other than STANDARD.
            val oneTapState = SpManager.getOneTapOrderSwitch()

            disclaimerText.text = context.getString(R.string.enable_agree_to_x, context.getString(R.string.disclaimer))

            disclaimerText.addLink(
                context.getString(R.string.disclaimer),
                ce35728, false
            ) {
                onDisclaimerClick()
            }
            setTvOneTapDisclaimerVisible()
            // Works together with onOneTapSwitchClick, which treats the switch's current checked
            // state as the old value and negates it.
            oneTapSwitch.setIsAutoChange(false)
            oneTapSwitch.setChecked(oneTapState != OneTapState.STANDARD.value)
            oneTapSwitch.setOnClickListener {
                onOneTapSwitchClick(this, it)
            }

            // 图表设置列表
            val settingsList = getChartSettingList()
            // 图表展示列表
            val displayList = getChartDisplayList()

            // 订单显示列表
            val orderDisplayItems = getOrderDisplayList()

            // 图表模式 列表
            val chartModeItems = getChartModeList()
            // K线图 图表设置 列表
            chartSettingList.submitItems(settingsList)

            // Indicators and More are never toggled here. The items keep the false they were built
            // with, and the click is only forwarded as code 5 or 6.
            chartSettingList.setOnItemClickListener {
                handleChartSettingClick(it)
            }

            // K线图 图表展示 列表
            chartDisplayList.apply {
                submitItems(displayList)
                setOnItemClickListener {
                    handleChartDisplayClick(it)
                }
            }
            // K线图 订单显示设置  列表
            orderDisplayList.apply {
                submitItems(orderDisplayItems)
                setOnItemClickListener {
                    handleOrderDisplayClick(it)
                }
            }
            // K线图 图表模式  列表
            chartModeList.apply {
                submitItems(chartModeItems)
                setOnItemClickListener {
                    handleChartModeClick(it)
                }
            }

            // K线图 高度设置  进度条
            seekBar.apply {
                // The height is restored before the change listener is attached, so this restore
                // does not write back to SpManager or reach tickListener.
                val savedProgress = SpManager.getKlineSettingChartHeight()
                setProgress(savedProgress)
                // The bar's own vibration is turned off. During a drag, vibration comes from this
                // dialog's timer, which obeys isVibrate.
                setNeedVibrate(false)
                setOnSeekBarChangeListener { bar, progress, fromUser ->
                    onSeekBarProgressChanged(seekBar, bar, progress, fromUser)
                }
                setOnTouchStateChangeListener { bar, touching ->
                    onSeekBarTouchStateChanged(bar, touching)
                }
            }
        }
    }

    private fun handleChartSettingClick(ab: KLineSettingItem) {
        notifyChartSettingClicked(ab)
    }

    /**
     * Sends code 5 for Indicators and 6 for More, with the item's checked flag. Any other item
     * type is ignored.
     */
    fun notifyChartSettingClicked(ab: KLineSettingItem) {
        when (ab) {
            is KLineSettingItem.Indicators -> {
                settingChangedListener?.invoke(5, ab.checked)
            }

            is KLineSettingItem.More -> {
                settingChangedListener?.invoke(6, ab.checked)
            }

            else -> {}
        }
    }

    private fun handleChartDisplayClick(ab: KLineSettingItem) {
        val updatedList = toggleChartDisplayItem(ab)
        notifyDisplayItemsChanged(updatedList)
    }

    /**
     * Finds the clicked row by title and replaces it with clickedItem.toggled(); other rows stay
     * as they are. Example: with Ask true and Bid true, clicking Ask submits and returns [Ask
     * false, Bid true].
     */
    fun toggleChartDisplayItem(clickedItem: KLineSettingItem): List<KLineSettingItem> {
        val updatedItems = mContentBinding.chartDisplayList.currentList.map { current ->
            when (current.title) {
                clickedItem.title -> clickedItem.toggled()
                else -> current
            }
        }

        mContentBinding.chartDisplayList.submitItems(updatedItems)
        return updatedItems
    }

    private fun handleOrderDisplayClick(ab: KLineSettingItem) {
        val updatedList = toggleOrderDisplayItem(ab)
        notifyDisplayItemsChanged(updatedList)
    }

    /**
     * Reports every item in the list, not just the one that changed. Ask, bid, open-position,
     * take-profit and stop-loss lines map to codes 0–4, and any other type is skipped. Example:
     * [Ask false, Bid true] gives (0,false) then (1,true).
     */
    fun notifyDisplayItemsChanged(updatedList: List<KLineSettingItem>) {
        updatedList.forEach { item ->
            when (item) {
                is KLineSettingItem.AskLine -> {
                    settingChangedListener?.invoke(0, item.checked)
                }

                is KLineSettingItem.BidLine -> {
                    settingChangedListener?.invoke(1, item.checked)
                }

                is KLineSettingItem.OpenPositionLine -> {
                    settingChangedListener?.invoke(2, item.checked)
                }

                is KLineSettingItem.TakeProfitLine -> {
                    settingChangedListener?.invoke(3, item.checked)
                }

                is KLineSettingItem.StopLoss -> {
                    settingChangedListener?.invoke(4, item.checked)
                }

                else -> {}
            }
        }
    }

    /**
     * Toggles the matching row, then enforces the link between order lines. clickedItem.checked is
     * the value before the click. Turning the open-position line off also clears take-profit and
     * stop-loss. Turning take-profit or stop-loss on also turns the open-position line on.
     * Example: from all true, clicking open position gives [false,false,false]. Then clicking take
     * profit gives [true,true,false].
     */
    fun toggleOrderDisplayItem(clickedItem: KLineSettingItem): List<KLineSettingItem> {
        var updatedItems = mContentBinding.orderDisplayList.currentList.map { current ->
            when (current.title) {
                clickedItem.title -> current.toggled()
                else -> current
            }
        }

        updatedItems = when (clickedItem) {
            is KLineSettingItem.OpenPositionLine -> {
                // 当取消开仓线时，取消止盈、止损线
                if (clickedItem.checked) {
                    updatedItems.map { item ->
                        when {
                            item is KLineSettingItem.TakeProfitLine ->
                                item.copy(checked = false)

                            item is KLineSettingItem.StopLoss ->
                                item.copy(checked = false)

                            else -> item
                        }
                    }
                } else {
                    updatedItems
                }
            }

            is KLineSettingItem.TakeProfitLine, is KLineSettingItem.StopLoss -> {
                // 开启止盈、止损线时，同时开启开仓线
                if (!clickedItem.checked) {
                    updatedItems.map { item ->
                        when {
                            item is KLineSettingItem.OpenPositionLine ->
                                item.copy(checked = true)

                            else -> item
                        }
                    }
                } else {
                    updatedItems
                }
            }

            else -> updatedItems
        }

        mContentBinding.orderDisplayList.submitItems(updatedItems)
        return updatedItems
    }

    private fun handleChartModeClick(ab: KLineSettingItem) {
        notifyChartModeClicked(ab)
    }

    /**
     * Matches by localized title: basic version sends (7,true) and the landscape-only mode sends
     * (8,true). Any other title sends nothing, and the item's checked flag is not used.
     */
    fun notifyChartModeClicked(ab: KLineSettingItem) {
        when (ab.title) {

            context.getString(R.string.basic_version) -> {
                settingChangedListener?.invoke(7, true)
            }

            context.getString(R.string.trading_view_landscape_only) -> {
                settingChangedListener?.invoke(8, true)
            }
        }
    }

    /**
     * 获取图表展示列表
     * @return List<KLineSettingItem> 图表展示列表
     */
    private fun getChartDisplayList(): List<KLineSettingItem> {
        // When the cache has no data, both lines default to shown.
        val instance = KLineSettingCache.data
        val isAskLineShow = instance?.askLineDisplay ?: true
        val isBidLineShow = instance?.bidLineDisplay ?: true
        return listOf(
            KLineSettingItem.AskLine(
                title = context.getString(R.string.ask_price_line),
                checked = isAskLineShow
            ),
            KLineSettingItem.BidLine(
                title = context.getString(R.string.bid_price_line),
                checked = isBidLineShow
            )
        )
    }

    /**
     * 获取图表设置列表
     * @return List<KLineSettingItem> 图表设置列表
     */
    private fun getChartSettingList(): List<KLineSettingItem> {
        // Both entries are fixed: unchecked, with theme icons and a right arrow.
        return listOf(
            KLineSettingItem.Indicators(
                title = context.getString(R.string.title_indicators),
                checked = false,
                icon = ThemeUtils.resolveDrawable(context, R.attr.icon2ChartSettingIndicator),
                showRightArrow = true
            ),
            KLineSettingItem.More(
                title = context.getString(R.string.more),
                checked = false,
                icon = ThemeUtils.resolveDrawable(context, R.attr.icon2ChartSettingMore),
                showRightArrow = true
            )
        )
    }

    /**
     * 获取图表模式列表
     * @return List<KLineSettingItem> 图表模式列表
     */
    private fun getChartModeList(): List<KLineSettingItem> {
        // Both modes start unchecked and have no icon. Their titles must match the strings
        // compared in notifyChartModeClicked.
        return mutableListOf<KLineSettingItem>().apply {
            add(
                KLineSettingItem.ChartMode(
                    title = context.getString(R.string.basic_version), checked = false,
                    icon = null, showRightArrow = true
                )
            )
            add(
                KLineSettingItem.ChartMode(
                    title = context.getString(R.string.trading_view_landscape_only),
                    checked = false,
                    icon = null, showRightArrow = true
                )
            )
        }
    }

    /**
     * 获取订单显示列表
     * @return List<KLineSettingItem> 订单显示列表
     */
    private fun getOrderDisplayList(): List<KLineSettingItem> {
        // With no cached data, all three order lines default to shown, which already satisfies the
        // rule enforced in toggleOrderDisplayItem.
        val instance = KLineSettingCache.data
        val isPositionShow = instance?.positionLineDisplay ?: true
        val isTpShow = instance?.tpLineDisplay ?: true
        val isSlShow = instance?.slLineDisplay ?: true
        return listOf(
            KLineSettingItem.OpenPositionLine(
                title = context.getString(R.string.open_position_line),
                checked = isPositionShow
            ),
            KLineSettingItem.TakeProfitLine(
                title = context.getString(R.string.take_profit_line),
                checked = isTpShow
            ),
            KLineSettingItem.StopLoss(
                title = context.getString(R.string.stop_loss_line),
                checked = isSlShow,
            )
        )
    }

    /**
     * 显示/隐藏一键下单免责声明
     * @param isShow 是否显示
     */
    private fun setTvOneTapDisclaimerVisible(isShow: Boolean? = null) {
        // The disclaimer never shows for a logged-out user. With no argument it shows only while
        // the stored one-tap setting is STANDARD.
        if (!UserSession.isLoggedIn()) {
            mContentBinding.disclaimerText.visibility = View.GONE
            return
        }
        isShow?.let {
            mContentBinding.disclaimerText.visibility =
                if (isShow) View.VISIBLE else View.GONE
        } ?: let {
            mContentBinding.disclaimerText.visibility =
                if (SpManager.getOneTapOrderSwitch() == OneTapState.STANDARD.value) View.VISIBLE else View.GONE
        }
    }

    /**
     * Receives a setting code and a boolean. The code mapping is spread over the notify methods:
     * 0–4 are lines, 5–6 are chart settings, and 7–8 are chart modes.
     */
    private var settingChangedListener: ((Int, Boolean) -> Unit)? = null

    fun setOnSettingChangedListener(listener: (Int, Boolean) -> Unit) {
        settingChangedListener = listener
    }

    fun setOnConfirmListener(listener: () -> Unit) {
        confirmClick = listener
    }

    /**
     * Runs the caller's callback first, then dismisses, then records the click with the analytics
     * auto-track helper.
     */
    private fun onConfirmClick(view: View) {
        confirmClick?.invoke()
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onSeekBarProgressChanged(
        originRoot: KLineSeekBar,
        root: KLineSeekBar,
        progress: Int,
        fromUser: Boolean
    ) {
        // 保存进度条的位置
        SpManager.setKlineSettingChartHeight(progress)
        tickListener?.invoke(originRoot, progress, fromUser)
    }

    private fun onSeekBarTouchStateChanged(
        bar: KLineSeekBar,
        touching: Boolean
    ) {
        // Touch down starts vibration and the transparent look, with a lighter content background.
        // Release reverses all three.
        if (touching) {
            startVibrateTimer()
            applyTransparentBackground()
            mContentBinding.contentBackground.setBackgroundResource(R.drawable.draw_shape_cf8fbff_c272b34)
        } else {
            stopVibrateTimer()
            applyDefaultBackground()
            mContentBinding.contentBackground.setBackgroundResource(R.drawable.draw_shape_cffffff_c1a1d20)
        }
    }

    /**
     * Does nothing when vibration is disabled. Any running timer is stopped first, so at most one
     * exists. The task fires at once and then every 200 ms, each time posting a 10 ms vibration.
     */
    fun startVibrateTimer() {
        if (!isVibrate) return

        stopVibrateTimer()
        vibrateTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    mainHandler.post {
                        VibratorUtil.vibrate(context, 10L)
                    }
                }
            }, 0L, 200L)
        }
    }

    /**
     * Shares the isVibrate guard with startVibrateTimer. Since that flag is set only in
     * onCreateContent, a timer started with it on is cancelled with it on.
     */
    fun stopVibrateTimer() {
        if (!isVibrate) return

        vibrateTimer?.run {
            cancel()
            vibrateTimer = null
        }
    }

    fun setOnSeekBarChangeListener(listener: (KLineSeekBar, Int, Boolean) -> Unit) {
        tickListener = listener
    }

    fun setOnDisclaimerClickListener(listener: () -> Unit) {
        disclaimerClick = listener
    }

    private fun onDisclaimerClick() {
        disclaimerClick?.invoke()
    }

    /**
     * Stored only; nothing in this class invokes it.
     */
    private var newGuideClick: (() -> Unit)? = null

    private var oneTapGuideClick: (() -> Unit)? = null

    /** This dialog's layout has no guide row yet, so nothing calls the listener. */
    fun setOnNewGuideClickListener(listener: () -> Unit) {
        newGuideClick = listener
    }

    /** This dialog's layout has no one-tap guide row yet, so nothing calls the listener. */
    fun setOnOneTapGuideClickListener(listener: () -> Unit) {
        oneTapGuideClick = listener
    }

    /**
     * Unlike confirm, a cancel click does not dismiss the dialog here. Closing is left to the
     * listener or the base class.
     */
    fun setOnCancelListener(listener: () -> Unit) {
        onCancel = listener
    }

    private fun onCancelClick(view: View) {
        onCancel?.invoke()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    fun setOnOneTapSwitchListener(listener: (isOpen: Boolean) -> Unit) {
        this.onOneTapSwitchClick = listener
    }

    private fun onOneTapSwitchClick(
        binding: DialogBottomKLineSettingsBinding,
        view: View
    ) {
        // The new value is the negation of the switch's current state. The callback gets this new
        // value and the disclaimer shows only when it is off, while the switch itself is set only
        // through setOneTapSwitchState.
        val isOneTapSwitchOpen = binding.oneTapSwitch.isChecked.not()
        setTvOneTapDisclaimerVisible(isOneTapSwitchOpen != true)
        onOneTapSwitchClick?.invoke(isOneTapSwitchOpen == true)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * The only path shown that changes the switch's checked state after setup. The disclaimer's
     * visibility is not updated here.
     */
    fun setOneTapSwitchState(isOpen: Boolean) {
        mContentBinding.oneTapSwitch.setChecked(isOpen)
    }

    /**
     * A builder whose createDialog produces a BottomKLineSettingsDialog for the builder's
     * activity.
     */
    abstract class DialogFactory(activity: Activity) :
        BaseDialogBuilder<DialogFactory>(activity) {

        override fun createDialog(context: Context): BaseDialog {
            return BottomKLineSettingsDialog(activity)
        }

        /**
         * Casts the result of the base build() to BottomKLineSettingsDialog, relying on
         * createDialog above to produce that type.
         */
        open fun getDialog(): BottomKLineSettingsDialog {
            return super.build() as BottomKLineSettingsDialog
        }
    }

}
