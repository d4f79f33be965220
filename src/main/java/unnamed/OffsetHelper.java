package unnamed;

import androidx.compose.ui.draganddrop.DragAndDropEvent;
import androidx.compose.ui.draganddrop.DragAndDrop_androidKt;
import androidx.compose.ui.geometry.OffsetKt;

public abstract class OffsetHelper {
    /**
     * Packs the event's x and y into a single long, a Compose Offset.
     */
    public static final long packedOffset(DragAndDropEvent wrapper) {
        return OffsetKt.Offset(DragAndDrop_androidKt.toAndroidDragEvent(wrapper).getX(), DragAndDrop_androidKt.toAndroidDragEvent(wrapper).getY());
    }
}
