package unnamed

import android.content.res.Resources

/** Spacing of wrapped legends. */
object ChartMetrics {
    /** Gap between legend entries and rows: 4 dp. */
    @JvmField val TEXT_PADDING: Float = 4f * Resources.getSystem().displayMetrics.density
}
