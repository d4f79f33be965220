package unnamed

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import cn.com.torrovo.R
import com.chad.library.adapter.base.BaseQuickAdapter
import org.json.JSONObject
import java.util.Locale

private val mainHandler = Handler(Looper.getMainLooper())

/** Interval within which a second tap on the same view or adapter is ignored. */
private const val CLICK_INTERVAL = 500L

// ---- text arranged around a separator for the layout direction ----

/**
 * Text such as "12.50 USD" or "Strategy ID：123" is built left to right. In a right-to-left locale
 * its parts around [separator] are put in reverse order, so the unit or label keeps its side.
 */
fun String.arrangeBySeparator(separator: String): String {
    if (separator.isEmpty() || !contains(separator)) return this
    val rtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
    return if (rtl) split(separator).reversed().joinToString(separator) else this
}

fun String.formatWithSeparator(separator: String): String = arrangeBySeparator(separator)

fun String.formatBySeparator(separator: String): String = arrangeBySeparator(separator)

fun String.formatLabel(separator: String): String = arrangeBySeparator(separator)

fun String.formatSymbolText(separator: String): String = arrangeBySeparator(separator)

fun String.normalize(separator: String): String = arrangeBySeparator(separator)

fun String.withSeparator(separator: String): String = arrangeBySeparator(separator)

fun String.symbolText(separator: String): String = arrangeBySeparator(separator)

fun String.applySeparator(separator: String): String = arrangeBySeparator(separator)

// ---- views ----

fun TextView.applyTextColor(color: Int) {
    if (currentTextColor != color) setTextColor(color)
}

/** Sets the text only when it differs from what is shown, so an unchanged tick does not relayout. */
fun TextView.setTextDiff(text: CharSequence?) {
    if (!TextUtils.equals(this.text, text)) this.text = text
}

fun View.applyVisibility(visibility: Int) {
    if (this.visibility != visibility) this.visibility = visibility
}

fun View.changeVisibility(visibility: Int) = applyVisibility(visibility)

/** Shows or hides a loading mask. */
fun View.setLoadingShown(shown: Boolean) = applyVisibility(if (shown) View.VISIBLE else View.GONE)

/** The activity that hosts this view, through any context wrappers; null when there is none. */
fun View.findActivity(): Activity? {
    var ctx: Context? = context
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

fun View.hostActivity(): Activity? = findActivity()

/** The view drawn into a bitmap of its current size (at least 1 × 1). */
fun View.toBitmap(): Bitmap {
    val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    draw(Canvas(bitmap))
    return bitmap
}

private fun TextView.applyFont(fontRes: Int) {
    typeface = try {
        ResourcesCompat.getFont(context, fontRes)
    } catch (e: Exception) {
        null
    } ?: typeface
}

fun TextView.setFontBold() = applyFont(R.font.gilroy_semi_bold)

fun TextView.setFontMedium() = applyFont(R.font.gilroy_medium)

fun TextView.setFontNormal() = applyFont(R.font.gilroy_regular)

fun TextView.setFontRegular() = applyFont(R.font.gilroy_regular)

/** The drawable resource that the theme attribute [attr] points to, or 0. */
fun Context.themeDrawableRes(attr: Int): Int {
    val value = TypedValue()
    return if (theme.resolveAttribute(attr, value, true)) value.resourceId else 0
}

// ---- clicks that ignore a second tap within the interval ----

private fun View.setDebouncedClick(block: (View) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= CLICK_INTERVAL) {
            last = now
            block(it)
        }
    }
}

fun View.setOnClick(block: (View) -> Unit) = setDebouncedClick(block)

fun View.setOnSafeClickListener(block: (View) -> Unit) = setDebouncedClick(block)

fun View.setOnSingleClickListener(block: (View) -> Unit) = setDebouncedClick(block)

@Suppress("UNCHECKED_CAST")
private fun <A : BaseQuickAdapter<*, *>> A.debouncedItemClick(block: (A, View, Int) -> Unit) {
    var last = 0L
    setOnItemClickListener { adapter, view, position ->
        val now = SystemClock.elapsedRealtime()
        if (now - last >= CLICK_INTERVAL) {
            last = now
            block(adapter as A, view, position)
        }
    }
}

fun <A : BaseQuickAdapter<*, *>> A.setNoRepeatItemClickListener(block: (A, View, Int) -> Unit) = debouncedItemClick(block)

fun <A : BaseQuickAdapter<*, *>> A.setDebouncedItemClickListener(block: (A, View, Int) -> Unit) = debouncedItemClick(block)

fun <A : BaseQuickAdapter<*, *>> A.setOnItemClick(block: (A, View, Int) -> Unit) = debouncedItemClick(block)

@Suppress("UNCHECKED_CAST")
fun <A : BaseQuickAdapter<*, *>> A.setOnItemChildClickNoRepeat(block: (A, View, Int) -> Unit) {
    var last = 0L
    setOnItemChildClickListener { adapter, view, position ->
        val now = SystemClock.elapsedRealtime()
        if (now - last >= CLICK_INTERVAL) {
            last = now
            block(adapter as A, view, position)
        }
    }
}

// ---- running later ----

/** Runs [block] on the main thread after [delayMillis]. */
fun runOnMainDelayed(delayMillis: Long = 0L, block: () -> Unit) {
    mainHandler.postDelayed(block, delayMillis)
}

private val throttleTimes = HashMap<String, Long>()

/** Runs [block] unless the same call ran less than [intervalMillis] ago. */
fun runThrottled(intervalMillis: Long, block: () -> Unit) {
    val key = block.javaClass.name
    val now = SystemClock.elapsedRealtime()
    val last = throttleTimes[key]
    if (last != null && now - last < intervalMillis) return
    throttleTimes[key] = now
    block()
}

// ---- copying ----

/** Copies the text to the clipboard and shows [message]; nothing happens for empty text. */
fun String?.copyText(message: String?) {
    if (this.isNullOrEmpty()) return
    val context = AppContextProvider.getContext()
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    clipboard.setPrimaryClip(ClipData.newPlainText("text", this))
    ToastUtils.showToast(message)
}

fun String?.copy(message: String?) = copyText(message)

fun String?.toast() = ToastUtils.showToast(this)

// ---- analytics ----

/** Event properties from name-value pairs. */
fun createBundle(vararg pairs: Pair<String, Any?>): JSONObject = JSONObject().apply {
    pairs.forEach { (key, value) -> put(key, value ?: "") }
}

// ---- pages of fragments in a ViewPager2 ----

/** Fragment pages with titles; pages can be added and removed while shown. */
class TitledFragmentAdapter(
    fragmentManager: FragmentManager,
    lifecycleOwner: LifecycleOwner,
    fragments: List<Fragment>,
    titles: List<String>,
) : FragmentStateAdapter(fragmentManager, lifecycleOwner.lifecycle) {
    val fragments: MutableList<Fragment> = fragments.toMutableList()
    val titles: MutableList<String> = titles.toMutableList()

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]

    override fun getItemId(position: Int): Long = fragments[position].hashCode().toLong()

    override fun containsItem(itemId: Long): Boolean = fragments.any { it.hashCode().toLong() == itemId }

    fun addFragment(fragment: Fragment, title: String, index: Int = fragments.size) {
        if (titles.contains(title)) return
        val at = index.coerceIn(0, fragments.size)
        fragments.add(at, fragment)
        titles.add(at, title)
        notifyItemInserted(at)
    }

    fun removeFragment(title: String) {
        val at = titles.indexOf(title)
        if (at < 0) return
        fragments.removeAt(at)
        titles.removeAt(at)
        notifyItemRemoved(at)
    }
}

fun ViewPager2.initViewPager2(
    fragments: List<Fragment>,
    titles: List<String>,
    fragmentManager: FragmentManager,
    lifecycleOwner: LifecycleOwner,
) {
    adapter = TitledFragmentAdapter(fragmentManager, lifecycleOwner, fragments, titles)
}

fun ViewPager2.initFragmentAdapter(
    fragments: List<Fragment>,
    titles: List<String>,
    fragmentManager: FragmentManager,
    lifecycleOwner: LifecycleOwner,
) = initViewPager2(fragments, titles, fragmentManager, lifecycleOwner)

/** Removes the page with [title], if the pager shows one. */
fun ViewPager2.removeFragment(title: String) {
    (adapter as? TitledFragmentAdapter)?.removeFragment(title)
}

/** [listener] gets true while the pages are dragged or settling and false once they rest. */
fun ViewPager2.addOnScrollingListener(listener: (Boolean) -> Unit) {
    registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            listener(state != ViewPager2.SCROLL_STATE_IDLE)
        }
    })
}

fun ViewPager2.addOnPageChangeListener(listener: (Boolean) -> Unit) = addOnScrollingListener(listener)
