package cn.com.torrovo.trade.fragment.managesymbols

import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareProductData
import unnamed.FragmentNewMySymbolsBinding
import unnamed.ShareMarketManager

/**
 * The "My symbols" tab of the watchlist manager: the symbols in the watchlist, each with a delete
 * action that removes it on the server.
 */
class NewMySymbolsFragment : ManageSymbolsTabFragment<FragmentNewMySymbolsBinding>(R.string.delete, 0) {

    override val recyclerView get() = binding.recyclerView

    /** The watchlist as it is now. */
    override fun symbols(): List<ShareProductData> = ShareMarketManager.getOptionalList().toList()
}
