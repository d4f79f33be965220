/*
 * Shows a list of loss orders for the user's trading accounts and lets the user pick one order to
 * apply a deposit coupon to. The coupon comes from the launching intent; initData2 asks the view
 * model for the account list, and the accounts observer picks an account and requests its orders.
 * Accounts with an mtsAccount use the trade list (tradeDataList, positionId) and set viewModel.st,
 * while other accounts use the order list (dataList, orderNo). Tapping a row keeps exactly one row
 * checked, and submit sends that row to useLossCoupon. On success the screen finishes with result
 * 5.
 */
package cn.com.torrovo.ui.deal.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.data.BaseBean
import cn.com.torrovo.data.depositcoupon.DepositCouponDetail
import cn.com.torrovo.data.depositcoupon.UserAccountData
import cn.com.torrovo.data.trade.LossOrdersBean
import cn.com.torrovo.ui.deal.viewmodel.LossOrderViewModel
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import unnamed.BottomListAdapter
import unnamed.LabelProvider
import unnamed.BaseTradeLossAdapter
import unnamed.ItemClickAdapter
import unnamed.LoadingDialog
import unnamed.LossOrderAdapter
import unnamed.ToastUtils
import unnamed.TradeLossHistoryAdapter
import unnamed.UserSession
import unnamed.ActivityLossOrderBinding
import unnamed.ifNull

/**
 * 待减亏历史订单页面
 */
class LossOrderActivity : BaseMvvmActivity<ActivityLossOrderBinding, LossOrderViewModel>() {

    /**
     * Both adapters are replaced each time getOrderListAdapter or getTradeListAdapter runs, so
     * these always point at the adapter currently attached to recyclerView.
     */
    private var orderAdapter: LossOrderAdapter? = null
    private var tradeAdapter: TradeLossHistoryAdapter? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Built on first access, which is the title bar back click. That click only becomes reachable
     * after the accounts observer shows the back icon, so accountList is already filled when the
     * dialog is built.
     */
    private val accountDialog: BottomListDialog? by lazy {
        createAccountDialog()
    }

    /**
     * Only sets couponBean when the extra is present; otherwise the view model keeps its own
     * value.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        intent?.extras?.apply {
            if (this.containsKey("currentCoupon")) {
                viewModel.couponBean =intent?.extras?.getSerializable("currentCoupon") as  DepositCouponDetail?
            }
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    fun dismissLoadingDialog() {
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    /**
     * The back icon is hidden until accounts load, because its click opens the account switcher.
     * The adapters set here have no click listeners; rows only become selectable once a list
     * observer rebuilds the adapter.
     */
    override fun initView() {
        binding.titleBar.setStartBackIconVisible(false)
        binding.titleBar.setBackClickListener { accountDialog?.show() }
        binding.emptyView.visibility = View.VISIBLE
        viewModel.socialTradingAccountText = getString(R.string.copy_trading_account)
        viewModel.initData()
        binding.titleBar.setTitle(viewModel.currentAccountName)
        binding.refreshLayout.setEnableRefresh(true)
        binding.recyclerView.layoutManager = WrapContentLinearLayoutManager(this)
        orderAdapter = LossOrderAdapter(this, viewModel.dataList,viewModel.currentCurrency)
        tradeAdapter = TradeLossHistoryAdapter(this, viewModel.tradeDataList)
        binding.recyclerView.adapter = orderAdapter
        observeLiveData()
    }

    /**
     * Keeps single selection. Example: row 2 checked, tap row 5: positionCheck becomes 2, row 2 is
     * cleared, row 5 is checked, and both rows redraw. Tapping the row that is already checked
     * returns, so a selection can't be undone by tapping.
     */
    private fun getOrderListAdapter() {
        binding.recyclerView.layoutManager = WrapContentLinearLayoutManager(this)
        orderAdapter = LossOrderAdapter(this, viewModel.dataList,viewModel.currentCurrency)
        binding.recyclerView.adapter = orderAdapter
        orderAdapter?.setOnItemClickListener(object : ItemClickAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                //没选中
                if (viewModel.dataList.getOrNull(position)?.checkState != true) {
                    var positionCheck = -1
                    // If nothing is checked, positionCheck stays -1, and getOrNull(-1) yields
                    // null, so nothing is cleared.
                    for ((i, bean) in viewModel.dataList.withIndex()) {
                        if (bean.checkState) {
                            positionCheck = i
                            break
                        }
                    }
                    viewModel.dataList.getOrNull(positionCheck)?.checkState = false
                    viewModel.dataList.getOrNull(position)?.checkState = true
                    orderAdapter?.notifyItemChanged(positionCheck)
                    orderAdapter?.notifyItemChanged(position)
                } else {
                    return
                }
            }
        })
    }

    /**
     * Same single-selection logic as getOrderListAdapter, applied to tradeDataList.
     */
    private fun getTradeListAdapter() {
        binding.recyclerView.layoutManager = WrapContentLinearLayoutManager(this)
        tradeAdapter = TradeLossHistoryAdapter(this, viewModel.tradeDataList)
        binding.recyclerView.adapter = tradeAdapter
        tradeAdapter?.setOnItemClickListener(object : BaseTradeLossAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                //没选中
                if (viewModel.tradeDataList.getOrNull(position)?.checkState != true) {
                    var positionCheck = -1
                    for ((i, bean) in viewModel.tradeDataList.withIndex()) {
                        if (bean.checkState) {
                            positionCheck = i
                            break
                        }
                    }
                    viewModel.tradeDataList.getOrNull(positionCheck)?.checkState = false
                    viewModel.tradeDataList.getOrNull(position)?.checkState = true
                    tradeAdapter?.notifyItemChanged(positionCheck)
                    tradeAdapter?.notifyItemChanged(position)
                } else {
                    return
                }

            }
        })
    }

    private fun observeLiveData() {
        // Account list result: builds accountList, chooses the current account, then starts
        // loading loss orders.
        viewModel.accountsLiveData.observe(this) {
            // A failure only hides the loading dialog; the back icon stays hidden.
            if (it.isFailure) {
                dismissLoadingDialog()
                return@observe
            }
            val bean = it.getOrNull() as UserAccountData? ?: return@observe
            if ("200" != bean.code) return@observe
            val currentAccount = UserSession.getAccountId()
            val currentAccountList = bean.data?.listAccount
            viewModel.accountList.clear()
            currentAccountList?.forEach {
                // Accounts without an mtsAccount are named by their accountId. The others get the
                // copy-trading label, and the list observers compare currentAccountName against
                // that label to choose which list to show.
                if (TextUtils.isEmpty(it.mtsAccount)) {
                    it.name = it.accountId
                } else {
                    //社交账户
                    it.name = getString(R.string.copy_trading_account)
                }
                viewModel.accountList.add(it)
            }
            // This is -1 when the session account isn't in the list. When logged in, the block
            // below overwrites it with 0.
            viewModel.currentSelect = viewModel.accountList.indexOfFirst { it.accountId == currentAccount }
            if (UserSession.isLoggedIn()) {
                // A logged-in user with no accounts gets a dialog that finishes the screen; no
                // orders are requested.
                if (viewModel.accountList.size <= 0) {
                    CenterActionDialog.CenterActionDialogBuilder(this@LossOrderActivity)
                        .setContent(getString(R.string.account_information_is_please_again_later))
                        .setSingleButton(true)
                        .setSingleButtonText(getString(R.string.confirm))
                        .setOnSingleButtonListener {
                            this.finish()
                        }
                        .build().show()
                    return@observe
                }
                // The first account in the list becomes the current one, and currentSelect
                // points at it.
                viewModel.accountList.getOrNull(0)?.let {
                    viewModel.currentSelect = 0
                    viewModel.currentAccount = it.accountId ?: ""
                    binding.titleBar.setTitle(it.showItemValue)
                    viewModel.currentAccountServiceId = it.serverId ?: ""
                    viewModel.currentAccountName = it.name ?: ""
                    viewModel.currentCurrency = it.currencyType.ifNull()
                }
            }
            // Runs whether or not the user is logged in. When not logged in, the current account
            // fields keep whatever initData set.
            viewModel.onRefreshLossOrders()
            binding.titleBar.setStartBackIconVisible(true)
        }
        // Loss order result: the loading dialog and the refresh spinner always stop, even on
        // failure. The list itself only changes on code "200".
        viewModel.lossOrdersLiveData.observe(this) {
            dismissLoadingDialog()
            binding.refreshLayout.finishRefresh(100)
            if (it.isFailure) return@observe
            val bean = it.getOrNull() as LossOrdersBean? ?: return@observe
            if ("200" != bean.code) return@observe
            val list = bean.obj
            viewModel.dataList.clear()
            // A null obj is treated as an empty list, so the empty view shows.
            viewModel.dataList.addAll(list ?: arrayListOf())
            binding.emptyView.visibility = if (list.isNullOrEmpty()) View.VISIBLE else View.GONE
            binding.contentView.visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
            // 非社交账户
            if (viewModel.currentAccountName != getString(R.string.copy_trading_account)) {
                getOrderListAdapter()
            }
        }
        // Trade loss result: a null list is treated as empty. This observer does not dismiss the
        // loading dialog.
        viewModel.tradeLossOrder.observe(this) {
            binding.refreshLayout.finishRefresh(100)
            viewModel.tradeDataList.clear()
            viewModel.tradeDataList.addAll(it ?: arrayListOf())
            binding.emptyView.visibility = if (it.isNullOrEmpty()) View.VISIBLE else View.GONE
            binding.contentView.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (viewModel.currentAccountName == getString(R.string.copy_trading_account)) {
                getTradeListAdapter()
            }
        }
        // Coupon use result: a resultCode other than "00000000" shows the server message and keeps
        // the screen open.
        viewModel.userCouponLiveData.observe(this) {
            dismissLoadingDialog()
            if (it.isFailure) return@observe
            val bean = it.getOrNull() as BaseBean? ?: return@observe
            if ("00000000" != bean.resultCode) {
                ToastUtils.showToast(bean.msgInfo)
                return@observe
            }
            CenterActionDialog.CenterActionDialogBuilder(this@LossOrderActivity)
                .setContent(getString(R.string.rescue_your_losses_successfully))
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.confirm))
                .setOnSingleButtonListener {
                    // Result code 5 tells the caller the coupon was applied before the screen
                    // closes.
                    this@LossOrderActivity.setResult(5)
                    finish()
                }
                .build().show()
        }
        // Lets the view model drive the shared loading dialog.
        viewModel.loadingChange.showDialog.observe(this) {
            if (it) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        }
    }

    /**
     * st chooses which list to read: trade rows send positionId, order rows send orderNo, and each
     * sends its profit. With no checked row, a toast is shown and no request is made.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        if (v?.id == R.id.tvSubmit) {
            if (viewModel.st) {
                val orderBean = viewModel.tradeDataList.find { it.checkState } ?: run {
                    ToastUtils.showToast(getString(R.string.please_select_the_order))
                    return
                }
                showLoadingDialog()
                viewModel.useLossCoupon(orderBean.positionId, orderBean.profit)
            } else {
                val orderBean = viewModel.dataList.find { it.checkState } ?: run {
                    ToastUtils.showToast(getString(R.string.please_select_the_order))
                    return
                }
                showLoadingDialog()
                viewModel.useLossCoupon(orderBean.orderNo, orderBean.profit)
            }

        }
    }

    /**
     * Starts the account request that accountsLiveData delivers to observeLiveData.
     */
    override fun initData2() {
        super.initData2()
        viewModel.initAccountList()
    }

    /**
     * Creates the dialog once and reuses it. It is not shown while the activity is finishing or
     * destroyed, so no window is opened for an activity that is going away.
     */
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        if (loadingDialog?.isShowing != true) {
            if (isFinishing || isDestroyed) {
                return
            }
            if (loadingDialog?.isShowing == false) {
                loadingDialog?.show()
            }
        }
    }

    /**
     * Pull-to-refresh always calls onRefreshLossOrders, whatever st is.
     */
    override fun onAfterInit() {
        super.onAfterInit()
        binding.tvSubmit.setOnClickListener(this)
        binding.refreshLayout.setOnRefreshListener {
            viewModel.onRefreshLossOrders()
        }
    }

    /**
     * Builds the account switcher from accountList. Picking a different account copies its fields
     * into the view model and reloads the matching list; picking the current one does nothing.
     */
    private fun createAccountDialog(): BottomListDialog? {
        val adapter by lazy {
            BottomListAdapter<LabelProvider>()
        }
        adapter.setList(viewModel.accountList)
        // If currentSelect is -1 or out of range, getOrNull gives null and no row is highlighted.
        adapter.selectedValue = adapter.data.getOrNull(viewModel.currentSelect)?.showItemValue
        adapter.setOnItemClickListener { _, _, position ->
            if (position == viewModel.currentSelect) return@setOnItemClickListener
            viewModel.currentSelect = position
            adapter.selectedValue = adapter.data.getOrNull(position)?.showItemValue
            adapter.notifyDataSetChanged()
            // If the row isn't a UserAccountData.Account, the cast yields null; only the title and
            // currentSelect change, and no reload happens.
            val account = viewModel.accountList.getOrNull(position) as? UserAccountData.Account
            binding.titleBar.setTitle(account?.name.ifNull())
            account?.let {
                viewModel.currentAccount = it.accountId ?: ""
                viewModel.currentAccountServiceId = it.serverId ?: ""
                viewModel.currentAccountName = it.name ?: ""
                viewModel.currentCurrency = it.currencyType.ifNull()
                // Copy-trading accounts set st before loading, so that a later submit reads
                // tradeDataList.
                if (!it.mtsAccount.isNullOrEmpty()) {//社交账户
                    viewModel.st = true
                    viewModel.getTradeLossOrder(it.mtsAccount.ifNull())
                } else {
                    showLoadingDialog()
                    viewModel.st = false
                    viewModel.onRefreshLossOrders()
                }
            }
            // accountDialog is already initialized by the time a row can be clicked, so this
            // dismisses the same dialog instance.
            accountDialog?.dismiss()
        }

        return BottomListDialog.Builder(this)
            .setTitle(getString(R.string.switch_account))
            .setAdapter(adapter)
            .create()
    }
}
