package com.ixrevan.sns.internal.features.data.model.common.remote

/**
 * The body that creates an applicant.
 */
class ApplicantRequest
