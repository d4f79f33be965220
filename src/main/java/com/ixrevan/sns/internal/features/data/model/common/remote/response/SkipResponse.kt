package com.ixrevan.sns.internal.features.data.model.common.remote.response

/**
 * The answer to a skipped eKYC step.
 */
class SkipResponse
