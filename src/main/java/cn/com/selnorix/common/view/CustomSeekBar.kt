/*
 * Wraps an inflated SeekBar with min, max and current-value labels. It takes its range from XML
 * attributes or setSeekValues and pushes it into the bar through refreshViews. Before API 26 the
 * bar cannot start above zero, so a positive min is kept as progressOffset: the bar runs
 * 0..max-min, and the offset is added back before progressCallback gets a value and taken off
 * again in setProgress. Only changes made by the user reach the callback, and the end of each drag
 * is recorded with the Sensors analytics helper.
 */
package cn.com.selnorix.common.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.selnorix.R
import com.blankj.utilcode.util.KeyboardUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.CustomSeekBarBinding

class CustomSeekBar : ConstraintLayout {

    /**
     * Inflated on first use and attached to this layout, so readAttributes can already reach its
     * views.
     */
    private val mBinding by lazy { inflateBinding() }

    private val apiAboveO by lazy { isApiLevelAboveO() }

    private var min: Int = 0

    private var max: Int = 100

    private var progress: Int = 0


    private var minText: String = min.toString()
    private var maxText: String = max.toString()
    /**
     * Labels are never read from attributes, so until setSeekValues runs the views show these
     * defaults, whatever seek_min and seek_max say.
     */
    private var progressText: String = "35%"

    private var mostColor = Color.WHITE

    private var progressDrawable: Drawable? = null
    private var thumb: Drawable? = null

    // API 26 以下进度的偏移量
    private var progressOffset = 0

    private var progressCallback: ((Int) -> Unit)? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context, attrs: AttributeSet?, defStyle: Int
    ) : super(context, attrs, defStyle) {
        initView(context, attrs, defStyle)
    }


    /**
     * Attributes are read before refreshViews so the bar starts with the XML range and progress.
     */
    private fun initView(context: Context, attrs: AttributeSet?, defStyle: Int) {
        readAttributes(context, attrs, defStyle)
        refreshViews()
        progressDrawable?.let {
            mBinding.seekBar.progressDrawable = it
        }
        thumb?.let {
            mBinding.seekBar.thumb = it
        }
        if (mostColor != Color.WHITE) {
            mBinding.tvProgress.setTextColor(mostColor)
        }
        // reset thumb
        mBinding.seekBar.thumbOffset = 0

        mBinding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, pi: Int, p2: Boolean) {
                // Example below API 26 with min 10: bar position 15 is reported as 25.
                val i = pi + progressOffset
                if (p2) {
                    progressCallback?.invoke(i)
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
                p0?.let {
                    KeyboardUtils.f(it)
                }
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
                SensorsDataAutoTrackHelper.trackViewOnClick(p0)
            }
        })
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?, defStyle: Int) {
        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.CustomSeekBar, defStyle, 0).apply {
                min = getInt(R.styleable.CustomSeekBar_seek_min, 0)
                max = getInt(R.styleable.CustomSeekBar_seek_max, 100)
                // Progress defaults to the min just read, so it lies inside the range whenever max
                // is not below min.
                progress = getInt(R.styleable.CustomSeekBar_seek_progress, min)
                progressDrawable = getDrawable(R.styleable.CustomSeekBar_seek_progress_drawable)
                thumb = getDrawable(R.styleable.CustomSeekBar_seek_thumb)
                // WHITE also means "not set" in the check in initView; a WHITE given in the layout
                // is applied here.
                mostColor = getInteger(R.styleable.CustomSeekBar_most_color, Color.WHITE)
                if (hasValue(R.styleable.CustomSeekBar_most_color)) {
                    mBinding.tvProgress.setTextColor(mostColor)
                }
                recycle()
            }
        }

    }

    /**
     * The fields are stored even when refreshViews then rejects them (max below min, or progress
     * outside the range). In that case the views keep their old state.
     */
    fun setSeekValues(
        min: Int,
        max: Int,
        progress: Int,
        minText: String,
        maxText: String,
        progressText: String
    ) {
        this.min = min
        this.max = max
        this.progress = progress
        this.minText = minText
        this.maxText = maxText
        this.progressText = progressText
        refreshViews()
    }

    private fun inflateBinding() =
        CustomSeekBarBinding.inflate(LayoutInflater.from(context), this, true)

    private fun refreshViews() {
        if (max - min >= 0 && progress in min..max) {
            mBinding.tvMin.text = minText
            mBinding.tvMax.text = maxText
            mBinding.tvProgress.text = progressText
            if (apiAboveO) {
                // v26 以上 可以设置min progress
                mBinding.seekBar.max = max
                // Set after max, because ProgressBar clamps a min that is above its current max.
                mBinding.seekBar.min = min
                progressOffset = 0
            } else {
                // v26 以下 max - min
                progressOffset = if (min > 0) min - 0 else 0
                // Example: min 10, max 50, progress 30 gives offset 10, bar max 40 and bar
                // progress 20. A min of zero or below leaves the offset at 0.
                mBinding.seekBar.max = max - progressOffset
            }
            mBinding.seekBar.progress = progress - progressOffset
        }
    }

    fun setEnable(enable: Boolean) {
        mBinding.seekBar.isEnabled = enable
    }

    /**
     * progress 需要兼容不能直接调用系统的
     */
    fun setProgress(progress: Int) {
        // Takes a value in the caller's min..max scale. The offset is removed and anything under
        // zero is clamped, so with offset 10 a value of 5 lands at 0. The stored progress and the
        // labels are not changed, and the listener sees fromUser false, so progressCallback is not
        // called.
        var i = progress - progressOffset
        i = if (i < 0) 0 else i
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBinding.seekBar.setProgress(i, true)
        } else {
            mBinding.seekBar.setProgress(i)
        }
    }

    fun setProgressCallBack(block: (Int) -> Unit) {
        progressCallback = block
    }

    companion object {
        private fun isApiLevelAboveO(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        }
    }
}
