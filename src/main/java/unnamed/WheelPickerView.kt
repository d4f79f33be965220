package unnamed

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * A wheel of text items (the month and year wheels of the card-expiry picker): [setData] fills
 * it, [setSelected] turns it to a position and [setOnSelectListener] hears each item the user
 * turns it to, with its position.
 */
class WheelPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : NumberPicker(context, attrs) {

    private var data: List<String> = emptyList()
    private var onSelectListener: ((String, Int) -> Unit)? = null

    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        setOnValueChangedListener { _, _, newVal ->
            data.getOrNull(newVal)?.let { onSelectListener?.invoke(it, newVal) }
        }
    }

    fun setData(list: List<String>) {
        data = list.toList()
        // The shown values must be cleared before the range shrinks below their count.
        displayedValues = null
        minValue = 0
        maxValue = (data.size - 1).coerceAtLeast(0)
        displayedValues = if (data.isEmpty()) arrayOf("") else data.toTypedArray()
        wrapSelectorWheel = false
    }

    fun setSelected(position: Int) {
        value = position.coerceIn(minValue, maxValue)
    }

    fun setOnSelectListener(listener: (String, Int) -> Unit) {
        onSelectListener = listener
    }
}
