package unnamed

import android.net.Uri

/**
 * A document photo on the upload pages: the picked file ([uri], its image type [fileType] such as
 * "jpg") or, once uploaded or restored from the saved step, its server [path]. An item with neither
 * is the empty "add" slot.
 */
data class UploadItem(
    var uri: Uri? = null,
    var fileType: String? = null,
    var name: String? = null,
    var path: String? = null
) {
    /** Whether the photo is on the server already, so it need not be sent again. */
    val hasPath: Boolean
        get() = !path.isNullOrEmpty()
}
