/*
 * Shows the outcome of a POI or POA verification step and routes the user onward from it. kycType
 * decides which wording and routing apply. The status string picks one of three screens: "2"
 * success, "3" rejected, and anything else, including a missing bean, under review. The main
 * button and the header's second end icon share one routing table. For upgrade flows, routing goes
 * through an async query whose LiveData result opens the upgrade result screen and closes this
 * one.
 */
package cn.com.torrovo.ui.card.kyc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.kyc.KycResultBean
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.ui.card.kyc.vm.KycResultViewModel
import cn.com.torrovo.ui.card.open.activity.OpenCardResultActivity
import cn.com.torrovo.ui.card.open.activity.UpgradeCardResultActivity
import unnamed.KycResultBinding

class KycResultActivity : BaseMvvmActivity<KycResultBinding, KycResultViewModel>() {

    override fun onRestoreData(savedInstanceState: Bundle?) {
        // Any of these extras may be absent, so the fields are read downstream with orEmpty or
        // null-safe calls.
        viewModel.kycResultBean = intent.getParcelableExtra("key_kyc_result_data")
        viewModel.fromPage = intent.getStringExtra("key_from_page")
        viewModel.cardId = intent.getStringExtra("key_card_id")
        viewModel.cardLevel = intent.getStringExtra("key_card_level")
    }

    override fun initView() {
        val kycResultBean = viewModel.kycResultBean
        // Only the exact string kyc_type_poi counts as POI; any other type, or null, is handled as
        // address verification.
        val isPoiVerificationType = kycResultBean?.kycType == "kyc_type_poi"
        when (kycResultBean?.status) {
            "2" -> showSuccessState(isPoiVerificationType)
            "3" -> showRejectedState(isPoiVerificationType, kycResultBean.processedNotes.orEmpty())
            else -> showUnderReviewState(isPoiVerificationType)
        }
        // Hides the header back arrow, leaving the buttons wired in onAfterInit as the way
        // forward.
        binding.headerBar.setStartBackIconVisible(false)
    }

    override fun enableBackHandler(): Boolean {
        return true
    }

    override fun onInitListener() {
        // Delivers the answer to requestQueryCardUpgradeResult from navigateToOpenCardResult. In
        // the upgrade case this screen finishes only once that answer arrives.
        viewModel.queryCardUpgradeResultLiveData.observe(this) {
            UpgradeCardResultActivity.start(
                this,
                it
            )
            finish()
        }
    }

    override fun onAfterInit() {
        binding.headerBar.setEndIconClickListener {
            openActivity(HelpCenterActivity::class.java)
        }

        binding.headerBar.setEndIcon1ClickListener {
            routeByStatus()
        }

        binding.tvNext.setOnClickListener {
            routeByStatus()
        }
    }

    fun navigateToOpenCardResult() {
        // Upgrade flows wait on the query result before navigating. Every other value of fromPage
        // goes straight to the open-card result screen with an empty upgrade level.
        if (viewModel.fromPage == "from_page_upgrade_card") {
            viewModel.requestQueryCardUpgradeResult()
        } else {
            OpenCardResultActivity.start(
                this,
                currentCardLevel = viewModel.cardLevel.orEmpty(),
                upgradeCardLevel = ""
            )
            this.finish()
        }
    }

    fun navigateToPoiVerification() {
        // Index 1 reopens the POI pager on its document page rather than the applicant page for
        // resubmission.
        KycPoiVerificationActivity.launch(
            this,
            jumpIndex = 1,
            cardLevel = viewModel.cardLevel.orEmpty(),
            cardBean = viewModel.kycResultBean?.cardBean
        )

        finish()
    }

    fun navigateToPoaVerification() {
        // Resubmission for address verification also starts at index 1, and forwards the stored
        // fromPage and cardId, which are empty when absent.
        KycPoaVerificationActivity.startActivity(
            context = this,
            jumpIndex = 1,
            cardLevel = viewModel.cardLevel.orEmpty(),
            fromPage = viewModel.fromPage.orEmpty(),
            cardId = viewModel.cardId.orEmpty(),
            cardBean = viewModel.kycResultBean?.cardBean
        )

        finish()
    }

    fun finishPage() {
        this.finish()
    }

    // "2": successful, "3": rejected, otherwise under review
    private fun routeByStatus() {
        // A POA bean with status "3" opens POA resubmission. A POI bean with a null status just
        // closes this screen, because POI success and review both end here.
        val kycResultBean = viewModel.kycResultBean
        val isPoiVerificationType = kycResultBean?.kycType == "kyc_type_poi"
        when (kycResultBean?.status) {
            "2" -> if (isPoiVerificationType) finishPage() else navigateToOpenCardResult()
            "3" -> if (isPoiVerificationType) navigateToPoiVerification() else navigateToPoaVerification()
            else -> if (isPoiVerificationType) finishPage() else navigateToOpenCardResult()
        }
    }

    companion object {

        fun launch(
            context: Context?,
            bean: KycResultBean?,
            cardLevel: String? = "",
            cardId: String? = "",
            fromPage: String? = "",
        ) {
            // A null context makes this a no-op. The string extras default to empty rather than
            // null, so fromPage does not match the upgrade value unless it is passed.
            val appContext = context ?: return
            appContext.startActivity(
                Intent(appContext, KycResultActivity::class.java).apply {
                    putExtra("key_kyc_result_data", bean)
                    putExtra("key_card_level", cardLevel)
                    putExtra("key_card_id", cardId)
                    putExtra("key_from_page", fromPage)
                }
            )
        }

    }

    /**
     * Only the address variant shows a tip, and the reason block is hidden in both variants.
     */
    fun showUnderReviewState(isPoiVerificationType: Boolean) {
        binding.ivStatus.setImageResource(R.drawable.img_open_card_circle_progress)
        binding.tvNext.text = getString(R.string.confirm)
        binding.reasonLayout.visibility = View.GONE
        if (isPoiVerificationType) {
            binding.tvTitle.text = getString(R.string.your_identity_verification_under_review)
            binding.tvTip.visibility = View.GONE
        } else {
            binding.tvTitle.text = getString(R.string.your_address_verification_under_review)
            binding.tvTip.visibility = View.VISIBLE
            binding.tvTip.text = getString(R.string.your_level_2_3_verification)
        }
    }

    /**
     * processedNotes is displayed only for POI; for an address rejection the reason block stays
     * hidden even when notes are passed.
     */
    fun showRejectedState(isPoiVerificationType: Boolean, processedNotes: String) {
        binding.ivStatus.setImageResource(R.drawable.img_open_card_circle_reject)
        binding.tvNext.text = getString(R.string.resubmit)
        binding.tvTip.visibility = View.VISIBLE
        if (isPoiVerificationType) {
            binding.reasonLayout.visibility = View.VISIBLE
            binding.tvReason.text = processedNotes
            binding.tvTitle.text = getString(R.string.your_identity_verification_is_rejected)
            binding.tvTip.text = getString(R.string.your_application_could_be_processed)
        } else {
            binding.reasonLayout.visibility = View.GONE
            binding.tvTitle.text = getString(R.string.your_address_verification_is_rejected)
            binding.tvTip.text = getString(R.string.please_resubmit_your_specified_requirements)
        }
    }

    /**
     * The success state hides both the tip and the reason block, whichever type is shown.
     */
    fun showSuccessState(isPoiVerificationType: Boolean) {
        binding.ivStatus.setImageResource(R.drawable.img_open_card_result_header_icon)
        binding.tvTitle.text = getString(
            if (isPoiVerificationType) {
                R.string.your_identity_verification_is_successful
            } else {
                R.string.your_address_verification_is_successful
            }
        )
        binding.tvNext.text = getString(R.string.confirm)
        binding.tvTip.visibility = View.GONE
        binding.reasonLayout.visibility = View.GONE
    }
}
