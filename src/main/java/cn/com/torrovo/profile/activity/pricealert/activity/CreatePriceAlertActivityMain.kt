/*
 * Builds and edits a price alert for one product: it shows the live quote, lets the user pick bid
 * or ask side, alert type, frequency and target value, and passes the entered text to the view
 * model. The alert type drives the rest: codes 0 and 1 take an absolute price and show its change
 * from the current quote, while 2 and 3 take a percentage and show the resulting target price.
 * Intent extras are read in onRestoreData, edit data is applied in initData2, and clicks, input
 * limits and keyboard handling are wired in onAfterInit.
 */
package cn.com.torrovo.profile.activity.pricealert.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.popup.BottomSelectPopup
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.common.view.system.setLinkSpan
import cn.com.torrovo.data.pricealtert.ProduceAlterData
import cn.com.torrovo.profile.activity.pricealert.viewmodel.CreatePriceAlertViewModel
import cn.com.torrovo.profile.adapter.SelectBean
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.AccountSessionManager
import unnamed.ActivityCreatePriceAlertBinding
import unnamed.AmountFormatter
import unnamed.HintListAdapter
import unnamed.BottomListAdapter
import unnamed.SystemIntents
import unnamed.EventBusSubscriber
import androidx.core.app.NotificationManagerCompat
import unnamed.SensorsTracker
import unnamed.ShareMarketManager
import unnamed.SimpleTextWatcher
import unnamed.clickNoRepeat
import unnamed.clickWithDelay
import unnamed.formatProductPrice
import unnamed.formatSpread
import unnamed.formatWithDigits
import unnamed.ifNull
import unnamed.ifNullBoolean
import unnamed.ifNullOrEmpty
import unnamed.mathAdd
import unnamed.mathCompTo
import unnamed.mathDiv
import unnamed.mathMul
import unnamed.mathSub
import unnamed.formatDecimal
import unnamed.setTextColorIfChanged
import unnamed.setTextIfChanged
import unnamed.spanAfter
import unnamed.toIntSafe

/**
 * Generic over the binding and view model types and left open so a subclass can reuse the screen
 * with its own binding or view model; neutralColor and clickableLinkEnabled are open hooks for the
 * notification link.
 */
@SuppressLint("NotifyDataSetChanged")
open class CreatePriceAlertActivityMain<VB : ActivityCreatePriceAlertBinding, VM : CreatePriceAlertViewModel> : BaseMvvmActivity<VB, VM>(),
    EventBusSubscriber {

    /**
     * Lazy so the color lookup runs only on first use, after the Activity has its resources;
     * updateQuoteDisplay uses it for a rising bid or ask and redColor for any other case.
     */
    private val greenColor by lazy {
        ContextCompat.getColor(this, R.color.c00c79c)
    }

    private val redColor by lazy {
        ContextCompat.getColor(this, R.color.cf44040)
    }

    /**
     * refreshDirectionButtons gives this green stroke and the tick to the chosen side, and the
     * plain background and oval to the other side.
     */
    val greenStrokeBackground by lazy {
        R.drawable.draw_shape_stroke_c00c79c_solid_c0a1e1e1e_c262930_r10
    }

    val defaultBackground by lazy {
        R.drawable.draw_shape_c0a1e1e1e_c262930_r10
    }

    val priceUpIcon by lazy {
        R.drawable.img_price_up
    }

    val priceDownIcon by lazy {
        R.drawable.img_price_down
    }

    val tickDrawable by lazy {
        ContextCompat.getDrawable(this, R.drawable.icon2_cb_tick_circle_c15b374)
    }

    val ovalDrawable by lazy {
        ContextCompat.getDrawable(this, R.drawable.draw_shape_oval_stroke_c731e1e1e_c61ffffff_s14)
    }

    /**
     * Color of the "enable now" link in the notification banner; open so a subclass can restyle
     * it.
     */
    open val neutralColor by lazy { getColor(R.color.ce35728) }

    /**
     * Passed to setLinkSpan together with the link color; open so a subclass can change it.
     */
    open val clickableLinkEnabled by lazy { false }

    /**
     * The list order fixes the alert type codes: 0 rises above, 1 falls to, 2 rise exceeds, 3 fall
     * exceeds. isPriceAlert treats 0 and 1 as price targets, and updatePriceToText treats 2 as the
     * upward percentage.
     */
    val alertTypeAdapter by lazy {
        BottomListAdapter<SelectBean>().apply {
            setList(
                mutableListOf(
                    SelectBean(getString(R.string.price_rises_above)),
                    SelectBean(getString(R.string.price_falls_to)),
                    SelectBean(getString(R.string._d_rise_exceeds)),
                    SelectBean(getString(R.string._d_fall_exceeds))
                )
            )
            // Marks the current label as selected; because the adapter is built lazily, this is
            // whatever tvAlertType shows when the popup is first opened.
            selectedValue = binding.tvAlertType.text.toString()
            // Both checks run against the old alertType, because it is overwritten only
            // afterwards. Going from code 0 to code 3 counts as a change, so the direction and
            // input are reset. Going from code 0 to code 1 only stores the new code and keeps the
            // typed price.
            setOnItemClickListener { adapter, view, position ->
                if (isAlertTypeChangeAllowed(position)) selectUpDirection()
                if (isAlertTypeChangeAllowed(position)) {
                    viewModel.alertType = position
                    refreshPriceFromData()
                    // Bid/ask choice is offered only for price types; for percent types the check
                    // icons hide and the percent sign shows.
                    setOrderControlsEnabled(isPriceAlert())
                } else {
                    viewModel.alertType = position
                }
                // Updates the label and the highlighted row, then recomputes the hint line because
                // the meaning of the input has just changed.
                val data = getItem(position) as SelectBean?
                binding.tvAlertType.text = data?.title
                selectedValue = data?.title
                notifyDataSetChanged()
                selectPopup?.dismiss()
                refreshPriceDisplay()
            }
        }
    }

    /**
     * Row positions become the frequency codes stored on the view model: 0 once only, 1 once every
     * 24h, 2 every time.
     */
    val frequencyAdapter by lazy {
        BottomListAdapter<SelectBean>().apply {
            setList(
                mutableListOf(
                    SelectBean(getString(R.string.once_only)),
                    SelectBean(getString(R.string.once_every_24h)),
                    SelectBean(getString(R.string.every_time))
                )
            )
            selectedValue = binding.tvFrequency.text.toString()
            setOnItemClickListener { adapter, view, position ->
                viewModel.frequency = position
                val data = getItem(position) as SelectBean?
                binding.tvFrequency.text = data?.title
                selectedValue = data?.title
                notifyDataSetChanged()
                selectPopup?.dismiss()
            }
        }
    }

    /**
     * One popup instance serves the two selection lists and the two hint lists; each opener sets
     * the title and adapter before show, so the last ones set are what appear.
     */
    val selectPopup by lazy {
        BottomSelectPopup.build(this)
    }

    /**
     * Read-only explanation rows for the info icon, in the same order as alertTypeAdapter.
     */
    val alertTypeHintAdapter by lazy {
        HintListAdapter().apply {
            setList(
                arrayListOf(
                    HintLocalData(
                        getString(R.string.price_rises_above),
                        getString(R.string.triggered_when_the_last_price_rises_set_price)
                    ),
                    HintLocalData(
                        getString(R.string.price_falls_to),
                        getString(R.string.triggered_when_the_last_price_falls_set_price)
                    ),
                    HintLocalData(
                        getString(R.string._d_rise_exceeds),
                        getString(R.string.triggered_when_the_price_rise_trading_day)
                    ),
                    HintLocalData(
                        getString(R.string._d_fall_exceeds),
                        getString(R.string.triggered_when_the_price_fall_trading_day)
                    ),
                )
            )
        }
    }

    val frequencyHintAdapter by lazy {
        HintListAdapter().apply {
            setList(
                arrayListOf(
                    HintLocalData(
                        getString(R.string.once_only),
                        getString(R.string.receive_an_alert_is_reached)
                    ),
                    HintLocalData(
                        getString(R.string.once_every_24h),
                        getString(R.string.receive_an_alert_every_24h)
                    ),
                    HintLocalData(
                        getString(R.string.every_time),
                        getString(R.string.constant_alerts_until_to_you_10_minutes)
                    ),
                )
            )
        }
    }

    /**
     * Held so onDestroy can detach the same watcher that onAfterInit attached.
     */
    var inputWatcher: TextWatcher? = null
    /**
     * Set when the keyboard hides, to the number of characters typed after the first dot, for
     * example 3 for "12.345".
     */
    var decimalPlaces = 0

    /**
     * Touches are checked both here and in the fallback handler, so a tap outside the focused
     * field closes the soft keyboard before normal handling continues.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        KeyboardUtil.hideKeyboardOnTouchOutside(this, binding.root, event)
        return super.dispatchTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        KeyboardUtil.hideKeyboardOnTouchOutside(this, binding.root, event)
        return super.onTouchEvent(event)
    }

    /**
     * Reads the extras written by start(), so the keys must stay in sync with it. The product is
     * resolved before refreshPriceFromData so that a price type can prefill the input from the
     * current quote.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        viewModel.productName = intent?.extras?.getString("product_name").ifNull()
        viewModel.isEdit = intent?.extras?.getBoolean("is_edit", false).ifNullBoolean()
        viewModel.alterData = intent?.extras?.getParcelable("alter_data")
        loadProductData()
        refreshPriceFromData()
    }

    /**
     * Each data refresh repaints the quote and the hint line under the input.
     */
    override fun refreshData() {
        updateQuoteDisplay()
    }

    /**
     * Sets the title and banner text, picks the Save or Add label from isEdit, and paints the
     * direction boxes.
     */
    override fun initView() {
        showNotificationTip()
        updateSubmitButton()
        refreshDirectionButtons()
    }

    /**
     * Detaches the watcher and releases the keyboard helper, the counterparts of the setup in
     * onAfterInit.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding.etValue.removeTextChangedListener(inputWatcher)
        KeyboardUtil.release(window)
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // Closing the banner stores the same flag the submit button checks, so dismissing it also
        // suppresses the one-time notification dialog.
        binding.ivNotificationClose.clickNoRepeat {
            binding.notificationLayout.visibility = View.GONE
            SpManager.setPriceAlertNotificationDialogShow(true)
        }
        // The box and its check icon both select a side; setOrderControlsEnabled makes the boxes
        // unclickable and hides the icons for percent types.
        binding.bidLayout.clickNoRepeat {
            selectUpDirection()
        }
        binding.ivBidCheck.clickNoRepeat {
            selectUpDirection()
        }
        binding.askLayout.clickNoRepeat {
            selectDownDirection()
        }
        binding.ivAskCheck.clickNoRepeat {
            selectDownDirection()
        }
        // Info icons reuse the selection popup with the read-only hint adapters.
        binding.ivAlertTypeInfo.clickNoRepeat {
            selectPopup?.title = getString(R.string.alert_type)
            selectPopup?.adapter = alertTypeHintAdapter
            selectPopup?.show()
        }
        binding.tvAlertType.clickNoRepeat {
            showAlertTypePopup()
        }
        binding.tvFrequency.clickNoRepeat {
            showFrequencyPopup()
        }
        binding.ivFrequencyInfo.clickNoRepeat {
            selectPopup?.title = getString(R.string.frequency)
            selectPopup?.adapter = frequencyHintAdapter
            selectPopup?.show()
        }
        // Steps the input up by the view model's minimum unit. Price types add minProfit and
        // format to viewModel.digits decimals; percent types add minPercent and format to
        // percentLimitCount decimals. For example, 1.2345 plus minProfit 0.0001 becomes 1.2346.
        binding.ivPlus.setOnClickListener {
            if (isPriceAlert())
                applyProfitOffset()
            else
                applyPercentOffset()
            refreshPriceDisplay()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Steps the input down the same way, but the clamp helpers leave the text unchanged when
        // the result would fall below zero.
        binding.ivMinus.setOnClickListener {
            if (isPriceAlert())
                clampProfitInput()
            else
                clampPercentInput()
            refreshPriceDisplay()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Focus shows the highlighted border; losing focus, or closing the keyboard, restores the
        // plain one.
        binding.etValue.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                highlightInputBorder()
            } else {
                resetInputBackground()
            }
        }
        // The decimal rule is chosen per edit from the current alert type, so switching the type
        // changes how later input is trimmed.
        inputWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) return
                if (isPriceAlert())
                    limitPriceDecimals(s)
                else
                    limitPercentDecimals(s)
            }
        }
        binding.etValue.addTextChangedListener(inputWatcher)
        // On hide, focus moves to the root so etValue loses it, and the text is rewritten to
        // viewModel.digits decimals through formatWithDigits before the border resets.
        KeyboardUtil.registerSoftInputChangedListener(this) {
            if (it == 0) {// 键盘隐藏
                binding.root.requestFocus()
                val value =
                    binding.etValue.text?.split(".")
                val tail = value?.getOrNull(1)
                decimalPlaces = tail?.length.ifNull()
                binding.etValue.setText(
                    binding.etValue.text.toString().formatWithDigits(
                        viewModel.digits
                    )
                )
                resetInputBackground()
            }
        }
        // Deletion happens only after the dialog's Yes, but the tracking event is sent as soon as
        // the dialog opens.
        binding.tvDelete.clickNoRepeat {
            CenterActionDialog.CenterActionDialogBuilder(this)
                .setContent(getString(R.string.delete_alert))
                .setStartText(getString(R.string.no))
                .setEndText(getString(R.string.yes))
                .setOnEndListener {
                    viewModel.deletePriceWarn()
                }.build().showDialog()
            SensorsTracker.track(
                "PriceAlertEditPageBtn_Click",
                JSONObject().apply { put("button_name", "Delete") })
        }
        // When notifications are off and the flag is unset, the first tap shows the dialog instead
        // of saving and sets the flag, so later taps save directly. From that dialog, only the
        // "maybe later" link saves the alert.
        binding.tvSubmit.clickWithDelay(1000) {
            if (!isNotificationEnabled() && !SpManager.getPriceAlertNotificationDialogShow(false)) {
                showNeverMissDialog()
                SpManager.setPriceAlertNotificationDialogShow(true)
            } else {
                // Sends the raw input text; the view model saves it and reports back through
                // eventFlow.
                viewModel.addOrUpdatePriceAlert(binding.etValue.text.toString())
                if (viewModel.isEdit)
                    SensorsTracker.track(
                        "PriceAlertEditPageBtn_Click",
                        JSONObject().apply { put("button_name", "Save") })
            }
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        // Collection runs only while the screen is RESUMED, and collectLatest cancels a running
        // handler when a newer event arrives. A DataEvent with any tag other than "success" shows
        // its data text in a single-button dialog; other event types are ignored.
        lifecycleScope.launch {
            viewModel.eventFlow.flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED).collectLatest {
                if (it is DataEvent) {
                    if (it.tag == "success") {
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        CenterActionDialog.CenterActionDialogBuilder(this@CreatePriceAlertActivityMain)
                            .setSingleButton(true)
                            .setContent(it.data.toString())
                            .setSingleButtonText(getString(R.string.ok))
                            .build().showDialog()
                    }
                }
            }
        }
    }

    /**
     * The underlined "maybe later" link submits the current input even though notifications stay
     * off; the main button only opens system notification settings and tracks the tap, without
     * saving.
     */
    fun showNeverMissDialog() {
        CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(this)
            .setTitle(getString(R.string.never_miss_an_alert))
            .setLottieIcon(R.raw.lottie_dialog_alert)
            .setContent(getString(R.string.you_are_unable_turned_off))
            .setSingleButton(true)
            .setSingleButtonText(getString(R.string.enable))
            .setLinkText(Html.fromHtml("<u>${getString(R.string.maybe_later)}</u>"))
            .setOnSingleButtonListener {
                SystemIntents.openNotificationSettings()
                SensorsTracker.track("PushAccessPopUpBtn_Click")
            }
            .setOnLinkListener {
                viewModel.addOrUpdatePriceAlert(binding.etValue.text.toString())
            }.build().showDialog()
    }

    /**
     * The session subscription is held only while the screen is resumed.
     */
    override fun onPause() {
        super.onPause()
        AccountSessionManager.getInstance().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume, so coming back from notification settings shows or hides the
        // banner.
        updateNotificationHint()
        // Unregisters before registering, so each resume starts from the same subscription state,
        // matching the unregister in onPause.
        AccountSessionManager.getInstance().unregister(this)
        AccountSessionManager.getInstance().register(this)
    }

    override fun initData2() {
        super.initData2()
        // Fill the form with the alert being edited
        viewModel.alterData?.run {
            // Direction is applied first, then alertType. For a percent type,
            // setOrderControlsEnabled(false) resets the direction to "1" through
            // selectUpDirection, so the stored direction survives only for price alerts.
            viewModel.direction = direction.ifNullOrEmpty("1")
            refreshDirectionButtons()
            viewModel.alertType = this.alertType.toIntSafe(0)
            // Codes index into the adapter lists; getOrNull leaves the label without a title,
            // instead of throwing, when a stored code is out of range.
            binding.tvAlertType.text = alertTypeAdapter.data.getOrNull(viewModel.alertType)?.title
            alertTypeAdapter.selectedValue = binding.tvAlertType.text.toString()
            if (!isPriceAlert()) setOrderControlsEnabled(false)
            // Set after the direction and type calls because those rewrite etValue with the live
            // price, and the saved value must land last.
            binding.etValue.setText(value)
            viewModel.frequency = this.frequency.toIntSafe(0)
            binding.tvFrequency.text = frequencyAdapter.data.getOrNull(viewModel.frequency)?.title
            frequencyAdapter.selectedValue = binding.tvFrequency.text.toString()
        }
    }

    private fun isNotificationEnabled(): Boolean {
        return NotificationManagerCompat.from(this).areNotificationsEnabled()
    }

    /**
     * Banner text is the message followed by the link text; the trailing link text, its color, the
     * flag and a click action that opens notification settings are passed to setLinkSpan.
     */
    fun showNotificationTip() {
        binding.titleBar.setTitle(AmountFormatter.formatProductName(viewModel.productName))
        binding.tvNotification.text = getString(R.string.unable_to_receive_app_notifications) + getString(R.string.enable_now)
        binding.tvNotification.setLinkSpan(
            getString(R.string.enable_now),
            neutralColor,
            clickableLinkEnabled
        ) {
            SystemIntents.openNotificationSettings()
            SensorsTracker.track("PushAccessPopUpBtn_Click")
        }
    }

    /**
     * The banner shows only while notifications are off and the shared flag has not been set.
     */
    private fun updateNotificationHint() {
        val enabled = isNotificationEnabled()
        binding.notificationLayout.visibility =
            if (!enabled && !SpManager.getPriceAlertNotificationDialogShow(false)) View.VISIBLE else View.GONE
    }

    private fun resetInputBackground() {
        binding.inputLayout.setBackgroundResource(R.drawable.draw_shape_c0a1e1e1e_c262930_r10)
    }

    fun highlightInputBorder() {
        binding.inputLayout.setBackgroundResource(R.drawable.draw_shape_stroke_c1e1e1e_cebffffff_solid_c0a1e1e1e_c262930_r10)
    }

    /**
     * Trims the text after the dot to percentLimitCount characters, removing one character per
     * call. With a limit of 2, "1.234" has index 1 and count 3, so the character at position 4 is
     * deleted, giving "1.23". Editing the Editable inside afterTextChanged fires the watcher
     * again, so a longer pasted tail shrinks one character per pass.
     */
    fun limitPercentDecimals(edt: Editable) {
        val text = edt.toString()
        val index = text.indexOf(".")
        if (text.contains(".")) {
            //判断有几位小数点
            val count = text.length - (index + 1)
            //判断点后是否超过长度，超过的话去除超过的部分
            if (count > viewModel.percentLimitCount && index + 1 + viewModel.percentLimitCount + 1 <= edt.length) {
                edt.delete(index + viewModel.percentLimitCount + 1, index + 1 + viewModel.percentLimitCount + 1)
            }
        }
    }

    /**
     * Applies the same tail rule as limitPercentDecimals, using the product's digits (0 when no
     * product is loaded). It also caps the text before the dot at 9 characters. With digits 2,
     * "1.2345" loses one character per pass until "1.23" remains.
     */
    fun limitPriceDecimals(edt: Editable) {
        val text = edt.toString()
        val index = text.indexOf(".")
        if (text.contains(".")) {
            //判断有几位小数点
            val count = text.length - (index + 1)
            //判断点后是否超过长度，超过的话去除超过的部分
            if (count > (viewModel.data?.digits
                    ?: 0) && index + 1 + (viewModel.data?.digits ?: 0) + 1 <= edt.length
            ) {
                edt.delete(
                    index + (viewModel.data?.digits ?: 0) + 1,
                    index + 1 + (viewModel.data?.digits ?: 0) + 1
                )
            }
            //判断点前是否超过长度，超过的话去除超过的部分
            if (index > 9) {
                if (!(index - 1 >= 0 && index - 1 <= edt.length && index >= 0 && index <= edt.length)) return
                edt.delete(index - 1, index)
            }
        } else {
            //判断点前是否超过长度，超过的话去除超过的部分
            if (text.length > 9) {
                edt.delete(text.length - 1, text.length)
            }
        }
    }

    /**
     * Repaints the hint line first, then colors each side from bidType and askType: 1 gives green
     * with the up arrow, any other value red with the down arrow. Non-empty preformatted bidUI,
     * askUI and spreadUI strings win; otherwise the raw numbers are formatted with the product's
     * digits.
     */
    fun updateQuoteDisplay() {
        refreshPriceDisplay()
        viewModel.data?.apply {
            if (bidType == 1) {
                binding.tvBidPrice.setTextColorIfChanged(greenColor)
                binding.tvBidPrice.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, priceUpIcon, 0)
            } else {
                binding.tvBidPrice.setTextColorIfChanged(redColor)
                binding.tvBidPrice.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, priceDownIcon, 0)
            }
            if (askType == 1) {
                binding.tvAskPrice.setTextColorIfChanged(greenColor)
                binding.tvAskPrice.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, priceUpIcon, 0)
            } else {
                binding.tvAskPrice.setTextColorIfChanged(redColor)
                binding.tvAskPrice.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, priceDownIcon, 0)
            }

            binding.tvBidPrice.setTextIfChanged(bidUI.ifEmpty { bid.formatProductPrice(digits, true, "--") })
            binding.tvAskPrice.setTextIfChanged(askUI.ifEmpty { ask.formatProductPrice(digits, true, "--") })
            binding.tvSpread.setTextIfChanged(spreadUI.ifEmpty { spreadNum.formatSpread(0, true) })
        }
    }

    /**
     * True when moving from a price type to a percent type, or to a different percent type. From
     * 0, picking 3 gives true and picking 1 gives false. From 2, picking 2 gives false and picking
     * 0 gives true.
     */
    fun isAlertTypeChangeAllowed(positionNew: Int): Boolean {
        return viewModel.alertType < 2 && positionNew >= 2 ||
                viewModel.alertType >= 2 && positionNew != viewModel.alertType
    }

    /**
     * Codes 0 and 1 take an absolute price; codes 2 and 3 take a percentage.
     */
    fun isPriceAlert(): Boolean {
        return viewModel.alertType < 2
    }

    /**
     * Price types prefill the bid or ask, chosen by direction, with digits decimals; percent types
     * start from "0".
     */
    fun refreshPriceFromData() {
        if (isPriceAlert()) {
            viewModel.data?.apply {
                binding.etValue.setText(
                    if (viewModel.direction == "1") {
                        bid.formatDecimal(digits, false)
                    } else {
                        ask.formatDecimal(digits, false)
                    }
                )
            }
        } else {
            binding.etValue.setText("0")
        }
    }

    /**
     * Direction "0" means the ask side and "1" the bid side in every check in this class.
     */
    fun selectDownDirection() {
        viewModel.direction = "0"
        refreshDirectionButtons()
    }

    fun selectUpDirection() {
        viewModel.direction = "1"
        refreshDirectionButtons()
    }

    /**
     * For example, "0.5" minus minPercent "1" gives -0.5, which compares as -1 against "0", so the
     * text stays as it is; a result of exactly 0 is allowed.
     */
    fun clampPercentInput() {
        val res = binding.etValue.text.toString().mathSub(viewModel.minPercent)
        if (res.mathCompTo("0") == -1) return
        binding.etValue.setText(res.formatDecimal(viewModel.percentLimitCount, false))
    }

    /**
     * For price types, the input is also reset to the chosen side's current price, preferring the
     * preformatted UI string, so switching sides discards whatever the user typed.
     */
    fun refreshDirectionButtons() {
        binding.bidLayout.setBackgroundResource(if (viewModel.direction == "1") greenStrokeBackground else defaultBackground)
        binding.ivBidCheck.setImageDrawable(if (viewModel.direction == "1") tickDrawable else ovalDrawable)
        binding.askLayout.setBackgroundResource(if (viewModel.direction == "1") defaultBackground else greenStrokeBackground)
        binding.ivAskCheck.setImageDrawable(if (viewModel.direction == "1") ovalDrawable else tickDrawable)

        if (isPriceAlert()) {
            binding.etValue.setText(
                if (viewModel.direction == "1") {
                    viewModel.data?.bidUI?.ifEmpty {
                        viewModel.data?.bid?.formatDecimal(viewModel.data?.digits ?: 2, true)
                    }
                } else {
                    viewModel.data?.askUI?.ifEmpty {
                        viewModel.data?.ask?.formatDecimal(viewModel.data?.digits ?: 2, true)
                    }
                }
            )
        }
    }

    /**
     * For example, with minPercent "0.1", an input of 5 becomes 5.1, formatted to
     * percentLimitCount decimals.
     */
    fun applyPercentOffset() {
        val res = binding.etValue.text.toString().mathAdd(
            viewModel.minPercent
        )
        binding.etValue.setText(res.formatDecimal(viewModel.percentLimitCount, false))
    }

    /**
     * Uses the same floor at zero as clampPercentInput, with minProfit and viewModel.digits.
     */
    fun clampProfitInput() {
        val res = binding.etValue.text.toString().mathSub(
            viewModel.minProfit
        )
        if (res.mathCompTo("0") == -1) return
        binding.etValue.setText(res.formatDecimal(viewModel.digits, false))
    }

    fun applyProfitOffset() {
        val result = binding.etValue.text.toString().mathAdd(
            viewModel.minProfit
        )
        binding.etValue.setText(result.formatDecimal(viewModel.digits, false))
    }

    /**
     * isCan is true for price types. The method always ends by selecting the bid side, which for
     * price types also rewrites the input with the bid price.
     */
    fun setOrderControlsEnabled(isCan: Boolean) {
        binding.bidLayout.isClickable = isCan
        binding.askLayout.isClickable = isCan
        binding.ivAskCheck.visibility = if (isCan) View.VISIBLE else View.GONE
        binding.ivBidCheck.visibility = if (isCan) View.VISIBLE else View.GONE
        binding.tvPercent.visibility = if (!isCan) View.VISIBLE else View.GONE
        selectUpDirection()
    }

    /**
     * Setting the adapter on each open swaps the shared popup between its lists.
     */
    fun showAlertTypePopup() {
        selectPopup?.title = getString(R.string.alert_type)
        selectPopup?.adapter = alertTypeAdapter
        selectPopup?.show()
    }

    fun showFrequencyPopup() {
        selectPopup?.title = getString(R.string.frequency)
        selectPopup?.adapter = frequencyAdapter
        selectPopup?.show()
    }

    fun refreshPriceDisplay() {
        if (isPriceAlert()) {
            updatePriceChangeText()
        } else {
            updatePriceToText()
        }
    }

    /**
     * Shows how far the entered price is from the selected side's displayed price. For example, an
     * input of 2100 against a bid of 2000 gives a diff of 100. 100 / 2000 is 0.05 at 8 decimals,
     * and times 100 that is 5, shown as +100 (+5, formatted to 2 decimals). A zero diff uses fixed
     * text.
     */
    fun updatePriceChangeText() {
        val base = binding.etValue.text.toString()

        val diff = base.mathSub(
            (if (viewModel.direction == "1") binding.tvBidPrice else binding.tvAskPrice).text.toString()
        )
        val value = if (diff.mathCompTo("0") == 0) {
            "${getString(R.string.price_change)} : 0 (0%)"
        } else {
            "${getString(R.string.price_change)} : ${
                if (diff.mathCompTo(
                        "0"
                    ) == 1
                ) "+$diff (+" else "$diff ("
            }${
                diff.mathDiv(
                    (if (viewModel.direction == "1") binding.tvBidPrice else binding.tvAskPrice).text.toString(),
                    8
                ).mathMul(
                    "100"
                ).formatDecimal(
                    2, true
                )
            }%)"
        }
        binding.tvPriceChange.text = value.spanAfter(" ")
    }

    /**
     * Turns the entered percentage into a target price: piece is the input / 100 at 8 decimals,
     * and the price is multiplied by 1 + piece for code 2 and by 1 − piece otherwise. For example,
     * a bid of 2000 with 5 gives piece 0.05, which yields about 2100 for code 2 or 1900 for code
     * 3.
     */
    fun updatePriceToText() {
        val piece = binding.etValue.text.toString().mathDiv(
            "100",
            8
        )
        val price = (if (viewModel.direction == "1") binding.tvBidPrice else binding.tvAskPrice).text.toString().mathMul(
            if (viewModel.alertType == 2) {
                piece.mathAdd("1")
            } else {
                "1".mathSub(piece)
            }
        ).formatDecimal(viewModel.digits, false)

        binding.tvPriceChange.text =
            "${getString(R.string.price_to)} ≈ $price".spanAfter(" ≈ ")
    }

    /**
     * Scans every group and skips null or empty symbol lists. The loop does not stop at a match,
     * so the last group containing the symbol sets groupName and data. Without a match, data keeps
     * its previous value and the quote views are left untouched.
     */
    fun loadProductData() {
        ShareMarketManager.getProductGroups().forEach { group ->
            if (group.symbolList?.isNullOrEmpty() != false) return@forEach
            val product = group.symbolList?.find { it.symbol == viewModel.productName } ?: return@forEach
            viewModel.groupName = group.groupName
            viewModel.data = product
        }
        viewModel.data?.apply {
            binding.tvBidPrice.text = bidUI.ifEmpty {
                bid.formatProductPrice(digits, true, "--")
            }
            binding.tvAskPrice.text = askUI.ifEmpty {
                ask.formatProductPrice(digits, true, "--")
            }
            binding.tvSpread.text = spreadUI.ifEmpty {
                spreadNum.formatSpread(0, true)
            }
        }
    }

    /**
     * isEdit shows Save plus the Delete button; a new alert gets the Add alert label with Delete
     * hidden.
     */
    fun updateSubmitButton() {
        if (viewModel.isEdit) {
            binding.tvSubmit.text = getString(R.string.save)
            binding.tvDelete.visibility = View.VISIBLE
        } else {
            binding.tvSubmit.text = getString(R.string.add_alert)
            binding.tvDelete.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Entry point. The extras use the keys that onRestoreData reads, and the intent targets
         * CreatePriceAlertActivity rather than this class.
         */
        fun start(context: Context, productName: String, isEdit: Boolean = false, alterData: ProduceAlterData? = null) {
            val intent = Intent(context, CreatePriceAlertActivity::class.java)
            intent.putExtra("product_name", productName)
            intent.putExtra("is_edit", isEdit)
            intent.putExtra("alter_data", alterData)
            context.startActivity(intent)
        }
    }
}
