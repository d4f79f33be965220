package unnamed

import android.os.SystemClock

/**
 * Turns successive scroll offsets (pixels) into the scroll speed in pixels per second, which the
 * chart's range animation uses to decide how fast to follow.
 */
class OffsetTransformer {
    private var lastOffset = 0
    private var lastTime = 0L

    fun transform(offset: Int): Float {
        val now = SystemClock.uptimeMillis()
        val elapsed = now - lastTime
        val speed = if (lastTime == 0L || elapsed <= 0L) 0f else (offset - lastOffset) * 1000f / elapsed
        lastOffset = offset
        lastTime = now
        return speed
    }
}
