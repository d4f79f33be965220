package cn.com.torrovo.history.data

import androidx.annotation.Keep

/**
 * The payload of a funding history response.
 */
@Keep
class FundingWrapper
