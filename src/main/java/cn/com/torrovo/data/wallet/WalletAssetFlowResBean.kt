package cn.com.torrovo.data.wallet

import androidx.annotation.Keep

/**
 * 钱包资金流水
 */
@Keep
data class WalletAssetFlowResBean(
    val currentPage: Int?,
    val totalPage: Int?,
    val totalCount: Int?,
    val data: List<WalletAssetFlowListBean>?
)
