package unnamed

/**
 * Records that the user went to the promotions page, and from where.
 */
object PromoTracker {

    @JvmStatic
    fun jump(source: String) {
        AnalyticsTracker.logEvent("promo_jump", mapOf("source" to source))
    }
}
