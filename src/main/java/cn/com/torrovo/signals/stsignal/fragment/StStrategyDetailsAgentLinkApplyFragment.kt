/*
 * Drives an agent link application form where the user picks a payment account, an agent fee
 * percentage and a scope, and may add a message. Each picker is a bottom dialog built lazily on
 * first tap; its choice is written to a view model shared with the parent fragment and echoed into
 * the matching text view. The account list may not be loaded at tap time, so the tap requests it
 * and sets pendingAccountLoad, and the list observer then opens either the picker or an
 * open-account prompt. submitApply checks the required values before handing the message to the
 * view model and submitting, and applyAgentLinkBean prefills the form from received link data.
 */
package cn.com.torrovo.signals.stsignal.fragment

import android.content.Intent
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.fragment.app.viewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.popup.BottomAgentFeePercentageDialog
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.data.strategy.AgentLinkBean
import cn.com.torrovo.page.user.openAccoGuide.same.OpenAccoSameNameActivity
import cn.com.torrovo.signals.stsignal.viewmodel.StStrategyDetailsAgentLinkViewModel
import cn.com.torrovo.util.KycVerifyHelper
import cn.com.torrovo.widget.dialog.BottomSelectListDialog
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import unnamed.HintListAdapter
import unnamed.StStrategyDetailsAgentLinkApplyBinding
import unnamed.ToastUtils
import unnamed.clickNoRepeat
import unnamed.copyToClipboard
import unnamed.ifNull

class StStrategyDetailsAgentLinkApplyFragment : BaseMvvmBindingFragment<StStrategyDetailsAgentLinkApplyBinding>() {

    /**
     * Scoped to the parent fragment, so this form and its parent read and write the same
     * selections; requireParentFragment throws if this fragment is not nested in another fragment.
     */
    private val viewModel: StStrategyDetailsAgentLinkViewModel by viewModels(ownerProducer = { requireParentFragment() })

    private val tipDialog by lazy {
        val hintDataList = arrayListOf(
            HintLocalData(getString(R.string.earn_commissions_by_when_you_agent_fee)),
        )
        val adapter = HintListAdapter()
        adapter.setList(hintDataList)
        BottomListDialog.Builder(requireActivity())
            .setTitle(getString(R.string.details))
            .setAdapter(adapter)
            .create()
    }

    /**
     * The account list is read once, on first show, and both the labels and the position lookup
     * use that snapshot, so a tapped row always maps to the account it displays.
     */
    private val accountDialog by lazy {
        val accountList = viewModel.accountListLiveData.value
        BottomSelectListDialog.Builder(requireActivity())
            .setTitle(getString(R.string.payment_account))
            .setDataList(
                accountList?.map { it.accountId.ifNull() }
            )
            .setOnItemClickListener { position ->
                val account = accountList?.getOrNull(position)
                if (account != null) {
                    binding.tvPaymentAccount.setText(account.accountId.ifNull())
                    viewModel.setAccountParams(account)
                }
            }
            .build()
    }

    /**
     * The confirm callback stores the raw progress and shows it with a percent sign, so a progress
     * of 15 reads as "15%".
     */
    private val feePercentageDialog by lazy {
        BottomAgentFeePercentageDialog.BottomAgentFeePercentageDialogBuilder(requireActivity())
            .setTitle(getString(R.string.agent_fee_percentage))
            .setConfirmListener { progress ->
                viewModel.setAgentFeePercentageProgress(progress)
                binding.tvAgentFeePercentage.text = "$progress%"
            }
            .setCancelable(false)
            .buildDialog()
    }

    /**
     * The chosen position is what the view model keeps: 0 for all existing and future strategies,
     * 1 for this strategy only.
     */
    private val scopeDialog by lazy {
        val scopeList = arrayListOf(
            getString(R.string.all_existing_and_future_strategies),
            getString(R.string.this_strategy_only),
        )
        BottomSelectListDialog.Builder(requireActivity())
            .setTitle((getString(R.string.scope)))
            .setDataList(scopeList)
            .setOnItemClickListener { position ->
                viewModel.setScopeIndex(position)
                binding.tvScope.text = scopeList.getOrNull(position).ifNull()
            }
            .build()
    }

    override fun initView() {
        // Tip text with a clickable "details" part that opens the tip dialog
        binding.tvAgentFeeTip.text = SpannedString(SpannableStringBuilder().apply {
            append(getString(R.string.set_up_the_agent_fee))

            // start and end bracket only the appended details text, so the clickable region is
            // that word alone; with a 20-character lead-in and a 7-character word, the span covers
            // 20 to 27.
            val start = length
            append(getString(R.string.details))
            val end = length
            setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        tipDialog.show()
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // Drops the default link underline and applies the blue link colour
                        // instead.
                        ds.isUnderlineText = false
                        ds.color = requireContext().getColor(R.color.c007fff)
                    }
                },
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        })
        // A ClickableSpan receives taps only when the TextView has a link movement method; the
        // transparent highlight hides the pressed-state background.
        binding.tvAgentFeeTip.movementMethod = LinkMovementMethod.getInstance()
        binding.tvAgentFeeTip.highlightColor = requireContext().getColor(R.color.transparent)
    }

    /**
     * Returns -1 when the field is empty or no accounts are loaded; otherwise it returns the first
     * account whose accountId equals the field's text, which is also -1 when nothing matches.
     */
    private fun findSelectedAccountIndex(): Int {
        val accountList = viewModel.accountListLiveData.value
        val selectedAccountId = binding.tvPaymentAccount.text
        return if (selectedAccountId.isNullOrEmpty() || accountList.isNullOrEmpty()) {
            -1
        } else {
            accountList.indexOfFirst { it.accountId == selectedAccountId }
        }
    }

    /**
     * Set only by a payment-account tap that found no loaded accounts, so list updates from other
     * causes do not pop a dialog.
     */
    private var pendingAccountLoad = false

    override fun initListener() {
        viewModel.submitLoadLiveData.observe(this) { agentLinkBean ->
            applyAgentLinkBean(agentLinkBean)
        }
        viewModel.accountListLiveData.observe(this) { accountList ->
            if (pendingAccountLoad) {
                // Cleared before any dialog opens, so one request produces at most one dialog even
                // if the list is emitted again.
                pendingAccountLoad = false
                if (accountList.isNullOrEmpty()) {
                    CenterActionDialog.CenterActionDialogBuilder(requireActivity())
                        .setContent(getString(R.string.no_available_live_open_live_account))
                        .setStartText(getString(R.string.cancel))
                        .setEndText(getString(R.string.proceed))
                        .setOnEndListener {
                            // With no live account, Proceed routes the user either to identity
                            // verification or to the account-opening screen, depending on the
                            // stored wallet eligibility.
                            if (SpManager.isEligibleForWallet()) {
                                KycVerifyHelper.startVerify(
                                    requireActivity(),
                                    mapOf("code" to "2")
                                )
                            } else {
                                val intent =
                                    Intent(requireActivity(), OpenAccoSameNameActivity::class.java)
                                startActivity(intent)
                            }
                        }
                        .build()
                        .show()
                } else {
                    accountDialog.setSelectedIndex(findSelectedAccountIndex())
                    accountDialog.show()
                }
            }
        }
    }

    override fun onAfterInit() {
        binding.tvPaymentAccount.clickNoRepeat {
            val accountList = viewModel.accountListLiveData.value
            if (!accountList.isNullOrEmpty()) {
                accountDialog.setSelectedIndex(findSelectedAccountIndex())
                accountDialog.show()
            } else {
                // The flag must be set before the request so the observer can tell that the reply
                // answers this tap.
                pendingAccountLoad = true
                viewModel.getLiveAccountApi(true)
            }
        }

        binding.tvAgentFeePercentage.clickNoRepeat {
            // Seeds the slider with the stored value so reopening the dialog shows the last
            // confirmed percentage.
            feePercentageDialog.setProgress(viewModel.getAgentFeePercentageProgress())
            feePercentageDialog.show()
        }

        binding.tvScope.clickNoRepeat {
            scopeDialog.setSelectedIndex(viewModel.getScopeIndex())
            scopeDialog.show()
        }

        binding.etMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Shows the current length against 200, for example 37 characters gives "37/200".
            override fun afterTextChanged(s: Editable?) {
                val message = s?.toString().ifNull()
                binding.tvMessageCount.text = "${message.length}/200"
            }
        })

        // Puts the agent's message into the input and also copies it to the clipboard.
        binding.tvUseMessage.setOnClickListener {
            binding.etMessage.setText(binding.tvAgentMessage.text)
            binding.etMessage.copyToClipboard()
        }
    }

    fun submitApply() {
        // Called from outside the fragment, possibly after its view is gone, and the code below
        // reads binding.
        if (isViewDestroyed()) return

        // Payment account and agent fee percentage are required
        val agentPaymentAccount = viewModel.getAgentPaymentAccount()
        // A percentage of 0 counts as unset, so the form cannot be submitted at 0%.
        if (agentPaymentAccount.isNullOrBlank() || viewModel.getAgentFeePercentageProgress() == 0) {
            ToastUtils.showToast(getString(R.string.please_complete_all_required_information))
            return
        }

        // The message is read from the input only at submit time, not on each keystroke.
        viewModel.setMessage(binding.etMessage.text.toString().ifNull())
        viewModel.agentLinkSubmitApi()
    }

    fun applyAgentLinkBean(agentLinkBean: AgentLinkBean?) {
        // The agent message block is shown only for a non-empty message and hidden otherwise,
        // including when the bean is null.
        if (!agentLinkBean?.message.isNullOrEmpty()) {
            binding.llAgentMessage.visibility = View.VISIBLE
            binding.tvAgentMessage.text = agentLinkBean?.message
        } else {
            binding.llAgentMessage.visibility = View.GONE
        }
        // An empty or missing payment account leaves the current selection untouched rather than
        // clearing it.
        if (!agentLinkBean?.agentPaymentAccount.isNullOrEmpty()) {
            binding.tvPaymentAccount.setText(agentLinkBean?.agentPaymentAccount)
            viewModel.setAccountParams(agentLinkBean)
        }
    }
}
