package cn.com.torrovo.trade.fragment.market

import android.os.Bundle
import cn.com.torrovo.data.init.ShareProductData
import unnamed.ShareMarketManager

/**
 * One group tab of the watchlist: the watchlist symbols whose group is the key given to
 * newInstance.
 */
class WatchlistItemFragment : WatchlistAllItemFragment() {

    companion object {
        private const val KEY_GROUP = "group_key"

        fun newInstance(key: String?): WatchlistItemFragment = WatchlistItemFragment().apply {
            arguments = Bundle().apply { putString(KEY_GROUP, key) }
        }
    }

    override fun querySymbols(): List<ShareProductData> {
        val key = arguments?.getString(KEY_GROUP)
        return ShareMarketManager.getOptionalList().filter { it.groupTitle == key }
    }
}
