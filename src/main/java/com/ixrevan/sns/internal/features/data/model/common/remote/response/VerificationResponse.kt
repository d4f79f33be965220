package com.ixrevan.sns.internal.features.data.model.common.remote.response

/**
 * A requested identifier confirmation; its id is the verificationId of the verify call.
 */
data class VerificationResponse(val id: String?)
