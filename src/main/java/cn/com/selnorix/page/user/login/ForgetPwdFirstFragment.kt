/*
 * Runs the first step of password recovery. It shows a two-page pager for phone and email, lets
 * the user pick an area code in a separate activity, and asks the presenter to send a verification
 * code. initData copies the arguments into presenter flags, and initviews reads those flags to
 * choose the starting tab and whether tabs are shown. When showCaptcha is called, a validated
 * captcha token repeats the code request on the same channel. navigateToSecondStep then passes the
 * inputs, the presenter's txId and the send type on to the next destination.
 */
package cn.com.selnorix.page.user.login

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
import cn.com.selnorix.R
import cn.com.selnorix.data.account.SelectCountryNumberObjDetail
import cn.com.selnorix.page.common.selectArea.SelectAreaCodeActivity
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import cn.com.selnorix.page.user.forgotPwdFirst.ForgetPwdFirstModel
import cn.com.selnorix.page.user.forgotPwdFirst.ForgotPwdFirstPresenter
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaListener
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.AppLogger
import unnamed.BaseMvpFragment
import unnamed.CaptchaManager
import unnamed.CountryInfo
import unnamed.ForgetPwdFirstAdapter
import unnamed.ForgetPwdFirstBinding
import unnamed.ForgetPwdFirstView
import unnamed.TabLayoutHelper
import unnamed.ToastUtils

@SuppressLint("SetTextI18n")
class ForgetPwdFirstFragment :
    BaseMvpFragment<ForgotPwdFirstPresenter, ForgetPwdFirstModel>(),
    ForgetPwdFirstView {

    /**
     * Comes from the "username" argument and prefills the email field when isShowEmail is set,
     * otherwise the mobile field; null becomes an empty string.
     */
    private var userName: String? = null

    /**
     * Created once per fragment instance; onCreateView returns this same root each time.
     */
    private val binding: ForgetPwdFirstBinding by lazy {
        ForgetPwdFirstBinding.inflate(layoutInflater)
    }
    private val adapter: ForgetPwdFirstAdapter by lazy {
        ForgetPwdFirstAdapter()
    }
    /**
     * Assigned by initCaptcha on every showCaptcha call and released in onDestroy.
     */
    private var captcha: Captcha? = null
    private var isTabsInitialized = false

    override fun setListeners() {
        super.setListeners()

        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.layoutTitle.ivRight.setOnClickListener(this)
        // Sends the current country number, or the default one when none is set, as
        // "selectAreaCode" with request code 10000; the answer arrives in onActivityResult.
        adapter.setOnAreaCodeClick {
            val bundle = Bundle()
            val value = presener.areaCodeData?.countryNum ?: CountryInfo.getDefaultCountryNum()
            bundle.putString("selectAreaCode", value)
            startActivityForResult(SelectAreaCodeActivity::class.java, bundle, 10000)
        }
        // Each button sets its own send type ("1" mobile, "2" alternate mobile, "3" email) before
        // the request, with an empty captcha token; the captcha listener reads this type later to
        // choose which input to resend.
        adapter.setOnMobileSendClick {
            presener.smsSendType = "1"
            presener.getVerificationCode(
                adapter.getMobileInput().toString().trim(),
                ""
            )
        }
        adapter.setOnEmailSendClick {
            presener.smsSendType = "3"
            presener.getVerificationCode(
                adapter.getEmailInput().toString().trim(),
                ""
            )
        }
        adapter.setOnMobileAltSendClick {
            presener.smsSendType = "2"
            presener.getVerificationCode(
                adapter.getMobileInput().toString().trim(),
                ""
            )
        }
    }

    override fun initData() {
        super.initData()
        val bundle = arguments
        // Without arguments no flag is set and initCode is not called, so the presenter keeps its
        // own defaults.
        if (bundle != null) {
            presener.isHidePhone = bundle.getBoolean("isHidePhone")
            presener.isShowEmail = bundle.getBoolean("isShowEmail")
            presener.handleType = bundle.getInt("handle_type", 0)
            userName = bundle.getString("username")
            // An area code passed in by the caller takes priority; only when the key is missing
            // does the presenter initialise one itself.
            if (bundle.containsKey("areaCodeData")) {
                presener.areaCodeData = bundle.getSerializable("areaCodeData") as SelectCountryNumberObjDetail?
            } else {
                presener.initCode()
            }
        }
    }

    override fun initviews() {
        super.initviews()
        val titles = listOf(getString(R.string.phone_number), getString(R.string.email))
        binding.viewPager.setAdapter(adapter)

        val tabLayoutHelper = TabLayoutHelper()
        tabLayoutHelper.setTabLayout(binding.tabLayout)
            .setTitles(titles)
            .setViewPager(binding.viewPager)
            .setSelectedIndex(if (presener.isShowEmail) 1 else 0)
        tabLayoutHelper.build()
        isTabsInitialized = true

        binding.viewPager.setCurrentItem(if (presener.isShowEmail) 1 else 0, false)
        binding.layoutTitle.tvTitle.text = getString(R.string.forgot_password)
        binding.layoutTitle.ivRight.visibility = View.VISIBLE
        updateAccountDisplay()

        // In hide-phone mode the tabs are hidden and swiping is disabled, which keeps the user on
        // the starting page; goBack then closes the whole activity.
        if (presener.isHidePhone) {
            binding.viewPager.isUserInputEnabled = false
            binding.tabLayout.visibility = View.GONE
        }
    }

    fun updateAccountDisplay() {
        // Prefixes the presenter's country number with "+", so "44" is shown as "+44".
        adapter.setAreaCode("+" + presener.areaCodeData?.countryNum)
        if (presener.isShowEmail) {
            adapter.setEmail(userName ?: "")
        } else {
            adapter.setMobile(userName ?: "")
        }
        // Refreshes both pages (positions 0 and 1) so each picks up the new area code and
        // prefilled account.
        adapter.notifyItemRangeChanged(0, 2)
    }

    override fun showCaptcha() {
        initCaptcha()
        captcha?.validate()
    }

    fun initCaptcha() {
        val captchaListener = object : CaptchaListener {
            override fun onReady() {}
            override fun onValidate(result: String?, validate: String?, message: String?) {
                // Only a non-empty validate token resends the request; type "3" reads the email
                // input, and every other type, including "2", reads the mobile input.
                if (!TextUtils.isEmpty(validate)) {
                    presener.getVerificationCode(
                        if (presener.smsSendType == "3") {
                            adapter.getEmailInput().toString().trim()
                        } else {
                            adapter.getMobileInput().toString().trim()
                        },
                        validate
                    )
                }
            }

            override fun onClose(closeType: Captcha.CloseType) {
                if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                    val handler = Handler(Looper.getMainLooper())
                    handler.post(Runnable {
                        // 验证码验证成功
                    })
                }
            }

            override fun onError(errorCode: Int, message: String?) {
                // 验证码验证出错
                ToastUtils.showToast("验证出错，错误码:$errorCode 错误信息:$message")
            }
        }
        captcha = CaptchaManager.create(requireContext(), captchaListener)
    }

    override fun navigateToSecondStep() {
        // Skips navigation and logs when the fragment is detached, hidden or has no activity, for
        // example when the callback arrives after the user has left.
        if (!isAdded || !isVisible || activity == null) {
            AppLogger.d("ForgetPwdFirstFragment", "Fragment not in a valid state, cannot navigate.")
            return
        }

        // Both inputs are sent whatever the channel, along with the presenter's txId, the send
        // type, the country code and number, and handle_type unchanged.
        val bundle = Bundle().apply {
            putString("email", adapter.getEmailInput().toString().trim())
            putString("txId", presener.txId)
            putString("mobile", adapter.getMobileInput().toString().trim())
            putString("smsSendType", presener.smsSendType)
            putString(
                "countryCode", presener.areaCodeData?.countryCode
            )
            putString("code", presener.areaCodeData?.countryNum)
            putInt("handle_type", presener.handleType)
        }

        NavHostFragment.findNavController(this).navigate(
            R.id.actionForgetFirstPwdtoSecond, bundle
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The check is on the result code 10000, not the request code, so the picker must return
        // that value; a missing "select_area_code" extra makes the !! throw.
        if (resultCode == 10000) {
            val result = data?.extras?.get("select_area_code") as SelectCountryNumberObjDetail?
            presener.areaCodeData = result
            adapter.setAreaCode("+" + result!!.countryNum)
            // Both areaCodeData (used for display and navigation) and selectAreaData are set to
            // the picked entry.
            presener.selectAreaData = result
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = binding.root

    override fun onDestroy() {
        super.onDestroy()
        captcha?.destroy()
    }

    fun goBack() {
        // In hide-phone mode the host activity is finished; otherwise the nav controller's V() is
        // called, and any exception is printed and swallowed.
        if (presener.isHidePhone) {
            requireActivity().finish()
        } else {
            try {
                NavHostFragment.findNavController(this).V()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The left icon goes back and the right icon opens customer service; every click, matched or
     * not, is then reported to the analytics tracker.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.ivLeft) {
            goBack()
        } else if (v.id == R.id.ivRight) {
            startActivity(CustomServiceActivity::class.java)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }


}
