/*
 * Shows the deposit and withdrawal limits, each with an optional description, under a title built
 * from a fixed string, an optional suffix and an info icon. Values come from XML attributes when
 * the view is built, and the public setters can change them later. Each amount row is hidden when
 * its number is null or empty, and the binding root is hidden when both rows are. Tapping the
 * title opens a bottom dialog that explains the limits.
 */
package cn.com.torrovo.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.widget.dialog.BottomContentDialog
import unnamed.KycAuthLimitBinding
import unnamed.clickNoRepeat

/**
 * 认证额度模块。
 */
class KycAuthLimitView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        KycAuthLimitBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Attributes are read before the click listener is bound. The first access to the binding,
     * inside readAttributes, inflates the layout.
     */
    init {
        this.readAttributes(context, attrs)
        this.bindClickListener()
    }

    /**
     * 刷新可见性
     */
    private fun refreshVisibility() {

        // Only the two number layouts decide this. A description that is visible on its own does
        // not keep the root visible.
        binding.root.visibility = if (
            binding.depositNumberLayout.visibility == View.GONE &&
            binding.withdrawalNumberLayout.visibility == View.GONE
        ) View.GONE else View.VISIBLE

    }

    /**
     * 绑定点击事件
     */
    private fun bindClickListener() {
        binding.limitTitle.clickNoRepeat {
            // The dialog builder needs an Activity. If the context is not an Activity instance,
            // the tap does nothing.
            if (context is Activity) {
                BottomContentDialog.BottomContentDialogBuilder(context as Activity)
                    .setTitle(context.getString(R.string.limit_detail))
                    .setContent(context.getString(R.string.the_limit_stated_and_withdrawals))
                    .build()
                    .showDialog()
            }
        }
    }

    /**
     * 读取自定义属性
     */
    private fun readAttributes(context: Context, attrs: AttributeSet?) {

        // Both default style arguments are 0, so values come only from the AttributeSet and the
        // theme.
        context.obtainStyledAttributes(
            attrs, R.styleable.KycAuthLimitView, 0, 0
        ).apply {
            val numberTitle = getString(R.styleable.KycAuthLimitView_number_title)
            val depositNumber = getString(R.styleable.KycAuthLimitView_deposit_number)
            val depositNumberDesc = getString(R.styleable.KycAuthLimitView_deposit_number_desc)
            val withdrawalNumber = getString(R.styleable.KycAuthLimitView_withdrawal_number)
            val withdrawalNumberDesc = getString(R.styleable.KycAuthLimitView_withdrawal_number_desc)
            // An attribute that is not set gives null. The setters then hide that part, or leave
            // only the base text in the case of the title.
            setNumberTitle(numberTitle)
            setDepositNumber(depositNumber)
            setDepositNumberDesc(depositNumberDesc)
            setWithdrawalNumber(withdrawalNumber)
            setWithdrawalNumberDesc(withdrawalNumberDesc)
            // The TypedArray is recycled only after all five values are read. Any access after
            // this line would be invalid.
            recycle()
        }

    }

    /**
     * 设置存款金额
     */
    fun setDepositNumber(number: String?) {

        binding.depositNumber.text = number

        // An empty string hides the row just as null does. The text is still assigned first.
        binding.depositNumberLayout.visibility = if (number.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        refreshVisibility()

    }

    /**
     * 设置存款金额描述
     */
    fun setDepositNumberDesc(desc: String?) {
        binding.depositNumberDesc.text = desc
        // This setter does not call refreshVisibility, so only the number setters change the
        // root's visibility.
        binding.depositNumberDesc.visibility = if (desc.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * 设置额度标题
     */
    fun setNumberTitle(title: String?) {
        val icon: Drawable? = ContextCompat.getDrawable(
            context,
            R.drawable.draw_bitmap2_info12x12_c731e1e1e_c61ffffff
        )?.apply {
            // The drawable needs explicit bounds, or the ImageSpan has no size to draw it at.
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }

        binding.limitTitle.text = SpannableStringBuilder().let {
            it.append(context.getString(R.string.live_trading_account_limit))

            // The suffix is appended directly after the base string, with no separator.
            title?.let(it::append)

            it.append(" ")

            // The image is added only on API 29 and above, when the drawable exists. Otherwise the
            // title just ends with one trailing space.
            if (icon != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                // Arguments are evaluated left to right, so start is the length before the extra
                // space and end is the length after it. The span covers exactly that one space,
                // which the icon replaces. For example, a base string and suffix totalling 6
                // characters, plus the first space, give length 7, so the span covers 7..8.
                it.setSpan(
                    ImageSpan(icon, DynamicDrawableSpan.ALIGN_CENTER),
                    it.length,
                    it.append(" ").length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )

            }

            // The builder is copied into an immutable SpannedString before it is set as the title
            // text.
            SpannedString(it)

        }

    }

    /**
     * 设置提款金额
     */
    fun setWithdrawalNumber(number: String?) {

        binding.withdrawalNumber.text = number

        binding.withdrawalNumberLayout.visibility = if (number.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        refreshVisibility()

    }

    /**
     * 设置提款金额描述
     */
    fun setWithdrawalNumberDesc(desc: String?) {
        binding.withdrawalNumberDesc.text = desc
        binding.withdrawalNumberDesc.visibility = if (desc.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

}
