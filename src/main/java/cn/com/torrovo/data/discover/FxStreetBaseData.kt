package cn.com.torrovo.data.discover

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Data class representing a base news item from FX Street.
 * Contains essential information about a news article.
 */
@Keep
data class FxStreetBaseData (
    /**
     * The unique identifier of the news article.
     */
    val id: String?,

    /**
     * The title of the news article.
     */
    val newsTitle: String?,

    /**
     * The summary of the news article content.
     */
    val summary: String?,

    /**
     * The number of times the article has been read.
     */
    val newsReads: String?,

    /**
     * The timestamp of when the article was published.
     */
    val pubTimeStamp: String?,

    /**
     * The full content of the news article.
     */
    val newsContent: String?,

    /**
     * The publication time of the article.
     */
    val pubTime: Long?
): Serializable
