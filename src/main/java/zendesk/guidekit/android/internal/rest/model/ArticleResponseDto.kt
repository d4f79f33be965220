package zendesk.guidekit.android.internal.rest.model

import com.squareup.moshi.JsonClass

/**
 * The body of a single-article response: the article under "article".
 */
@JsonClass(generateAdapter = true)
data class ArticleResponseDto(
    val article: ArticleDto,
)
