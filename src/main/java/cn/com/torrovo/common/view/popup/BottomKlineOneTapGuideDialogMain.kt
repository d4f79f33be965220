/*
 * Bottom sheet with three warning lines and a disclaimer sentence whose linked word calls back to
 * the host. Callers register close, disclaimer and confirm callbacks and the mode flag on the
 * dialog. onCreateContent then fills the texts according to the flag and wires the buttons. The
 * flag must therefore be set before the content is created, while the callbacks are read only at
 * click time.
 */
package cn.com.torrovo.common.view.popup

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.common.view.system.LinkSpanTextView
import cn.com.torrovo.databinding.DialogBottomKLineOnetapGuideBinding
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.BaseDialog
import cn.com.torrovo.common.view.system.setLinkSpan
import unnamed.BaseDialogBuilder
import unnamed.DensityUtil
import unnamed.clickNoRepeat

open class BottomKlineOneTapGuideDialogMain(context: Context) : BottomDialog<DialogBottomKLineOnetapGuideBinding>(
    context = context,
    viewBinding = DialogBottomKLineOnetapGuideBinding::inflate,
    maxHeight = (DensityUtil.getScreenHeight() * 0.8).toInt()
) {
    private var closeListener: (() -> Unit)? = null
    private var disclaimerListener: (() -> Unit)? = null
    private var confirmListener: (() -> Unit)? = null
    private var oneTapGuide: Boolean = true

    private fun setupViews() {
        mContentBinding.e.text = context.getString(R.string.unable_to_place_pending_orders)
        mContentBinding.f.text = context.getString(R.string.unable_to_set_stop_loss)
        mContentBinding.g.text = context.getString(R.string.orders_cannot_be_cancelled)
        val linkText = context.getString(R.string.disclaimer)
        // The disclaimer word is inserted into the sentence, and then a link span is placed on
        // that same text, coloured with ce35728 and without underline.
        mContentBinding.j.text = context.getString(R.string.enabling_this_feature_the_x, linkText)
        mContentBinding.j.setLinkSpan(
            span = linkText,
            color = ce35728,
            underline = false
        ) {
            onDisclaimerClicked()
        }
        // In guide mode, d is hidden and h reads ok; otherwise d is shown and h reads confirm.
        mContentBinding.d.visibility = if (oneTapGuide) View.GONE else View.VISIBLE
        mContentBinding.h.text = if (oneTapGuide) context.getString(R.string.ok) else context.getString(R.string.confirm)
    }

    private fun bindClickListeners() {
        mContentBinding.d.clickNoRepeat {
            onCloseClicked()
        }
        mContentBinding.h.clickNoRepeat {
            onConfirmClicked()
        }
    }

    override fun onCreateContent() {
        super.onCreateContent()
        setupViews()
        bindClickListeners()
    }

    /**
     * Close and confirm both run their callback before dismissing. A disclaimer tap only runs its
     * callback and keeps the dialog open.
     */
    private fun onCloseClicked() {
        closeListener?.invoke()
        dismiss()
    }

    private fun onDisclaimerClicked() {
        disclaimerListener?.invoke()
    }

    private fun onConfirmClicked() {
        confirmListener?.invoke()
        dismiss()
    }

    fun setCloseListener(listener: () -> Unit) {
        closeListener = listener
    }

    fun setDisclaimerListener(listener: () -> Unit) {
        disclaimerListener = listener
    }

    fun setConfirmListener(listener: () -> Unit) {
        confirmListener = listener
    }

    fun setOneTapGuide(isGuide: Boolean){
        oneTapGuide = isGuide
    }

    /**
     * Lazy, so the first read in setupViews resolves it. It is open so the subclass can supply a
     * theme colour instead.
     */
    open val ce35728: Int by lazy {
        resolveCe35728Color(context)
    }

    /**
     * Although abstract, its createDialog always returns the concrete subclass, which build casts
     * back.
     */
    abstract class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {
        override fun createDialog(context: Context): BaseDialog =
            BottomKlineOneTapGuideDialog(activity)

        override fun build(): BottomKlineOneTapGuideDialog =
            super.create() as BottomKlineOneTapGuideDialog
    }

    private companion object {
        private fun resolveCe35728Color(context: Context): Int =
            ContextCompat.getColor(context, R.color.ce35728)
    }
}
