package com.ixrevan.sns.internal.features.data.model.common.remote

/**
 * The languages that video identification is offered in.
 */
class AvailableLanguagesResponse
