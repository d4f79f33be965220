/*
 * Shows a password entry view and sets the shared pageStep to 4. When entry completes, the typed
 * value goes to the activity-scoped view model's verify call. The published verifyResult then
 * decides the next move: codes V00000 or V50006 navigate to the result page, and any other result
 * shows its message as a toast.
 */
package cn.com.selnorix.profile.activity.twoFactorAuth.config

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import cn.com.selnorix.R
import cn.com.selnorix.common.view.PasswordView
import unnamed.BackAvailableFragment
import unnamed.TFAVerifyViewModel
import unnamed.TfaVerifyBinding
import unnamed.ToastUtils

/**
 * 两步验证第4步: 验证
 */
class TFAVerifyFragment : BackAvailableFragment() {

    /**
     * Scoped to the host activity, so other fragments of that activity get this same instance,
     * with its pageStep and verifyResult.
     */
    private val viewModel by activityViewModels<TFAVerifyViewModel>()
    /**
     * Lazy, so the listener setup and onCreateView share one inflated binding, whichever touches
     * it first.
     */
    private val TFAVerifyBinding by lazy {
        TfaVerifyBinding.inflate(layoutInflater)
    }

    override fun observeViewModel() {
        super.observeViewModel()
        viewModel.pageStep.value = 4
        viewModel.verifyResult.observe(this){
            // A null result fails both checks and reaches the else branch, where the safe calls
            // show nothing.
            if (it?.resultCode == "V00000" || it?.resultCode == "V50006"){
                findNavController().navigate(R.id.action_global_bind_TFAResultFragment)
            }else{
                it?.msgInfo?.let { it1 -> ToastUtils.showToast(it1) }
            }
        }
    }

    override fun setupListeners() {
        super.setupListeners()
        TFAVerifyBinding.snPassword.setPasswordListener(object : PasswordView.PasswordListener {
            override fun onInputComplete() {
                viewModel.verify(TFAVerifyBinding.snPassword.getPassword())
            }

            override fun onPasswordChanged(password: String, isComplete: Boolean) {}

            override fun onKeyInput(text: String) {}
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return TFAVerifyBinding.root
    }

}
