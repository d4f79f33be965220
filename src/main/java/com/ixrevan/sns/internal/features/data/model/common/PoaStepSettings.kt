package com.ixrevan.sns.internal.features.data.model.common

/**
 * The settings of a proof-of-address step: its id and the document types it accepts.
 */
data class PoaStepSettings(
    val id: String,
    val documentTypes: List<DocumentType>,
)
