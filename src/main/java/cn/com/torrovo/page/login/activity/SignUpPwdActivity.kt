/*
 * Hosts the sign-up password step as two tabs, phone and email, each a SignUpPwdFragmentMain built
 * from the same SignUpRequestBean with index 0 or 1. onRestoreData reads the bean from the intent
 * and falls back to an empty bean. It must run before setupTabs in initView first touches the lazy
 * fragments. Switching tabs rewrites the bean's handleType, so the shared bean always carries the
 * registration type of the selected tab.
 */
package cn.com.torrovo.page.login.activity

import android.os.Bundle
import android.view.MotionEvent

import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.login.LoginHandleType
import cn.com.torrovo.page.login.SignUpRequestBean
import cn.com.torrovo.page.login.fragment.SignUpPwdFragment
import cn.com.torrovo.page.login.fragment.SignUpPwdFragmentMain
import cn.com.torrovo.util.KeyboardUtil

import unnamed.ActivitySignUpPwdBinding
import unnamed.IndicatorStyle
import unnamed.TabHelper
import unnamed.initViewPager2

class SignUpPwdActivity : BaseMvvmBindingActivity<ActivitySignUpPwdBinding>() {
    var signUpRequest: SignUpRequestBean? = null

    /**
     * Created on first access and given whatever signUpRequest holds at that moment; the tab setup
     * is the first access.
     */
    private val phoneFragment by lazy {
        SignUpPwdFragmentMain.newInstance(signUpRequest, 0)
    }

    private val emailFragment by lazy {
        SignUpPwdFragmentMain.newInstance(signUpRequest, 1)
    }

    @JvmName("emailFragmentOf")
    fun getEmailFragment(): SignUpPwdFragment {
        return emailFragment
    }

    @JvmName("phoneFragmentOf")
    fun getPhoneFragment(): SignUpPwdFragment {
        return phoneFragment
    }

    private fun setupTabs() {
        // Tab titles and fragments are listed in the same order, so position 0 is phone and
        // position 1 is email.
        val tabList = listOf(getString(R.string.phone_number), getString(R.string.email))
        val mFragmentList = mutableListOf<SignUpPwdFragment>().apply {
            add(getPhoneFragment())
            add(getEmailFragment())
        }

        // 初始化ViewPager和TabLayout，使用线形指示器
        binding.viewPager.initViewPager2(mFragmentList, tabList, supportFragmentManager, this)

        // 切换Tab时更新注册方式
        TabHelper.bindTabLayout(binding.tabLayout, binding.viewPager, tabList, IndicatorStyle.LINE_INDICATOR) { position ->
            signUpRequest?.handleType = if (position == 1) LoginHandleType.EMAIL else LoginHandleType.PHONE
        }
    }

    override fun onRestoreData(savedState: Bundle?) {
        signUpRequest = intent?.getParcelableExtra<SignUpRequestBean>("signUpRequestBean") ?: SignUpRequestBean()
    }

    override fun initView() {
        setupTabs()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The root view comes from the focused view and is null when nothing has focus. The event
        // is still dispatched normally afterwards.
        KeyboardUtil.hideKeyboardOnTouchOutside(this, currentFocus?.rootView, ev, R.id.bgView, R.id.barrier)
        return super.dispatchTouchEvent(ev)
    }

    override fun onAfterInit() {
        binding.titleBar.setEndIconClickListener {
            openActivity(HelpCenterActivity::class.java)
        }
    }
}
