package unnamed

import java.io.IOException

/**
 * 接口返回了需要客户端处理的业务码（如区域错误）；作为 IOException 从拦截器交给请求方
 */
class HttpCodeException(
    val code: String?,
    override val message: String?,
    val url: String?
) : IOException(message)
