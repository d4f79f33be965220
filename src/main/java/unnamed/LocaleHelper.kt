/*
 * wrap serves a page being created by giving it a new, configured Context. applyLocale changes the
 * resources of an activity that already exists, in place. Both take locale and layout direction
 * from LocaleManager.getLocale.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.res.Configuration

/**
 * 把用户选择的语言（[LocaleManager.getLocale]）应用到页面的 Context 与资源
 */
object LocaleHelper {

    /** attachBaseContext 中使用：返回带所选语言的 Context */
    @JvmStatic
    fun wrap(context: Context): Context {
        // The configuration is copied so the context's own one is left unchanged. Setting the
        // layout direction as well lets right-to-left languages mirror the layout.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(LocaleManager.getLocale())
        configuration.setLayoutDirection(LocaleManager.getLocale())
        return context.createConfigurationContext(configuration)
    }

    /** 更新已创建页面的资源语言 */
    @JvmStatic
    fun applyLocale(activity: Activity) {
        val resources = activity.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(LocaleManager.getLocale())
        configuration.setLayoutDirection(LocaleManager.getLocale())
        // updateConfiguration is deprecated, yet it is the call that changes an existing Resources
        // object; views already inflated keep their text until rebuilt.
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
