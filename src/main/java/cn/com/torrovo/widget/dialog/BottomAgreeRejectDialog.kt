/*
 * Shows a bottom sheet agreement dialog: content, a tappable agree check box with a caption, a
 * description, an optional sub-title and sub-content, and start/end buttons.
 * AgreeRejectDialogBuilder collects the options, and createDialog hands them to the private
 * constructor, then sets isAutoDismiss on the new dialog. onCreateContent fills the views once.
 * The isAgree field is the shared state: check box taps toggle it, and both button listeners
 * receive it on click. The end button can be set to keep the dialog open until the box is checked.
 */
package cn.com.torrovo.widget.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.widget.dialog.base.BottomDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DialogBottomAgreeRejectBinding

/**
 * 底部协议弹窗
 */
@SuppressLint("ViewConstructor")
class BottomAgreeRejectDialog @JvmOverloads private constructor(
    context: Context,
    title: CharSequence?,
    var content: CharSequence?,
    var startText: CharSequence?,
    var endText: CharSequence?,
    var isAgree: Boolean,
    var agreeText: CharSequence?,
    var onStartListener: ((Boolean) -> Unit)?,
    var onEndListener: ((BottomAgreeRejectDialog, Boolean) -> Unit)?,
    var agreeDescribe: CharSequence?,
    var isNeedAgreeOnEndClick: Boolean,
    var subTitle: CharSequence?,
    var subContent: CharSequence?,
    maxHeight: Int,
    onCreateListener: ((DialogBottomAgreeRejectBinding) -> Unit)? = null,
    onDismissListener: (() -> Unit)? = null
) : BottomDialog<DialogBottomAgreeRejectBinding>(
    context,
    DialogBottomAgreeRejectBinding::inflate,
    title = title,
    onCreateListener = onCreateListener,
    onDismissListener = onDismissListener,
    maxHeight = maxHeight
) {

    // 使用懒加载缓存Drawable，避免重复创建
    private val unSelectDrawable by lazy {
        // Created on first use by updateCheckbox and reused for every toggle. Bounds are set in
        // the companion because setCompoundDrawables draws a drawable using its existing bounds.
        createUnSelectDrawable(context)
    }

    private val selectDrawable by lazy {
        createSelectDrawable(context)
    }

    /**
     * When false, neither button closes the dialog; their listeners close it themselves.
     */
    var isAutoDismiss: Boolean = true

    // ==================== 视图设置方法 ====================

    /**
     * 设置同意说明文本
     */
    fun setupAgreeDescribe() {
        mContentBinding.tvAgreeDescribe.visibility =
            if (agreeDescribe.isNullOrEmpty())
                View.GONE
            else
                View.VISIBLE
        mContentBinding.tvAgreeDescribe.text = agreeDescribe
    }

    /**
     * 更新复选框状态
     */
    fun updateCheckbox() {
        // Only the left compound drawable changes; top, right and bottom are reset to null on each
        // call.
        if (isAgree) {
            mContentBinding.tvAgree.setCompoundDrawables(
                selectDrawable,
                null,
                null,
                null
            )
        } else {
            mContentBinding.tvAgree.setCompoundDrawables(
                unSelectDrawable,
                null,
                null,
                null
            )
        }
    }

    /**
     * 设置复选框点击事件
     */
    fun setupCheckboxClick() {
        mContentBinding.tvAgree.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Flipping the field before redrawing keeps the shown icon in step with the value
                // the button listeners receive.
                isAgree = !isAgree
                updateCheckbox()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
    }

    /**
     * 设置同意文本
     */
    fun setupAgreeText() {
        // Null or empty agreeText hides the check box. This is how the builder's
        // setShowCheckBox(false) takes effect.
        mContentBinding.tvAgree.visibility =
            if (agreeText.isNullOrEmpty())
                View.GONE
            else
                View.VISIBLE
        mContentBinding.tvAgree.text = agreeText
    }

    /**
     * 设置按钮文本
     * @param tvButton 按钮
     * @param text 文本
     */
    fun setButtonText(tvButton: TextView, text: CharSequence?) {
        // Null or empty text keeps the layout's label.
        text?.takeIf { it.isNotEmpty() }?.let { tvButton.text = it }
    }

    /**
     * Sets the caption first, then the icon for the initial isAgree, then the tap handler that
     * toggles it.
     */
    fun setupCheckbox() {
        setupAgreeText()
        updateCheckbox()
        setupCheckboxClick()
    }

    fun setupButtonListeners() {
        setupStartButtonClick()
        setupEndButtonClick()
    }

    private fun setupStartButtonClick() {
        mContentBinding.tvStart.setOnClickListener {
            onStartListener?.invoke(isAgree)
            // The start listener gets the current check state before the dialog may close.
            if (isAutoDismiss) dismissDialog()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    fun setupEndButtonClick() {
        mContentBinding.tvEnd.setOnClickListener {
            // The listener always runs first and receives this dialog, so it can dismiss the
            // dialog itself when auto-dismiss is off or the box is unchecked.
            onEndListener?.invoke(this, isAgree)
            // Without the agree requirement, the end button behaves like the start button.
            if (!isNeedAgreeOnEndClick) {
                if (isAutoDismiss) dismissDialog()
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                return@setOnClickListener
            }
            // With the requirement on, the dialog closes only when the box is checked and
            // auto-dismiss is on. For example, isAgree = false leaves it open after the listener
            // receives false.
            if (isAgree && isAutoDismiss) {
                dismissDialog()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * Despite its name, this fills tvContent from content. The title itself goes to the base class
     * through the constructor's title argument.
     */
    private fun setupTitle() {
        mContentBinding.tvContent.visibility =
            if (content.isNullOrEmpty())
                View.GONE
            else
                View.VISIBLE
        mContentBinding.tvContent.text = content
    }

    private fun setupButtonTexts() {
        setButtonText(mContentBinding.tvStart, startText)
        setButtonText(mContentBinding.tvEnd, endText)
        setupButtonListeners()
    }

    private fun setupSubTitle() {
        mContentBinding.tvSubTitle.visibility =
            if (subTitle.isNullOrEmpty())
                View.GONE
            else
                View.VISIBLE
        mContentBinding.tvSubTitle.text = subTitle
    }

    /**
     * Hidden when subContent is null or empty; the builder's setDisclaimerContent also lands here.
     */
    private fun setupSubContent() {
        mContentBinding.tvSubContent.visibility =
            if (subContent.isNullOrEmpty())
                View.GONE
            else
                View.VISIBLE
        mContentBinding.tvSubContent.text = subContent
    }

    // ==================== 基类重写方法 ====================

    override fun onCreateContent() {
        // The base class content setup runs before these steps fill this dialog's views.
        super.onCreateContent()
        // 按照顺序设置各个组件
        setupTitle()
        setupCheckbox()
        setupAgreeDescribe()
        setupButtonTexts()
        setupSubTitle()
        setupSubContent()
    }

    companion object {
        /**
         * 创建未选中状态的Drawable
         */
        private fun createUnSelectDrawable(context: Context): Drawable? {
            val drawable = ContextCompat.getDrawable(
                context,
                R.drawable.draw_shape_oval_stroke_c731e1e1e_c61ffffff_s14
            )
            // Bounds match the drawable's intrinsic size. The ?. call skips this when getDrawable
            // returns null.
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            return drawable
        }

        /**
         * 创建选中状态的Drawable
         */
        private fun createSelectDrawable(context: Context): Drawable? {
            val drawable = ContextCompat.getDrawable(
                context,
                R.drawable.icon2_cb_tick_circle_c15b374
            )
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            return drawable
        }
    }

    /**
     * Each setter stores one value and returns this builder for chaining. Nothing reaches a dialog
     * until createDialog runs.
     */
    class AgreeRejectDialogBuilder(
        activity: Activity
    ) : BaseDialogBuilder<AgreeRejectDialogBuilder>(activity) {
        private var title: CharSequence? = null
        private var content: CharSequence? = null
        private var subTitle: CharSequence? = null
        private var subContent: CharSequence? = null
        private var startText: String? = null
        private var endText: String? = null
        /**
         * Stored as the check box caption; setAgreeText and setCheckBoxText both write it.
         */
        private var agreeText: String? = null
        /**
         * Initial check state. The dialog shows it and the buttons report it until the user
         * toggles the box.
         */
        private var isAgree: Boolean = false
        private var agreeDescribe: CharSequence? = null
        /**
         * Off by default, so the end button closes the dialog like the start button, whatever the
         * check box shows.
         */
        private var isNeedAgreeOnEndClick = false
        private var onEndListener: ((BottomAgreeRejectDialog, Boolean) -> Unit)? = null
        private var onStartListener: ((Boolean) -> Unit)? = null

        fun setTitle(title: CharSequence?): AgreeRejectDialogBuilder {
            this.title = title
            return this
        }
        
        fun setContent(content: CharSequence?): AgreeRejectDialogBuilder {
            this.content = content
            return this
        }
        fun setStartText(startText: String?): AgreeRejectDialogBuilder {
            this.startText = startText
            return this
        }
        fun setEndText(endText: String?): AgreeRejectDialogBuilder {
            this.endText = endText
            return this
        }
        fun setAgreeText(agreeText: String?): AgreeRejectDialogBuilder {
            this.agreeText = agreeText
            return this
        }
        fun setAgree(agree: Boolean): AgreeRejectDialogBuilder {
            this.isAgree = agree
            return this
        }
        fun setAgreeDescribe(agreeDescribe: CharSequence?): AgreeRejectDialogBuilder {
            this.agreeDescribe = agreeDescribe
            return this
        }
        fun setNeedAgreeOnEndClick(needAgreeOnEndClick: Boolean): AgreeRejectDialogBuilder {
            this.isNeedAgreeOnEndClick = needAgreeOnEndClick
            return this
        }
        
        fun setOnEndListener(onEndListener: ((BottomAgreeRejectDialog, Boolean) -> Unit)?): AgreeRejectDialogBuilder {
            this.onEndListener = onEndListener
            return this
        }
        fun setOnStartListener(onStartListener: ((Boolean) -> Unit)?): AgreeRejectDialogBuilder {
            this.onStartListener = onStartListener
            return this
        }
        fun setSubTitle(subTitle: CharSequence?): AgreeRejectDialogBuilder {
            this.subTitle = subTitle
            return this
        }
        fun setSubContent(subContent: CharSequence?): AgreeRejectDialogBuilder {
            this.subContent = subContent
            return this
        }

        /** The disclaimer's heading, shown in the sub-title line under the content. */
        fun setDisclaimerTitle(disclaimerTitle: CharSequence?): AgreeRejectDialogBuilder =
            setSubTitle(disclaimerTitle)

        /** The disclaimer's text, shown under its heading. */
        fun setDisclaimerContent(disclaimerContent: CharSequence?): AgreeRejectDialogBuilder =
            setSubContent(disclaimerContent)

        /**
         * When false, createDialog passes a null agreeText, which hides the check box whatever
         * setCheckBoxText stored.
         */
        private var isShowCheckBox = true

        /** Whether the agree check box shows; it also needs a text (setCheckBoxText) to show. */
        fun setShowCheckBox(show: Boolean): AgreeRejectDialogBuilder {
            this.isShowCheckBox = show
            return this
        }

        /** The label beside the agree check box. */
        fun setCheckBoxText(checkBoxText: String?): AgreeRejectDialogBuilder = setAgreeText(checkBoxText)

        private var isAutoDismiss = true

        /** Whether the buttons close the dialog after their listeners run (on by default). */
        fun setAutoDismiss(autoDismiss: Boolean): AgreeRejectDialogBuilder {
            this.isAutoDismiss = autoDismiss
            return this
        }

        override fun createDialog(context: Context): BaseDialog {
            // isAutoDismiss is not a constructor parameter, so it is set with also before the
            // dialog is returned. maxHeight and both listeners come from config.
            return BottomAgreeRejectDialog(context,
                title = title,
                content = content,
                startText = startText,
                agreeText = if (isShowCheckBox) agreeText else null,
                isAgree = isAgree,
                agreeDescribe = agreeDescribe,
                isNeedAgreeOnEndClick = isNeedAgreeOnEndClick,
                onEndListener = onEndListener,
                onStartListener = onStartListener,
                subTitle = subTitle,
                subContent = subContent,
                maxHeight = config.maxHeight,
                onCreateListener = config.onCreateListener,
                onDismissListener = config.onDismissListener,
                endText = endText
            ).also { it.isAutoDismiss = isAutoDismiss }
        }

        /**
         * Narrows the type returned by the base build to this dialog.
         */
        override fun build(): BottomAgreeRejectDialog = super.build() as BottomAgreeRejectDialog
    }
}
