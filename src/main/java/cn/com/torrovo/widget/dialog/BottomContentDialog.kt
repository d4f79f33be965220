/*
 * Shows a bottom dialog whose body holds a main content text plus an optional secondary title and
 * secondary content, built on BottomDialog with the DialogBottomContentBinding layout. The
 * constructor only stores the three texts, and nothing touches the binding until onCreateContent
 * runs. That method binds each text, hides any view whose text is null or empty, and then picks
 * the main text's color from whether either secondary text is present. BottomContentDialogBuilder
 * collects the title and content, and its createDialog passes them on with the create and dismiss
 * listeners from config.
 */
package cn.com.torrovo.widget.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DialogBottomContentBinding
import unnamed.getColorStateListByStyle

@SuppressLint("ViewConstructor")
class BottomContentDialog(
    context: Context,
    title: CharSequence?,
    content: CharSequence?,
    subTitle: CharSequence?,
    subContent: CharSequence?,
    onCreateListener: ((DialogBottomContentBinding) -> Unit)?,
    onDismissListener: (() -> Unit)?
) : BottomDialog<DialogBottomContentBinding>(
    context = context,
    viewBinding = DialogBottomContentBinding::inflate,
    title = title,
    onCreateListener = onCreateListener,
    onDismissListener = onDismissListener
) {

    /**
     * 主要内容内容
     */
    private var contentText: CharSequence? = null

    /**
     * 次要标题
     */
    private var subTitleText: CharSequence? = null

    /**
     * 次要内容
     */
    private var subContentText: CharSequence? = null

    /**
     * Parameters and properties share names, so this. is needed to reach the properties; these
     * fields are the only source the bind methods and updateTextColor read.
     */
    init {
        this.contentText = content
        this.subTitleText = subTitle
        this.subContentText = subContent
    }

    /**
     * Hides b when contentText is null or empty and shows it otherwise. The text is assigned in
     * both cases, so a hidden b still holds the null or empty value.
     */
    private fun bindContentText() {
        mContentBinding.b.apply {
            visibility = if (contentText.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = contentText
        }
    }

    /**
     * Same rule as bindContentText, applied to c with subContentText.
     */
    private fun bindSubContentText() {
        mContentBinding.c.apply {
            visibility = if (subContentText.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = subContentText
        }
    }

    /**
     * Same rule as bindContentText, applied to d with subTitleText.
     */
    private fun bindSubTitleText() {
        mContentBinding.d.apply {
            visibility = if (subTitleText.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = subTitleText
        }
    }

    /**
     * Calls super first, then binds the three texts, and sets b's color last. Every step reads the
     * fields filled in init, not the views.
     */
    override fun onCreateContent() {
        super.onCreateContent()
        bindContentText()
        bindSubTitleText()
        bindSubContentText()
        updateTextColor()
    }

    /**
     * Gives b one color attribute when both secondary texts are null or empty, and a different one
     * when either is present. For example, subTitle "Fees" with subContent null takes the else
     * branch, while both null take the first. The result depends only on the stored fields, and
     * nothing here changes them after init, so repeated calls give the same color.
     */
    fun updateTextColor() {
        if (subContentText.isNullOrEmpty() && subTitleText.isNullOrEmpty()) {
            mContentBinding.b.setTextColor(
                context.getColorStateListByStyle(R.attr.color_ca61e1e1e_c99ffffff)
            )
        } else {
            mContentBinding.b.setTextColor(
                context.getColorStateListByStyle(R.attr.color_c1e1e1e_cebffffff)
            )
        }
    }


    class BottomContentDialogBuilder(activity: Activity) : BaseDialogBuilder<BottomContentDialogBuilder>(activity) {
        private var title: CharSequence? = null
        private var content: CharSequence? = null
        private var subTitle: CharSequence? = null
        private var subContent: CharSequence? = null
        /**
         * Narrows the BaseDialog returned by the inherited create() to this dialog type.
         */
        override fun build(): BottomContentDialog {
            return super.create() as BottomContentDialog
        }

        /**
         * Reads title and content when it is called, so setter calls made after the dialog exists
         * do not reach it. The two listeners come from the inherited config.
         */
        override fun createDialog(context: Context): BaseDialog {
            return BottomContentDialog(
                context,
                title,
                content,
                subTitle,
                subContent,
                config.onCreateListener,
                config.onDismissListener
            )
        }

        /**
         * 设置内容
         */
        fun setContent(content: CharSequence?): BottomContentDialogBuilder{
            // Returns this so setter calls can be chained.
            this.content = content
            return this
        }

        /**
         * 设置标题
         */
        fun setTitle(title: CharSequence?): BottomContentDialogBuilder{
            this.title = title
            return this
        }
    }
}
