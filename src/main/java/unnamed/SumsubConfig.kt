package unnamed

import android.app.Activity
import com.ixrevan.sns.core.SNSMobileSDK
import com.ixrevan.sns.core.data.model.SNSSDKState

/**
 * The app's entry to the KYC SDK and the verification statuses it passes on: init (nothing
 * submitted), onHold (submitted, waiting for review) and completed (approved).
 */
object SumsubConfig {

    private const val STATUS_INIT = "init"
    private const val STATUS_ON_HOLD = "onHold"
    private const val STATUS_COMPLETED = "completed"

    fun getStr_init(): String = STATUS_INIT

    fun getStr_onHold(): String = STATUS_ON_HOLD

    fun getStr_completed(): String = STATUS_COMPLETED

    /**
     * Starts the SDK's verification with [token]; [getNewToken] renews an expired token. Each SDK
     * state goes to [onSnsChange]; when the SDK closes, its final status goes to [onStatusChanged].
     */
    fun toIntegrated(
        activity: Activity,
        token: String?,
        getNewToken: () -> String,
        onStatusChanged: (String) -> Unit,
        onOpenHelp: () -> Unit,
        onSnsChange: (SNSSDKState) -> Unit,
    ) {
        SNSMobileSDK.launch(
            activity = activity,
            accessToken = token,
            tokenExpirationHandler = getNewToken,
            onStateChanged = onSnsChange,
            onSupport = onOpenHelp,
            onClosed = { state -> onStatusChanged(statusOf(state)) },
        )
    }

    private fun statusOf(state: SNSSDKState): String = when (state) {
        SNSSDKState.Pending -> STATUS_ON_HOLD
        SNSSDKState.Approved -> STATUS_COMPLETED
        else -> STATUS_INIT
    }
}
