/*
 * initView copies the strategy id and offer id from the arguments into the fragment-scoped view
 * model. initData then asks for the strategy's top details. The ids must already be in the view
 * model when stStrategyDetailTopApi is called. Whatever strategyDetailTopLiveData delivers is
 * drawn into the text fields.
 */
package cn.com.torrovo.signals.stsignal.fragment

import android.os.Bundle
import androidx.fragment.app.viewModels
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.strategy.StrategyBean
import cn.com.torrovo.signals.stsignal.viewmodel.StStrategyDetailsViewModel
import unnamed.FragmentStStrategyDetailsOverviewBinding

/**
 * The overview tab of a strategy: name, return, win rate, copiers, profit share and description,
 * loaded for the strategy (and offer) given to newInstance.
 */
class StStrategyDetailsOverviewFragment : BaseMvvmBindingFragment<FragmentStStrategyDetailsOverviewBinding>() {

    private val viewModel by viewModels<StStrategyDetailsViewModel>()

    companion object {
        // offerId defaults to null, and that null is stored under "offer_id" and passed on to the
        // view model.
        fun newInstance(strategyId: String?, offerId: String? = null): StStrategyDetailsOverviewFragment {
            return StStrategyDetailsOverviewFragment().apply {
                arguments = Bundle().apply {
                    putString("strategy_id", strategyId)
                    putString("offer_id", offerId)
                }
            }
        }
    }

    override fun initView() {
        viewModel.strategyId = arguments?.getString("strategy_id")
        viewModel.offerId = arguments?.getString("offer_id")
    }

    override fun initData() {
        super.initData()
        viewModel.stStrategyDetailTopApi()
    }

    override fun initListener() {
        super.initListener()
        viewModel.strategyDetailTopLiveData.observe(viewLifecycleOwner) { showStrategy(it) }
    }

    /**
     * A null strategy blanks every text field and shows "0" copiers.
     */
    private fun showStrategy(strategy: StrategyBean?) {
        binding.tvStrategyName.text = strategy?.strategyName.orEmpty()
        binding.tvReturnRate.text = strategy?.returnRate.orEmpty()
        binding.tvWinRate.text = strategy?.winRate.orEmpty()
        // A missing copier count shows as 0.
        binding.tvCopiers.text = (strategy?.copiers ?: 0).toString()
        binding.tvProfitShareRatio.text = strategy?.profitShareRatio.orEmpty()
        binding.tvDescription.text = strategy?.description.orEmpty()
    }
}
