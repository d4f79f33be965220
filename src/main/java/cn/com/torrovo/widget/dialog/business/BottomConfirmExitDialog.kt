/*
 * Shows a bottom sheet with a card image, an optional custom view, an optional shading view, one
 * or two buttons and an optional underlined link, all set up through the nested Builder. The
 * constructor only inflates the binding. onCreate fills every section from the constructor values
 * through bindViews, then passes the root to PopupHelper.setupContentHeight, and on Android 13 and
 * later it registers a back callback. addInnerContent places the inflated root into the bottom
 * container. A button click runs its listener and then dismissDialog, while a link click runs only
 * its listener and leaves the popup open.
 */
package cn.com.torrovo.widget.dialog.business

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.window.OnBackInvokedDispatcher
import androidx.annotation.RequiresApi
import com.lxj.xpopup.core.BottomPopupView
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.BottomConfirmExitBinding
import unnamed.PopupHelper

/**
 * bindViews reads the constructor values in onCreate. setupShadingView and setupCardImage are
 * public, and calling either again re-reads the same private values.
 */
@SuppressLint("ViewConstructor")
class BottomConfirmExitDialog constructor(
    context: Context,
    private var customView: View?,
    private var shadingView: View?,
    private var cardRes: Int,
    private var onStartListener: ((TextView) -> Unit)?,
    private var onEndListener: ((TextView) -> Unit)?,
    private var isSingleButton: Boolean,
    private var onSingleButtonListener: ((TextView) -> Unit)?,
    private var singleButtonText: CharSequence?,
    private var startText: CharSequence?,
    private var endText: CharSequence?,
    private var linkText: CharSequence?,
    private var onLinkListener: ((TextView) -> Unit)?,
) : BottomPopupView(context), BaseDialog {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The layout is inflated without attaching it to bottomPopupContainer. It is added to bottomPopupContainer only in addInnerContent().
     */
    private var binding: BottomConfirmExitBinding = BottomConfirmExitBinding.inflate(inflater, bottomPopupContainer, false)

    /**
     * 根据传入的配置统一绑定界面各个模块的内容。
     */
    private fun bindViews() {
        setupCustomView()
        setupShadingView()
        setupCardImage()
        bindButtons()
        setupLinkText()
        bindLinkClick()
    }

    /**
     * 在 Android 13 (API 33) 及以上版本注册返回拦截回调
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun registerBackCallback() {
        dialog?.onBackInvokedDispatcher?.registerOnBackInvokedCallback(
            OnBackInvokedDispatcher.PRIORITY_DEFAULT
        ) {
            // The popup's own onBackPressed() runs first. If it returns true, the back event
            // counts as consumed and nothing else happens.
            if (onBackPressed()) return@registerOnBackInvokedCallback
            // 允许返回关闭且外部回调未处理时关闭弹窗
            popupInfo.takeIf { it.isDismissOnBackPressed }?.let {
                // A null xPopupCallback counts as unhandled, so with isDismissOnBackPressed true
                // and no callback the popup closes.
                if (it.xPopupCallback?.onBackPressed(this) != true) {
                    dismissOrHideSoftInput()
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        bindViews()
        // This runs after bindViews, so the helper receives the root with every section already
        // filled and its visibility already set.
        PopupHelper.setupContentHeight(this@BottomConfirmExitDialog, binding.root, 0)

        // The check is required because registerBackCallback is marked RequiresApi TIRAMISU. Below
        // API 33 no callback is registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerBackCallback()
        }
    }

    override fun getContentViewBinding() = binding

    override fun addInnerContent() {
        bottomPopupContainer.addView(binding.root)
    }

    override fun dismissDialog() {
        // Both dismissDialog and showDialog return silently while popupInfo is null.
        if (popupInfo == null) return
        super.dismiss()
    }

    override fun showDialog() {
        if (popupInfo == null) return
        super.show()
    }

    /**
     * 为两个按钮绑定文案和点击事件。
     */
    private fun bindButtons() {
        // Either flag selects single-button mode. For example, setSingleButtonMode(false) with a
        // non-null single-button listener still gives one button, and then startText, endText and
        // their listeners are ignored.
        val useSingleButton = isSingleButton || onSingleButtonListener != null
        setButtonVisible(useSingleButton)

        if (useSingleButton) {
            // Single mode reuses tvStart. setButtonVisible has already set tvEnd to GONE.
            bindButton(binding.tvStart, singleButtonText, onSingleButtonListener)
            return
        }

        bindButton(binding.tvEnd, endText, onEndListener)
        bindButton(binding.tvStart, startText, onStartListener)
    }

    /**
     * 绑定单个按钮的文案和点击事件，点击后执行回调并关闭弹窗。
     */
    private fun bindButton(tvButton: TextView, text: CharSequence?, listener: ((TextView) -> Unit)?) {
        // Null or empty text leaves the button's existing text from the layout in place instead of
        // clearing it.
        if (!text.isNullOrEmpty()) {
            tvButton.text = text
        }
        // The click listener is set even when listener is null, so a click on any bound button
        // dismisses the popup.
        tvButton.setOnClickListener {
            listener?.invoke(tvButton)
            // The callback runs before this call, so it sees the popup still shown.
            dismissDialog()
        }
    }

    /**
     * 设置自定义内容容器。
     * 可以传入任意布局，也可以为空。
     */
    private fun setupCustomView() {
        // Clearing first keeps a repeated call from adding the view to the container a second
        // time.
        binding.flCustom.removeAllViews()
        // Copying the property into a local val lets the null check smart-cast it for addView.
        val customView = customView
        if (customView == null) {
            binding.flCustom.visibility = View.GONE
            return
        }

        // The custom view fills the container in both directions; the container's own size comes
        // from the layout.
        binding.flCustom.addView(
            customView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        binding.flCustom.visibility = View.VISIBLE
    }

    /**
     * 设置底部遮罩图容器。
     */
    fun setupShadingView() {
        binding.flShading.removeAllViews()

        val shadingView = shadingView
        if (shadingView == null) {
            binding.flShading.visibility = View.GONE
            return
        }

        // The shading view spans the full width but takes only its own height (WRAP_CONTENT),
        // unlike the custom view, which also matches the height.
        binding.flShading.addView(
            shadingView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        binding.flShading.visibility = View.VISIBLE
    }

    /**
     * 绑定底部链接文本的点击监听。
     */
    private fun bindLinkClick() {
        // Unlike the buttons, a link click does not dismiss the popup, and a null listener makes
        // the click do nothing.
        binding.tvLink.setOnClickListener {
            onLinkListener?.invoke(binding.tvLink)
        }
    }

    /**
     * 绑定底部链接文本的显示状态和内容，并处理下划线样式。
     * 链接文本为空时隐藏；有值时显示、填充文本并添加下划线。
     */
    private fun setupLinkText() {
        val isEmpty = linkText.isNullOrEmpty()
        binding.tvLink.visibility = if (isEmpty) View.GONE else View.VISIBLE
        // The text is assigned even when empty, so a null linkText clears tvLink.
        binding.tvLink.text = linkText
        // 通过 Paint 标记给链接文本添加下划线。
        if (!isEmpty) {
            // OR-ing keeps the existing paint flags and adds only underlining.
            binding.tvLink.paintFlags = binding.tvLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }

    /**
     * 绑定上方卡片图：
     * - 配置卡片图时设置图片
     * - 图片控件始终显示
     */
    fun setupCardImage() {
        // A cardRes of 0 or less (the Builder default is 0) sets no image, so ivCard keeps
        // whatever drawable the layout gives it. Both branches leave the view VISIBLE.
        if (cardRes <= 0) {
            binding.ivCard.visibility = View.VISIBLE
        } else {
            binding.ivCard.setImageResource(cardRes)
            binding.ivCard.visibility = View.VISIBLE
        }
    }


    /**
     * 控制按钮显示状态。
     */
    private fun setButtonVisible(isSingleButton: Boolean) {
        // tvStart is shown in both modes; only tvEnd depends on the mode.
        binding.tvStart.visibility = View.VISIBLE
        binding.tvEnd.visibility = if (isSingleButton) View.GONE else View.VISIBLE
    }

    /**
     * Each setter stores one value and returns the same Builder for chaining. createDialog hands
     * all of them to the constructor at once.
     */
    class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {
        private var customView: View? = null
        private var shadingView: View? = null
        private var cardRes: Int = 0
        private var startText: CharSequence? = null
        private var endText: CharSequence? = null
        private var onStartListener: ((TextView) -> Unit)? = null
        private var onEndListener: ((TextView) -> Unit)? = null
        private var singleButtonMode = false
        private var onSingleButtonListener: ((TextView) -> Unit)? = null
        private var singleButtonText: CharSequence? = null
        private var linkText: CharSequence? = null
        private var onLinkListener: ((TextView) -> Unit)? = null


        fun setCardRes(cardRes: Int): Builder = apply { this.cardRes = cardRes }

        /**
         * 设置中间自定义内容。
         * 传 `null` 表示不显示自定义区域；
         * 传 `View` 则会插入到自定义容器中。
         */
        fun setCustomView(view: View?): Builder = apply { this.customView = view }


        /**
         * 设置底部遮罩图内容。
         */
        fun setShadingView(view: View?): Builder = apply { this.shadingView = view }

        /**
         * 设置单按钮模式。
         */
        fun setSingleButtonMode(enabled: Boolean): Builder = apply { this.singleButtonMode = enabled }

        /**
         * 设置单按钮点击回调。
         */
        fun setOnSingleButtonListener(listener: ((TextView) -> Unit)?): Builder =
            apply { this.onSingleButtonListener = listener }

        /**
         * 设置单按钮文案。
         */
        fun setSingleButtonText(text: CharSequence?): Builder = apply { this.singleButtonText = text }

        /**
         * 设置左侧按钮文案。
         */
        fun setStartText(text: CharSequence?): Builder = apply { this.startText = text }

        /**
         * 设置右侧按钮文案。
         */
        fun setEndText(text: CharSequence?): Builder = apply { this.endText = text }

        /**
         * 设置左侧按钮点击回调。
         */
        fun setOnStartListener(listener: ((TextView) -> Unit)?): Builder =
            apply { this.onStartListener = listener }

        /**
         * 设置右侧按钮点击回调。
         */
        fun setOnEndListener(listener: ((TextView) -> Unit)?): Builder = apply { this.onEndListener = listener }

        /**
         * 设置底部链接文本。
         * 传空值表示不显示底部链接。
         */
        fun setLinkText(text: CharSequence?): Builder = apply { this.linkText = text }

        /**
         * 设置底部链接点击回调。
         */
        fun setOnLinkListener(listener: ((TextView) -> Unit)?): Builder =
            apply { this.onLinkListener = listener }

        override fun createDialog(context: Context): BaseDialog {
            // singleButtonMode becomes the constructor's isSingleButton; every other value passes
            // under the same name.
            return BottomConfirmExitDialog(
                context = context,
                customView = customView,
                shadingView = shadingView,
                cardRes = cardRes,
                onStartListener = onStartListener,
                onEndListener = onEndListener,
                isSingleButton = singleButtonMode,
                onSingleButtonListener = onSingleButtonListener,
                singleButtonText = singleButtonText,
                startText = startText,
                endText = endText,
                linkText = linkText,
                onLinkListener = onLinkListener,
            )
        }

        override fun build(): BottomConfirmExitDialog {
            // The cast narrows the base result to this class. It succeeds when the object built is
            // the one createDialog returns.
            return super.build() as BottomConfirmExitDialog
        }

    }
}
