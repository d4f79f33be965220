package cn.com.torrovo.trade.fragment.managesymbols

import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareProductData
import unnamed.FragmentNewAddSymbolsBinding
import unnamed.ShareMarketManager

/**
 * The "Add symbols" tab of the watchlist manager: the tradable symbols not yet in the watchlist,
 * each with an add action.
 */
class NewAddSymbolsFragment : ManageSymbolsTabFragment<FragmentNewAddSymbolsBinding>(R.string.add, 1) {

    override val recyclerView get() = binding.recyclerView

    /** The tradable symbols that the watchlist lacks. */
    override fun symbols(): List<ShareProductData> {
        val watched = ShareMarketManager.getOptionalList().map { it.symbol }.toSet()
        return ShareMarketManager.getProductList().filter { it.enable != "0" && it.symbol !in watched }
    }
}
