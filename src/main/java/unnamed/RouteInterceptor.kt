package unnamed

import com.quavalor.hrouter.interceptor.RouterRequest

/** A check that runs before a route opens; it may stop the route. */
interface RouteInterceptor {

    /** True stops the route: it is then not opened, and its failure callback runs. */
    fun intercept(request: RouterRequest): Boolean
}
