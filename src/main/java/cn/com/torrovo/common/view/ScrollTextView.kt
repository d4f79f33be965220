/*
 * A vertical text carousel: two stacked AppCompatTextViews take turns sliding up, so a list of
 * strings cycles one line at a time. setList stores a copy of the strings, and startScrolling
 * shows the first one and posts the step runnable on a main-looper handler. Each run of scrollStep
 * swaps the texts, animates both views and posts itself again 3200 ms later, until stopScrolling
 * removes it. The flipped and index fields carry the state between those runs. Detaching from the
 * window pauses the loop and reattaching resumes it, while GONE stops it until startScrolling runs
 * again.
 */
package cn.com.torrovo.common.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import cn.com.torrovo.R
import java.lang.ref.WeakReference
import unnamed.DensityUtil
import kotlin.properties.Delegates
import unnamed.StringUtils
import androidx.core.widget.TextViewCompat
import androidx.core.content.res.ResourcesCompat

class ScrollTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {
    /**
     * False when bannerView1 rests in place and bannerView2 sits above it. Each step toggles it,
     * which decides which view gets the outgoing text and which gets the incoming one.
     */
    var flipped = false
    /**
     * These hold the start and end translationY of the last animation for each view and are
     * recomputed on every step. With SCROLL_DISTANCE at 100 they are always 0, 100 or -100.
     */
    var startOffsetA_Distance = 0
    var endOffsetA_Distance = 0
    var startOffsetB_Distance = 0
    var endOffsetB_Distance = 0
    /**
     * Position in items of the text that slides out on the next step. scrollStep resets it to 0
     * when it reaches the last slot.
     */
    var index = 0
    var isRunning = false
    var items: ArrayList<String>? = ArrayList()

    // 自定义属性
    var textSize = -1f
    var textColor = -1
    var fontFamily = -1

    /**
     * Pixels each view moves in translationY per slide. A view enters from +100 (below), rests at
     * 0 and leaves to -100 (above).
     */
    private val SCROLL_DISTANCE = 100
    /**
     * Assigned in setupViews during init, so every later post and removeCallbacks use this one
     * instance, which removeCallbacks needs in order to match it.
     */
    private var runnable: Runnable by Delegates.notNull()
    private val bannerView1: AppCompatTextView
    private val bannerView2: AppCompatTextView

    /**
     * Bound to the main looper, so the posted step runs on the UI thread, where the views and
     * their animators may be touched.
     */
    private val handler = WeakViewHandler(this)
    /**
     * Remembers across a detach whether the loop was running, so that onAttachedToWindow can
     * restart it.
     */
    private var resumeOnAttach = false

    class WeakViewHandler(view: View) : Handler(Looper.getMainLooper()) {
        private val viewRef: WeakReference<View> = WeakReference(view)
        override fun handleMessage(msg: Message) {}
    }

    init {
        // 读取自定义属性
        readAttributes(context, attrs, defStyleAttr)

        // Inflating with this as the root adds both TextViews as children of this layout.
        val view = LayoutInflater.from(context).inflate(R.layout.scroll_text_layout, this)
        bannerView1 = view.findViewById(R.id.tv_banner1)
        bannerView2 = view.findViewById(R.id.tv_banner2)

        // 应用自定义属性
        setupViews()
    }

    private fun setupViews() {
        // The result is an Int, used both as the fixed text size in dp and as the upper bound for
        // auto-size.
        val textSizeDpi = DensityUtil.px2dp(textSize)
        // 设置基础TextSize（AutoSize会在此基础上进行调整）
        bannerView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDpi.toFloat())
        bannerView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDpi.toFloat())
        applyAutoSize(bannerView1, textSizeDpi)
        applyAutoSize(bannerView2, textSizeDpi)

        // Color.WHITE is -1 as an Int, so the default colour from readAttributes is skipped here
        // and the views keep the colour from the layout.
        if (textColor != -1) {
            bannerView1.setTextColor(textColor)
            bannerView2.setTextColor(textColor)
        }

        // 应用字体
        if (fontFamily != -1) {
            // Maps the attribute's values 0 to 3 to a font. Any other value except -1 falls back
            // to regular.
            val fontRes = when (fontFamily) {
                0 -> R.font.gilroy_bold
                1 -> R.font.gilroy_medium
                2 -> R.font.gilroy_regular
                3 -> R.font.gilroy_semi_bold
                else -> R.font.gilroy_regular
            }
            val typeface = ResourcesCompat.getFont(context, fontRes)
            bannerView1.typeface = typeface
            bannerView2.typeface = typeface
        }

        // Passing this lets the single companion lambda act on this instance.
        runnable = Runnable { scrollStep(this) }
    }

    fun clearItems() {
        items?.clear()
    }

    /**
     * Runs before the views exist, so it only fills the fields and setupViews applies them.
     * textSize stays in pixels, and fontFamily keeps -1 when the attribute is absent.
     */
    fun readAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.ScrollTextView
        )

        // 读取属性值，设置默认值
        textSize = typedArray.getDimension(
            R.styleable.ScrollTextView_scroll_text_size,
            DensityUtil.dp2px(14f).toFloat()
        )
        textColor = typedArray.getColor(
            R.styleable.ScrollTextView_scroll_text_color,
            Color.WHITE  // 默认白色
        )
        fontFamily = typedArray.getInt(
            R.styleable.ScrollTextView_scroll_font_family, fontFamily
        )

        typedArray.recycle()
    }

    fun applyAutoSize(textView: AppCompatTextView, baseSizeDp: Int) {
        // Auto-size runs from 6 up to baseSizeDp in steps of 1, where unit 1 is
        // TypedValue.COMPLEX_UNIT_DIP, so text that does not fit shrinks toward 6 dp.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 6, baseSizeDp, 1, 1)
    }

    fun getTextView(): AppCompatTextView {
        // Only the first of the two views is returned, and changes made to it are not copied to
        // bannerView2.
        return bannerView1
    }

    /**
     * Resets to the first item, and the isRunning check keeps a second call from posting a second
     * loop. With one item or none, the first item (or null) is shown and nothing is posted.
     */
    fun startScrolling() {
        index = 0
        // Puts the views back into the non-flipped layout, with bannerView1 in place and
        // bannerView2 above it, so the first step slides bannerView2 in from below.
        if (flipped) {
            flipped = false
            bannerView1.translationY = 0f
            bannerView2.translationY = -SCROLL_DISTANCE.toFloat()
        }
        bannerView1.text = items?.getOrNull(0)
        if (StringUtils.ifNull(items?.size) > 1) {
            if (!isRunning) {
                isRunning = true
                handler.postDelayed(runnable, 3200)
            }
        } else {
            isRunning = false
        }
    }

    fun stopScrolling() {
        handler.removeCallbacks(runnable)
        isRunning = false
    }

    /**
     * clearItems empties the previously held copy first. The view scrolls its own copy, so the
     * caller's list is left as it is: with two or more items the copy gets the first item
     * appended, so [A, B] scrolls as [A, B, A] and the last slide lands on the text the loop
     * restarts from.
     */
    fun setList(list: ArrayList<String>) {
        // Leaves the carousel stopped, so startScrolling must be called afterwards to show the new
        // items.
        stopScrolling()
        clearItems()
        items = ArrayList(list)
        if (list.size > 1) {
            items?.add(list[0])
        }
    }

    override fun setVisibility(visibility: Int) {
        // Only GONE stops the loop. INVISIBLE keeps it running, and becoming VISIBLE again does
        // not restart it.
        if (visibility == GONE) {
            stopScrolling()
        }
        super.setVisibility(visibility)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes from the current index and flipped state rather than from the first item.
        if (resumeOnAttach && !isRunning) {
            isRunning = true
            handler.postDelayed(runnable, 3200)
        }
        resumeOnAttach = false
    }

    override fun onDetachedFromWindow() {
        // Read before stopScrolling clears isRunning.
        resumeOnAttach = isRunning
        stopScrolling()
        super.onDetachedFromWindow()
    }

    companion object {
        // 两个TextView交替上移，实现轮播滚动
        private val scrollStep: (ScrollTextView) -> Unit = { scrollView ->
            scrollView.flipped = !scrollView.flipped
            if (scrollView.index == StringUtils.ifNull(scrollView.items?.size) - 1) {
                scrollView.index = 0
            }
            if (scrollView.flipped) {
                // When flipped, bannerView1 gets the outgoing text and bannerView2 the next one.
                // Trace with [A, B, A] from index 0: the first step sets A and B and moves index
                // to 1. The next, unflipped step sets bannerView2 to B and bannerView1 to A and
                // moves index to 2. The third step wraps to 0.
                if (scrollView.items?.size ?: 0 > 1 && scrollView.index < (scrollView.items?.size
                        ?: 0)
                ) {
                    scrollView.bannerView1.text = scrollView.items?.getOrElse(
                        scrollView.index++
                    ) { scrollView.index }.toString()
                    scrollView.bannerView2.text =
                        scrollView.items?.getOrElse(scrollView.index) { 0 }.toString()
                } else {
                    // Reached only with fewer than two items, and the animation below still runs.
                    scrollView.index = 0
                }
            } else {
                // Same as above with the roles swapped: bannerView2 takes the outgoing text and
                // bannerView1 the incoming one.
                if (scrollView.items?.size ?: 0 > 1 && scrollView.index < (scrollView.items?.size
                        ?: 0)
                ) {
                    scrollView.bannerView2.text = scrollView.items?.getOrElse(
                        scrollView.index++
                    ) { scrollView.index }.toString()
                    scrollView.bannerView1.text =
                        scrollView.items?.getOrElse(scrollView.index) { 0 }.toString()
                } else {
                    scrollView.index = 0
                }
            }
            scrollView.startOffsetA_Distance =
                if (scrollView.flipped) 0 else scrollView.SCROLL_DISTANCE
            scrollView.endOffsetA_Distance =
                if (scrollView.flipped) -scrollView.SCROLL_DISTANCE else 0
            ObjectAnimator.ofFloat(
                scrollView.bannerView1,
                "translationY",
                scrollView.startOffsetA_Distance.toFloat(),
                scrollView.endOffsetA_Distance.toFloat()
            ).setDuration(300).start()
            scrollView.startOffsetB_Distance =
                if (scrollView.flipped) scrollView.SCROLL_DISTANCE else 0
            scrollView.endOffsetB_Distance =
                if (scrollView.flipped) 0 else -scrollView.SCROLL_DISTANCE
            ObjectAnimator.ofFloat(
                scrollView.bannerView2,
                "translationY",
                scrollView.startOffsetB_Distance.toFloat(),
                scrollView.endOffsetB_Distance.toFloat()
            ).setDuration(300).start()
            scrollView.handler.postDelayed(scrollView.runnable, 3200)
        }
    }
}
