package com.ixrevan.sns.internal.features.data.model.common.remote.response

/**
 * An applicant as the server returns it; its id keys the applicant's other calls.
 */
data class ApplicantResponse(val id: String?)
