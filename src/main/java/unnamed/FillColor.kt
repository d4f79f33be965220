package unnamed

import android.graphics.Color

/** The fill colours of the k-line drawing tools; the fifth is the highlighter's translucent yellow. */
enum class FillColor(val color: Int) {
    FILL_COLOR_1(Color.parseColor("#4DF44040")),
    FILL_COLOR_2(Color.parseColor("#4DFF8E5C")),
    FILL_COLOR_3(Color.parseColor("#4D00C79C")),
    FILL_COLOR_4(Color.parseColor("#4D2E96FF")),
    FILL_COLOR_5(Color.parseColor("#66FFC300")),
}
