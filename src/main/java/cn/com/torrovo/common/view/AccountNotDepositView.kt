/*
 * Shows a deposit prompt with the account's equity and account number, and passes deposit-button
 * taps to a callback set by the host. The binding is inflated once in init, and the callback can
 * be set or replaced at any time after that. updateEquity cancels any pending equity job first.
 * For sessions that are neither visitor nor demo, it formats the equity on a background dispatcher
 * and writes it on the main thread, while the account number is written at once. Other sessions
 * get placeholders, and detaching from the window cancels the pending job.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.data.init.ShareAccountInfoData
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import unnamed.NotDepositBinding
import unnamed.UserSession
import unnamed.formatAmount
import unnamed.updateText

class AccountNotDepositView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private var binding: NotDepositBinding? = null
    private var depositCallback: (() -> Unit)? = null
    private var equityJob: Job? = null

    init {
        // The binding is inflated with this view as parent, so its views, including depositButton,
        // exist before any method below runs.
        binding = NotDepositBinding.inflate(LayoutInflater.from(context), this)
        binding?.run { depositButton.setOnClickListener { onDepositClick(it) } }
    }

    private fun onDepositClick(view: View) {
        // The host callback runs before the click is tracked; with no callback set, only the
        // tracking happens.
        depositCallback?.invoke()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    fun showPlaceholders() {
        binding?.run {
            equityText.text = "..."
            accountText.text = ""
        }
    }

    fun updateEquity(data: ShareAccountInfoData) {
        // Cancelling first means a slower format from an earlier call cannot overwrite the equity
        // written by a newer call.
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
            // Visitor and demo sessions get the same "..." and empty account text as
            // showPlaceholders.
            binding?.equityText?.updateText("...")
            binding?.accountText?.updateText("")
        }
    }

    override fun onDetachedFromWindow() {
        // Stops a pending format from writing into the binding after the view has left the window.
        equityJob?.cancel()
        equityJob = null
        super.onDetachedFromWindow()
    }

    fun setOnDepositCallback(callback: (() -> Unit)?) {
        // Passing null removes the callback, so later taps are only tracked.
        depositCallback = callback
    }
}
