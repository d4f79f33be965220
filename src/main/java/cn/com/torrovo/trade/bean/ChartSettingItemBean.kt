/*
 * Models chart-settings list rows as a sealed hierarchy, so a when over items covers all four
 * kinds; each interactive row carries its own handler.
 */
package cn.com.torrovo.trade.bean

sealed class ChartSettingItemBean {
    data class Normal(
        val name: String, 
        val text: String? = null, 
        val onClick: (() -> Unit)? = null
    ) : ChartSettingItemBean()
    
    data class Header(val name: String) : ChartSettingItemBean()
    
    data class Switch(
        val name: String, 
        val enable: Boolean, 
        val onCheckedChange: ((Int, Boolean) -> Unit)? = null
    ) : ChartSettingItemBean()
    
    data class Color(
        val name: String, 
        val onClick: (() -> Unit)? = null
    ) : ChartSettingItemBean()
}
