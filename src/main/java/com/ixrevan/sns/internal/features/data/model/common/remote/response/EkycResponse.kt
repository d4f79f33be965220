package com.ixrevan.sns.internal.features.data.model.common.remote.response

/**
 * The answer to an eKYC submission; a confirmation id when the server asks to confirm it.
 */
data class EkycResponse(val confirmationId: String?)
