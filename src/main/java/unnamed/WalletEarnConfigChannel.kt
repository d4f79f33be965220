/*
 * Answers the Flutter method call getWalletEarnConfig on channel app_common_method. It returns the
 * wallet's saved crypto currency, fiat currency and balance-visibility settings, read from
 * SpManager and sent as a single JSON string. canHandle accepts only that method name, and
 * onMethodCall ignores any other.
 */
package unnamed

import cn.com.torrovo.common.storage.SpManager
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.HashMap
import org.json.JSONObject

internal class WalletEarnConfigChannel(private val flutterEngine: FlutterEngine) :
    MethodChannelHandler() {

    override fun channel(): MethodChannel {
        return MethodChannel(this.flutterEngine.dartExecutor, channelName())
    }

    override fun channelName(): String {
        return "app_common_method"
    }

    override fun onMethodCall(
        methodCall: MethodCall,
        args: Map<String?, Any?>?,
        result: MethodChannel.Result
    ) {
        if (methodCall.method == "getWalletEarnConfig") {
            getWalletEarnConfig(methodCall, args, result)
        }
    }

    override fun canHandle(name: String?): Boolean {
        return "getWalletEarnConfig" == name
    }

    fun getWalletEarnConfig(
        methodCall: MethodCall,
        args: Map<String?, Any?>?,
        result: MethodChannel.Result
    ) {
        // Each setting is read with a literal argument handed to SpManager: "BTC", "USD" and true
        // respectively.
        val currentCryptoCurrency = SpManager.getWalletCurrentCryptoCurrencySetting("BTC")
        val currentFiatCurrency = SpManager.getWalletCurrentFiatCurrencySetting("USD")
        val currentShowCurrency = SpManager.getWalletCurrentBalanceVisible(true)
        // The keys are cryptoCurrency, fiatCurrency and showCurrency. Because a HashMap backs the
        // map, key order in the JSON is not fixed.
        val config: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        config.put("cryptoCurrency", currentCryptoCurrency)
        config.put("fiatCurrency", currentFiatCurrency)
        config.put("showCurrency", currentShowCurrency)
        // The reply is a serialized string, for example
        // {"cryptoCurrency":"BTC","fiatCurrency":"USD","showCurrency":true}, so the Dart side must
        // decode it itself.
        result.success(JSONObject(config).toString())
    }

    companion object {
    }
}
