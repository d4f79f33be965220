/*
 * Lists the funding records of the chosen type under a header that names the type and opens the
 * type dialog. The view model owns both the type list and the records; this fragment only observes
 * three LiveData values. A change to typeList reloads only when the selected typeName differs from
 * loadedType. fundingList fills the adapter and the empty view, and loadError swaps in the
 * connection text. initData makes the first load with whatever type the view model holds.
 */
package cn.com.torrovo.history.ui

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.history.adapter.FundingHistoryAdapter
import cn.com.torrovo.history.viewmodel.FundingHistoryViewModel
import unnamed.HistoryFundingMainBinding

/**
 * The funding history tab: the deposits, withdrawals, transfers and other money movements of the
 * account, filtered by type in [BottomFundingTypeDialog]. Picking another type closes the dialog
 * and loads the records anew.
 */
open class HistoryFundingFragmentMain : BaseMvvmBindingFragment<HistoryFundingMainBinding>() {

    private val viewModel: FundingHistoryViewModel by viewModels()

    /**
     * Built lazily on first use in initView, when the activity is attached. It takes a fixed
     * colour and the overridable getTextColor().
     */
    private val adapter by lazy {
        FundingHistoryAdapter(ContextCompat.getColor(requireActivity(), R.color.c00c79c), getTextColor())
    }

    /**
     * Built with this fragment's own view model instance, the same one whose typeList is observed
     * below.
     */
    private val typeDialog: BottomFundingTypeDialog by lazy {
        BottomFundingTypeDialog.BottomFundingTypeDialogBuilder(requireActivity(), viewModel).build()
    }

    /** The type the shown records were loaded for; "" is "All". */
    private var loadedType = ""

    override fun initView() {
        binding.tvType.text = getString(R.string.all)
        binding.tvType.setOnClickListener { typeDialog.show() }
        binding.recyclerView.layoutManager = WrapContentLinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
    }

    override fun initListener() {
        viewModel.typeList.observe(viewLifecycleOwner) { types ->
            val selected = types.firstOrNull { it.selected } ?: return@observe
            binding.tvType.text = selected.typeUIName
            // loadedType starts as "", which is the typeName of "All". So the first emission with
            // All selected does not repeat initData's load, while picking "deposit" differs and
            // reloads.
            if (selected.typeName != loadedType) {
                loadedType = selected.typeName
                typeDialog.dismiss()
                viewModel.loadFundingHistory()
            }
        }
        // Each emission replaces the whole list. An empty result shows the no-records text,
        // overwriting any earlier connection-error text.
        viewModel.fundingList.observe(viewLifecycleOwner) { list ->
            adapter.submitList(list.toMutableList())
            binding.tvEmpty.text = getString(R.string.no_records_found)
            binding.tvEmpty.isVisible = list.isEmpty()
        }
        // Only true touches the empty view. After a successful load, false is set just before
        // fundingList, and that observer then decides the empty view.
        viewModel.loadError.observe(viewLifecycleOwner) { failed ->
            if (failed) {
                binding.tvEmpty.text = getString(R.string.slow_or_no_internet_connection)
                binding.tvEmpty.isVisible = true
            }
        }
    }

    /**
     * Uses the selected type's typeName, or "" (All) while the type list has not been built.
     */
    override fun initData() {
        viewModel.loadFundingHistory()
    }

    /**
     * The colour of an amount below zero (money out).
     */
    open fun getTextColor(): Int = ContextCompat.getColor(requireActivity(), R.color.ce35728)
}
