package unnamed

import android.view.View
import android.widget.TextView
import cn.com.torrovo.R

/**
 * Shows "Connecting..." in [textView] while the quote socket is not open and hides it once it is.
 * When the socket opens, [onConnectSuccess] runs, then [onDataLoaded] so the page rechecks the
 * data it shows; [listener] then redraws with the fresh account figures.
 */
open class ConnectingTextHelper(
    private val textView: TextView,
    private val listener: AccountSessionListener? = null,
) : ConnectStateManager.Callback {

    override fun onConnectStateChanged(state: Int) {
        if (state == ConnectState.OPEN) {
            onConnectSuccess()
            onDataLoaded()
            listener?.onAccountDataChanged()
        } else {
            onConnecting()
        }
    }

    open fun onConnecting() {
        textView.text = textView.context.getString(R.string.connecting) + "..."
        textView.visibility = View.VISIBLE
    }

    open fun onConnectSuccess() {
        textView.visibility = View.GONE
    }

    open fun onDataLoaded() {}
}
