/*
 * Checks the typed names, date of birth and e-mail, then asks the shared view model to save page
 * 1. The answer arrives on saveProcessLiveData1: code "200" moves to tab 1 and anything else is
 * shown as a toast. The saving flag makes sure only a save started by this page's Next is handled,
 * because LiveData hands its last value to a newly attached observer.
 */
package cn.com.torrovo.page.user.openAccoGuide.lv1

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import cn.com.torrovo.R
import cn.com.torrovo.common.base.fragment.BaseFragment
import cn.com.torrovo.page.user.openAccoGuide.OpenAccoGuideBaseActivity
import cn.com.torrovo.page.user.openAccoGuide.lv1.vm.OpenLv1ViewModel
import unnamed.FragmentOpenLv1PersInfoBinding
import unnamed.ToastUtils

/**
 * Lv1 step one, the personal information: names, date of birth (DD/MM/YYYY) and e-mail, saved
 * before the account configuration.
 */
class OpenLv1PersInfoFragment : BaseFragment() {

    /**
     * Inflated on first use; onCreateView returns its root.
     */
    val binding: FragmentOpenLv1PersInfoBinding by lazy { FragmentOpenLv1PersInfoBinding.inflate(layoutInflater) }

    // 与宿主及其他步骤共用
    private val viewModel: OpenLv1ViewModel by lazy {
        // The same activity-scoped model used by the other Lv1 steps.
        ViewModelProvider(requireActivity()).get(OpenLv1ViewModel::class.java)
    }

    // 只处理本页点击 Next 发起的保存结果
    private var saving = false

    companion object {
        fun newInstance(): OpenLv1PersInfoFragment = OpenLv1PersInfoFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun initListener() {
        super.initListener()
        binding.tvNext.setOnClickListener(this)
        // Bound to the view lifecycle, so the observer goes away with the view.
        viewModel.saveProcessLiveData1.observe(viewLifecycleOwner) { data ->
            if (!saving) return@observe
            // Cleared first, so a replay of this same value later is ignored.
            saving = false
            hideLoading()
            // Only the string code "200" counts as success.
            if ("200" == data.code) {
                (activity as? OpenAccoGuideBaseActivity<*>)?.selectTab(1)
            } else {
                ToastUtils.showToast(data.msg)
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Only the Next button starts a save.
        if (v.id != R.id.tvNext) return
        val firstName = binding.etFirstName.text.toString().trim()
        val middleName = binding.etMiddleName.text.toString().trim()
        val lastName = binding.etLastName.text.toString().trim()
        val dateOfBirth = binding.etDateOfBirth.text.toString().trim()
        val email = binding.etEmail.text.toString().trim()
        // Entered as DD/MM/YYYY, sent as YYYY-MM-DD.
        val parts = dateOfBirth.split("/")
        // Checks run in this order and only the first failure is reported; the middle name is
        // optional. "12/05/1990" splits into three numeric parts and passes, while "12-05-1990"
        // gives one part and fails.
        val missing = when {
            firstName.isEmpty() -> R.string.first_name
            lastName.isEmpty() -> R.string.last_name
            parts.size != 3 || parts.any { it.toIntOrNull() == null } -> R.string.date_of_birth
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> R.string.email
            else -> null
        }
        if (missing != null) {
            // The toast shows the label of the field that failed.
            ToastUtils.showToast(getString(missing))
            return
        }
        // Set before the request so the observer accepts the answer.
        saving = true
        showLoading()
        // The date parts are reversed, so "12/05/1990" is sent as "1990-05-12"; an empty middle
        // name is sent as "".
        viewModel.saveProcess(
            1, hashMapOf(
                "apiVersion" to 2,
                "step" to "1",
                "firstName" to firstName,
                "middleName" to middleName,
                "lastName" to lastName,
                "dob" to "${parts[2]}-${parts[1]}-${parts[0]}",
                "email" to email
            )
        )
    }
}
