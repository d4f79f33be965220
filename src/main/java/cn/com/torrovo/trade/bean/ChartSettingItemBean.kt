package cn.com.torrovo.trade.bean

/**
 * Sealed, so a when over row kinds must cover Normal, Header, Switch and Color.
 */
sealed class ChartSettingItemBean {
    data class Normal(
        val title: String, 
        val desc: String? = null, 
        val onClick: (() -> Unit)? = null
    ) : ChartSettingItemBean()
    
    data class Header(val title: String) : ChartSettingItemBean()
    
    data class Switch(
        val title: String, 
        val checked: Boolean, 
        val onCheckedChange: ((Int, Boolean) -> Unit)? = null
    ) : ChartSettingItemBean()
    
    data class Color(
        val title: String, 
        val onClick: (() -> Unit)? = null
    ) : ChartSettingItemBean()
}
