/*
 * Shows a bottom sheet whose message is one of two strings, picked by isSpecialTime, with the
 * leverage text formatted into it. The nested builder collects the title, leverage, flag and two
 * optional callbacks, and passes them to the private constructor in createDialog. build() casts
 * the result of create() back to this type. Each of the two buttons runs its callback and then
 * closes the sheet.
 */
package cn.com.torrovo.trade.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import cn.com.torrovo.R
import cn.com.torrovo.databinding.LayoutBottomDynamicLeverageTipBinding
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DensityUtil
import unnamed.clickNoRepeat

@SuppressLint("ViewConstructor")
class BottomDynamicLeverageTipDialog private constructor(
    context: Context,
    title: CharSequence?,
    var leverage: String?,
    private var isSpecialTime: Boolean,
    val onConfirm: (() -> Unit)?,
    private val onClickLink: (() -> Unit)?,
    onDismissListener: (() -> Unit)?,
) :
    BottomDialog<LayoutBottomDynamicLeverageTipBinding>(
        context,
        LayoutBottomDynamicLeverageTipBinding::inflate,
        title,
        onDismissListener = onDismissListener
    ) {

    /**
     * Each click runs the caller's callback before dismissDialog. A null callback only dismisses
     * the sheet.
     */
    fun bindClicks() {
        mContentBinding.confirmView.clickNoRepeat {
            onConfirm?.invoke()
            dismissDialog()
        }
        mContentBinding.linkView.clickNoRepeat {
            onClickLink?.invoke()
            dismissDialog()
        }
    }

    override fun onCreateContent() {
        super.onCreateContent()
        bindClicks()
    }

    class BottomDynamicLeverageTipDialogBuilder(activity: Activity) : BaseDialogBuilder<BottomDynamicLeverageTipDialogBuilder>(activity) {

        var title: String? = null
        private var onConfirm: (() -> Unit)? = null
        private var onClickLink: (() -> Unit)? = null
        private var leverage: String? = null
        private var isSpecialTime = false

        fun title(title: String?) = also { this.title = title }
        fun onConfirm(onConfirm: (() -> Unit)?) = also { this.onConfirm = onConfirm }
        fun onClickLink(onClickLink: (() -> Unit)?) = also { this.onClickLink = onClickLink }
        fun leverage(leverage: String?) = also { this.leverage = leverage }
        fun isSpecialTime(isSpecialTime: Boolean) = also { this.isSpecialTime = isSpecialTime }

        /**
         * The cast holds because createDialog below always returns this class.
         */
        override fun build() = create() as BottomDynamicLeverageTipDialog

        override fun createDialog(context: Context): BaseDialog = BottomDynamicLeverageTipDialog(
            context,
            title,
            leverage,
            isSpecialTime,
            onConfirm,
            onClickLink,
            config.onDismissListener
        )
    }

    private fun updateMessage() {
        // A null leverage is formatted as an empty string, so the message never shows the text
        // "null".
        val msg = if (isSpecialTime) {
            context.getString(R.string.this_trading_category_is_the_x, leverage ?: "")
        } else {
            context.getString(R.string.this_trading_category_the_is_not_x, leverage ?: "")
        }
        mContentBinding.tvMessage.text = msg
    }

    override fun onCreate() {
        super.onCreate()
        updateMessage()
    }

    /**
     * Caps the sheet at 80% of the screen height, truncated toward zero. A 2000 px screen gives
     * 1600, and a 2341 px screen gives 1872.
     */
    override fun getMaxHeight(): Int =
        (DensityUtil.getScreenHeight() * 0.8).toInt()
}
