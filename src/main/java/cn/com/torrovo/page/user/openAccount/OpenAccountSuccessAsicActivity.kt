/*
 * Shows the result screen after an account has been opened. Its animation, texts and button action
 * are chosen by two intent extras that are read lazily: an int type and an isAppraisal flag.
 * initView fills in the views and onAfterInit wires the buttons. The title-bar back button and the
 * system back key both open the account manager and finish. When isAppraisal is false, the
 * continue button opens a questionnaire dialog and records an analytics event instead of leaving.
 * A result code of 101 from any launched activity closes the screen.
 */
package cn.com.torrovo.page.user.openAccount

import android.content.Intent
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import org.json.JSONObject
import unnamed.IconResources
import unnamed.OpenAccountDialog
import unnamed.OpenAccountSuccessAsicBinding
import unnamed.SensorsTracker
import unnamed.DomainConfig

class OpenAccountSuccessAsicActivity : BaseMvvmBindingActivity<OpenAccountSuccessAsicBinding>() {
    /**
     * The lazy delegate defers reading the intent until the value is first used.
     */
    private val openType: Lazy<Int> = lazy {
        readOpenType()
    }

    private fun readOpenType(): Int {
        // 1 is kept only when the intent or its extras are null. If extras exist but lack "type",
        // Bundle.getInt returns 0, which matches no branch in initView and sends continue down the
        // web-page path.
        var type = 1
        if (null != intent) {
            val extras = this.intent.extras
            if (null != extras) {
                type = extras.getInt("type")
            }
        }
        return type
    }

    private val appraisalFlag: Lazy<Boolean> = lazy {
        readAppraisalFlag()
    }

    private fun readAppraisalFlag(): Boolean {
        var appraisalFlag: Boolean = true
        if (null != intent) {
            val extras = this.intent.extras
            if (null != extras) {
                // The flag defaults to true both when the extras are missing and when the key is
                // absent.
                appraisalFlag = extras.getBoolean("isAppraisal", true)
            }
        }
        return appraisalFlag
    }

    override fun initView() {
        binding.titleBar.setStartBackIconVisible(false)
        // Type 1 is the only case that sets a title. Types 2 to 4 keep the layout's title, and
        // types 3 and 4 are identical.
        if (isAppraisal()) {
            playLottie(R.raw.lottie_dialog_ok)
            if (getOpenType() == 1) {
                binding.titleText.text = getString(R.string.congratulations)
                binding.continueButton.text = getString(R.string.deposit_now)
                binding.contentText.text = getString(com.brand.config.R.string.you_have_opened_brand_successfully)
                binding.titleBar.setEndIconVisible(true)
            } else if (getOpenType() == 2) {
                binding.continueButton.text = getString(R.string.deposit_now)
                binding.contentText.text = getString(R.string.your_live_account_application_it_be_approved)
                binding.titleBar.setEndIconVisible(true)
            } else if (getOpenType() == 3) {
                binding.continueButton.text = getString(R.string.get_started)
                binding.contentText.text = getString(R.string.your_live_account_application_it_be_approved)
                binding.titleBar.setEndIconVisible(false)
            } else if (getOpenType() == 4) {
                binding.continueButton.text = getString(R.string.get_started)
                binding.contentText.text = getString(R.string.your_live_account_application_it_be_approved)
                binding.titleBar.setEndIconVisible(false)
            }
        } else {
            // The non-appraisal path ignores the type entirely.
            playLottie(R.raw.lottie_dialog_warning)
            binding.titleText.text = getString(R.string.successful_submission)
            binding.contentText.text = getString(R.string.your_trading_journey_is_about_to_begin) + " " + getString(R.string.to_comply_with_please_please_suitability_quiz)
            binding.continueButton.text = getString(R.string.asic_questionnaire)
        }
    }

    private fun getOpenType():Int {
        return openType.value
    }

    private fun isAppraisal(): Boolean {
        return appraisalFlag.value
    }

    private fun openAccountManagerAndFinish() {
        openActivity(AccountManagerActivity::class.java)
        finish()
    }

    private fun trackStartQuestionnaire() {
        val json: JSONObject = JSONObject()
        json.put("openidentity_level", "ASIC")
        json.put("openidentity_step", "")
        json.put("button_name", "Start Questionnaire")
        SensorsTracker.track("OpenIdentityPage_Click", json)
    }

    private fun onContinueClick(view: View) {
        if (isAppraisal()) {
            // Types 3 and 4 go to the account manager. Every other type, including 0, opens the
            // current H5 URL, and the screen finishes in both cases.
            if(getOpenType() == 3 || getOpenType() == 4) {
                openActivity(AccountManagerActivity::class.java)
            }else {
                val baseUrl = DomainConfig.getCurrentH5Url()
                NewHtmlActivity.startPage(this, baseUrl)
            }
            finish()
        }else {
            // No finish here, so the user returns to this screen after the dialog.
            OpenAccountDialog(this).show()
            trackStartQuestionnaire()
        }
        // The click is reported to Sensors auto-tracking after either branch has run.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }


    override fun onAfterInit() {
        super.onAfterInit()
        binding.titleBar.setBackClickListener {
            openAccountManagerAndFinish()
        }

        binding.continueButton.setOnClickListener {
            onContinueClick(it)
        }
    }

    /**
     * Returning true routes the system back key to onBackPressedHandled.
     */
    override fun enableBackHandler(): Boolean = true
    override fun onBackPressedHandled() {
        super.onBackPressedHandled()
        openActivity(AccountManagerActivity::class.java)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is checked. Any request code that returns 101 closes the screen.
        if (resultCode == 101) {
            this.finish()
        }
    }

    fun playLottie(iconRes: Int) {
        // Cancelling first stops any animation already running before the new one is loaded and
        // played.
        binding.lottieView.cancelAnimation()
        IconResources.loadLottie(binding.lottieView, iconRes)
        binding.lottieView.playAnimation()
        binding.lottieView.visibility = View.VISIBLE
    }
}
