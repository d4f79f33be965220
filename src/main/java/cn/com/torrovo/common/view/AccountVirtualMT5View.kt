/*
 * Shows a prompt to set up a virtual account, along with equity and account number, and passes
 * setup-button taps to a callback set by the host. updateEquity cancels any pending equity job.
 * For sessions that are neither visitor nor demo, it formats equity on a background dispatcher and
 * writes it on the main thread, and the account number is written straight away. Visitor and demo
 * sessions get placeholders, and detaching from the window cancels the job so nothing writes to
 * the views afterwards.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.data.init.ShareAccountInfoData
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppConfig
import kotlinx.coroutines.Dispatchers
import unnamed.UserSession
import unnamed.VirtualMt5Binding
import unnamed.formatAmount
import unnamed.updateText

class AccountVirtualMT5View @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private var binding: VirtualMt5Binding? = null
    private var virtualSetupCallback: (() -> Unit)? = null
    private var equityJob: Job? = null

    init {
        binding = VirtualMt5Binding.inflate(LayoutInflater.from(context), this)
        // The setup button is wired once, when the view is created.
        binding?.run { setupButton.setOnClickListener { onSetupClick(it) } }
    }

    private fun onSetupClick(view: View) {
        // The callback runs before the tap is tracked; a null callback leaves only the tracking.
        virtualSetupCallback?.invoke()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    fun showPlaceholders() {
        binding?.run {
            equityText.text = "..."
            accountText.text = ""
        }
    }

    fun updateEquity(data: ShareAccountInfoData) {
        // Cancelling first stops an older, slower format from replacing the equity written by this
        // call.
        equityJob?.cancel()
        if (!UserSession.isVisitor() && !UserSession.isDemo()) {
            // Formatting runs in the Dispatchers.Default context and the text is set back on the main thread,
            // so the equity label may update after the account number set below.
            equityJob = MainScope().launch {
                val equityText = withContext(Dispatchers.Default) { data.equity.formatAmount() }
                binding?.equityText?.updateText(equityText)
            }
            binding?.accountText?.updateText(UserSession.getAccountNo())
        } else {
            // These are the same placeholder values that showPlaceholders writes.
            binding?.equityText?.updateText("...")
            binding?.accountText?.updateText("")
        }
    }

    fun setOnVirtualSetupCallback(callback: (() -> Unit)?) {
        // Passing null clears the callback.
        virtualSetupCallback = callback
    }

    override fun onDetachedFromWindow() {
        // Cancelling here keeps a pending format from updating the views after detach, and nulling
        // the field leaves no stale job behind.
        equityJob?.cancel()
        equityJob = null
        super.onDetachedFromWindow()
    }
}
