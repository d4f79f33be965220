/*
 * Lets the user pick a whole percentage from 1 to 99 in a bottom dialog, using a text field, plus
 * and minus buttons or a seek bar, and passes the chosen integer to confirmListener. The field and
 * the seek bar are kept in step through the editing flag. Focusing the field sets the flag and
 * zeroes the seek bar, so seek bar callbacks then leave the typed text alone. Dragging the seek
 * bar clears the flag and writes the clamped progress into the field. The nested builder collects
 * the title and listener and creates the dialog.
 */
package cn.com.torrovo.common.view.popup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.util.KeyboardUtil
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.BaseDialogBuilder
import unnamed.DialogBottomAgentFeePercentageBinding
import unnamed.clickNoRepeat
import unnamed.limitInputRange
import unnamed.mathAdd
import unnamed.mathCompare
import unnamed.mathSub
import unnamed.moveCursorToEnd
import unnamed.formatDecimal
import unnamed.toIntSafe

@SuppressLint("SetTextI18n", "ViewConstructor")
class BottomAgentFeePercentageDialog(
    context: Context,
    title: CharSequence?,
    val confirmListener: (Int) -> Unit,
) : BottomDialog<DialogBottomAgentFeePercentageBinding>(
    context,
    DialogBottomAgentFeePercentageBinding::inflate,
    title,
) {

    /**
     * True while the user types in the field; while it is set, seek bar callbacks that are not
     * from the user return without touching the text.
     */
    private var editing = false

    private var minValue = 1
    private var maxValue = 99

    /**
     * Amount one plus or minus tap adds or removes, kept as a string for the string math helpers.
     */
    private var step = "1"
    override fun onCreateContent() {
        super.onCreateContent()
        bindListeners()

        mContentBinding.tvPercentage.text = "${context.getString(R.string.percentage)} (%)"
        mContentBinding.etPercentage.limitInputRange(minValue, maxValue, 0)
    }

    private fun bindListeners() {
        mContentBinding.root.apply {
            clickNoRepeat {
                KeyboardUtil.hideSoftInput(mContentBinding.etPercentage)
                mContentBinding.etPercentage.clearFocus()
            }
        }

        mContentBinding.etPercentage.apply {
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // The flag is set before the seek bar reset, so a callback raised by that
                    // reset returns early and does not overwrite what the user types.
                    editing = true
                    mContentBinding.seekBar.setProgress(0)
                }
            }
        }

        //减少
        mContentBinding.decreaseButton.clickNoRepeat {
            val currentCount = mContentBinding.etPercentage?.text.toString()
            // The seek bar is zeroed on every button tap, so after a tap it no longer mirrors the
            // field.
            mContentBinding.seekBar?.setProgress(0)
            val newCount = decreaseValue(currentCount)
            mContentBinding.etPercentage?.setText(newCount)
            mContentBinding.etPercentage?.moveCursorToEnd()
        }

        //增加
        mContentBinding.increaseButton.clickNoRepeat {
            val currentCount = mContentBinding.etPercentage?.text.toString()
            mContentBinding.seekBar?.setProgress(0)
            val newCount = increaseValue(currentCount)
            mContentBinding.etPercentage?.setText(newCount)
            mContentBinding.etPercentage?.moveCursorToEnd()
        }

        //Seekbar
        mContentBinding.seekBar.onSeekBarChangeListener = seekBarChange@{ seekBar, progress, fromUser ->
            if (fromUser) {
                // A user drag ends typing: the keyboard is hidden, focus is cleared and editing is
                // reset, so the progress below is written to the field.
                KeyboardUtil.hideSoftInput(mContentBinding.etPercentage)
                mContentBinding.etPercentage.clearFocus()
                editing = false
            }
            if (editing) return@seekBarChange

            // Progress is clamped to minValue..maxValue. For example, progress 0 pins the seek bar
            // back to 1 and shows "1", 100 pins it to 99, and 42 is shown as "42".
            when {
                progress >= maxValue -> {
                    mContentBinding.seekBar.updateProgress(maxValue, false)
                    mContentBinding.etPercentage.setText(maxValue.toString())
                }

                progress <= minValue -> {
                    mContentBinding.seekBar.updateProgress(minValue, false)
                    mContentBinding.etPercentage.setText(minValue.toString())
                }

                else -> {
                    mContentBinding.etPercentage.setText(progress.toString())
                }
            }
            mContentBinding.etPercentage.moveCursorToEnd()
        }

        //点击输入区域弹出键盘
        mContentBinding.layoutInput.clickNoRepeat {
            KeyboardUtil.showSoftInput(mContentBinding.etPercentage)
        }

        mContentBinding.confirmButton.clickNoRepeat {
            val input = mContentBinding.etPercentage.text.toString()
            if (TextUtils.isEmpty(input)) return@clickNoRepeat
            // Empty text or a value below minValue, such as "0", leaves the dialog open without
            // calling the listener.
            if (input.mathCompare(minValue.toString()) == -1) return@clickNoRepeat
            confirmListener(input.toIntSafe())
            dismiss()
        }
    }


    /**
     * The return inside apply leaves increaseValue itself, so text already equal to or above
     * maxValue comes back unchanged and the computed sum is discarded. Otherwise the sum is
     * formatted with no decimals: "98" gives "99", and "99" stays "99".
     */
    private fun increaseValue(currentCount: String): String {
        val newCount = currentCount.mathAdd(step).apply {
            val compareResult = currentCount.mathCompare(maxValue.toString())
            if (compareResult != -1) return currentCount
        }
        return newCount.formatDecimal(0, false)
    }


    /**
     * Mirror of increaseValue: text not greater than minValue comes back unchanged, so "1" stays
     * "1", while "5" becomes "4".
     */
    private fun decreaseValue(currentCount: String): String {
        var newCount = currentCount.mathSub(step).apply {
            val compareResult = currentCount.mathCompare(minValue.toString())
            if (compareResult != 1) return currentCount
        }
        return newCount.formatDecimal(0, false)
    }

    /**
     * Always moves the seek bar, but shows the value in the field only when it lies in 1..99. Any
     * other value, such as 0, empties the field.
     */
    fun setProgress(value: Int) {
        mContentBinding.seekBar.setProgress(value)
        if (value in minValue..maxValue) {
            mContentBinding.etPercentage.setText(value.toString())
        } else {
            mContentBinding.etPercentage.text?.clear()
        }
    }

    /**
     * Setters return the builder for chaining. The title and listener reach the dialog only in
     * createDialog, so they must be set before the dialog is created. The default listener does
     * nothing.
     */
    class BottomAgentFeePercentageDialogBuilder(
        activity: Activity,
    ) : BaseDialogBuilder<BottomAgentFeePercentageDialogBuilder>(activity) {

        private var title: CharSequence? = null
        private var confirmListener: (Int) -> Unit = { }


        fun buildDialog(): BottomAgentFeePercentageDialog {
            return super.build() as BottomAgentFeePercentageDialog
        }

        override fun createDialog(context: Context): BottomDialog<*> {
            return BottomAgentFeePercentageDialog(context, title, confirmListener)
        }


        fun setConfirmListener(listener: (Int) -> Unit): BottomAgentFeePercentageDialogBuilder {
            return this.apply {
                confirmListener = listener
            }
        }

        fun setTitle(title: CharSequence): BottomAgentFeePercentageDialogBuilder {
            return this.apply {
                this.title = title
            }
        }
    }
}
