package unnamed

import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Intents that hand a page's content to other apps (share a link, share an image with its text) and
 * open the app's pages in the system settings.
 */
class SystemIntents private constructor() {

    /** Shares the image file behind [uri] together with [text]. */
    fun createFileIntent(text: String?, uri: Uri): Intent =
        Intent.createChooser(
            Intent(Intent.ACTION_SEND).apply {
                type = "image/*"
                putExtra(Intent.EXTRA_STREAM, uri)
                if (!text.isNullOrEmpty()) putExtra(Intent.EXTRA_TEXT, text)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            },
            null
        )

    /** Shares [text] (usually a link). */
    fun createUrlIntent(text: String?): Intent =
        Intent.createChooser(
            Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, text.orEmpty())
            },
            null
        )

    /** Opens the app's page in the system settings, where permissions are granted. */
    fun openSettings() {
        val context = AppContextProvider.getContext()
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    companion object {
        @JvmStatic
        val instance: SystemIntents by lazy { SystemIntents() }

        /** Opens the app's notification settings. */
        @JvmStatic
        fun openNotificationSettings() {
            val context = AppContextProvider.getContext()
            context.startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
