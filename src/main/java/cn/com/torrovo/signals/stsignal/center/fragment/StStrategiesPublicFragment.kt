/*
 * Shows one tab of a strategy list and routes taps on each card's child views to sharing, glossary
 * popups, web pages, the create-and-edit screen, or view-model calls that delist, publish or
 * create a strategy. The tab index comes from the fragment arguments, and several click branches
 * use it to pick the action a button triggers. List data enters only through updateList. Results
 * from the view model and from the edit screen go back as integer codes posted to the
 * activity-scoped StSignalCenterViewModel's refresh LiveData.
 */
package cn.com.torrovo.signals.stsignal.center.fragment

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmFragment
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.data.strategy.StrategyBean
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.signals.stsignal.activity.StCreateAndEditStrategyActivity
import cn.com.torrovo.signals.stsignal.activity.StStrategyDetailsActivityMain
import cn.com.torrovo.signals.stsignal.center.vm.StSignalCenterViewModel
import cn.com.torrovo.signals.stsignal.center.vm.StStrategiesViewModel
import cn.com.torrovo.widget.NoDataView
import cn.com.torrovo.widget.dialog.BottomInfoListDialog
import cn.com.torrovo.widget.dialog.BottomSelectListDialog
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog
import unnamed.AnalyticsTracker
import unnamed.DensityUtil
import unnamed.DividerItemDecoration
import unnamed.FragmentStStrategiesPublicBinding
import unnamed.ShareHelper
import unnamed.StStrategiesAdapter
import unnamed.ThemeUtils
import unnamed.ToastUtils
import unnamed.UrlConfig
import unnamed.UserSession
import unnamed.ifNull
import unnamed.setOnItemChildClickListenerNoRepeat
import androidx.activity.result.contract.ActivityResultContracts

class StStrategiesPublicFragment : BaseMvvmFragment<FragmentStStrategiesPublicBinding, StStrategiesViewModel>() {
    /**
     * Lazy, so the adapter takes the value tabType has on first access; reading it before
     * onRestoreData has run would build it with tab 0.
     */
    val adapter by lazy { createAdapter() }
    /**
     * Built once and reused by showInfoList, so each glossary tap only swaps its title and rows.
     */
    private val infoListDialog by lazy {
        BottomInfoListDialog.BottomInfoListDialogBuilder(requireActivity())
            .build()
    }
    /**
     * Shared with the host activity, so refresh codes posted here reach every observer of that
     * activity-level view model.
     */
    private val signalCenterViewModel by activityViewModels<StSignalCenterViewModel>()
    /**
     * Registered as a property initializer, because AndroidX requires result launchers to be
     * registered before the fragment reaches STARTED.
     */
    private val activityResultLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A missing intent or extra falls back to 0, so a plain RESULT_OK still posts
                // refresh code 0.
                when (result.data?.getIntExtra("type", 0) ?: 0) {
                    0 -> {
                        signalCenterViewModel.refreshStrategyListLiveData.setValue(0)
                    }

                    1 -> {
                        signalCenterViewModel.refreshStrategyListLiveData.setValue(1)
                    }

                    // Result type 2 maps to refresh code 3, not 2; any other type posts nothing.
                    2 -> {
                        signalCenterViewModel.refreshStrategyListLiveData.setValue(3)
                    }
                }
            }
        }

    companion object {
        /**
         * Stores the tab index in arguments so it survives fragment re-creation, where constructor
         * parameters would not.
         */
        fun newInstance(tabType: Int) = StStrategiesPublicFragment().apply {
            arguments = Bundle().apply {
                putInt("tabType", tabType)
            }
        }
    }

    private var tabType = 0

    override fun onRestoreData(savedInstanceState: Bundle?) {
        // An absent argument or key leaves the tab at 0.
        tabType = arguments?.getInt("tabType", 0) ?: 0
    }

    override fun initView() {
        initRecyclerView()
    }

    fun initRecyclerView() {
        binding.recyclerView.adapter = adapter
        adapter.addChildClickViewIds(
            R.id.ivShare,
            R.id.tvActiveCopiersKey,
            R.id.tvHistoricalPayoutKey,
            R.id.tvUnpaidAmountKey,
            R.id.tvEdit,
            R.id.tvDelistOrPublic,
            R.id.tvMore
        )
        // Looks the bean up with getOrNull, so a position outside the current data, such as after
        // a list change, ignores the tap.
        adapter.setOnItemChildClickListenerNoRepeat { _, view, position ->
            val bean = adapter.data.getOrNull(position) ?: return@setOnItemChildClickListenerNoRepeat

            when (view.id) {
                R.id.ivShare -> {
                    // Sharing needs a logged-in user; otherwise the login screen opens and nothing
                    // is shared or logged.
                    if (!UserSession.isLoggedIn()) {
                        openActivity(LoginActivity::class.java)
                        return@setOnItemChildClickListenerNoRepeat
                    }
                    // The cast assumes the host is an AppCompatActivity and throws
                    // ClassCastException if it is not.
                    ShareHelper.shareStrategy(
                        requireActivity() as AppCompatActivity,
                        bean.strategyId,
                        bean.strategyName,
                        bean.strategyNo,
                        bean.avatar)
                    AnalyticsTracker.logEvent("ct_profile_sp_center_share_btn_click")
                }

                R.id.tvActiveCopiersKey -> {
                    // One glossary sheet with three term and definition rows, shown under the
                    // strategy title.
                    showInfoList(arrayListOf(
                        HintLocalData(
                            getString(R.string.active_copiers),
                            getString(R.string.the_amount_of_copiers_the_strategy)
                        ),
                        HintLocalData(
                            getString(R.string.copy_aum),
                            getString(R.string.the_sum_of_equities_this_strategy)
                        ),
                        HintLocalData(
                            getString(R.string.historical_payout),
                            getString(R.string.glossary_signal_provider_3)
                        )
                    ), getString(R.string.strategy))
                }

                R.id.tvHistoricalPayoutKey, R.id.tvUnpaidAmountKey -> {
                    // Tab 2 ignores taps on both payout labels.
                    if (tabType == 2) {
                        return@setOnItemChildClickListenerNoRepeat
                    }
                    // The key type is String? with Any? values to match the map parameter of
                    // startPage.
                    val map = mutableMapOf<String?, Any?>(
                        "strategyId" to bean.strategyId.ifNull()
                    )

                    NewHtmlActivity.startPage(requireContext(), UrlConfig.getProfitSharingUrl(), null, map)
                    AnalyticsTracker.logEvent("ct_sp_center_historical_payout_btn_click")
                }

                R.id.tvEdit -> {
                    // Tabs 0 and 1 open the editor in "edit_open" mode, and every other tab uses
                    // "edit_draft". The result comes back to activityResultLauncher and becomes a
                    // refresh code.
                    if (tabType == 0 || tabType == 1) {
                        activityResultLauncher.launch(
                            StCreateAndEditStrategyActivity.createIntent(
                                requireContext(),
                                "edit_open",
                                bean
                            )
                        )
                    } else {
                        activityResultLauncher.launch(
                            StCreateAndEditStrategyActivity.createIntent(
                                requireContext(),
                                "edit_draft",
                                bean
                            )
                        )
                    }
                }

                R.id.tvDelistOrPublic -> {
                    when (tabType) {
                        0 -> {
                            // Delisting on tab 0 waits for confirmation; the view-model call runs
                            // only from the end button.
                            CenterActionDialog.CenterActionDialogBuilder(requireActivity())
                                .setTitle(getString(R.string.confirm_delist))
                                .setContent(getString(R.string.all_offers_of_but_all_to_proceed))
                                .setStartText(getString(R.string.cancel))
                                .setEndText(getString(R.string.confirm))
                                .setOnEndListener {
                                    viewModel.stDelistStrategyApi(bean.strategyId.ifNull())
                                }.build().show()
                        }

                        1 -> {
                            // Tab 1 publishes at once, with no confirmation.
                            viewModel.stPublishStrategyApi(bean.strategyId.ifNull())
                        }

                        2 -> {
                            // Tab 2 validates the bean on the client first and calls
                            // createStrategyApi with the whole bean, not only its id.
                            if (isPublishable(bean)) {
                                viewModel.createStrategyApi(bean)
                            }
                        }
                    }
                }

                R.id.tvMore -> {
                    showManageMenu(bean)
                }
            }
        }
    }

    /**
     * Checks that the strategy has all fields required for publishing; shows a toast otherwise.
     */
    fun isPublishable(data: StrategyBean): Boolean {
        // Blank or null name, source account or payment account, or a null or empty offers list,
        // fails the check. For example, a bean with a name and both accounts but offers = []
        // returns false and shows the toast.
        if (data.strategyName.isNullOrBlank() ||
            data.sourceAccount.isNullOrBlank() ||
            data.paymentAccount.isNullOrBlank() ||
            data.offers.isNullOrEmpty()
        ) {
            ToastUtils.showToast(getString(R.string.please_complete_all_before_publishing))
            return false
        }
        return true
    }

    private fun showInfoList(list: List<HintLocalData>, title: String) {
        // Reuses the lazy dialog, so its content is replaced before each show.
        infoListDialog.setTitle(title).setDataList(list)
            .show()
    }

    fun showManageMenu(bean: StrategyBean) {
        BottomSelectListDialog.Builder(requireActivity())
            .setTitle(requireContext().getString(R.string.manage_strategy))
            .setItemType(1)
            .setDataList(
                arrayListOf(
                    getString(R.string.profit_sharing_statement),
                    getString(R.string.strategy_homepage)
                )
            )
            .setOnItemClickListener {
                // Stays at its initial value if the dialog reports an index other than 0 or 1, and
                // the analytics event below is still logged.
                var event = ""
                when (it) {
                    0 -> {
                        event = "Profit_sharing_statement"
                        // Unlike the payout-label path, this map also passes stUserId.
                        val map = mutableMapOf<String?, Any?>(
                            "strategyId" to bean.strategyId.ifNull(),
                            "stUserId" to UserSession.getStUserId()
                        )

                        NewHtmlActivity.startPage(requireContext(), UrlConfig.getProfitSharingUrl(), null, map)
                    }

                    1 -> {
                        event = "Strategy_homepage"

                        StStrategyDetailsActivityMain.startActivity(
                            requireContext(),
                            bean.strategyId,
                            offerId = bean.offerId
                        )
                    }
                }

                // One event name covers both menu rows; the Menu bundle entry tells them apart.
                AnalyticsTracker.logEvent("ct_sp_center_manage_menu_btn_click", Bundle().apply {
                    putString("Menu", event)
                })
            }.build().show()
    }

    override fun onAfterInit() {
        // Observers use the fragment itself as lifecycle owner, so they stop delivering once it is
        // destroyed.
        viewModel.getPublishStrategySuccessLiveData().observe(this) {
            CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(requireActivity())
                .setLottieIcon(R.raw.lottie_dialog_ok)
                .setTitle(getString(R.string.publish_successful))
                .setContent(getString(R.string.strategy_published_successfully_the_be_copied))
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.ok))
                .setOnSingleButtonListener {
                    // The refresh code is posted only when the user presses the button; the dialog
                    // cannot be dismissed by touching outside.
                    signalCenterViewModel.refreshStrategyListLiveData.setValue(1)
                }
                .setDismissOnTouchOutside(false)
                .build().showDialog()
        }

        viewModel.getDelistStrategyLiveData().observe(this) {
            // A successful delist posts code 2 straight away, with no dialog.
            signalCenterViewModel.refreshStrategyListLiveData.setValue(2)
        }

        // This and the next two observers each show a single-button notice with fixed text and
        // post no refresh code.
        viewModel.getPublishStrategy10583LiveData().observe(this) {
            CenterActionDialog.CenterActionDialogBuilder(requireActivity())
                .setContent(getString(R.string.the_upper_limit_private_you_the_limit))
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.ok))
                .build().show()
        }

        viewModel.getPublishStrategy10585LiveData().observe(this) {
            CenterActionDialog.CenterActionDialogBuilder(requireActivity())
                .setContent(getString(R.string.you_have_a_strategies_same_time))
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.ok))
                .build().show()
        }

        viewModel.getPublishStrategy11026LiveData().observe(this) {
            CenterActionDialog.CenterActionDialogBuilder(requireActivity())
                .setContent(getString(R.string.at_least_one_offer_this_strategy))
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.ok))
                .build().show()
        }
    }

    /**
     * Update list data
     */
    fun updateList(list: List<StrategyBean>) {
        // Returns early once the view is gone, since binding and requireContext would not be
        // usable then.
        if (isViewDestroyed()) {
            return
        }
        // Builds the adapter lazily here if nothing has read it yet.
        adapter.setList(list)
        // Adds the divider only on the first call; without this check each update would stack
        // another decoration and widen the gap.
        if (binding.recyclerView.itemDecorationCount == 0) {
            // An 8dp divider whose colour comes from the theme attribute.
            binding.recyclerView.addItemDecoration(
                DividerItemDecoration(
                    DensityUtil.dp2px(8),
                    0,
                    ThemeUtils.getAttrColor(requireContext(), R.attr.color_c0a1e1e1e_c0affffff)
                )
            )
        }
    }


    /**
     * Creates the list adapter with its empty view
     */
    private fun createAdapter() =
        StStrategiesAdapter(tabType).apply {
            // The NoDataView appears when the list passed to setList is empty.
            setEmptyView(
                NoDataView(requireContext()).apply {
                    setHintMessage(getString(R.string.no_records_found))
                }
            )
        }
}
