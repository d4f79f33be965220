package unnamed

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import androidx.viewpager2.widget.ViewPager2
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.WeakHashMap

/**
 * 个人中心、钱包与卡片页面的常用扩展
 */

// ---- numbers ----

/** A quoted price with [digits] decimals; a missing or zero quote shows as [default] when one is given. */
fun Any?.formatProductPrice(digits: Int, isRound: Boolean = true, default: String? = null): String {
    if (default != null && (this == null || NumberFormatUtils.compare(this, 0) == 0)) return default
    return NumberFormatUtils.format(this, digits, isRound, default)
}

/** A spread with [digits] decimals. */
fun Any?.formatSpread(digits: Int, isRound: Boolean = true): String = NumberFormatUtils.format(this, digits, isRound)

/** The typed number with [digits] decimals, cut off; an empty field stays empty. */
fun String?.formatWithDigits(digits: Int): String =
    if (this.isNullOrBlank()) "" else NumberFormatUtils.format(this, digits, false, this)

/** -1, 0 or 1 as this number is less than, equal to or greater than [other]. */
fun String?.mathCompTo(other: String?): Int = mathCompare(other)

fun Boolean?.ifNullBoolean(default: Boolean = false): Boolean = this ?: default

fun <T> T?.orIfNull(default: T): T = this ?: default

fun Any?.toNonNullString(): String = this?.toString() ?: ""

/** This text, or [default] when it is null or empty. */
fun String?.orEmpty(default: String): String = if (isNullOrEmpty()) default else this

/** A status text as a number, as "2" → 2; a missing or unparsable status is 0. */
fun String?.toStatusInt(): Int = this?.trim()?.toIntOrNull() ?: 0

// ---- text ----

fun TextView.setTextIfChanged(text: CharSequence?) = ViewClickUtils.updateText(this, text)

fun TextView.setTextColorIfChanged(color: Int) = ViewClickUtils.updateTextColor(this, color)

/** The text with the part after the first [delimiter] in bold; without the delimiter, unchanged. */
fun String.spanAfter(delimiter: String): CharSequence {
    val index = indexOf(delimiter)
    if (index < 0) return this
    val start = index + delimiter.length
    return SpannableString(this).apply {
        setSpan(StyleSpan(Typeface.BOLD), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

fun String.showToastMsg() = ToastUtils.showToast(this)

private val skipAnimateCounts = WeakHashMap<TextView, Int>()

/** How many of the next text changes through [textWithSkipAnimate] are set without the fade. */
var TextView.textSkipAnimate: Int
    get() = skipAnimateCounts[this] ?: 0
    set(value) {
        skipAnimateCounts[this] = value
    }

/** Sets the text; a changed text fades in, unless [textSkipAnimate] asks to skip this change. */
var TextView.textWithSkipAnimate: CharSequence?
    get() = text
    set(value) {
        if (text?.toString() == value?.toString()) return
        val skip = textSkipAnimate
        text = value
        if (skip > 0) {
            textSkipAnimate = skip - 1
            return
        }
        alpha = 0f
        animate().alpha(1f).setDuration(250L).start()
    }

/** A tintable copy of the drawable. */
fun Drawable.wrap(): Drawable = DrawableCompat.wrap(this)

// ---- clicks ----

/** Runs [block] on click, ignoring further clicks for [delay] milliseconds. */
fun View.clickWithDelay(delay: Long = ViewClickUtils.DEFAULT_INTERVAL, block: (View) -> Unit) = clickNoRepeat(delay, block)

/** Item clicks of this adapter, ignoring repeats within half a second. */
fun <A : BaseQuickAdapter<*, *>> A.onItemClick(block: (A, View, Int) -> Unit) = onItemClickThrottled(block)

// ---- pages ----

fun ViewPager2.bindFragments(
    fragments: List<Fragment>,
    tabTitles: List<String?>,
    fragmentManager: FragmentManager,
    lifecycleOwner: LifecycleOwner,
) = TabHelper.setupViewPager(this, fragments, tabTitles, fragmentManager, lifecycleOwner)

fun TabLayout.indicatorWithViewPager(
    viewPager: ViewPager2,
    titles: List<String?>,
    indicatorStyle: IndicatorStyle = IndicatorStyle.LINE_INDICATOR,
    onTabSelected: ((Int) -> Unit)? = null
) = TabHelper.bindTabLayout(this, viewPager, titles, indicatorStyle, onTabSelected)

// ---- requests ----

/** The service that the card and wallet pages call (their card-api and wallet-api paths). */
fun getService(): HgwApiService = ApiClient.hgwApi()

val apiClient: NetworkApi
    get() = ApiClient.networkApi()

/**
 * Runs [apiCall] in the view model's scope. The loading dialog shows first when [showLoading];
 * it is closed after success when [autoDismissLoading], and always after a failure, which goes to
 * [onErrorCallBack].
 */
fun <T> BaseViewModel.launchRequestSuspend(
    apiCall: suspend () -> T,
    onSuccessCallBack: (T) -> Unit,
    onErrorCallBack: (Throwable) -> Unit = { },
    showLoading: Boolean = true,
    autoDismissLoading: Boolean = false
): Job {
    if (showLoading) showLoading()
    return viewModelScope.launch {
        runCatching { apiCall() }.fold(
            onSuccess = {
                if (autoDismissLoading) hideLoading()
                onSuccessCallBack(it)
            },
            onFailure = {
                hideLoading()
                it.printStackTrace()
                LogUtil.log("launchRequestSuspend -> ${it.message}")
                onErrorCallBack(it)
            }
        )
    }
}
