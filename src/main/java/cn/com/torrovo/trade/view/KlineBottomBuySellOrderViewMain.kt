/*
 * Bottom trading panel for a chart screen, built from one inflated main binding plus three
 * ViewStubs that are filled on demand: lots input, margin info, and a quick-lots list. The host
 * wires behaviour through the setOn… methods, and the view turns clicks, typing and keyboard
 * changes into calls on those callbacks. Readiness is reported through oneTapInflateListener only
 * after both the lots and margin stubs have inflated; if that happens before the host registers a
 * listener, the call is parked in pendingInflateCallback. The quick-lots values live in
 * quickLotsList and are pushed to the adapter only while the list is visible or when the keyboard
 * opens. Margin methods stay no-ops until marginBinding exists.
 */
package cn.com.torrovo.trade.view

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.data.enums.OneTapState
import cn.com.torrovo.trade.data.KlineOneTapOrderBean
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.base.AttachPopupWindow

import unnamed.UserSession
import unnamed.ViewClickUtils
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.enums.PopupPosition
import unnamed.LogUtil
import unnamed.DensityUtil
import unnamed.SpaceItemDecoration
import unnamed.LocaleManager
import unnamed.ThemeUtils
import unnamed.NumberFormatUtils
import unnamed.SimpleTextWatcher
import unnamed.QuickLotsAdapter
import unnamed.OneTapMarginBinding
import unnamed.OneTapLotsBinding
import unnamed.QuickLotsBinding
import unnamed.LayoutPopSwitchOrderTypeBinding
import unnamed.KlineBottomBuySellOrderMainBinding
import unnamed.arrangeBySeparator

/**
 * K线界面交易底部主视图
 * 承载盘口信息、手数输入、保证金信息、快捷手数列表及报价按钮区域
 */
open class KlineBottomBuySellOrderViewMain @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    //region 子视图延迟持有
    // 手数输入区子视图绑定（延迟持有）
    var vsOneTapsLotsBinding: OneTapLotsBinding? = null
    // 保证金信息区子视图绑定（延迟持有）
    private var marginBinding: OneTapMarginBinding? = null
    // 快捷手数列表子视图绑定（延迟持有）
    private var quickLotsBinding: QuickLotsBinding? = null
    // 快捷手数列表适配器
    private val quickLotsAdapter: QuickLotsAdapter = QuickLotsAdapter()
    // 快捷手数数据列表
    private val quickLotsList: MutableList<String> = mutableListOf()
    //endregion

    //region 页面加载状态
    // 各子视图加载状态
    private var lotsInflated = false
    /**
     * Set together with lotsInflated by the stub inflate handlers; notifyIfReady requires both to
     * be true, and neither is ever reset to false.
     */
    private var marginInflated = false
    //endregion

    //region 震动
    // 震动器
    private var vibrator: Vibrator? = null
    //endregion

    //region 资源（懒加载）
    open val draw_shape_stroke_cf44040_solid_cf3f3f4_c20232b_r100: Int by lazy { R.drawable.draw_shape_stroke_cf44040_solid_cf3f3f4_c20232b_r100 }

    /**
     * Declared open so a subclass can replace the default input background, which both
     * onLotsFocusChanged and setQuickHint fall back to.
     */
    open val draw_shape_cf3f3f4_c20232b_r100: Int by lazy { R.drawable.draw_shape_cf3f3f4_c20232b_r100 }

    /**
     * Inflates the main layout into this view itself (this is passed as the parent), so every
     * other binding access relies on it having run first; init touches it before anything else.
     */
    val binding: KlineBottomBuySellOrderMainBinding by lazy { KlineBottomBuySellOrderMainBinding.inflate(LayoutInflater.from(context), this) }

    /**
     * Highlight colour used for the selected entry in the order-style popup and for the
     * medium-risk margin level text.
     */
    open val ce35728: Int by lazy {
        ContextCompat.getColor(context, R.color.ce35728)
    }
    //endregion

    //region 颜色
    private val colorTextDisabled by lazy { ThemeUtils.getAttrColor(context, R.attr.color_c731e1e1e_c61ffffff) }
    /**
     * Text colour of the lots input and its unit while trading is enabled; setTradeButtonsEnabled
     * swaps it for colorTextFaint or colorTextDisabled when trading is disabled.
     */
    private val colorTextAlt by lazy { ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff) }
    private val colorText by lazy { ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cffffff) }
    private val colorTextFaint by lazy { ThemeUtils.getAttrColor(context, R.attr.color_c1f1e1e1e_c1fffffff) }
    private val colorDanger by lazy { ContextCompat.getColor(context, R.color.cf44040) }
    private val colorSafe by lazy { ContextCompat.getColor(context, R.color.c00c79c) }
    private val colorWhite by lazy { ContextCompat.getColor(context, R.color.cffffff) }
    //endregion

    //region 加减按钮图标
    private val icon2Sub by lazy {
        ThemeUtils.getAttrResId(context, R.attr.icon2Sub)
    }
    private val icon2SubDisabled by lazy {
        ThemeUtils.getAttrResId(context, R.attr.icon2SubDisable)
    }
    private val icon2Add by lazy { ContextCompat.getDrawable(context, R.drawable.draw_bitmap2_add_c1e1e1e_cebffffff) }
    private val icon2AddDisabled by lazy { ContextCompat.getDrawable(context, R.drawable.draw_bitmap2_add_ce7e8eb_c535b6d) }
    //endregion

    //region 买卖按钮背景
    private val sellBtnDisabledBg by lazy {
        ContextCompat.getDrawable(context, R.drawable.draw_shape_ce8e8e8_c414348_tl44_tr2_bl44_br2)
    }
    private val buyBtnDisabledBg by lazy {
        ContextCompat.getDrawable(context, R.drawable.draw_shape_ce8e8e8_c414348_tl2_tr44_bl2_br44)
    }
    private val sellBtnBg by lazy {
        ContextCompat.getDrawable(context, R.drawable.selector_kline_sell_btn_bg)
    }
    private val buyBtnBg by lazy {
        ContextCompat.getDrawable(context, R.drawable.selector_kline_buy_btn_bg)
    }
    //endregion

    //region 箭头
    // 箭头下
    private val arrowDown by lazy { R.drawable.draw_bitmap2_expand_down12x12_ca61e1e1e_c99ffffff }
    // 箭头上
    private val arrowUp by lazy { R.drawable.draw_bitmap2_expand_up12x12_ca61e1e1e_c99ffffff }
    //endregion

    //region 与下单逻辑直接相关的监听与回调
    // 卖出按钮点击监听
    private var bidListener: ((Boolean) -> Unit)? = null
    // 买入按钮点击监听
    private var askListener: ((Boolean) -> Unit)? = null
    // 输入框焦点变化监听
    private val focusListener = View.OnFocusChangeListener { view, hasFocus -> onLotsFocusChanged(view, hasFocus) }
    // 手数输入框触摸监听
    private var touchListener: ((MotionEvent) -> Boolean)? = null
    // 手数输入框文字变化监听
    private val eVolumeWatcher by lazy { VolumeWatcher(this) }
    // 加减按钮点击监听
    private var addSubListener: ((Boolean) -> Unit)? = null
    //endregion

    //region 其他监听与回调
    // 下单方式切换监听
    private var orderStyleListener: ((OneTapState) -> Unit)? = null
    // 一键下单视图加载完成回调
    private var oneTapInflateListener: (() -> Unit)? = null
    // 输入框文字变化监听（手数变化）
    private var volumeChangeCallback: (() -> Unit)? = null
    // 子视图加载完成时回调尚未设置，暂存待设置回调时执行
    private var pendingInflateCallback: (() -> Unit)? = null
    //endregion


    /**
     * 初始化
     */
    init {
        // Referencing the lazy binding forces layout inflation here, before initStubs reads the
        // ViewStubs from it.
        binding // 初始化主视图绑定
        // Must run before applyOrderStyle inflates any stub; otherwise the inflate listeners would
        // miss that inflation and the child bindings would stay null.
        initStubs() // 初始化ViewStub加载监听
        bindListeners()// 绑定视图事件监听
        // At construction time the view usually has no layout params yet, so setMarginBottom
        // returns early here; the keyboard handler sets the margin again later.
        setMarginBottom(8)// 设置视图下间距
    }

    /**
     * 初始化ViewStub加载监听
     */
    open fun initStubs() {
        // Registered before any stub can inflate, because setting a ViewStub to VISIBLE inflates
        // it and fires these listeners only once.
        binding.vsQuickLots.setOnInflateListener { _, view -> onQuickLotsInflated(view) }
        binding.vsOneTapsLots.setOnInflateListener { _, view -> onLotsInflated(view) }
        binding.vsMargin.setOnInflateListener { _, view -> onMarginInflated(view) }
        // One-tap mode applies when the stored switch value differs from the STANDARD value and
        // the order style is not locked for the session; a locked style always opens in standard
        // mode.
        val isOneTap = SpManager.getOneTapOrderSwitch() != (OneTapState.STANDARD.value) && !UserSession.isOrderStyleLocked()
        // In one-tap mode this makes the lots and margin stubs visible, which inflates them
        // synchronously. Readiness is therefore usually reached inside the constructor, before any
        // host listener exists.
        applyOrderStyle(isOneTap)
    }

    /**
     * 初始化保证金信息区ViewStub
     */
    private fun onMarginInflated(view: View) {
        // Binds the freshly inflated margin layout; until this runs, resetMarginInfo and
        // updateMarginInfo do nothing.
        marginBinding = OneTapMarginBinding.bind(view)
        // 更新可用保证金标题
        marginBinding?.tvFreeMarginTitle?.text = context.getString(R.string.free_margin) + ":"
        marginInflated = true
        // Readiness requires both stubs, so whichever of the two finishes second is the one that
        // actually triggers the callback.
        notifyIfReady()
    }

    /**
     * 初始化手数输入区ViewStub
     */
    private fun onLotsInflated(inflated: View) {
        // Binds the lots layout so that setInputVolume, getInputVolume, setTradeButtonsEnabled and
        // the keyboard handlers can reach etVolume; before this they fall through their null
        // checks.
        vsOneTapsLotsBinding = OneTapLotsBinding.bind(inflated)
        vsOneTapsLotsBinding?.let { lots ->
            // 绑定输入框监听
            lots.etVolume.addTextChangedListener(eVolumeWatcher)
            lots.etVolume.onFocusChangeListener = focusListener
            // Delegates the touch decision to the host's touchListener through onLotsTouch.
            lots.etVolume.setOnTouchListener { view, event -> onLotsTouch(view, event) }

            // 加减按钮事件
            ViewClickUtils.clickNoRepeat(lots.ivSub) { onAddSubRelease(it) }
            // ivAdd reports true and ivSub reports false through the same addSubListener, so the
            // host tells the direction apart only by that flag.
            ViewClickUtils.clickNoRepeat(lots.ivAdd) { onAddSubPress(it) }
        }
        lotsInflated = true
        notifyIfReady()
    }

    /**
     * 处理加号按钮点击事件
     */
    private fun onAddSubPress(view: View) {
        // Sends true to the add/sub listener, meaning the add button was tapped.
        addSubListener?.invoke(true)
    }

    /**
     * 处理减号按钮点击事件
     */
    private fun onAddSubRelease(view: View) {
        // Sends false to the add/sub listener, meaning the subtract button was tapped.
        addSubListener?.invoke(false)
    }

    /**
     * 处理输入框触摸事件，交由外部监听决定是否消费
     */
    private fun onLotsTouch(view: View, event: MotionEvent): Boolean {
        // With no listener set, the comparison with true yields false, so the EditText still
        // handles the touch itself; it is consumed only when the host returns true.
        return touchListener?.invoke(event) == true
    }

    /**
     * 初始化快捷手数列表ViewStub
     */
    private fun onQuickLotsInflated(view: View) {
        // Runs the first time the keyboard handler makes the quick-lots stub visible; the adapter
        // is attached here, so setQuickLotsDataList cannot show data before that.
        quickLotsBinding = QuickLotsBinding.bind(view)
        quickLotsBinding?.let { quickLots ->
            quickLots.rvQuickLots.layoutManager =
                WrapContentLinearLayoutManager(context, RecyclerView.HORIZONTAL, LocaleManager.isArabic())
            quickLots.rvQuickLots.addItemDecoration(
                SpaceItemDecoration(DensityUtil.dp2px(16), 0, null, 0, DensityUtil.dp2px(16).toInt(), 0, 0)
            )
            quickLots.rvQuickLots.adapter = quickLotsAdapter
            // Tapping this area only closes the keyboard; the keyboard-hidden callback then hides
            // the quick-lots row.
            ViewClickUtils.clickNoRepeat(quickLots.viewHideKeyboard) { onQuickLotsDataBind() }
        }
    }

    /**
     * 收起手数输入框的键盘
     */
    private fun onQuickLotsDataBind() {
        // 收起键盘
        vsOneTapsLotsBinding?.let { KeyboardUtil.hideSoftInput(it.etVolume) }
    }

    /**
     * 输入框文字变化监听器，限制手数输入格式并同步快捷手数选中项
     */
    class VolumeWatcher(private val main: KlineBottomBuySellOrderViewMain) : SimpleTextWatcher() {

        /**
         * Runs after every edit, including setText calls made by this class. Any delete done by
         * limitVolumeInput fires this watcher again, so trimming repeats until the text passes the
         * checks.
         */
        override fun afterTextChanged(edt: Editable) {
            // 限制手数输入格式
            main.limitVolumeInput(edt)
            
            // 通知外部手数变化
            main.volumeChangeCallback?.invoke()
            
            // Re-reads the field after trimming, so the highlight always matches what is actually
            // shown; indexOfFirst gives -1 when no preset equals the text, which clears the
            // selection.
            val s = main.vsOneTapsLotsBinding?.etVolume?.text.toString()
            val index = main.quickLotsList.indexOfFirst { it == s }
            main.quickLotsAdapter.setSelectedIndex(index)
        }
    }

    /**
     * 设置输入框文本
     */
    fun setInputVolume(lotsContent: String) {
        // setText goes through VolumeWatcher, so the input limits, the volume callback and the
        // quick-lots highlight all apply to values set in code as well.
        vsOneTapsLotsBinding?.etVolume?.setText(lotsContent)
        // Moves the cursor to the end; if limitVolumeInput shortened the text, this length can be
        // past the end of the field.
        vsOneTapsLotsBinding?.etVolume?.setSelection(lotsContent.length)
    }

    /**
     * 获取手数输入框文本
     */
    fun getInputVolume(): String = vsOneTapsLotsBinding?.etVolume?.text.toString()


    /**
     * 绑定视图事件监听
     */
    private fun bindListeners() {
        // 系统键盘高度变化监听
        KeyboardUtil.registerSoftInputChangedListener(context as Activity) { keyboardHeight ->
            onKeyboardVisibilityChanged(keyboardHeight)
        }

        // 下单方式切换
        ViewClickUtils.clickNoRepeat(binding.tvOrderStyle) { onOrderStyleClick(it) }
        // 买入按钮
        ViewClickUtils.clickNoRepeat(binding.layoutPrice.clBuy) { onAskButtonClick(it) }
        // 卖出按钮
        ViewClickUtils.clickNoRepeat(binding.layoutPrice.clSell) { onBidButtonClick(it) }

        // 快捷手数点击
        quickLotsAdapter.setOnItemClickListener { _, view, position ->
            onPresetLotsClick(view, position)
        }
    }

    /**
     * 处理键盘显示与隐藏，键盘高度为0时视为隐藏
     */
    private fun onKeyboardVisibilityChanged(keyboardHeight: Int) {
        // A reported height of 0 means the keyboard is hidden: the quick-lots row is hidden, the
        // 8dp bottom gap comes back, and focus is cleared, which runs the formatting in
        // onLotsFocusChanged.
        if (keyboardHeight == 0) {
            binding.vsQuickLots.visibility = View.GONE
            setMarginBottom(8)
            vsOneTapsLotsBinding?.etVolume?.clearFocus()
        } else {
            val currentText = vsOneTapsLotsBinding?.etVolume?.text
            // Places the cursor at the end of the current text, or at 0 when the lots stub has not
            // inflated.
            vsOneTapsLotsBinding?.etVolume?.setSelection(currentText?.length ?: 0)

            // 显示快捷手数视图
            if (quickLotsList.isNotEmpty()) {
                val s = currentText.toString()
                val index = quickLotsList.indexOfFirst { it == s }
                quickLotsAdapter.setSelectedIndex(index)
                // Pushes the list only at this point; setQuickLotsDataList skips the adapter while
                // the row is not visible.
                quickLotsAdapter.setList(quickLotsList)
                setMarginBottom(0)
                // The first time, setting VISIBLE inflates the stub, and onQuickLotsInflated
                // attaches the adapter.
                binding.vsQuickLots.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 设置视图下间距
     */
    private fun setMarginBottom(bottomDp: Int) {
        // Returns without changes when the params are not MarginLayoutParams, including the null
        // params of a view that has no parent yet.
        val layoutParams =
            this.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        layoutParams.bottomMargin = DensityUtil.dp2px(bottomDp).toInt()
        // Assigning the params again is what makes the view apply the new margin.
        this.layoutParams = layoutParams
    }

    /**
     * 手数输入区与保证金信息区均加载完成后通知外部，未设置回调时暂存
     */
    fun notifyIfReady() {
        // Does nothing until both stubs are inflated, so in standard mode, where applyOrderStyle
        // never makes them visible, this never fires.
        if (lotsInflated && marginInflated) {
            if (oneTapInflateListener != null) {
                oneTapInflateListener?.invoke()
            } else {
                // Parks the call until setOnOneTapViewInflateListener assigns the listener and
                // runs this lambda; the lambda reads the field at call time, so it uses whichever
                // listener is set then.
                pendingInflateCallback = {
                    oneTapInflateListener?.invoke()
                }
            }
        }
    }

    /**
     * 设置买卖价差
     */
    fun setBidAskSpread(bid: String, ask: String, spread: String) {
        // Changes the three price labels only through ViewClickUtils.updateText; the values are
        // shown exactly as passed, with no formatting here.
        ViewClickUtils.updateText(binding.layoutPrice.tvBidPrice, bid)
        ViewClickUtils.updateText(binding.layoutPrice.tvAskPrice, ask)
        ViewClickUtils.updateText(binding.layoutPrice.tvSpread, spread)
    }

    /**
     * 触发一次短震动
     */
    fun vibrate() {
        // Any failure while getting or using the vibrator is printed and swallowed, so a tap still
        // reaches the buy or sell callback.
        try {
            if (vibrator == null) {
                // Looked up once and cached; onDetachedFromWindow sets it back to null, so the
                // next call looks it up again.
                vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 the effect-based call is used, a 50 ms pulse at the default
                // amplitude; older versions use the deprecated duration-only overload with the
                // same 50 ms.
                vibrator?.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator?.vibrate(50)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 处理买入按钮点击事件
     */
    private fun onAskButtonClick(view: View) {
        vibrate()
        // The Boolean passed out is whether the one-tap container is visible, which tells the host
        // which order mode the tap happened in.
        askListener?.invoke(binding.oneTapContainer.visibility == View.VISIBLE)
    }

    /**
     * 处理卖出按钮点击事件
     */
    private fun onBidButtonClick(view: View) {
        // Same mode flag as the buy button, taken from oneTapContainer visibility at the moment of
        // the tap.
        vibrate()
        bidListener?.invoke(binding.oneTapContainer.visibility == View.VISIBLE)
    }

    /**
     * 处理快捷手数项点击事件，填入选中的预设值并收起键盘
     */
    private fun onPresetLotsClick(view: View, position: Int) {
        LogUtil.log("KlineBottomBuySellOrderView", "预设手数点击 position:$position")
        // getOrNull guards against a position that is no longer in the adapter's data; in that
        // case only the keyboard is closed.
        val value = quickLotsAdapter.data.getOrNull(position)

        // 设置手数
        if (value != null) {
            quickLotsAdapter.setSelectedIndex(position)
            // This setText passes through VolumeWatcher, which sets the selected index again from
            // the text it finds in the field.
            vsOneTapsLotsBinding?.etVolume?.setText(value)
        }

        // Closing the keyboard leads to a keyboard height of 0, which hides the quick-lots row
        // through onKeyboardVisibilityChanged.
        vsOneTapsLotsBinding?.etVolume?.let { KeyboardUtil.hideSoftInput(it) }
    }

    /**
     * 处理手数输入框焦点变化
     */
    private fun onLotsFocusChanged(v: View, hasFocus: Boolean) {
        // Reformats the text to two decimal places on every focus change, both gaining and losing
        // focus; the resulting setText runs VolumeWatcher and the volume callback again.
        val currentText = vsOneTapsLotsBinding?.etVolume?.text.toString()
        val formatText = NumberFormatUtils.format(currentText, 2, false)
        vsOneTapsLotsBinding?.etVolume?.setText(formatText)

        // 设置背景
        if (hasFocus) {
            // The focused state gets a bordered background; losing focus goes back to the open
            // default, which also replaces any red hint border set by setQuickHint.
            vsOneTapsLotsBinding?.viewVolumeBg?.setBackgroundResource(
                R.drawable.draw_shape_border_c1e1e1e_cebffffff_solid_cf3f3f4_c20232b_r100
            )
        } else {
            vsOneTapsLotsBinding?.viewVolumeBg?.setBackgroundResource(draw_shape_cf3f3f4_c20232b_r100)
        }
    }

    /**
     * 应用下单模式，切换标准下单模式与一键下单模式的 UI 显示状态
     */
    fun applyOrderStyle(isOneTap: Boolean) {
        // Switching to one-tap mode makes both stubs visible; the first time this happens, that
        // inflates them and can trigger the readiness callback.
        if (isOneTap) {
            // 一键下单模式
            binding.oneTapContainer.visibility = View.VISIBLE
            binding.vsOneTapsLots.visibility = View.VISIBLE
            binding.vsMargin.visibility = View.VISIBLE
            binding.tvOrderStyle.text = context.getString(R.string.one_tap)
        } else {
            // 普通下单模式
            binding.oneTapContainer.visibility = View.GONE
            binding.tvOrderStyle.text = context.getString(R.string.standard)
            vsOneTapsLotsBinding?.tvVolumeTip?.visibility = View.GONE
            // Closes the keyboard when leaving one-tap mode, if the lots input exists, since the
            // lots input has just been hidden.
            vsOneTapsLotsBinding?.let { KeyboardUtil.hideSoftInput(it.etVolume) }
        }
        // The switch control is shown only when the order style is not locked, whichever mode was
        // applied.
        binding.tvOrderStyle.visibility = if (UserSession.isOrderStyleLocked()) View.GONE else View.VISIBLE
    }

    /**
     * 处理下单方式切换按钮点击，弹出下单方式选择浮窗
     */
    private fun onOrderStyleClick(view: View) {
        showOrderStylePopup()
    }

    /**
     * 显示下单方式选择浮窗
     */
    fun showOrderStylePopup() {
        // Builds a new popup on every call, since isDestroyOnDismiss is false and nothing keeps
        // the previous instance.
        val popupWindow = AttachPopupWindow.Builder(context as Activity)
            .hasShadowBg(false)
            .hasBlurBg(false)
            .onDismiss {
                // In the Arabic locale the arrow goes on the left; otherwise on the right. On
                // dismiss it points down, and onShow points it up.
                if (LocaleManager.isArabic()) {
                    binding.tvOrderStyle.setCompoundDrawablesWithIntrinsicBounds(arrowDown, 0, 0, 0)
                } else {
                    binding.tvOrderStyle.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowDown, 0)
                }
            }
            .onShow {
                // 从右到左布局时箭头放在左侧
                if (LocaleManager.isArabic()) {
                    binding.tvOrderStyle.setCompoundDrawablesWithIntrinsicBounds(arrowUp, 0, 0, 0)
                } else {
                    binding.tvOrderStyle.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowUp, 0)
                }
            }
            .isClickThrough(false)
            .isDestroyOnDismiss(false)
            .popupPosition(PopupPosition.Top)
            .popupAnimation(PopupAnimation.ScrollAlphaFromBottom)
            .viewBinding { inflater, parent, attachToParent ->
                LayoutPopSwitchOrderTypeBinding.inflate(inflater, parent, attachToParent)
            }
            .atView(binding.tvOrderStyle)
            .offsetY(DensityUtil.dp2px(4).toInt())
            .dismissOnTouchOutside(true)
            .build()

        val popupBinding = popupWindow.getContentViewBinding() as LayoutPopSwitchOrderTypeBinding
        // The highlighted entry comes from the stored switch value, not from the view's current
        // visibility state.
        if (SpManager.getOneTapOrderSwitch() == (OneTapState.STANDARD.value)) {
            // 标准下单
            popupBinding.tvStandard.setTextColor(ce35728)
            popupBinding.tvOneTap.setTextColor(colorText)
        } else {
            // 一键下单
            popupBinding.tvStandard.setTextColor(colorText)
            popupBinding.tvOneTap.setTextColor(ce35728)
        }

        // 标准下单点击
        ViewClickUtils.clickNoRepeat(popupBinding.tvStandard) {
            // Only tells the host which style was picked and closes the popup; the UI changes only
            // if the host then calls applyOrderStyle.
            orderStyleListener?.invoke(OneTapState.STANDARD)
            popupWindow.dismiss()
        }

        // 一键下单点击
        ViewClickUtils.clickNoRepeat(popupBinding.tvOneTap) {
            orderStyleListener?.invoke(OneTapState.ONE_TAP)
            popupWindow.dismiss()
        }
        // Shown anchored 4dp above tvOrderStyle, as set by offsetY and PopupPosition.Top.
        popupWindow.show()
    }

    /**
     * 设置买卖按钮及手数输入区是否可用
     */
    fun setTradeButtonsEnabled(isEnable: Boolean) {
        // The price buttons are always restyled; the lots controls change only if their stub has
        // inflated, so a later inflation starts from the layout's defaults.
        if (isEnable) {
            binding.layoutPrice.clSell.background = sellBtnBg
            binding.layoutPrice.clBuy.background = buyBtnBg
            binding.layoutPrice.tvSellTitle.setTextColor(colorWhite)
            binding.layoutPrice.tvBidPrice.setTextColor(colorWhite)
            binding.layoutPrice.tvBuyTitle.setTextColor(colorWhite)
            binding.layoutPrice.tvAskPrice.setTextColor(colorWhite)
            vsOneTapsLotsBinding?.etVolume?.isEnabled = true
            vsOneTapsLotsBinding?.etVolume?.setTextColor(colorTextAlt)
            vsOneTapsLotsBinding?.tvVolumeUnit?.setTextColor(colorTextAlt)
            vsOneTapsLotsBinding?.ivSub?.setImageResource(icon2Sub)
            vsOneTapsLotsBinding?.ivAdd?.setImageDrawable(icon2Add)
        } else {
            binding.layoutPrice.clSell.background = sellBtnDisabledBg
            binding.layoutPrice.clBuy.background = buyBtnDisabledBg
            binding.layoutPrice.tvSellTitle.setTextColor(colorTextFaint)
            binding.layoutPrice.tvBidPrice.setTextColor(colorTextFaint)
            binding.layoutPrice.tvBuyTitle.setTextColor(colorTextFaint)
            binding.layoutPrice.tvAskPrice.setTextColor(colorTextFaint)
            // Disabling turns off editing of the lots input, while the add/sub buttons keep their
            // click handlers and only get disabled-looking icons.
            vsOneTapsLotsBinding?.etVolume?.isEnabled = false
            vsOneTapsLotsBinding?.etVolume?.setTextColor(colorTextFaint)
            vsOneTapsLotsBinding?.tvVolumeUnit?.setTextColor(colorTextDisabled)
            vsOneTapsLotsBinding?.ivSub?.setImageResource(icon2SubDisabled)
            vsOneTapsLotsBinding?.ivAdd?.setImageDrawable(icon2AddDisabled)
        }
    }

    /**
     * 设置手数输入提示
     */
    fun setQuickHint(hint: Pair<Boolean, String>?) {
        // A null hint leaves the tip and background unchanged; a non-null pair sets visibility
        // from first and text from second.
        hint ?: return
        val isVisible = hint.first
        vsOneTapsLotsBinding?.tvVolumeTip?.visibility = if (isVisible) View.VISIBLE else View.GONE
        vsOneTapsLotsBinding?.tvVolumeTip?.text = hint.second
        if (isVisible) {
            // 显示提示时使用红色描边背景
            vsOneTapsLotsBinding?.viewVolumeBg?.setBackgroundResource(draw_shape_stroke_cf44040_solid_cf3f3f4_c20232b_r100)
        } else {
            // 默认背景
            vsOneTapsLotsBinding?.viewVolumeBg?.setBackgroundResource(draw_shape_cf3f3f4_c20232b_r100)
        }
    }

    /**
     * 重置保证金信息为初始状态（风险等级图标、比例、可用保证金均显示为"--"）
     */
    fun resetMarginInfo() {
        // Does nothing before the margin stub has inflated.
        marginBinding?.let { margin ->
            ViewClickUtils.updateText(margin.tvFreeMargin, "--")
            ViewClickUtils.updateText(margin.tvMarginLevel, "--")
            margin.ivRiskLevel.setImageResource(R.drawable.img_low_risk)
            // Puts the margin level back into the same grey that setMarginLevelColor uses for a
            // zero level.
            ViewClickUtils.updateTextColor(margin.tvMarginLevel, colorTextDisabled)
        }
    }

    /**
     * 刷新保证金信息
     */
    fun updateMarginInfo(orderBean: KlineOneTapOrderBean) {
        // 可用保证金
        setFreeMargin(orderBean)
        // 保证金比例
        setMarginLevel(orderBean)
        // 保证金状态颜色
        setMarginLevelColor(orderBean)
        // 保证金风险状态
        setMarginRiskLevel(orderBean)
    }

    /**
     * 设置可用保证金文字与货币单位
     */
    private fun setFreeMargin(orderBean: KlineOneTapOrderBean) {
        // Joins the UI free margin and the session currency with a space before passing the result
        // to arrangeBySeparator; an empty string is shown if that returns null.
        val freeMargin = ("${orderBean.freeMarginUi} ${UserSession.getCurrency()}").arrangeBySeparator(" ") ?: ""
        marginBinding?.tvFreeMargin?.let { ViewClickUtils.updateText(it, freeMargin) }
    }

    /**
     * 设置保证金比例文本，无持仓时显示"--"
     */
    private fun setMarginLevel(orderBean: KlineOneTapOrderBean) {
        // Shows "--" either when the numeric level is exactly 0.0 or when the UI string is already
        // "--"; otherwise it adds a percent sign to the UI string.
        marginBinding?.tvMarginLevel?.let {
            ViewClickUtils.updateText(
                it,
                if (orderBean.marginLevel == 0.0 || orderBean.marginLevelUi == "--") {
                    "--"
                } else {
                    "${orderBean.marginLevelUi}%"
                }
            )
        }
    }

    /**
     * 根据保证金等级与追缴/止损线对比结果设置保证金状态文字颜色
     */
    private fun setMarginLevelColor(orderBean: KlineOneTapOrderBean) {
        // The level is compared as text: marginLevel.toString() is passed to
        // NumberFormatUtils.compare together with the call and stop-out strings.
        val marginLevel = orderBean.marginLevel
        // 追缴线缺省为0
        var callStr = "0"
        if ("--" != orderBean.marginCall) {
            callStr = orderBean.marginCall ?: "0"
        }
        // 止损线缺省为0
        var stoppedStr = "0"
        if ("--" != orderBean.marginStopOut) {
            stoppedStr = orderBean.marginStopOut ?: "0"
        }
        // 中风险上限
        val stoppedNum = NumberFormatUtils.add(orderBean.marginCall, "100")
        // A zero level means the text is grey, before any threshold check runs.
        if (marginLevel == 0.0) {
            // 无风险
            marginBinding?.tvMarginLevel?.let {
                ViewClickUtils.updateTextColor(it, colorTextDisabled)
            }
        } else if (NumberFormatUtils.compare(marginLevel.toString(), callStr) == 1 &&
            NumberFormatUtils.compare(marginLevel.toString(), stoppedNum) != 1
        ) {
            // 中风险
            marginBinding?.tvMarginLevel?.let {
                ViewClickUtils.updateTextColor(it, ce35728)
            }
        } else if (NumberFormatUtils.compare(marginLevel.toString(), stoppedStr) == 1 &&
            NumberFormatUtils.compare(marginLevel.toString(), callStr) != 1
            || NumberFormatUtils.compare(marginLevel.toString(), stoppedStr) != 1
        ) {
            // 高风险
            marginBinding?.tvMarginLevel?.let {
                ViewClickUtils.updateTextColor(it, colorDanger)
            }
        } else {
            // 无风险
            marginBinding?.tvMarginLevel?.let {
                ViewClickUtils.updateTextColor(it, colorSafe)
            }
        }
    }

    /**
     * 根据保证金比例与追缴/止损线对比结果设置风险状态图标
     */
    private fun setMarginRiskLevel(orderBean: KlineOneTapOrderBean) {
        // The same banding as setMarginLevelColor, but the raw call and stop-out strings go to
        // compare directly, without the "--" and null defaults.
        val level = orderBean.marginLevel
        val callLevel = orderBean.marginCall
        val stopOutLevel = orderBean.marginStopOut
        val stoppedNum = NumberFormatUtils.add(orderBean.marginCall, "100")
        // Zero level gets the low-risk icon, matching the grey text chosen for the same case.
        if (level == 0.0) {
            // 无风险
            marginBinding?.ivRiskLevel?.setImageResource(R.drawable.img_low_risk)
        } else if (NumberFormatUtils.compare(level.toString(), callLevel) == 1 &&
            NumberFormatUtils.compare(level.toString(), stoppedNum) != 1
        ) {
            // 中风险
            marginBinding?.ivRiskLevel?.setImageResource(R.drawable.img_medium_risk)
        } else if (NumberFormatUtils.compare(level.toString(), stopOutLevel) == 1 &&
            NumberFormatUtils.compare(level.toString(), callLevel) != 1
            || NumberFormatUtils.compare(level.toString(), stopOutLevel) != 1
        ) {
            // 高风险
            marginBinding?.ivRiskLevel?.setImageResource(R.drawable.img_high_risk)
        } else {
            // 无风险
            marginBinding?.ivRiskLevel?.setImageResource(R.drawable.img_low_risk)
        }
    }

    /**
     * 限制手数输入：整数部分最多5位，小数部分最多2位
     */
    fun limitVolumeInput(edt: Editable) {
        // At most one character is removed per call; the removal fires the watcher again, which
        // calls this again on the shorter text.
        val text = edt.toString()
        if (text.contains(".")) {
            val index = text.indexOf(".")
            // Text starting with a dot, such as ".5", is left unchanged.
            if (index <= 0) return
            if (text.length - index - 1 > 2) {
                // For "12.345" the dot is at 2 and three decimals follow, so the character at
                // index 5 is removed, giving "12.34".
                edt.delete(index + 3, index + 4)
                return
            }
            if (index > 5) {
                // For "123456.7" the dot is at index 6, so the digit just before it is removed,
                // giving "12345.7".
                if (index - 1 in 0..edt.length && index in 0..edt.length) {
                    edt.delete(index - 1, index)
                }
            }
        } else {
            if (text.length > 5) {
                // Without a dot, "123456" loses its last character and becomes "12345".
                edt.delete(text.length - 1, text.length)
            }
        }
    }

    //region 快捷手数视图管理
    /**
     * 设置快捷手数数据列表
     */
    fun setQuickLotsDataList(quickLots: List<String>) {
        // The presets are always stored, even when the row is hidden, so the keyboard handler can
        // show them later.
        quickLotsList.clear()
        quickLotsList.addAll(quickLots)

        // Also returns when the row has not inflated yet, since a null binding is not VISIBLE.
        if (quickLotsBinding?.rvQuickLots?.visibility != View.VISIBLE) return

        val lotsText = vsOneTapsLotsBinding?.etVolume?.text.toString()
        // The match uses the raw field text, so "1" does not select a preset stored as "1.00".
        val index = quickLots.indexOfFirst { it == lotsText }
        quickLotsAdapter.setSelectedIndex(index)
        quickLotsAdapter.setList(quickLots)
    }
    //endregion

    //region 生命周期管理
    /**
     * 视图从窗口分离时，取消震动器并清理回调引用
     */
    override fun onDetachedFromWindow() {
        // Drops the host callbacks and the cached vibrator so a detached view does not keep
        // calling into the host; touchListener is not cleared here.
        super.onDetachedFromWindow()
        vibrator?.cancel()
        vibrator = null
        // Clearing the parked callback means readiness reached before detaching is not delivered
        // to a listener set afterwards.
        pendingInflateCallback = null
        bidListener = null
        askListener = null
        addSubListener = null
        orderStyleListener = null
        oneTapInflateListener = null
        volumeChangeCallback = null
    }
    //endregion

    //region 回调设置
    fun setOnBidClickListener(onBidClickListener: (isEnable: Boolean) -> Unit) {
        // The Boolean passed to this callback is the one-tap-mode flag computed in
        // onBidButtonClick.
        bidListener = onBidClickListener
    }

    fun setOnAskClickListener(onAskClickListener: (isEnable: Boolean) -> Unit) {
        askListener = onAskClickListener
    }

    fun setOnEtTouchListener(onTouchListener: (event: MotionEvent) -> Boolean) {
        // The callback's return value decides whether the lots input consumes the touch.
        touchListener = onTouchListener
    }

    fun setOnAddSubClickListener(onAddSubClickListener: (isEnable: Boolean) -> Unit) {
        // The callback gets true for the add button and false for the subtract button.
        addSubListener = onAddSubClickListener
    }

    fun setOnSwitchOrderStyleListener(onSwitchOrderStyleListener: (orderStyle: OneTapState) -> Unit) {
        // Receives the style picked in the popup; the host is expected to apply it through
        // applyOrderStyle.
        orderStyleListener = onSwitchOrderStyleListener
    }

    fun setOnOneTapViewInflateListener(inflateListener: () -> Unit) {
        oneTapInflateListener = inflateListener
        // Delivers a readiness that was reached before registration, which is the usual case when
        // the view opens in one-tap mode.
        pendingInflateCallback?.invoke()
    }

    fun setOnVolumeWatcherListener(volumeChangeCallback: () -> Unit) {
        // Called after limitVolumeInput has run on each edit, so the text the host reads is
        // already trimmed.
        this.volumeChangeCallback = volumeChangeCallback
    }
    //endregion
}
