/*
 * Hosts the password login. It swaps a mobile page and an e-mail page inside a frame it builds
 * itself, and passes their submits, passkey requests, page switches and forgotten-password taps on
 * to the presenter or to navigation. It also answers the presenter's LoginPwdView callbacks. The
 * presenter gets its handle type, login URL and activity-scoped LoginPwdVM in initParam, and
 * showPage or submit sets nextType (0 for the mobile page, 1 for e-mail) before each request. When
 * the server asks for a captcha, the account and password stored at the last submit are sent again
 * with the captcha's validate string.
 */
package cn.com.torrovo.page.user.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import cn.com.torrovo.R
import cn.com.torrovo.common.base.fragment.BaseFrameFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import cn.com.torrovo.data.profile.TelegramGetBotIdObjBean
import cn.com.torrovo.page.common.selectArea.NewSelectAreaCodeActivity
import cn.com.torrovo.page.login.activity.SignUpActivity
import cn.com.torrovo.page.user.login.model.LoginPwdVM
import cn.com.torrovo.page.user.loginPwd.LoginPwdModel
import cn.com.torrovo.page.user.loginPwd.LoginPwdPresenter
import cn.com.torrovo.page.user.loginPwd.LoginPwdView
import com.netease.nis.captcha.Captcha
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.ActivityNavigator
import unnamed.PasskeyHelper
import unnamed.CaptchaManager
import unnamed.TelegramBindHelper
import unnamed.ToastUtils

/**
 * 密码登录页（LoginPwdActivity 导航图的起点）：手机号与邮箱两个子页面，提交后由 presenter 登录。
 * The page shown first is the mobile page; each child page offers a switch to the other one.
 */
open class LoginPwdFragmentMain<P : LoginPwdPresenter, M : LoginPwdModel> : BaseFrameFragment<P, M>(), LoginPwdView {

    /**
     * Generated once when the fragment is built; onCreateView gives this id to the frame and
     * showPage uses it as the replace target, so both must see the same value.
     */
    private val containerId = View.generateViewId()
    /**
     * Keeps the most recent captcha so onDestroy can release it; each startCaptcha replaces it.
     */
    private var captcha: Captcha? = null

    // The last account and password sent, so a captcha can repeat the same login.
    private var lastAccount: String = ""
    /**
     * Written by submit; the passkey path updates lastAccount alone, so this keeps the password of
     * the last submit, or "" if there was none.
     */
    private var lastPassword: String = ""

    /**
     * Registered as a property initializer, as the Activity Result API requires.
     */
    private val telegramLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only an OK result goes on, and the Telegram login is then sent with an empty
            // validate and password; any other result does nothing.
            presenter.thirdLoginTelegramApi("", "")
        }
    }

    // Each child page is created once and reused while this page lives.
    private val emailPage by lazy { LoginPwdEmailFragmentMain.newInstance() }
    /**
     * Each child is created on first use and then reused, so the listeners attached in
     * initListener stay on the same instances that showPage later shows.
     */
    private val mobilePage by lazy { LoginPwdMobileFragmentMain.newInstance() }

    /**
     * Open for subclasses, but listener wiring and showPage both call these getters, so an
     * override must return the same instance every time or the shown page has no listeners.
     */
    open fun getEmailFragment(): LoginPwdEmailFragmentMain = emailPage

    open fun getMobileFragment(): LoginPwdMobileFragmentMain = mobilePage

    /**
     * The root is a bare FrameLayout whose only job is to hold the child page that showPage puts
     * in.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(inflater.context).apply { id = containerId }
    }

    override fun initParam() {
        super.initParam()
        // Falls back to 0 when there are no arguments or the key is missing.
        presenter.handleType = arguments?.getInt("handle_type", 0) ?: 0
        presenter.needLoginUrl = arguments?.getString("param_need_login_url")
        // Scoped to the activity, so the presenter shares this model with any other fragment that
        // asks the same activity's provider.
        presenter.viewModel = ViewModelProvider(requireActivity())[LoginPwdVM::class.java]
    }

    override fun initView() {
        super.initView()
        // The mobile page comes first, with nextType 0 to match it.
        showPage(getMobileFragment(), nextType = 0)
    }

    override fun initData() {
        super.initData()
        presenter.getLocalTel()
    }

    override fun initListener() {
        super.initListener()
        // Both pages are wired up front, though only one is shown; the mobile page submits with
        // nextType 0 and the e-mail page with 1.
        getMobileFragment().credentialsSubmitListener = { mobile, pwd -> submit(0, mobile, pwd) }
        getMobileFragment().optionAListener = { showPage(getEmailFragment(), nextType = 1) }
        getMobileFragment().optionBListener = { openActivity(SignUpActivity::class.java) }
        getEmailFragment().setCredentialsSubmitListener { email, pwd -> submit(1, email, pwd) }
        getEmailFragment().setSwitchLoginListener { showPage(getMobileFragment(), nextType = 0) }
        getEmailFragment().setSignUpListener { openActivity(SignUpActivity::class.java) }
        // The e-mail is stored as lastAccount because startPasskeyVerify later sends it to
        // passkeyLoginApi; the stored password is left as it was.
        getEmailFragment().setPasskeyListener { email ->
            presenter.nextType = 1
            lastAccount = email
            presenter.passKeyLoginDataApi("", email)
        }
        // The current country number goes to the picker so it can mark it; onActivityResult
        // matches on result code 10000, not on this request code.
        getMobileFragment().areaCodeListener = {
            openActivityForResult(NewSelectAreaCodeActivity::class.java,
                Bundle().apply { putString("selectAreaCode", presenter.areaCodeData.countryNum) }, 10000)
        }
        getMobileFragment().loginListener = { type, name -> openForgetPwd(type, name) }
        getEmailFragment().setLoginTypeListener { type, name -> openForgetPwd(type, name) }
    }

    /** The reset page, with the typed name and whether it is an e-mail. */
    private fun openForgetPwd(type: Int, name: String) {
        // isShowEmail is true only for LoginType.TYPE_EMAIL, and the typed name is trimmed before
        // the reset page gets it.
        val bundle = Bundle().apply {
            putBoolean("isShowEmail", type == LoginType.TYPE_EMAIL)
            putInt("handle_type", presenter.handleType)
            putSerializable("areaCodeData", presenter.areaCodeData)
            putString("username", name.trim())
        }
        NavHostFragment.findNavController(this).navigate(R.id.forgetPwdFirstFragment, bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The country picker answers with result code 10000 and the chosen country.
        if (resultCode == 10000) {
            // Does nothing when the extra is missing or is not a SelectCountryNumberObjDetail.
            val picked = data?.extras?.get("select_area_code") as? SelectCountryNumberObjDetail ?: return
            // The same pick goes to the presenter, the shared view model and local storage, where
            // null fields are stored as "".
            presenter.setSelectAreaData(picked)
            presenter.viewModel?.setAreaCode(picked.countryNum)
            SpManager.setCountryNum(picked.countryNum.orEmpty())
            SpManager.setCountryName(picked.countryName.orEmpty())
            SpManager.setCountryCode(picked.countryCode.orEmpty())
        }
    }

    /**
     * Sets nextType before the swap so that later requests are tagged with the page now shown.
     */
    private fun showPage(page: Fragment, nextType: Int) {
        presenter.nextType = nextType
        // commitAllowingStateLoss lets the swap run even after the state has been saved, at the
        // cost of not restoring it.
        childFragmentManager.beginTransaction().replace(containerId, page).commitAllowingStateLoss()
    }

    /**
     * Stores the account and password before sending, so every captcha callback below can repeat
     * exactly this login.
     */
    private fun submit(nextType: Int, account: String, pwd: String) {
        presenter.nextType = nextType
        lastAccount = account
        lastPassword = pwd
        presenter.pwdLoginApi(account, pwd, "")
    }

    /**
     * The callback receives the captcha's result string, which callers pass on as the validate
     * argument; validate() starts the check.
     */
    private fun startCaptcha(onSuccess: (String) -> Unit) {
        captcha = CaptchaManager.createCaptcha(requireContext(), onSuccess)
        captcha?.validate()
    }

    override fun showVerificationRequired(email: String?, pwd: String?, bizType: String?) {
        // After the captcha the e-mail code for bizType is requested again; the captcha's own
        // string is not passed on, and null values are sent as "".
        startCaptcha {
            presenter.emailSendEmailCodeApi(bizType.orEmpty(), email.orEmpty(), pwd.orEmpty())
        }
    }

    /**
     * handle_type goes along so the code page keeps the same flow type as this login.
     */
    override fun navigateToVerifyCode(email: String?, pwd: String?, txId: String?, bizType: String?) {
        // The e-mail code page of the forgot-password flow checks the code of a first e-mail login.
        val bundle = Bundle().apply {
            putString("email", email)
            putString("txId", txId)
            putString("smsSendType", "3")
            putString("pwd", pwd)
            putBoolean("firstEmailLogin", true)
            putString("bizType", bizType)
            putInt("handle_type", presenter.handleType)
        }
        NavHostFragment.findNavController(this)
            .navigate(R.id.action_loginFragment_to_forgetPwdSecondFragment, bundle)
    }

    override fun navigateToSmsVerify(userTel: String?, mobile: String?, countryCode: String?, code: String?, pwd: String?) {
        // The captcha string is passed last, after the phone data; any null argument is sent as
        // "".
        startCaptcha { validate ->
            presenter.getBindingTelSMSApi(
                userTel.orEmpty(), pwd.orEmpty(), mobile.orEmpty(), countryCode.orEmpty(), code.orEmpty(), validate
            )
        }
    }

    override fun startPasskeyVerify(jsonData: String?, passkeyId: String?) {
        // The credential manager signs the server's challenge; its error is what the user sees.
        lifecycleScope.launch {
            // Runs in the fragment's lifecycleScope. A null result ends here without a login
            // request, and the helper's error callback shows the message.
            val signed = PasskeyHelper(requireActivity()).getPasskey(jsonData.orEmpty()) { ToastUtils.showToast(it.message) }
                ?: return@launch
            // The challenge comes from the same JSON that was signed and is sent along with the
            // signature and the account stored by the passkey listener.
            val challenge = JSONObject(jsonData.orEmpty()).optString("challenge")
            presenter.passkeyLoginApi(lastAccount, challenge, signed, passkeyId.orEmpty())
        }
    }

    override fun showTelegramBotId(bean: TelegramGetBotIdObjBean?) {
        // The result of this launch comes back to telegramLauncher's callback above.
        telegramLauncher.launch(TelegramBindHelper.getBindIntent(requireContext(), bean))
    }

    override fun showSecurityCheck() {
        // Repeats the last submitted login, adding only the captcha string.
        startCaptcha { validate -> presenter.pwdLoginApi(lastAccount, lastPassword, validate) }
    }

    override fun showPendingApproval() {
        ActivityNavigator.navigate(requireContext())
    }

    override fun showTelegramBind() {
        // Repeats the Telegram login with the captcha string and the last submitted password.
        startCaptcha { validate -> presenter.thirdLoginTelegramApi(validate, lastPassword) }
    }

    override fun showNeedPassword() {
        // Handled the same way as showSecurityCheck: the last login is sent again with the captcha
        // string.
        startCaptcha { validate -> presenter.pwdLoginApi(lastAccount, lastPassword, validate) }
    }

    override fun showAccountFrozen() {
        ToastUtils.showToast(getString(R.string.account_abnormal))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases only the last captcha started, if any.
        captcha?.destroy()
    }
}
