/*
 * Declares the applicant HTTP endpoints as a Retrofit interface, and Retrofit generates the
 * implementation that performs the requests. Each suspend method sends one request, fills the
 * {placeholders} from its @Path arguments, appends its @Query arguments and returns the body
 * converted to the declared type. Because the return types are not Response, a non-2xx reply is
 * thrown as an exception rather than returned. Several flows span calls on the same applicant or
 * action id: apply and confirm for video identification, submit, confirm and skip for eKYC,
 * request and verify for identifier codes, and init, request and confirm for electronic
 * signatures.
 */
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

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths that start with a slash resolve from the host root, while those without one, such as
 * updateApplicant and the eKYC calls, resolve relative to the path of the base URL. The two forms
 * give the same URL only when that base path is the root. A null unsetFields query argument is
 * left out of the URL. Bodies typed as RequestBody are sent exactly as the caller built them,
 * while other bodies go through the converter the Retrofit instance was built with.
 */
internal interface ApplicantApi {

    // Create applicant
    @PATCH("/resources/applicants")
    suspend fun createApplicant(@Body data: ApplicantRequest, @Query("unsetFields") unsetFields: String?): ApplicantResponse

    // Update fixed info
    @PATCH("/resources/applicants/{applicantId}/fixedInfo")
    suspend fun updateFixedInfo(@Path("applicantId") applicantId: String, @Body data: RequestBody, @Query("unsetFields") unsetFields: String?): FixedInfoResponse

    // Update applicant info
    @PATCH("resources/applicants")
    suspend fun updateApplicant(@Body applicantAndLanguage: RequestBody): Any

    // Get questionnaire
    @GET("/resources/questionnaires/-;id={questionnaireId}/one")
    suspend fun getQuestionnaire(@Path("questionnaireId") questionnaireId: String): QuestionnaireResponse

    // Get applicant info
    @GET("resources/applicants/{applicantId}/one")
    suspend fun getOneApplicant(@Path("applicantId") applicantId: String): ApplicantResponse

    // Post applicant action
    @PATCH("/resources/applicantActions")
    suspend fun postApplicantAction(@Body data: ApplicantActionRequest): QuestionnaireResponse

    // Post questionnaire
    @POST("/resources/sdk/applicant/questionnaires")
    suspend fun postQuestionnaires(@Body data: DocumentUploadResponse): QuestionnaireResponse

    // Skip location step
    @POST("/resources/applicants/info/location/skip")
    suspend fun skipLocation(): GenericResponse

    // Update location info
    @POST("/resources/applicants/{applicantId}/info/location")
    suspend fun updateLocation(@Path("applicantId") applicantId: String, @Body data: RequestBody): Map<String, Any>

    // Video identity
    @GET("resources/videoIdent/-/availableLanguages")
    suspend fun getAvailableLanguages(): AvailableLanguagesResponse

    /**
     * Sends no body; the applicant is identified only by the path, and the reply is parsed as
     * VideoApplyResponse.
     */
    @POST("/resources/videoIdent/applicant/{applicantId}/apply")
    suspend fun applyVideoIdent(@Path("applicantId") applicantId: String): VideoApplyResponse

    /**
     * Shares the videoIdent/applicant/{applicantId} prefix with applyVideoIdent and, like it,
     * posts an empty request, but only a GenericResponse comes back.
     */
    @POST("/resources/videoIdent/applicant/{applicantId}/confirm")
    suspend fun confirmVideoIdent(@Path("applicantId") applicantId: String): GenericResponse

    // Post information about pending status
    @POST("/resources/applicants/{applicantId}/status/pending")
    suspend fun getPendingStatus(@Path("applicantId") applicantId: String): GenericResponse

    // Post information about pending status
    @POST("/resources/applicantActions/{actionId}/review/status/pending")
    suspend fun getActionReviewStatusPending(@Path("actionId") actionId: String): ApplicantResponse

    // Apply MRTD information
    @POST("/resources/applicants/{applicantId}/info/mrtd")
    suspend fun submitMrtdInfo(@Path("applicantId") applicantId: String, @Body data: MrtdInfoRequest): GenericResponse

    // EKYC
    @POST("resources/applicants/{applicantId}/ekyc/submit")
    suspend fun submitEkyc(@Path("applicantId") applicantId: String, @Body data: EkycSubmitRequest): EkycResponse

    @POST("resources/applicants/{applicantId}/ekyc/confirm/{confirmationId}")
    suspend fun confirmEkyc(@Path("applicantId") applicantId: String, @Path("confirmationId") confirmationId: String, @Body data: EkycConfirmRequest): EkycResponse

    /**
     * Posts with no body and parses the reply as SkipResponse, whereas skipLocation returns
     * GenericResponse and takes no applicant id at all.
     */
    @POST("resources/applicants/{applicantId}/ekyc/skip")
    suspend fun skipEkyc(@Path("applicantId") applicantId: String): SkipResponse

    /**
     * Keyed by a settings id rather than an applicant or action id; the reply is parsed as
     * PoaStepSettingsResponse.
     */
    @GET("/resources/sdk/poaStepSettings/{poaStepSettingId}")
    suspend fun getPoaStepSettings(@Path("poaStepSettingId") poaStepSettingId: String): PoaStepSettingsResponse

    // Request identifier code
    @POST("resources/applicantActions/{actionId}/identifierConfirmation/-/request")
    suspend fun requestActionIdentifierCode(@Path("actionId") actionId: String, @Body requestCode: IdentifierCodeRequest): VerificationResponse

    // Verify identifier code
    @POST("resources/applicantActions/{actionId}/identifierConfirmation/{verificationId}/verify")
    suspend fun verifyActionIdentifierCode(@Path("actionId") applicantId: String, @Path("verificationId") verificationId: String, @Query("code") code: String): VerificationResponse

    // Request identifier code
    @POST("resources/applicants/{applicantId}/identifierConfirmation/-/request")
    suspend fun requestIdentifierCode(@Path("applicantId") applicantId: String, @Body data: IdentifierCodeRequest): VerificationResponse

    // Verify identifier code
    @POST("resources/applicants/{applicantId}/identifierConfirmation/{verificationId}/verify")
    suspend fun verifyIdentifierCode(@Path("applicantId") applicantId: String, @Path("verificationId") verificationId: String, @Query("code") code: String): VerificationResponse

    // Agreement
    @POST("resources/applicantActions/{actionId}/agreement")
    suspend fun signActionAgreement(@Path("actionId") actionId: String, @Body agreement: AgreementRequest): ApplicantResponse

    /**
     * Applicant-level counterpart of signActionAgreement, with the same AgreementRequest body and
     * ApplicantResponse reply, but the path carries an applicant id under resources/applicants.
     */
    @POST("resources/applicants/{applicantId}/agreement")
    suspend fun signApplicantAgreement(@Path("applicantId") applicantId: String, @Body agreement: AgreementRequest): ApplicantResponse

    // Electronic signature
    @POST("/resources/applicants/{applicantId}/esign/init")
    suspend fun initESign(@Path("applicantId") applicantId: String): ESignSubmissionResponse

    /**
     * Sends an ESignConfirmRequest for the applicant; this call, initESign and requestESign all
     * parse their replies as ESignSubmissionResponse.
     */
    @POST("/resources/applicants/{applicantId}/esign/confirm")
    suspend fun confirmESign(@Path("applicantId") applicantId: String, @Body request: ESignConfirmRequest): ESignSubmissionResponse

    /**
     * Posts an ESignRequest body to the esign/request path of the same applicant; like the other
     * esign calls, its path starts with a slash, so it resolves from the host root.
     */
    @POST("/resources/applicants/{applicantId}/esign/request")
    suspend fun requestESign(@Path("applicantId") applicantId: String, @Body request: ESignRequest): ESignSubmissionResponse

}
