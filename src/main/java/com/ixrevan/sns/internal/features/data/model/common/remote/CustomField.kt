package com.ixrevan.sns.internal.features.data.model.common.remote

/**
 * A custom applicant field: its name and value.
 */
data class CustomField(val name: String, val value: String?)
