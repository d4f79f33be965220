package com.ixrevan.sns.internal.features.data.model.common.remote.response

/**
 * The answer to an application for video identification.
 */
class VideoApplyResponse
