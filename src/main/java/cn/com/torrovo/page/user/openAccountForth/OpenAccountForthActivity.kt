/*
 * A step screen of the account-opening flow that shows agreement links and a consent checkbox.
 * initView resolves the link colour and asks the presenter for cached real-account info.
 * showRealInfo then stores the ST-account flag, builds the links, adjusts the step indicator and
 * restores the checkbox. Next saves through the presenter only while the box is checked, then
 * sends a tracking event. Back navigation returns to the third page, and onOpenAccountError opens
 * the result screen and closes this one.
 */
package cn.com.torrovo.page.user.openAccountForth

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.base.activity.BaseFrameActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.RealAccountCacheObj
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccountFirstActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccountFirstSecondActivity
import cn.com.torrovo.page.user.openAccount.OpenAccountSuccessAsicActivity
import cn.com.torrovo.page.user.openAccountFirst.OpenAccountCacheModel
import cn.com.torrovo.page.user.openAccountSecond.OpenAccountSecondActivity
import cn.com.torrovo.page.user.openAccountThird.OpenAccountThirdActivity
import org.json.JSONObject
import unnamed.ActivityOpenAccountForthBinding
import unnamed.ActivityStack
import org.greenrobot.eventbus.EventBus
import unnamed.OpenAccountView
import unnamed.SensorsTracker
import unnamed.ThemeUtils

class OpenAccountForthActivity : BaseFrameActivity<OpenAccountForthPresenter, OpenAccountCacheModel>(), OpenAccountView {

    /**
     * Inflated on first access, which happens in onCreate through setContentView, before any
     * listener or view setup touches it.
     */
    val binding by lazy { ActivityOpenAccountForthBinding.inflate(layoutInflater) }

    /**
     * Set from the cached data in showRealInfo before initLinks runs, so the section-8 and
     * copy-trading views reflect the loaded account.
     */
    private var stAccount = false
    /**
     * Resolved in initView before getRealInfo is requested, so links added later use the themed
     * colour rather than 0.
     */
    private var linkColor = 0

    fun initLinks() {
        // Links are built only when SpManager.getSuperviseNum("") returns "1"; for any other value
        // the link texts are left untouched.
        if (SpManager.getSuperviseNum("") == "1") {
            // Posting to the layout queues the setup to run later on the UI thread instead of
            // during showRealInfo.
            binding.layoutLinks.post {
                setupLinkTexts()
            }
        }
    }

    fun setupLinkTexts() {
        // VFSC section 1.1 / 1.2
        binding.tvVfscLinks.addLink(getString(R.string.link_vfsc_1_1), linkColor) {
            openHtmlPage("https://www.broker.example/legal-documentation/risk_warning_notice", -3)
        }.addLink(getString(R.string.link_vfsc_1_2), linkColor) {
            openHtmlPage("https://www.broker.example/legal-documentation/key_facts_summary", -3)
        }

        // Brand documents
        binding.tvBrandLinks.addLink(getString(com.brand.config.R.string.open_account_brand_financial_services_guide), linkColor) {
            openHtmlPage("", -3)
        }.addLink("Product Disclosure Statement", linkColor) {
            openHtmlPage("", -3)
        }.addLink("Terms and Conditions", linkColor) {
            openHtmlPage("", -3)
        }.addLink("Privacy Policy", linkColor) {
            openHtmlPage("", 15, "Privacy Policy")
        }.addLink(getString(com.brand.config.R.string.open_account_brand_privacy_policy), linkColor) {
            openHtmlPage("https://www.broker.example/pdf/Broker_Ltd_MU_(FSC)_Privacy_Policy.pdf?v=5", -3)
        }

        // Deposit/Withdrawal Policy
        binding.tvDepositsLinks.addLink(getString(com.brand.config.R.string.open_account_brand_deposits_and_withdrawals_policy), linkColor) {
            openHtmlPage("https://www.broker.example/trading/deposits-withdrawals/", -2)
        }

        // Section 8 – ST account only
        binding.tvStAgreements.setVisibility(if (stAccount) View.VISIBLE else View.GONE)
        if (stAccount) {
            binding.tvStAgreements.setText("8." + getString(R.string.st_agreements_text))
            binding.tvStAgreements.addLink(getString(R.string.link_vfsc_8_1), linkColor) {
                openHtmlPage("https://www.broker.example/trading/deposits-withdrawals/", -2)
            }
        }

        // Copy Trading section – ST account only
        binding.tvCopyTradingTerms.setVisibility(if (stAccount) View.VISIBLE else View.GONE)
        if (stAccount) {
            binding.tvCopyTradingTerms.setText("8." + getString(R.string.st_agreements_text))
            // Unlike openHtmlPage, this bundle carries only tradeType, with no title or url.
            binding.tvCopyTradingTerms.addLink(getString(R.string.copy_trading_terms_and_conditions), linkColor) {
                val bundle = Bundle().apply {
                    putInt("tradeType", 16)
                }
                openActivity(HtmlActivity::class.java, bundle)
            }
        }
    }

    fun openHtmlPage(url: String, tradeType: Int, title: String = "") {
        val bundle = Bundle().apply {
            // An empty title falls back to app_name_upper. For example, openHtmlPage(url, -3)
            // shows the app name, while the privacy-policy call with "Privacy Policy" shows that
            // text.
            putString("title", title.ifEmpty { getString(R.string.app_name_upper) })
            putString("url", url)
            putInt("tradeType", tradeType)
        }
        openActivity(HtmlActivity::class.java, bundle)
    }

    override fun onReturnRefresh() {
        super<OpenAccountView>.onReturnRefresh()
        // Other screens can refresh the guide after the view's default handling runs.
        EventBus.getDefault().post("refresh_open_account_guide")
    }

    override fun showRealInfo(data: RealAccountCacheObj?) {
        // Null data gives false, and readingProtocol == 0x01 is then false too, leaving the box
        // unchecked.
        stAccount = data?.isStAccountType() ?: false
        initLinks()
        // The indicator is forced to step 6 of 6 only when the supervise value is not "1".
        if (SpManager.getSuperviseNum("") != "1") {
            binding.stepView.setStepNum(6)
            binding.stepView.setStepNumTotal(6)
        }
        binding.cbAgreement.isChecked = data?.readingProtocol == 0x01
    }

    override fun showResultDialog(
        resultCode: String,
        msgInfo: String,
        url: String,
        isFrom: Int,
        cacheData: RealAccountCacheObj,
    ) {
    }

    override fun initListener() {
        super.initListener()
        binding.tvNext.setOnClickListener(this)
        binding.titleBar.setBackClickListener {
            // The title-bar back closes the screen outright for a rejected application; otherwise
            // it goes back to the third page.
            if (presenter.rejectOpenAccount) {
                this.finish()
            } else {
                goBackToThirdPage()
            }
        }
        // Closes the earlier flow screens held in ActivityStack, then this one, ending the whole
        // flow.
        binding.titleBar.setEndIconClickListener {
            ActivityStack.getInstance().finishActivity(OpenAccountFirstActivity::class.java)
            ActivityStack.getInstance().finishActivity(OpenAccountFirstSecondActivity::class.java)
            ActivityStack.getInstance().finishActivity(OpenAccountSecondActivity::class.java)
            ActivityStack.getInstance().finishActivity(OpenAccountThirdActivity::class.java)
            this.finish()
        }
        binding.titleBar.setEndIcon1ClickListener { openActivity(HelpCenterActivity::class.java) }
        // The checkbox only changes the Next button's look; onClick still checks isChecked itself.
        binding.cbAgreement.setOnCheckedChangeListener { _, isChecked ->
            binding.tvNext.setBackgroundResource(
                if (isChecked) R.drawable.bitmap_icon2_next_active else R.drawable.bitmap_icon2_next_inactive
            )
        }
    }

    override fun initData() {
        super.initData()
        // Currency defaults to "" when absent. accountType falls back to 1 only when there are no
        // extras; with extras but no key, getInt returns 0.
        presenter.currency = intent?.extras?.getString("currency") ?: ""
        presenter.accountType = intent?.extras?.getInt("accountType") ?: 1
    }

    override fun initView() {
        super.initView()
        linkColor = ThemeUtils.getAttrColor(activityContext, R.attr.color_c1e1e1e_cebffffff)
        presenter.getRealInfo()
        val jSONObject = JSONObject()
        // 神策页面浏览埋点
        jSONObject.put("openidentity_level", "ASIC")
        // 发送埋点数据
        SensorsTracker.track(
            "OpenIdentityPage_View",
            jSONObject
        )
    }

    /**
     * 神策点击事件埋点
     */
    override fun onClick(v: View) {
        // Tracking and saving below only run for tvNext; other clicks just reach the base handler.
        super.onClick(v)
        if (v.id == R.id.tvNext) {
            if (!binding.cbAgreement.isChecked) {
                // Returning here skips both the save and the tracking event while consent is
                // unchecked.
                return
            }
            // This is always true at this point because of the early return.
            presenter.isChecked = binding.cbAgreement.isChecked
            // The presenter reads isChecked during the save, so it is set first.
            presenter.saveRealInfo()
            val jSONObject = JSONObject()
            // 神策点击事件埋点
            jSONObject.put("openidentity_level", "ASIC")
            jSONObject.put("openidentity_step", "")
            jSONObject.put("button_name", "ASIC-Next")
            // 发送埋点数据
            SensorsTracker.track(
                "OpenIdentityPage_Click",
                jSONObject
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The hardware back always goes to the third page, without the rejectOpenAccount check the
        // title-bar back makes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackToThirdPage()
            return true
        }
        // Only the back key is consumed; other keys reach the default handling.
        return super.onKeyDown(keyCode, event)
    }

    override fun onOpenAccountError(msgInfo: String?) {
        // A skip type of 0 becomes 3 before it is passed on; any other value, for example 2, is
        // kept as is.
        if (presenter.skipType == 0) {
            presenter.skipType = 3
        }
        val bundle = Bundle().apply {
            putInt("type", presenter.skipType)
            // A null isAppraisal is sent as true.
            putBoolean("isAppraisal", presenter.isAppraisal ?: true)
        }
        this.openActivity(OpenAccountSuccessAsicActivity::class.java, bundle)
        EventBus.getDefault().post("refresh_account_manager")
        // The refresh event is posted before this screen finishes, so listeners are notified as it
        // closes.
        finish()
    }

    private fun goBackToThirdPage() {
        this.finish()
        // A new third page is opened only when the stack's current activity is not already one,
        // which avoids stacking a duplicate.
        if (ActivityStack.getInstance().currentActivity() !is OpenAccountThirdActivity) {
            this.openActivity(OpenAccountThirdActivity::class.java, Bundle())
        }
    }

}
