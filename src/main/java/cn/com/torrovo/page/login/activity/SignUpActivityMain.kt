/*
 * Runs the first sign-up step, where the user picks a country of residence and ticks the agreement
 * before Next forwards a SignUpRequestBean to one of two screens. The bean is created lazily.
 * onRestoreData marks it TELEGRAM when handle_type is 1, and the country picker result stores the
 * country id. The TELEGRAM mark also switches the login link's text and the handle_type passed to
 * LoginPwdActivity.
 */
package cn.com.torrovo.page.login.activity

import cn.com.torrovo.common.view.system.setLinkSpan
import android.os.Bundle
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.ThirdHandleType
import cn.com.torrovo.page.user.loginPwd.LoginPwdActivity
import cn.com.torrovo.page.user.openAccoGuide.lv1.NewSelectCountryResidenceActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import org.greenrobot.eventbus.EventBus
import unnamed.SensorsTracker
import unnamed.SignUpActivityMainBinding
import unnamed.clickNoRepeat
import unnamed.ifNull
import androidx.core.os.bundleOf
import androidx.activity.result.contract.ActivityResultContracts

open class SignUpActivityMain : BaseMvvmBindingActivity<SignUpActivityMainBinding>() {
    /**
     * Open so that a subclass can supply another color, and updateLinkText uses it for both link
     * variants.
     */
    open val linkTextColor: Int by lazy { ContextCompat.getColor(this, R.color.ce35728) }
    private val signUpRequestBean by lazy { SignUpRequestBean() }
    private val selectCountryResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Only RESULT_OK changes anything; on cancel the earlier country and button state remain.
        if (it.resultCode == RESULT_OK) {
            val country = it.data?.getStringExtra("name")
            signUpRequestBean.countryId = it.data?.getStringExtra("id").ifNull()
            binding.tvCountry.text = country
            // Must run after the text is set, because the check reads tvCountry's text.
            upDataBtn()
        }
    }


    override fun onRestoreData(savedInstanceState: Bundle?) {
        // Only 1 marks Telegram. The default 0 and any other value leave thirdHandleType as
        // created.
        if(intent.getIntExtra("handle_type", 0) == 1) {
            signUpRequestBean.thirdHandleType = ThirdHandleType.TELEGRAM
        }
    }

    override fun initView() {
        // Shows the Telegram link only if thirdHandleType was already set.
        updateLinkText()
        SensorsTracker.track("RegisterPage_View")
    }


    override fun initData2() {
        EventBus.getDefault().post("logout_guide_clear")
    }

    private fun upDataBtn() {
        val areaCode = binding.tvCountry.text
        val isEnable = binding.cbAgreement.isChecked
        // For example, a country chosen with the box unticked gives false.
        binding.tvNext.isEnabled = !areaCode.isNullOrBlank() && isEnable
    }

    private fun updateLinkText() {
        if(signUpRequestBean.thirdHandleType == ThirdHandleType.TELEGRAM) {
            binding.tvLogin.text = getString(R.string.already_have_an_account_link_your_account)
            binding.tvLogin.setLinkSpan(getString(R.string.link_your_account), linkTextColor, false) {
                // Passes 1, the same value this screen reads as Telegram.
                openLoginPwdWithHandleType(1)
            }
        } else {
            binding.tvLogin.text = getString(R.string.already_have_an_account_login)
            binding.tvLogin.setLinkSpan(getString(R.string.log_in), linkTextColor, false) {
                openLoginPwdWithHandleType(0)
            }
        }
    }

    override fun onAfterInit() {
        binding.mHeaderBar.setEndIconClickListener {
            openActivity(HelpCenterActivity::class.java)//客服中心
        }

        binding.tvCountry.clickNoRepeat {
            val intent = NewSelectCountryResidenceActivity.createIntent(this, "from_sign_up")
            selectCountryResult.launch(intent)
        }
        binding.cbAgreement.setOnCheckedChangeListener { compoundButton, isChecked ->
            upDataBtn()
            SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton)
        }

        binding.tvNext.clickNoRepeat {
            // Id "3512" goes to SignUpAsicActivity and every other id goes to SignUpPwdActivity,
            // with the same bean.
            if(signUpRequestBean.countryId == "3512") {
                val bundle = bundleOf()
                bundle.putParcelable("signUpRequestBean", signUpRequestBean)
                startActivityDelayed(SignUpAsicActivity::class.java, bundle)
            } else {
                val bundle = bundleOf()
                bundle.putParcelable("signUpRequestBean", signUpRequestBean)
                startActivityDelayed(SignUpPwdActivity::class.java, bundle)
            }
        }
    }

    private fun openLoginPwdWithHandleType(type: Int) {
        val bundle = bundleOf()
        bundle.putInt("handle_type", type);
        startActivityDelayed(LoginPwdActivity::class.java, bundle)
        // Finished after the login screen starts, so back from login does not return here.
        finish()
    }

}
