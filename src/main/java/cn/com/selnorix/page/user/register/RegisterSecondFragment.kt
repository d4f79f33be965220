/*
 * Drives the registration step where the user sets a password and, when the request bean's
 * isPersonalInfoRequired flag is true, also enters first name, last name and email. onCreate
 * copies the bean from the fragment arguments onto the presenter. initView and initListener then
 * choose between the full form and a password-only form with a residence checkbox. Text watchers
 * keep four boolean flags, which both restyle the Next button and gate its click, and a passing
 * form goes to the presenter's checkInfo. The RegisterView callbacks show the email-exists and
 * confirm dialogs and finish on success, while residence choices arrive over the EventBus between
 * onCreate and onDestroy.
 */
package cn.com.selnorix.page.user.register

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.navigation.fragment.NavHostFragment
import cn.com.selnorix.R
import cn.com.selnorix.common.base.DataEvent
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import cn.com.selnorix.page.user.bindEmail.BindEmailActivity
import org.greenrobot.eventbus.ThreadMode
import unnamed.AccountNavigator
import unnamed.AnalyticsTracker
import unnamed.BaseMvpFragment
import unnamed.EmailValidator
import unnamed.EventBus
import unnamed.FragmentRegisterSecondBinding
import unnamed.RegisterRequestBean
import unnamed.ResidenceSelection
import unnamed.Subscribe
import unnamed.ToastUtils

@SuppressLint("SetTextI18n")
class RegisterSecondFragment : BaseMvpFragment<RegisterPresenter, RegisterModel>(), RegisterView {

    /**
     * Built on first access and kept for the fragment's lifetime, so onCreateView and every
     * listener share this one view tree.
     */
    private val binding: FragmentRegisterSecondBinding by lazy { FragmentRegisterSecondBinding.inflate(layoutInflater) }

    // 字段验证状态
    private var isPasswordValid = false
    /**
     * Only the personal-info watchers set hasEmail and the two name flags, so in password-only
     * mode they stay false and only isPasswordValid is consulted.
     */
    private var hasEmail = false
    private var hasFirstName = false  // 名验证状态
    private var hasLastName = false   // 姓验证状态

    /**
     * Empty hook that initView calls after the shared hints and before the mode-specific
     * visibility branch.
     */
    override fun onSetupComplete() {

    }

    /**
     * Next gets its listener here unconditionally, so it can be tapped before any watcher has run
     * updateSubmitButton; onClick repeats the flag checks for that reason.
     */
    override fun initListener() {
        super.initListener()
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.layoutTitle.ivRight.setOnClickListener(this)
        binding.tvNext.setOnClickListener(this)

        // 设置文本监听器
        if(mPresenter.registerRequestBean.isPersonalInfoRequired) {

           //绑定文本变化监听
            bindTextWatchers()
        }else{

            // Password-only mode watches just the password field, because the name and email
            // fields are hidden.
            binding.etPassword.setAfterTextChangedListener {
                it?.let {
                    checkPassword(it.toString())
                }
            }
        }

        //设置焦点变化监听器
        binding.etEmail.setFocusChangeListener { hasFocus ->
            val email = binding.etEmail.getText().trim().toString()
            // The server email check runs only when focus leaves the field and the trimmed text
            // passes EmailValidator.isEmail, so partial input never triggers a request.
            if (!hasFocus && EmailValidator.isEmail(email)) {
                mPresenter.checkEmail(email)
            }
        }

    }



    override fun initView() {
        super.initView()
        binding.etFirstName.setHint(getString(R.string.first_name) + "*")
        binding.etLastName.setHint(getString(R.string.last_name) + "*")
        binding.etEmail.setHint(getString(R.string.email) + "*")
        binding.etPassword.setHint(getString(R.string.password) + "* " + getString(R.string._8_16_characters))
        binding.layoutTitle.tvTitle.setText(getString(R.string.set_password))
        binding.layoutTitle.ivRight.visibility = View.VISIBLE
        // checkPassword never updates the confirm rule, so it is hidden here.
        binding.layoutPassword.tvConfirmRule.visibility = View.GONE
        // This is only the displayed list; the real test is EmailValidator.hasSpecialChar in
        // checkPassword.
        binding.layoutPassword.tvSpecialCharRule.setText(getString(R.string.at_least_1_following_characters) + " !@#$%^&*.()")

        onSetupComplete()

        // Both branches rewrite the password hint: the personal-info branch keeps the asterisk
        // from above, and the password-only branch drops it.
        if(mPresenter.registerRequestBean.isPersonalInfoRequired){
            binding.etPassword.setHint(getString(R.string.password) + "* " + getString(R.string._8_16_characters))
            binding.cbResidence.visibility = View.GONE
            binding.etFirstName.visibility = View.VISIBLE
            binding.etLastName.visibility = View.VISIBLE
            binding.etEmail.visibility = View.VISIBLE
            binding.tvFirstNameTitle.visibility = View.VISIBLE
            binding.tvLastNameTitle.visibility = View.VISIBLE
            binding.tvEmailTitle.visibility = View.VISIBLE
            binding.tvTip.visibility = View.VISIBLE
        }
        else{
            binding.etPassword.setHint(getString(R.string.password) + " " + getString(R.string._8_16_characters))
            binding.cbResidence.visibility = View.VISIBLE
            binding.etFirstName.visibility = View.GONE
            binding.etLastName.visibility = View.GONE
            binding.etEmail.visibility = View.GONE
            binding.tvFirstNameTitle.visibility = View.GONE
            binding.tvLastNameTitle.visibility = View.GONE
            binding.tvEmailTitle.visibility = View.GONE
            binding.tvTip.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.ivLeft -> {
                // If V() on the nav controller returns false, the host activity is finished
                // instead.
                if (!NavHostFragment.findNavController(this).V()) {
                    activity?.finish()
                }
            }

            R.id.ivRight -> {
                // Logs the customer-service tap with the sign-up process name before opening the
                // chat screen.
                AnalyticsTracker.getInstance().logEvent("cs_button", Bundle().apply {
                    putString("process_name", "Demo_SignUp")
                })
                openActivity(CustomServiceActivity::class.java)
            }


            R.id.tvNext -> {
                // The residence check runs first, in password-only mode where the checkbox is shown, before any field check.
                if (!mPresenter.registerRequestBean.isPersonalInfoRequired && !binding.cbResidence.isChecked) {
                    ToastUtils.show(getString(R.string.us_residence_is_account))
                    return
                }

                // 检查基本密码验证（两种方式都需要）
                // 检查验证状态
                if (mPresenter.registerRequestBean.isPersonalInfoRequired) {
                    // All four flags must be true, which covers taps made before
                    // updateSubmitButton has removed the listener.
                    if (!isPasswordValid || !hasEmail || !hasFirstName || !hasLastName) {
                        return
                    }
                } else {
                    // The hidden name and email fields are still read and passed to checkInfo, and
                    // because etEmail is GONE the isCheckEmail argument is false.
                    if (!isPasswordValid) {
                        return
                    }
                }

                // 调用注册逻辑
                mPresenter.checkInfo(
                    binding.etFirstName.getText().trim().toString(),
                    binding.etLastName.getText().trim().toString(),
                    binding.etEmail.getText().trim().toString(),
                    binding.etPassword.getText().trim().toString(),
                    binding.etEmail.isVisible
                )
            }
        }
    }


    /**
     * The arguments must carry a registerRequestBean, since a null value would fail the cast;
     * without arguments the presenter keeps its own bean.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts until onDestroy, so residence events are received even while no view
        // is attached.
        EventBus.getDefault().register(this)
        val extras = arguments
        if (extras != null) {
            mPresenter.registerRequestBean = extras.getSerializable("registerRequestBean") as RegisterRequestBean
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    /**
     * 正常监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(event: DataEvent) {
        // Only ResidenceSelection payloads are kept, and each one replaces the previous selection;
        // other event data is ignored.
        if (event.data is ResidenceSelection) {
            mPresenter.selectResidenceEvent = event.data as ResidenceSelection
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {



    }



    /**
     * 绑定文本监听
     */
    private fun bindTextWatchers() {


        // Each watcher trims before testing, so whitespace-only input such as "   " leaves the
        // flag false.
        binding.etFirstName.setAfterTextChangedListener {
            it?.let {
                hasFirstName = it.trim().isNotEmpty()
                updateSubmitButton()
            }
        }

        binding.etLastName.setAfterTextChangedListener {
            it?.let {
                hasLastName = it.trim().isNotEmpty()
                updateSubmitButton()
            }
        }

        binding.etPassword.setAfterTextChangedListener {
            it?.let {
                checkPassword(it.toString())
            }
        }

        binding.etEmail.setAfterTextChangedListener {
            it?.let {
                hasEmail = it.trim().isNotEmpty()
                updateSubmitButton()
            }
        }

    }

    /**
     * 更新提交按钮状态
     */
    private fun updateSubmitButton() {


        // When a flag is false the click listener is removed, so a tap does nothing rather than
        // just looking disabled.
        if (hasFirstName && hasLastName && isPasswordValid && hasEmail) {
            binding.tvNext.setBackgroundResource(R.drawable.draw_shape_cd2fc61_r10)
            binding.tvNext.setTextColor(ContextCompat.getColor(requireContext(), R.color.c1d1d1d ))
            binding.tvNext.setOnClickListener(this)
        } else {
            binding.tvNext.setBackgroundResource(R.drawable.draw_shape_c661d1d1d_c99ffffff_r10)
            binding.tvNext.setTextColor(ContextCompat.getColor(requireContext(), R.color.cffffff ))
            binding.tvNext.setOnClickListener(null)
        }
    }

    /**
     * Password-only counterpart of updateSubmitButton: a valid password alone enables Next.
     */
    private fun updateSubmitButtonPasswordOnly() {
        if (isPasswordValid) {
            binding.tvNext.setBackgroundResource(R.drawable.draw_shape_cd2fc61_r10)
            binding.tvNext.setTextColor(ContextCompat.getColor(requireContext(), R.color.c1d1d1d ))
            binding.tvNext.setOnClickListener(this)
        } else {
            binding.tvNext.setBackgroundResource(R.drawable.draw_shape_c661d1d1d_c99ffffff_r10)
            binding.tvNext.setTextColor(ContextCompat.getColor(requireContext(), R.color.cffffff ))
            binding.tvNext.setOnClickListener(null)
        }
    }

    /**
     * 密码检测
     */
    private fun checkPassword(password: String) {
        // The rule views' selected state doubles as the stored result. For example, "Abc1234!" has
        // length 8 and a digit, letter and special character, so all four rules are selected and
        // the password is valid. "abcdefgh" fails the number rule. The password is tested
        // untrimmed here but trimmed when sent.
        binding.layoutPassword.tvLengthRule.isSelected = password.length in 8..16
        binding.layoutPassword.tvNumberRule.isSelected = EmailValidator.hasNumber(password)
        binding.layoutPassword.tvLetterRule.isSelected = EmailValidator.hasLetter(password)
        binding.layoutPassword.tvSpecialCharRule.isSelected = EmailValidator.hasSpecialChar(password)

        // 更新密码验证状态
        isPasswordValid = binding.layoutPassword.tvLengthRule.isSelected &&
                binding.layoutPassword.tvNumberRule.isSelected &&
                binding.layoutPassword.tvLetterRule.isSelected &&
                binding.layoutPassword.tvSpecialCharRule.isSelected

        //需要填写个人信息时检查全部字段，否则只检查密码
        if(mPresenter.registerRequestBean.isPersonalInfoRequired) {
            updateSubmitButton()
        }
        else {
            updateSubmitButtonPasswordOnly()
        }
    }

    /**
     * Clears the email field, then offers to link the existing account instead of registering.
     */
    override fun showEmailExistsDialog(email: String) {


        binding.etEmail.setText(null)


        GenericDialog.Builder()
            .setDetailString(getString(R.string.this_email_has_would_account))
            .setLeftButtonString(getString(R.string.cancel))
            .setRightButtonString(getString(R.string.link))
            .setLeftClick { binding.etEmail.setText("") }
            .setRightClick {

                val bun=Bundle().apply {
                    putString("email",email)
                    putInt("handle_type",mPresenter.registerRequestBean.handleType)
                    // isFrom is 10 when handleType is 1 and 1 for any other handleType; the phone
                    // fields are carried over from the request bean.
                    putInt("isFrom",if(mPresenter.registerRequestBean.handleType==1) 10 else 1)
                    putString("phoneNum",mPresenter.registerRequestBean.phoneNum)
                    putString("phoneCode",mPresenter.registerRequestBean.phoneCode)
                    putString("countryCode",mPresenter.registerRequestBean.countryCode)
                }
                openActivity(BindEmailActivity::class.java,bun)
            }
            .show(context)
    }



    /**
     * Only the confirm button registers, using the field values read at the moment it is tapped.
     */
    override fun showConfirmDialog() {
        GenericDialog.Builder()
            .setDetailString(getString(R.string.please_ensure_your_as_afterwards ))
            .setLeftButtonString(getString(R.string.cancel))
            .setRightButtonString(getString(R.string.confirm))
            .setRightClick {

                mPresenter.registerAccount(
                    binding.etFirstName.getText().trim().toString(),
                    binding.etLastName.getText().trim().toString(),
                    binding.etEmail.getText().trim().toString(),
                    binding.etPassword.getText().trim().toString()
                )
            }
            .show(context)
    }

    /**
     * Opens the next account screen first, then closes the registration activity.
     */
    override fun onRegisterSuccess() {
        AccountNavigator.navigate(activity)
        activity?.finish()
    }

}
