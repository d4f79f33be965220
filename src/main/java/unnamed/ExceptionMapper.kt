package unnamed

import cn.com.torrovo.data.ApiException
import retrofit2.HttpException

/**
 * Turns what a request threw into the exception to log: an HTTP error answer becomes an
 * [ApiException] with its status code and message; anything else is kept as it is.
 */
object ExceptionMapper {

    fun map(error: Throwable): Throwable = when (error) {
        is HttpException -> ApiException(error.code().toString(), error.message())
        else -> error
    }
}

/** The innermost cause in this exception's chain (the exception itself when it has none). */
fun Throwable.rootCause(): Throwable? {
    var current: Throwable = this
    while (current.cause != null && current.cause !== current) {
        current = current.cause!!
    }
    return current
}
