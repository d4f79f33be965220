package cn.com.torrovo.signals.stsignal.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.signals.stsignal.viewmodel.StStrategyDetailsAgentLinkViewModel
import unnamed.FragmentStStrategyDetailsAgentLinkBinding

/**
 * The agent-link tab of a strategy page for an introducing broker: the application form until an
 * agent link exists, then its result. The two child pages share this fragment's view model.
 */
class StStrategyDetailsAgentLinkFragment : BaseMvvmBindingFragment<FragmentStStrategyDetailsAgentLinkBinding>() {

    private val viewModel by viewModels<StStrategyDetailsAgentLinkViewModel>()

    companion object {
        fun newInstance(strategyId: String?): StStrategyDetailsAgentLinkFragment {
            return StStrategyDetailsAgentLinkFragment().apply {
                arguments = Bundle().apply { putString("strategy_id", strategyId) }
            }
        }
    }

    override fun initView() {
        viewModel.strategyId = arguments?.getString("strategy_id")
    }

    override fun initData() {
        super.initData()
        viewModel.getLiveAccountApi()
    }

    override fun initListener() {
        super.initListener()
        viewModel.submitLoadLiveData.observe(viewLifecycleOwner) { agentLink ->
            if (agentLink == null) {
                showChild(StStrategyDetailsAgentLinkApplyFragment())
            } else {
                showChild(StStrategyDetailsAgentLinkResultFragment())
            }
        }
        if (childFragmentManager.findFragmentById(R.id.flContainer) == null) {
            showChild(StStrategyDetailsAgentLinkApplyFragment())
        }
    }

    private fun showChild(fragment: Fragment) {
        val current = childFragmentManager.findFragmentById(R.id.flContainer)
        if (current != null && current.javaClass == fragment.javaClass) return
        childFragmentManager.beginTransaction().replace(R.id.flContainer, fragment).commitAllowingStateLoss()
    }

    /** The page's next button submits the application while the form is shown. */
    fun clickNextButton() {
        (childFragmentManager.findFragmentById(R.id.flContainer) as? StStrategyDetailsAgentLinkApplyFragment)?.submitApply()
    }
}
