package cn.com.torrovo.data.card

import androidx.annotation.Keep

/**
 * 申请开卡地址信息Bean
 */
@Keep
data class CardOpenAddressBean(
    var applyRecordNo: String?, // 申请记录号
    var cardholderId: String?, // 持卡用户标识
    var poiStatus: Int?, // 身份证明状态
    var poaStatus: Int?, // 地址证明状态
    var pofStatus: Int?, // 资金来源状态
    var nextCardTier: String?, // 下一等级卡类型
)
