/*
 * Shows the result screen after an ASIC account application and sends the user on from it.
 * onCreate reads the "type" and "isAppraisal" extras. It uses them to choose the icon and texts
 * shown, and the tvNext listener uses the same values to choose the next screen. The back press,
 * the account manager link and result code 101 each open AccountManagerActivity and then finish
 * this activity.
 */
package cn.com.selnorix.page.user.openAccount

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.page.depositNew.DepositStep1Activity
import cn.com.selnorix.page.user.accountManager.AccountManagerActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import org.json.JSONObject
import unnamed.ActivityOpenAccountSuccessAsicBinding
import unnamed.AnalyticsTracker
import unnamed.StartupGuideHelper
import unnamed.ThemeManager

class OpenAccountSuccessAsicActivity : BaseActivity() {
    private val binding by lazy { inflateBinding(this) }
    private fun inflateBinding(activity: OpenAccountSuccessAsicActivity): ActivityOpenAccountSuccessAsicBinding {
        return ActivityOpenAccountSuccessAsicBinding.inflate(activity.layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Falls back to 1 only when there are no extras at all. If extras exist but have no "type"
        // key, Bundle.getInt returns 0, which matches none of the branches below and makes tvNext
        // open the deposit screen.
        val type = intent?.extras?.getInt("type") ?: 1
        // A missing flag counts as a passed appraisal, so the success layout is the default.
        val isAppraisal  = intent?.extras?.getBoolean("isAppraisal", true) ?: true

        // Types 3 and 4 keep the layout's default icon, title and content, and only type 1
        // overrides them. Type 3 also hides the account manager link because tvNext already leads
        // there.
        if (isAppraisal){
            if (type == 1){
                binding.ivStatus.setImageResource(R.drawable.icon_success_open_account)
                binding.tvTitle.text = getString(R.string.congratulations)
                binding.tvContent.text = getString(R.string.you_have_opened_vantage_successfully)
            }
            if (type == 3){
                binding.tvNext.text = getString(R.string.get_started)
                binding.tvAccountManager.visibility = View.GONE
            }
            if (type == 4){
                binding.tvNext.text = getString(R.string.get_started)
            }
        }else{
            // The failure icon is resolved from a theme attribute, so it follows the current
            // theme.
            binding.ivStatus.setImageResource(ThemeManager.instance.resolveAttr(this, R.attr.icon2FAFail))
            binding.tvContent.text = "${getString(R.string.your_trading_journey_is_about_to_begin)} " + getString(R.string.to_comply_with_please_please_suitability_quiz)
            binding.tvNext.text = "${getString(R.string.asic_questionnaire)}"
        }

        // Registered as enabled and bound to this activity's lifecycle, so system back lands on
        // the account manager instead of the previous screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                openActivity(AccountManagerActivity::class.java)
                finish()
            }
        })

        binding.tvAccountManager.setOnClickListener { v ->
            openActivity(AccountManagerActivity::class.java)
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        binding.tvNext.setOnClickListener { v ->
            run {
                // Example: with isAppraisal true, type 4 opens the account manager, while type 1
                // or 0 opens the deposit flow. A failed appraisal stays on this screen and only
                // shows the guide and logs the click.
                if (isAppraisal){
                    when (type) {
                        3,4 -> {
                            openActivity(AccountManagerActivity::class.java)
                            finish()
                        }
                        else -> {
                            openActivity(DepositStep1Activity::class.java)
                            finish()
                        }
                    }
                }else{
                    StartupGuideHelper(this).show()
                    //continue to questionnaire
                    val jsonObject = JSONObject().apply {
                        put("identity_level", "ASIC")
                        put("identity_step", "")
                        put("button_name", "Start Questionnaire")
                    }
                    // The event carries an empty identity_step and a fixed button label.
                    AnalyticsTracker.track("OpenIdentityPage_Click", jsonObject)
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 101 is handled; any other result leaves this screen open.
        if (resultCode == 101){
            openActivity(AccountManagerActivity::class.java)
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
