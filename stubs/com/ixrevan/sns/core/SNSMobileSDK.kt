// Stand-in for the KYC SDK's launcher (the verification screens and service of com.ixrevan.sns are
// not served by any registry here; a plain stand-in). No verification service is reached: a launch
// reports, on the main thread, the initial state and then that the SDK closed in that state, as
// when the applicant leaves without submitting anything.
package com.ixrevan.sns.core

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.ixrevan.sns.core.data.model.SNSSDKState

object SNSMobileSDK {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Starts the verification for the applicant that [accessToken] names. [tokenExpirationHandler]
     * gives a fresh token when the SDK's one expires, [onSupport] opens the app's help, [onStateChanged]
     * gets each state and [onClosed] the state the SDK closed in.
     */
    fun launch(
        activity: Activity,
        accessToken: String?,
        tokenExpirationHandler: () -> String?,
        onStateChanged: (SNSSDKState) -> Unit,
        onSupport: () -> Unit,
        onClosed: (SNSSDKState) -> Unit,
    ) {
        handler.post {
            if (activity.isFinishing) return@post
            onStateChanged(SNSSDKState.Initial)
            onClosed(SNSSDKState.Initial)
        }
    }
}
