package unnamed

import android.app.Activity
import cn.com.torrovo.data.account.RealAccountCacheObj

/**
 * A step page of the live account application, as its presenter drives it. Each page handles the
 * events that it shows; the others keep the behaviour given here.
 */
interface OpenAccountView {

    /** The page's activity, or null when the page is not one. */
    fun getHostActivity(): Activity? = this as? Activity

    fun showNetDialog() {
        getHostActivity()?.let { LoadingHelper.show(it) }
    }

    fun hideNetDialog() {
        LoadingHelper.dismiss(getHostActivity())
    }

    fun showMessage(cause: String) {
        ToastUtils.showToast(cause)
    }

    /** The saved answers of the application were loaded. */
    fun showRealInfo(data: RealAccountCacheObj?) {
        hideNetDialog()
    }

    /** The page is left for the next step. */
    fun onLeavePage() {
        hideNetDialog()
    }

    /** The step was saved and the next one is skipped, with the server's [msg]. */
    fun onSkipNextStep(msg: String?) {
        if (!msg.isNullOrEmpty()) showMessage(msg)
    }

    /** Back on the page from a later step. */
    fun onReturnRefresh() {
        hideNetDialog()
    }

    fun onOpenAccountError(msg: String?) {
        hideNetDialog()
        if (!msg.isNullOrEmpty()) showMessage(msg)
    }

    fun onOpenAccountRefresh() {
        hideNetDialog()
    }

    /** The page starts loading its data. */
    fun loadData() {
        showNetDialog()
    }

    /** The choices of the step (platforms, account types, currencies) were loaded. */
    fun onDataChanged() {
        hideNetDialog()
    }

    /**
     * The server answered the saved step with [resultCode] and [msgInfo]; [url] is a page to read
     * more, [isFrom] the step that asked and [cacheData] the saved answers.
     */
    fun showResultDialog(resultCode: String, msgInfo: String, url: String, isFrom: Int, cacheData: RealAccountCacheObj) {
        hideNetDialog()
        if (msgInfo.isNotEmpty()) showMessage(msgInfo)
    }
}
