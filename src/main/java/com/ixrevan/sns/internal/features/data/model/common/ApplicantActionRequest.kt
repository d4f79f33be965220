package com.ixrevan.sns.internal.features.data.model.common

/**
 * The body that starts an applicant action (POST resources/applicantActions).
 */
class ApplicantActionRequest
