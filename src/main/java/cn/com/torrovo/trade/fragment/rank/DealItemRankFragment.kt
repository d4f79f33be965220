/*
 * Shows the symbols of one product group with live prices, for the group name passed to
 * newInstance. loadSymbols refills productList, which the adapter shares, from querySymbols.
 * Subclasses override querySymbols and onMsgEvent to list other symbols and react to more events.
 * Reloads come from initView, onParentRefresh and EventBus events, not from onResume. Between
 * onResume and onPause, AccountSessionManager updates redraw only the changed rows, and EventBus
 * stays registered from onCreate to onDestroy.
 */
package cn.com.torrovo.trade.fragment.rank

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.trade.activity.KLineActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AccountSessionListener
import unnamed.AccountSessionManager
import unnamed.BaseProductAdapter
import unnamed.FragmentDealItemRankBinding
import unnamed.ProductAdapter
import unnamed.RefreshableTab
import unnamed.ShareMarketManager
import unnamed.ToastUtils
import unnamed.ifNull

/**
 * One home ranking tab: the tradable symbols of one product group, with live prices. A tap opens
 * the symbol's chart.
 */
open class DealItemRankFragment : BaseMvvmBindingFragment<FragmentDealItemRankBinding>(),
    AccountSessionListener, RefreshableTab {

    /**
     * Protected so that subclasses can reload it. The adapter holds this same list, so it is
     * refilled in place.
     */
    protected val productList = ArrayList<ShareProductData>()
    protected var adapter: ProductAdapter? = null
    private var groupName: String = ""

    companion object {
        private const val KEY_GROUP_NAME = "group_name"

        fun newInstance(groupName: String?): DealItemRankFragment {
            return DealItemRankFragment().apply {
                arguments = Bundle().apply { putString(KEY_GROUP_NAME, groupName) }
            }
        }

        /** The names of the product groups of the current account, in server order. */
        fun getGroupList(): List<String?> = ShareMarketManager.getProductGroups().map { it.groupName }

        fun getTabTitle(context: Context, groupName: String): String =
            ShareMarketManager.getGroupDisplayName(context, groupName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument passes through ifNull, and querySymbols then matches the group
        // against that value.
        groupName = arguments?.getString(KEY_GROUP_NAME).ifNull()
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun initView() {
        adapter = ProductAdapter(requireContext(), productList, SpManager.getTradeSwitchMode())
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        adapter?.setOnItemClickListener(object : BaseProductAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val item = productList.getOrNull(position) ?: return
                // This check covers subclasses whose querySymbols keeps symbols with enable "0";
                // the base querySymbols already drops them.
                if (item.enable == "0") {
                    ToastUtils.showToast(getString(R.string.this_symbol_is_untradable))
                    return
                }
                openActivity(KLineActivity::class.java, Bundle().apply {
                    putString("param_product_name", item.symbol.ifNull())
                }, true)
            }
        })
        loadSymbols()
    }

    /** The symbols this tab lists. */
    protected open fun querySymbols(): List<ShareProductData> =
        ShareMarketManager.getProductGroups().firstOrNull { it.groupName == groupName }
            ?.symbolList?.filter { it.enable != "0" }.orEmpty()

    @SuppressLint("NotifyDataSetChanged")
    protected fun loadSymbols() {
        productList.clear()
        // For a group holding A (enable "1") and B (enable "0"), the base querySymbols gives [A].
        // A group name that matches no group gives an empty list, and the tab shows no rows.
        productList.addAll(querySymbols())
        adapter?.notifyDataSetChanged()
    }

    /**
     * Called through RefreshableTab by the parent screen. It rebuilds the list by reading
     * ShareMarketManager again.
     */
    override fun onParentRefresh() {
        loadSymbols()
    }

    override fun onAccountDataChanged() {
        // Only the rows whose quote changed are redrawn.
        productList.forEachIndexed { index, data ->
            if (data.refresh) {
                // Clearing the flag means each quote change redraws its row only once.
                data.refresh = false
                adapter?.notifyItemChanged(index)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Unregistering first leaves a single registration if onResume runs again. Unlike the
        // list, the rows' prices are only updated while resumed.
        AccountSessionManager.getInstance().unregister(this)
        AccountSessionManager.getInstance().register(this)
    }

    override fun onPause() {
        super.onPause()
        AccountSessionManager.getInstance().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMsgEvent(msg: String) {
        // Subclasses call super first and then handle their own events. The guard skips reloads
        // while the view is gone.
        when (msg) {
            "data_success_goods", "switch_account" -> if (view != null) loadSymbols()
            "trade_switch_mode_buysell", "trade_switch_mode_classic" -> adapter?.setViewMode(SpManager.getTradeSwitchMode())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
