/*
 * Lets a user enter an email and password either to link a stored third-party sign-in to an email
 * account or to log in with them. Extras from the launching intent are handed to the presenter in
 * initIntentData, and the two input callbacks keep canSubmit and the Next button style in step. On
 * Next, an isFrom value of 10 sends the third-party bind request here and then asks the presenter
 * to bind, while any other value goes to presenter.pwdLogin. The login outcome comes back through
 * handleLoginResult, which saves the session or routes to the next screen by result code.
 */
package cn.com.selnorix.page.user.bindEmail

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.data.account.LoginBean
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import cn.com.selnorix.page.user.accountManager.AccountManagerActivity
import cn.com.selnorix.page.user.loginPwd.LoginPwdActivity
import cn.com.selnorix.profile.activity.twoFactorAuth.bind.TFABindActivity
import com.blankj.utilcode.util.KeyboardUtils
import unnamed.AnalyticsTracker
import unnamed.ApiClient
import unnamed.AppComponent
import unnamed.BindEmailBinding
import unnamed.BindEmailView
import unnamed.Disposable
import unnamed.EmailValidator
import unnamed.PreferenceHelper
import unnamed.ResponseCallback
import unnamed.RxHelper
import unnamed.SessionBean
import unnamed.SpUtils
import unnamed.UserSession
import unnamed.ifNull
import unnamed.toastShort

class BindEmailActivity : BaseFrameActivity<BindEmailPresenter, BindEmailModel>(), BindEmailView {

    /**
     * Inflated lazily on first access and reused afterwards; onCreate sets its root as the content
     * view.
     */
    private val binding by lazy { BindEmailBinding.inflate(layoutInflater) }

    /**
     * Guards the Next button; it stays false until the field callbacks report text and is
     * recomputed by updateSubmitButton on every change.
     */
    private var canSubmit = false
    private var loginBean : LoginBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }


    override fun onDestroy() {
        KeyboardUtils.o(window)
        super.onDestroy()
    }


    override fun initListeners() {
        super.initListeners()
        binding.run {
            include.ivRight.visibility = View.VISIBLE
            include.ivLeft.setOnClickListener(this@BindEmailActivity)
            include.ivRight.setOnClickListener(this@BindEmailActivity)
            tvForgetPwd.setOnClickListener(this@BindEmailActivity)
            tvNext.setOnClickListener(this@BindEmailActivity)
            etEmail.setCallback {
                updateSubmitButton()
            }
            etPwd.setCallback {
                updateSubmitButton()
            }
        }
    }

    override fun initIntentData() {
        super.initIntentData()
        // Each missing extra falls back to 0 or an empty string, so the presenter never receives
        // null; the isFrom value set here decides which path Next takes.
        presenter.setHandleType(intent?.extras?.getInt("handle_type", 0) ?: 0)
        presenter.setFrom(intent?.extras?.getInt("isFrom", 0) ?: 0)
        presenter.setPhoneNum(intent?.extras?.getString("phoneNum") ?: "")
        presenter.setPhoneCode(intent?.extras?.getString("phoneCode") ?: "")
        presenter.setCountryCode(intent?.extras?.getString("countryCode") ?: "")
        binding.run {
            etEmail.setText(intent?.extras?.getString("email", "") ?: "")
        }
    }

    override fun initTexts() {
        super.initTexts()
        binding.run {

            include.title.text = getString(R.string.link_your_account)
            tvForgetPwd.text = "${getString(R.string.forgot_password)}?"
            etPwd.hint = getString(R.string.password) + " " + getString(R.string._8_16_characters)
        }
    }


    override fun handleLoginResult(email: String?, pwd: String?, bean: LoginBean) {

        val bundle = Bundle()

        // V10016 and V10017 take the signed-in path, V10005 sends the user to the password screen
        // with the entered credentials, and any other code only toasts the server message.
        when (bean.resultCode) {

            "V10016", "V10017" -> {
                // Session data is saved only when a password was passed in; with a null pwd the
                // routing below still happens.
                pwd?.run { saveUserInfo(bean, pwd) }

                val is2faUser = bean.data?.obj?.twoFactorUser == true
                // The flag is stored per user, so userId "42" reads the key "42_user_2fa_binded";
                // a missing userId goes through ifNull before the key is built.
                val binded2faInLoginActivity = PreferenceHelper.getBoolean(bean.data?.obj?.userId.ifNull() + "_user_2fa_binded", false)
                // Either the server's twoFactorUser flag or the locally stored flag skips 2FA
                // setup and opens account management with is_from 1; otherwise TFABindActivity
                // starts in "login" mode.
                if (is2faUser || binded2faInLoginActivity) {
                    bundle.putInt("is_from", 1)
                    openActivityWithBundle(AccountManagerActivity::class.java, bundle)
                } else {
                    TFABindActivity.start(context, "login")
                }

                // Finishes in both branches so going back does not return to this form.
                finish()
            }

            "V10005" -> {
                bundle.putString("user_email", email)
                bundle.putString("user_pwd", pwd)
                bundle.putInt("handle_type", 1)
                // goToLoginPwd adds accountType 1 to this bundle before opening LoginPwdActivity.
                goToLoginPwd(bundle)
                finish()
            }

            else -> bean.msgInfo.toastShort()
        }
    }


    private fun goToLoginPwd(bundle: Bundle) {
        bundle.putInt("accountType", 1)
        openActivityWithBundle(LoginPwdActivity::class.java, bundle)
    }

    private fun saveUserInfo(bean: LoginBean, pwd: String?) {
        val userInfo = AppComponent.getInstance().getUserInfo()
        userInfo.setUserTel(bean.data?.obj?.userTel) //保存手机号码
        userInfo.setCountryCode(bean.data?.obj?.countryCode) //保存国家码
        userInfo.setCode(bean.data?.obj?.code)
        userInfo.setUserId(bean.data?.obj?.userId) //保存userID
        // Result V10017 stores login state 1; the only other code that reaches here, V10016,
        // stores 0.
        userInfo.setLoginState(if (bean.resultCode == "V10017") 1 else 0)

        userInfo.setToken(bean.data?.obj?.token)
        // A null or empty fastCloseState is stored as "2", since TextUtils.isEmpty treats null as
        // empty.
        userInfo.setFastCloseState(bean.data?.obj?.fastCloseState.let { if (TextUtils.isEmpty(it)) "2" else it }) //保存快捷平仓状态
        userInfo.setEmail(bean.data?.obj?.email) //保存邮箱
        userInfo.setUserNick(bean.data?.obj?.userNick) //保存昵称
        userInfo.setPic(bean.data?.obj?.pic) //保存头像
        userInfo.setPassword(pwd)
        // Persists every field set above through the user DAO in one update call.
        AppComponent.getInstance().getDaoSession().getUserInfoDao().update(userInfo)
        //设置 Firebase 用户 ID
        AnalyticsTracker.getInstance().getFirebaseAnalytics().setUserId((UserSession.getCountryNum() + UserSession.getUserTel()))
        // The session saved here carries only the account id read from UserSession.
        val sessionBean = SessionBean()
        sessionBean.setAccountId(UserSession.getAccountId())
        AppComponent.getInstance().saveSession(sessionBean)

        // Mirrors phone, country code and country number into SpUtils storage, read back from
        // UserSession after the database update.
        SpUtils.put("user_tel", UserSession.getUserTel())  //保存用户手机号码
        SpUtils.put("country_code", UserSession.getCountryCode())  //保存用户国家码
        SpUtils.put("country_num", UserSession.getCountryNum())  //保存用户国家区号
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.ivLeft -> finish()
            R.id.ivRight -> openActivity(CustomServiceActivity::class.java)
            R.id.tvNext -> {
                // Taps are ignored until both fields hold text, as tracked by canSubmit.
                if (!canSubmit) return
                // Only isFrom 10 takes the third-party binding path; every other value, including
                // the default 0, logs in with the trimmed email and password.
                if (presenter.isFrom() == 10) {
                    submitBindEmail(binding.etEmail.text.trim().toString(), binding.etPwd.text.trim().toString())
                } else presenter.pwdLogin(binding.etEmail.text.trim().toString(), binding.etPwd.text.trim().toString())
            }

            R.id.tvForgetPwd -> {
                val bundle = Bundle()
                bundle.putBoolean("isHidePhone", true)
                bundle.putBoolean("isShowEmail", false)
                bundle.putInt("isFrom", 1)
                openActivityWithBundle(LoginPwdActivity::class.java, bundle)
            }
        }
    }

    private fun updateSubmitButton() {
        if (binding.etEmail.textLength() > 0 && binding.etPwd.textLength() > 0) {
            binding.tvNext.setBackgroundResource(R.drawable.draw_shape_cd2fc61_r10)
            binding.tvNext.setTextColor(ContextCompat.getColor(context, R.color.c1d1d1d))
        } else {
            binding.tvNext.setBackgroundResource(R.drawable.draw_shape_c661d1d1d_c99ffffff_r10)
            binding.tvNext.setTextColor(ContextCompat.getColor(context, R.color.cffffff))
        }
        canSubmit = binding.etEmail.textLength() > 0 && binding.etPwd.textLength() > 0
    }


    private fun submitBindEmail(email: String?, pwd: String?) {

        //1.邮箱格式验证
        if (!EmailValidator.isEmail(email)) {
            getString(R.string.please_enter_the_correct_mail).toastShort()
            return
        }

        //2.密码非空及长度验证
        if (pwd.isNullOrEmpty() || pwd.length !in 6..16) {
            getString(R.string.please_enter_the_password).toastShort()
            return
        }

        // The loading dialog opened here is hidden in onError.
        showLoadDialog()
        val map = HashMap<String, Any>()
        // Third-party identity fields come from SpUtils storage, each defaulting to an empty
        // string when not stored.
        map["thirdpartyId"] = SpUtils.getString("third_party_id", "")
        map["thirdpartyType"] = SpUtils.getString("third_party_type", "")
        map["thirdpartyAccount"] = SpUtils.getString("third_party_email", "")
        map["nickName"] = SpUtils.getString("third_party_nick_name", "")
        map["headImage"] = SpUtils.getString("third_party_head_image", "")
        map["userEmail"] = email ?: ""
        // pwd is non-null here because the check above returned on null or empty.
        map["userPassword"] = pwd

        RxHelper.request(ApiClient.getService().thirdPartyBindEmail(map), object : ResponseCallback<LoginBean>() {
            override fun onSuccess(bean: LoginBean) {
                // The response is kept, and the presenter's bindEmailPhone then runs with the same
                // email and password.
                loginBean = bean
                presenter.bindEmailPhone(email, pwd)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                hideLoadDialog()
            }

            override fun onSubscribe(te: Disposable) {
                // Registers the subscription with the activity's disposables so it is tracked with
                // the screen's other requests.
                getDisposables().add(te)
            }
        })

    }
}
