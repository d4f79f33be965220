/*
 * Renders a bordered option tile with a text label, an optional image and a checkmark, and
 * switches between selected, unselected and button looks. Selection is stored only as the
 * checkmark's visibility, which isSelected reads back, so any call that hides the checkmark also
 * reads as unselected. Background drawables are loaded lazily and then reused.
 */
package cn.com.torrovo.trade.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import unnamed.ImageLoader
import unnamed.SelectableItemBinding
import androidx.core.content.ContextCompat

class SelectableItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = lazy { inflateBinding(context) }

    /**
     * Each drawable is loaded on first use and kept; the !! throws if getDrawable returns null.
     */
    private val bgBtn = lazy { createBtnBackground(context) }
    private val bgSelect = lazy { createStrokeBackground(context) }
    private val bgUnSelect = lazy { createSelectBackground(context) }

    /**
     * Replaces View's selected flag with the checkmark's visibility. After setContent with an
     * image, or after setBtnType(true), it returns false even if setSelectedState(true) was called
     * before.
     */
    override fun isSelected(): Boolean {
        return binding.value.ivCheck.visibility == VISIBLE
    }

    init {
        // Starts every tile unselected, which also inflates the layout and applies the unselected
        // background.
        setSelectedState(false)
    }

    private fun createBtnBackground(context: Context): Drawable {
        return ContextCompat.getDrawable(
            context,
            R.drawable.draw_shape_cf3f3f3_c262930_r6
        )!!
    }

    private fun createStrokeBackground(context: Context): Drawable {
        return ContextCompat.getDrawable(
            context,
            R.drawable.draw_shape_stroke_c1e1e1e_cebffffff_r6
        )!!
    }

    private fun createSelectBackground(context: Context): Drawable {
        return ContextCompat.getDrawable(
            context,
            R.drawable.draw_shape_stroke_c1f1e1e1e_c1fffffff_r6
        )!!
    }

    private fun inflateBinding(context: Context) =
        SelectableItemBinding.inflate(LayoutInflater.from(context), this)

    fun setContent(content: String, img: Int? = null) {
        binding.value.tvPrice.text = content
        // Only when an image is given is it loaded into ivMask and the checkmark hidden; without
        // one, only the label changes and the mask and check keep their state.
        img?.let {
            ImageLoader.loadImage(this, it, binding.value.ivMask)
            binding.value.ivMask.visibility = VISIBLE
            binding.value.ivCheck.visibility = GONE
        }
    }

    fun setSelectedState(isSelected: Boolean) {
        binding.value.ivCheck.visibility = if (isSelected) VISIBLE else GONE
        // Selected uses the drawable from createStrokeBackground, and unselected uses the one from
        // createSelectBackground.
        binding.value.root.background = if (isSelected) bgSelect.value else bgUnSelect.value
    }

    fun setBtnType(isBtn: Boolean?) {
        // false and null leave the current look unchanged. true hides the checkmark and swaps in
        // the button background, and a later setSelectedState call replaces that background again.
        if (isBtn == true) {
            binding.value.ivCheck.visibility = GONE
            binding.value.root.background = bgBtn.value
        }
    }

}
