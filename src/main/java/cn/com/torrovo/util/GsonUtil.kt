package cn.com.torrovo.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 全局共用一个 Gson 实例
 */
object GsonUtil {

    private val instance: Gson by lazy { Gson() }

    fun getGson(): Gson = instance

    fun toJson(obj: Any?): String = instance.toJson(obj)

    /**
     * Returns null for a null or blank text, or when the text does not parse into the type.
     */
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        if (json.isNullOrBlank()) return null
        return try {
            instance.fromJson(json, clazz)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun <T> fromJson(json: String?, type: Type): T? {
        if (json.isNullOrBlank()) return null
        return try {
            instance.fromJson<T>(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // List<clazz> 的类型，供 fromJson 解析数组
    fun listType(clazz: Class<*>): Type = TypeToken.getParameterized(List::class.java, clazz).type
}
