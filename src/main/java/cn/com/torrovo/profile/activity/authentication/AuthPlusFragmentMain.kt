/*
 * Shows the poa and ibt audit status of the account, driven by a view model shared with the host
 * activity. After setup, each non-null status posted to accountStatusLiveData goes to
 * updatePoaStatus and then to the overridable showAuditStatus. Each of these maps string codes to
 * a label, icon colours and the visibility of a verify button. Two click handlers start
 * verification: the level "3" flow through SumSubJumpHelper with an analytics event, and the KYC
 * page in NewHtmlActivity.
 */
package cn.com.torrovo.profile.activity.authentication

import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.account.AuditStatusData
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.user.sumsub.SumSubJumpHelper
import unnamed.AnalyticsTracker
import unnamed.FragmentAuthPlusBinding
import unnamed.ThemeUtils
import unnamed.UrlConfig
import unnamed.clickNoRepeat

open class AuthPlusFragmentMain<VB : FragmentAuthPlusBinding> : BaseMvvmBindingFragment<VB>() {

    companion object {
        /**
         * Returns the subclass, so fragments built here use its showAuditStatus override instead
         * of the one below.
         */
        fun newInstance() = AuthPlusFragment()
    }

    /**
     * Scoped to the host activity through activityViewModels, so the status and isLv1VerifyNowShow
     * seen here are the same instance the activity and any of its fragments get when they ask for
     * AuthViewModel.
     */
    val viewModel: AuthViewModel by activityViewModels()

    override fun initView() {

    }
    
    override fun onAfterInit() {
        super.onAfterInit()
       
        viewModel.accountStatusLiveData.observe(this) {
            updateAuditStatus(it)
        }

        // Passes 1000 to clickNoRepeat for this button, while the ibt button below relies on its
        // default.
        binding.tvPoaVerifyNow.clickNoRepeat(1000) {
            SumSubJumpHelper.checkAndJump(requireContext(), "3")
            AnalyticsTracker.logEvent("register_live_lvl3_button_click", mapOf("Position" to "Profile_info"))
        }

        binding.tvIbtVerify.clickNoRepeat {

            NewHtmlActivity.startPage(requireContext(), UrlConfig.getKycUrl())

        }
    }

    /**
     * 把指定 TextView 左边图标及文字颜色改为主题属性颜色
     */
    fun applyTintToTextView(tv: TextView) {
        // 1. 取出四个方向中的第一个 Drawable（左图标）
        val leftDrawable = tv.compoundDrawablesRelative[0]
        // Index 0 of compoundDrawablesRelative is the start drawable, which sits on the right in
        // right-to-left layouts. When none is set, the ?. call skips tinting and only the text
        // colour changes.
        leftDrawable?.setTint(
            ThemeUtils.getAttrColor(requireContext(), R.attr.color_c1e1e1e_cebffffff)
        )
        // 2. 更新文字颜色
        tv.setTextColor(ThemeUtils.getAttrColor(requireContext(), R.attr.color_c1e1e1e_cebffffff))
    }

    /**
     * Checks either code for "0" or "4" first, then either for "3", then either for "1", and only
     * then both for "2"; anything else hides the row. So a pending half wins over a rejected one,
     * and "3" with "4" shows Under Review.
     */
    open fun showAuditStatus(data: AuditStatusData.Obj) {
            if (data.ibtPoaAuditStatus == "0" || data.ibtPoaAuditStatus == "4" ||
                data.ibtPoiAuditStatus == "0" || data.ibtPoiAuditStatus == "4"
            ) {
                AuthenticationActivityMain.setStatusText(binding.tvIbtStatus, "Under Review")
                AuthenticationActivityMain.setStatusIcon(binding.ivIbtStatus1, "orange")
                AuthenticationActivityMain.setStatusIcon(binding.ivIbtStatus2, "orange")
                AuthenticationActivityMain.setStatusIcon(binding.ivIbtStatus3, "orange")
                binding.layoutIbtAuth.visibility = View.VISIBLE
                binding.tvIbtVerify.visibility = View.GONE
            } else if (data.ibtPoaAuditStatus == "3" || data.ibtPoiAuditStatus == "3") {
                AuthenticationActivityMain.setStatusText(binding.tvIbtStatus, "Rejected")
                AuthenticationActivityMain.setStatusIcon(binding.ivIbtStatus1, "Rejected")
                AuthenticationActivityMain.setStatusIcon(binding.ivIbtStatus2, "Rejected")
                AuthenticationActivityMain.setStatusIcon(binding.ivIbtStatus3, "Rejected")
                binding.layoutIbtAuth.visibility = View.VISIBLE
                binding.tvIbtVerify.visibility = View.VISIBLE
            } else if (data.ibtPoaAuditStatus == "1" || data.ibtPoiAuditStatus == "1") {
                AuthenticationActivityMain.setStatusText(binding.tvIbtStatus, "Unverified")
                AuthenticationActivityMain.setStatusIcon(binding.ivIbtStatus1, "grey")
                AuthenticationActivityMain.setStatusIcon(binding.ivIbtStatus2, "grey")
                AuthenticationActivityMain.setStatusIcon(binding.ivIbtStatus3, "grey")
                binding.layoutIbtAuth.visibility = View.VISIBLE
                binding.tvIbtVerify.visibility = View.VISIBLE
            } else if (data.ibtPoaAuditStatus == "2" && data.ibtPoiAuditStatus == "2") {
                AuthenticationActivityMain.setStatusText(binding.tvIbtStatus, "Verified")
                AuthenticationActivityMain.setStatusIcon(binding.ivIbtStatus1, "green")
                AuthenticationActivityMain.setStatusIcon(binding.ivIbtStatus2, "green")
                AuthenticationActivityMain.setStatusIcon(binding.ivIbtStatus3, "green")
                binding.layoutIbtAuth.visibility = View.VISIBLE
                binding.tvIbtVerify.visibility = View.GONE
            } else {
                // Also taken for null codes and for pairs such as "2" with "5" that match no
                // branch.
                binding.layoutIbtAuth.visibility = View.GONE
            }
    }

    fun updatePoaStatus(data: AuditStatusData.Obj) {
        // Tints the label before the when, so it is recoloured on every status update whatever the
        // code.
        applyTintToTextView(binding.tvPoaLabel)
        when(data.poaAuditStatus){
            "0","4"->{
                AuthenticationActivityMain.setStatusText(binding.tvPoaStatus, "Under Review")
                AuthenticationActivityMain.setStatusIcon(binding.ivPoaStatus1, "orange")
                AuthenticationActivityMain.setStatusIcon(binding.ivPoaStatus2, "orange")
                binding.tvPoaVerifyNow.visibility = View.GONE
            }
            "1"->{
                AuthenticationActivityMain.setStatusText(binding.tvPoaStatus, "Unverified")
                AuthenticationActivityMain.setStatusIcon(binding.ivPoaStatus1, "grey")
                AuthenticationActivityMain.setStatusIcon(binding.ivPoaStatus2, "grey")
                // The verify button appears only while isLv1VerifyNowShow is false. With "1", "3"
                // or an unlisted code and that flag true, it stays hidden.
                binding.tvPoaVerifyNow.visibility = if (viewModel.isLv1VerifyNowShow) View.GONE else View.VISIBLE

            }
            "2"->{
                AuthenticationActivityMain.setStatusText(binding.tvPoaStatus, "Verified")
                AuthenticationActivityMain.setStatusIcon(binding.ivPoaStatus1, "green")
                AuthenticationActivityMain.setStatusIcon(binding.ivPoaStatus2, "green")
                binding.tvPoaVerifyNow.visibility = View.GONE
            }
            "3"->{
                AuthenticationActivityMain.setStatusText(binding.tvPoaStatus, "Rejected")
                AuthenticationActivityMain.setStatusIcon(binding.ivPoaStatus1, "Rejected")
                AuthenticationActivityMain.setStatusIcon(binding.ivPoaStatus2, "Rejected")
                binding.tvPoaVerifyNow.visibility = if (viewModel.isLv1VerifyNowShow) View.GONE else View.VISIBLE

            }
            else->{
                // Covers null and unlisted codes and renders them exactly like "1".
                AuthenticationActivityMain.setStatusText(binding.tvPoaStatus, "Unverified")
                AuthenticationActivityMain.setStatusIcon(binding.ivPoaStatus1, "grey")
                AuthenticationActivityMain.setStatusIcon(binding.ivPoaStatus2, "grey")
                binding.tvPoaVerifyNow.visibility = if (viewModel.isLv1VerifyNowShow) View.GONE else View.VISIBLE

            }
        }


    }

    /**
     * Drops null emissions and leaves the views as they were. The two calls set different views,
     * so their order does not change the result.
     */
    private fun updateAuditStatus(data: AuditStatusData.Obj?) {
        if (data != null) {
            updatePoaStatus(data)
            showAuditStatus(data)
        }

    }


}
