package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

/**
 * One entry of a copy-trading account's fund history.
 */
@Keep
class FundHistoryData
