package unnamed

import android.graphics.Color

/** The default colours of indicator lines, first line first (the chart's kchartlib_ma1..6). */
object DefaultColors {
    @JvmStatic fun color1(): Int = Color.parseColor("#ffc300")

    @JvmStatic fun color2(): Int = Color.parseColor("#e18bf7")

    @JvmStatic fun color3(): Int = Color.parseColor("#2e96ff")

    @JvmStatic fun color4(): Int = Color.parseColor("#00c79c")

    @JvmStatic fun color5(): Int = Color.parseColor("#ff8e5c")

    @JvmStatic fun color6(): Int = Color.parseColor("#b617de")
}
