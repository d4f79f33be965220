/*
 * Bottom sheet showing a product's current price and change, its change against yesterday's, the
 * week's and the month's close, and range bars for hour, day and month. onCreateContent labels the
 * bars and then calls initBackgrounds for subclasses. updatePriceRanges stores a ChartPriceChange
 * and sets each bar's digits and bounds. updatePriceText fills the price texts from
 * shareProductData. Only once a ChartPriceChange is stored does it also fill the period rows and
 * the bar markers, so the period rows need updatePriceRanges to have run first with a non-null
 * bean.
 */
package cn.com.torrovo.trade.kchart.pop

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.databinding.DialogBottomKLinePriceChangeBinding
import cn.com.torrovo.trade.bean.kchart.ChartPriceChange
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.diffText
import unnamed.floatOrDefault
import unnamed.formatDecimal
import unnamed.getThemeColor
import unnamed.ifNull
import unnamed.rosePercentText
import unnamed.toDoubleSafe
import unnamed.toFloatSafe

@SuppressLint("ViewConstructor")
open class BottomKLinePriceChangeDialogMain(
    context: Context,
    val shareProductData: ShareProductData?,
) : BottomDialog<DialogBottomKLinePriceChangeBinding>(
    context,
    DialogBottomKLinePriceChangeBinding::inflate,
) {
    /**
     * Last non-null bean passed to updatePriceRanges. While it is null, updatePriceText skips the
     * period rows and the bar markers.
     */
    var priceChange: ChartPriceChange? = null

    override fun onCreateContent() {
        super.onCreateContent()

        mContentBinding.hourBar.setUnit("1h")
        mContentBinding.dayBar.setUnit("1D")
        mContentBinding.monthBar.setUnit("1M")
        // Called last, so an override sees the bars already labelled.
        initBackgrounds()
    }

    /**
     * Backgrounds of the content rows; the layout's own are kept here, a subclass sets others.
     */
    open fun initBackgrounds() = Unit

    /**
     * True once the content view has been added to the popup, which happens when it is created.
     */
    private fun isBound(): Boolean = mContentBinding.root.parent != null

    /**
     * 更新价格波动区间差值
     */
    fun updatePriceRanges(priceBean: ChartPriceChange?) {
        // A null bean is ignored, which leaves the previous priceChange and the previous bar
        // bounds in place. This method writes to the bars whether or not the content is attached.
        if (priceBean != null) {
            priceChange = priceBean

            mContentBinding.apply {
                hourBar.apply {
                    // Each bar's digit count is the product's digits passed through ifNull(3). Its
                    // min and max come from the bean's low and high for that period via
                    // toFloatSafe.
                    setDigit(shareProductData?.digits.ifNull(3))
                    min = priceBean.hourLow.toFloatSafe()
                    max = priceBean.hourHigh.toFloatSafe()
                }
                dayBar.apply {
                    setDigit(shareProductData?.digits.ifNull(3))
                    min = priceBean.dayLow.toFloatSafe()
                    max = priceBean.dayHigh.toFloatSafe()
                }
                monthBar.apply {
                    setDigit(shareProductData?.digits.ifNull(3))
                    min = priceBean.monthLow.toFloatSafe()
                    max = priceBean.monthHigh.toFloatSafe()
                }
            }
        }
    }

    /**
     * 更新价格涨跌文本
     */
    fun updatePriceText() {
        // Nothing is written until the content is attached, so a call made before the dialog is
        // created has no effect and has to be made again afterwards.
        if (isBound()) {
            mContentBinding.apply {
                if (shareProductData != null) {
                    // A bidUI of exactly "-" shows "--". An empty bidUI falls back to the bid
                    // formatted with the product's digits, and any other bidUI is shown as it is.
                    priceText.text = if (shareProductData.bidUI == "-") {
                        "--"
                    } else {
                        shareProductData.bidUI.ifEmpty {
                            shareProductData.bid.formatDecimal(shareProductData.digits, true, "--")
                        }
                    }

                    // Only a positive rose gets a "+", so a zero change shows no sign here, while
                    // the period rows below do prefix "+" for zero.
                    roseText.text = buildString {
                        append("(")
                        if (shareProductData.rose > 0) append("+")
                        append(shareProductData.rosePercentText())
                        append("%)")
                    }

                    diffText.text = buildString {
                        if (shareProductData.diff > 0) append("+")
                        append(shareProductData.diffText())
                    }
                    // The sign of diff alone picks the colour of both the diff and rose texts:
                    // negative uses cf44040, and zero or positive uses c00c79c.
                    if (shareProductData.diff < 0) {
                        diffText.setTextColor(ContextCompat.getColor(context, R.color.cf44040))
                        roseText.setTextColor(ContextCompat.getColor(context, R.color.cf44040))
                    } else {
                        diffText.setTextColor(ContextCompat.getColor(context, R.color.c00c79c))
                        roseText.setTextColor(ContextCompat.getColor(context, R.color.c00c79c))
                    }
                }

                // This block runs even when shareProductData is null, because bid then comes from
                // floatOrDefault. It also moves each bar's marker to bid within the bounds set by
                // updatePriceRanges.
                if (priceChange != null) {
                    val bid = shareProductData?.bid.floatOrDefault()

                    val yesterdayClose = priceChange?.yesterdayClose.toDoubleSafe(-1.0)
                    if (yesterdayClose == -1.0) {
                        yesterdayText.text = "--"
                        yesterdayText.setTextColor(getThemeColor(context, R.attr.color_c1e1e1e_cebffffff))
                    } else {
                        val diffValue = (bid - yesterdayClose)
                        // Percent change of bid against the close. With bid 105 and close 100,
                        // diffValue is 5 and rose is 5.0, shown as "+", the formatDecimal(2, true)
                        // text and "%". With bid 95, rose is -5.0 and the colour is cf44040.
                        val rose = diffValue / yesterdayClose * 100
                        yesterdayText.text = buildString {
                            if (diffValue >= 0)
                                append("+")
                            append(rose.formatDecimal(2, true))
                            append("%")
                        }
                        if (diffValue < 0) {
                            yesterdayText.setTextColor(ContextCompat.getColor(context, R.color.cf44040))
                        } else {
                            yesterdayText.setTextColor(ContextCompat.getColor(context, R.color.c00c79c))
                        }
                    }

                    // The week row repeats the steps of the yesterday row with weekClose.
                    val weekClose = priceChange?.weekClose.toDoubleSafe(-1.0)
                    if (weekClose == -1.0) {
                        weekText.text = "--"
                        weekText.setTextColor(getThemeColor(context, R.attr.color_c1e1e1e_cebffffff))
                    } else {
                        val diffValue = (bid - weekClose)
                        val rose = diffValue / weekClose * 100
                        weekText.text = buildString {
                            if (diffValue >= 0)
                                append("+")
                            append(rose.formatDecimal(2, true))
                            append("%")
                        }
                        if (diffValue < 0) {
                            weekText.setTextColor(ContextCompat.getColor(context, R.color.cf44040))
                        } else {
                            weekText.setTextColor(ContextCompat.getColor(context, R.color.c00c79c))
                        }
                    }

                    // The month row repeats the same steps with monthClose.
                    val monthClose = priceChange?.monthClose.toDoubleSafe(-1.0)
                    if (monthClose == -1.0) {
                        monthText.text = "--"
                        monthText.setTextColor(getThemeColor(context, R.attr.color_c1e1e1e_cebffffff))
                    } else {
                        val diffValue = (bid - monthClose)
                        val rose = diffValue / monthClose * 100
                        monthText.text = buildString {
                            if (diffValue >= 0)
                                append("+")
                            append(rose.formatDecimal(2, true))
                            append("%")
                        }
                        if (diffValue < 0) {
                            monthText.setTextColor(ContextCompat.getColor(context, R.color.cf44040))
                        } else {
                            monthText.setTextColor(ContextCompat.getColor(context, R.color.c00c79c))
                        }
                    }

                    //更新价格波动刻度
                    hourBar.setCurrent(bid)
                    dayBar.setCurrent(bid)
                    monthBar.setCurrent(bid)
                }
            }
        }
    }

    /**
     * Abstract base builder. build casts the result of create to BottomKLinePriceChangeDialog, and
     * createDialog here constructs that class with the data from setData, so setData must come
     * before the dialog is created.
     */
    abstract class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {
        private var data: ShareProductData? = null

        override fun build(): BottomKLinePriceChangeDialog {
            return create() as BottomKLinePriceChangeDialog
        }

        /**
         * Returns this builder for chaining. The stored data is read only when createDialog runs.
         */
        fun setData(data: ShareProductData?): Builder {
            this.data = data
            return this
        }

        override fun createDialog(context: Context): BaseDialog {
            return BottomKLinePriceChangeDialog(
                context,
                data,
            )
        }
    }
}
