/*
 * Requests POST_NOTIFICATIONS on Android 13 and later when it is not yet granted. The answer
 * arrives in the activity's onRequestPermissionsResult with request code 1001.
 */
package unnamed

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import cn.com.torrovo.common.base.activity.BaseActivity

/**
 * Asks for the notification permission (Android 13 and later) when it has not been granted.
 */
object NotificationPermissionHelper {

    private const val REQUEST_CODE = 1001

    @JvmStatic
    fun requestPermission(activity: BaseActivity) {
        // Older versions have no runtime notification permission, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val permission = Manifest.permission.POST_NOTIFICATIONS
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), REQUEST_CODE)
        }
    }
}
