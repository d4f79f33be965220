/*
 * First step of password recovery: the user picks a phone or email tab in a ViewPager2 and asks
 * the presenter to send a verification code. Each send handler records presenter.smsSendType
 * before calling the API with an empty validate value: mobile sets "1", WhatsApp "2" and email
 * "3". When the presenter calls validateCaptcha, the captcha's onValidate repeats the request that
 * matches the stored type. goSecondStep then hands the entered values, txId, type and area code to
 * the next destination in the navigation graph. presenter.areaCodeData holds the area code: it is
 * seeded from the arguments or by presenter.initCode(), then replaced by the area picker's result.
 */
package cn.com.torrovo.page.user.login

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.NavHostFragment
import cn.com.torrovo.R
import cn.com.torrovo.common.base.fragment.BaseFrameFragment
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import cn.com.torrovo.page.common.selectArea.NewSelectAreaCodeActivity
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.user.forgotPwdFirst.ForgetPwdFirstModel
import cn.com.torrovo.page.user.forgotPwdFirst.ForgotPwdFirstPresenter
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import unnamed.ActivityNavigator
import unnamed.CaptchaManager
import unnamed.ForgetPwdFirstBinding
import unnamed.ForgetPwdFirstView
import unnamed.ForgetPwdPhoneEmailAdapter
import unnamed.IndicatorStyle
import unnamed.LogUtil
import unnamed.TabHelper

@SuppressLint("SetTextI18n")
class ForgetPwdFirstFragment : BaseFrameFragment<ForgotPwdFirstPresenter, ForgetPwdFirstModel>(), ForgetPwdFirstView {
    /**
     * Inflated lazily and returned from onCreateView, so the same view tree backs every later
     * access.
     */
    private val binding by lazy { ForgetPwdFirstBinding.inflate(layoutInflater) }
    /**
     * One adapter serves both pages, phone at index 0 and email at index 1, and holds the text
     * read by every send and by goSecondStep.
     */
    private val adapter by lazy { ForgetPwdPhoneEmailAdapter() }
    /**
     * Prefilled into only the tab chosen by isShowEmail. A null value becomes an empty string.
     */
    private var username: String? = null
    private var captcha: Captcha? = null
    private var tabsInitialized = false

    override fun initListener() {
        super.initListener()
        binding.headerBar.setBackClickListener {
            goBack()
        }
        binding.headerBar.setEndIconClickListener {
            openActivity(HelpCenterActivity::class.java)
        }
        // 系统返回键与标题栏返回按钮处理一致
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : androidx.activity.OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    goBack()
                }
            }
        )
        // 设置手机号/邮箱项的事件回调
        adapter.setOnAreaCodeClick {
            // Falls back to "44" and "GB" when no area data exists yet. The result comes back
            // through onActivityResult.
            val bundle = Bundle()
            bundle.putString("selectAreaCode", presenter.areaCodeData?.countryNum ?: "44")
            bundle.putString("selectCountryCode", presenter.areaCodeData?.countryCode ?: "GB")
            openActivityForResult(
                NewSelectAreaCodeActivity::class.java,
                bundle,
                10000
            )
        }
        adapter.setOnSendMobileClick {
            // Stored before the request so that validateCaptcha's retry and goSecondStep see the
            // same type.
            presenter.smsSendType = "1"
            presenter.getMobileVerificationCodeApi(
                adapter.getMobileText().toString().trim(), validateCode = ""
            )
        }
        adapter.setOnSendEmailClick {
            presenter.smsSendType = "3"
            presenter.getEmailVerificationCodeApi(adapter.getEmailText().toString().trim(), validateCode = "")
        }
        adapter.setOnWhatsAppClick {
            // WhatsApp uses the mobile API and differs from the SMS path only by type "2".
            presenter.smsSendType = "2"
            presenter.getMobileVerificationCodeApi(
                adapter.getMobileText().toString().trim(), validateCode = ""
            )
        }
    }

    override fun initParam() {
        super.initParam()
        // With no arguments, nothing here runs: areaCodeData keeps its current value and initCode
        // is not called.
        arguments?.apply {
            presenter.isShowEmail = getBoolean("isShowEmail")
            presenter.handleType = getInt("handle_type", 0)
            username = getString("username")
            // Key presence is what counts. A key stored with a null value sets areaCodeData to
            // null and skips initCode.
            if (containsKey("areaCodeData")) {
                presenter.areaCodeData = getSerializable("areaCodeData") as SelectCountryNumberObjDetail?
            } else {
                presenter.initCode()
            }
        }
    }

    override fun initView() {
        super.initView()

        val tabTitles = listOf(
            getString(R.string.phone_number),
            getString(R.string.email)
        )

        // The adapter must be attached before bindTabLayout pairs the tabs with the pages.
        binding.viewPager2.adapter = adapter
        TabHelper.bindTabLayout(
            tabLayout = binding.tabLayout,
            viewPager = binding.viewPager2,
            titles = tabTitles,
            indicatorStyle = IndicatorStyle.LINE_INDICATOR
        )

        // 设置初始标签页
        binding.viewPager2.setCurrentItem(if (presenter.isShowEmail) 1 else 0, false)
        tabsInitialized = true

        // Runs after the initial page is set, so the prefilled text lands in a ready adapter.
        refreshAdapterData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    // 刷新适配器数据并通知更新
    fun refreshAdapterData() {
        // 更新 adapter 数据
        adapter.setAreaCode("+${presenter.areaCodeData?.countryNum}")
        
        // Only one field is prefilled. With isShowEmail false, for example, username goes to the
        // mobile field and the email field stays untouched.
        if (presenter.isShowEmail) {
            adapter.setEmailText(username ?: "")
        } else {
            adapter.setMobileText(username ?: "")
        }

        // 通知 RecyclerView 数据已更新
        adapter.notifyItemRangeChanged(0, 2) // 更新两个 ViewHolder 中的所有数据
    }

    override fun goSecondStep() {
        // Navigation happens only while the fragment is added, visible and attached. Otherwise the
        // call is logged and dropped.
        if (isAdded && isVisible && activity != null) {
            // Both email and mobile text are sent whichever tab is active. smsSendType tells the
            // next step which one applies.
            val bundle = Bundle().apply {
                putString("email", adapter.getEmailText().toString().trim())
                putString("txId", presenter.txId)
                putString("mobile", adapter.getMobileText().toString().trim())
                putString("smsSendType", presenter.smsSendType)
                putString("countryCode", presenter.areaCodeData?.countryCode)
                putString("code", presenter.areaCodeData?.countryNum)
                putInt("handle_type", presenter.handleType)
            }
            NavHostFragment.findNavController(this@ForgetPwdFirstFragment).navigate(R.id.actionForgetFirstPwdtoSecond, bundle)
        } else {
            LogUtil.i(
                "ForgetPwdFirstFragment",
                "Fragment not in a valid state, cannot navigate."
            )
        }
    }

    override fun startNavigation() {
        ActivityNavigator.navigate(activity)
    }

    /**
     * Every call builds a new captcha instance before validation starts.
     */
    override fun validateCaptcha() {
        showCaptcha()
        captcha?.validate()
    }

    private fun showCaptcha() {
        val captchaListener = object : CaptchaListener {
            override fun onClose(closeType: Captcha.CloseType?) {
                if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                    Handler(Looper.getMainLooper()).post {
                    }
                }
            }

            override fun onError(code: Int, msg: String?) {
                // 验证码出错
            }

            override fun onValidate(result: String?, validate: String?, msg: String?) {
                // An empty or null token does nothing. Type "3" retries the email request, and any
                // other type, "1" or "2", retries the mobile request.
                if (!TextUtils.isEmpty(validate)) {
                    // 验证成功，就会获取到validate值
                    if (presenter.smsSendType == "3") {
                        presenter.getEmailVerificationCodeApi(adapter.getEmailText().toString().trim(), validate.orEmpty())
                    } else {
                        presenter.getMobileVerificationCodeApi(adapter.getMobileText().toString().trim(), validate.orEmpty())
                    }
                }
            }

            override fun onReady() {
            }
        }
        captcha = CaptchaManager.createCaptcha(requireContext(), captchaListener)
    }

    fun goBack() {
        // When opened with isFrom 1, the host activity is closed. Otherwise the navigation back
        // stack is popped, and a failure, such as no NavController being found, is printed instead
        // of thrown.
        if (arguments?.getInt("isFrom", 0) == 1) {
            requireActivity().finish()
        } else {
            try {
                NavHostFragment.findNavController(this@ForgetPwdFirstFragment).popBackStack()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /* onActivityResult 返回区域码信息
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Tests the result code against 10000, the number also passed as the request code, so the
        // picker must return that result code.
        if (resultCode == 10000) {
            val selectCountryNumberObjDetail: SelectCountryNumberObjDetail? =
                data?.extras?.get("select_area_code") as SelectCountryNumberObjDetail?
            presenter.areaCodeData = selectCountryNumberObjDetail
            // 更新 Adapter 中的区号显示
            adapter.setAreaCode("+${selectCountryNumberObjDetail!!.countryNum}")
            presenter.setSelectAreaData(selectCountryNumberObjDetail)
        }
    }

    // 销毁验证码
    override fun onDestroy() {
        super.onDestroy()
        // 确保销毁验证码，释放资源
        captcha?.destroy()
    }
}
