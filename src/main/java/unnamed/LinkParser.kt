package unnamed

import cn.com.torrovo.common.storage.SpManager
import java.util.concurrent.TimeUnit

/**
 * The parts of an ad link's deep_link_value ("code-…|mt4id-…|platform-…|fixcode-…"): which part
 * is a fixed referral code and whether the link's fixed code replaces the invite code; [init]
 * drops a fixed code kept longer than it stays valid.
 */
object LinkParser {

    private const val FIX_CODE_PREFIX = "fixcode-"

    /** How long a fixed referral code from a link is kept. */
    private val FIX_CODE_VALIDITY_MILLIS = TimeUnit.DAYS.toMillis(30)

    /** Called when the app starts or comes back to the front. */
    @JvmStatic
    fun init() {
        val (code, time) = SpManager.getFixCode()
        if (!code.isNullOrEmpty() && System.currentTimeMillis() - time > FIX_CODE_VALIDITY_MILLIS) {
            SpManager.setFixCode("", 0L)
        }
    }

    /** A "fixcode-" part; the code follows the prefix. */
    @JvmStatic
    fun isFixCode(item: String?): Boolean =
        item != null && item.length > FIX_CODE_PREFIX.length && item.startsWith(FIX_CODE_PREFIX, true)

    /**
     * A link that brings a fixed code but no invite code ("code-"/"mt4id-") clears the invite code
     * stored before, so that the fixed code is the one the sign-up page shows.
     */
    @JvmStatic
    fun shouldClearInviteCode(deepLinkValue: String?): Boolean {
        val items = deepLinkValue?.split("|").orEmpty()
        return items.any { isFixCode(it) } && items.none { it.startsWith("code-") || it.startsWith("mt4id-") }
    }
}
