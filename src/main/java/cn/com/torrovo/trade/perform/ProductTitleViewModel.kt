/*
 * Picks a product from ShareMarketManager's list by an exact symbol match, or else the first entry
 * whose enable equals "2" and whose marketClose is false.
 */
package cn.com.torrovo.trade.perform

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.init.ShareProductData
import unnamed.ShareMarketManager

class ProductTitleViewModel: BaseViewModel() {

    fun findProduct(targetSymbol: String?): ShareProductData? {
        // A null or empty symbol goes straight to the fallback search, and null comes back when
        // neither search finds a match.
        val currProduct = if (targetSymbol.isNullOrEmpty()) null else {
            ShareMarketManager.getProductList().find { it.symbol == targetSymbol }
        }
        // 未找到目标产品时, 取第一个可交易且未休市的产品
        return currProduct ?: ShareMarketManager.getProductList().find {
            it.enable == "2" && !it.marketClose
        }
    }
}
