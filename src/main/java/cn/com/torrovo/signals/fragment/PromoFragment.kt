/*
 * Loads the promotion events once the view exists and again on each pull to refresh, with load
 * more turned off. The adapter is built around promoList itself, so loadPromoEvents fills that
 * list in place and notifies instead of passing a new one. A tap looks the event up by position,
 * opens its jump target and sends an App_PromoPage_Click event carrying the event name.
 */
package cn.com.torrovo.signals.fragment

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.discover.PromoEventData
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.FragmentPromoBinding
import unnamed.ListUtils
import unnamed.NavigationTarget
import unnamed.PromoAdapter
import unnamed.SensorsTracker

/**
 * Promo tab (non-ST tab bar): the promotion events from listPromoEvents. A tap opens the event's
 * jump target.
 */
class PromoFragment : BaseMvvmBindingFragment<FragmentPromoBinding>() {

    private val promoList = ArrayList<PromoEventData>()
    /**
     * Lazy because requireContext needs the fragment attached; first used in initView.
     */
    private val promoAdapter by lazy { PromoAdapter(requireContext(), promoList) }

    override fun initView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = promoAdapter
        binding.refreshLayout.setEnableLoadMore(false)
    }

    override fun initData() {
        super.initData()
        loadPromoEvents()
    }

    override fun initListener() {
        super.initListener()
        binding.refreshLayout.setOnRefreshListener { loadPromoEvents() }
        promoAdapter.setOnItemClickListener(object : PromoAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int) {
                // An out-of-range position gives null and the tap is ignored.
                val data = ListUtils.getOrNull(promoList, pos) as PromoEventData? ?: return
                NavigationTarget.openJumpPage(requireActivity(), data.appJumpDefModel)
                SensorsTracker.track("App_PromoPage_Click", JSONObject().apply {
                    put("promo_name", data.eventsName ?: "")
                })
            }
        })
    }

    private fun loadPromoEvents() {
        viewLifecycleOwner.lifecycleScope.launch {
            // A thrown error becomes null and is handled below like a refusal.
            val result = runCatching { ApiClient.networkApi().listPromoEvents() }.getOrNull()
            // runCatching also catches the cancellation when the view is destroyed, so the view is
            // checked before binding is touched.
            if (view == null) return@launch
            binding.refreshLayout.finishRefresh()
            // On a refusal or error the indicator stops and the events already shown stay.
            if (result?.isSuccess() != true) return@launch
            promoList.clear()
            promoList.addAll(result.data?.obj.orEmpty())
            promoAdapter.notifyDataSetChanged()
        }
    }
}
