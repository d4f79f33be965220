/*
 * Chooses the minimum investment by reading per-currency values stored through SpManager, and
 * falls back to the fixed amounts only when neither the currency nor "other" is stored.
 */
package cn.com.torrovo.signals.stsignal.center.vm

import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.strategy.StMinInvestmentBean
import cn.com.torrovo.data.strategy.StrategyBean
import unnamed.UserSession

class StStrategiesViewModel : StStrategiesViewModelMain() {

    override fun minInvestedValue(strategy: StrategyBean): Int {
        val bean: StMinInvestmentBean? = SpManager.getStMinInvestment()
        val mapData = bean?.data ?: emptyMap()
        // For example, a JPY account whose stored map holds only an "other" entry of 30 gets 30,
        // not 2800.
        val currency = strategy.loginAccountCurrency ?: UserSession.getCurrency()
        // Stored value for the currency, then the "other" entry, then built-in defaults
        return mapData[currency]?.toInt() ?: mapData["other"]?.toInt() ?: when (currency) {
            "HKD" -> 160
            "JPY" -> 2800
            "INR" -> 2000
            "USC" -> 2000
            else -> 20
        }
    }

}
