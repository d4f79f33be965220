/*
 * Bottom sheet that shows a title and a block of text, capped at 80% of the screen height. The
 * builder collects the title and content and hands them to the constructor. onCreateContent writes
 * the content into b once the base class has created the layout.
 */
package cn.com.torrovo.common.view.popup

import android.app.Activity
import android.content.Context
import cn.com.torrovo.databinding.DialogBottomKLineIndicatorFaqBinding
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.BaseDialogBuilder
import unnamed.DensityUtil

class BottomKlineIndicatorFaqDialog (
    context: Context,
    title: CharSequence?,
    content: CharSequence?) : BottomDialog<DialogBottomKLineIndicatorFaqBinding>(
    context = context,
    viewBinding = DialogBottomKLineIndicatorFaqBinding::inflate,
    title = title,
    maxHeight = (DensityUtil.getScreenHeight() * 0.8).toInt()
) {

    /**
     * Kept as a property because the constructor parameter cannot be reached from onCreateContent.
     */
    private val content: CharSequence? = content

    private fun setupViews() {

        mContentBinding.b.text = content
    }

    override fun onCreateContent() {
        super.onCreateContent()
        setupViews()
    }

    class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {

        /**
         * Both values are read only when createDialog runs, so call the setters before building.
         */
        private var title: CharSequence? = null
        private var content: CharSequence? = null

        fun setTitle(title: CharSequence?): Builder {
            this.title = title
            return this
        }

        fun setContent(content: CharSequence?): Builder {
            this.content = content
            return this
        }

        override fun createDialog(context: Context): BottomKlineIndicatorFaqDialog =
            BottomKlineIndicatorFaqDialog(activity, title, content)

        override fun build(): BottomKlineIndicatorFaqDialog =
            super.create() as BottomKlineIndicatorFaqDialog
    }
}
