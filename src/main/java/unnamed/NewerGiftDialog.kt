/*
 * A full-width, wrap-height popup whose content is the inflated gift layout, with a transparent
 * background. The host sets the picture through setData and the tap action through
 * setOnPopClickListener, then shows the popup. A tap on the gift area runs the listener and then
 * dismisses the popup, while the close button only dismisses it.
 */
package unnamed

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import cn.com.torrovo.data.init.NewerGiftActivityBean

/**
 * The newcomer gift bar shown above the bottom tabs: the gift picture, a tap that opens the gift
 * and a close button.
 */
class NewerGiftDialog(activity: Activity) : PopupWindow(
    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
) {

    fun interface OnClickListener {
        fun onClick()
    }

    private val binding = PopupNewerGiftBinding.inflate(LayoutInflater.from(activity))
    private var onPopClickListener: OnClickListener? = null

    init {
        contentView = binding.root
        setBackgroundDrawable(ColorDrawable(0))
        isOutsideTouchable = false
        binding.clGift.setOnClickListener {
            onPopClickListener?.onClick()
            dismiss()
        }
        binding.ivClose.setOnClickListener { dismiss() }
    }

    fun setData(bean: NewerGiftActivityBean?, activity: Activity) {
        // A null bean or picture address loads an empty address into the image.
        ImageLoader.loadImage(activity, bean?.sidePicUrl ?: "", binding.ivGift)
    }

    fun setOnPopClickListener(listener: OnClickListener) {
        onPopClickListener = listener
    }
}
