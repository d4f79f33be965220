/*
 * Renders one KYC tier list, chosen by the "type" argument ("standard" by default, or "plus"). The
 * adapter is seeded with placeholder levels, 1 to 3 for standard and 11 for any other type. It is
 * then refilled from the matching LiveData of the view model shared with KycAuthActivity. Tapping
 * level 12 opens the prompt screen, and any other level starts KycVerifyHelper with a parameter
 * map. Each resume passes the type to sensorsTrack.
 */
package cn.com.torrovo.profile.activity.kycAuth

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.account.PrimaryDependOnLevel
import cn.com.torrovo.page.user.sumsub.SumsubPromptActivity
import cn.com.torrovo.util.KycVerifyHelper
import unnamed.DensityUtil
import unnamed.DividerItemDecoration
import unnamed.FragmentKycAuthBinding
import unnamed.KycLevelAdapter
import unnamed.orIfNull

class KycAuthFragment : BaseMvvmBindingFragment<FragmentKycAuthBinding>() {
    /**
     * Activity-scoped, so both tabs and the activity share one instance and one set of LiveData.
     */
    val viewModel: KycAuthViewModel by activityViewModels()
    private val type:String by lazy {
        // A missing argument makes the fragment behave as the standard tab.
        arguments?.getString("type") ?: "standard"
    }

    companion object{
        fun newInstance(type:String):KycAuthFragment{
            val bundle = Bundle()
            bundle.putString("type",type)
            val kycAuthFragment = KycAuthFragment()
            kycAuthFragment.arguments = bundle
            return kycAuthFragment
        }
    }

    override fun initListener() {
        super.initListener()
        // Both fragments observe both sources, and the type check makes each one accept only its
        // own list.
        viewModel.statusStandard.observe(this) {
            if (type == "standard") {
                adapter.setItems(it)
            }
        }

        viewModel.statusPlus.observe(this) {
            if (type == "plus") {
                adapter.setItems(it)
            }
        }
    }

    override fun initView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(DividerItemDecoration(DensityUtil.dp2px(0), DensityUtil.dp2px(30)))
        // nextLevel stays empty for levels of 3 or below; for example, level 5 sends nextLevel "5"
        // and specialLevel "5", while level 2 sends nextLevel "" and specialLevel "2".
        adapter.setOnLevelClick { level, plusStatus ->
            when (level) {
                12 -> {
                    SumsubPromptActivity.start(requireContext(), "")
                }
                else -> {
                    KycVerifyHelper.startVerify(
                        requireActivity(),
                        mapOf("code" to "1",
                            "nextLevel" to if (level.orIfNull(0) > 3) level.orIfNull(0).toString() else "",
                            "specialLevel" to level.orIfNull(0).toString())
                    )
                }
            }
        }
    }

    /**
     * Built on first access and reads type, so the arguments must already be set; newInstance sets
     * them before the fragment is shown.
     */
    val adapter by lazy {
        KycLevelAdapter().apply {
                when(type){
                    "standard"->{
                        setItems(listOf(
                            PrimaryDependOnLevel(level = 1),
                            PrimaryDependOnLevel(level = 2),
                            PrimaryDependOnLevel(level = 3)
                        ))
                    }
                    else -> {
                        setItems(listOf(PrimaryDependOnLevel(level = 11)))
                    }
                }

                // Set before initView attaches the adapter, because RecyclerView rejects changing
                // stable ids once an observer is registered.
                setHasStableIds(true)
                // Scroll-state restoration waits until the adapter has items.
                stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
            }
    }

    override fun onResume() {
        super.onResume()
        viewModel.sensorsTrack(type)
    }
}
