package unnamed

/** A touch-driven state of the chart that a fling must not interrupt. */
interface ChartAnimator {
    fun isRunning(): Boolean

    fun stop()
}
