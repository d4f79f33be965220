/*
 * Shows the review result of an agent link in one of three approval states and lets the user
 * change its payment account. Two LiveData from the parent fragment's ViewModel drive it: each
 * submitLoadLiveData emission re-renders every section through the bind functions and passes the
 * approval status to the activity ViewModel, while accountListLiveData feeds the account picker.
 * Tapping the payment account either opens the picker at once or sets awaitingAccountList and
 * requests accounts, so the next list emission opens the picker or an open-account prompt. Each
 * bind function reads the current LiveData value itself and returns early when it is null.
 */
package cn.com.torrovo.signals.stsignal.fragment

import android.content.Intent
import unnamed.DensityUtil.dp
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.data.account.AccountBean
import cn.com.torrovo.data.strategy.AgentLinkBean
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.user.openAccoGuide.same.OpenAccoSameNameActivity
import cn.com.torrovo.signals.stsignal.viewmodel.StStrategyDetailsAgentLinkViewModel
import cn.com.torrovo.signals.stsignal.viewmodel.StStrategyDetailsViewModel
import cn.com.torrovo.util.KycVerifyHelper
import cn.com.torrovo.widget.dialog.BottomInfoListDialog
import cn.com.torrovo.widget.dialog.BottomSelectListDialog
import cn.com.torrovo.widget.dialog.CenterActionDialog
import unnamed.DateFormatter
import unnamed.LocaleManager
import unnamed.StStrategyDetailsAgentLinkResultBinding
import unnamed.UrlConfig
import unnamed.clickNoRepeat
import unnamed.dp2px
import unnamed.ifNull
import unnamed.toSafeLong

/**
 * Agent Link 审核结果页 Fragment（待审核/已通过/已拒绝三种状态）。
 */
class StStrategyDetailsAgentLinkResultFragment : BaseMvvmBindingFragment<StStrategyDetailsAgentLinkResultBinding>() {

    /**
     * 账户列表加载完成后自动弹窗选择的标志。
     * true：用户点击支付账号后已请求账户列表，收到数据后自动显示选择弹窗
     */
    private var awaitingAccountList = false

    // 父页面 ViewModel（与 parentFragment 共享实例）
    private val agentLinkViewModel: StStrategyDetailsAgentLinkViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )

    // Activity 级共享 ViewModel（Fragment 与 Activity 共享）
    private val strategyDetailsViewModel: StStrategyDetailsViewModel by activityViewModels()

    /**
     * Built once on first use, so it keeps the account list present at that moment; later
     * emissions of accountListLiveData do not change its items or the list used in the click
     * handler. Both show paths only reach it with a non-empty list.
     */
    private val accountSelectDialog by lazy {
        val accountList = agentLinkViewModel.accountListLiveData.value
        BottomSelectListDialog.Builder(requireActivity())
            .setTitle(getString(R.string.payment_account))
            .setDataList(accountList?.map { it.accountId.ifNull() })
            .setOnItemClickListener { position ->
                // 按列表索引取数据
                val selected = accountList?.getOrNull(position)
                // A position outside the captured list leaves the shown text and the account
                // params unchanged, yet the update call below still runs.
                if (selected != null) {
                    binding.paymentAccountText.text = selected.accountId.ifNull()
                    agentLinkViewModel.setAccountParams(selected)
                }
                // 选择账号后修改支付账号
                agentLinkViewModel.agentMstUpdatePaymentAccountApi()
            }
            .build()
    }

    /**
     * Built lazily once with a single hint entry; it is public, unlike the account dialog.
     */
    val feeInfoDialog by lazy {
        val hintList = arrayListOf(
            HintLocalData(getString(R.string.when_you_earn_a_based_agreed_upon_ratio))
        )
        BottomInfoListDialog.BottomInfoListDialogBuilder(requireActivity())
            .setTitle(getString(R.string.agent_fee_percentage))
            .setDataList(hintList)
            .build()
    }

    /** 获取当前选中账户在 Dialog 数据列表中的索引 */
    private fun getSelectedAccountIndex(): Int {
        // Returns -1 when there is no list, no account text shown, or no matching id. For example,
        // shown text "1002" against ids ["1001", "1002"] gives 1.
        val accountList = agentLinkViewModel.accountListLiveData.value ?: return -1
        val currentAccountId = binding.paymentAccountText.text
        if (currentAccountId.isNullOrEmpty()) return -1
        return accountList.indexOfFirst { it.accountId == currentAccountId }
    }

    override fun initListener() {
        // Both observers use the fragment as lifecycle owner; account list emissions only act
        // while a picker request is pending.
        agentLinkViewModel.submitLoadLiveData.observe(this) { onAgentLinkChanged(it) }
        agentLinkViewModel.accountListLiveData.observe(this) { onAccountListChanged(it) }
    }

    override fun initView() {
    }

    override fun onAfterInit() {
        binding.paymentAccountText.clickNoRepeat { onPaymentAccountClick(it) }
        binding.feeInfoView.clickNoRepeat { onFeeInfoClick(it) }
    }

    // ------ 数据变化处理 ------

    /** Agent link 数据变化时刷新各区域显示 */
    private fun onAgentLinkChanged(data: AgentLinkBean?) {
        // The bind functions read submitLoadLiveData's current value rather than the data
        // argument, while the next button gets data's status, which may be null.
        bindApproveStatus()
        bindStatusDescription()
        bindAgentLinkInfo()
        bindMessage()
        bindFeeAmounts()
        strategyDetailsViewModel.refreshNextButton(data?.approveStatus)
    }

    /** 账户列表变化时处理待弹窗回调 */
    private fun onAccountListChanged(list: List<AccountBean>?) {
        // The flag is cleared before any dialog is shown, so one tap yields at most one dialog and
        // emissions without a pending tap are ignored.
        if (!awaitingAccountList) return
        awaitingAccountList = false

        if (!list.isNullOrEmpty()) {
            accountSelectDialog.setSelectedIndex(getSelectedAccountIndex())
            accountSelectDialog.show()
        } else {
            // A null or empty list offers to proceed: wallet-eligible users go to KYC verification
            // with code "2", others to same-name account opening.
            val dialog = CenterActionDialog.CenterActionDialogBuilder(requireActivity())
                .setContent(getString(R.string.no_available_live_open_live_account))
                .setStartText(getString(R.string.cancel))
                .setEndText(getString(R.string.proceed))
                .setOnEndListener { _ ->
                    if (SpManager.isEligibleForWallet()) {
                        KycVerifyHelper.startVerify(requireActivity(), mapOf("code" to "2"))
                    } else {
                        startActivity(Intent(requireActivity(), OpenAccoSameNameActivity::class.java))
                    }
                }
                .build()
            dialog.show()
        }
    }

    // ------ UI 绑定 ------

    /** 审核状态 Tag（pending/rejected/approved） */
    fun bindApproveStatus() {
        val data = agentLinkViewModel.submitLoadLiveData.value ?: return
        binding.statusView.apply {
            // Only 0, 1 and 2 are handled; any other status leaves the tag's previous text,
            // colours and icon in place.
            when(data.approveStatus){
                0 -> {
                    text = getString(R.string.pending)
                    setTextColor(requireContext().getColor(R.color.c007fff))
                    setBackgroundResource(R.drawable.draw_shape_ce0f0ff_c0c2c4d_r100)
                    setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                }
                1 -> {
                    text = getString(R.string.approved)
                    setTextColor(requireContext().getColor(R.color.c00c79c))
                    setBackgroundResource(R.drawable.draw_shape_ce5f7f3_c283b3d_r100)
                    val drawable = ContextCompat.getDrawable(
                        context,
                        R.drawable.bitmap_img_source_tick11x8_c00c79c
                    )
                    // The tick is sized at 8 by 6 dp before being attached.
                    drawable?.setBounds(0, 0, 8.dp, 6.dp)
                    // In an Arabic locale the tick goes in the end slot; otherwise it goes in the
                    // start slot.
                    if (LocaleManager.isArabic()) {
                        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
                    } else {
                        setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
                    }
                }
                2 -> {
                    text = getString(R.string.rejected)
                    setTextColor(requireContext().getColor(R.color.cf44040))
                    setBackgroundResource(R.drawable.draw_shape_cfae9e8_c3c2d32_r100)
                    setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                }
            }
        }
    }

    /** 说明文字（approved 时显示日期） */
    fun bindStatusDescription() {
        val data = agentLinkViewModel.submitLoadLiveData.value ?: return
        binding.statusMessageView.apply {
            when(data.approveStatus){
                0 -> {
                    visibility = View.GONE
                }
                1 -> {
                    visibility = View.VISIBLE
                    // reviewTime goes through toSafeLong and is formatted as day/month/year before
                    // being inserted into the "set up since" string.
                    text = getString(
                        R.string.agent_link_set_up_since_x,
                        DateFormatter.format(data.reviewTime.toSafeLong(), "dd/MM/yyyy")
                    )
                }
                2 -> {
                    visibility = View.VISIBLE
                    text = getString(R.string.your_agent_link_you_the_rejection)
                }
            }
        }
    }

    /** 账号卡片 支付账号、费用比例、范围 */
    fun bindAgentLinkInfo() {
        val data = agentLinkViewModel.submitLoadLiveData.value ?: return
        binding.paymentAccountText.text = data.agentPaymentAccount.ifNull()
        // The percent sign is appended to whatever ifNull returns, so "12.5" shows as "12.5%".
        binding.feePercentText.text = data.agentFeePercentage.ifNull() +"%"
        // Scope 0 means this strategy only; any other value shows all existing and future
        // strategies.
        when(data.scope){
            0 -> binding.scopeText.text = getString(R.string.this_strategy_only)
            else -> binding.scopeText.text = getString(R.string.all_existing_and_future_strategies)
        }
    }

    /** 留言区域 */
    fun bindMessage() {
        val data = agentLinkViewModel.submitLoadLiveData.value ?: return
        // Hidden first so a message from an earlier emission does not stay visible after the
        // status or message changes.
        binding.messageContainer.visibility = View.GONE
        // Only pending (0) and rejected (2) results with a non-empty message show the box;
        // approved results never do.
        if (data.approveStatus == 0 || data.approveStatus == 2) {
            if (!data.message.isNullOrEmpty()) {
                binding.messageContainer.visibility = View.VISIBLE
                binding.messageText.text = data.message
            }
        }
    }

    /** 费用统计（pending/rejected 隐藏，approved 显示） */
    fun bindFeeAmounts() {
        val data = agentLinkViewModel.submitLoadLiveData.value ?: return

        when(data.approveStatus){
            // Fee totals are hidden unless the link is approved; other status values leave the
            // container's visibility as it was.
            0,2 -> binding.feeContainer.visibility = View.GONE
            1 -> {
                binding.feeContainer.visibility = View.VISIBLE

                // A blank currency shows bare amounts; otherwise it is appended after a space, so
                // "120" and "USD" show as "120 USD".
                if (data.signalCurrency.isNullOrBlank()) {
                    binding.totalFeeText.text = data.totalPaidAgentFee.ifNull()
                    binding.lastFeeText.text = data.lastAgentFeePayment.ifNull()
                } else {
                    binding.totalFeeText.text = data.totalPaidAgentFee.ifNull() + " " + data.signalCurrency.ifNull()
                    binding.lastFeeText.text = data.lastAgentFeePayment.ifNull() + " " + data.signalCurrency.ifNull()
                }
            }
        }
    }

    // ------ 用户交互 ------

    /** 点击支付账号：有账户列表时弹出选择 Dialog，否则先请求账户列表 */
    private fun onPaymentAccountClick(view: View) {
        // Same check as the observer: a cached non-empty list opens the picker preselected at the
        // current account, otherwise the flag makes the coming list emission open it.
        val list = agentLinkViewModel.accountListLiveData.value
        if (!list.isNullOrEmpty()) {
            accountSelectDialog.setSelectedIndex(getSelectedAccountIndex())
            accountSelectDialog.show()
        } else {
            awaitingAccountList = true
            // The request passes true; the resulting list arrives through accountListLiveData and
            // is handled in onAccountListChanged.
            agentLinkViewModel.getLiveAccountApi(true)
        }
    }

    private fun onFeeInfoClick(view: View) {
        feeInfoDialog.show()
    }

    /** 打开费率比例说明页面 */
    fun openAgentFeeRules() {
        // Opens the rules page only while the fragment's view still exists.
        if (!isViewDestroyed()) {
            val url = UrlConfig.getAgentFeeRulesUrl()
            NewHtmlActivity.startPage(requireContext(), url)
        }
    }
}
