package cn.com.torrovo.signals.stsignal.dialog

import android.app.Activity
import android.content.Context
import cn.com.torrovo.R
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DialogBottomGsTipBinding

/**
 * Bottom sheet explaining one part of Growth Shield on the copy settings pages: the eligible
 * balance or the stop loss. The text comes from the builder; without a title the sheet is titled
 * by its type.
 */
class BottomGSTipDialog private constructor(
    context: Context,
    title: CharSequence?,
    private val content: CharSequence?,
) : BottomDialog<DialogBottomGsTipBinding>(context, DialogBottomGsTipBinding::inflate, title) {

    enum class TipType { BALANCE, STOPLOSS }

    override fun onCreateContent() {
        super.onCreateContent()
        mContentBinding.tvContent.text = content
    }

    class Builder(activity: Activity, private val type: TipType) : BaseDialogBuilder<Builder>(activity) {
        private var title: CharSequence? = null
        private var content: CharSequence? = null

        fun setTitle(title: CharSequence?): Builder = apply { this.title = title }

        fun setContent(content: CharSequence?): Builder = apply { this.content = content }

        override fun createDialog(context: Context): BaseDialog {
            val shownTitle = title ?: when (type) {
                TipType.BALANCE -> context.getString(R.string.growth_shield_fund_eligible_funds)
                TipType.STOPLOSS -> context.getString(R.string.stop_loss)
            }
            return BottomGSTipDialog(context, shownTitle, content)
        }

        override fun build(): BottomGSTipDialog = create() as BottomGSTipDialog
    }
}
