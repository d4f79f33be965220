package cn.com.torrovo.profile.activity.pricealert.fragment

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.pricealtert.ProduceAlterData
import cn.com.torrovo.profile.activity.pricealert.activity.CreatePriceAlertActivityMain
import cn.com.torrovo.profile.activity.pricealert.viewmodel.PriceAlertsManageViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.FragmentPriceAlertsBinding

/**
 * One tab of the price alerts page. Index "0" lists the alerts of every group, index n the alerts
 * of the n-th group of the activity's list. A switch turns an alert on or off; a tap edits it.
 */
class PriceAlertsFragment : BaseMvvmBindingFragment<FragmentPriceAlertsBinding>() {

    private val viewModel by activityViewModels<PriceAlertsManageViewModel>()
    private val adapter = AlertAdapter()

    /** One row per alert, with the symbol it belongs to. */
    private class AlertRow(val symbol: String, val alert: ProduceAlterData)

    companion object {
        fun newInstance(index: String): PriceAlertsFragment = PriceAlertsFragment().apply {
            arguments = Bundle().apply { putString("index", index) }
        }
    }

    override fun initView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        adapter.addChildClickViewIds(R.id.switchEnable)
    }

    override fun initListener() {
        super.initListener()
        viewModel.priceAlertListLiveData.observe(viewLifecycleOwner) { groups ->
            val index = arguments?.getString("index")?.toIntOrNull() ?: 0
            val shown = if (index == 0) groups.orEmpty() else listOfNotNull(groups?.getOrNull(index - 1))
            adapter.setList(shown.flatMap { group ->
                group.list.orEmpty().flatMap { symbol ->
                    symbol.list.orEmpty().map { AlertRow(symbol.symbol.orEmpty(), it) }
                }
            })
        }
        adapter.setOnItemChildClickListener { _, _, position ->
            val row = adapter.getItemOrNull(position) ?: return@setOnItemChildClickListener
            // The switch has turned: the alert takes its new state, which is what is sent.
            row.alert.enable = if (row.alert.enable == "1") "0" else "1"
            viewModel.enableAndDisablePriceWarn(row.alert)
        }
        adapter.setOnItemClickListener { _, _, position ->
            val row = adapter.getItemOrNull(position) ?: return@setOnItemClickListener
            CreatePriceAlertActivityMain.start(requireContext(), row.symbol, true, row.alert)
        }
    }

    private class AlertAdapter : BaseQuickAdapter<AlertRow, BaseViewHolder>(R.layout.item_price_alert) {
        override fun convert(holder: BaseViewHolder, item: AlertRow) {
            holder.setText(R.id.tvSymbol, item.symbol)
            holder.setText(R.id.tvAlert, item.alert.getAlertName())
            holder.getView<androidx.appcompat.widget.SwitchCompat>(R.id.switchEnable).isChecked = item.alert.enable == "1"
        }
    }
}
