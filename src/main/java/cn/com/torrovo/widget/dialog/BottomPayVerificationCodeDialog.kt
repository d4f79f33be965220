/*
 * Bottom dialog that shows a card payment's verification details and reports its two button taps
 * back to the caller. The Builder collects the order data and listeners, and createDialog passes
 * them with the shared create and dismiss config into the private constructor. onCreateContent
 * then fills the binding's views from cardPayOrderData and wires the clicks.
 */
package cn.com.torrovo.widget.dialog

import android.app.Activity
import android.content.Context
import cn.com.torrovo.data.card.CardPayOrderData
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DateFormatter
import unnamed.DialogBottomPayVerificationCodeBinding
import unnamed.ifNull
import unnamed.clickNoRepeat

class BottomPayVerificationCodeDialog private constructor(
    context: Context,
    title: CharSequence?,
    var cardPayOrderData: CardPayOrderData?,
    var onCompleteListener: ((BottomPayVerificationCodeDialog) -> Unit)?,
    var onClickCloseListener: ((BottomPayVerificationCodeDialog) -> Unit)?,
    onCreateListener: ((DialogBottomPayVerificationCodeBinding) -> Unit)?,
    onDismissListener: (() -> Unit)?,
) : BottomDialog<DialogBottomPayVerificationCodeBinding>(
    context,
    DialogBottomPayVerificationCodeBinding::inflate,
    title,
    onCreateListener,
    onDismissListener
) {

    override fun onBackPressed(): Boolean {
        return true
    }

    override fun onCreateContent() {
        super.onCreateContent()
        mContentBinding.apply {
            o.text = cardPayOrderData?.otpCode.ifNull()
            h.text = cardPayOrderData?.merchantName.ifNull()
            // Amount and currency are joined with a single space, and each missing part falls back
            // to whatever ifNull gives for null.
            d.text = cardPayOrderData?.originalAmount.ifNull() + " " + cardPayOrderData?.originalCurrency.ifNull()
            // l is only set when transactionTime is present, and the string must parse as a Long,
            // because toLong throws NumberFormatException on non-numeric text.
            cardPayOrderData?.transactionTime?.let {
                l.text = DateFormatter.format(it.toLong(), "yyyy-MM-dd HH:mm:ss")
            }
            j.text = cardPayOrderData?.cardNumber.ifNull()

            // Both clicks only pass this dialog instance to the listeners and neither dismisses it
            // here, so the listener owner decides when it closes.
            f.clickNoRepeat {
                onCompleteListener?.invoke(this@BottomPayVerificationCodeDialog)
            }
            b.clickNoRepeat {
                onClickCloseListener?.invoke(this@BottomPayVerificationCodeDialog)
            }
        }
    }

    /**
     * The listeners are typed to BaseDialog, yet they fit the constructor's
     * BottomPayVerificationCodeDialog-typed parameters because function parameter types are
     * contravariant.
     */
    class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {
        /**
         * title has no chained setter, so it is assigned directly.
         */
        var title: CharSequence? = null
        var orderData: CardPayOrderData? = null
        var onCompleteListener: ((BaseDialog) -> Unit)? = null
        var onCloseListener: ((BaseDialog) -> Unit)? = null

        /**
         * This reads the builder's fields at call time, so a setter called after the dialog is
         * created does not affect that dialog.
         */
        override fun createDialog(context: Context): BaseDialog {
            return BottomPayVerificationCodeDialog(
                context,
                title,
                orderData,
                onCompleteListener,
                onCloseListener,
                config.onCreateListener,
                config.onDismissListener
            )
        }

        fun setOrderData(orderData: CardPayOrderData?): Builder = apply {
            this.orderData = orderData
        }

        fun setOnCompleteListener(onCompleteListener: ((BaseDialog) -> Unit)?): Builder = apply {
            this.onCompleteListener = onCompleteListener
        }

        fun setOnCloseListener(onCloseListener: ((BaseDialog) -> Unit)?): Builder = apply {
            this.onCloseListener = onCloseListener
        }
    }
}
