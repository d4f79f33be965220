package cn.com.selnorix.data.depositcoupon

import androidx.annotation.Keep

/**
 * description: 转账交易接口
 **/
@Keep
class TransferDealData(var obj: TransferDealObj? = null)
