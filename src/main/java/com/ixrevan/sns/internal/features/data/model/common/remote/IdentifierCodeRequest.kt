package com.ixrevan.sns.internal.features.data.model.common.remote

/**
 * Asks for a confirmation code sent to an identifier (an e-mail address or a phone number).
 */
data class IdentifierCodeRequest(val identifier: String)
