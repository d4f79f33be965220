/*
 * Extends OpenOrderViewMain so that tapping the margin title explains margin. Unlimited accounts
 * get showMarginDialog. Other accounts get a bottom list of margin notes with a link to the
 * margin-formula web page, and the view model is notified of that click.
 */
package cn.com.torrovo.trade.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.widget.dialog.BottomInfoListDialog
import unnamed.DomainConfig
import unnamed.clickNoRepeat

class OpenOrderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : OpenOrderViewMain(
    context, attrs, defStyleAttr
) {
    override fun initListeners() {
        // The parent's listeners are registered first; this only adds the margin title handler.
        super.initListeners()
        mBinding.tvMarginTitle.clickNoRepeat {
            // This is true only when a view model exists and reports an unlimited account; a null
            // view model falls through to the bottom info dialog.
            if (mViewModel?.isUnLimitAccount == true) {
                showMarginDialog()
            } else {
                // This cast requires the view's context to be an Activity, and the link handler
                // below further casts it to MainActivity; any other context throws.
                BottomInfoListDialog.BottomInfoListDialogBuilder(context as Activity)
                    .setTitle(context.getString(R.string.margin))
                    .setDataList(
                        listOf(
                            HintLocalData(context.getString(R.string.a_portion_of_open_position))
                        )
                    )
                    .setLinkText(context.getString(R.string.formulas_and_examples))
                    .setSubDataList(
                        arrayListOf(
                            HintLocalData(context.getString(R.string.during_special_period_remains_unaffected)),
                            HintLocalData(context.getString(R.string.special_period_include)),
                            HintLocalData(context.getString(R.string.from_minutes_before_the_release)),
                            HintLocalData(context.getString(R.string.from_hour_before_trading_day)),
                            HintLocalData(context.getString(R.string.affected_instruments_during_and_indices))
                        )
                    )
                    .setOnLinkListener {
                        (context as MainActivity).openActivity(HtmlActivity::class.java, Bundle().apply {
                            putString("title", context.getString(R.string.margin_formulas))
                            // The URL is the current H5 base plus a fixed path with no separator
                            // inserted, so the base must already end in a slash.
                            putString(
                                "url",
                                DomainConfig.getCurrentH5Url() + "h5/feature/socialTrading/marginCalculation"
                            )
                            putInt("tradeType", 3)
                        })
                    }
                    .build()
                    .show()
                // This runs only in the non-unlimited branch, after the dialog is shown.
                mViewModel?.tradePageMarginAnnotationClick()
            }
        }
    }
}
