package unnamed

import android.view.View
import cn.com.torrovo.data.init.InAppBean.InAppData
import java.lang.ref.WeakReference

/**
 * The pinned in-app messages that the server gave for this user (requestInAppInfo): the first
 * one is the message to show, and one message shows at a time. An action on it (click, close,
 * auto-dismiss) clears the store until the next request.
 */
object InAppPopupStore {

    private val popups = mutableListOf<InAppData>()

    @Volatile
    private var showing = false
    private var shownView: WeakReference<View>? = null

    @JvmStatic
    @Synchronized
    fun saveData(data: List<InAppData>?) {
        popups.clear()
        data?.let { popups.addAll(it) }
    }

    /** The message to show now; null when there is none. */
    @JvmStatic
    @Synchronized
    fun currentPopup(): InAppData? = popups.firstOrNull()

    /** The message now shows in [binding]; a message shown before in another place is hidden. */
    @JvmStatic
    fun markShown(binding: InAppPopupBinding) {
        val previous = shownView?.get()
        if (previous != null && previous !== binding.root) previous.visibility = View.GONE
        shownView = WeakReference(binding.root)
        showing = true
    }

    @JvmStatic
    fun setShowing(showing: Boolean) {
        this.showing = showing
        if (!showing) shownView = null
    }

    @JvmStatic
    @Synchronized
    fun clear() {
        popups.clear()
    }
}
