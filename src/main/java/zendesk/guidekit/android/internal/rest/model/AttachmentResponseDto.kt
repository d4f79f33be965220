package zendesk.guidekit.android.internal.rest.model

import com.squareup.moshi.JsonClass

/**
 * The body of an article's attachment list: null when the response has no "article_attachments".
 */
@JsonClass(generateAdapter = true)
data class AttachmentResponseDto(
    val articleAttachments: List<AttachmentDto>?,
)
