package cn.com.torrovo.trade.fragment.managesymbols

import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.FragmentNewAddSymbolsBinding
import unnamed.ShareMarketManager
import unnamed.WatchlistUpdater

/**
 * The "Add symbols" tab of the watchlist manager: the tradable symbols not yet in the watchlist,
 * each with an add action.
 */
class NewAddSymbolsFragment : BaseMvvmBindingFragment<FragmentNewAddSymbolsBinding>() {

    private val adapter = NewMySymbolsFragment.ManageSymbolAdapter(R.string.add)

    override fun initView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        adapter.addChildClickViewIds(R.id.tvAction)
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        refreshData()
    }

    override fun initListener() {
        super.initListener()
        adapter.setOnItemChildClickListener { _, _, position ->
            val item = adapter.getItemOrNull(position) ?: return@setOnItemChildClickListener
            WatchlistUpdater.syncWatchlist(1, arrayListOf(item))
        }
    }

    /** Shows the tradable symbols that the watchlist lacks. */
    fun refreshData() {
        if (view == null) return
        val watched = ShareMarketManager.getOptionalList().map { it.symbol }.toSet()
        adapter.setList(ShareMarketManager.getProductList().filter { it.enable != "0" && it.symbol !in watched })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msg: String) {
        if (msg == "optional_product_list_update") refreshData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
}
