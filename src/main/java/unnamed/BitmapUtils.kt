package unnamed

import android.graphics.Bitmap

/** Frees the pixels of bitmaps that are no longer drawn. */
object BitmapUtils {

    /** Recycles each bitmap that is set and not yet recycled. */
    @JvmStatic
    fun recycle(vararg bitmaps: Bitmap?) {
        for (bitmap in bitmaps) {
            if (bitmap != null && !bitmap.isRecycled) bitmap.recycle()
        }
    }
}
