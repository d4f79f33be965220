/*
 * Names the side of a trade: buy or sell.
 */
package cn.com.torrovo.data.enums

enum class EnumTradeType {
    BUY,
    SELL,
}
