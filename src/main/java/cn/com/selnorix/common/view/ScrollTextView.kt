/*
 * Shows a list of strings one at a time, scrolling each new string up into place every 3.2 seconds
 * using two stacked TextViews that swap roles. setList copies the list and stops any scrolling.
 * start2 shows the first entry and schedules a repeating runnable on a main-looper handler. Each
 * advance fills the outgoing and incoming views, animates both by scrollOffset pixels over 300 ms,
 * and reposts itself. stop, GONE visibility and detaching cancel the pending post, and reattaching
 * resumes it if it was running at detach.
 */
package cn.com.selnorix.common.view

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.com.selnorix.R
import java.lang.ref.WeakReference
import kotlin.properties.Delegates
import unnamed.applyTextStyle
import unnamed.ifNull

/**
 *
 * 垂直滚动文本条
 */
class ScrollTextView : LinearLayout {
    // 交替切换两个文本的位置
    private var flipped = false

    /**
     * Start and end translationY values for each banner, recomputed by advance on every step;
     * positive is below the rest position, negative above.
     */
    private var tv1Translation = 0
    private var tv1ExitTranslation = 0
    private var tv2Translation = 0
    private var tv2ExitTranslation = 0
    /**
     * Position in texts of the visible entry; advance reads it as the outgoing entry and leaves it
     * pointing at the incoming one.
     */
    private var index = 0
    /**
     * True while the post loop is active; guards start2 and onAttachedToWindow against starting a
     * second chain.
     */
    private var running = false
    /**
     * Copied from running in onDetachedFromWindow so scrolling continues on the next attach.
     */
    private var resumeOnAttach = false
    private var texts: ArrayList<String?>? = ArrayList()
    /**
     * Distance in pixels each banner travels per step.
     */
    private val scrollOffset = 100
    /**
     * Assigned in the constructor; reading it before then throws.
     */
    private var runnable by Delegates.notNull<Runnable>()
    val textView: TextView
        get() = banner1

    @SuppressLint("InflateParams")
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val layout = LayoutInflater.from(context).inflate(R.layout.scroll_text_layout, this)
        banner1 = layout.findViewById(R.id.tv_banner1)
        banner2 = layout.findViewById(R.id.tv_banner2)
        banner1.applyTextStyle()
        banner2.applyTextStyle()
        // advance reposts this same runnable, so removing it from handler is what ends the loop.
        runnable = Runnable { advance(this@ScrollTextView) }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Only empties the list; the banners keep their current text.
     */
    fun clearList() {
        texts?.clear()
    }

    /**
     * Must follow setList to show anything. Resets to entry 0 and restores the unflipped layout:
     * banner1 at rest and banner2 one offset above.
     */
    fun start2() {
        index = 0
        if (flipped) {
            flipped = false
            banner1.translationY = 0f
            banner2.translationY = -scrollOffset.toFloat()
        }
        banner1.text = texts?.getOrNull(0)
        // A single entry only sets the text and schedules nothing; two or more inputs become three
        // or more after setList.
        if (texts?.size.ifNull() > 1) {
            if (!running) {
                running = true
                handler.postDelayed(runnable, 3200L)
            }
        } else {
            running = false
        }
    }

    /**
     * Cancels the pending step; an animation already running still finishes.
     */
    fun stop() {
        handler.removeCallbacks(runnable)
        running = false
    }

    /**
     * Scrolling does not restart here; start2 must be called after the new list is set.
     */
    fun setList(list: ArrayList<String?>) {
        stop()
        clearList()
        texts = ArrayList(list)
        // Appending the first text lets the last entry scroll into the first before index wraps,
        // e.g. [A,B,C] scrolls as [A,B,C,A]. Only the view's own copy is changed, not the caller's list.
        if (list.size > 1){
            texts?.add(list[0])
        }
    }

    /**
     * Hiding with GONE cancels scrolling; becoming visible again does not restart it.
     */
    override fun setVisibility(visibility: Int) {
        if (visibility == GONE) stop()
        super.setVisibility(visibility)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (resumeOnAttach && !running) {
            running = true
            handler.postDelayed(runnable, 3200L)
        }
        resumeOnAttach = false
    }

    /**
     * Records running before stop clears it.
     */
    override fun onDetachedFromWindow() {
        resumeOnAttach = running
        stop()
        super.onDetachedFromWindow()
    }

    /**
     * Posts runnable on the main thread; handleMessage is empty because only Runnables are posted.
     */
    private val handler = ViewHandler(this)
    private val banner1: TextView
    private val banner2: TextView

    private class ViewHandler(view: View?) : Handler(Looper.getMainLooper()) {
        var viewRef: WeakReference<View>
        override fun handleMessage(msg: Message) {}

        init {
            viewRef = WeakReference(view)
        }
    }

    companion object {
        private fun advance(view: ScrollTextView) {
            // flipped picks the outgoing view: true means banner1 leaves upward and banner2 enters
            // from below, false the reverse.
            view.flipped = !view.flipped
            // Wraps at the last slot, which setList filled with a copy of the first entry. With
            // [A,B,C,A], index 3 showing A becomes 0, so the next step goes from A to B without
            // showing A twice.
            if (view.index == view.texts?.size.ifNull() - 1) view.index = 0
            if (view.flipped) {
                // up
                if ((view.texts?.size ?: 0) > 1) {
                    if (view.index < (view.texts?.size ?: 0)) {
                        // Sets the outgoing text, then index moves on to the incoming entry.
                        view.banner1.text = "${view.texts?.getOrElse(view.index++) { view.index }}" // old moves upwards
                        view.banner2.text = "${view.texts?.getOrElse(view.index) { 0 }}" // new rolls up from below
                    } else view.index = 0
                } else {
                    view.index = 0
                }
            } else {
                if ((view.texts?.size ?: 0) > 1) {
                    if (view.index < (view.texts?.size ?: 0)) {
                        view.banner2.text = "${view.texts?.getOrElse(view.index++) { view.index }}" // old moves upwards
                        view.banner1.text = "${view.texts?.getOrElse(view.index) { 0 }}" // new rolls up from below
                    } else view.index = 0
                } else {
                    view.index = 0
                }
            }
            // When flipped, banner1 moves 0 → -100 and banner2 moves 100 → 0; otherwise banner1
            // moves 100 → 0 and banner2 moves 0 → -100.
            view.tv1Translation = if (view.flipped) 0 else view.scrollOffset
            view.tv1ExitTranslation = if (view.flipped) -view.scrollOffset else 0
            val animation1 = ObjectAnimator.ofFloat(
                    view.banner1, "translationY", view.tv1Translation.toFloat(), view.tv1ExitTranslation.toFloat()).apply { duration = 300L }
            animation1.start()
            view.tv2Translation = if (view.flipped) view.scrollOffset else 0
            view.tv2ExitTranslation = if (view.flipped) 0 else -view.scrollOffset
            val animation2 = ObjectAnimator.ofFloat(
                    view.banner2, "translationY", view.tv2Translation.toFloat(), view.tv2ExitTranslation.toFloat()).apply { duration = 300L }
            animation2.start()
            // Schedules the next step, keeping the loop going until stop removes it.
            view.handler.postDelayed(view.runnable, 3200L)
        }
    }
}
