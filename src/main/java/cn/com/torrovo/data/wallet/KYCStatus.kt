package cn.com.torrovo.data.wallet

import androidx.annotation.Keep

/**
 * Codes don't follow declaration order, so use value, never ordinal.
 */
@Keep
enum class KYCStatus(val value: Int?) {
    ERROR(9),
    TRADING_OPENED(1),  // 开户
    IB_PROCESSING(3),  // IB流程中
    IB_NORMAL(2),  // IB正常
    CLIENT_PROCESSING(4),  // 个人流程中
    CLIENT_DELETED(5),  // 账号被删
    CLIENT_HISTORY(6), // 历史账号
    CLIENT_SUBMITTED(8),  // 已提交
    CLIENT_NEW(7),  // 新注册
    NULL(null),  // 空
}
