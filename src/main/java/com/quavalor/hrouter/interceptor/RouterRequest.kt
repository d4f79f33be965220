/*
 * Builds one route call as a chain of setters, each returning the same request, and then starts it
 * with open or getInstance. The public constructor takes its context from RouterCore.holder, and
 * create accepts an explicit, possibly null one. Setters only store values in internal fields:
 * extras, service params, interceptors, flags, callbacks and a request code. open hands the
 * request to RouterCore.holder.route only after Initializer reports it is set up; otherwise it
 * returns an error response without routing.
 */
package com.quavalor.hrouter.interceptor

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.Keep
import unnamed.Initializer
import unnamed.RouteInterceptor
import unnamed.RouteMeta
import unnamed.RouterCore
import java.util.ArrayList
import java.util.HashMap
import androidx.activity.result.ActivityResultLauncher
import android.content.Intent

@Keep
class RouterRequest private constructor(var context: Context?, val url: String) {

    constructor(url: String) : this(RouterCore.holder.defaultContext(), url)


    /**
     * Both callbacks start as null and stay null unless doAfter or onFailure is called.
     */
    internal var doAfterFunction: (() -> Unit)? = null
    internal var onFailureFunction: (() -> Unit)? = null

    internal var withoutInterceptor = false
    internal var routeMeta: RouteMeta? = null

    fun getRouteMeta(): RouteMeta? = routeMeta

    internal var interceptors: ArrayList<RouteInterceptor>? = null

    internal var extras: Bundle = Bundle()

    fun getExtras(): Bundle = extras

    /**
     * Filled by addServiceParam; a repeated key replaces the earlier value, and null values are
     * kept.
     */
    internal var params: HashMap<String, Any?> = HashMap()

    /**
     * Empty until setMethodName is called.
     */
    internal var methodName: String = ""

    internal var flags: Int = 0
    internal var resultLauncher: ActivityResultLauncher<Intent>? = null


    internal var requestCode: Int? = null

    /**
     * Every addBundleExtra overload writes into the same Bundle, so a later value under an
     * existing key replaces the earlier one.
     */
    fun addBundleExtra(key: String, value: Int): RouterRequest {
        extras.putInt(key, value)
        return this
    }

    fun addBundleExtra(key: String, value: String): RouterRequest {
        extras.putString(key, value)
        return this
    }

    fun addBundleExtra(key: String, value: Boolean): RouterRequest {
        extras.putBoolean(key, value)
        return this
    }

    fun addBundleExtra(key: String, value: Parcelable): RouterRequest {
        extras.putParcelable(key, value)
        return this
    }

    /**
     * Copies all entries of the given Bundle, overwriting keys that are already present.
     */
    fun addBundleExtra(extra: Bundle): RouterRequest {
        extras.putAll(extra)
        return this
    }


    fun addServiceParam(key: String, value: Any?): RouterRequest {
        params[key] = value
        return this
    }

    fun setMethodName(methodName: String): RouterRequest {
        this.methodName = methodName
        return this
    }

    companion object {
        fun create(context: Context?, url: String): RouterRequest {
            return RouterRequest(context, url)
        }
    }

    /**
     * The list is created on first use with room for three and only ever appended to, so adding
     * the same interceptor twice keeps both copies, in call order.
     */
    fun addInterceptors(vararg interceptors: RouteInterceptor): RouterRequest {
        if (this.interceptors == null) {
            this.interceptors = ArrayList(3)
        }
        this.interceptors?.addAll(interceptors)
        return this
    }

    fun setWithoutInterceptor(flag: Boolean): RouterRequest {
        this.withoutInterceptor = flag
        return this
    }

    fun setFlags(flags: Int): RouterRequest {
        this.flags = flags
        return this
    }

    fun setResultLauncher(launcher: ActivityResultLauncher<Intent>): RouterRequest {
        resultLauncher = launcher
        return this
    }

    /**
     * Calling with no argument clears a callback set earlier.
     */
    fun doAfter(doAfter: (() -> Unit)? = null): RouterRequest {
        doAfterFunction = doAfter
        return this
    }

    fun onFailure(onFailure: (() -> Unit)? = null): RouterRequest {
        onFailureFunction = onFailure
        return this
    }

    fun setRequestCode(requestCode: Int): RouterRequest {
        this.requestCode = requestCode
        return this
    }

    /**
     * Skips the initialization check that open performs and passes the request straight to
     * createInstance.
     */
    fun getInstance(): RouterResponse {
        return RouterCore.holder.createInstance(this)
    }

    override fun toString(): String {
        return "RouterRequest(context=$context, url='$url', routeMate=$routeMeta, extras=$extras, params=$params, flags=$flags, requestCode=$requestCode)"
    }

    fun setContext(context: Context): RouterRequest {
        this.context = context
        return this
    }

    internal fun setRouteMeta(routeMeta: RouteMeta?): RouterRequest {
        this.routeMeta = routeMeta
        return this
    }

    /**
     * Before initialization nothing is routed; the caller receives code 400 with the message
     * "HRouter is not init".
     */
    fun open(): RouterResponse {
        if (Initializer.state.isInit()) {
            return RouterCore.holder.route(this)
        }
        return RouterResponse.errorResponse("HRouter is not init")
    }

}
