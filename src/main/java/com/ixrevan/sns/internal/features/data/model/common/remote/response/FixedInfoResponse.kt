package com.ixrevan.sns.internal.features.data.model.common.remote.response

/**
 * The answer to an update of the applicant's fixed info.
 */
class FixedInfoResponse
