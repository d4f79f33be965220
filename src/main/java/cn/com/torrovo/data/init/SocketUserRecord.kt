package cn.com.torrovo.data.init

import androidx.annotation.Keep

/**
 * The funds part of a socket record.
 */
@Keep
class SocketUserRecord
