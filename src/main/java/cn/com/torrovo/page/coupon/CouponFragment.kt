/*
 * Shows one tab of a coupon list and sends a tapped coupon to the action that its type and the
 * user's account state call for. The list comes from CouponViewModel and is bound to the adapter
 * through observeListData. Pull-to-refresh and several events run getCouponList again. When a
 * coupon is used and the activity-wide CouponManagerViewModel has no account type yet, the
 * fragment sets awaitingAccountType and asks the manager to query it. It then carries on in
 * handleAccountType once the success event arrives on the manager's event flow. handleAccountType
 * either shows an open-account dialog, logs out, or hands off to navigateByCouponType, whose
 * activation outcome comes back on this fragment's own event flow.
 */
package cn.com.torrovo.page.coupon

import android.content.Intent
import unnamed.DensityUtil.dp
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmFragment
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.account.MT4AccountTypeObj
import cn.com.torrovo.data.depositcoupon.DepositCouponDetail
import cn.com.torrovo.page.coupon.couponUse.CouponDetailActivity
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.ui.deal.activity.LossOrderActivity
import cn.com.torrovo.widget.NoDataView
import cn.com.torrovo.widget.dialog.CenterActionDialog
import kotlinx.coroutines.launch
import unnamed.CouponAdapter
import unnamed.DividerItemDecoration
import org.greenrobot.eventbus.EventBus
import unnamed.FragmentFormBinding
import unnamed.NavigationTarget
import unnamed.ToastUtils
import unnamed.UrlConfig
import unnamed.collectFlow
import unnamed.dp2px
import unnamed.observeListData

class CouponFragment : BaseMvvmFragment<FragmentFormBinding, CouponViewModel>() {
    /**
     * Scoped to the activity, so its cached account type and its event flow are shared by every
     * coupon tab; this is why each tab needs its own awaitingAccountType flag.
     */
    private val managerViewModel: CouponManagerViewModel by activityViewModels()

    /**
     * Tab type read from the arguments that newInstance sets, falling back to 0 when absent; tab 0
     * is the only one that allows long-click use.
     */
    private val type by lazy { arguments?.getInt("type") ?: 0 }

    // Set when this tab asked for the account type, so only this tab handles the result.
    private var awaitingAccountType = false

    /**
     * Built lazily so requireContext runs only after the fragment is attached. PREVENT_WHEN_EMPTY
     * stops the RecyclerView from restoring scroll state before any items have loaded.
     */
    private val adapter by lazy {
        CouponAdapter(type).apply {
            emptyView = NoDataView(requireContext()).apply {
                setHintMessage(getString(R.string.no_coupon))
            }
            setHasStableIds(true)
            stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        }
    }

    private val itemDecoration by lazy {
        DividerItemDecoration(
            width = 12.dp,
            height = 20.dp,
            endSpace = 12.dp
        )
    }

    override fun initListener() {
        super.initListener()
        // onLoadComplete reports whether the first load was empty, then clears isFirst so later
        // refreshes do not report again.
        viewModel.uiListLiveData.observeListData(
            owner = viewLifecycleOwner,
            adapter = adapter,
            refreshLayout = binding.refreshLayout,
            onLoadComplete = {
                if (viewModel.isFirst) {
                    viewModel.isFirst = false
                    viewModel.sensorsTrack(adapter.items.isNotEmpty())
                }
            },
        )
        lifecycleScope.launch {
            managerViewModel.eventFlow.collectFlow {
                if (it !is DataEvent) return@collectFlow
                when (it.tag) {
                    "EVENT_GET_ACCOUNTTYPEDATA_SUCCESS" -> {
                        // Another tab may have started the same query, and without this check
                        // every tab would act on the shared result.
                        if (!awaitingAccountType) return@collectFlow
                        awaitingAccountType = false
                        // If the manager still has no account type, the event is dropped, and the
                        // flag has already been cleared.
                        val accountTypeObj = managerViewModel.accountTypeObj ?: return@collectFlow
                        // The coupon travels as the event's data and is passed on only when it is
                        // a DepositCouponDetail.
                        if (it.data is DepositCouponDetail) {
                            handleAccountType(it.data, accountTypeObj)
                        }
                    }

                    "EVENT_USERCOUPON_EXCHANGE_SUCCESS" -> {
                        viewModel.getCouponList()
                    }

                    "EVENT_RESUME_REFRESH" -> {
                        viewModel.getCouponList()
                    }
                }
            }
        }

        lifecycleScope.launch {
            viewModel.eventFlow.collectFlow {
                if (it !is DataEvent) return@collectFlow
                when (it.tag) {
                    "EVENT_COUPON_ACTIVATE" -> {
                        // The activation event carries a Pair of a string and an ApiResponse; any
                        // other payload is ignored.
                        if (it.data !is Pair<*, *>) {
                            return@collectFlow
                        }
                        // The string is passed on as msg, which showActivateDialog matches against
                        // "9", "11" and "12".
                        val msg = it.data.first as String?
                        val res = it.data.second as ApiResponse<*>
                        showActivateDialog(msg, res)
                    }
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        viewModel.getCouponList()
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        viewModel.type = type
    }

    override fun initView() {
        // Load-more is off, so the list arrives in one request and a refresh reloads all of it.
        binding.refreshLayout.setEnableLoadMore(false)
        binding.refreshLayout.setOnRefreshListener {
            viewModel.getCouponList()
        }
        binding.recyclerView.addItemDecoration(itemDecoration)
        binding.recyclerView.adapter = adapter

        // Clicks are dispatched by child view id, and getOrNull makes a position that no longer
        // exists after a reload do nothing.
        adapter.setItemClick { _, v, position ->
            when (v.id) {
                R.id.tvButton -> {
                    // isClickButton is true only on this path, and only this path can open the
                    // release dialog.
                    handleCouponUse(adapter.items.getOrNull(position) ?: return@setItemClick, true)
                }

                R.id.tvDetails -> { // Details
                    NewHtmlActivity.startPage(
                        requireContext(),
                        adapter.items.getOrNull(position)?.infoUrl ?: "",
                        getString(R.string.deposit_coupon)
                    )
                    viewModel.sensorsButtonTrack("Terms&Conditions")
                }
            }
        }
        // Long-click passes isClickButton false, so a coupon that would take the release path does
        // nothing here.
        adapter.setItemLongClick { _, _, position ->
            if (type != 0) return@setItemLongClick
            handleCouponUse(adapter.items.getOrNull(position) ?: return@setItemLongClick, false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reports on every resume, including the first, in addition to the first-load report
        // above.
        viewModel.sensorsTrack(adapter.items.isNotEmpty())
    }

    /**
     * The checks run in order and the first match returns. For example, status "2" with couponType
     * "6" shows the release dialog from the button but does nothing on long-click. Status "4", a
     * requiredLots that is non-null and non-zero (say 0.5), or status "0" (a toast) also stop
     * here. Everything else needs the account type: a cached value goes straight to
     * handleAccountType, otherwise a query is started and its success event continues the flow.
     */
    private fun handleCouponUse(currentCoupon: DepositCouponDetail, isClickButton: Boolean) {
        if (currentCoupon.userCouponStatus == "2" && (currentCoupon.couponType == "1" || currentCoupon.couponType == "6" || currentCoupon.couponType == "10")) {
            if (isClickButton) {
                showReleaseDialog(currentCoupon)
                viewModel.sensorsButtonTrack("Release")
            }
            return
        }
        if (currentCoupon.userCouponStatus == "4") {
            return
        }
        if (currentCoupon.requiredLots != null && currentCoupon.requiredLots != 0.0) {
            return
        }
        if ("0" == currentCoupon.userCouponStatus) {
            ToastUtils.showToast(getString(R.string.the_voucher_can_find_tcs))
            return
        }
        if (managerViewModel.accountTypeObj == null) {
            // The flag is set before the query so that this tab accepts the success event
            // collected in initListener.
            awaitingAccountType = true
            managerViewModel.queryStAccountType(currentCoupon, true, true)
        } else {
            val accountTypeObj = managerViewModel.accountTypeObj ?: return // 理论上不存在
            handleAccountType(currentCoupon, accountTypeObj)
            // "Use" is tracked only on the cached path, not when the flow resumes after the query.
            viewModel.sensorsButtonTrack("Use")
        }
    }

    /**
     * Branches on applyTpe first, and only the else branch looks at status. applyTpe 2, 8 or 9
     * navigates, while 1 and 3 show the open-account dialog. For example, applyTpe 4 with status 5
     * shows the dialog for couponType "5" but navigates for couponType "12". Any other status in
     * the else branch shows the dialog.
     */
    private fun handleAccountType(
        currentCoupon: DepositCouponDetail?,
        accountTypeObj: MT4AccountTypeObj
    ) {
        // The coupon goes in as Serializable; only the LossOrderActivity and CouponDetailActivity
        // routes use this bundle.
        val bundle = Bundle().apply {
            putSerializable("currentCoupon", currentCoupon)
        }
        when (accountTypeObj.applyTpe) {
            1 -> {
                showOpenAccountDialog(accountTypeObj)
            }

            2 -> {
                navigateByCouponType(currentCoupon, bundle)
            }

            3 -> {
                showOpenAccountDialog(accountTypeObj)
            }

            6 -> {
                // Posts a plain string on the default EventBus, then closes the host activity.
                EventBus.getDefault().post("logout_account")
                requireActivity().finish()
            }

            8, 9 -> {
                navigateByCouponType(currentCoupon, bundle)
            }

            else -> {
                when {
                    accountTypeObj.status == 5 -> {
                        if ("5" == currentCoupon?.couponType) {
                            showOpenAccountDialog(accountTypeObj)
                        } else {
                            navigateByCouponType(currentCoupon, bundle)
                        }
                    }

                    else -> {
                        showOpenAccountDialog(accountTypeObj)
                    }
                }
            }
        }
    }

    /**
     * Types "1", "6" and "10" open the profit-sharing web page, and "5" starts LossOrderActivity
     * with request code 5. "9", "11" and "12" ask for confirmation before activating. Anything
     * else, including a null coupon, opens CouponDetailActivity with the bundle.
     */
    private fun navigateByCouponType(currentCoupon: DepositCouponDetail?, bundle: Bundle) {
        when {
            currentCoupon?.couponType == "1" || currentCoupon?.couponType == "6" || currentCoupon?.couponType == "10" -> {
                NewHtmlActivity.startPage(getContext(), UrlConfig.getProfitSharingUrl())
            }

            currentCoupon?.couponType == "5" -> {
                startActivityForResult(
                    Intent(
                        context,
                        LossOrderActivity::class.java
                    ).putExtras(bundle), 5
                )
            }

            currentCoupon?.couponType == "9" || currentCoupon?.couponType == "11" || currentCoupon?.couponType == "12" -> {
                var couponName = ""
                var couponMsg = ""
                when (currentCoupon.couponType) {
                    "9" -> {
                        couponName = getString(R.string.loss_protection)
                        couponMsg = getString(R.string.coupon_msg_loss_protection)
                    }

                    "11" -> {
                        couponName = getString(R.string.commission_fee)
                        couponMsg = getString(R.string.coupon_msg_commission_fee)
                    }

                    "12" -> {
                        couponName = getString(R.string.profit_booster)
                        couponMsg = getString(R.string.coupon_msg_profit_booster)
                    }
                }
                // Confirming only requests activation; the outcome is shown later, when
                // EVENT_COUPON_ACTIVATE arrives on viewModel.eventFlow.
                val confirmCallback: (View) -> Unit = {
                    viewModel.usercouponActivateCoupon(currentCoupon)
                }
                CenterActionDialog.CenterActionDialogBuilder(requireActivity())
                    .setTitle(couponName)
                    .setContent(couponMsg)
                    .setStartText(getString(R.string.cancel))
                    .setEndText(getString(R.string.confirm))
                    .setOnEndListener {
                        confirmCallback.invoke(it)
                    }
                    .build()
                    .show()
            }

            else -> {
                openActivity(CouponDetailActivity::class.java, bundle)
            }
        }
    }

    /**
     * The release dialog has no title, and its end button requests the release without reloading
     * the list here.
     */
    private fun showReleaseDialog(currentCoupon: DepositCouponDetail) {
        val confirmClick: (View) -> Unit = {
            viewModel.usercouponReleaseCoupon(currentCoupon)
        }
        CenterActionDialog.CenterActionDialogBuilder(requireActivity())
            .setContent(getString(R.string.is_the_release_after_the_deposit_order))
            .setOnEndListener {
                confirmClick.invoke(it)
            }
            .build()
            .show()
    }

    /**
     * On success the title is the success line plus a newline and the name for msg "9", "11" or
     * "12"; any other msg leaves that line with an empty message. On failure the title is replaced
     * and the message comes from res.message(). The button reads close on success and confirm on
     * failure, and either one reloads the list.
     */
    private fun showActivateDialog(msg: String?, res: ApiResponse<*>) {
        var title = getString(R.string.activation_successful) + "\n"
        var message = ""
        var bTxt = getString(R.string.confirm)
        if (res.isSuccess) {
            bTxt = getString(R.string.close)
            when (msg) {
                "9" -> {
                    title += getString(R.string.loss_protection)
                    message = getString(R.string.coupon_success_msg_loss_protection)
                }

                "11" -> {
                    title += getString(R.string.commission_fee)
                    message = getString(R.string.coupon_success_msg_commission_fee)
                }

                "12" -> {
                    title += getString(R.string.profit_booster)
                    message = getString(R.string.coupon_success_msg_profit_booster)
                }
            }
        } else {
            title = getString(R.string.activation_failed)
            message = res.message()
        }
        val confirmCallback: (View) -> Unit = {
            viewModel.getCouponList()
        }
        CenterActionDialog.CenterActionDialogBuilder(requireActivity())
            .setTitle(title)
            .setContent(message)
            .setSingleButton(true)
            .setSingleButtonText(bTxt)
            .setOnSingleButtonListener {
                confirmCallback.invoke(it)
            }
            .build()
            .show()
    }

    /**
     * The single button shows the in-progress hint when applyTpe is 0, a value that reaches here
     * only through the else branch of handleAccountType; otherwise it opens the account guide.
     */
    private fun showOpenAccountDialog(accountTypeObj: MT4AccountTypeObj) {
        val singleBtnClick: (View) -> Unit = {
            // An application that is still in progress only gets a hint
            if (accountTypeObj.applyTpe == 0) {
                ToastUtils.showToast(getString(R.string.your_account_application_processed))
            } else {
                NavigationTarget.openAccountGuide(
                    context = requireContext(),
                    accountType = accountTypeObj
                )
            }
        }
        CenterActionDialog.CenterActionDialogBuilder(requireActivity())
            .setContent(getString(R.string.your_coupons_will_opened))
            .setSingleButton(true)
            .setSingleButtonText(getString(R.string.open_live_account))
            .setOnSingleButtonListener {
                singleBtnClick.invoke(it)
            }
            .build()
            .show()
    }

    companion object {

        /**
         * Stores the tab type in the arguments, where the lazy type property reads it, so the
         * value survives the fragment being recreated.
         */
        fun newInstance(type: Int): CouponFragment {
            val bundle = Bundle().apply {
                putInt("type", type)
            }
            return CouponFragment().apply {
                arguments = bundle
            }
        }
    }
}
