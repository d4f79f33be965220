/*
 * Implements ApplicantRepository by forwarding each call to the ApplicantRemoteDataSource it is
 * constructed with, and keeps no state of its own. Most overrides are expression bodies, so their
 * return types are whatever the data source returns. getPoaStepSettings is the only one that
 * converts the result, through PoaStepSettingsMapper, and deleteImage is the only one that drops
 * it.
 */
package com.ixrevan.sns.internal.features.data.repository.applicant

import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide
import com.ixrevan.sns.internal.features.data.model.common.PoaStepSettings
import com.ixrevan.sns.internal.features.data.model.common.remote.CustomField
import com.ixrevan.sns.internal.features.data.model.common.remote.EkycConfirmRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.EkycSubmitRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.response.PoaStepSettingsMapper

import java.io.File
import java.io.InputStream

internal class ApplicantRepositoryImpl(private val remote: ApplicantRemoteDataSource) : ApplicantRepository {

    /**
     * Forwards every argument in order and adds a trailing null that the repository signature does
     * not expose.
     */
    override suspend fun uploadDocumentFile(
        applicantId: String,
        country: String,
        file: File,
        identityType: String?,
        side: IdentitySide?,
        headers: Map<String, String>,
        idDocSetType: DocumentType?,
    ) = remote.uploadDocumentFile(applicantId, country, file, identityType, side, headers, idDocSetType, null)

    /**
     * The stream is passed on as given; nothing here reads, resets or closes it.
     */
    override suspend fun uploadDocumentStream(
        applicantId: String,
        country: String,
        stream: InputStream,
        identityType: String?,
        side: IdentitySide?,
        headers: Map<String, String>,
        idDocSetType: DocumentType?
    ) = remote.uploadDocumentStream(applicantId, country, stream, identityType, side, headers, idDocSetType)

    override suspend fun uploadImageMetadata(applicantId: String, imageId: String, country: String, idDocType: String, data: List<String>) = remote.uploadImageMetadata(applicantId, imageId, country, idDocType, data)

    /**
     * unsetFields is passed through as is, null included.
     */
    override suspend fun updateFields(applicantId: String, fields: Map<String, Any?>, unsetFields: List<String>?) = remote.updateFields(applicantId, fields, unsetFields)

    override suspend fun updateApplicantInfo(applicantId: String, email: String?, phone: String?, customFields: List<CustomField>, unsetFields: List<String>?) =
        remote.updateApplicantInfo(applicantId, email, phone, customFields, unsetFields)

    override suspend fun getQuestionnaire(questionnaireId: String) = remote.getQuestionnaire(questionnaireId)

    override suspend fun getApplicantItems() = remote.getApplicantItems()

    /**
     * Uses a block body, so the method returns Unit whatever the data source call yields;
     * exceptions from that call still propagate.
     */
    override suspend fun deleteImage(applicantId: String, imageId: Int) {
        remote.deleteImage(applicantId, imageId)
    }

    override suspend fun skipLocationInfo() = remote.skipLocationInfo()

    override suspend fun applyVideoIdent(applicantId: String) = remote.applyVideoIdent(applicantId)

    /**
     * Awaits the raw response and then maps it; any exception from the data source or the mapper
     * reaches the caller unchanged.
     */
    override suspend fun getPoaStepSettings(poaStepSettingId: String): PoaStepSettings = PoaStepSettingsMapper.map(remote.getPoaStepSettings(poaStepSettingId))

    override suspend fun skipEkyc(applicantId: String) = remote.skipEkyc(applicantId)

    override suspend fun confirmVideoIdent(applicantId: String) = remote.confirmVideoIdent(applicantId)

    override suspend fun submitRawData(applicantId: String, data: ByteArray) = remote.submitRawData(applicantId, data)

    override suspend fun submitEkycData(applicantId: String, data: EkycSubmitRequest) = remote.submitEkycData(applicantId, data)

    /**
     * The confirmation id and request are forwarded together with the applicant id; nothing here
     * checks that a submitEkycData call came first.
     */
    override suspend fun confirmEkycData(applicantId: String, confirmationId: String, data: EkycConfirmRequest) = remote.confirmEkycData(applicantId, confirmationId, data)

    override suspend fun getLocationInfo(applicantId: String) = remote.getLocationInfo(applicantId)

}
