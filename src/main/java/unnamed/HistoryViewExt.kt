package unnamed

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/** Observes one flag of the values of this live data. */
fun <T> LiveData<T>.observeBoolean(owner: LifecycleOwner, flag: (T) -> Boolean, observer: (Boolean) -> Unit) {
    observe(owner) { observer(flag(it)) }
}

/** Fades the view in or out, leaving it GONE once hidden. */
fun View.animateVisible(visible: Boolean, duration: Long = 200L) {
    animate().cancel()
    if (visible) {
        if (visibility != View.VISIBLE) {
            alpha = 0f
            visibility = View.VISIBLE
        }
        animate().alpha(1f).setDuration(duration).start()
    } else if (visibility == View.VISIBLE) {
        animate().alpha(0f).setDuration(duration).withEndAction { visibility = View.GONE }.start()
    }
}

/** Shows [text], leaving the view alone when it shows it already. */
fun TextView.applyText(text: CharSequence?) = ViewClickUtils.updateText(this, text)

/** Calls [block] on a click, ignoring repeated clicks within half a second. */
fun View.clickWrap(block: (View) -> Unit) = ViewClickUtils.clickNoRepeat(this, block = block)
