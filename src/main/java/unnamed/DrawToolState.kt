package unnamed

import androidx.lifecycle.MutableLiveData
import com.torrovo.common.drawTools.DrawToolShape

/** What the drawing panel shows: the selected drawing's tool, style and lock, and whether it is open. */
object DrawToolState {

    val toolId = MutableLiveData<Int>()

    val shape = MutableLiveData(DrawToolShape())

    val lockState = MutableLiveData(false)

    val visible = MutableLiveData(false)

    /** Shows the style of the selected drawing in the panel. */
    fun updateShape(shape: DrawToolShape) {
        this.shape.value = shape
    }

    /** A style chosen in the panel: shown, and sent to the drawings' repository. */
    fun broadcastShape(shape: DrawToolShape) {
        updateShape(shape)
        DrawShapeEvents.emit(shape)
    }
}
