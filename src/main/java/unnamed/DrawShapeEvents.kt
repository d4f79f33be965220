package unnamed

import com.torrovo.common.drawTools.DrawToolShape
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** The drawing styles chosen in the drawing panel, as they are chosen. */
object DrawShapeEvents {

    private val shapes = MutableSharedFlow<DrawToolShape?>(extraBufferCapacity = 8)

    fun shapeFlow(): Flow<DrawToolShape?> = shapes.asSharedFlow()

    fun emit(shape: DrawToolShape?) {
        shapes.tryEmit(shape)
    }
}
