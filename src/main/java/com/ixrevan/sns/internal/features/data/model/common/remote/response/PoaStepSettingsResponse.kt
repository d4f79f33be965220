package com.ixrevan.sns.internal.features.data.model.common.remote.response

/**
 * The raw proof-of-address step settings; PoaStepSettingsMapper turns them into PoaStepSettings.
 */
data class PoaStepSettingsResponse(
    val id: String?,
    val documentTypes: List<String>?,
)
