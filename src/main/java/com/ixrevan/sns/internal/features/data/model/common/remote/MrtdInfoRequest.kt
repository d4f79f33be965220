package com.ixrevan.sns.internal.features.data.model.common.remote

/**
 * The machine-readable travel document data read from a passport chip.
 */
class MrtdInfoRequest
