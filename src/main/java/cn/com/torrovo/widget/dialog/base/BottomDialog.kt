/*
 * Bottom sheet popup that wraps any ViewBinding content in a shared root layout with an optional
 * title row. The root binding is inflated first, and the content is inflated against its
 * contentContainer. addInnerContent then adds the root to bottomPopupContainer and the content
 * into contentContainer. onCreate applies the title, margins and subclass content, sizes the
 * content through PopupHelper, runs the create listener and registers the back callback. The sign
 * of viewInterval chooses between a fixed top margin and a default that depends on whether a title
 * is shown.
 */
package cn.com.torrovo.widget.dialog.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.viewbinding.ViewBinding
import cn.com.torrovo.R
import com.lxj.xpopup.core.BottomPopupView
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DensityUtil
import unnamed.PopupHelper
import unnamed.RootBinding

@SuppressLint("ViewConstructor")
open class BottomDialog<VB : ViewBinding>(
    context: Context,
    viewBinding: (LayoutInflater, ViewGroup?, Boolean) -> VB,
    private var title: CharSequence? = null,
    private val onCreateListener: ((VB) -> Unit)? = null,
    private val onDismissListener: (() -> Unit)? = null,
    val viewInterval: Int = -1,
    private val width: Int = 0,
    private val height: Int = 0,
    private val maxWidth: Int = 0,
    private val maxHeight: Int = 0,
) : BottomPopupView(context),
    BaseDialog {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Inflated without attaching. addInnerContent() adds it to bottomPopupContainer and places the content inside contentContainer.
     */
    var rootBinding = RootBinding.inflate(inflater, this.bottomPopupContainer, false)

    /**
     * Inflated against contentContainer so its XML layout params resolve for that parent, but not
     * attached. addInnerContent attaches it.
     */
    private var contentBinding: VB = viewBinding(inflater, rootBinding.contentContainer, false)

    var mContentBinding: VB
        get() = contentBinding
        set(value) {
            contentBinding = value
        }

    /**
     * Set only when a non-empty title is shown, and stays null otherwise.
     */
    private var titleView: TextView? = null

    /**
     * Only one of applyViewInterval and applyDefaultTopMargin acts, chosen by the sign of
     * viewInterval. The title is set first, so the default margin can see whether one is shown.
     */
    private fun setupViews() {
        setTitleInner(title)
        applyViewInterval()
        onCreateContent()
        applyDefaultTopMargin()
    }

    /**
     * On API 33 and above, and only when dialog is not null, a back gesture is ignored while
     * onBackPressed() is true. Otherwise it dismisses only when isDismissOnBackPressed is set and
     * no xPopupCallback returns true from its onBackPressed.
     */
    private fun registerBackCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dialog?.let {
                val cb =
                    OnBackInvokedCallback {
                        if (onBackPressed()) return@OnBackInvokedCallback
                        if (popupInfo.isDismissOnBackPressed) {
                            val listener = popupInfo.xPopupCallback
                            if (listener == null || !listener.onBackPressed(this)) dismissOrHideSoftInput()
                        }
                    }
                it.onBackInvokedDispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    cb,
                )
            }
        }
    }

    private fun setTitleInner(title: CharSequence?) {
        // Null and empty titles both hide the title row, so "" gives GONE.
        if (!title.isNullOrEmpty()) {
            rootBinding.titleContainer.visibility = View.VISIBLE
            // Looked up from the root by the tvTitle id on each call.
            titleView = rootBinding.root.findViewById(R.id.tvTitle)
            titleView?.text = title
        } else {
            rootBinding.titleContainer.visibility = View.GONE
        }
    }

    override fun onCreate() {
        super.onCreate()

        setupViews()

        // Runs after setupViews, so the title and margins are already applied when PopupHelper
        // works on contentContainer.
        PopupHelper.setupContentHeight(this, rootBinding.contentContainer, 0)

        // The listener gets the binding after the subclass content and margins are in place.
        onCreateListener?.invoke(mContentBinding)

        registerBackCallback()
    }

    override fun onDismiss() {
        super.onDismiss()
        onDismissListener?.invoke()
    }

    /**
     * Both bindings were inflated unattached, so the root goes into the popup container first and
     * the content then goes into the root's contentContainer.
     */
    override fun addInnerContent() {
        bottomPopupContainer.addView(rootBinding.root)
        rootBinding.contentContainer.addView(mContentBinding.root)
    }

    /**
     * Returns false while popupInfo is null, and otherwise reports the library's isShow().
     */
    open fun canDismiss(): Boolean {
        if (popupInfo == null) return false
        return super.isShow()
    }

    override fun dismissDialog() {
        if (popupInfo == null) return
        super.dismiss()
    }

    override fun showDialog() {
        if (popupInfo == null) return
        super.show()
    }

    open fun onCreateContent() = Unit

    /**
     * Zero means unset. For example, maxHeight 0 returns super.getMaxHeight(), and 600 returns
     * 600.
     */
    override fun getMaxHeight(): Int = maxHeight.takeIf { it != 0 } ?: super.getMaxHeight()

    override fun getMaxWidth(): Int = maxWidth.takeIf { it != 0 } ?: super.getMaxWidth()

    override fun getPopupHeight(): Int = height.takeIf { it != 0 } ?: super.getPopupHeight()

    override fun getPopupWidth(): Int = width.takeIf { it != 0 } ?: super.getPopupWidth()

    override fun getContentViewBinding(): VB {
        @Suppress("UNCHECKED_CAST")
        return mContentBinding as VB
    }

    class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {
        private var title: CharSequence? = null

        fun setTitle(title: CharSequence?): Builder =
            apply {
                this.title = title
            }

        /**
         * viewInterval is not passed, so builder-made dialogs keep -1 and use the default top
         * margin.
         */
        override fun createDialog(context: Context): BaseDialog =
            BottomDialog(
                context,
                config.viewBinding,
                title = title,
                config.onCreateListener,
                config.onDismissListener,
                width = config.width,
                height = config.height,
                maxWidth = config.maxWidth,
                maxHeight = config.maxHeight,
            )

        override fun build(): BottomDialog<*> = create() as BottomDialog<*>
    }

    open fun applyDefaultTopMargin() {
        // Acts only when viewInterval is negative: 12dp with a title and 18dp without. For
        // example, viewInterval -1 with the title "Pick" gives dp2px(12) truncated to Int.
        if (viewInterval >= 0) return
        val lp = rootBinding.contentContainer.layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            if (!title.isNullOrEmpty()) {
                lp.topMargin = DensityUtil.dp2px(12).toInt()
            } else {
                lp.topMargin = DensityUtil.dp2px(18).toInt()
            }
            // Assigning the params back requests a new layout, so the changed margin takes effect.
            rootBinding.contentContainer.layoutParams = lp
        }
    }

    fun applyViewInterval() {
        // A non-negative viewInterval sets the top margin to that many dp. For example, 8 gives
        // dp2px(8), and 0 gives no margin.
        if (viewInterval < 0) return

        val lp = rootBinding.contentContainer.layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            lp.topMargin = DensityUtil.dp2px(viewInterval).toInt()
        }
    }

    /**
     * Can change the title after creation. The default margin is applied again because it depends
     * on whether the title is empty, and that step does nothing when viewInterval is set.
     */
    open fun setTitle(title: String): BottomDialog<VB> {
        this.title = title
        setTitleInner(title)
        applyDefaultTopMargin()
        return this
    }
}
