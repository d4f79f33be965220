package unnamed

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView

/** Helpers of the TextureView that a video player draws into. */
object TextureViewUtils {

    /**
     * Calls [block] with a surface of [textureView] at once when it has one, else as soon as it
     * gets one (once).
     */
    fun doOnSurfaceAvailable(textureView: TextureView, block: (Surface) -> Unit) {
        textureView.surfaceTexture?.let {
            block(Surface(it))
            return
        }
        val previous = textureView.surfaceTextureListener
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                textureView.surfaceTextureListener = previous
                previous?.onSurfaceTextureAvailable(surface, width, height)
                block(Surface(surface))
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                previous?.onSurfaceTextureSizeChanged(surface, width, height)
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean =
                previous?.onSurfaceTextureDestroyed(surface) ?: true

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                previous?.onSurfaceTextureUpdated(surface)
            }
        }
    }
}
