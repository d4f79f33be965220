package unnamed

/** A page that redraws as the quotes held in memory change (see [AccountSessionManager]). */
interface QuoteUpdateListener : EventBusSubscriber

/** A page that hears the app's string events ("data_success_goods"…) from the event bus. */
interface MsgEventListener {
    fun onMsgEvent(tag: String)
}

/** Registers the pages that follow the quotes on the shared refresh of [AccountSessionManager]. */
class QuoteUpdateManager private constructor() {

    fun addListener(listener: QuoteUpdateListener) {
        AccountSessionManager.getInstance().register(listener)
    }

    fun removeListener(listener: QuoteUpdateListener) {
        AccountSessionManager.getInstance().unregister(listener)
    }

    companion object {
        private val sInstance by lazy { QuoteUpdateManager() }

        @JvmStatic
        fun getInstance(): QuoteUpdateManager = sInstance
    }
}
