package unnamed

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * View helpers: clicks that ignore repeats within an interval, text, colour and visibility
 * updates that skip unchanged values, delayed and main-thread runs, and the shared text styles.
 */
object ViewClickUtils {

    /** Clicks closer together than this are taken as one. */
    const val DEFAULT_INTERVAL = 500L

    private val mainHandler = Handler(Looper.getMainLooper())

    private var lastNoRepeatTime = 0L

    /** Calls [block] on a click of [view], ignoring clicks within [interval] ms of the last one. */
    @JvmStatic
    @JvmOverloads
    fun clickNoRepeat(view: View?, interval: Long = DEFAULT_INTERVAL, block: (View) -> Unit) {
        var lastClickTime = 0L
        view?.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now - lastClickTime >= interval) {
                lastClickTime = now
                block(it)
            }
        }
    }

    /** Runs [block] unless it (or another noRepeat block) ran within [interval] ms. */
    @JvmStatic
    @JvmOverloads
    fun noRepeat(interval: Long = DEFAULT_INTERVAL, block: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastNoRepeatTime >= interval) {
            lastNoRepeatTime = now
            block()
        }
    }

    /** Item clicks of [adapter], ignoring repeats within [interval] ms. */
    @JvmStatic
    @JvmOverloads
    fun setOnItemClickDebounced(
        adapter: BaseQuickAdapter<*, *>,
        interval: Long = DEFAULT_INTERVAL,
        block: (BaseQuickAdapter<*, *>, View, Int) -> Unit
    ) {
        var lastClickTime = 0L
        adapter.setOnItemClickListener { a, view, position ->
            val now = SystemClock.elapsedRealtime()
            if (now - lastClickTime >= interval) {
                lastClickTime = now
                block(a, view, position)
            }
        }
    }

    /** Item child clicks of [adapter], ignoring repeats within [interval] ms. */
    @JvmStatic
    @JvmOverloads
    fun setNoRepeatItemChildClickListener(
        adapter: BaseQuickAdapter<*, *>,
        interval: Long = DEFAULT_INTERVAL,
        block: (BaseQuickAdapter<*, *>, View, Int) -> Unit
    ) {
        var lastClickTime = 0L
        adapter.setOnItemChildClickListener { a, view, position ->
            val now = SystemClock.elapsedRealtime()
            if (now - lastClickTime >= interval) {
                lastClickTime = now
                block(a, view, position)
            }
        }
    }

    /** Sets [text] on [textView] only when it differs from the text shown. */
    @JvmStatic
    fun updateText(textView: TextView?, text: CharSequence?) {
        if (textView == null) return
        if (textView.text?.toString() != text?.toString()) textView.text = text
    }

    /** Sets [color] on [textView] only when it differs from the colour shown. */
    @JvmStatic
    fun updateTextColor(textView: TextView?, color: Int) {
        if (textView == null) return
        if (textView.currentTextColor != color) textView.setTextColor(color)
    }

    /** Sets [visibility] (View.VISIBLE, INVISIBLE or GONE) on [view] only when it changes. */
    @JvmStatic
    fun updateVisibility(view: View?, visibility: Int) {
        if (view == null) return
        if (view.visibility != visibility) view.visibility = visibility
    }

    /** Puts the cursor after the last character of [editText]. */
    @JvmStatic
    fun moveCursorToEnd(editText: EditText?) {
        editText ?: return
        editText.setSelection(editText.text?.length ?: 0)
    }

    /** Runs [block] on the main thread after [delayMillis] ms (at the next turn of the loop by default). */
    @JvmStatic
    @JvmOverloads
    fun runDelayed(delayMillis: Long = 0L, block: () -> Unit) {
        mainHandler.postDelayed({ block() }, delayMillis)
    }

    /** Runs [block] at once on the main thread, or posts it there from another thread. */
    @JvmStatic
    fun runOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post { block() }
    }

    /** Redraws every row of each adapter. */
    @JvmStatic
    fun notifyAdapters(vararg adapters: RecyclerView.Adapter<*>?) {
        adapters.forEach { it?.notifyDataSetChanged() }
    }

    @JvmStatic
    fun isRtl(view: View): Boolean = view.layoutDirection == View.LAYOUT_DIRECTION_RTL

    private fun applyFont(textView: TextView?, fontRes: Int) {
        textView ?: return
        textView.typeface = ResourcesCompat.getFont(textView.context, fontRes)
    }

    /** The font of a selected row: semi-bold. */
    @JvmStatic
    fun applySelectedStyle(textView: TextView?) = applyFont(textView, R.font.gilroy_semi_bold)

    /** The font of an unselected row: regular. */
    @JvmStatic
    fun applyNormalStyle(textView: TextView?) = applyFont(textView, R.font.gilroy_regular)

    /** A bottom navigation label: one line in the medium font. */
    @JvmStatic
    fun setupTabLabel(textView: TextView?) {
        textView ?: return
        textView.maxLines = 1
        applyFont(textView, R.font.gilroy_medium)
    }

    /** The title and button of an empty-state view: the semi-bold font. */
    @JvmStatic
    fun applyEmptyStateFont(textView: TextView?) = applyFont(textView, R.font.gilroy_semi_bold)

    /** The padding shared by the info blocks of the chart page. */
    @JvmStatic
    fun applyInfoBlockPadding(view: View?) {
        view ?: return
        val horizontal = DensityUtil.dp2px(12)
        view.setPadding(horizontal, view.paddingTop, horizontal, view.paddingBottom)
    }
}
