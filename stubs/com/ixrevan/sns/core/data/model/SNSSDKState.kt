// Stand-in for the KYC SDK's state type (com.ixrevan.sns, whose SDK no registry here serves): the
// states that SNSMobileSDK reports to the app.
package com.ixrevan.sns.core.data.model

/**
 * The state the KYC SDK reports as the applicant goes through verification. The app acts on
 * Pending (the documents were submitted for review) and Approved (the verification passed).
 */
sealed class SNSSDKState {

    /** The SDK has started and nothing has been submitted yet. */
    object Initial : SNSSDKState()

    /** The documents were submitted and wait for review. */
    object Pending : SNSSDKState()

    /** The verification passed. */
    object Approved : SNSSDKState()
}
