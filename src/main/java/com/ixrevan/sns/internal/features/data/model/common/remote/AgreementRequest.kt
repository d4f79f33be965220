package com.ixrevan.sns.internal.features.data.model.common.remote

/**
 * The body that signs an agreement for an applicant or an applicant action.
 */
class AgreementRequest
