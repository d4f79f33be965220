package com.ixrevan.sns.internal.features.data.model.common

/**
 * The side of an identity document that an upload shows.
 */
enum class IdentitySide {
    FRONT_SIDE,
    BACK_SIDE,
}
