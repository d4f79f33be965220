/*
 * Fourth step of an account-opening flow: the agreement screen with a consent checkbox, policy
 * links and a next button. It shares an activity-scoped view model and reacts to LiveData
 * notifications that the view model posts. When cached step data is signalled, it sets the
 * account-type flag, builds the link texts and restores the checkbox. The next button saves step
 * four through the view model. The other notifications lead to the success screen, a GreenID web
 * page, the fifth step or a blocking status dialog, and each of these paths closes the host
 * activity.
 */
package cn.com.torrovo.page.user.asicOpenAccount.fragment

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccoAsicFifthActivity
import cn.com.torrovo.page.user.asicOpenAccount.viewmodel.OpenAccoAsicViewModel
import cn.com.torrovo.page.user.openAccount.OpenAccountSuccessAsicActivity
import cn.com.torrovo.widget.dialog.CenterActionWithIconDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.CheckState
import unnamed.DomainConfig
import org.greenrobot.eventbus.EventBus
import unnamed.FragmentBinding
import unnamed.LogUtil
import unnamed.OpenStep
import unnamed.StringUtils
import unnamed.ThemeUtils
import unnamed.UserSession

class AsicStepFourthFragment : BaseMvvmBindingFragment<FragmentBinding>() {

    // 是否为ST账号类型
    private var isStAccount: Boolean = false

    /**
     * Scoped to the host activity, so currentStep, openType and every notification observed below
     * come from that shared instance.
     */
    private val viewModel: OpenAccoAsicViewModel by activityViewModels()

    /**
     * Links the consent checkbox to the next button; initialised in initView and updated on each
     * checkbox change.
     */
    private var checkState = CheckState()

    /**
     * Lazy because requireContext only works once the fragment is attached; it is first read when
     * setupLinkTexts runs.
     */
    val linkColor by lazy {
        ThemeUtils.getAttrColor(requireContext(), R.attr.color_c1e1e1e_cebffffff)
    }

    /**
     * The step-four data fetch is tied to showing the loading dialog and runs only when the
     * current step is STEP_4; other steps only show the dialog.
     */
    override fun showLoadingDialog() {
        super.showLoadingDialog()
        when (viewModel.currentStep) {
            OpenStep.STEP_4 -> {
                viewModel.getDataApi()
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.log("dev","onCreate4: ")
    }

    override fun onResume() {
        super.onResume()
        LogUtil.log("dev","onResume4: ")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtil.log("dev","onDestroyView4: ")
    }

    override fun initListener() {
        super.initListener()
        // Each LiveData maps to one handler below, with the fragment itself as lifecycle owner.
        viewModel.loadDataNotifyFourth.observe(this, Observer {
            onCacheDataLoaded()
        })
        viewModel.questionResultLiveData.observe(this, Observer {
            onQuestionResult(it)
        })
        viewModel.openSuccessNotify.observe(this, Observer {
            onOpenSuccess()
        })
        viewModel.greenIdVerifyNotify.observe(this, Observer {
            onGreenIdVerify()
        })
        viewModel.gotoStepFifthNotify.observe(this, Observer {
            onGotoStepFifth()
        })
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.agreeCheckBox.setOnCheckedChangeListener { compoundButton, isChecked ->
            onAgreeChecked(
                compoundButton,
                isChecked
            )
        }
    }

    override fun initView() {
        // Seeds the state from the checkbox's current value, then routes the button's click to
        // onNextClick.
        checkState.initState(binding.agreeCheckBox.isChecked)
            .bindButton(binding.nextButton)
            .onClick { onNextClick() }

        viewModel.sensorsOpenIdentityPageView()
    }

    override fun getShowDelay(): Long = 0

    fun navigateToSuccess() {
        // Replaces an openType of 0 with 3 in the shared view model before passing it on; for
        // example, 0 becomes 3, while 2 stays 2.
        if (viewModel.openType == 0) {
            viewModel.openType = 3
        }
        val bundle = Bundle().apply {
            putInt("type", viewModel.openType)
            putBoolean("isAppraisal", viewModel.isAppraisal())
        }
        // Opens the success screen, tells listeners to refresh the account manager, then closes
        // this flow's activity.
        openActivity(OpenAccountSuccessAsicActivity::class.java, bundle)
        EventBus.getDefault().post("refresh_account_manager")
        viewModel.closeActivity()
    }

    fun showResultDialog(isRejected: Boolean, content: String) {
        // Skipped when the fragment has no activity. The dialog cannot be cancelled, so only the
        // OK button ends it, through onRejectDialogConfirm.
        activity?.apply {
            CenterActionWithIconDialog.CenterActionWithIconDialogBuilder(requireActivity())
                .setTitle(getString(R.string.application_status))
                .setContent(content)
                .setLottieIcon(if (isRejected) R.raw.lottie_dialog_error else R.raw.lottie_dialog_warning)
                .setEndText(requireActivity().getString(R.string.ok))
                .setOnEndListener { onRejectDialogConfirm(isRejected, it) }
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .build()
                .showDialog()
        }
    }

    private fun onAgreeChecked(buttonView: CompoundButton, isChecked: Boolean) {
        // Updates the button state before click tracking is reported.
        checkState.update(isChecked)
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
    }

    private fun onNextClick() {
        saveStepFourData()
    }


    /**
     * Runs on each cached-data notification and depends on isStAccount having been set first.
     */
    private fun setupLinkTexts() {
        binding.agreementText.addLink("Financial Services Guide", linkColor) {
            openFinancialServicesGuide()
        }.addLink("Product Disclosure Statement", linkColor) {
            openProductDisclosure()
        }.addLink("Terms and Conditions", linkColor) {
            openTermsAndConditions()
        }.addLink("Privacy Policy", linkColor) {
            openPrivacyPolicy()
        }.addLink("Privacy Policy", linkColor) {
            openPrivacyPolicyPdf()
        }

        binding.depositPolicyText.addLink("deposits and withdrawals policy", linkColor) {
            openDepositsWithdrawalsPolicy()
        }

        // The copy-trading clause is shown only for ST accounts; its text gets an "8." prefix
        // before its link is attached.
        binding.copyTradingText.visibility = if (isStAccount) View.VISIBLE else View.GONE
        if (isStAccount) {
            binding.copyTradingText.run {
                text = "8." + getString(R.string.st_agreements_text)
                addLink(
                    getString(R.string.copy_trading_terms_and_conditions),
                    linkColor
                ) {
                    openCopyTradingTerms()
                }
            }
        }
    }

    private fun openFinancialServicesGuide() {
        openWebPage("",-3)
    }

    private fun openProductDisclosure() {
        openWebPage("",-3)
    }

    private fun openTermsAndConditions() {
        openWebPage("",-3)
    }

    private fun openPrivacyPolicy() {
        openWebPage("https://www.broker.example/pdf/Broker_Privacy_Policy.pdf?v=5", -3)
    }

    private fun openPrivacyPolicyPdf() {
        openWebPage("https://www.broker.example/pdf/Broker_Privacy_Policy.pdf?v=5", -3)
    }

    private fun openDepositsWithdrawalsPolicy() {
        openWebPage("https://www.broker.example/trading/deposits-withdrawals/",-2)
    }

    private fun openCopyTradingTerms() {
        // Passes only a tradeType, with no url, unlike openWebPage.
        val bundle = Bundle().apply {
            putInt("tradeType", 16)
        }
        openActivity(HtmlActivity::class.java, bundle)
    }



    private fun onCacheDataLoaded() {
        val cacheData = viewModel.getCacheDataFourth()
        // A null cache leaves isStAccount false.
        isStAccount = cacheData?.isStAccountType() == true
        setupLinkTexts()
        // Only readingProtocol 1 checks the box; 0 or null unchecks it. Setting isChecked fires
        // the change listener, so checkState follows too.
        binding.agreeCheckBox.isChecked = (cacheData?.readingProtocol ?: 0) == 1
        LogUtil.log("dev", "反显4: ")
    }

    private fun onQuestionResult(result: Pair<Boolean, String>) {
        // first selects the rejected or warning style; a null message is passed through
        // StringUtils.ifNull before display.
        showResultDialog(result.first, StringUtils.ifNull(result.second))
    }

    private fun onOpenSuccess() {
        navigateToSuccess()
    }

    private fun onGreenIdVerify() {
        val bundle = Bundle().apply {
            // The URL is the current H5 base plus a GreenID path, with the session token as a
            // query parameter.
            putString(
                "url",
                "${DomainConfig.getCurrentH5Url()}h5/feature/noTitle/greenId?token=${UserSession.getToken()}"
            )
            putInt("tradeType", 3)
            // openType is forwarded so later steps can keep the same value.
            putInt(
                "key_asic_open_fifth_open_type",
                viewModel.openType
            )
        }
        openActivity(HtmlActivity::class.java, bundle)
        viewModel.closeActivity()
    }

    private fun onGotoStepFifth() {
        // Posts the guide-refresh event before starting the fifth step with the current openType.
        EventBus.getDefault().post("refresh_open_account_guide")
        OpenAccoAsicFifthActivity.start(context, 0, true, viewModel.openType)
        viewModel.closeActivity()
    }




    private fun onRejectDialogConfirm(isRejected: Boolean, v: TextView) {
        // A rejected result posts a logout event; any other result refreshes the open-account
        // guide. Both then close the activity.
        if (isRejected) {
            EventBus.getDefault().post("logout_account")
        } else {
            EventBus.getDefault().post("refresh_open_account_guide")
        }
        viewModel.closeActivity()
    }


    private fun saveStepFourData() {
        viewModel.saveDataApi(
            mutableMapOf<String, Any?>().apply {
                put("apiVersion", 1)
                put("step", "4")
                put("readingProtocol", 1)

            }
        )
        viewModel.sensorsTrackClick()
    }

    private fun openWebPage(webUrl: String, tradeType: Int) {
        // Every web link uses an empty title and its own tradeType for HtmlActivity.
        val bundle = Bundle().apply {
            putString("title", "")
            putString("url", webUrl)
            putInt("tradeType", tradeType)
        }
        openActivity(HtmlActivity::class.java, bundle)
    }
}
