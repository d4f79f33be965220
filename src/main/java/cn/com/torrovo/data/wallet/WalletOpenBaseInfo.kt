package cn.com.torrovo.data.wallet

import androidx.annotation.Keep

/**
 *描述：钱包开户基础信息
 */
@Keep
data class WalletOpenBaseInfo(
    /**
     * 是否正在开户流程中
     */
    val isProcessingFlag: Boolean? = null,
    /**
     * 是否有历史开户流程
     */
    val isHistoricalOpeningFlag: Boolean? = null,
    /**
     * 是否删除主账户或钱包
     */
    val isMasterAccDelFlag: Boolean? = null,
    /**
     * 是否提交过子账户或钱包
     */
    val submittedAccApplyFlag: Boolean? = null,
    /**
     * 是否已提交个人信息
     */
    val submitBasicInfoFlag: Boolean? = null,
    /**
     * 是否已提交POI信息
     */
    val submitPoiInfoFlag: Boolean? = null,
)
