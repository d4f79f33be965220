package com.ixrevan.sns.internal.features.data.model.esign

/**
 * The body that requests an electronic signature.
 */
class ESignRequest
