/*
 * Shows a pinned in-app message inside a ViewStub on tab 0 or 1, then tears it down again.
 * showPopupForLocation takes the current popup from InAppPopupStore and checks its displayLocation
 * against the tab. showPopupIfEnabled then inflates the stub, but only when the stored in-app
 * switch is on. Inflation runs onStubInflated, which binds the views, wires the close button,
 * swipe gestures, a "view detail" link and an optional auto-close timer, then reports an exposure.
 * The close, swipe, view-more and auto-close paths end in handleAction, which resets the shared
 * store and passes the event id to the caller's callback.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.system.LinkSpanTextView
import cn.com.torrovo.data.init.InAppBean.InAppData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

object InAppPopupManager {
    /**
     * Only the "close" action logs close analytics. Every action, including "click" and "dismiss",
     * clears the store's showing flag and data before the callback gets the event id. Tab index 0
     * maps to Trades, 1 to Orders, and anything else to an empty page name.
     */
    private fun handleAction(data: InAppData, curIndex: Int, action: String, callback: ((String?) -> Unit)?) {
        if (action == "close") {
            val bundle = Bundle()
            val page = when (curIndex) {
                0 -> "Trades"
                1 -> "Orders"
                else -> ""
            }
            bundle.putString("Page", page)
            bundle.putString("Title", data.eventsName)
            AnalyticsTracker.logEvent("general_pinned_messages_close_button_click", bundle)
            reportCloseClick(data)
        }
        InAppPopupStore.setShowing(false)
        InAppPopupStore.clear()
        callback?.invoke(data.eventId)
    }

    /**
     * Opens the jump target only for openType "appview" or "url". If opening throws, the popup
     * still finishes as a "click", so the store is reset.
     */
    private fun handleViewMore(binding: InAppPopupBinding, data: InAppData, context: Context, curIndex: Int, callback: ((String?) -> Unit)?) {
        try {
            if ("appview" == data.appJumpDefModel?.openType || "url" == data.appJumpDefModel?.openType) {
                NavigationTarget.openJumpPage(context, data.appJumpDefModel)
                handleAction(data, curIndex, "click", callback)
                val bundle = Bundle()
                val page = when (curIndex) {
                    0 -> "Trades"
                    1 -> "Orders"
                    else -> ""
                }
                bundle.putString("Page", page)
                bundle.putString("Title", data.eventsName)
                AnalyticsTracker.logEvent("general_pinned_messages_view_more_button_click", bundle)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            handleAction(data, curIndex, "click", callback)
        }
        // Runs on every path, including when openType matches neither value and handleAction is
        // not called.
        binding.root.visibility = View.GONE
    }

    private fun onStubInflated(
        data: InAppData,
        context: Context,
        stub: ViewStub,
        curIndex: Int,
        callback: ((String?) -> Unit)?,
        inflated: ViewStub,
        view: View,
    ) {
        val binding = InAppPopupBinding.bind(view)
        var autoCloseJob: Job? = null
        // Reads autoCloseJob when invoked rather than when created, so it cancels the job assigned
        // further down; a user-driven close therefore stops the pending auto-close.
        val onDone: ((String?) -> Unit) = { autoCloseJob?.cancel(); callback?.invoke(it) }

        InAppPopupStore.markShown(binding)

        binding.closeButton.setOnClickListener {
            try {
                // Distance from the parent's top to the popup's bottom edge. Sliding up by this
                // amount puts the bottom edge at 0; for example, y 20 and height 100 give a shift
                // of -120.
                val popupHeight = binding.root.y + binding.root.height
                binding.root.animate()
                    .translationYBy(-popupHeight)
                    .setDuration(200)
                    .withStartAction { binding.root.isEnabled = false }
                    .withEndAction { handleAction(data, curIndex, "close", onDone) }
                    .start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        binding.titleView.text = data.eventsName

        // 处理swipe手势 点击 移动 关闭
        val swipeDismissListener = object : SwipeTouchHandler.Callback {
            override fun onClick() {
                handleViewMore(binding, data, context, curIndex, onDone)
            }

            override fun onMove(deltaY: Float) {
                // Ignores downward drags once the popup is at or below its resting top, so it can
                // be pulled up but not pushed further down. From y -30, a drag of +5 still moves
                // it to -25.
                if (binding.root.y >= 0 && deltaY >= 0) {
                    return
                }
                binding.root.animate()
                    .translationYBy(deltaY)
                    .setDuration(0)
                    .start()
            }

            override fun onRelease() {
                val popupHeight = binding.root.y + binding.root.height

                // Dismisses when more than half of the popup is above the top. With height 100 and
                // y -60, the bottom is at 40, which is below 50, so the popup slides off by -40;
                // otherwise it springs back.
                if (binding.root.y + binding.root.height < binding.root.height / 2) {
                    binding.root.animate()
                        .translationYBy(-popupHeight)
                        .setDuration(200)
                        .withStartAction { binding.root.isEnabled = false }
                        .withEndAction { handleAction(data, curIndex, "close", onDone) }
                        .start()
                } else {
                    // Translating by -y brings y back to 0, the resting position.
                    binding.root.animate()
                        .translationYBy(-binding.root.y)
                        .setDuration(200)
                        .start()
                }
            }
        }
        val touchHandler = SwipeTouchHandler(context, swipeDismissListener)
        binding.root.setOnTouchListener(touchHandler)


        try {
            binding.descView.text = data.eventsDesc
            if ("appview" == data.appJumpDefModel?.openType || "url" == data.appJumpDefModel?.openType) {
                val viewDetailString = context.getString(R.string.view_detail)
                // Posted so the text view has laid out its lines before they are counted. The link
                // text opens the target through handleViewMore.
                postEllipsize(context, binding.descView, 2, viewDetailString) {
                    handleViewMore(binding, data, context, curIndex, onDone)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Once a ViewStub is inflated, setting its visibility is passed on to the inflated view.
        stub.visibility = View.VISIBLE

        // 监听自动关闭
        autoCloseJob = CoroutineScope(Dispatchers.Default).launch {
            // A null or zero autoCloseTime leaves the popup open until the user acts. The value is
            // in seconds, so 5 waits 5000 ms.
            val autoCloseTime = data.autoCloseTime ?: return@launch
            if (autoCloseTime.toLong() == 0L) return@launch
            delay(autoCloseTime.toLong() * 1000)
            withContext(Dispatchers.Main) {
                stub.visibility = View.GONE
                // Uses the raw callback rather than onDone, and "dismiss" skips the close
                // analytics.
                handleAction(data, curIndex, "dismiss", callback)
            }
        }

        // 上报曝光
        reportExposure(data)
    }

    fun showPopupIfEnabled(
        context: Context,
        stub: ViewStub?,
        curIndex: Int,
        data: InAppData,
        callback: ((String?) -> Unit)?,
    ) {
        if (!SpManager.getMessageInAppIsShow(false)) return

        stub?.let {
            // The listener must be set before the visibility change below, because making a
            // ViewStub visible inflates it and fires the listener.
            it.setOnInflateListener { inflated, view ->
                onStubInflated(data, context, it, curIndex, callback, inflated, view)
            }
        }
        stub?.visibility = View.VISIBLE
    }

    fun showPopupForLocation(
        context: Context,
        stub: ViewStub?,
        curIndex: Int,
        callback: ((String?) -> Unit)?,
    ) {
        try {
            val data = InAppPopupStore.currentPopup()
            if (data == null) {
                return
            }
            // These are substring checks: "1" allows both tabs, "2" only index 0, and "3" only
            // index 1. A value such as "23" matches on either tab through its own digit.
            if (data.displayLocation?.contains("1") == true && curIndex in 0..1) {
                showPopupIfEnabled(context, stub, curIndex, data, callback)
                return
            }
            if (data.displayLocation?.contains("2") == true && curIndex == 0) {
                showPopupIfEnabled(context, stub, curIndex, data, callback)
                return
            }
            if (data.displayLocation?.contains("3") == true && curIndex == 1) {
                showPopupIfEnabled(context, stub, curIndex, data, callback)
                return
            }
            // No rule matched (for example, location "3" on tab 0), so the stub is hidden. A null
            // popup returns earlier and leaves the stub untouched.
            stub?.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun reportExposure(data: InAppData) {
        val jsonObject = JSONObject()
        jsonObject.put("platform_type", "Android")
        jsonObject.put("activity_name", data.promoLibraryName)
        jsonObject.put("popup_name", data.originalEventDesc)
        jsonObject.put("popup_id", data.eventId)
        jsonObject.put("popup_type", data.imgType)
        SensorsTracker.track("Popup_Exposure", jsonObject)
    }

    /**
     * Sends the same properties as the exposure event plus a fixed button name; it is called only
     * from the "close" action.
     */
    private fun reportCloseClick(data: InAppData) {
        val jsonObject = JSONObject()
        jsonObject.put("platform_type", "Android")
        jsonObject.put("activity_name", data.promoLibraryName)
        jsonObject.put("popup_name", data.originalEventDesc)
        jsonObject.put("popup_id", data.eventId)
        jsonObject.put("popup_type", data.imgType)
        jsonObject.put("button_name", "redirect")
        SensorsTracker.track("Popup_Click", jsonObject)
    }

    // 设置更多样式
    private fun postEllipsize(
        context: Context,
        textView: LinkSpanTextView,
        maxLines: Int,
        text: String,
        callback: () -> Unit,
    ) {
        // Defers until the next layout pass so that lineCount and layout reflect the current text.
        textView.post {
            ellipsizeText(textView, maxLines, text, context, callback)
        }
    }

    private fun ellipsizeText(
        textView: LinkSpanTextView,
        maxLines: Int,
        text: String,
        context: Context,
        callback: () -> Unit,
    ) {
        // Too many lines: cut the text near the end of the last allowed line and append "... "
        // plus the link label.
        if (textView.lineCount > maxLines) {
            val content = textView.text.toString()
            // Character offset just past the last visible line, which has line index maxLines - 1.
            val lastCharShown = textView.layout.getLineEnd(maxLines - 1)
            val tail = "... $text"
            val allowedWidth = textView.width - textView.paddingLeft - textView.paddingRight
            val allowedEnd =
                textView.paint.breakText(content, true, allowedWidth.toString().toFloatCatching(), null)
            // Example: line end 80, tail 15 and fit 40 give 95 > 40 and 80 > 15, so the first 64
            // characters are kept before the tail. Otherwise the text up to the line end is
            // trimmed and the tail appended.
            val newText = if (tail.length + lastCharShown > allowedEnd && lastCharShown > tail.length) {
                val avoidFSCount = lastCharShown - tail.length - 1
                content.substring(0, avoidFSCount) + tail
            } else {
                content.substring(0, lastCharShown).trim() + tail
            }
            textView.text = newText
            // Turns the appended label into a clickable span in the theme colour, which runs
            // callback when tapped.
            textView.addLink(
                text,
                ThemeUtils.getAttrColor(context, R.attr.color_c731e1e1e_c61ffffff),
                true,
                false,
                callback
            )
        } else {
            // The text fits within maxLines, so the label is linked if it is already present.
            if (textView.text?.contains(text) == true) {
                textView.addLink(
                    text,
                    ThemeUtils.getAttrColor(context, R.attr.color_c731e1e1e_c61ffffff),
                    true,
                    false,
                    callback
                )
            } else {
                // Appends the label and measures again after layout. The next pass either links
                // the label or, if the text now overflows, truncates it, so this repeats at most
                // once.
                textView.text = "${textView.text} $text"
                postEllipsize(context, textView, maxLines, text, callback)
            }
        }
    }
}
