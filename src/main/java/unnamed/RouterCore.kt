package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.quavalor.hrouter.interceptor.RouterRequest
import com.quavalor.hrouter.interceptor.RouterResponse

/**
 * The router: finds the route of a request's URL ("host/path") among the registered ones and
 * opens its page, an activity started with the request's extras, flags and result launcher or
 * request code, or a fragment made with the extras as arguments.
 */
class RouterCore private constructor() {

    private val routes = HashMap<String, RouteMeta>()

    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /** The context of requests made without one. */
    fun defaultContext(): Context? = context

    fun register(meta: RouteMeta) {
        synchronized(routes) { routes[meta.path] = meta }
    }

    /** Opens the request's page; an activity unless the route names a fragment. */
    fun route(request: RouterRequest): RouterResponse {
        val meta = find(request) ?: return fail(request, "No route for ${request.url}")
        if (Fragment::class.java.isAssignableFrom(meta.destination)) {
            return createInstance(request)
        }
        if (!request.withoutInterceptor && request.interceptors.orEmpty().any { it.intercept(request) }) {
            return fail(request, "Route ${request.url} was intercepted")
        }
        val context = request.context ?: defaultContext() ?: return fail(request, "No context for ${request.url}")
        val intent = Intent(context, meta.destination).putExtras(request.extras)
        val uri = Uri.parse(request.url)
        for (name in uri.queryParameterNames) {
            intent.putExtra(name, uri.getQueryParameter(name))
        }
        if (request.flags != 0) intent.addFlags(request.flags)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val launcher = request.resultLauncher
        val requestCode = request.requestCode
        when {
            launcher != null -> launcher.launch(intent)
            requestCode != null && context is Activity -> context.startActivityForResult(intent, requestCode)
            else -> context.startActivity(intent)
        }
        request.doAfterFunction?.invoke()
        return RouterResponse.Builder().build()
    }

    /** Makes the fragment that the request's route names, with the request's extras as arguments. */
    fun createInstance(request: RouterRequest): RouterResponse {
        val meta = find(request) ?: return fail(request, "No route for ${request.url}")
        if (!Fragment::class.java.isAssignableFrom(meta.destination)) {
            return fail(request, "${meta.destination.name} is not a fragment")
        }
        val fragment = meta.destination.getDeclaredConstructor().newInstance() as Fragment
        fragment.arguments = Bundle(request.extras)
        request.doAfterFunction?.invoke()
        return RouterResponse.Builder().setFragment(fragment).build()
    }

    private fun find(request: RouterRequest): RouteMeta? {
        request.getRouteMeta()?.let { return it }
        val uri = Uri.parse(request.url)
        val path = uri.host.orEmpty() + uri.path.orEmpty()
        val meta = synchronized(routes) { routes[path] }
        request.setRouteMeta(meta)
        return meta
    }

    private fun fail(request: RouterRequest, message: String): RouterResponse {
        request.onFailureFunction?.invoke()
        return RouterResponse.errorResponse(message)
    }

    companion object {
        val holder = RouterCore()
    }
}
