package cn.com.torrovo.data.init

import androidx.annotation.Keep

/**
 * The quotes of one socket tick, one entry per symbol.
 */
@Keep
class MarketsData : ArrayList<SocketSymbolData>()
