/*
 * Shows a bottom sheet whose content is an optional title bar with a confirm button, an optional
 * text line and a RecyclerView. The nested Builder collects these values, and createDialog passes
 * them, with the listeners and sizes from config, into the constructor. The constructor values
 * wait in fields until onCreate calls refreshViews to push them into the binding. After that, the
 * public setters update both the field and the views. The sizes override the superclass only when
 * non-zero, and on API 33+ back presses are routed through handleBack.
 */
package cn.com.torrovo.widget.dialog.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.window.OnBackInvokedDispatcher
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import com.lxj.xpopup.core.BottomPopupView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DensityUtil
import unnamed.DialogBottomListBinding
import unnamed.applyPopupStyle

/**
 * 通用底部列表对话框（Adapter/LayoutManager 驱动）
 *
 * 基于 [BottomPopupView]，内容区为 [DialogBottomListBinding]（标题 + RecyclerView），支持链式 [Builder] 构建。
 */
@SuppressLint("ViewConstructor")
class BottomListDialog(
    context: Context,
    title: String?,
    confirmClickListener: (() -> Unit)?,
    content: CharSequence?,
    adapter: RecyclerView.Adapter<*>?,
    layoutManager: RecyclerView.LayoutManager?,
    contentColor: Int,
    onCreateListener: ((DialogBottomListBinding) -> Unit)?,
    onDismissListener: (() -> Unit)?,
    private val viewInterval: Int,
    private val width: Int,
    private val height: Int,
    private val maxWidth: Int,
    private val maxHeight: Int,
) : BottomPopupView(context), BaseDialog {

    /**
     * Looked up by id in updateTitleAndConfirm, and only when the title bar is shown.
     */
    private var titleView: TextView? = null
    private var confirmView: TextView? = null
    /**
     * These mutable copies of the constructor values let refreshViews reapply them in onCreate and
     * let the setters replace them.
     */
    private var title: String? = title
    private var confirmClickListener: (() -> Unit)? = confirmClickListener
    private var content: CharSequence? = content
    private var adapter: RecyclerView.Adapter<*>? = adapter
    private var layoutManager: RecyclerView.LayoutManager? = layoutManager
    private var contentColor: Int = contentColor

    private val onCreateListener: ((DialogBottomListBinding) -> Unit)? = onCreateListener
    private val onDismissListener: (() -> Unit)? = onDismissListener

    val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Inflated against v with attachToRoot false, so the root gets v's layout params but is only
     * added to bottomPopupContainer in addInnerContent().
     */
    var mContentBinding: DialogBottomListBinding = DialogBottomListBinding.inflate(inflater, bottomPopupContainer, false)

    override fun getContentViewBinding(): DialogBottomListBinding = mContentBinding

    /**
     * Reuses the stored confirmClickListener, so changing the title leaves the confirm button as
     * it was.
     */
    fun setTitle(title: String?) {
        this.title = title
        updateTitleAndConfirm(title, confirmClickListener)
    }

    fun setContent(content: CharSequence?) {
        this.content = content
        setContentInner(content)
    }

    fun setContentColor(color: Int) {
        contentColor = color
        setContentColorInner(color)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        // A null adapter is ignored and the previously set adapter stays attached.
        if (adapter == null) return
        this.adapter = adapter
        mContentBinding.recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * Order matters: updateTitleAndConfirm sets the list's top margin to 18 or 4 dp, and
     * applyTopMargin runs after it to replace that margin when viewInterval is 0 or more. For
     * example, viewInterval 10 under a visible title bar gives dp2px(10) instead of dp2px(4).
     */
    private fun refreshViews() {
        updateTitleAndConfirm(title, confirmClickListener)
        setContentInner(content)
        setContentColorInner(contentColor)
        setupRecyclerView()
        applyTopMargin()
    }

    private fun setupRecyclerView() {
        // With no layoutManager supplied, a WrapContentLinearLayoutManager is created on each
        // call.
        mContentBinding.recyclerView.layoutManager = layoutManager ?: WrapContentLinearLayoutManager(context)
        mContentBinding.recyclerView.adapter = adapter
        adapter?.notifyDataSetChanged()
    }

    private fun applyTopMargin() {
        // A negative value, such as the Builder's default of -1, keeps the 18 or 4 dp margin set
        // by updateTitleAndConfirm.
        if (viewInterval < 0) return
        val lp = mContentBinding.recyclerView.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        // viewInterval is in dp and is converted to pixels here.
        lp.topMargin = DensityUtil.dp2px(viewInterval).toInt()
    }

    private fun setContentColorInner(color: Int) {
        // Any non-zero value is applied. 0, the Builder default, keeps the color defined by
        // the layout.
        if (color == 0) return
        mContentBinding.tvContent.setTextColor(color)
    }

    private fun setContentInner(value: CharSequence?) {
        // TextUtils.isEmpty is true for both null and "", so either value hides tvContent.
        if (!TextUtils.isEmpty(value)) {
            mContentBinding.tvContent.visibility = View.VISIBLE
            mContentBinding.tvContent.text = value
        } else {
            mContentBinding.tvContent.visibility = View.GONE
        }
    }

    /**
     * super.onCreate() runs first. The views are then filled from the stored fields before
     * onCreateListener runs, so the listener sees the final state and can override it. The back
     * callback is registered last.
     */
    override fun onCreate() {
        super.onCreate()
        refreshViews()
        // Runs after refreshViews, so the style is applied on top of the filled views.
        applyPopupStyle(mContentBinding.topView)
        onCreateListener?.invoke(mContentBinding)
        registerBackCallback()
    }

    override fun onDismiss() {
        super.onDismiss()
        onDismissListener?.invoke()
    }

    override fun addInnerContent() {
        bottomPopupContainer.addView(mContentBinding.root)
    }

    private fun registerBackCallback() {
        // OnBackInvokedDispatcher exists only from API 33. On older versions, or when dialog is null,
        // no back callback is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dialog?.onBackInvokedDispatcher?.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) { handleBack(this) }
        }
    }

    /**
     * 设置标题与确认按钮
     * @param confirmClickListener 为 null 时不显示右侧确认按钮
     */
    fun updateTitleAndConfirm(title: String?, confirmClickListener: (() -> Unit)? = null) {
        // The bar is needed when there is a title or a confirm listener. It is dropped only when
        // both are absent.
        val titleIsEmpty = TextUtils.isEmpty(title)
        val confirmIsEmpty = confirmClickListener == null
        val isAlone = titleIsEmpty && confirmIsEmpty

        val lp = mContentBinding.recyclerView.layoutParams as? ViewGroup.MarginLayoutParams
        // With no bar, the list gets an 18 dp top margin. Under a visible bar it gets 4 dp.
        mContentBinding.titleBar.visibility = if (isAlone) View.GONE else View.VISIBLE
        lp?.topMargin = DensityUtil.dp2px(if (isAlone) 18 else 4).toInt()
        // Setting layoutParams again makes the new margin take effect.
        mContentBinding.recyclerView.layoutParams = lp

        if (isAlone) return

        titleView = mContentBinding.root.findViewById(R.id.tvTitle)
        titleView?.run {
            // An empty title becomes INVISIBLE rather than GONE, so it keeps its space in the bar.
            visibility = if (!TextUtils.isEmpty(title)) View.VISIBLE else View.INVISIBLE
            text = title
        }
        confirmView = mContentBinding.root.findViewById(R.id.tvConfirm)
        confirmView?.run {
            visibility = if (confirmClickListener != null) View.VISIBLE else View.GONE
            // On click, the caller's listener runs first, then the dialog closes, then the click
            // is reported to the tracking helper.
            setOnClickListener {
                confirmClickListener?.invoke()
                dismissDialog()
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }

    /**
     * A value of 0 means "use the superclass value". Note that the Builder's init sets a non-zero
     * max height by default.
     */
    override fun getMaxWidth(): Int = if (maxWidth == 0) super.getMaxWidth() else maxWidth
    override fun getMaxHeight(): Int = if (maxHeight == 0) super.getMaxHeight() else maxHeight
    override fun getPopupWidth(): Int = if (width == 0) super.getPopupWidth() else width
    override fun getPopupHeight(): Int = if (height == 0) super.getPopupHeight() else height

    override fun dismissDialog() {
        // Calls the popup's own dismiss, which leads to onDismiss and then onDismissListener.
        super.dismiss()
    }

    override fun showDialog() {
        // When popupInfo is null the call returns silently and show() is never reached.
        if (popupInfo == null) return
        super.show()
    }

    /**
     * 通用底部列表对话框构建器
     */
    class Builder(ctx: Activity) : BaseDialogBuilder<Builder>(ctx) {
        private var title: String? = null
        private var confirmClickListener: (() -> Unit)? = null
        private var content: CharSequence? = null
        private var adapter: RecyclerView.Adapter<*>? = null
        private var layoutManager: RecyclerView.LayoutManager? = null
        /**
         * 0 is the marker for "no override", so the color from the layout is kept.
         */
        private var contentColor: Int = 0
        /**
         * -1 leaves the list's top margin to updateTitleAndConfirm.
         */
        private var viewInterval: Int = -1

        init {
            // Sets a default max height so long lists scroll inside the sheet. Calling
            // setMaxHeight later on the builder can replace it.
            setMaxHeight(DensityUtil.getDefaultMaxHeight())
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setContent(content: CharSequence?): Builder {
            this.content = content
            return this
        }

        fun setContentColor(color: Int): Builder {
            contentColor = color
            return this
        }

        fun setAdapter(adapter: RecyclerView.Adapter<*>?): Builder {
            this.adapter = adapter
            return this
        }

        fun setLayoutManager(layoutManager: RecyclerView.LayoutManager?): Builder {
            this.layoutManager = layoutManager
            return this
        }

		/**
		 * Combines this Builder's own fields with the listeners and sizes stored in the base
		 * builder's config. Each call creates a new dialog instance.
		 */
		override fun createDialog(context: Context): BaseDialog {
        return BottomListDialog(
            context, title, confirmClickListener, content, adapter, layoutManager, contentColor,
            config.onCreateListener, config.onDismissListener, viewInterval,
            config.width, config.height, config.maxWidth, config.maxHeight
        )
    }

        /**
         * Both create() and build() delegate to the base build(). The cast holds only when that
         * call returns the dialog made by createDialog.
         */
        override fun create(): BottomListDialog = super.build() as BottomListDialog

        override fun build(): BottomListDialog = super.build() as BottomListDialog
    }

    companion object {
        /**
         * Does nothing when onBackPressed() is true or popupInfo.isDismissOnBackPressed is false. Otherwise dismissOrHideSoftInput() runs, unless popupInfo.xPopupCallback is set
         * and its onBackPressed(dialog) returns true, in which case dismissOrHideSoftInput() is skipped.
         */
        private fun handleBack(dialog: BottomListDialog) {
            // A true result from onBackPressed means the popup has already handled the back event,
            // so nothing more is done.
            if (dialog.onBackPressed()) return
            if (dialog.popupInfo.isDismissOnBackPressed) {
                val cb = dialog.popupInfo.xPopupCallback
                // The callback can veto the dismissal by returning true from its onBackPressed.
                if (cb == null || !cb.onBackPressed(dialog)) {
                    dialog.dismissOrHideSoftInput()
                }
            }
        }
    }
}
