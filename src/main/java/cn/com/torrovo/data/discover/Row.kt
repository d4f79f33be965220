/*
 * Holds one discover-list entry as a flat data class, with live-stream fields, counts and URLs
 * beside section-header fields. Every property has a default, so a Row can be built with no
 * arguments and filled in piece by piece.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep

@Keep
data class Row(
    //liveStream
    var channel: String? = "",
    val coverPicture: String? = "", //封面
    var endTime: String? = "",
    var extractionServerUrl: String? = "",
    var id: Long? = 0,
    var introduction: String? = "",
    var isDisplay: String? = "",
    var ivestreamTitle: String? = "",

    var liveStatus: Int? = -1,
    var messageNode: String? = "",

    var planEndTime: String? = "",
    var planStartTime: String? = "",
    var playbackUrl: String? = "",
    var recRoadcastUrl: String? = "",
    var roomArn: String? = "",
    var roomId: Long? = 0,
    var roomName: String? = "",
    var startTime: String? = "",
    var strTimeLength: String? = "",
    var streamKey: String? = "",
    var timeLength: String? = "",
    //虚拟 观看数
    var virtualCount: Long? = 0,
    //虚拟 点赞数
    var virtualLikeCount: Long? = 0,

    var titleType: String? = "",
    var itemType: Int? = -1,
    // A section header row (itemType 10): its title and kind.
    var pageTitle: String? = "",
    var pageTitleType: Int? = 0,


    var shareContent: String = "",

    var height: Double = 0.0,
   var width: Double = 0.0,

)
