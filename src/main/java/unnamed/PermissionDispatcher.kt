package unnamed

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger

/**
 * Asks for runtime permissions and reports, through a callback, whether all of them were granted.
 * Permissions that are already granted are not asked for again.
 */
object PermissionDispatcher {

    private val nextKey = AtomicInteger()

    private const val REQUEST_CODE = 0x5051

    @JvmStatic
    @JvmOverloads
    fun request(activity: Activity?, vararg permissions: String, callback: (Boolean) -> Unit = {}) {
        activity ?: return
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback(true)
            return
        }
        if (activity is ComponentActivity) {
            // A one-off registration that removes itself once the answer has come.
            val key = "permission_dispatcher_" + nextKey.incrementAndGet()
            var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
            launcher = activity.activityResultRegistry.register(
                key, ActivityResultContracts.RequestMultiplePermissions()
            ) { result ->
                launcher?.unregister()
                callback(missing.all { result[it] == true })
            }
            launcher.launch(missing.toTypedArray())
        } else {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
        }
    }

    @JvmName("requestAll")
    fun request(activity: Activity?, permissions: Array<String>, callback: (Boolean) -> Unit = {}) =
        request(activity, *permissions, callback = callback)
}
