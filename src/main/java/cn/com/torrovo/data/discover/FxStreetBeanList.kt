package cn.com.torrovo.data.discover

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Data class representing a list of news items from FX Street.
 * Used for pagination and holding a list of news articles.
 */
@Keep
data class FxStreetBeanList (
    /**
     * List of base news items.
     */
    val dataList: List<FxStreetBaseData>? = null,

    /**
     * Key for pagination, used to fetch the next set of news items.
     */
    val nextKey: String = ""
) : Serializable
