package unnamed

import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Shows short toasts through the application context; may be called from any thread.
 * A null or empty message shows nothing.
 */
object ToastUtils {

    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun showToast(message: CharSequence?) {
        if (message.isNullOrEmpty()) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppContextProvider.getContext(), message, Toast.LENGTH_SHORT).show()
        } else {
            mainHandler.post { Toast.makeText(AppContextProvider.getContext(), message, Toast.LENGTH_SHORT).show() }
        }
    }
}
