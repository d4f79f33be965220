/*
 * Shows the personal declaration step of level-one account opening. The step has an agreement
 * checkbox, linked legal texts and a Finish button that submits step 4 through the
 * OpenLv1ViewModel shared with the activity. initView wires the links and binds the button to
 * CheckState, and initListener connects the checkbox and observes two LiveData results. onResume
 * shows or hides the copy trading and crypto wallet rows from the platform and the wallet flag. A
 * successful save either shows a dialog in the wallet flow or refreshes the guide and queries
 * audit status, and that answer routes to a result page or the SumSub check.
 */
package cn.com.torrovo.page.user.openAccoGuide.lv1

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.base.fragment.BaseFragment
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.user.openAccoGuide.OpenAccoGuideBaseActivity
import cn.com.torrovo.page.user.openAccoGuide.lv1.vm.OpenLv1ViewModel
import cn.com.torrovo.page.user.openAccoGuide.result.OpenAccountLvResultActivity
import cn.com.torrovo.page.user.sumsub.SumSubJumpHelper
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog
import org.json.JSONObject
import java.util.Locale
import unnamed.AnalyticsTracker
import unnamed.CheckState
import org.greenrobot.eventbus.EventBus
import unnamed.FragmentOpenLv1PersDeclBinding
import unnamed.SensorsTracker
import unnamed.ToastUtils
import unnamed.ifNull

class OpenLv1PersDeclFragment : BaseFragment() {

    /**
     * Built lazily on first access using the fragment's layoutInflater; onCreateView returns its
     * root, so every call hands back the same inflated view.
     */
    val binding: FragmentOpenLv1PersDeclBinding by lazy { inflateBinding() }

    /**
     * Scoped to requireActivity(), so the instance and its openAccountData, withWallet and
     * fromWallet values are shared with the activity; first access requires the fragment to be
     * attached.
     */
    private val viewModel: OpenLv1ViewModel by lazy { createViewModel() }

    /**
     * Receives every checkbox change through update, and initView binds it to tvFinish and the
     * submit click.
     */
    private var validationState = CheckState()

    companion object {

        fun createInstance(): OpenLv1PersDeclFragment {
            return OpenLv1PersDeclFragment()
        }
    }

    private fun createViewModel(): OpenLv1ViewModel {
        return ViewModelProvider(requireActivity()).get(OpenLv1ViewModel::class.java)
    }

    private fun inflateBinding(): FragmentOpenLv1PersDeclBinding {
        return FragmentOpenLv1PersDeclBinding.inflate(layoutInflater)
    }


    /**
     * Builds an ACTION_VIEW intent for the URL and starts it only when some installed activity can
     * resolve it; otherwise the tap does nothing and shows no message.
     */
    private fun openUrl(url: String, tradeType: Int) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri).apply { data = uri }
        // A detached fragment has a null activity, so both the resolve check and the start are
        // skipped.
        if (activity?.let { intent.resolveActivity(it.packageManager) } != null) activity?.startActivity(
            intent
        )
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun initListener() {
        super.initListener()
        // Called for each change, including the programmatic check set at the end of this method.
        binding.cbAgreement.setOnCheckedChangeListener { buttonView, isChecked ->
            validationState.update(isChecked)
        }
        // Fires once per saveProcess response; the code is compared as the string "200", and any
        // other code shows the server message as a toast.
        viewModel.saveProcessLiveData4.observe(this) { saveProcessData ->
            hideLoading()

            if ("200" == saveProcessData.code) {

                // In the wallet flow the user sees a submitted dialog, and its single button goes
                // through onBackClick, which posts the back event and closes the activity.
                if (viewModel.fromWallet) {
                    CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(requireActivity())
                        .setLottieIcon(R.raw.lottie_dialog_wait)
                        .setTitle(getString(R.string.account_opening_application_submitted))
                        .setContent(getString(R.string.you_will_receive_once_your_in_you_opening_verification))
                        .setSingleButton(true)
                        .setSingleButtonText(getString(R.string.got_it))
                        .setOnSingleButtonListener {
                            onBackClick(it)
                        }
                        .build()
                        .show()
                } else {
                    // Outside the wallet flow, the guide is told to refresh, and the audit status
                    // request's answer arrives in the auditStatusLiveData observer below.
                    EventBus.getDefault().post("refresh_open_account_guide")
                    viewModel.getAuditStatus()
                    SensorsTracker.login(saveProcessData.data?.emailEventID)
                }
            } else {
                ToastUtils.showToast(saveProcessData.msg)
            }
        }


        // On success, an accountAuditStatus of "1" opens the result page with step "1" and
        // finishes this activity. Any other value, including null, goes to the SumSub check with
        // "2", which finishes the activity from its callback.
        viewModel.auditStatusLiveData.observe(this) { auditStatusData ->
            hideLoading()
            val accountAuditStatus = auditStatusData.data?.accountAuditStatus
            if ("200" == auditStatusData.code) {
                if ("1" == accountAuditStatus) {
                    openActivity(
                        OpenAccountLvResultActivity::class.java, bundleOf(
                            "num_step_open_account" to "1"
                        )
                    )
                    activity?.finish()
                } else {
                    SumSubJumpHelper.checkSumSubJump(requireContext(), "2") {
                        finishActivity()
                    }
                }
            } else {
                ToastUtils.showToast(auditStatusData.msg)
            }
        }

        // Checked after the listener is attached, so validationState.update receives true and the
        // agreement starts accepted.
        binding.cbAgreement.isChecked=true
    }


    private fun finishActivity() {
        activity?.finish()
    }

    override fun initData() {
        super.initData()

        // A safe cast, so a different host activity makes regulator null, and the page name then
        // becomes "null-Lvl1-3" through string templating.
        val openAccoGuideBaseActivity = activity as? OpenAccoGuideBaseActivity<*>

        AnalyticsTracker.logEvent(
            "register_live_page_view",
            hashMapOf(
                "Page_name" to "${openAccoGuideBaseActivity?.regulator}-Lvl1-3"
            )
        )
    }


    /**
     * Each addLink call returns a value that can take another addLink, which lets one text view
     * carry several independently clickable phrases.
     */
    override fun initView() {
        super.initView()
        // 1. point (VFSC sentence 1)
        binding.tvRiskWarning.addLink(
            getString(R.string.link_vfsc_1_1)
        ) { openRiskWarningNotice() }
            .addLink(
                getString(R.string.link_vfsc_1_2)
            ) { openKeyFactsSummary() }

        // The link text comes from the brand config resources, while the other links use the app's
        // own strings.
        binding.tvClientAgreement.addLink(
            getString(com.brand.config.R.string.link_vfsc_2_1)
        ) { openClientAgreement() }

        // 3. privacy
        binding.tvPrivacyPolicy.setContentText(
            getString(
                com.brand.config.R.string.open_account_agreement4,
                getString(R.string.privacy_policy)
            )
        )
        // The content is set first so that the privacy policy phrase inserted by the format string
        // is present for addLink to attach to.
        binding.tvPrivacyPolicy.addLink(
            getString(R.string.privacy_policy)
        ) { openPrivacyPolicy() }

        // 4. 资金安全
        binding.tvDepositsWithdrawals.addLink(
            getString(R.string.link_vfsc_8_1)
        ) { openDepositsWithdrawals() }
        if ("https://www.broker.example/trading/deposits-withdrawals/".isNotEmpty()) {
            binding.tvDepositsWithdrawals.addLink(
                getString(R.string.link_vfsc_8_1)
            ) { openDepositsWithdrawalsSecond() }
            binding.tvDepositsWithdrawalsExtra.addLink(
                getString(R.string.link_vfsc_8_1)
            ) { openDepositsWithdrawalsThird() }
        }


        // 5. 跟单条款与加密钱包声明
        binding.tvCopyTradingTerms.addLink(
            getString(R.string.copy_trading_terms_and_conditions)
        ) { openHtmlPage() }
        // Both document names are substituted into the acknowledgement text, and each is then
        // linked to its own handler.
        binding.tvCryptoWallet.setContentText(
            getString(
                R.string.i_acknowledge_that_understood_crypto_wallet,
                getString(R.string.privacy_statement),
                getString(R.string.customer_agreement)
            )
        )
        binding.tvCryptoWallet.addLink(
            getString(R.string.privacy_statement)
        ) { openPrivacyStatementBlank() }.addLink(
            getString(R.string.customer_agreement)
        ) { openCustomerAgreementBlank() }

        // tvFinish is bound to the checkbox state, and submitProcess runs only through onClick.
        validationState.initState(binding.cbAgreement.isChecked)
            .bindButton(binding.tvFinish)
            .onClick {
                submitProcess()
            }
    }

    /**
     * The legal document handlers below all go through openUrl, so they open in whatever external
     * app handles the URL.
     */
    private fun openRiskWarningNotice() {
        openUrl(
            "https://www.broker.example/legal-documentation/risk_warning_notice",
            -3
        )
    }

    private fun openKeyFactsSummary() {
        openUrl(
            "https://www.broker.example/legal-documentation/key_facts_summary",
            -3
        )
    }

    private fun openClientAgreement() {
        openUrl(
            "https://www.broker.example/legal-documentation/client_agreement",
            -3
        )
    }

    private fun openPrivacyPolicy() {
        openUrl(
            "https://www.broker.example/pdf/Broker_Ltd_MU_(FSC)_Privacy_Policy.pdf?v=5",
            -3
        )
    }

    private fun openDepositsWithdrawals() {
        openUrl(
            "https://www.broker.example/trading/deposits-withdrawals/",
            -2
        )
    }

    private fun openDepositsWithdrawalsSecond() {
        openUrl(
            "https://www.broker.example/trading/deposits-withdrawals/",
            -2
        )
    }

    private fun openDepositsWithdrawalsThird() {
        openUrl(
            "https://www.broker.example/trading/deposits-withdrawals/",
            -2
        )
    }

    /**
     * Unlike the URL handlers, the copy trading terms open in the in-app HtmlActivity, which
     * receives the tradeType value 16 in its bundle.
     */
    private fun openHtmlPage() {
        Bundle().apply {
            putInt(
                "tradeType",
                16
            )
        }.let {
            openActivity(
                HtmlActivity::class.java,
                it
            )
        }
    }

    private fun openPrivacyStatementBlank() {
        openUrl(
            "",
            -2
        )
    }

    private fun openCustomerAgreementBlank() {
        openUrl(
            "",
            -2
        )
    }

    /**
     * The page number 4 matches the "step" value "4". openWallet is sent as 1 or 0 from
     * withWallet. Fields from a null openAccountData fall back to orEmpty or orDefault.
     */
    private fun submitProcess() {
        // Both LiveData observers call hideLoading, so the indicator clears on either a success or
        // an error response.
        showLoading()
        viewModel.saveProcess(
            4, hashMapOf(
                "apiVersion" to 2,
                "step" to "4",
                "readingProtocol" to 1,
                "openAccountMethod" to 1,
                "tradingPlatform" to viewModel.openAccountData.value?.platform.orEmpty(),
                "accountType" to viewModel.openAccountData.value?.accountType.ifNull(),
                "currency" to viewModel.openAccountData.value?.currency.orEmpty(),
                "openWallet" to if (viewModel.withWallet) 1 else 0
            )
        )
        // The click is tracked right after the request is sent, before and regardless of the save
        // result.
        trackFinishClick()

    }


    /**
     * The event is posted before finishing so that subscribers still receive it as this screen
     * closes.
     */
    private fun onBackClick(view: View) {
        EventBus.getDefault().post(DataEvent("html_jump_open_account_back"))
        activity?.finish()
    }

    /**
     * Visibility is recomputed on every resume from the shared ViewModel rather than once in
     * initView.
     */
    override fun onResume() {
        super.onResume()

        // Lowercasing makes the match case-insensitive; a null platform or null openAccountData
        // makes isMts false.
        val isMts = viewModel.openAccountData.value?.platform?.lowercase(Locale.getDefault()) == "mts"
        // Without a wallet, the crypto row is always hidden. With a wallet it is shown and
        // numbered "11" when the copy trading row is also visible (mts) or "10" when it is not.
        // For example, platform "MTS" with a wallet shows both rows and numbers the crypto row 11.
        if (!viewModel.withWallet) {
            binding.tvCopyTradingTerms.visibility = if (isMts) View.VISIBLE else View.GONE
            binding.tvCryptoWallet.visibility = View.GONE
        } else {
            if (isMts) {
                binding.tvCopyTradingTerms.visibility = View.VISIBLE
                binding.tvCryptoWallet.visibility = View.VISIBLE
                binding.tvCryptoWallet.setSerialNum("11")
            } else {
                binding.tvCopyTradingTerms.visibility = View.GONE
                binding.tvCryptoWallet.visibility = View.VISIBLE
                binding.tvCryptoWallet.setSerialNum("10")
            }
        }
        trackPageView()
    }

    /**
     * Runs from onResume, so a page view is tracked each time the user returns to this screen.
     */
    private fun trackPageView() {
        val jsonObject = JSONObject()
        jsonObject.put("openidentity_level","Lv1.Account Opening")
        SensorsTracker.track("OpenIdentityPage_View",jsonObject)
    }

    /**
     * Labels the click with the level, the step name and the button, which distinguishes it from
     * the page view event above.
     */
    private fun trackFinishClick() {
        val objectJson = JSONObject()
        objectJson.put("openidentity_level","Lv1.Account Opening")
        objectJson.put("openidentity_step", "Personal Declaration")
        objectJson.put("button_name","Finish")
        SensorsTracker.track("OpenIdentityPage_Click",objectJson)
    }


}
