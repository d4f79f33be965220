package cn.com.torrovo.trade.fragment.rank

import cn.com.torrovo.data.init.ShareProductData
import unnamed.ShareMarketManager

/**
 * The watchlist tab of the home rankings: the user's favourite symbols.
 */
class DealItemOptionalRankFragment : DealItemRankFragment() {

    companion object {
        fun newInstance(): DealItemOptionalRankFragment = DealItemOptionalRankFragment()
    }

    override fun querySymbols(): List<ShareProductData> = ShareMarketManager.getOptionalList()

    override fun onMsgEvent(msg: String) {
        super.onMsgEvent(msg)
        // The watchlist changes when a symbol is added or removed elsewhere.
        if (msg == "optional_product_list_update" && view != null) loadSymbols()
    }
}
