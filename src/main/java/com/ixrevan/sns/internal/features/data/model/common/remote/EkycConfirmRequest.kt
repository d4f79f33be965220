package com.ixrevan.sns.internal.features.data.model.common.remote

/**
 * The confirmation payload of an eKYC submission.
 */
class EkycConfirmRequest
