package com.ixrevan.sns.internal.features.data.repository.applicant

import com.ixrevan.sns.internal.features.data.model.common.ApplicantActionRequest
import com.ixrevan.sns.internal.features.data.model.common.DocumentUploadResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.AgreementRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.ApplicantRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.AvailableLanguagesResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.EkycConfirmRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.EkycSubmitRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.GenericResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.IdentifierCodeRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.MrtdInfoRequest
import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplicantResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.EkycResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.FixedInfoResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.PoaStepSettingsResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.QuestionnaireResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.SkipResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.VerificationResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.VideoApplyResponse
import com.ixrevan.sns.internal.features.data.model.esign.ESignConfirmRequest
import com.ixrevan.sns.internal.features.data.model.esign.ESignRequest
import com.ixrevan.sns.internal.features.data.model.esign.ESignSubmissionResponse

import okhttp3.RequestBody

import unnamed.AA2
import unnamed.CD2
import unnamed.KA2
import unnamed.KT2
import unnamed.i01
import unnamed.iB

/**
 * Every call is a suspend function, so it must run inside a coroutine or another suspend function.
 * Each brace placeholder in a path has a parameter carrying the same name string, and the two must
 * be renamed together.
 */
internal interface ApplicantApi {

    // Create applicant
    @AA2("/resources/applicants")
    suspend fun createApplicant(@iB data: ApplicantRequest, @KT2("unsetFields") unsetFields: String?): ApplicantResponse

    // Update fixed info
    @AA2("/resources/applicants/{applicantId}/fixedInfo")
    suspend fun updateFixedInfo(@CD2("applicantId") applicantId: String, @iB data: RequestBody, @KT2("unsetFields") unsetFields: String?): FixedInfoResponse

    // Update applicant info
    @AA2("resources/applicants")
    suspend fun updateApplicant(@iB applicantAndLanguage: RequestBody): Any

    // Get questionnaire
    @i01("/resources/questionnaires/-;id={questionnaireId}/one")
    suspend fun getQuestionnaire(@CD2("questionnaireId") questionnaireId: String): QuestionnaireResponse

    // Get applicant info
    @i01("resources/applicants/{applicantId}/one")
    suspend fun getOneApplicant(@CD2("applicantId") applicantId: String): ApplicantResponse

    // Post applicant action
    @AA2("/resources/applicantActions")
    suspend fun postApplicantAction(@iB data: ApplicantActionRequest): QuestionnaireResponse

    // Post questionnaire
    @KA2("/resources/sdk/applicant/questionnaires")
    suspend fun postQuestionnaires(@iB data: DocumentUploadResponse): QuestionnaireResponse

    // Skip location step
    @KA2("/resources/applicants/info/location/skip")
    suspend fun skipLocation(): GenericResponse

    // Update location info
    @KA2("/resources/applicants/{applicantId}/info/location")
    suspend fun updateLocation(@CD2("applicantId") applicantId: String, @iB data: RequestBody): Map<String, Any>

    // Video identity
    @i01("resources/videoIdent/-/availableLanguages")
    suspend fun getAvailableLanguages(): AvailableLanguagesResponse

    /**
     * Apply and confirm share the same applicant-scoped path and differ only in the last segment.
     * Apply returns a VideoApplyResponse, while confirm returns only a GenericResponse.
     */
    @KA2("/resources/videoIdent/applicant/{applicantId}/apply")
    suspend fun applyVideoIdent(@CD2("applicantId") applicantId: String): VideoApplyResponse

    /**
     * Takes no body, so the applicant id in the path is the only input.
     */
    @KA2("/resources/videoIdent/applicant/{applicantId}/confirm")
    suspend fun confirmVideoIdent(@CD2("applicantId") applicantId: String): GenericResponse

    // Post information about pending status
    @KA2("/resources/applicants/{applicantId}/status/pending")
    suspend fun getPendingStatus(@CD2("applicantId") applicantId: String): GenericResponse

    // Post information about pending status
    @KA2("/resources/applicantActions/{actionId}/review/status/pending")
    suspend fun getActionReviewStatusPending(@CD2("actionId") actionId: String): ApplicantResponse

    // Apply MRTD information
    @KA2("/resources/applicants/{applicantId}/info/mrtd")
    suspend fun submitMrtdInfo(@CD2("applicantId") applicantId: String, @iB data: MrtdInfoRequest): GenericResponse

    // EKYC
    @KA2("resources/applicants/{applicantId}/ekyc/submit")
    suspend fun submitEkyc(@CD2("applicantId") applicantId: String, @iB data: EkycSubmitRequest): EkycResponse

    /**
     * Two path placeholders, so confirmationId must be supplied alongside applicantId. The
     * confirmation payload is a separate body parameter.
     */
    @KA2("resources/applicants/{applicantId}/ekyc/confirm/{confirmationId}")
    suspend fun confirmEkyc(@CD2("applicantId") applicantId: String, @CD2("confirmationId") confirmationId: String, @iB data: EkycConfirmRequest): EkycResponse

    /**
     * Unlike submit and confirm, skipping sends no body and returns SkipResponse rather than
     * EkycResponse.
     */
    @KA2("resources/applicants/{applicantId}/ekyc/skip")
    suspend fun skipEkyc(@CD2("applicantId") applicantId: String): SkipResponse

    /**
     * Returns the raw response type. ApplicantRepositoryImpl converts it with
     * PoaStepSettingsMapper before it reaches callers.
     */
    @i01("/resources/sdk/poaStepSettings/{poaStepSettingId}")
    suspend fun getPoaStepSettings(@CD2("poaStepSettingId") poaStepSettingId: String): PoaStepSettingsResponse

    // Request identifier code
    @KA2("resources/applicantActions/{actionId}/identifierConfirmation/-/request")
    suspend fun requestActionIdentifierCode(@CD2("actionId") actionId: String, @iB requestCode: IdentifierCodeRequest): VerificationResponse

    // Verify identifier code
    @KA2("resources/applicantActions/{actionId}/identifierConfirmation/{verificationId}/verify")
    suspend fun verifyActionIdentifierCode(@CD2("actionId") applicantId: String, @CD2("verificationId") verificationId: String, @KT2("code") code: String): VerificationResponse

    // Request identifier code
    @KA2("resources/applicants/{applicantId}/identifierConfirmation/-/request")
    suspend fun requestIdentifierCode(@CD2("applicantId") applicantId: String, @iB data: IdentifierCodeRequest): VerificationResponse

    // Verify identifier code
    @KA2("resources/applicants/{applicantId}/identifierConfirmation/{verificationId}/verify")
    suspend fun verifyIdentifierCode(@CD2("applicantId") applicantId: String, @CD2("verificationId") verificationId: String, @KT2("code") code: String): VerificationResponse

    // Agreement
    @KA2("resources/applicantActions/{actionId}/agreement")
    suspend fun signActionAgreement(@CD2("actionId") actionId: String, @iB agreement: AgreementRequest): ApplicantResponse

    /**
     * Takes the same AgreementRequest body as signActionAgreement but is keyed by applicant id
     * instead of action id. Both return ApplicantResponse.
     */
    @KA2("resources/applicants/{applicantId}/agreement")
    suspend fun signApplicantAgreement(@CD2("applicantId") applicantId: String, @iB agreement: AgreementRequest): ApplicantResponse

    // Electronic signature
    @KA2("/resources/applicants/{applicantId}/esign/init")
    suspend fun initESign(@CD2("applicantId") applicantId: String): ESignSubmissionResponse

    /**
     * Unlike init, confirm carries an ESignConfirmRequest body. All three e-sign calls return
     * ESignSubmissionResponse under the same applicant-scoped esign prefix.
     */
    @KA2("/resources/applicants/{applicantId}/esign/confirm")
    suspend fun confirmESign(@CD2("applicantId") applicantId: String, @iB request: ESignConfirmRequest): ESignSubmissionResponse

    /**
     * Request carries an ESignRequest body, so it needs input beyond the applicant id.
     */
    @KA2("/resources/applicants/{applicantId}/esign/request")
    suspend fun requestESign(@CD2("applicantId") applicantId: String, @iB request: ESignRequest): ESignSubmissionResponse

}
