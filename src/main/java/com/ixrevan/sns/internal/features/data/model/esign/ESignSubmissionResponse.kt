package com.ixrevan.sns.internal.features.data.model.esign

/**
 * The state of an electronic signature after init, request or confirm.
 */
class ESignSubmissionResponse
