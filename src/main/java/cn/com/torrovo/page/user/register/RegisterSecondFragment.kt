/*
 * Second sign-up step. It collects first name, last name, email and password, and turns the
 * password rules and the submit button on or off as the user types. Leaving the email field with a
 * well-formed address asks the presenter to check it. Submit passes every field to
 * presenter.checkInfo, and the presenter answers through navigateToLogin, showEmailExists or
 * closeAndFinish. The presenter's request bean comes from the fragment arguments in onCreate. A
 * residence selection can arrive through EventBus while the fragment is registered, between
 * onCreate and onDestroy.
 */
package cn.com.torrovo.page.user.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.base.fragment.BaseFrameFragment
import cn.com.torrovo.page.RegisterRequestBean
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.user.bindEmail.BindEmailActivity
import cn.com.torrovo.widget.dialog.CenterActionDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivityNavigator
import unnamed.AnalyticsTracker
import unnamed.EmailValidator
import unnamed.FragmentRegisterSecondBinding
import unnamed.NavigationTarget
import unnamed.SelectResidenceEvent
import unnamed.clickNoRepeat

class RegisterSecondFragment : BaseFrameFragment<RegisterPresenter, RegisterModel>(),
    RegisterFirstSecondView {

    companion object

    /**
     * Inflated once per fragment instance on first access, and onCreateView returns this same root
     * each time it is called.
     */
    val binding by lazy { FragmentRegisterSecondBinding.inflate(layoutInflater) }

    override fun initListener() {
        binding.titleBar
            .setBackClickListener {
                val controller = NavHostFragment.findNavController(this)
                // Nothing left to pop in this graph: close the host activity instead
                if (!controller.popBackStack()) {
                    activity?.finish()
                }
            }
            .setEndIconClickListener {
                // Logs the help tap under a fixed process name before opening the help center.
                val bundle = Bundle().apply { putString("process_name", "Demo_SignUp") }
                AnalyticsTracker.logEvent("cs_button", bundle)
                openActivity(HelpCenterActivity::class.java)
            }

        binding.firstName.setTextChangeCallback { refreshSubmitState() }

        binding.lastName.setTextChangeCallback { refreshSubmitState() }

        binding.emailInput.setTextChangeCallback { refreshSubmitState() }
        binding.emailInput.setFocusChangeCallback { hasFocus ->
            val email = binding.emailInput.getInputText()
            // The server check runs only when focus leaves the field and the text passes the local
            // format check, so typing alone never sends a request.
            if (!hasFocus && EmailValidator.isValidEmail(email)) {
                presenter.checkEmail(email)
            }
        }

        binding.password.setTextChangeCallback { refreshSubmitState() }

        // The last argument tells the presenter whether the email field is currently shown, so the
        // presenter can decide whether the email counts.
        binding.btnSubmit.clickNoRepeat {
            presenter.checkInfo(
                binding.firstName.getInputText(),
                binding.lastName.getInputText(),
                binding.emailInput.getInputText(),
                binding.password.getInputText(),
                binding.emailInput.visibility == View.VISIBLE
            )
        }
    }

    override fun initView() {
        super.initView()
        binding.firstName.setHintText("${getString(R.string.first_name)}*")
        binding.lastName.setHintText("${getString(R.string.last_name)}*")
        binding.emailInput.setHintText("${getString(R.string.email)}*")
        binding.password.setHintText("${getString(R.string.password)}* ${getString(R.string._8_16_characters)}")
        // Hides a part of the included password-rules layout that this step does not use.
        binding.include2.viewSpinal.visibility = View.GONE
        // The dollar sign is escaped so Kotlin does not read it as a string template; the text
        // lists the characters accepted for the fourth rule.
        binding.include2.textRule4.text = "${getString(R.string.at_least_1_following_characters)}!@#\$%^&*.()"
    }

    override fun navigateToLogin() {
        ActivityNavigator.navigate(activity)
    }

    override fun showEmailExists(email: String) {
        // The email field is emptied before the user chooses; cancel empties it again with an
        // empty string instead of null.
        binding.emailInput.setInputText(null)
        CenterActionDialog.CenterActionDialogBuilder(requireActivity())
            .setContent(getString(com.brand.config.R.string.this_email_has_would_account))
            .setStartText(getString(R.string.cancel))
            .setEndText(getString(R.string.link))
            .setOnStartListener {
                binding.emailInput.setInputText("")
            }
            .setOnEndListener {
                // The linking screen gets the email plus the phone data already held in the
                // request bean; for example handleType 1 sends isFrom 10, and any other handleType
                // sends isFrom 1.
                val bundle = bundleOf(
                    "email" to email,
                    "handle_type" to presenter.registerRequestBean.handleType,
                    "isFrom" to if (presenter.registerRequestBean.handleType == 1) 10 else 1,
                    "phoneNum" to presenter.registerRequestBean.mobile,
                    "phoneCode" to presenter.registerRequestBean.countryNum,
                    "countryCode" to presenter.registerRequestBean.countryCode
                )
                openActivity(BindEmailActivity::class.java, bundle)
            }
            .build()
            .show()
    }

    override fun closeAndFinish() {
        // Opens the account-opening target first, then closes the activity hosting this
        // registration flow.
        NavigationTarget.openAccountOpen(activity)
        activity?.finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        arguments?.let {
            // When arguments exist, they must carry a RegisterRequestBean under this key, because
            // the cast does not accept null.
            presenter.registerRequestBean = it.getSerializable("registerRequestBean") as RegisterRequestBean
        }
    }

    /**
     * Delivered on the main thread; only payloads of type SelectResidenceEvent are kept, and all
     * other DataEvents are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(event: DataEvent) {
        if (event.data is SelectResidenceEvent) {
            val residenceEvent = event.data as SelectResidenceEvent
            presenter.selectResidenceEvent = residenceEvent
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so this fragment stops receiving events once it
        // is destroyed.
        EventBus.getDefault().unregister(this)
    }

    // Submit is enabled only when every password rule is met and all text fields are filled
    private fun refreshSubmitState() {
        val password = binding.password.getInputText()
        // The selected state of each rule label is both what the user sees and what the validity
        // check below reads; for example, 7 characters fails the length rule while 8 and 16 pass
        // it.
        binding.include2.textRule1.isSelected = password.length in 8..16
        binding.include2.textRule2.isSelected = EmailValidator.hasNumber(password)
        binding.include2.textRule3.isSelected = EmailValidator.hasLetter(password)
        binding.include2.textRule4.isSelected = EmailValidator.hasSpecialChar(password)

        val isPasswordValid = binding.include2.textRule1.isSelected &&
            binding.include2.textRule2.isSelected &&
            binding.include2.textRule3.isSelected &&
            binding.include2.textRule4.isSelected

        // isNotBlank rejects fields holding only spaces; the email is only checked for content
        // here, and its format is checked on focus loss.
        binding.btnSubmit.isEnabled = binding.firstName.getInputText().isNotBlank() &&
            binding.lastName.getInputText().isNotBlank() &&
            isPasswordValid &&
            binding.emailInput.getInputText().isNotBlank()
    }
}
