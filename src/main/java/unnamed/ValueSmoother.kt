package unnamed

/** Eases a value toward a target: each step covers a fraction of the remaining distance. */
class ValueSmoother(private val fraction: Float = 0.3f) {
    private var current = Float.NaN

    /** Jumps to value. */
    fun reset(value: Float) {
        current = value
    }

    /** Moves toward target and returns the new value; within half a pixel it snaps. */
    fun next(target: Float): Float {
        if (current.isNaN()) {
            current = target
            return current
        }
        val delta = target - current
        current = if (Math.abs(delta) < 0.5f) target else current + delta * fraction
        return current
    }
}
