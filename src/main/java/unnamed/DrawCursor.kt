package unnamed

/**
 * The pen position of a view that lays its shapes out one after another on a canvas.
 */
class DrawCursor(var x: Float, var y: Float) {

    /** Moves to ([x], [y]); a coordinate left out keeps its value. */
    fun moveTo(x: Float = this.x, y: Float = this.y) {
        this.x = x
        this.y = y
    }
}
