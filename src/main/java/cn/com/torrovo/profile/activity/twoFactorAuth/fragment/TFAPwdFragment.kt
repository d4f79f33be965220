/*
 * Collects the password for the two-factor flow, using a TFAViewModel shared with the host
 * activity. Each edit copies the field text into viewModel.password and restyles the submit view.
 * A tap calls verifyPasswordApi only when the text is not blank, so the request relies on the
 * value the text watcher last stored.
 */
package cn.com.torrovo.profile.activity.twoFactorAuth.fragment

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.profile.activity.twoFactorAuth.viewmodel.TFAViewModel
import unnamed.FragmentTfaPwdBinding
import unnamed.ThemeUtils

class TFAPwdFragment : BaseMvvmBindingFragment<FragmentTfaPwdBinding>() {

    private val viewModel: TFAViewModel by activityViewModels()

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)

        // Publishes page value 2 to every observer of the shared currentPageLiveData each time the
        // base restore hook runs.
        viewModel.currentPageLiveData.value = 2
    }

    override fun initView() {
        binding.vEmail.setOnClickListener { view ->
            if (binding.edPwd.getText().isNotBlank()) {
                viewModel.verifyPasswordApi()
            }
        }
        binding.edPwd.setTextChangedAction { editable ->
            viewModel.password = editable.toString()

            updateButtonStyle()
        }
    }

    /**
     * Picks the active color and background whenever the field holds any character, including only
     * spaces, and picks the muted pair when it is empty. A field of only spaces therefore looks
     * active even though a tap does nothing.
     */
    fun updateButtonStyle(){
        if (binding.edPwd.getText().isNotEmpty()){
            binding.vEmail.setTextColor(
                ThemeUtils.getAttrColor(
                    requireContext(), R.attr.color_cebffffff_c1e1e1e
                )
            )
            binding.vEmail.setBackgroundResource(R.drawable.draw_shape_c1e1e1e_cebffffff_r100)
        }else{
            binding.vEmail.setTextColor(
                ThemeUtils.getAttrColor(
                    requireContext(), R.attr.color_c731e1e1e_c61ffffff
                )
            )
            binding.vEmail.setBackgroundResource(R.drawable.draw_shape_c0a1e1e1e_c0affffff_r100)
        }
    }
}
