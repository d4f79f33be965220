package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 视图、尺寸与主题的常用扩展
 */

/** 防重复点击：[interval] 毫秒内只响应一次 */
fun View?.clickNoRepeat(interval: Long = ViewClickUtils.DEFAULT_INTERVAL, block: (View) -> Unit) =
    ViewClickUtils.clickNoRepeat(this, interval, block)

/** 列表项防重复点击 */
fun BaseQuickAdapter<*, *>.setOnItemClickNoRepeat(
    interval: Long = ViewClickUtils.DEFAULT_INTERVAL,
    block: (BaseQuickAdapter<*, *>, View, Int) -> Unit
) = ViewClickUtils.setOnItemClickDebounced(this, interval, block)

/** 文本不同时才更新 */
fun TextView?.updateText(text: CharSequence?) = ViewClickUtils.updateText(this, text)

/** 颜色不同时才更新 */
fun TextView?.updateTextColor(color: Int) = ViewClickUtils.updateTextColor(this, color)

fun EditText?.moveCursorToEnd() = ViewClickUtils.moveCursorToEnd(this)

fun View.setMarginStart(margin: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    if (params.marginStart == margin) return
    params.marginStart = margin
    layoutParams = params
}

/** 从右到左布局（阿拉伯语等） */
val View.isRtl: Boolean
    get() = ViewClickUtils.isRtl(this)

fun CharSequence?.showToast() = ToastUtils.showToast(this)

fun Int.dp2px(): Int = DensityUtil.dp2px(this)

fun Double.dp2px(): Int = DensityUtil.dp2px(this)

fun Float.dp2px(): Float = DensityUtil.dp2px(this)

fun getScreenHeight(): Int = DensityUtil.getScreenHeight()

/** 主题属性对应的颜色 */
fun Context.getAttrColor(@AttrRes attr: Int): Int = ThemeUtils.getAttrColor(this, attr)

fun Context.getColorStateListByStyle(@AttrRes styleId: Int): ColorStateList =
    ColorStateList.valueOf(getAttrColor(styleId))

fun Context.font2Typeface(@FontRes fontId: Int): Typeface? =
    if (fontId == 0) null else ResourcesCompat.getFont(this, fontId)
