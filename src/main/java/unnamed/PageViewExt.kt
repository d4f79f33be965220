package unnamed

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.coroutines.flow.Flow

/** View helpers of the account pages (login, sign-up, account opening, settings). */

/** The bold text style of a selected row. */
fun TextView.applySelectedStyle() = ViewClickUtils.applySelectedStyle(this)

/** The regular text style of a row that is not selected. */
fun TextView.applyNormalStyle() = ViewClickUtils.applyNormalStyle(this)

/** Puts the cursor after the last character. */
fun EditText.clickEnd() {
    setSelection(text?.length ?: 0)
}

/** Calls [invoke] on a click of this view. */
fun View.setOnClickListener(invoke: (View) -> Unit) {
    setOnClickListener { v -> invoke(v) }
}

/** Calls [block] on a click, ignoring a second tap that follows within half a second. */
fun View.onClickNoRepeat(block: (View) -> Unit) {
    ViewClickUtils.clickNoRepeat(this, ViewClickUtils.DEFAULT_INTERVAL, block)
}

/** Item clicks of this adapter, ignoring repeated taps. */
fun BaseQuickAdapter<*, *>.itemClickNoRepeat(block: (BaseQuickAdapter<*, *>, View, Int) -> Unit) {
    ViewClickUtils.setOnItemClickDebounced(this, block = block)
}

/** Runs [block] on the fragment's view after [delayMillis] ms, unless the view is gone by then. */
fun Fragment.postDelayed(delayMillis: Long = 300L, block: () -> Unit) {
    view?.postDelayed({ if (isAdded && view != null) block() }, delayMillis)
}

/** Runs [block] after [delayMillis] ms on the main thread. */
fun delayClick(delayMillis: Long, block: () -> Unit) {
    ViewClickUtils.runDelayed(delayMillis, block)
}

/** Loads [model] (a url or a drawable id) into [target], caching it with [strategy]. */
fun ImageView.imageOptionsLoad(model: Any?, target: ImageView, strategy: DiskCacheStrategy) {
    Glide.with(this).load(model).diskCacheStrategy(strategy).into(target)
}

/** Collects every value of this flow with [action]. */
suspend fun <T> Flow<T>.collectFlow(action: suspend (T) -> Unit) {
    collect { action(it) }
}

/** Calls [block] on a click of this view, ignoring repeated taps. */
fun View.onClick(block: (View) -> Unit) {
    ViewClickUtils.clickNoRepeat(this, block = block)
}

/** The colour that the theme of [context] gives [attr]. */
fun getThemeColor(context: Context, @AttrRes attr: Int): Int = ThemeUtils.getAttrColor(context, attr)

/** The item at [index], or null when the list is null or has no such index. */
fun <T> List<T>?.getItem(index: Int): T? = this?.getOrNull(index)
