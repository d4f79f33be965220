/*
 * Holds the details of one live stream as a flat value object. Every property except id is
 * nullable and defaults to null, so Kotlin callers only have to pass id.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep

@Keep
data class LiveInfoDetailBean(
    val channel: String? = null,
    val coverPicture: String? = null,
    val extractionServerUrl: String? = null,
    val id: Int,
    val introduction: String? = null,
    val isDisplay: String? = null,
    val ivestreamTitle: String? = null,
    val liveStatus: Int? = null,
    val messageNode: String? = null,
    val planEndTime: String? = null,
    val planStartTime: String? = null,
    val playbackUrl: String? = null,
    val startTime: String? = null,
    val streamKey: String? = null,
    val virtualCount: Int? = null,
    val virtualLikeCount: Int? = null
)
