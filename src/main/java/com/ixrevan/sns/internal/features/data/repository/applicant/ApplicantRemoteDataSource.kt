/*
 * Declares the server calls for an applicant, each a suspend function that returns the server's
 * answer in its own response type. The applicant id comes from an ApplicantResponse, for example
 * the one from getApplicantItems, and keys most of the other calls. When the server asks for an
 * eKYC confirmation, the confirmationId in the EkycResponse from submitEkycData is the one
 * confirmEkycData takes. Answers come back raw: getPoaStepSettings returns
 * PoaStepSettingsResponse, whose fields may be null, and PoaStepSettingsMapper turns that into
 * PoaStepSettings.
 */
package com.ixrevan.sns.internal.features.data.repository.applicant

import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.DocumentUploadResponse
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide
import com.ixrevan.sns.internal.features.data.model.common.remote.CustomField
import com.ixrevan.sns.internal.features.data.model.common.remote.EkycConfirmRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.EkycSubmitRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.GenericResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplicantResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.EkycResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.FixedInfoResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.PoaStepSettingsResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.QuestionnaireResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.SkipResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.VideoApplyResponse

import java.io.File
import java.io.InputStream

/**
 * The applicant calls against the server, as ApplicantRepositoryImpl uses them.
 */
internal interface ApplicantRemoteDataSource {

    /**
     * Uploads a document read from a file. identityType, side, idDocSetType and metadata may each
     * be null. Unlike uploadDocumentStream and the repository's uploadDocumentFile, this call also
     * takes metadata.
     */
    suspend fun uploadDocumentFile(
        applicantId: String,
        country: String,
        file: File,
        identityType: String?,
        side: IdentitySide?,
        headers: Map<String, String>,
        idDocSetType: DocumentType?,
        metadata: String?,
    ): DocumentUploadResponse

    /**
     * Performs the same upload as uploadDocumentFile, but reads the content from an InputStream
     * and takes no metadata.
     */
    suspend fun uploadDocumentStream(
        applicantId: String,
        country: String,
        stream: InputStream,
        identityType: String?,
        side: IdentitySide?,
        headers: Map<String, String>,
        idDocSetType: DocumentType?,
    ): DocumentUploadResponse

    suspend fun uploadImageMetadata(applicantId: String, imageId: String, country: String, idDocType: String, data: List<String>): GenericResponse

    /**
     * The values in fields may be null, and unsetFields itself may be null.
     */
    suspend fun updateFields(applicantId: String, fields: Map<String, Any?>, unsetFields: List<String>?): FixedInfoResponse

    /**
     * email and phone may be null, and each CustomField carries a name with a value that may also
     * be null.
     */
    suspend fun updateApplicantInfo(applicantId: String, email: String?, phone: String?, customFields: List<CustomField>, unsetFields: List<String>?): ApplicantResponse

    suspend fun getQuestionnaire(questionnaireId: String): QuestionnaireResponse

    suspend fun getApplicantItems(): ApplicantResponse

    /**
     * imageId is an Int here, whereas uploadImageMetadata takes its imageId as a String.
     */
    suspend fun deleteImage(applicantId: String, imageId: Int): GenericResponse

    /**
     * Takes no applicant id, unlike getLocationInfo.
     */
    suspend fun skipLocationInfo(): GenericResponse

    suspend fun applyVideoIdent(applicantId: String): VideoApplyResponse

    suspend fun getPoaStepSettings(poaStepSettingId: String): PoaStepSettingsResponse

    suspend fun skipEkyc(applicantId: String): SkipResponse

    suspend fun confirmVideoIdent(applicantId: String): GenericResponse

    suspend fun submitRawData(applicantId: String, data: ByteArray): GenericResponse

    suspend fun submitEkycData(applicantId: String, data: EkycSubmitRequest): EkycResponse

    suspend fun confirmEkycData(applicantId: String, confirmationId: String, data: EkycConfirmRequest): EkycResponse

    /**
     * Returns the location data as an untyped map with non-null values, read by key.
     */
    suspend fun getLocationInfo(applicantId: String): Map<String, Any>

}
