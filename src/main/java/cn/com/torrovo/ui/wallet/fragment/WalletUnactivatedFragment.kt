package cn.com.torrovo.ui.wallet.fragment

import androidx.core.os.bundleOf
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import unnamed.FragmentWalletUnactivatedBinding
import unnamed.NavigationTarget

/**
 * The wallet page of a user without a wallet: with a live trading account the user is sent to
 * the verification that opens the wallet, without one to account opening.
 */
class WalletUnactivatedFragment : BaseMvvmBindingFragment<FragmentWalletUnactivatedBinding>() {

    companion object {
        private const val KEY_OPEN_TRADING_ACCOUNT_FLAG = "key_open_trading_account_flag"

        fun newInstance(openTradingAccountFlag: Boolean?) = WalletUnactivatedFragment().apply {
            arguments = bundleOf(KEY_OPEN_TRADING_ACCOUNT_FLAG to (openTradingAccountFlag == true))
        }
    }

    private val hasTradingAccount get() = arguments?.getBoolean(KEY_OPEN_TRADING_ACCOUNT_FLAG) == true

    override fun initView() {
        if (hasTradingAccount) {
            binding.tvContent.setText(R.string.complete_verification_to_activate_wallet)
            binding.tvNext.setText(R.string.get_started)
        } else {
            binding.tvContent.setText(R.string.open_live_account_to_activate_wallet)
            binding.tvNext.setText(R.string.open_live_account)
        }
    }

    override fun initListener() {
        binding.tvNext.setOnClickListener {
            if (hasTradingAccount) {
                NavigationTarget.openKycVerify(requireContext())
            } else {
                NavigationTarget.openAccountGuide(requireContext())
            }
        }
    }
}
