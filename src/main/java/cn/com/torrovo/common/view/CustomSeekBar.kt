/*
 * Wraps a SeekBar with three labels (minimum, maximum and a "most selected" text) and reports the
 * user's value through a callback. Settings come from XML attributes in readAttrs or later from
 * setData, and both paths end in refreshViews, which pushes the range and progress into the
 * SeekBar. Below API 26 the SeekBar has no settable minimum. A positive minimum is therefore kept
 * in scaleOffset: it is subtracted when a value goes into the SeekBar and added back when the
 * change listener reports one. Only user-driven changes reach the callback, so programmatic
 * updates stay silent.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import cn.com.torrovo.util.KeyboardUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.CustomSeekBarBinding
import unnamed.lazyUnsafe

class CustomSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var minValue = 0
    private var maxValue = 100

    private var minScale = minValue.toString()
    private var maxScale = maxValue.toString()
    private var mostSelectedScale = "35%"
    private var progress = minValue
    private var scaleOffset = 0

    private var mostSelectedColor = -1
    private var progressDrawable: Drawable? = null
    private var thumbDrawable: Drawable? = null
    private var progressCallback: ((Int) -> Unit)? = null

    /**
     * Inflated and attached to this layout on first access, which happens during construction,
     * inside init.
     */
    private val mBinding by lazyUnsafe {
        CustomSeekBarBinding.inflate(LayoutInflater.from(context), this, true)
    }

    private val apiAboveO by lazyUnsafe { Build.VERSION.SDK_INT >= Build.VERSION_CODES.O }

    init {
        init(context, attrs, defStyleAttr)
    }

    private fun readAttrs(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // With no attributes the defaults stay in place: range 0 to 100 and progress 0.
        attrs?.let {
            val a = context.obtainStyledAttributes(
                it,
                R.styleable.CustomSeekBar,
                defStyleAttr,
                0
            )

            minValue = a.getInt(R.styleable.CustomSeekBar_seek_min, 0)
            maxValue = a.getInt(R.styleable.CustomSeekBar_seek_max, 100)
            progress = a.getInt(R.styleable.CustomSeekBar_seek_progress, minValue)
            progressDrawable = a.getDrawable(R.styleable.CustomSeekBar_seek_progress_drawable)
            thumbDrawable = a.getDrawable(R.styleable.CustomSeekBar_seek_thumb)
            // -1 means "keep the layout's text color" in the check in init; a color that equals -1
            // is applied here when the attribute is present.
            mostSelectedColor = a.getInteger(R.styleable.CustomSeekBar_most_color, -1)
            if (a.hasValue(R.styleable.CustomSeekBar_most_color)) {
                mBinding.tvMostSelect.setTextColor(mostSelectedColor)
            }
            a.recycle()
        }
    }

    fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        readAttrs(context, attrs, defStyleAttr)
        refreshViews()
        progressDrawable?.let {
            mBinding.seekBar.progressDrawable = it
        }

        thumbDrawable?.let {
            mBinding.seekBar.thumb = it
        }
        if (mostSelectedColor != -1) {
            mBinding.tvMostSelect.setTextColor(mostSelectedColor)
        }

        // Zero keeps the thumb from extending beyond the ends of the track.
        mBinding.seekBar.thumbOffset = 0

        mBinding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                progressVlue: SeekBar,
                realProgress: Int,
                fromUser: Boolean
            ) {
                // Converts the SeekBar's shifted position back to the caller's scale. For example,
                // below API 26 with min 10, position 20 reports 30.
                val progress = realProgress + scaleOffset
                if (fromUser) {

                    progressCallback?.invoke(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Starting a drag hides any open soft keyboard.
                seekBar?.let { KeyboardUtil.hideSoftInput(it) }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Releasing the thumb is reported to the analytics helper as a click on the
                // SeekBar.
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar)
            }
        })
    }

    /**
     * 设置数据
     */
    fun setData(
        min: Int,
        max: Int,
        process: Int,
        minScaleText: String,
        maxScaleText: String,
        mostSelectedScaleText: String
    ) {
        this.minValue = min
        this.maxValue = max
        this.progress = process
        this.minScale = minScaleText
        this.maxScale = maxScaleText
        this.mostSelectedScale = mostSelectedScaleText
        refreshViews()
    }

    fun refreshViews() {
        // Inconsistent input is ignored as a whole: if max is below min or progress is outside
        // min..max, the labels, range and offset keep their previous values.
        if (maxValue - minValue >= 0 && progress in minValue..maxValue) {
            mBinding.tvMinScale.text = minScale
            mBinding.tvMaxScale.text = maxScale
            mBinding.tvMostSelect.text = mostSelectedScale
            if (apiAboveO) {
                mBinding.seekBar.max = maxValue
                mBinding.seekBar.min = minValue
                scaleOffset = 0
            } else {
                // Example below API 26: min 10, max 50 and progress 30 give scaleOffset 10,
                // SeekBar max 40 and position 20. A minimum of zero or less gives no offset.
                scaleOffset = if (minValue > 0) {
                    minValue
                } else {
                    0
                }
                mBinding.seekBar.max = maxValue - scaleOffset
            }
            mBinding.seekBar.progress = progress - scaleOffset
        }
    }

    /**
     * 设置是否可用
     * @param enabled true 可用 false不可用
     *
     */
    fun setEnable(enabled: Boolean) {
        mBinding.seekBar.isEnabled = enabled
    }

    /**
     * 设置进度条的进度
     */
    fun setProgress(progress: Int) {
        // Uses the same offset as refreshViews and clamps results below zero to the start of the
        // track. This animated set is not user-driven, so the progress callback does not fire.
        var realProgress = progress - scaleOffset
        if (realProgress < 0) {
            realProgress = 0
        }

        mBinding.seekBar.setProgress(realProgress, true)
    }

    /**
     * Only one callback is kept; a later call replaces it.
     */
    fun setProgressCallBack(callback: (Int) -> Unit) {
        this.progressCallback = callback
    }
}
