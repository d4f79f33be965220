/*
 * Runs a drawer popup where the user edits K-line chart settings: the selected main and sub
 * indicator, each indicator's numeric parameters, and which chart lines are shown. On creation it
 * binds the layout and takes the TradingViewSettingData held by KLineSettingHolder, or a default
 * when there is none. It fills the views from that data, then wires listeners that write every
 * change straight back into the same object. Three collapsible panels (main, sub, line) are
 * measured once after layout and squeezed to one pixel. After that they open and close through
 * updatePanelStates, so opening one closes the others. Parameter edits go through the
 * find*ParamTarget methods, which pair an input field with the ListItem of the current indicator,
 * and the values are held within each item's minNum and maxNum.
 */
package cn.com.selnorix.trade.kchart.tradingview

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.core.os.bundleOf
import cn.com.selnorix.R
import cn.com.selnorix.common.view.popup.bean.ListItem
import cn.com.selnorix.common.view.popup.bean.TradingViewSettingData
import cn.com.selnorix.trade.activity.ProductDetailsActivity
import com.blankj.utilcode.util.KeyboardUtils
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.DrawerPopupView
import unnamed.AnalyticsTracker2
import unnamed.FontUtils
import unnamed.KLineSettingHolder
import unnamed.PopupTradingViewSettingBinding
import unnamed.ToastHelper
import unnamed.TradingViewSettingCallback
import unnamed.intIfNull
import unnamed.stringIfNull
import unnamed.toIntSafe

/**
 * The callback is optional and is only notified from i(), through onSettingDismiss.
 */
class TradingViewSettingPopup(context: Context, private val callback: TradingViewSettingCallback?) : DrawerPopupView(context) {
    /**
     * Null until A() binds the inflated layout. Every method reaches views through it with safe
     * calls, so calls made before that do nothing to the UI.
     */
    private var binding: PopupTradingViewSettingBinding? = null

    /**
     * The object every listener edits in place: whatever KLineSettingHolder holds, or a fresh
     * default when the holder has none.
     */
    private var settingData: TradingViewSettingData? = null

    /**
     * Full heights of the three panels, read in setClickListener once the panels have gone through
     * layout. They stay 0 until then and are the target height when animatePanel expands a panel.
     */
    private var mainPanelHeight = 0
    private var subPanelHeight = 0
    private var extraPanelHeight = 0

    /**
     * Indicator shown in each parameter group (main: 0 MA, 1 EMA, 2 BOLL; sub: 0 MACD, 1 KDJ, 2
     * RSI, 3 WR), or -1 before the first selectMainTab or selectSubTab. find*ParamTarget reads
     * these to decide which ListItem a field edits.
     */
    private var mainTabIndex = -1
    private var subTabIndex = -1

    /**
     * Panel last expanded through a set*PanelExpanded call (0 main, 1 sub, 2 line), or -1 when
     * none is tracked as open. updatePanelStates compares against it to decide whether to open,
     * toggle shut or leave a panel.
     */
    private var openPanelIndex = -1

    /**
     * Panel index a caller asks to have reopened. The first of G() or the restoreView post to see
     * it resets it to -1. It is passed as both arguments to updatePanelStates, so that panel is
     * opened rather than toggled shut.
     */
    var stillOpenTabIndex = -1

    override fun A() {
        super.A()

        binding = PopupTradingViewSettingBinding.bind(popupImplView)

        settingData = KLineSettingHolder.tradingViewSettingData ?: TradingViewSettingData.createDefault()

        // The tab and line setters run before setClickListener, so their initial setText and
        // isChecked calls fire no text watchers, checked-change listeners or analytics events.
        // Moving setClickListener earlier would log events and rewrite items during setup.
        binding?.let {
            setMainTab(it)
            setSubTab(it)
            setLine(it)
            setClickListener(it)
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_trading_view_setting_new
    }

    /**
     * Besides super.i(), notifies the optional callback and logs an analytics event tagged with
     * the account type from ProductDetailsActivity.
     */
    override fun i() {
        super.i()
        callback?.onSettingDismiss()
        AnalyticsTracker2.getInstance().logEvent(
            "trade_kline_pro_horizontal_tools_edit_button_click",
            bundleOf("Account_type" to ProductDetailsActivity.getAccountType())
        )
    }

    override fun n() {
        // When KeyboardUtils.h reports true for the host activity, KeyboardUtils.e is called
        // instead and super.n() is skipped for this call.
        if (KeyboardUtils.h(activity)) KeyboardUtils.e(activity) else super.n()
    }

    override fun G(): BasePopupView {
        // A panel requested through stillOpenTabIndex is reopened before super.G() runs, but only
        // once the layout is bound. Clearing the field first stops the restoreView post from
        // handling the same request again.
        if (stillOpenTabIndex != -1 && binding != null) {
            val index = stillOpenTabIndex
            stillOpenTabIndex = -1
            updatePanelStates(index, index)
        }
        return super.G()
    }

    /**
     * Each touch reaching the popup goes through the outside-touch check first. The returned value
     * comes only from the normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        hideKeyboardOnOutsideTouch(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        hideKeyboardOnOutsideTouch(event)
        return super.onTouchEvent(event)
    }

    /**
     * Acts only on ACTION_DOWN, and only while the activity has a focused view that still has a
     * window token. If the press lands outside that view, KeyboardUtils.f is called with this
     * popup. Any exception is printed and swallowed, so touch handling continues.
     */
    fun hideKeyboardOnOutsideTouch(event: MotionEvent) {
        try {
            if (event.action == MotionEvent.ACTION_DOWN) {
                val focused = activity.currentFocus ?: return
                if (focused.windowToken != null && !isTouchInsideView(event, focused))
                    KeyboardUtils.f(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Compares the event's x and y with the view's rectangle from getLocationOnScreen, edges
     * included. Example: a 50x40 view at screen (100, 200) contains x in 100..150 and y in
     * 200..240. A null event or view gives false.
     */
    fun isTouchInsideView(event: MotionEvent?, view: View?): Boolean {
        if (event == null || view == null) return false
        val x = event.x
        val y = event.y
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return x >= location[0] && x <= location[0] + view.width
                && y >= location[1] && y <= location[1] + view.height
    }

    private fun setClickListener(binding: PopupTradingViewSettingBinding) {
        // Each post runs after the panel has gone through layout. It records the panel's full
        // height for later expansion, then collapses the panel to one pixel.
        binding.mainPanel.post {
            mainPanelHeight = binding.mainPanel.measuredHeight
            setVisibleGone(binding.mainPanel)
        }
        binding.subPanel.post {
            subPanelHeight = binding.subPanel.measuredHeight
            setVisibleGone(binding.subPanel)
        }
        binding.linePanel.post {
            extraPanelHeight = binding.linePanel.measuredHeight
            setVisibleGone(binding.linePanel)
        }

        // Queued after the three measurement posts, so the stored heights are set before a
        // requested panel is reopened here. The field is cleared first so G() does not repeat the
        // request.
        binding.restoreView.post {
            if (stillOpenTabIndex != -1) {
                val tabIndex = stillOpenTabIndex
                stillOpenTabIndex = -1
                updatePanelStates(tabIndex, tabIndex)
            }
        }

        // The arrow and the header both go through updatePanelStates(0) with no previous index.
        // That closes the main panel if it is the open one, otherwise opens it and closes the
        // rest; the sub and line pairs below do the same.
        binding.mainArrow.setOnClickListener {
            updatePanelStates(0)
        }

        binding.mainTabHeader.setOnClickListener {
            updatePanelStates(0)
        }

        binding.subTabHeader.setOnClickListener {
            updatePanelStates(1)
        }

        binding.subToggle.setOnClickListener {
            updatePanelStates(1)
        }

        binding.linePanelToggle.setOnClickListener {
            updatePanelStates(2)
        }

        binding.extraPanelToggle.setOnClickListener {
            updatePanelStates(2)
        }

        // Each line checkbox writes 1 or 0 to its status in settingData.line and logs the toggle
        // under the label given to trackLineSettingClick. The write is skipped silently if any
        // link in the chain is null.
        binding.askCheckBox.setOnCheckedChangeListener { _, isChecked ->
            settingData?.line?.ask?.status = if (isChecked) 1 else 0
            trackLineSettingClick("Ask", if (isChecked) "On" else "Off")
        }

        binding.bidCheckBox.setOnCheckedChangeListener { _, isChecked ->
            settingData?.line?.bid?.status = if (isChecked) 1 else 0
            trackLineSettingClick("Bid", if (isChecked) "On" else "Off")
        }

        binding.tpCheckBox.setOnCheckedChangeListener { _, isChecked ->
            settingData?.line?.tp?.status = if (isChecked) 1 else 0
            trackLineSettingClick("Open", if (isChecked) "On" else "Off")
        }

        binding.slCheckBox.setOnCheckedChangeListener { _, isChecked ->
            settingData?.line?.sl?.status = if (isChecked) 1 else 0
            trackLineSettingClick("TP", if (isChecked) "On" else "Off")
        }

        binding.positionCheckBox.setOnCheckedChangeListener { _, isChecked ->
            settingData?.line?.position?.status = if (isChecked) 1 else 0
            trackLineSettingClick("SL", if (isChecked) "On" else "Off")
        }

        // Minus and plus buttons step parameters 1–3 of the current main indicator by one, and
        // each field's watcher validates typed text. Both paths write ListItem.num, and the
        // setText in stepMainParam also fires that field's watcher.
        binding.mainGroup.apply {
            decrease1.setOnClickListener {
                stepMainParam(0, false)
            }
            decrease2.setOnClickListener {
                stepMainParam(1, false)
            }
            decrease3.setOnClickListener {
                stepMainParam(2, false)
            }
            increase1.setOnClickListener {
                stepMainParam(0, true)
            }
            increase2.setOnClickListener {
                stepMainParam(1, true)
            }
            increase3.setOnClickListener {
                stepMainParam(2, true)
            }

            value1.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(editable: Editable?) = applyMainParamText(0, editable)
            })

            value2.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(editable: Editable?) = applyMainParamText(1, editable)
            })

            value3.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(editable: Editable?) = applyMainParamText(2, editable)
            })

            // selectMainTab calls updateCheckedBoxes again with the same result. The analytics
            // label is fixed per tab.
            tab1.setOnClickListener {
                updateCheckedBoxes(it.id, tab1, tab2, tab3)
                selectMainTab(0)
                trackIndicatorClick("Main", "MA")
            }
            tab2.setOnClickListener {
                updateCheckedBoxes(it.id, tab1, tab2, tab3)
                selectMainTab(1)
                trackIndicatorClick("Main", "EMA")
            }
            tab3.setOnClickListener {
                updateCheckedBoxes(it.id, tab1, tab2, tab3)
                selectMainTab(2)
                trackIndicatorClick("Main", "BOLL")
            }
        }

        // Same wiring as the main group, bound to the sub indicator through stepSubParam and
        // applySubParamText, with four tabs.
        binding.subGroup.apply {
            decrease1.setOnClickListener {
                stepSubParam(0, false)
            }
            decrease2.setOnClickListener {
                stepSubParam(1, false)
            }
            decrease3.setOnClickListener {
                stepSubParam(2, false)
            }
            increase1.setOnClickListener {
                stepSubParam(0, true)
            }
            increase2.setOnClickListener {
                stepSubParam(1, true)
            }
            increase3.setOnClickListener {
                stepSubParam(2, true)
            }

            value1.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(editable: Editable?) = applySubParamText(0, editable)
            })

            value2.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(editable: Editable?) = applySubParamText(1, editable)
            })

            value3.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(editable: Editable?) = applySubParamText(2, editable)
            })

            tab1.setOnClickListener {
                updateCheckedBoxes(it.id, tab1, tab2, tab3, tab4)
                selectSubTab(0)
                trackIndicatorClick("Sub", "MACD")
            }
            tab2.setOnClickListener {
                updateCheckedBoxes(it.id, tab1, tab2, tab3, tab4)
                selectSubTab(1)
                trackIndicatorClick("Sub", "KDJ")
            }
            tab3.setOnClickListener {
                updateCheckedBoxes(it.id, tab1, tab2, tab3, tab4)
                selectSubTab(2)
                trackIndicatorClick("Sub", "RSI")
            }
            tab4.setOnClickListener {
                updateCheckedBoxes(it.id, tab1, tab2, tab3, tab4)
                selectSubTab(3)
                trackIndicatorClick("Sub", "WR")
            }
        }
    }

    /**
     * Only a status of exactly 1 checks a box, so 0, any other number or a null chain leaves it
     * unchecked.
     */
    private fun setLine(binding: PopupTradingViewSettingBinding) {
        binding.askCheckBox.isChecked = settingData?.line?.ask?.status == 1
        binding.bidCheckBox.isChecked = settingData?.line?.bid?.status == 1
        binding.tpCheckBox.isChecked = settingData?.line?.tp?.status == 1
        binding.slCheckBox.isChecked = settingData?.line?.sl?.status == 1
        binding.positionCheckBox.isChecked = settingData?.line?.position?.status == 1
    }

    /**
     * The main group reuses a four-tab layout for three indicators, so tab4 is hidden.
     * selectMainTab restores the saved choice from mainSelectedIndex.
     */
    private fun setMainTab(binding: PopupTradingViewSettingBinding) {
        binding.mainGroup.tab1.text = context.getString(R.string.ma)
        binding.mainGroup.tab2.text = context.getString(R.string.ema)
        binding.mainGroup.tab3.text = context.getString(R.string.boll)
        binding.mainGroup.tab4.visibility = View.GONE
        selectMainTab(settingData?.mainSelectedIndex.intIfNull())
        // Tab position 0 shows the parameter editor and every other position shows the indicator
        // introduction.
        binding.mainTabLayout.setOnTabSelectedListener { position ->
            if (position == 0) {
                binding.mainGroup.root.visibility = View.VISIBLE
                binding.mainIntro.root.visibility = View.GONE
            } else {
                binding.mainGroup.root.visibility = View.GONE
                binding.mainIntro.root.visibility = View.VISIBLE
            }
        }
    }

    private fun setSubTab(binding: PopupTradingViewSettingBinding) {
        binding.subGroup.tab1.text = context.getString(R.string.macd)
        binding.subGroup.tab2.text = context.getString(R.string.kdj)
        binding.subGroup.tab3.text = context.getString(R.string.rsi)
        binding.subGroup.tab4.text = context.getString(R.string.wr)
        selectSubTab(settingData?.subSelectedIndex.intIfNull())
        binding.subTabLayout.setOnTabSelectedListener { position ->
            if (position == 0) {
                binding.subGroup.root.visibility = View.VISIBLE
                binding.subIntro.root.visibility = View.GONE
            } else {
                binding.subGroup.root.visibility = View.GONE
                binding.subIntro.root.visibility = View.VISIBLE
            }
        }
    }

    // Collapses a panel by shrinking it to a height of one pixel
    private fun setVisibleGone(view: View?) {
        val params = view?.layoutParams
        // One pixel rather than zero matches the height animatePanel starts from when expanding.
        params?.height = 1
        view?.layoutParams = params
    }

    /**
     * Logs an indicator choice with the current account type and a fixed Mode of "Pro-horizontal".
     * The shown callers pass "Main" or "Sub" as category.
     */
    fun trackIndicatorClick(category: String, indicator: String) {
        AnalyticsTracker2.getInstance().logEvent(
            "trade_kline_indicators_button_click", Bundle().apply {
                putString("Account_type", ProductDetailsActivity.getAccountType())
                putString("Mode", "Pro-horizontal")
                putString("Category", category)
                putString("Indicators", indicator)
            }
        )
    }

    /**
     * Uses the same fixed fields as trackIndicatorClick, plus the line label and "On" or "Off".
     */
    fun trackLineSettingClick(line: String, toggle: String) {
        AnalyticsTracker2.getInstance().logEvent(
            "trade_kline_settings_line_button_click", Bundle().apply {
                putString("Account_type", ProductDetailsActivity.getAccountType())
                putString("Mode", "Pro-horizontal")
                putString("Line", line)
                putString("Toggle", toggle)
            }
        )
    }

    /**
     * Index 0 picks the main panel, 1 the sub panel, and any other index the line panel. Expanding
     * animates from 1 pixel to the stored full height, and collapsing runs the other way; e.g. a
     * main panel measured at 600 goes 1 to 600. If the measurement post has not run yet the stored
     * height is 0, so expanding runs 1 to 0. Each frame writes the animated Int, through its
     * string form, to layoutParams.height, and exceptions are printed and dropped.
     */
    fun animatePanel(panelIndex: Int, isExpanding: Boolean) {
        try {
            val view = when (panelIndex) {
                0 -> binding?.mainPanel
                1 -> binding?.subPanel
                else -> binding?.linePanel
            }

            val startHeight = if (isExpanding) 1 else
                when (panelIndex) {
                    0 -> mainPanelHeight
                    1 -> subPanelHeight
                    else -> extraPanelHeight
                }

            val endHeight = if (isExpanding)
                when (panelIndex) {
                    0 -> mainPanelHeight
                    1 -> subPanelHeight
                    else -> extraPanelHeight
                }
            else 1

            ValueAnimator.ofInt(startHeight, endHeight).apply {
                addUpdateListener { updateEvent ->
                    val params = view?.layoutParams
                    params?.height = updateEvent.animatedValue.toString().toIntSafe()
                    view?.layoutParams = params
                }
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Expanding sets the arrow to 0 degrees, records this panel as openPanelIndex and animates it
     * open. Collapsing turns the arrow to 180 and drops the height to one pixel at once, without
     * touching openPanelIndex; updatePanelStates resets that index itself.
     */
    fun setMainPanelExpanded(isExpanded: Boolean) {
        if (isExpanded) {
            binding?.mainArrow?.rotation = 0f
            openPanelIndex = 0
            animatePanel(0, true)
        } else {
            binding?.mainArrow?.rotation = 180f
            setVisibleGone(binding?.mainPanel)
        }
    }

    /**
     * Same pattern as the main panel, rotating subTabHeader and recording index 1.
     */
    fun setSubPanelExpanded(isExpanded: Boolean) {
        if (isExpanded) {
            binding?.subTabHeader?.rotation = 0f
            openPanelIndex = 1
            animatePanel(1, true)
        } else {
            binding?.subTabHeader?.rotation = 180f
            setVisibleGone(binding?.subPanel)
        }
    }

    /**
     * Same pattern for the line panel, rotating linePanelToggle and recording index 2.
     */
    fun setLinePanelExpanded(isExpanded: Boolean) {
        if (isExpanded) {
            binding?.linePanelToggle?.rotation = 0f
            openPanelIndex = 2
            animatePanel(2, true)
        } else {
            binding?.linePanelToggle?.rotation = 180f
            setVisibleGone(binding?.linePanel)
        }
    }

    // Opens the target panel; the currently open one is closed unless it is the panel to keep open
    fun updatePanelStates(targetIndex: Int, previousIndex: Int = -1) {
        // Example: with main open (openPanelIndex 0), updatePanelStates(1) closes main and resets
        // the index to -1. Sub then sees -1, expands and sets the index to 1, and line sees 1 and
        // is collapsed. Calling updatePanelStates(0) while main is open closes main and leaves all
        // three closed. When previousIndex equals the open panel, that panel is left as it is.
        if (openPanelIndex != 0) {
            setMainPanelExpanded(targetIndex == 0)
        } else if (previousIndex != 0) {
            openPanelIndex = -1
            setMainPanelExpanded(false)
        }

        if (openPanelIndex != 1) {
            setSubPanelExpanded(targetIndex == 1)
        } else if (previousIndex != 1) {
            openPanelIndex = -1
            setSubPanelExpanded(false)
        }

        if (openPanelIndex != 2) {
            setLinePanelExpanded(targetIndex == 2)
        } else if (previousIndex != 2) {
            openPanelIndex = -1
            setLinePanelExpanded(false)
        }
    }

    /**
     * Checks only the box whose id equals checkedId and unchecks the rest. The checked box gets
     * the semi-bold font and the others the regular one, so the boxes act as a single-choice
     * group.
     */
    fun updateCheckedBoxes(checkedId: Int, vararg boxes: CheckBox) {
        for (box in boxes) {
            val isChecked = box.id == checkedId
            box.isChecked = isChecked
            box.typeface = FontUtils.getFont(context, if (isChecked) R.font.at_hauss_semi_bold else R.font.at_hauss_retina)
        }
    }

    /**
     * Pairs field index 0–2 with child1–child3 of the indicator chosen by mainTabIndex. BOLL has
     * no third entry, so index 2 under BOLL gives a null item, as do an index outside 0–2 and an
     * unset tab index. Callers treat a null half of the pair as nothing to do.
     */
    fun findMainParamTarget(index: Int): Pair<EditText?, ListItem?> {
        val mainSettings = settingData?.main
        val editText = when (index) {
            0 -> binding?.mainGroup?.value1
            1 -> binding?.mainGroup?.value2
            2 -> binding?.mainGroup?.value3
            else -> null
        }

        val item = when (index) {
            0 -> when (mainTabIndex) {
                0 -> mainSettings?.ma?.child1
                1 -> mainSettings?.ema?.child1
                2 -> mainSettings?.boll?.child1
                else -> null
            }

            1 -> when (mainTabIndex) {
                0 -> mainSettings?.ma?.child2
                1 -> mainSettings?.ema?.child2
                2 -> mainSettings?.boll?.child2
                else -> null
            }

            2 -> when (mainTabIndex) {
                0 -> mainSettings?.ma?.child3
                1 -> mainSettings?.ema?.child3
                else -> null
            }

            else -> null
        }

        return editText to item
    }

    /**
     * Reads the number from the field rather than from item.num and moves it by one. It applies
     * the new value only if it stays within maxNum going up or minNum going down. Example: with
     * maxNum 20 and the field showing 20, pressing plus changes nothing. The field gets focus
     * whether or not the value changed.
     */
    fun stepMainParam(index: Int, increase: Boolean) {
        val (editText, item) = findMainParamTarget(index)
        if (editText == null || item == null) return

        val current = editText.text.toString().toIntSafe()
        val updated = if (increase) current + 1 else current - 1

        if (increase) {
            if (updated <= item.maxNum) {
                item.num = updated
                editText.setText(updated.toString())
                editText.setSelection(editText.text.length)
            }
        } else {
            if (updated >= item.minNum) {
                item.num = updated
                editText.setText(updated.toString())
                editText.setSelection(editText.text.length)
            }
        }

        editText.requestFocus()
    }

    /**
     * Runs from the field's afterTextChanged. An out-of-range number is replaced by item.default
     * and the field is rewritten: typing 999 with maxNum 500 and default 20 stores 20. That
     * setText re-enters this method with 20, which, when the default lies in range, is simply
     * stored again. An empty field is also rewritten, so it is never left empty.
     */
    fun applyMainParamText(index: Int, editable: Editable?) {
        val (editText, item) = findMainParamTarget(index)
        if (editText == null || item == null || editable == null) return

        if (editable.toString().isNotEmpty()) {
            val value = editable.toString().toIntSafe()
            val resolved = when {
                value > item.maxNum -> item.default
                value < item.minNum -> item.default
                else -> value
            }

            if (value > item.maxNum || value < item.minNum) {
                editText.setText(resolved.toString())
                editText.setSelection(editText.text.length)
            }
            item.num = resolved
            return
        }

        // An empty field stores 0 when minNum is 0; otherwise it stores the default and shows a
        // toast. The setText below re-enters the watcher with non-empty text, so this branch runs
        // once per clearing.
        if (item.minNum == 0) {
            item.num = 0
        } else {
            item.num = item.default
            ToastHelper.show(context.getString(R.string.the_required_param_empty))
        }

        editText.setText(item.num.toString())
        editText.setSelection(editText.text.length)
    }

    /**
     * mainTabIndex is set before any setText. Each setText fires the field's watcher, which goes
     * through findMainParamTarget, and without this order the shown numbers would be written into
     * the previous indicator's items. BOLL hides row3 with INVISIBLE, which keeps its space, and
     * leaves label3 and value3 as they were. A position outside 0–2 only updates mainTabIndex.
     */
    fun selectMainTab(position: Int) {
        mainTabIndex = position
        binding?.mainGroup?.apply {
            when (position) {
                0 -> {
                    row3.visibility = View.VISIBLE
                    label1.text = settingData?.main?.ma?.child1?.title.stringIfNull()
                    label2.text = settingData?.main?.ma?.child2?.title.stringIfNull()
                    label3.text = settingData?.main?.ma?.child3?.title.stringIfNull()
                    value1.setText(settingData?.main?.ma?.child1?.num.toString().stringIfNull())
                    value2.setText(settingData?.main?.ma?.child2?.num.toString().stringIfNull())
                    value3.setText(settingData?.main?.ma?.child3?.num.toString().stringIfNull())
                    settingData?.mainChartName = context.getString(R.string.ma)
                    settingData?.mainSelectedIndex = 0
                    updateCheckedBoxes(tab1.id, tab1, tab2, tab3)
                }

                1 -> {
                    row3.visibility = View.VISIBLE
                    label1.text = settingData?.main?.ema?.child1?.title.stringIfNull()
                    label2.text = settingData?.main?.ema?.child2?.title.stringIfNull()
                    label3.text = settingData?.main?.ema?.child3?.title.stringIfNull()
                    value1.setText(settingData?.main?.ema?.child1?.num.toString().stringIfNull())
                    value2.setText(settingData?.main?.ema?.child2?.num.toString().stringIfNull())
                    value3.setText(settingData?.main?.ema?.child3?.num.toString().stringIfNull())
                    settingData?.mainChartName = context.getString(R.string.ema)
                    settingData?.mainSelectedIndex = 1
                    updateCheckedBoxes(tab2.id, tab1, tab2, tab3)
                }

                2 -> {
                    row3.visibility = View.INVISIBLE
                    label1.text = settingData?.main?.boll?.child1?.title.stringIfNull()
                    label2.text = settingData?.main?.boll?.child2?.title.stringIfNull()
                    value1.setText(settingData?.main?.boll?.child1?.num.toString().stringIfNull())
                    value2.setText(settingData?.main?.boll?.child2?.num.toString().stringIfNull())
                    settingData?.mainChartName = context.getString(R.string.boll)
                    settingData?.mainSelectedIndex = 2
                    updateCheckedBoxes(tab3.id, tab1, tab2, tab3)
                }
            }
        }

        // The intro card shows the name and description string of the chosen indicator.
        binding?.mainIntro?.apply {
            when (position) {
                0 -> {
                    title.text = context.getString(R.string.ma)
                    description.text = context.getString(R.string.ma_indicator_intro)
                }

                1 -> {
                    title.text = context.getString(R.string.ema)
                    description.text = context.getString(R.string.ema_indicator_intro)
                }

                2 -> {
                    title.text = context.getString(R.string.boll)
                    description.text = context.getString(R.string.boll_indicator_intro)
                }
            }
        }
    }

    /**
     * Unlike the main lookup, this picks the indicator group first from subTabIndex, then
     * child1–child3 by field index. A null group, an unset tab or an index outside 0–2 gives a
     * null item.
     */
    fun findSubParamTarget(index: Int): Pair<EditText?, ListItem?> {
        val subSettings = settingData?.sub
        val editText = when (index) {
            0 -> binding?.subGroup?.value1
            1 -> binding?.subGroup?.value2
            2 -> binding?.subGroup?.value3
            else -> null
        }

        val group = when (subTabIndex) {
            0 -> subSettings?.macd
            1 -> subSettings?.kdj
            2 -> subSettings?.rsi
            3 -> subSettings?.wr
            else -> null
        }

        val item = when (index) {
            0 -> group?.child1
            1 -> group?.child2
            2 -> group?.child3
            else -> null
        }

        return editText to item
    }

    /**
     * Same stepping rules as stepMainParam, applied to the current sub indicator's item.
     */
    fun stepSubParam(index: Int, increase: Boolean) {
        val (editText, item) = findSubParamTarget(index)
        if (editText == null || item == null) return

        val current = editText.text.toString().toIntSafe()
        val updated = if (increase) current + 1 else current - 1

        if (increase) {
            if (updated <= item.maxNum) {
                item.num = updated
                editText.setText(updated.toString())
                editText.setSelection(editText.text.length)
            }
        } else {
            if (updated >= item.minNum) {
                item.num = updated
                editText.setText(updated.toString())
                editText.setSelection(editText.text.length)
            }
        }

        editText.requestFocus()
    }

    /**
     * Same validation as applyMainParamText, including the re-entry through setText, against the
     * current sub indicator's item.
     */
    fun applySubParamText(index: Int, editable: Editable?) {
        val (editText, item) = findSubParamTarget(index)
        if (editText == null || item == null || editable == null) return

        if (editable.toString().isNotEmpty()) {
            val value = editable.toString().toIntSafe()
            val resolved = when {
                value > item.maxNum -> item.default
                value < item.minNum -> item.default
                else -> value
            }

            if (value > item.maxNum || value < item.minNum) {
                editText.setText(resolved.toString())
                editText.setSelection(editText.text.length)
            }
            item.num = resolved
            return
        }

        if (item.minNum == 0) {
            item.num = 0
        } else {
            item.num = item.default
            ToastHelper.show(context.getString(R.string.the_required_param_empty))
        }

        editText.setText(item.num.toString())
        editText.setSelection(editText.text.length)
    }

    /**
     * subTabIndex is set first for the same watcher reason as in selectMainTab. RSI and WR show
     * only the first row; rows 2 and 3 become INVISIBLE, and their labels and values keep what the
     * previous indicator wrote. The selected name and index are stored in settingData next to the
     * parameter values.
     */
    fun selectSubTab(position: Int) {
        subTabIndex = position
        binding?.subGroup?.apply {
            when (position) {
                0 -> {
                    row2.visibility = View.VISIBLE
                    row3.visibility = View.VISIBLE
                    label1.text = settingData?.sub?.macd?.child1?.title.stringIfNull()
                    label2.text = settingData?.sub?.macd?.child2?.title.stringIfNull()
                    label3.text = settingData?.sub?.macd?.child3?.title.stringIfNull()
                    value1.setText(settingData?.sub?.macd?.child1?.num.toString().stringIfNull())
                    value2.setText(settingData?.sub?.macd?.child2?.num.toString().stringIfNull())
                    value3.setText(settingData?.sub?.macd?.child3?.num.toString().stringIfNull())
                    settingData?.subChartName = context.getString(R.string.macd)
                    settingData?.subSelectedIndex = 0
                    updateCheckedBoxes(tab1.id, tab1, tab2, tab3, tab4)
                }

                1 -> {
                    row2.visibility = View.VISIBLE
                    row3.visibility = View.VISIBLE
                    label1.text = settingData?.sub?.kdj?.child1?.title.stringIfNull()
                    label2.text = settingData?.sub?.kdj?.child2?.title.stringIfNull()
                    label3.text = settingData?.sub?.kdj?.child3?.title.stringIfNull()
                    value1.setText(settingData?.sub?.kdj?.child1?.num.toString().stringIfNull())
                    value2.setText(settingData?.sub?.kdj?.child2?.num.toString().stringIfNull())
                    value3.setText(settingData?.sub?.kdj?.child3?.num.toString().stringIfNull())
                    settingData?.subChartName = context.getString(R.string.kdj)
                    settingData?.subSelectedIndex = 1
                    updateCheckedBoxes(tab2.id, tab1, tab2, tab3, tab4)
                }

                2 -> {
                    row2.visibility = View.INVISIBLE
                    row3.visibility = View.INVISIBLE
                    label1.text = settingData?.sub?.rsi?.child1?.title.stringIfNull()
                    value1.setText(settingData?.sub?.rsi?.child1?.num.toString().stringIfNull())
                    settingData?.subChartName = context.getString(R.string.rsi)
                    settingData?.subSelectedIndex = 2
                    updateCheckedBoxes(tab3.id, tab1, tab2, tab3, tab4)
                }

                3 -> {
                    row2.visibility = View.INVISIBLE
                    row3.visibility = View.INVISIBLE
                    label1.text = settingData?.sub?.wr?.child1?.title.stringIfNull()
                    value1.setText(settingData?.sub?.wr?.child1?.num.toString().stringIfNull())
                    settingData?.subChartName = context.getString(R.string.wr)
                    settingData?.subSelectedIndex = 3
                    updateCheckedBoxes(tab4.id, tab1, tab2, tab3, tab4)
                }
            }
        }

        // The intro card shows the name and description string of the chosen sub indicator.
        binding?.subIntro?.apply {
            when (position) {
                0 -> {
                    title.text = context.getString(R.string.macd)
                    description.text = context.getString(R.string.macd_indicator_intro)
                }

                1 -> {
                    title.text = context.getString(R.string.kdj)
                    description.text = context.getString(R.string.kdj_indicator_intro)
                }

                2 -> {
                    title.text = context.getString(R.string.rsi)
                    description.text = context.getString(R.string.rsi_indicator_intro)
                }

                3 -> {
                    title.text = context.getString(R.string.wr)
                    description.text = context.getString(R.string.wr_indicator_intro)
                }
            }
        }
    }
}
