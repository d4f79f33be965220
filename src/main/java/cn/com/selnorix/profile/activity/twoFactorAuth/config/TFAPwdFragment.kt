/*
 * A password step in two-factor authentication. It shares one TfaViewModel with its host activity
 * and passes each edit of the password field to the view model through pwdLiveData(). Each edit
 * also restyles the Next button. Tapping Next asks the view model to submit, unless the field is
 * blank. The observed result bean decides the next step: in the bind flow a success code moves to
 * the verify fragment, and any other outcome shows the bean's message.
 */
package cn.com.selnorix.profile.activity.twoFactorAuth.config

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import cn.com.selnorix.R
import cn.com.selnorix.data.StringBean
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.BaseFragment
import unnamed.ToastUtils
import unnamed.TfaPwdBinding
import unnamed.TfaViewModel

class TFAPwdFragment : BaseFragment() {

    /**
     * Scoped to the activity, so the entered password and the result outlive this fragment's view
     * within one host.
     */
    private val viewModel: TfaViewModel by activityViewModels()
    /**
     * Inflated on first access, whether from initViews or onCreateView, so both work on the same
     * view tree.
     */
    private val binding by lazy { inflateBinding() }

    override fun observeViewModel() {
        super.observeViewModel()
        viewModel.statusLiveData().o(2)
        // A null bean is ignored by onBeanLoaded.
        viewModel.resultLiveData().observe(this) { onBeanLoaded(it) }
    }

    override fun initViews() {
        super.initViews()
        binding.tvNext.setOnClickListener { onNextClicked(it) }
        binding.etPassword.addTextChangedCallback { onEditTextChanged(it) }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        binding.root

    private fun updateButtonState() {
        // Keyed on emptiness, while submit checks blankness. With "  " the button looks active,
        // but tapping it submits nothing.
        binding.tvNext.setBackgroundResource(if (binding.etPassword.text.isNotEmpty()) R.drawable.draw_shape_cd2fc61_r10 else R.drawable.draw_shape_c661d1d1d_c33ffffff_r10)
        binding.tvNext.setTextColor(ContextCompat.getColor(requireContext(), if (binding.etPassword.text.isNotEmpty()) R.color.c1d1d1d else R.color.cffffff))
    }

    private fun inflateBinding() = TfaPwdBinding.inflate(layoutInflater)
    private fun onBeanLoaded(bean: StringBean?) {
        bean?.run {
            // Both conditions must hold. If resultCode is "V00000" but fromType() is "reset", the
            // code falls through and toasts msgInfo.
            if (resultCode == "V00000" && viewModel.fromType() == "bind") {
                findNavController().navigate(R.id.action_global_bind_TFAVerifyFragment)
            } else {
                ToastUtils.showToast(msgInfo)
            }
        }
    }

    private fun onNextClicked(view: View) {
        if (!binding.etPassword.text.isBlank()) {
            viewModel.submitPwd()
        }
        // Tracking runs whether or not a submit happened.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onEditTextChanged(editable: Editable?) {
        viewModel.pwdLiveData().o(editable.toString())
        updateButtonState()
    }
}
