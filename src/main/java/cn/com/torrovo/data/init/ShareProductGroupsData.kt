package cn.com.torrovo.data.init

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 品种组列表
 */
@Keep
data class ShareProductGroupsData (
    // 品种组名称
    @SerializedName(alternate = arrayOf("groupname"), value = "groupName")
    var groupName:String?="",
    // 品种数据列表
    var symbolList:MutableList<ShareProductData>?= mutableListOf()
)
