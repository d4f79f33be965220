/*
 * Both overloads resolve through the context held by VauApplication; the second formats the string
 * with the given arguments.
 */
package unnamed

import androidx.annotation.StringRes
import cn.com.torrovo.common.application.VauApplication

/**
 * 在没有 Context 的地方（ViewModel、工具类）读取字符串资源
 */
object ResourceHelper {

    @JvmStatic
    fun getString(@StringRes resId: Int): String = VauApplication.context.getString(resId)

    @JvmStatic
    fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String =
        VauApplication.context.getString(resId, *formatArgs)
}
