package zendesk.guidekit.android.internal.rest.model

import com.squareup.moshi.JsonClass

import java.time.LocalDateTime

/**
 * A help-centre article as the REST API sends it; ArticleDtoJsonAdapter reads and writes it.
 */
@JsonClass(generateAdapter = true)
data class ArticleDto(
    val id: Long,
    val locale: String,
    val authorId: Long? = null,
    val commentsDisabled: Boolean? = null,
    val createdAt: LocalDateTime? = null,
    val htmlUrl: String? = null,
    val labelNames: List<String>? = null,
    val sectionId: Long? = null,
    val sourceLocale: String? = null,
    val updatedAt: LocalDateTime? = null,
    val voteCount: Int? = null,
    val voteSum: Int? = null,
    val body: String? = null,
    val draft: Boolean? = null,
    val name: String? = null,
    val outdated: Boolean? = null,
    val position: Int? = null,
    val promoted: Boolean? = null,
    val title: String? = null,
    val url: String? = null,
)
