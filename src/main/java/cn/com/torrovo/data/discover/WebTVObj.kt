/*
 * Describes one video entry with strings for id, cover, name, description, view count, link,
 * creation time and length, plus a playback flag, and lets it pass through a Parcel. writeToParcel
 * emits eight strings and then an int, and CREATOR reads them back in that same order. WebTVData
 * relies on this fixed width to read several items one after another from a shared parcel.
 */
package cn.com.torrovo.data.discover

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class WebTVObj : Parcelable {
    /*
  "video_id": "1", //视频id
  "cover": "...", //视频封面
  "video_name": "title2", //视频名称
  "description": "abc", //视频描述
  "views": 3, //观看次数
  "url": "https://www.baidu.com", //视频链接
  "create_time": "2022-11-03",  //创建时间
  "date": "34" //视频时长
    */
    var videoId: String? = ""
    var cover: String? = ""
    var videoName: String? = ""
    var description: String? = ""
    /**
     * views and date are the only non-null strings, both defaulting to "0"; the other strings
     * accept null.
     */
    var views: String = "0"
    var url: String? = ""
    var createTime: String? = ""
    var date: String = "0"
    /**
     * The playback flag has no key in the sample above, yet it still travels through the parcel.
     */
    var isPlaying = false

    /**
     * Sets every field to the same defaults as the full constructor's parameters.
     */
    constructor() : this("", "", "", "", "0", "", "", "0", false)

    constructor(
        videoId: String? = "",
        cover: String? = "",
        videoName: String? = "",
        description: String? = "",
        views: String = "0",
        url: String? = "",
        createTime: String? = "",
        date: String = "0",
        isPlaying: Boolean = false,
    ) {
        this.videoId = videoId
        this.cover = cover
        this.videoName = videoName
        this.description = description
        this.views = views
        this.url = url
        this.createTime = createTime
        this.date = date
        this.isPlaying = isPlaying
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(videoId)
        parcel.writeString(cover)
        parcel.writeString(videoName)
        parcel.writeString(description)
        parcel.writeString(views)
        parcel.writeString(url)
        parcel.writeString(createTime)
        parcel.writeString(date)
        // The Boolean is stored as 1 or 0; the reader treats any non-zero value as true.
        parcel.writeInt(if (isPlaying) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WebTVObj> {
        override fun createFromParcel(parcel: Parcel): WebTVObj {
            return WebTVObj(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString() ?: "0",
                parcel.readString(),
                parcel.readString(),
                parcel.readString() ?: "0",
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<WebTVObj?> {
            return arrayOfNulls(size)
        }
    }
}
