package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import com.quavalor.hrouter.interceptor.RouterRequest

/**
 * Opens a page by its route [path] (such as "/um/demoGuide") through the router, with [bundle] as
 * its extras and its result going to [launcher]; when no page is registered for the path, [fallback]
 * opens it directly instead.
 */
object RouteNavigator {

    @JvmStatic
    fun navigate(
        from: Context,
        path: String,
        bundle: Bundle? = null,
        launcher: ActivityResultLauncher<Intent>? = null,
        fallback: () -> Unit
    ) {
        val request = RouterRequest.create(from, path).onFailure(fallback)
        bundle?.let { request.addBundleExtra(it) }
        launcher?.let { request.setResultLauncher(it) }
        RouterCore.holder.route(request)
    }
}
