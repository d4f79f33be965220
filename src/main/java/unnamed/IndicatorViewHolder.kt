/*
 * Holds one list row that edits a single numeric setting of a chart indicator. It inflates an
 * indicator view and fills in the allowed range, label and current value from the matching
 * settings of an IndicatorItem. It then reports text edits and switch toggles to IndicatorTracker.
 * bindIndicatorSettings picks the fields first by indicator name, then by sub-type, and parseValue
 * turns edited text into a Float for tracking.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import java.math.BigDecimal

class IndicatorViewHolder(
    viewBinding: ViewIndicatorBinding,
    private val callback: ((Any) -> Unit)?
) : BaseViewHolder(viewBinding) {

    companion object {
        /**
         * Passes the parent only for layout parameters; attachToRoot is false, so attaching the
         * row is left to the caller.
         */
        fun create(
            parent: ViewGroup,
            callback: ((Any) -> Unit)?
        ): IndicatorViewHolder {
            val binding = ViewIndicatorBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return IndicatorViewHolder(binding, callback)
        }
    }

    /**
     * Returns the input field only while it holds focus, so callers get null when nothing in this
     * row is focused.
     */
    override fun findFocusedEditText(): EditText? {
        val binding = binding as ViewIndicatorBinding
        return binding.indicatorView.takeIf { it.editText.hasFocus() }?.editText
    }

    fun bindIndicatorSettings(data: IndicatorListItem) {
        // Entries of other list item types return early, leaving the widget's range and listeners
        // as they were.
        if (data !is IndicatorItem) return
        val widget = (binding as ViewIndicatorBinding).indicatorView
        // Indicator names are compared as fixed strings. BOLL, SAR and MACD sub-types are compared
        // with labels IndicatorLabels builds from the row's context. A name or sub-type with no
        // branch leaves the range unset, but the row still gets the listeners below.
        when (data.indicatorName) {
            "BOLL" -> {
                when (data.subType) {
                    // BOLL's N and P settings each have their own min/max pair.
                    IndicatorLabels.bollN(root.context) -> {
                        widget.setValueRange(
                            data.boll.nMinNum,
                            data.boll.nMaxNum,
                            data.subType,
                            data.boll.nValue
                        )
                    }
                    IndicatorLabels.bollP(root.context) -> {
                        widget.setValueRange(
                            data.boll.pMinNum,
                            data.boll.pMaxNum,
                            data.subType,
                            data.boll.pValue
                        )
                    }
                }
            }
            "SAR" -> {
                when (data.subType) {
                    // SAR's start and max settings each carry a separate pair of limits.
                    IndicatorLabels.sarStart(root.context) -> {
                        widget.setValueRange(
                            data.sar.limitMinStartValue,
                            data.sar.limitMaxStartValue,
                            data.subType,
                            data.sar.currentStartValue
                        )
                    }
                    IndicatorLabels.sarMax(root.context) -> {
                        widget.setValueRange(
                            data.sar.limitMinMaxValue,
                            data.sar.limitMaxMaxValue,
                            data.subType,
                            data.sar.currentMaxValue
                        )
                    }
                }
            }
            "MACD" -> {
                when (data.subType) {
                    // All three MACD settings share one minNum/maxNum range; only the current
                    // value differs.
                    IndicatorLabels.macdS(root.context) -> {
                        widget.setValueRange(
                            data.macd.minNum,
                            data.macd.maxNum,
                            data.subType,
                            data.macd.sValue
                        )
                    }
                    IndicatorLabels.macdL(root.context) -> {
                        widget.setValueRange(
                            data.macd.minNum,
                            data.macd.maxNum,
                            data.subType,
                            data.macd.lValue
                        )
                    }
                    IndicatorLabels.macdM(root.context) -> {
                        widget.setValueRange(
                            data.macd.minNum,
                            data.macd.maxNum,
                            data.subType,
                            data.macd.mValue
                        )
                    }
                }
            }
            "OBV" -> {
                // OBV compares the sub-type with the literal "MAOBV" rather than a localized
                // label, and it is the only OBV case handled.
                if (data.subType == "MAOBV") {
                    widget.setValueRange(
                        data.obv.minNum,
                        data.obv.maxNum,
                        data.subType,
                        data.obv.maObvValue
                    )
                }
            }

            "STOCH_RSI" -> {
                // STOCH_RSI sub-types are literal strings, and all four share the stochOption
                // range.
                when (data.subType) {
                    "K" -> {
                        widget.setValueRange(
                            data.stochOption.minNum,
                            data.stochOption.maxNum,
                            data.subType,
                            data.stochOption.kValue
                        )
                    }
                    "D" -> {
                        widget.setValueRange(
                            data.stochOption.minNum,
                            data.stochOption.maxNum,
                            data.subType,
                            data.stochOption.dValue
                        )
                    }
                    "RSI" -> {
                        widget.setValueRange(
                            data.stochOption.minNum,
                            data.stochOption.maxNum,
                            data.subType,
                            data.stochOption.rsiValue
                        )
                    }
                    "STOCH" -> {
                        widget.setValueRange(
                            data.stochOption.minNum,
                            data.stochOption.maxNum,
                            data.subType,
                            data.stochOption.stochValue
                        )
                    }
                }
            }
            else -> {}
        }
        // Each text change is tracked in two forms: a display string from
        // NumberFormatUtils.format(value, 1) and a Float from parseValue. The lambda captures this
        // binding's data, so it reports the item bound here.
        widget.setOnTextChangedListener { value ->
            val formatedValue = NumberFormatUtils.format(value,1)
            IndicatorTracker.trackValue(root.context, data.indicatorName,
                data.indicatorId,
                data.subType, data.title,
                formatedValue, parseValue(value))
        }

        // Switch toggles are tracked with the indicator name, id, new state and title.
        widget.setOnCheckChangedListener { isSwitchOn ->
            IndicatorTracker.trackCheck(data.indicatorName, data.indicatorId, isSwitchOn, data.title)
        }
    }

    /**
     * Parses with BigDecimal first and strips trailing zeros before the Float conversion, so
     * "12.50" yields 12.5. If BigDecimal rejects the text, toFloatOrNull gets a second try, which
     * accepts forms such as "NaN". Text neither accepts, such as "", yields 0f.
     */
    fun parseValue(value: String):Float{
        return try {
            BigDecimal(value).stripTrailingZeros().toFloat()
        } catch (e: NumberFormatException) {
            value.toFloatOrNull() ?: 0f
        }
    }
}
