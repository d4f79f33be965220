package zendesk.guidekit.android.internal.rest.model

import com.squareup.moshi.JsonClass

import java.time.LocalDateTime

/**
 * A file attached to a help-centre article; AttachmentDtoJsonAdapter reads and writes it.
 */
@JsonClass(generateAdapter = true)
data class AttachmentDto(
    val articleId: Long,
    val id: Long,
    val contentType: String? = null,
    val contentUrl: String? = null,
    val createdAt: LocalDateTime? = null,
    val displayFileName: String? = null,
    val fileName: String? = null,
    val relativePath: String? = null,
    val updatedAt: LocalDateTime? = null,
    val inline: Boolean? = null,
    val size: Long? = null,
    val url: String? = null,
)
