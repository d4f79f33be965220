/*
 * Shows card payment order details in a bottom sheet and lets the user complete the payment by
 * sliding a bar or tapping a button, or reject it through an underlined link. onShow fills the
 * text fields from cardPayOrderData and wires all three actions to the listeners given at
 * construction. setVerifyState decides which actions are visible. startLoading and stopLoading run
 * and stop a spinning image, which is also stopped on dismiss. Builder gathers the order data and
 * listeners and passes them, with the base config's create and dismiss listeners, into the
 * constructor.
 */
package cn.com.torrovo.widget.dialog

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.UnderlineSpan
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import cn.com.torrovo.R
import cn.com.torrovo.data.card.CardPayOrderData
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DateFormatter
import unnamed.LogUtil
import unnamed.PayBinding
import unnamed.ThemeHelper
import unnamed.clicks
import unnamed.ifNull

/**
 * 银行卡支付弹窗.
 */
class BottomPayDialog(
    context: Context,
    title: CharSequence?,
    var cardPayOrderData: CardPayOrderData?,
    var onCompleteListener: ((BaseDialog) -> Unit)?,
    var onRejectListener: ((BaseDialog) -> Unit)?,
    onCreateListener: ((PayBinding) -> Unit)?,
    onDismissListener: (() -> Unit)?
) : BottomDialog<PayBinding>(
    context, PayBinding::inflate, title,
    onCreateListener, onDismissListener = onDismissListener
) {
    companion object {
        /**
         * Picks the spinner drawable for the light or the night theme, checking the theme at the
         * moment of the call.
         */
        private fun resolveLoadingDrawable(context: Context): Drawable? {
            return if (ThemeHelper.isLightTheme()) {
                ContextCompat.getDrawable(context, R.drawable.drawable_loading)
            } else {
                ContextCompat.getDrawable(context, R.drawable.drawable_loading_night)
            }
        }
    }

    /**
     * Loading 状态延迟加载
     */
    private val loadingDrawable: Drawable? by lazy { resolveLoadingDrawable(context) }

    override fun onBackPressed(): Boolean {
        return true
    }

    /**
     * Does nothing once the sheet is dismissed or while the spinner already shows, so repeated
     * calls don't restart the animation. Rotating to 360000 degrees over 900000 ms is 1000 turns
     * of 900 ms each. The linear interpolator keeps the speed steady for the full 15 minutes.
     */
    fun startLoading() {
        if (isDismiss() || mContentBinding.ivLoading.visibility == View.VISIBLE) return
        mContentBinding.ivLoading.visibility = View.VISIBLE
        mContentBinding.ivLoading.animate()
            ?.rotation(360000f)
            ?.setDuration(900000L)
            ?.setInterpolator(LinearInterpolator()) // 线性插值，保证动画连贯无停顿
            ?.start()
    }

    /**
     * Stopping the spinner here cancels the long-running rotation animator when the sheet closes.
     */
    override fun onDismiss() {
        super.onDismiss()
        stopLoading()
    }

    /**
     * Acts only while the spinner is visible, so calling it twice or before startLoading has no
     * effect.
     */
    fun stopLoading() {
        if (mContentBinding.ivLoading.visibility == View.VISIBLE) {
            mContentBinding.ivLoading.visibility = View.GONE
            mContentBinding.ivLoading.animate().cancel()
        }
    }

    /**
     * Missing values go through ifNull before display. The transaction time is formatted as a
     * date-time only when present; otherwise the layout's own text stays. All listeners are set
     * again on every show.
     */
    override fun onShow() {
        super.onShow()
        mContentBinding.tvMerchantName.text = cardPayOrderData?.merchantName.ifNull()
        mContentBinding.tvAmount.text =
            "${cardPayOrderData?.originalAmount.ifNull()} ${cardPayOrderData?.originalCurrency.ifNull()}"
        mContentBinding.tvFrozenAmount.text =
            "${cardPayOrderData?.estimatedFrozenAmount.ifNull()} ${cardPayOrderData?.estimatedFrozenCurrency.ifNull()}"
        mContentBinding.tvCardNumber.text = cardPayOrderData?.cardNumber.ifNull()
        cardPayOrderData?.transactionTime?.let {
            mContentBinding.tvTransactionTime.text =
                DateFormatter.format(it.toLong(), "yyyy-MM-dd HH:mm:ss")
        }
        // The underline covers the whole reject string, because start is 0 while the builder is
        // still empty before the append.
        mContentBinding.tvReject.text = SpannedString(SpannableStringBuilder().apply {
            val span = UnderlineSpan()
            val start = length
            append(context.getString(R.string.reject))
            setSpan(span, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        })
        // Sliding the bar and tapping the complete button both invoke the same onCompleteListener.
        mContentBinding.slideView.setOnSlideCompleteListener {
            onCompleteListener?.invoke(this)
        }
        mContentBinding.completeButton.clicks {
            onCompleteListener?.invoke(this)
        }
        mContentBinding.tvReject.clicks {
            LogUtil.log("拒绝支付")
            onRejectListener?.invoke(this)
        }
        // This first access resolves the lazy drawable, so the theme at the first show decides
        // which drawable is used from then on.
        mContentBinding.ivLoading.setImageDrawable(loadingDrawable)
    }

    /**
     * A value of 2 shows the slider and the reject link, and 0 shows the button and the reject
     * link. -1 hides all three. null or any other value, such as 5, hides the slider and the
     * button but leaves reject visible.
     */
    fun setVerifyState(verifyState: Int?) {
        mContentBinding.slideView.isInvisible = verifyState != 2
        mContentBinding.completeButton.isInvisible = verifyState != 0
        mContentBinding.tvReject.isInvisible = verifyState == -1
    }

    /**
     * The setters return this for chaining. createDialog takes the create and dismiss listeners
     * from the shared config.
     */
    class Builder(activity: Activity?) : BaseDialogBuilder<Builder>(activity) {

        private var title: CharSequence? = null

        private var orderData: CardPayOrderData? = null

        private var onCompleteListener: ((BaseDialog) -> Unit)? = null

        private var onRejectListener: ((BaseDialog) -> Unit)? = null

        fun setOrderData(data: CardPayOrderData?): Builder {
            orderData = data
            return this
        }

        fun setOnCompleteListener(listener: ((BaseDialog) -> Unit)?): Builder {
            onCompleteListener = listener
            return this
        }

        fun setOnRejectListener(listener: ((BaseDialog) -> Unit)?): Builder {
            onRejectListener = listener
            return this
        }

        override fun createDialog(context: Context): BaseDialog {
            return BottomPayDialog(
                context,
                title,
                orderData,
                onCompleteListener,
                onRejectListener,
                config.onCreateListener,
                config.onDismissListener
            )
        }
    }
}
