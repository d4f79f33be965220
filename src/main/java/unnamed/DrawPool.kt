package unnamed

import android.graphics.Path
import android.graphics.RectF
import java.util.ArrayDeque

/** Reuses the RectF and Path objects that the chart needs while drawing a frame (main thread only). */
object DrawPool {
    private const val MAX_SIZE = 32
    private val rects = ArrayDeque<RectF>()
    private val paths = ArrayDeque<Path>()

    @JvmStatic
    fun obtainRectF(): RectF = rects.pollFirst() ?: RectF()

    /** The rect is emptied and kept for reuse; the caller must not use it afterwards. */
    @JvmStatic
    fun recycleRectF(rect: RectF?) {
        if (rect == null || rects.size >= MAX_SIZE || rects.any { it === rect }) return
        rect.setEmpty()
        rects.addLast(rect)
    }

    @JvmStatic
    fun obtainPath(): Path = paths.pollFirst() ?: Path()

    @JvmStatic
    fun recyclePath(path: Path?) {
        if (path == null || paths.size >= MAX_SIZE || paths.any { it === path }) return
        path.reset()
        paths.addLast(path)
    }
}
