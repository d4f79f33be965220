/*
 * Shows a bottom sheet dialog with an icon area (a Lottie animation or a drawable), a title,
 * content text, an optional underlined link, a custom content view, a view in the top right
 * corner, and either one button or a start/end pair. The builder stores each option in a private
 * field, and createDialog passes them all to BottomActionWithIconDialog's constructor. When
 * onCreateContent runs, the constructor fields are read once and pushed into the
 * DialogBottomActionIconBinding views in a fixed order. Changing a field afterwards does not
 * update the views unless the matching setup method is called again.
 */
package cn.com.torrovo.widget.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import cn.com.torrovo.R
import cn.com.torrovo.widget.dialog.base.BottomDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DensityUtil
import unnamed.DialogBottomActionIconBinding
import unnamed.IconResources

/**
 * 底部带图标操作弹窗主体
 */
@SuppressLint("ViewConstructor")
open class BottomActionWithIconDialogMain @JvmOverloads constructor(
    context: Context,
    title: CharSequence?,
    var lottieRes: Int,
    var drawableRes: Int,
    var content: CharSequence?,
    var onStartListener: ((TextView) -> Unit)?,
    var onEndListener: ((TextView) -> Unit)?,
    var onSingleButtonListener: ((TextView) -> Unit)?,
    var singleButtonText: CharSequence?,
    var isSingleButton: Boolean,
    var startText: CharSequence?,
    var endText: CharSequence?,
    var linkText: CharSequence?,
    var onLinkListener: ((TextView) -> Unit)?,
    var customView: View?,
    var rightTopView: View?,
    var iconWidth: Int?,
    var iconHeight: Int?,
    var isAutoDismiss: Boolean,
    onCreateListener: ((DialogBottomActionIconBinding) -> Unit)? = null,
    onDismissListener: (() -> Unit)? = null
) : BottomDialog<DialogBottomActionIconBinding>(
    context,
    DialogBottomActionIconBinding::inflate,
    title = null,
    onCreateListener = onCreateListener,
    onDismissListener = onDismissListener
) {

    /**
     * Kept here because the base class receives title = null. setupTitle shows this text in the
     * binding's own tvTitle and hides that view when the text is null or empty.
     */
    var titleText: CharSequence? = title

    // ==================== 视图设置方法 ====================

    /**
     * 设置按钮文本和点击事件
     */
    private fun setupButton(
        tvButton: TextView,
        text: CharSequence?,
        listener: ((TextView) -> Unit)?
    ) {
        // Null or empty text leaves the label the layout gives the button, so a default label
        // survives an unset option.
        text?.takeIf { it.isNotEmpty() }?.let { tvButton.text = it }
        // On click, the caller's listener runs first. The dialog then closes only when
        // isAutoDismiss is true, and finally the click is reported to Sensors Data tracking.
        tvButton.setOnClickListener {
            listener?.invoke(tvButton)
            if (isAutoDismiss) {
                dismissDialog()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    private fun setupActionButtons() {
        // 设置按钮显示模式
        val showSingleButton = isSingleButton || onSingleButtonListener != null
        // Single mode is chosen when the flag is set or a single-button listener exists. For
        // example, isSingleButton = false with onSingleButtonListener set still hides tvStart.
        setButtonVisible(showSingleButton)

        // 设置按钮内容和点击事件
        if (showSingleButton) {
            // In single mode tvEnd is the only button, so endText and onEndListener are not used.
            setupButton(mContentBinding.tvEnd, singleButtonText, onSingleButtonListener)
        } else {
            setupButton(mContentBinding.tvEnd, endText, onEndListener)
            // The start button's click in setupStartButtonClick closes the dialog whatever
            // isAutoDismiss is. Only tvEnd goes through setupButton.
            setStartText(startText)
            setupStartButtonClick()
        }
    }

    private fun setupContent() {
        mContentBinding.tvContent.visibility =
            if (content.isNullOrEmpty())
                View.GONE
            else
                View.VISIBLE
        mContentBinding.tvContent.text = content
    }

    private fun setupCustomView() {
        // Clearing first lets this method run again without adding a second copy. customView must
        // not already have another parent, or ViewGroup.addView throws.
        mContentBinding.customViewContainer.removeAllViews()
        if (customView == null) {
            mContentBinding.customViewContainer.visibility = View.GONE
        } else {
            mContentBinding.customViewContainer.addView(customView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            mContentBinding.customViewContainer.visibility = View.VISIBLE
        }
    }

    fun setupIconArea() {
        when {
            // When both resources are positive, the Lottie animation wins. The builder's icon
            // setters zero the other field, so both can be positive only when the constructor is
            // called directly.
            lottieRes > 0 && drawableRes > 0 -> setupLottie()
            lottieRes > 0 -> setupLottie()
            drawableRes > 0 -> setupIconView()
            else -> mContentBinding.ivIcon.visibility = View.GONE
        }
    }

    fun setupIconView() {
        if (drawableRes <= 0) {
            mContentBinding.ivIcon.visibility = View.GONE
        } else {
            // The drawable defaults to 120 x 128 dp. Each null dimension falls back on its own,
            // e.g. iconWidth = 60 with no height gives 60 x 128.
            setIconSize(iconWidth ?: 120, iconHeight ?: 128)
            mContentBinding.ivIcon.setImageResource(drawableRes)
            // Rounded background drawn behind the image; setupLottie clears it again with
            // background = null.
            mContentBinding.ivIcon.setBackgroundResource(R.drawable.draw_shape_cffffff_c1a1d20_r10)
            mContentBinding.ivIcon.visibility = View.VISIBLE
        }
    }

    /**
     * 设置图标尺寸
     * @param width 图标宽度（dp）
     * @param height 图标高度（dp）
     */
    fun setIconSize(width: Int, height: Int) {
        // Any negative value skips the whole update, e.g. setIconSize(-1, 50) keeps the current
        // size. Zero is accepted and collapses that dimension.
        if (width >= 0 && height >= 0) {
            val layoutParams = mContentBinding.ivIcon.layoutParams
            // The dp value is converted to pixels and truncated with toInt.
            layoutParams.width = DensityUtil.dp2px(width).toInt()
            layoutParams.height = DensityUtil.dp2px(height).toInt()
            mContentBinding.ivIcon.layoutParams = layoutParams
        }
    }

    fun setupRightTopView() {
        // Cleared before adding so repeated calls do not stack views. No layout params are passed
        // here, unlike setupCustomView's MATCH_PARENT.
        mContentBinding.rightTopContainer.removeAllViews()
        if (rightTopView == null) {
            mContentBinding.rightTopContainer.visibility = View.GONE
        } else {
            mContentBinding.rightTopContainer.addView(rightTopView)
            mContentBinding.rightTopContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Handles three cases. A non-negative viewInterval means the page already chose a spacing, so
     * nothing changes. Without a top-right view, the base default applies. With one, the content
     * container gets a fixed 10 dp top margin, applied only when its layout params support
     * margins.
     */
    override fun applyDefaultTopMargin() {
        // 优先使用页面设置的间距
        if (viewInterval >= 0) {
            return
        }
        if(rightTopView == null) {
            super.applyDefaultTopMargin()
            return
        }
        // Assigning layoutParams back after editing makes the container request a new layout with
        // the new margin.
        val layoutParams = rootBinding.contentContainer.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.topMargin = DensityUtil.dp2px(10).toInt()
            rootBinding.contentContainer.layoutParams = layoutParams
        }
    }

    // ==================== 内容设置方法 ====================

    private fun setupTitle() {
        mContentBinding.tvTitle.visibility =
            if (titleText.isNullOrEmpty())
                View.GONE
            else
                View.VISIBLE
        mContentBinding.tvTitle.text = titleText
    }

    // ==================== 链接设置方法 ====================

    private fun setupLinkText() {
        // Null or empty link text hides tvLink. The underline flag is OR-ed onto the existing
        // paint flags, so any other flags stay set.
        val shouldHideLink = linkText.isNullOrEmpty()
        mContentBinding.tvLink.visibility =
            if (shouldHideLink)
                View.GONE
            else
                View.VISIBLE
        mContentBinding.tvLink.text = linkText
        if (!shouldHideLink) {
            // 添加下划线
            mContentBinding.tvLink.paintFlags =
                mContentBinding.tvLink.paintFlags.or(android.graphics.Paint.UNDERLINE_TEXT_FLAG)
        }
    }

    private fun setupLinkClickListener() {
        // Unlike tvEnd, the link closes the dialog after its listener regardless of isAutoDismiss.
        mContentBinding.tvLink.setOnClickListener {
            onLinkListener?.invoke(mContentBinding.tvLink)
            dismissDialog()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    // ==================== Lottie设置方法 ====================

    open fun setupLottie() {
        if (lottieRes <= 0) {
            mContentBinding.ivIcon.visibility = View.GONE
        } else {
            // Lottie icons default to 80 x 80 dp, each dimension falling back on its own when
            // iconWidth or iconHeight is null.
            setIconSize(iconWidth ?: 80, iconHeight ?: 80)
            // Removes any background setupIconView may have put on the same ivIcon.
            mContentBinding.ivIcon.background = null
            // The running animation is stopped before the new resource loads; playAnimation then
            // starts the new one.
            mContentBinding.ivIcon.cancelAnimation()
            IconResources.loadLottie(mContentBinding.ivIcon, lottieRes)
            mContentBinding.ivIcon.playAnimation()
            mContentBinding.ivIcon.visibility = View.VISIBLE
        }
    }

    // ==================== 动作设置方法 ====================

    override fun onCreateContent() {
        // Base content setup runs first, then the steps below fill the binding's views from the
        // current fields.
        super.onCreateContent()

        // 按照顺序设置各个组件
        setupTitle()
        setupIconArea()
        setupContent()
        setupActionButtons()
        setupLinkViews()
        setupCustomView()
        setupRightTopView()
    }

    /**
     * Public and chainable. Null or empty text changes neither the field nor tvStart, so the
     * layout's label stays. It writes straight to mContentBinding.tvStart, so the binding must
     * already be inflated.
     */
    fun setStartText(startText: CharSequence?): BottomActionWithIconDialogMain {
        startText?.takeIf { it.isNotEmpty() }?.let {
            this.startText = it
            mContentBinding.tvStart.text = startText
        }
        return this
    }

    private fun setupStartButtonClick() {
        mContentBinding.tvStart.setOnClickListener {
            onStartListener?.invoke(mContentBinding.tvStart)
            dismissDialog()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    private fun setButtonVisible(isSingleButton: Boolean) {
        // tvEnd is always visible because it serves both as the end button in two-button mode and
        // as the only button in single mode.
        mContentBinding.tvStart.visibility =
            if (isSingleButton) View.GONE else View.VISIBLE
        mContentBinding.tvEnd.visibility = View.VISIBLE
    }

    private fun setupLinkViews() {
        setupLinkText()
        setupLinkClickListener()
    }


    /**
     * 底部对话框构建器
     */
    abstract class ActionWithIconDialogBuilder(
        activity: Activity
    ) : BaseDialogBuilder<ActionWithIconDialogBuilder>(activity) {
        private var title: String? = null
        /**
         * Default icon: unless setLottieRes or setDrawableRes is called, the dialog plays this
         * Lottie animation.
         */
        private var lottieRes: Int = R.raw.lottie_dialog_ok
        private var drawableRes: Int = 0
        private var content: CharSequence? = null
        private var onStartListener: ((TextView) -> Unit)? = null
        private var onEndListener: ((TextView) -> Unit)? = null
        private var onSingleButtonListener: ((TextView) -> Unit)? = null
        private var singleButtonText: CharSequence? = null
        private var isSingleButton = false
        private var startText: CharSequence? = null
        private var endText: CharSequence? = null
        private var linkText: CharSequence? = null
        private var onLinkListener: ((TextView) -> Unit)? = null
        private var customView: View? = null
        private var rightTopView: View? = null
        private var iconWidth: Int? = null
        private var iconHeight: Int? = null
        /**
         * Buttons routed through setupButton close the dialog after their listener unless this is
         * turned off.
         */
        private var isAutoDismiss = true

        fun setTitle(title: String?): ActionWithIconDialogBuilder {
            this.title = title
            return this
        }

        /**
         * 设置是否自动消失
         * @param autoDismiss true: 点击按钮后自动消失
         */
        fun setAutoDismiss(autoDismiss: Boolean): ActionWithIconDialogBuilder {
            this.isAutoDismiss = autoDismiss
            return this
        }

        /**
         * 设置主要内容
         * @param content 主要内容
         */
        fun setContent(content: CharSequence?): ActionWithIconDialogBuilder {
            this.content = content
            return this
        }

        /**
         * 设置底部左侧按钮文本
         * @param startText 底部左侧按钮文本
         */
        fun setStartText(startText: CharSequence?): ActionWithIconDialogBuilder {
            this.startText = startText
            return this
        }

        /**
         * 设置底部右侧按钮文本
         * @param endText 底部右侧按钮文本
         */
        fun setEndText(endText: CharSequence?): ActionWithIconDialogBuilder {
            this.endText = endText
            return this
        }

        /**
         * 设置Link文本
         * @param linkText Link文本
         */
        fun setLinkText(linkText: CharSequence?): ActionWithIconDialogBuilder {
            this.linkText = linkText
            return this
        }

        /**
         * 设置Link点击事件
         * @param onLinkListener Link点击事件
         */
        fun setOnLinkListener(onLinkListener: ((TextView) -> Unit)?): ActionWithIconDialogBuilder {
            this.onLinkListener = onLinkListener
            return this
        }

        /**
         * 设置底部中间按钮是否显示，不设置则默认显示footerStart和footerEnd，点击事件
         * @param onSingleButtonListener 底部中间按钮点击事件
         */
        fun setOnSingleButtonListener(onSingleButtonListener: ((TextView) -> Unit)?): ActionWithIconDialogBuilder {
            this.onSingleButtonListener = onSingleButtonListener
            return this
        }

        /**
         * 设置是否单按钮
         * @param singleButton true: 单按钮模式
         */
        fun setSingleButton(singleButton: Boolean): ActionWithIconDialogBuilder {
            this.isSingleButton = singleButton
            return this
        }

        /**
         * 设置单按钮文本
         * @param singleButtonText 单按钮文本
         */
        fun setSingleButtonText(singleButtonText: CharSequence?): ActionWithIconDialogBuilder {
            this.singleButtonText = singleButtonText
            return this
        }

        /**
         * 设置底部右侧按钮点击事件
         * @param onEndListener 底部右侧按钮点击事件
         */
        fun setOnEndListener(onEndListener: ((TextView) -> Unit)?): ActionWithIconDialogBuilder {
            this.onEndListener = onEndListener
            return this
        }

        /**
         * 设置底部左侧按钮点击事件
         * @param onStartListener 底部左侧按钮点击事件
         */
        fun setOnStartListener(onStartListener: ((TextView) -> Unit)?): ActionWithIconDialogBuilder {
            this.onStartListener = onStartListener
            return this
        }

        /**
         * 设置Icon由JsonRes样式
         * @param lottieRes JsonRes样式
         */
        fun setLottieRes(lottieRes: Int): ActionWithIconDialogBuilder {
            // Zeroing the drawable makes the last icon setter win. setLottieRes(0) with no
            // drawable leaves both zero, and setupIconArea then hides the icon.
            this.drawableRes = 0
            this.lottieRes = lottieRes
            return this
        }

        /**
         * 设置Icon由DrawableRes样式
         * @param drawableRes DrawableRes样式
         */
        fun setDrawableRes(drawableRes: Int): ActionWithIconDialogBuilder {
            // Clears the default Lottie resource, so a drawable dialog plays no animation.
            // setDrawableRes(0) hides the icon entirely.
            this.lottieRes = 0
            this.drawableRes = drawableRes
            return this
        }

        /**
         * 设置自定义内容View
         * @param customView 自定义内容View
         */
        fun setCustomView(customView: View?): ActionWithIconDialogBuilder {
            this.customView = customView
            return this
        }

        /**
         * 设置右上角View
         * @param rightTopView 右上角View
         */
        fun setRightTopView(rightTopView: View?): ActionWithIconDialogBuilder {
            this.rightTopView = rightTopView
            return this
        }

        /**
         * 设置Icon动画或图标的宽高
         * @param width 图标宽度（dp）
         * @param height 图标高度（dp）
         */
        fun setIconSize(width: Int, height: Int): ActionWithIconDialogBuilder {
            this.iconWidth = width
            this.iconHeight = height
            return this
        }

        /**
         * 构建BottomActionWithIconDialog实例
         * @return BottomActionWithIconDialog
         */
        override fun build(): BottomActionWithIconDialog = super.create() as BottomActionWithIconDialog

        override fun createDialog(context: Context): BaseDialog {
            // Every value collected by the setters is passed by name, together with the create and
            // dismiss listeners held in config. build() casts the dialog it gets from create() to
            // BottomActionWithIconDialog.
            return BottomActionWithIconDialog(
                context = context,
                title = title,
                lottieRes = lottieRes,
                drawableRes = drawableRes,
                content = content,
                onStartListener = onStartListener,
                singleButtonText = singleButtonText,
                isSingleButton = isSingleButton,
                onEndListener = onEndListener,
                startText = startText,
                endText = endText,
                linkText = linkText,
                onLinkListener = onLinkListener,
                onSingleButtonListener = onSingleButtonListener,
                customView = customView,
                rightTopView = rightTopView,
                iconWidth = iconWidth,
                iconHeight = iconHeight,
                isAutoDismiss = isAutoDismiss,
                onCreateListener = config.onCreateListener,
                onDismissListener = config.onDismissListener
            )
        }
    }
}
