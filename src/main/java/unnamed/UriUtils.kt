package unnamed

import android.net.Uri
import java.io.InputStream

/** Reading the content behind a uri that a picker or the camera handed back. */
object UriUtils {

    /** A stream of the content, or null when it cannot be opened. The caller closes it. */
    @JvmStatic
    fun openInputStream(uri: Uri): InputStream? =
        runCatching { AppContextProvider.getContext().contentResolver.openInputStream(uri) }.getOrNull()
}
