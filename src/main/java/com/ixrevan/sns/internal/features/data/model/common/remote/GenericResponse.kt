package com.ixrevan.sns.internal.features.data.model.common.remote

/**
 * An answer that carries no data the caller reads.
 */
class GenericResponse
