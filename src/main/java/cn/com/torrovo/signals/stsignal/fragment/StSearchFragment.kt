/*
 * Builds a tabbed pager of StSearchItemFragment pages whose tab set depends on the "type"
 * argument. With "top" it shows two tabs, shows root1 and turns off swiping. Any other type hides
 * root1 and adds a third symbols tab. Each tab selection is written to the activity-scoped
 * viewModel.selectTab, and in "search" mode onResume moves the pager back to that index.
 */
package cn.com.torrovo.signals.stsignal.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.signals.stsignal.viewmodel.StSignalSearchViewModel
import unnamed.FragmentStSearchBinding
import unnamed.IndicatorStyle
import unnamed.TabHelper

class StSearchFragment : BaseMvvmBindingFragment<FragmentStSearchBinding>() {


    /**
     * Scoped to the activity, so selectTab outlives this fragment and is shared with other
     * fragments of the same activity.
     */
    val viewModel: StSignalSearchViewModel by activityViewModels()

    companion object {
        private const val ARG_TYPE = "type"

        fun newInstance(type: String): StSearchFragment {
            val args = Bundle().apply {
                putString(ARG_TYPE, type)
            }
            return StSearchFragment().apply { arguments = args }
        }
    }

    private val fragmentType: String by lazy {
        // A missing argument bundle or key falls back to "top" layout and behaviour.
        arguments?.getString(ARG_TYPE) ?: "top"
    }


    override fun initView() {
        binding.root1.visibility = if (fragmentType == "top") View.VISIBLE else View.GONE
        setupTabs()
    }

    private fun setupTabs() {
        val title = if (fragmentType == "top") {
            listOf(getString(R.string.strategies), getString(R.string.signal_providers))
        } else {
            listOf(getString(R.string.strategies), getString(R.string.signal_providers), getString(R.string.symbols))
        }
        

        // Page i is built from title i, so pages and tabs stay aligned by index.
        val fragments = title.map { StSearchItemFragment.newInstance(fragmentType, it) }

        if (fragmentType == "top") {
            // In "top" mode pages change only through tab taps.
            binding.vp.isUserInputEnabled = false
        }

        TabHelper.setupViewPager(
            binding.vp,
            fragments.toMutableList(),
            title,
            childFragmentManager,
            this
        )

        TabHelper.bindTabLayout(
            binding.tabLayout,
            binding.vp,
            title,
            IndicatorStyle.LINE_INDICATOR
        ) { index ->
            viewModel.selectTab = index
        }
    }

    override fun onResume() {
        super.onResume()
        if (fragmentType == "search"){
            // Only "search" restores the stored tab; "top" always reopens at its default page.
            binding.vp.setCurrentItem(viewModel.selectTab)

        }
    }

}
