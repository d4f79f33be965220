package cn.com.torrovo.trade.fragment.managesymbols

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.init.ShareProductData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.WatchlistUpdater

/**
 * A tab of the watchlist manager: a list of symbols, each with one action ([actionTextRes]) that
 * changes the watchlist on the server ([syncType] 1 adds, 0 removes); the list follows the
 * watchlist.
 */
abstract class ManageSymbolsTabFragment<VB : ViewBinding>(
    actionTextRes: Int,
    private val syncType: Int,
) : BaseMvvmBindingFragment<VB>() {

    private val adapter = ManageSymbolAdapter(actionTextRes)

    /** The tab's list view. */
    protected abstract val recyclerView: RecyclerView

    /** The symbols the tab shows now. */
    protected abstract fun symbols(): List<ShareProductData>

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        adapter.addChildClickViewIds(R.id.tvAction)
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        refreshData()
    }

    override fun initListener() {
        super.initListener()
        adapter.setOnItemChildClickListener { _, _, position ->
            val item = adapter.getItemOrNull(position) ?: return@setOnItemChildClickListener
            WatchlistUpdater.syncWatchlist(syncType, arrayListOf(item))
        }
    }

    fun refreshData() {
        if (view == null) return
        adapter.setList(symbols())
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
