/*
 * Loads the strategy's positions and fills the rows and the empty label. It also sets the display
 * switch from the showType value the server returns. The switch is visible only when "is_self" is
 * true. A user toggle stores 1 (on) or 0 (off) in the view model and sends it, and the next
 * position load checks the switch again from showType.
 */
package cn.com.torrovo.signals.stsignal.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.strategy.StrategyPositionListSymbolBean
import cn.com.torrovo.signals.stsignal.viewmodel.StStrategyDetailsPortfolioViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.FragmentStStrategyDetailsPortfolioBinding

/**
 * The portfolio tab of a strategy: the symbols it holds, with direction, daily change and profit.
 * On the owner's own page ("is_self") the owner chooses the column copiers see: daily change
 * (switch on) or profit (switch off).
 */
class StStrategyDetailsPortfolioFragment : BaseMvvmBindingFragment<FragmentStStrategyDetailsPortfolioBinding>() {

    private val viewModel by viewModels<StStrategyDetailsPortfolioViewModel>()
    private val adapter = SymbolAdapter()
    /**
     * The id is read from the arguments once, on first use; it is null if the arguments have none.
     */
    private val strategyId by lazy { arguments?.getString("strategy_id") }

    companion object {
        fun newInstance(strategyId: String?, isSelf: Boolean = false): StStrategyDetailsPortfolioFragment {
            return StStrategyDetailsPortfolioFragment().apply {
                arguments = Bundle().apply {
                    putString("strategy_id", strategyId)
                    putBoolean("is_self", isSelf)
                }
            }
        }
    }

    override fun initView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        // A missing "is_self" flag reads as false, so the switch stays hidden.
        binding.switchShowPortfolio.visibility =
            if (arguments?.getBoolean("is_self") == true) View.VISIBLE else View.GONE
    }

    override fun initData() {
        super.initData()
        viewModel.stStrategyPositionApi(strategyId)
    }

    override fun initListener() {
        super.initListener()
        binding.switchShowPortfolio.setOnCheckedChangeListener { button, checked ->
            if (!button.isPressed) return@setOnCheckedChangeListener
            // This must be set before the call, because the call receives only the strategy id.
            viewModel.portfolioShowIndex = if (checked) 1 else 0
            viewModel.strategyPositionSetPortfolioShowApi(strategyId)
        }
        viewModel.strategyPositionLiveData.observe(viewLifecycleOwner) { position ->
            val symbols = position?.symbolInfo.orEmpty()
            adapter.setList(symbols)
            // A null position or an empty symbol list shows the empty label.
            binding.tvEmpty.visibility = if (symbols.isEmpty()) View.VISIBLE else View.GONE
            // showType 1 turns the switch on; any other value, including null, turns it off.
            binding.switchShowPortfolio.isChecked = position?.showType == 1
        }
    }

    private class SymbolAdapter : BaseQuickAdapter<StrategyPositionListSymbolBean, BaseViewHolder>(R.layout.item_strategy_row) {
        override fun convert(holder: BaseViewHolder, item: StrategyPositionListSymbolBean) {
            // baseSymbol is used only when symbol is null.
            holder.setText(R.id.tvName, item.symbol ?: item.baseSymbol.orEmpty())
            holder.setText(R.id.tvValue, item.tradeAction.orEmpty())
            // The daily change and the profit share one cell, separated by two spaces.
            holder.setText(R.id.tvExtra, "${item.dailyChange.orEmpty()}  ${item.pnl.orEmpty()}")
        }
    }
}
