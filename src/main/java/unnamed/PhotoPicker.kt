package unnamed

import android.content.Context
import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import java.io.File

/**
 * Picking a photo from the gallery and taking one with the camera, for the pages that upload
 * identity and address documents. The launchers must be registered before the page is started.
 */
object PhotoPicker {

    private const val IMAGE_TYPE = "image/*"

    /** Opens the gallery; [callback] gets the picked image, or null when the user backs out. */
    @JvmStatic
    fun registerPickImage(caller: ActivityResultCaller, callback: (Uri?) -> Unit): ActivityResultLauncher<String> =
        caller.registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> callback(uri) }

    @JvmStatic
    fun launchPickImage(launcher: ActivityResultLauncher<String>) {
        launcher.launch(IMAGE_TYPE)
    }

    /**
     * Opens the camera, which writes the photo to the uri that it is launched with (see
     * [createPhotoUri]); [callback] gets whether a photo was taken.
     */
    @JvmStatic
    fun registerTakePicture(caller: ActivityResultCaller, callback: (Boolean) -> Unit): ActivityResultLauncher<Uri?> =
        caller.registerForActivityResult(TakePictureContract()) { success -> callback(success) }

    /** A new file for a camera photo in the app's cache, shared with the camera through the app's file provider. */
    @JvmStatic
    fun createPhotoUri(context: Context): Uri {
        val dir = File(context.cacheDir, "photos").apply { mkdirs() }
        val file = File(dir, "photo_${System.currentTimeMillis()}.jpg")
        return FileProvider.getUriForFile(context, "${context.packageName}.installapkdemo", file)
    }

    /** The camera contract, launched with a uri that may be null (no photo is taken then). */
    private class TakePictureContract : ActivityResultContract<Uri?, Boolean>() {
        private val takePicture = ActivityResultContracts.TakePicture()

        override fun createIntent(context: Context, input: Uri?) =
            takePicture.createIntent(context, input ?: Uri.EMPTY)

        override fun parseResult(resultCode: Int, intent: android.content.Intent?): Boolean =
            takePicture.parseResult(resultCode, intent)
    }
}
