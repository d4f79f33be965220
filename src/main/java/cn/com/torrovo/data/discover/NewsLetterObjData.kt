/*
 * Describes one newsletter item that Gson builds from JSON. Every property is nullable, and img is
 * the only var, so it can be replaced after parsing.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson fills date, time and product from either of their key names, so pubDate fills date.
 * Serialization writes only the primary names.
 */
@Keep
class NewsLetterObjData(
    val id: String?,
    var img: String?,
    val title: String?,
    val subtitle: String?,
    val contentUrl: String?,
    @SerializedName(value = "date", alternate = ["pubDate"])
    val date: String?,
    val views: String?,
    val createTime: Long?,
    val intro: String?,
    val trend: Int?,
    @SerializedName(value = "time", alternate = ["pubTime"])
    val time: String?,
    val comments: Int?,
    @SerializedName(value = "product", alternate = ["relateItem"])
    val product: String?,
)
