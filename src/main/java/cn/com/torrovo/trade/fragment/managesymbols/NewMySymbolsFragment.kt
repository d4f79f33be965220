package cn.com.torrovo.trade.fragment.managesymbols

import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.init.ShareProductData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.FragmentNewMySymbolsBinding
import unnamed.ShareMarketManager
import unnamed.WatchlistUpdater

/**
 * The "My symbols" tab of the watchlist manager: the symbols in the watchlist, each with a delete
 * action that removes it on the server.
 */
class NewMySymbolsFragment : BaseMvvmBindingFragment<FragmentNewMySymbolsBinding>() {

    private val adapter = ManageSymbolAdapter(R.string.delete)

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
            WatchlistUpdater.syncWatchlist(0, arrayListOf(item))
        }
    }

    /** Shows the watchlist as it is now. */
    fun refreshData() {
        if (view == null) return
        adapter.setList(ShareMarketManager.getOptionalList().toList())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msg: String) {
        if (msg == "optional_product_list_update") refreshData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /** One row per symbol: its name and an action whose text is actionTextRes. */
    class ManageSymbolAdapter(private val actionTextRes: Int) :
        BaseQuickAdapter<ShareProductData, BaseViewHolder>(R.layout.item_manage_symbol) {
        override fun convert(holder: BaseViewHolder, item: ShareProductData) {
            holder.setText(R.id.tvSymbol, item.symbol.orEmpty())
            holder.setText(R.id.tvAction, context.getString(actionTextRes))
        }
    }
}
