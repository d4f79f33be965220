package cn.com.torrovo.data.init

import androidx.annotation.Keep

/**
 * The order part of a socket record.
 */
@Keep
class SocketTradeRecord
