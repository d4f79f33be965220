package com.ixrevan.sns.internal.features.data.model.esign

/**
 * The body that confirms an electronic signature.
 */
class ESignConfirmRequest
