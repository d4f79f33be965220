/*
 * Shows a RecyclerView list inside an attach popup, using the list binding that the parent class
 * inflates at construction. When the parent's onCreate calls onCreateContent, the list gets a
 * layout manager and the stored adapter, and then the container background is drawn from the
 * colour and the corner radius. setAdapter can swap the adapter later through mContentBinding.
 * AbstractBuilder collects the adapter, colour, radius and sizes, and createDialog passes them to
 * the constructor.
 */
package cn.com.torrovo.widget.dialog.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.databinding.PopupAttachListBinding
import com.lxj.xpopup.R
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DrawableUtil

@SuppressLint("ViewConstructor")
open class AttachListPopupWindowMain(
    context: Context?,
    adapter: RecyclerView.Adapter<*>?,
    bgColor: Int?,
    width: Int,
    height: Int,
    maxWidth: Int,
    maxHeight: Int,
    onCreateListener: ((PopupAttachListBinding) -> Unit)?,
    onDismissListener: (() -> Unit)?,
    private val cornerRadius: Float = 0f,
) : AttachPopupWindow<PopupAttachListBinding>(
    context,
    PopupAttachListBinding::inflate,
    onCreateListener,
    onDismissListener,
    width,
    height,
    maxWidth,
    maxHeight,
) {
    private var adapter = adapter

    private var bgColor = bgColor

    /**
     * Sets a fresh layout manager before the adapter. A null adapter leaves the list empty and
     * skips the notify call.
     */
    private fun refreshList() {
        mContentBinding.recyclerView.layoutManager = WrapContentLinearLayoutManager(context)
        mContentBinding.recyclerView.adapter = adapter
        adapter?.notifyDataSetChanged()
    }

    override fun onCreateContent() {
        super.onCreateContent()
        refreshList()
        applyBackground()
    }

    /**
     * With no bgColor, the dark or light library colour is chosen by popupInfo.isDarkTheme. Otherwise the given
     * colour is used. Both cases pass popupInfo.borderRadius.
     */
    open fun applyBackground() {
        // A positive cornerRadius wins, and zero or a negative value falls back to the popupInfo
        // radius. For example, 8f uses 8, while 0f uses popupInfo.borderRadius.
        val radius = if (cornerRadius > 0f) cornerRadius else popupInfo.borderRadius
        val tb = bgColor
        if (tb == null) {
            attachPopupContainer.background = DrawableUtil.createDrawable(
                resources.getColor(if (popupInfo.isDarkTheme) R.color._xpopup_dark_color else R.color._xpopup_light_color),
                radius
            )
        } else {
            attachPopupContainer.background = DrawableUtil.createDrawable(tb, radius)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        // A null argument is ignored, so the previous adapter stays in place.
        if (adapter == null) return

        this.adapter = adapter
        mContentBinding.recyclerView.adapter = adapter

        (adapter as? RecyclerView.Adapter<*>)?.notifyDataSetChanged()
    }

    /**
     * Abstract, so it is used through subclasses such as AttachListPopupWindow.Builder. Its
     * createDialog returns an AttachListPopupWindowMain in every case.
     */
    abstract class AbstractBuilder(activity: Activity) : BaseDialogBuilder<AbstractBuilder>(activity) {
        private var adapter: RecyclerView.Adapter<*>? = null

        private var bgColor: Int? = null

        fun setAdapter(adapter: RecyclerView.Adapter<*>?) = apply {
            this.adapter = adapter
        }

        fun setBgColor(bgColor: Int) = apply {
            this.bgColor = bgColor
        }

        /**
         * The default 0f makes applyBackground use popupInfo.borderRadius.
         */
        private var cornerRadius = 0f

        /** Rounds the list's background corners by [radius] pixels. */
        fun setCornerRadius(radius: Float) = apply {
            this.cornerRadius = radius
        }

        /** The list's width in pixels. */
        fun setPopupWidth(width: Int) = apply {
            // Writes into the config shared with BaseDialogBuilder. A value of 0 makes
            // getPopupWidth fall back to the library width.
            config.width = width
        }

        override fun createDialog(context: Context): BaseDialog = AttachListPopupWindowMain(
            context,
            adapter = adapter,
            bgColor = bgColor,
            width = config.width,
            height = config.height,
            maxWidth = config.maxWidth,
            maxHeight = config.maxHeight,
            onCreateListener = config.onCreateListener,
            onDismissListener = config.onDismissListener,
            cornerRadius = cornerRadius
        )

        /**
         * The cast holds because createDialog here builds an AttachListPopupWindowMain.
         */
        override fun build(): AttachListPopupWindowMain = create() as AttachListPopupWindowMain
    }
}
