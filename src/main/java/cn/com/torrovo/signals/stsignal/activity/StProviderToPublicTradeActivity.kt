/*
 * Variant of the become-a-provider screen that hides the deposit link, text and checkmark and
 * drives only the authority views. Its Next button still needs both isAuthorityAccepted and
 * isDepositAccepted, so it stays disabled until the view model reports the deposit condition as
 * accepted, even though that row is not shown.
 */
package cn.com.torrovo.signals.stsignal.activity

import android.view.View

import cn.com.torrovo.R
import cn.com.torrovo.signals.stsignal.viewmodel.StProviderToPublicViewModel

import unnamed.ActivityStProviderToPublicTradeBinding
import unnamed.finishSP

class StProviderToPublicTradeActivity : StProviderToPublicTradeActivityMain<ActivityStProviderToPublicTradeBinding,StProviderToPublicViewModel>() {

    override fun initView() {
        super.initView()
        binding.tvDepositGo.visibility = View.GONE
        binding.tvDepositDesc.visibility = View.GONE
        // These stay GONE, because this class's updateUI never changes their visibility.
        binding.ivDepositChecked.visibility = View.GONE
    }

    override fun updateUI() {
        binding.tvAuthorityAgree.visibility = if (viewModel.isAuthorityAccepted) View.INVISIBLE else View.VISIBLE
        binding.ivAuthorityChecked.visibility = if (viewModel.isAuthorityAccepted) View.VISIBLE else View.GONE
        binding.tvNext.setBackgroundResource(if (viewModel.isAuthorityAccepted) R.drawable.draw_shape_c1e1e1e_cebffffff_r100 else R.drawable.draw_shape_c0a1e1e1e_c0affffff_r100)
        val isEnable = viewModel.isAuthorityAccepted && viewModel.isDepositAccepted
        binding.tvNext.setBackgroundResource(if (isEnable) R.drawable.draw_shape_c1e1e1e_cebffffff_r100 else R.drawable.draw_shape_c0a1e1e1e_c0affffff_r100)
        binding.tvNext.setTextColor(if (isEnable)enabledTextColor else disabledTextColor)
        // The listener is replaced on each updateUI call and captures isEnable as it was at that
        // call.
        binding.tvNext.setOnClickListener{
            if (isEnable){
                viewModel.userBecomeSignalApi()
                finishSP("ct_profile_become_sp_submit_btn_click")
            }
        }
    }

}
