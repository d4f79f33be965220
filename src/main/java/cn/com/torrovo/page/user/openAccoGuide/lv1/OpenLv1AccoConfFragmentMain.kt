/*
 * Shows three linked grids, for platform, account type and currency, filled from the platform list
 * in the activity-shared OpenLv1ViewModel. Choosing a platform refills the types and picks the
 * first one; choosing a type refills the currencies and picks the first one; every change rebuilds
 * openAccountData from the three adapters' selected positions. Subclasses supply the two tip
 * adapters. The wallet checkbox writes withWallet, and Next moves to tab 2 only once a currency is
 * chosen.
 */
package cn.com.torrovo.page.user.openAccoGuide.lv1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.base.fragment.BaseFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.OpenAccountData
import cn.com.torrovo.data.account.PlatFormAccountDataOld
import cn.com.torrovo.page.user.openAccoGuide.OpenAccoGuideBaseActivity
import cn.com.torrovo.page.user.openAccoGuide.lv1.vm.OpenLv1ViewModel
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import unnamed.AccountTypeSelectAdapter
import unnamed.AccountTypeTipAdapter
import unnamed.CurrencySelectAdapter
import unnamed.FragmentOpenLv1AccoConfBinding
import unnamed.PlatformSelectAdapter

/**
 * Lv1 step two, the account configuration: the trading platform, the account type of that
 * platform and the currency of that type, and whether a crypto wallet opens with the account. The
 * choice goes to the shared view model for the declaration step.
 */
abstract class OpenLv1AccoConfFragmentMain : BaseFragment() {

    /**
     * Inflated on first use and kept for the fragment's life; onCreateView returns its root.
     */
    val binding: FragmentOpenLv1AccoConfBinding by lazy {
        FragmentOpenLv1AccoConfBinding.inflate(layoutInflater)
    }

    // 与宿主及其他步骤共用
    private val viewModel: OpenLv1ViewModel by lazy {
        // Activity scope, so this step and the other Lv1 steps read and write the same model.
        ViewModelProvider(requireActivity()).get(OpenLv1ViewModel::class.java)
    }

    /**
     * Holds the last list from the view model, so adapter positions map straight to platforms.
     */
    private val platforms = mutableListOf<PlatFormAccountDataOld.Obj>()
    private val platformAdapter = PlatformSelectAdapter()
    private val typeAdapter = AccountTypeSelectAdapter()
    private val currencyAdapter = CurrencySelectAdapter()

    /**
     * Built on the first tip tap and reused for both tip titles.
     */
    private val tipDialog: BottomListDialog by lazy { BottomListDialog.Builder(requireActivity()).create() }

    // 平台说明
    abstract val tipList: AccountTypeTipAdapter

    // 账户类型说明（随所选平台变化）
    abstract fun createTipBeans(): AccountTypeTipAdapter?

    companion object {
        // The flag is saved as an argument and read when the platform list arrives; a null flag
        // reads as false.
        fun newInstance(isSelectedCopyTrading: Boolean?): OpenLv1AccoConfFragment {
            return OpenLv1AccoConfFragment().apply {
                arguments = bundleOf("isSelectedCopyTrading" to isSelectedCopyTrading)
            }
        }
    }

    /**
     * Returns the live list and adapter, not copies.
     */
    fun platformList(): List<PlatFormAccountDataOld.Obj> = platforms

    fun platformAdapter(): PlatformSelectAdapter = platformAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun initView() {
        super.initView()
        // Platforms and account types use two columns, currencies four.
        binding.rvPlatform.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.rvPlatform.adapter = platformAdapter
        binding.rvAccountType.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.rvAccountType.adapter = typeAdapter
        binding.rvCurrency.layoutManager = GridLayoutManager(requireContext(), 4)
        binding.rvCurrency.adapter = currencyAdapter
        // The checkbox shows only when SpManager allows a wallet; while hidden it never fires, so
        // withWallet keeps whatever value it had.
        binding.cbWallet.visibility = if (SpManager.isEligibleForWallet()) View.VISIBLE else View.GONE
    }

    override fun initListener() {
        super.initListener()
        // Each new list resets the whole selection.
        viewModel.platformListLiveData.observe(this) { list ->
            platforms.clear()
            platforms.addAll(list)
            platformAdapter.setList(platforms)
            // Copy trading opened from the guide starts on the copy-trading platform, otherwise on
            // the first one.
            val copyTrading = arguments?.getBoolean("isSelectedCopyTrading", false) == true
            // Matches "mts" without regard to case; in [MT4, MTS] the start is 1, and with no
            // match indexOfFirst gives -1, which the coerce turns into 0.
            val start = if (copyTrading) platforms.indexOfFirst { "mts".equals(it.platFormName, true) } else 0
            selectPlatform(start.coerceAtLeast(0))
        }
        // Taps run the same cascade as the first load.
        platformAdapter.setOnItemClickListener { _, _, position -> selectPlatform(position) }
        typeAdapter.setOnItemClickListener { _, _, position -> selectAccountType(position) }
        currencyAdapter.setOnItemClickListener { _, _, position ->
            currencyAdapter.selectedPosition = position
            currencyAdapter.notifyDataSetChanged()
            updateOpenAccountData()
        }
        // Written straight to the view model; nothing observes it here.
        binding.cbWallet.setOnCheckedChangeListener { _, isChecked -> viewModel.withWallet = isChecked }
        binding.tvPlatformTitle.setOnClickListener { showTips(getString(R.string.platform), tipList) }
        // The type glossary is built again on each tap, since it follows the selected platform.
        binding.tvAccountTypeTitle.setOnClickListener { showTips(getString(R.string.glossary), createTipBeans()) }
        binding.tvNext.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        // The answer comes back through the platformListLiveData observer set in initListener.
        viewModel.getPlatFormAccountTypeCurrency()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Next does nothing, and shows nothing, until the shared data holds a non-empty currency.
        if (v.id == R.id.tvNext && viewModel.openAccountData.value?.currency?.isNotEmpty() == true) {
            (activity as? OpenAccoGuideBaseActivity<*>)?.selectTab(2)
        }
    }

    private fun showTips(title: String, adapter: AccountTypeTipAdapter?) {
        // No dialog opens when there are no tips to show.
        if (adapter == null || adapter.data.isEmpty()) return
        tipDialog.setTitle(title)
        tipDialog.setAdapter(adapter)
        tipDialog.showDialog()
    }

    private fun selectPlatform(position: Int) {
        platformAdapter.selectedPosition = position
        platformAdapter.notifyDataSetChanged()
        // Null types are dropped; a position with no platform gives an empty type list, and
        // selectAccountType(0) then empties the currencies too.
        typeAdapter.setList(platforms.getOrNull(position)?.listPlatFormAccountType.orEmpty().filterNotNull())
        selectAccountType(0)
    }

    private fun selectAccountType(position: Int) {
        typeAdapter.selectedPosition = position
        typeAdapter.notifyDataSetChanged()
        currencyAdapter.setList(typeAdapter.data.getOrNull(position)?.listCurrency.orEmpty())
        // Every type change starts again from the first currency.
        currencyAdapter.selectedPosition = 0
        currencyAdapter.notifyDataSetChanged()
        updateOpenAccountData()
    }

    private fun updateOpenAccountData() {
        // getOrNull lets empty lists give null fields; a type with no currencies leaves currency
        // null, which keeps Next blocked.
        viewModel.openAccountData.value = OpenAccountData(
            platform = platforms.getOrNull(platformAdapter.selectedPosition)?.platFormName,
            accountType = typeAdapter.data.getOrNull(typeAdapter.selectedPosition)?.accountTypeNum,
            currency = currencyAdapter.data.getOrNull(currencyAdapter.selectedPosition)?.currencyName
        )
    }
}
