package unnamed

/**
 * 跟单相关的开关
 */
object CopyTradingConfig {

    /** Whether the signal provider card shows its copier count (the "st_show_copiers" feature). */
    @JvmStatic
    fun isShowCopiers(): Boolean = AppConfig.isFeatureEnabled("st_show_copiers")
}
