package unnamed

import android.content.Context
import com.quavalor.hrouter.interceptor.RouterRequest

/** The router's entry: its start-up, and the requests that open a route URL. */
object Initializer {

    val state = State()

    /** Starts the router; requests opened before this are refused. */
    fun init(context: Context) {
        RouterCore.holder.init(context)
        state.init = true
    }

    fun create(context: Context?, url: String): RouterRequest = RouterRequest.create(context, url)

    class State {
        @Volatile
        internal var init = false

        fun isInit(): Boolean = init
    }
}
