/*
 * Four looks for the trade buttons: selected or not, each with a trading and a no-trading variant.
 */
package cn.com.torrovo.trade.view

sealed class TradeButtonStyle {
    data object Selected : TradeButtonStyle()
    data object UnSelected : TradeButtonStyle()
    data object NoTradingSelected : TradeButtonStyle()
    data object NoTradingUnSelected : TradeButtonStyle()
}
