/*
 * Lets the user pick a platform, then one of its account types, then one of that type's
 * currencies, each from a bottom list built from the view model's platformList. The three picks
 * are kept as indexes and resolved through the nested lists by the derived getters. Changing a
 * parent pick resets its children to -1. showSelection writes all three labels and enables Next
 * only once a currency resolves. The list loads only on STEP_3, and Next saves the platform name,
 * type number and currency name.
 */
package cn.com.torrovo.page.user.asicOpenAccount.fragment

import androidx.fragment.app.activityViewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.account.QuestionOption
import cn.com.torrovo.page.user.asicOpenAccount.viewmodel.OpenAccoAsicViewModel
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import unnamed.CheckState
import unnamed.FragmentAsicStepThirdBinding
import unnamed.LabelProvider
import unnamed.OpenStep
import unnamed.OptionAdapter

/**
 * ASIC step 3: the trading platform, then one of its account types, then one of that type's
 * currencies. Next saves the three and the activity moves to step 4.
 */
class AsicStepThirdFragment : BaseMvvmBindingFragment<FragmentAsicStepThirdBinding>() {

    private val viewModel: OpenAccoAsicViewModel by activityViewModels()

    private val checkState = CheckState()

    private val optionAdapter by lazy { OptionAdapter() }

    private val optionDialog by lazy { BottomListDialog.Builder(requireActivity()).create() }

    // 选中的平台 / 账户类型 / 币种的下标，未选为 -1
    private var platformIndex = -1
    private var accountTypeIndex = -1
    private var currencyIndex = -1

    /**
     * getOrNull(-1) returns null, so an unset index makes this getter null and every getter below
     * it null too.
     */
    private val platform get() = viewModel.platformList.getOrNull(platformIndex)
    private val accountType get() = platform?.listPlatFormAccountType?.getOrNull(accountTypeIndex)
    private val currency get() = accountType?.listCurrency?.getOrNull(currencyIndex)

    override fun showLoadingDialog() {
        super.showLoadingDialog()
        // The request goes out only while the activity is on STEP_3. getPlatformAccountTypeApi
        // cancels its own earlier request.
        if (viewModel.currentStep == OpenStep.STEP_3) {
            viewModel.getPlatformAccountTypeApi()
        }
    }

    override fun getShowDelay(): Long = 0

    /**
     * The hints show whenever showSelection writes "" for an unresolved pick.
     */
    override fun initView() {
        binding.tvPlatform.hint = getString(R.string.platform)
        binding.tvAccountType.hint = getString(R.string.account_type)
        binding.tvCurrency.hint = getString(R.string.currency)
        // Next stays disabled until showSelection sees a currency.
        checkState.initState(false)
            .bindButton(binding.tvNext)
            .onClick { saveStepData() }
    }

    override fun initListener() {
        super.initListener()
        // Every reload discards earlier picks. Example: one platform with two types gives
        // platformIndex 0, accountTypeIndex -1 and currencyIndex -1, so Next stays disabled.
        viewModel.platformLoadedNotify.observe(this) {
            // A single platform, type or currency is chosen at once.
            platformIndex = if (viewModel.platformList.size == 1) 0 else -1
            // These run after platformIndex is set, so the platform getter already uses the new
            // index.
            accountTypeIndex = if (platform?.listPlatFormAccountType?.size == 1) 0 else -1
            currencyIndex = if (accountType?.listCurrency?.size == 1) 0 else -1
            showSelection()
        }
        binding.tvPlatform.setOnClickListener {
            showOptions(getString(R.string.platform), viewModel.platformList, platformIndex) {
                // Picking the same platform again keeps the type and currency. Picking another one
                // clears both.
                if (it != platformIndex) {
                    platformIndex = it
                    accountTypeIndex = -1
                    currencyIndex = -1
                }
            }
        }
        binding.tvAccountType.setOnClickListener {
            // With no platform the list is empty, so showOptions returns without opening a dialog.
            showOptions(getString(R.string.account_type), platform?.listPlatFormAccountType.orEmpty(), accountTypeIndex) {
                if (it != accountTypeIndex) {
                    accountTypeIndex = it
                    currencyIndex = -1
                }
            }
        }
        binding.tvCurrency.setOnClickListener {
            // Currency has no children to reset, so it is set directly.
            showOptions(getString(R.string.currency), accountType?.listCurrency.orEmpty(), currencyIndex) {
                currencyIndex = it
            }
        }
    }

    /**
     * The items are listed as options whose id is their index in [items].
     */
    private fun showOptions(title: String, items: List<LabelProvider?>, selected: Int, onSelected: (Int) -> Unit) {
        // An empty list opens nothing.
        if (items.isEmpty()) return
        // Each id is the item's index, so setSelectedId(selected) marks the current pick and the
        // clicked position maps straight back. Example: items [A, B] with selected 1 marks B. A
        // null item is listed with an empty label.
        val options = items.mapIndexed { index, item -> QuestionOption(index, item?.getShowItemValue().orEmpty(), null) }
        optionAdapter.setSelectedId(selected)
        optionAdapter.setList(options)
        optionAdapter.setOnItemClickListener { _, _, position ->
            onSelected(position)
            optionDialog.dismiss()
            // Labels and Next are refreshed after every pick, even when it is unchanged.
            showSelection()
        }
        optionDialog.setTitle(title)
        optionDialog.setAdapter(optionAdapter)
        optionDialog.show()
    }

    private fun showSelection() {
        binding.tvPlatform.text = platform?.getShowItemValue().orEmpty()
        binding.tvAccountType.text = accountType?.getShowItemValue().orEmpty()
        binding.tvCurrency.text = currency?.getShowItemValue().orEmpty()
        // A resolved currency implies its type and platform also resolve.
        checkState.update(currency != null)
    }

    private fun saveStepData() {
        // Next is enabled only with a resolved currency, so the "" and 0 fallbacks are not reached
        // from Next.
        viewModel.saveDataApi(
            mapOf(
                "apiVersion" to 1,
                "step" to "3",
                "tradingPlatform" to platform?.platFormName.orEmpty(),
                "accountType" to (accountType?.accountTypeNum ?: 0),
                "currency" to currency?.currencyName.orEmpty()
            )
        )
        // The step name comes from currentStep at tap time.
        viewModel.sensorsTrackClick()
    }
}
