package com.ixrevan.sns.internal.features.data.model.common.remote.response

/**
 * A questionnaire, or the answer to a posted one.
 */
class QuestionnaireResponse
