package com.ixrevan.sns.internal.features.data.model.common

/**
 * A document set type (the idDocSetType of an upload), as the server names it.
 */
data class DocumentType(val value: String)
