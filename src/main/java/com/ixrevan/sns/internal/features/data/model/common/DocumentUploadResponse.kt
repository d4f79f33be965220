package com.ixrevan.sns.internal.features.data.model.common

/**
 * The server's answer to an uploaded document or questionnaire.
 */
class DocumentUploadResponse
