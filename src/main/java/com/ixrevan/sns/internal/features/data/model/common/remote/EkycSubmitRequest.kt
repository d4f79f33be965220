package com.ixrevan.sns.internal.features.data.model.common.remote

/**
 * The data submitted for eKYC.
 */
class EkycSubmitRequest
