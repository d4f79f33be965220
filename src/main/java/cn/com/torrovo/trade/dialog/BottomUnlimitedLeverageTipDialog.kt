/*
 * Shows a bottom tip dialog that explains leverage during special periods and lists leverage
 * values. TipBuilder collects the title and the list and passes them to the private constructor.
 * On create, the explanatory text and the list adapter are filled in. The confirm button runs the
 * optional confirm callback and then dismisses the dialog.
 */
package cn.com.torrovo.trade.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import cn.com.torrovo.R
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.LayoutBottomLeverageTipBinding
import unnamed.LeverageAdapter
import unnamed.DensityUtil
import unnamed.ViewClickUtils

@SuppressLint("ViewConstructor")
class BottomUnlimitedLeverageTipDialog private constructor(
    context: Context,
    title: CharSequence?,
    private var leverageList: ArrayList<String>?,
    val onConfirm: (() -> Unit)?,
    private val onClickLink: (() -> Unit)?,
    var onDismissListener: (() -> Unit)?
) : BottomDialog<LayoutBottomLeverageTipBinding>(
    context,
    LayoutBottomLeverageTipBinding::inflate,
    title,
    onDismissListener = onDismissListener
) {

    /**
     * The height is capped at 80% of the screen, truncated: a 2001-pixel screen gives 1600.
     */
    override fun getMaxHeight(): Int = (DensityUtil.getScreenHeight() * 0.8).toInt()

    override fun onCreateContent() {
        super.onCreateContent()
        setupListeners()
    }

    fun setupListeners() {
        // The click helper's no-repeat handling is applied to the confirm button, and onConfirm
        // runs before dismiss, so the callback fires while the dialog is still showing.
        ViewClickUtils.clickNoRepeat(mContentBinding.confirmButton, block = {
            onConfirm?.invoke()
            dismiss()
        })
    }


    fun populateContent() {
        with(mContentBinding) {
            // The three paragraphs are joined with a newline plus a space, so the second and third
            // each start on a new line after one leading space.
            tipContentText.text = context.getString(R.string.during_special_periods_the_the_be_affected) + "\n " +
                    context.getString(R.string.special_period_refers_five_one_and_trading_day) + "\n " +
                    context.getString(
                        R.string.if_the_avalilable_the_special_periods
                    )
            // Both containers clip their children to the view outline.
            headerContainer.clipToOutline = true
            tableContainer.clipToOutline = true
            // With a null list no adapter is set and the list view stays empty.
            leverageList?.let {
                val adapter = LeverageAdapter(context, it)
                leverageListView.adapter = adapter
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        populateContent()
    }

    class TipBuilder(activity: Activity) : BaseDialogBuilder<TipBuilder>(activity) {
        private var onConfirm: (() -> Unit)? = null
        private var onClickLink: (() -> Unit)? = null
        private var leverageList: ArrayList<String>? = null

        private var title: String? = null
        fun setTitle(title: String?): TipBuilder {
            this.title = title
            return this
        }

        /**
         * The list is stored by reference and handed to the dialog as-is in createDialog.
         */
        fun setLeverageList(leverageList: ArrayList<String>?): TipBuilder {
            this.leverageList = leverageList
            return this
        }

        override fun createDialog(context: Context): BaseDialog {
            // The builder passes its config's dismiss listener as the dialog's onDismissListener.
            return BottomUnlimitedLeverageTipDialog(
                context,
                title,
                leverageList, onConfirm, onClickLink, config.onDismissListener
            )
        }

        /**
         * This narrows the base builder's result to the concrete dialog type.
         */
        override fun build(): BottomUnlimitedLeverageTipDialog {
            return super.build() as BottomUnlimitedLeverageTipDialog
        }
    }
}
