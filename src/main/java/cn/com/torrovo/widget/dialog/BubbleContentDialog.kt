/*
 * Bubble popup attached to an anchor that shows optional text and applies offset and margin
 * settings once its content exists. Set the fields before onContentCreated runs; calling an apply
 * method later pushes a changed value through.
 */
package cn.com.torrovo.widget.dialog

import android.annotation.SuppressLint
import android.content.Context
import cn.com.torrovo.widget.dialog.base.BubbleAttachDialog
import unnamed.DialogBubbleContentBinding

@SuppressLint("ViewConstructor")
class BubbleContentDialog(context: Context) : BubbleAttachDialog<DialogBubbleContentBinding>(context) {

    var content: CharSequence? = null
    var offsetX = 0
    var offsetY = 0
    var marginX: Int = 0
    var marginY: Int = 0

    private fun updateContent() {
        // b is hidden for null or empty content, so an empty bubble shows no text view.
        mContentBinding.b.visibility = if (content.isNullOrEmpty()) GONE else VISIBLE
        mContentBinding.b.text = content
    }

    override fun onContentCreated() {
        super.onContentCreated()
        updateContent()
        applyOffsetX()
        applyOffsetY()
        applyMarginX()
        applyMarginY()
    }

    fun applyMarginY() {
        // The margins and offsetY skip values of zero or less and leave the base class untouched,
        // while offsetX is always forwarded, including 0 and negative values.
        if (marginY <= 0) return
        super.setupMarginY(marginY)
    }

    fun applyMarginX() {
        if (marginX <= 0) return
        super.setupMarginX(marginX)
    }

    fun applyOffsetX() {
        super.setupOffsetX(offsetX)
    }

    fun applyOffsetY() {
        if (offsetY <= 0) return
        super.setupOffsetY(offsetY)
    }
}
