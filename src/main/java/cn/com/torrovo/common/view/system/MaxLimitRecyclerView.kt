/*
 * Caps a RecyclerView's measured width and height at optional limits read from XML.
 * applyAttributes runs during construction. onMeasure lets RecyclerView measure normally, then
 * trims either side that goes past its limit.
 */
package cn.com.torrovo.common.view.system

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R

class MaxLimitRecyclerView @JvmOverloads constructor(
    val mContext: Context,
    val attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(mContext, attrs, defStyle) {

    // a negative value means no limit
    var maxHeight = -1
    /**
     * Same rule as maxHeight: -1 means the width is not capped.
     */
    var maxWidth = -1

    /**
     * This runs after the property initializers above, so the -1 defaults are set before any XML
     * value replaces them.
     */
    init {
        applyAttributes(attrs)
    }

    /**
     * With null attrs both limits keep their current values; the TypedArray is recycled in finally
     * even when reading throws.
     */
    fun applyAttributes(attrs : AttributeSet?) {
        attrs?.let {
            var array : TypedArray?=null
            try {
                array = mContext.obtainStyledAttributes(it, R.styleable.MaxLimitRecyclerView)
                // The hasValue check keeps -1 when the attribute is absent from the XML.
                if (array.hasValue(R.styleable.MaxLimitRecyclerView_limit_maxHeight)) {
                    maxHeight = array.getDimensionPixelOffset(R.styleable.MaxLimitRecyclerView_limit_maxHeight, -1)
                }
                if (array.hasValue(R.styleable.MaxLimitRecyclerView_limit_maxWidth)) {
                    maxWidth = array.getDimensionPixelOffset(R.styleable.MaxLimitRecyclerView_limit_maxWidth, -1)
                }
            }catch (e : Exception) {
                e.printStackTrace()
            }finally {
                array?.recycle()
            }
        }
    }

    /**
     * Only the measured result is capped, and the specs passed to super are unchanged. Example:
     * with maxHeight 300, a measured height of 500 becomes 300, while 200 stays 200.
     */
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        if (maxHeight >= 0 || maxWidth >= 0) {
            setMeasuredDimension(
                if (maxWidth >= 0 && measuredWidth > maxWidth) maxWidth else measuredWidth,
                if (maxHeight >= 0 && measuredHeight > maxHeight) maxHeight else measuredHeight
            )
        }
    }

}
