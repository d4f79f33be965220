/*
 * Applies the typeface both when text is measured and when it is drawn, so layout and painted
 * glyphs agree.
 */
package unnamed

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/** Draws the text it covers in [typeface] (a font loaded from resources). */
class CustomTypefaceSpan(private val typeface: Typeface?) : MetricAffectingSpan() {

    override fun updateDrawState(paint: TextPaint) = apply(paint)

    override fun updateMeasureState(paint: TextPaint) = apply(paint)

    private fun apply(paint: Paint) {
        typeface ?: return
        val oldStyle = paint.typeface?.style ?: 0
        // Styles the old paint had but the new typeface lacks are faked: bold by fake-bold text,
        // italic by a -0.25 skew.
        val fake = oldStyle and typeface.style.inv()
        if (fake and Typeface.BOLD != 0) paint.isFakeBoldText = true
        if (fake and Typeface.ITALIC != 0) paint.textSkewX = -0.25f
        paint.typeface = typeface
    }
}
