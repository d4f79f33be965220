package cn.com.torrovo.data.card

import androidx.annotation.Keep

//实体
@Keep
data class SubmitCardResultBean(
    //申请开卡记录号
    var applyRecordNo: String?,
    //持卡人ID
    var cardholderId: String?,
    //POI 验证进度
    var poiStatus: String?,
    //POA 验证进度
    var poaStatus: String?,
    //POF 验证进度
    var pofStatus: String?,
    //下一个卡级别
    var nextCardTier: String
)
