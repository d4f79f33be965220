package unnamed

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

// Clicks that ignore repeats within half a second (see ViewClickUtils), under the names the
// pages call them by.

fun View.clicks(block: (View) -> Unit) = ViewClickUtils.clickNoRepeat(this, block = block)

fun View.setOnDebouncedClickListener(block: (View) -> Unit) = ViewClickUtils.clickNoRepeat(this, block = block)

/** Runs [block] unless a click ran one within half a second. */
fun clickDelayed(block: () -> Unit) = ViewClickUtils.noRepeat(block = block)

fun <A : BaseQuickAdapter<*, *>> A.itemClickWithTrigger(block: (A, View, Int) -> Unit) = onItemClickThrottled(block)

fun <A : BaseQuickAdapter<*, *>> A.setNoDoubleItemClickListener(block: (A, View, Int) -> Unit) = onItemClickThrottled(block)

fun <A : BaseQuickAdapter<*, *>> A.setOnItemClickWithTrigger(block: (A, View, Int) -> Unit) = onItemClickThrottled(block)

fun <A : BaseQuickAdapter<*, *>> A.addItemClickListener(block: (A, View, Int) -> Unit) = onItemClickThrottled(block)

/** Item clicks of this adapter, ignoring repeats within half a second. */
fun <A : BaseQuickAdapter<*, *>> A.onItemClickThrottled(block: (A, View, Int) -> Unit) {
    val adapter = this
    ViewClickUtils.setOnItemClickDebounced(this) { _, view, position -> block(adapter, view, position) }
}

fun <A : BaseQuickAdapter<*, *>> A.setNoDoubleItemChildClickListener(block: (A, View, Int) -> Unit) = setNoRepeatItemChildClickListener(block)

fun <A : BaseQuickAdapter<*, *>> A.setOnItemChildClickListenerNoRepeat(block: (A, View, Int) -> Unit) = setNoRepeatItemChildClickListener(block)

fun <A : BaseQuickAdapter<*, *>> A.addChildClickListener(block: (A, View, Int) -> Unit) = setNoRepeatItemChildClickListener(block)

/** Clicks on the registered child views of this adapter's rows, ignoring repeats within half a second. */
fun <A : BaseQuickAdapter<*, *>> A.setNoRepeatItemChildClickListener(block: (A, View, Int) -> Unit) {
    val adapter = this
    ViewClickUtils.setNoRepeatItemChildClickListener(this) { _, view, position -> block(adapter, view, position) }
}
