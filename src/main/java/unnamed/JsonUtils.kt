/*
 * Hands JSON decoding and encoding straight to GsonUtil; @JvmStatic lets Java callers call them on
 * the object without INSTANCE.
 */
package unnamed

import cn.com.torrovo.util.GsonUtil
import java.lang.reflect.Type

/**
 * JSON 读写（Gson）；解析失败返回 null
 */
object JsonUtils {

    @JvmStatic
    fun <T> decode(json: String?, type: Type): T? = GsonUtil.fromJson(json, type)

    @JvmStatic
    fun <T> decode(json: String?, clazz: Class<T>): T? = GsonUtil.fromJson(json, clazz)

    @JvmStatic
    fun encode(value: Any?): String = GsonUtil.toJson(value)
}
