package com.ixrevan.sns.internal.features.data.model.common.remote.response

import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.PoaStepSettings

/**
 * Turns the raw response into PoaStepSettings: a missing id becomes empty, a missing list of
 * document types an empty one.
 */
object PoaStepSettingsMapper {

    fun map(response: PoaStepSettingsResponse): PoaStepSettings = PoaStepSettings(
        id = response.id.orEmpty(),
        documentTypes = response.documentTypes.orEmpty().map { DocumentType(it) },
    )
}
