/*
 * Lets the user choose a trading account and one losing order, then submits that order for loss
 * rescue. All shared state lives in LossOrderViewModel: the account list and selected position,
 * the account fields, and the two order lists that the adapters display. initData requests the
 * account list. Its observer picks an account and requests loss orders, and the order observers
 * refill a list and may swap the RecyclerView adapter. Submitting reads the one checked item from
 * whichever list applies. The rescue observer then ends the screen with result code 5.
 */
package cn.com.selnorix.ui.deal.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.common.view.popup.BottomSelectPopup
import cn.com.selnorix.data.BaseBean
import cn.com.selnorix.data.depositcoupon.DepositCouponDetail
import cn.com.selnorix.data.depositcoupon.UserAccountData
import cn.com.selnorix.data.trade.LossOrdersBean
import cn.com.selnorix.data.trade.TradeLossHistoryBean
import unnamed.AccountPopupAdapter
import unnamed.LossOrderAdapter
import unnamed.LossOrderViewModel
import unnamed.ActivityLossOrderBinding
import unnamed.UserSession
import unnamed.RefreshEvent
import unnamed.ToastUtils
import unnamed.TradeLossAdapter

/**
 * @Description: 亏单救赎
 */
class LossOrderActivity : BaseActivity() {
    /**
     * Rebuilt by initLossOrderList each time a loss-order result arrives while lossOrderType
     * differs from the copy-trading label.
     */
    private var lossOrderAdapter: LossOrderAdapter? = null
    private var tradeLossAdapter: TradeLossAdapter? = null
    /**
     * Inflated lazily; its first access is setContentView in onCreate, so views exist before any
     * init method touches them.
     */
    private val binding: ActivityLossOrderBinding by lazy { ActivityLossOrderBinding.inflate(layoutInflater) }

    /**
     * Scoped to this activity, so the lists and selection persist across configuration changes for
     * as long as this activity's ViewModelStore is kept.
     */
    private val viewModel: LossOrderViewModel by lazy { ViewModelProvider(this).get(LossOrderViewModel::class.java) }

    /**
     * Built on first access, normally the ivEnd click. The adapter gets viewModel.accountList and
     * accountPos as they are at that moment. If accountPos is -1, getOrNull yields null and the
     * selected title is null.
     */
    private val accountPopup: BottomSelectPopup? by lazy {
        val popupAdapter by lazy { AccountPopupAdapter(selectable = false) }
        popupAdapter.setList(viewModel.accountList)
        popupAdapter.setSelectTitle((popupAdapter.data.getOrNull(viewModel.accountPos) as UserAccountData.Account?)?.getShowItemValue())
        // Clicking the already selected position does nothing, so no reload and no loading dialog.
        popupAdapter.setOnItemClickListener { _, _, position ->
            if (position != viewModel.accountPos) {
                showLoadingDialog()
                viewModel.accountPos = position
                popupAdapter.setSelectTitle((popupAdapter.data.getOrNull(position) as UserAccountData.Account?)?.getShowItemValue())
                popupAdapter.notifyDataSetChanged()
                val account: UserAccountData.Account? =
                    viewModel.accountList.getOrNull(position) as? UserAccountData.Account
                // The label falls back to an empty string when the position has no account; the
                // view-model fields are then left unchanged.
                binding.tvAccount.text = account?.name ?: ""
                if (account != null) {
                    viewModel.accountId = account.accountId ?: ""
                    viewModel.serverName = account.serverId ?: ""
                    viewModel.name = account.name ?: ""
                    // An empty mtsAccount marks a plain account: lossRescue becomes false and loss
                    // orders are requested. A non-empty one sets lossRescue true and requests
                    // account rescue data instead.
                    if (TextUtils.isEmpty(account.mtsAccount)) {
                        viewModel.lossRescue = false
                        viewModel.requestLossOrders()
                    } else {
                        viewModel.lossRescue = true
                        viewModel.requestAccountRescue()
                    }
                }
                accountPopup?.n()
            }
        }

        // Uses the switch_account string as the popup title and the adapter configured above.
        BottomSelectPopup.create(this, getString(R.string.switch_account), popupAdapter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun initData() {
        super.initData()
        // The loading dialog is dismissed by the account-list failure or non-success handling,
        // or by the loss-orders observer.
        showLoadingDialog()
        viewModel.requestAccountList()
    }

    override fun initListener() {
        super.initListener()
        binding.ivLeft.setOnClickListener(this)
        binding.tvSubmit.setOnClickListener(this)
        binding.ivEnd.setOnClickListener(this)
        binding.refreshLayout.H {
            refresh(it)
        }
    }


    override fun initParam() {
        super.initParam()
        // currentCoupon is assigned only when the extras contain the key. A null stored value
        // leaves it null.
        if (intent != null && intent.extras != null && intent.extras!!.containsKey("currentCoupon")) {
            viewModel.currentCoupon = intent?.extras?.getSerializable("currentCoupon") as DepositCouponDetail?
        }
    }

    override fun initView() {
        super.initView()
        binding.includeNoData.tvNoData.text = getString(R.string.no_order_found)
        viewModel.lossOrderType = getString(R.string.copy_trading_account)
        viewModel.initLossOrderType()
        binding.tvAccount.text = viewModel.lossOrderType
        binding.refreshLayout.F(true)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // Both adapters are handed the view model's lists, which the observers later clear and
        // refill. The loss-order adapter is shown first and has no click listener until
        // initLossOrderList runs.
        lossOrderAdapter = LossOrderAdapter(this, viewModel.lossOrderList)
        tradeLossAdapter = TradeLossAdapter(this, viewModel.tradeLossHistoryList)
        binding.recyclerView.adapter = lossOrderAdapter

        observeData()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ivLeft -> finish()
            R.id.ivEnd -> accountPopup?.G()
            R.id.tvSubmit -> {
                // getHasMultipleCoupns decides which list supplies the selection. A trade-history
                // item submits its positionId as orderNo, and a loss order submits its own
                // orderNo. With nothing checked, only a toast appears.
                if (viewModel.getHasMultipleCoupns()) {
                    val item = viewModel.tradeLossHistoryList.firstOrNull { it.checkState }
                    if (item != null) {
                        showLoadingDialog()
                        viewModel.requestLossRescueSubmit(
                            orderNo = item.positionId, profit = item.profit
                        )
                    } else {
                        ToastUtils.showToast(getString(R.string.please_select_the_order))
                    }
                } else {
                    val data = viewModel.lossOrderList.firstOrNull { it.checkState }
                    if (data != null) {
                        showLoadingDialog()
                        viewModel.requestLossRescueSubmit(
                            orderNo = data.orderNo, profit = data.profit
                        )
                    } else {
                        ToastUtils.showToast(getString(R.string.please_select_the_order))
                    }
                }
            }
        }
    }

    //下拉刷新
    private fun refresh(it: RefreshEvent) {
        // Pull-to-refresh always reloads loss orders, whichever request path the selected account
        // used.
        viewModel.requestLossOrders()
    }

    private fun observeData() {
        viewModel.apply {
            accountListLD.i(this@LossOrderActivity) {
                it.onSuccess { result ->
                    val data = result as UserAccountData? ?: return@onSuccess
                    // Any result code other than "V00000" dismisses loading and stops; no orders
                    // are requested.
                    if ("V00000" != data.resultCode) {
                        dismissLoadingDialog()
                        return@onSuccess
                    }
                    val dealAccount = UserSession.getAccountId()
                    val accountList: List<UserAccountData.Account>? =
                        data.data?.obj?.listAccount
                    viewModel.accountList.clear()
                    // Display names depend on mtsAccount. With "A1" and an empty mtsAccount the
                    // name becomes "A1"; with any mtsAccount it becomes the copy-trading label.
                    accountList?.forEach { account: UserAccountData.Account ->
                        if (TextUtils.isEmpty(account.mtsAccount)) {
                            account.name = account.accountId
                        } else {
                            account.name = getString(R.string.copy_trading_account)
                        }
                        viewModel.accountList.add(account)
                    }
                    // Matches the session's account id. indexOfFirst gives -1 when no account
                    // matches.
                    viewModel.accountPos =
                        viewModel.accountList.indexOfFirst { it.accountId == dealAccount }
                    // For session account type "3", the first account overrides the matched
                    // position and supplies accountId, serverName and name. An empty list shows a
                    // dialog that finishes the activity, and no orders are requested.
                    if ("3" == UserSession.getAccountType()) {
                        if (viewModel.accountList.size > 0) {
                            (viewModel.accountList.getOrNull(0) as UserAccountData.Account?)?.also {
                                viewModel.accountPos = 0
                                viewModel.accountId = it.accountId ?: ""
                                binding.tvAccount.text = it.getShowItemValue()
                                viewModel.serverName = it.serverId ?: ""
                                viewModel.name = it.name ?: ""
                            }
                        } else {
                            GenericDialog.Builder()
                                .setDetailString(getString(R.string.account_information_is_please_again_later))
                                .setOneButton(true)
                                .setOneButtonString(getString(R.string.confirm))
                                .setOneButtonClick {
                                    finish()
                                }
                                .show(this@LossOrderActivity)
                            return@onSuccess
                        }
                    }
                    // The loading dialog opened in initData stays up until the loss-orders
                    // observer dismisses it.
                    viewModel.requestLossOrders()

                }.onFailure {
                    dismissLoadingDialog()
                }
            }

            lossOrdersLD.i(this@LossOrderActivity) {
                // Runs before the success check, so loading ends on failure or on a bad code too.
                dismissLoadingDialog()
                binding.refreshLayout.s(500)
                it.onSuccess { result ->
                    val bean = result as LossOrdersBean? ?: return@onSuccess
                    // A code other than "200" leaves the current list and views untouched.
                    if ("200" != bean.code) {
                        return@onSuccess
                    }
                    val list: List<LossOrdersBean.Obj>? = bean.obj
                    viewModel.lossOrderList.clear()
                    viewModel.lossOrderList.addAll(list ?: arrayListOf())
                    // The empty view shows only for a non-null empty list. A null obj clears the
                    // list but keeps the empty view hidden, because null == true is false.
                    binding.includeNoData.layoutNoData.visibility = if (list?.isEmpty() == true) View.VISIBLE else View.GONE
                    // The adapter is rebuilt with its click listener only when lossOrderType
                    // differs from the copy-trading label.
                    if (viewModel.lossOrderType != getString(R.string.copy_trading_account)) {
                        initLossOrderList()
                    }
                }
            }

            // Unlike the loss-orders observer, this one dismisses loading only after the "200"
            // check passes.
            tradeLossHistoryLD.i(this@LossOrderActivity) {
                binding.refreshLayout.s(500)
                it.onSuccess { result ->
                    val bean = result as TradeLossHistoryBean? ?: return@onSuccess
                    if ("200" != bean.code) {
                        return@onSuccess
                    }
                    dismissLoadingDialog()
                    val list = bean.data
                    viewModel.tradeLossHistoryList.clear()
                    viewModel.tradeLossHistoryList.addAll(list ?: arrayListOf())
                    binding.includeNoData.layoutNoData.visibility = if (list?.isEmpty() == true) View.VISIBLE else View.GONE
                    // This is the inverse of the condition at 214: the trade-history adapter is
                    // installed only for the copy-trading label.
                    if (viewModel.lossOrderType == getString(R.string.copy_trading_account)) {
                        initTradeLossList()
                    }
                }
            }

            rescueLD.i(this@LossOrderActivity) {
                dismissLoadingDialog()
                it.onSuccess { result ->
                    val bean = result as BaseBean? ?: return@onSuccess
                    // Any code other than "00000000" shows the server's msgInfo as a toast and
                    // keeps the screen open.
                    if ("00000000" != bean.resultCode) {
                        ToastUtils.showToast(bean.msgInfo)
                        return@onSuccess
                    }
                    GenericDialog.Builder()
                        .setDetailString(getString(R.string.rescue_your_losses_successfully))
                        .setOneButton(true)
                        .setOneButtonString(getString(R.string.confirm))
                        .setOneButtonClick {
                            // Result code 5 is set only when the user confirms the success dialog.
                            setResult(5)
                            finish()
                        }
                        .show(this@LossOrderActivity)
                }
            }
        }

    }

    /**
     * Replaces the layout manager and adapter together and attaches a single-selection click
     * listener.
     */
    private fun initLossOrderList() {
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        lossOrderAdapter = LossOrderAdapter(this, viewModel.lossOrderList)
        binding.recyclerView.adapter = lossOrderAdapter
        lossOrderAdapter?.setOnItemClickListener(object : LossOrderAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val data = viewModel.lossOrderList.getOrNull(position)
                // Keeps at most one item checked. Tapping a checked item does nothing. Otherwise,
                // with item 2 checked and item 5 tapped, item 2 is unchecked, item 5 is checked,
                // and both rows are refreshed.
                if (data?.checkState == true) return
                val pos = viewModel.lossOrderList.indexOfFirst { it.checkState }
                (viewModel.lossOrderList.getOrNull(pos) as? LossOrdersBean.Obj)?.checkState =
                    false
                (viewModel.lossOrderList.getOrNull(position) as? LossOrdersBean.Obj)?.checkState =
                    true
                lossOrderAdapter?.notifyItemChanged(pos)
                lossOrderAdapter?.notifyItemChanged(position)
            }
        })
    }

    /**
     * Applies the same single-selection pattern as initLossOrderList, over tradeLossHistoryList.
     */
    private fun initTradeLossList() {
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        tradeLossAdapter = TradeLossAdapter(this, viewModel.tradeLossHistoryList)
        binding.recyclerView.adapter = tradeLossAdapter
        tradeLossAdapter?.setOnItemClickListener(object : TradeLossAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val data = viewModel.tradeLossHistoryList.getOrNull(position)
                // With no item checked, pos is -1 and getOrNull(-1) returns null, so nothing is
                // unchecked before the tapped row is checked.
                if (data?.checkState == true) return
                val pos = viewModel.tradeLossHistoryList.indexOfFirst { it.checkState }
                (viewModel.tradeLossHistoryList.getOrNull(
                    pos
                ) as? TradeLossHistoryBean.TradeData)?.checkState = false
                (viewModel.tradeLossHistoryList.getOrNull(
                    position
                ) as? TradeLossHistoryBean.TradeData)?.checkState = true
                tradeLossAdapter?.notifyItemChanged(pos)
                tradeLossAdapter?.notifyItemChanged(position)
            }
        })
    }


}
