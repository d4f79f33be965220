package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

/**
 * The reply to a fund transfer retry; callers only read its success.
 */
@Keep
class FundDetailRetryData
