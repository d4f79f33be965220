package cn.com.torrovo.data.discover

import androidx.annotation.Keep

/**
 * Data class representing the response from the live history API.
 * Contains the main object with details of live data.
 *
 * @property obj The object containing detailed information about live history data.
 */
@Keep
data class LiveHistoryData(
    val obj: Obj?
)
