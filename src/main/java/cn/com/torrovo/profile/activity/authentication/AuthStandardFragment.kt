/*
 * Shows the Lv1 and Lv2 verification progress from the audit status held in the activity-scoped
 * AuthViewModel, and routes taps on the two verify buttons to the matching verification flows. On
 * each status value, updateLv1Status runs first and records whether the Lv1 Verify button is
 * visible in the shared isLv1VerifyNowShow flag. updatePoiStatus runs next and reads that flag to
 * decide whether the Lv2 upload button may appear. The fragment only observes
 * accountStatusLiveData; the status is loaded through AuthViewModel.getAuditStatusApi, which this
 * fragment never calls. The button handlers also read the latest status value and log an analytics
 * event.
 */
package cn.com.torrovo.profile.activity.authentication

import android.content.Intent
import unnamed.AnalyticsTracker
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.AuditStatusData
import cn.com.torrovo.page.user.openAccoGuide.lv1.OpenAccoGuideLv1Activity
import cn.com.torrovo.page.user.sumsub.SumSubJumpHelper
import cn.com.torrovo.util.KycVerifyHelper
import unnamed.FragmentAuthStandardBinding
import unnamed.clickNoRepeat
import unnamed.getThemeColor

class AuthStandardFragment : BaseMvvmBindingFragment<FragmentAuthStandardBinding>() {

    /**
     * Scoped to the host activity, so the activity and this fragment share the same status
     * LiveData and the same isLv1VerifyNowShow flag.
     */
    private val viewModel: AuthViewModel by activityViewModels()

    companion object {
        fun newInstance(): AuthStandardFragment = AuthStandardFragment()
    }

    override fun initView() {}

    /** 对 drawableStart 和文本应用主题色自适应 tint */
    private fun applyStatusTint(tv: TextView) {
        val attr = R.attr.color_c1e1e1e_cebffffff
        // Index 0 of compoundDrawablesRelative is the start drawable; the safe call skips tinting
        // when no start drawable is set.
        tv.compoundDrawablesRelative[0]?.setTint(getThemeColor(requireContext(), attr))
        tv.setTextColor(getThemeColor(requireContext(), attr))
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // Observed with the fragment as lifecycle owner, so the current value and each later value
        // redraw both levels while the fragment is active.
        viewModel.accountStatusLiveData.observe(this) { item ->
            updateAuditStatus(item)
        }
        binding.btnLv1Verify.clickNoRepeat(1000) { onLv1ButtonClick() }
        binding.btnLv2Upload.clickNoRepeat(1000) { onLv2ButtonClick() }
    }

    // ==================== Lv1/Lv2 按钮点击 ====================

    private fun onLv1ButtonClick() {
        // There are two routes. Users that SpManager marks as eligible go straight to the KYC
        // verify flow with code "2". Everyone else goes to the Lv1 open-account guide, starting at
        // a step chosen from the current status.
        if (SpManager.isEligibleForWallet()) {
            activity?.let {
                KycVerifyHelper.startVerify(it, mapOf("code" to "2"))
            }
        } else {
            // If no status has loaded yet, the click does nothing, and the analytics event below
            // is not logged either.
            val item = viewModel.accountStatusLiveData.value ?: return
            val bundle = Bundle()
            // Only two cases set "index": basicInfo 0 gives index 0, and basicInfo 1 with
            // tradeAccount 0 gives index 1. Any other combination, for example basicInfo 1 with
            // tradeAccount 1, starts the activity with no index extra.
            when {
                item.basicInfo == 0 -> bundle.putInt("index", 0)
                item.basicInfo == 1 && item.tradeAccount == 0 -> bundle.putInt("index", 1)
            }
            val intent = Intent(requireContext(), OpenAccoGuideLv1Activity::class.java)
            intent.putExtras(bundle)
            requireContext().startActivity(intent)
        }
        // Logged for both routes, but only reached on the eligible route or when a status value
        // existed.
        AnalyticsTracker.logEvent("register_live_lvl1_button_click", hashMapOf("Position" to "Profile_info"))
    }

    private fun onLv2ButtonClick() {
        // Passes the same code string "2" that the Lv1 KYC call uses.
        SumSubJumpHelper.checkAndJump(requireContext(), "2")
        AnalyticsTracker.logEvent("register_live_lvl2_button_click", hashMapOf("Position" to "Profile_info"))
    }

    // ==================== 等级状态更新 ====================

    /**
     * 更新数据
     * 基于接口返回status判断认证状态
     * */
    private fun updateAuditStatus(item: AuditStatusData.Obj?) {
        // A null value leaves the current UI as it is.
        item ?: return
        // Must run before updatePoiStatus, because it sets viewModel.isLv1VerifyNowShow, which the
        // Lv2 branches read to decide whether the upload button is shown.
        updateLv1Status(item)
        updatePoiStatus(item)
    }

    private fun updateLv1Status(item: AuditStatusData.Obj) {
        applyStatusTint(binding.titleLv1)
        applyStatusTint(binding.tvLv1Desc)
        // Account codes map to four states: "0"/"4" under review, "1" verified, "2"/"9" rejected
        // and "3"/"-1" unverified. Each branch colours all three step icons the same way.
        when (item.accountAuditStatus) {
            "0", "4" -> {
                AuthenticationActivityMain.setStatusText(binding.titleLv1Personal, "Under Review")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv1StepOne, "orange")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv1StepTwo, "orange")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv1StepThree, "orange")
                binding.btnLv1Verify.visibility = View.GONE
                // Stores the button's visibility so the Lv2 section can hide its upload button
                // while Lv1 still offers Verify.
                viewModel.isLv1VerifyNowShow = binding.btnLv1Verify.isVisible
            }
            "1" -> {
                AuthenticationActivityMain.setStatusText(binding.titleLv1Personal, "Verified")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv1StepOne, "green")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv1StepTwo, "green")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv1StepThree, "green")
                binding.btnLv1Verify.visibility = View.GONE
                viewModel.isLv1VerifyNowShow = binding.btnLv1Verify.isVisible
            }
            "2", "9" -> {
                AuthenticationActivityMain.setStatusText(binding.titleLv1Personal, "Rejected")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv1StepOne, "Rejected")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv1StepTwo, "Rejected")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv1StepThree, "Rejected")
                binding.btnLv1Verify.visibility = View.VISIBLE
                viewModel.isLv1VerifyNowShow = binding.btnLv1Verify.isVisible
            }
            "3", "-1" -> {
                AuthenticationActivityMain.setStatusText(binding.titleLv1Personal, "Unverified")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv1StepOne, "grey")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv1StepTwo, "grey")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv1StepThree, "grey")
                binding.btnLv1Verify.visibility = View.VISIBLE
                viewModel.isLv1VerifyNowShow = binding.btnLv1Verify.isVisible
            }
            else -> {
                // Unknown codes look unverified but keep the Verify button hidden. The flag
                // therefore becomes false, and the Lv2 upload button may show.
                AuthenticationActivityMain.setStatusText(binding.titleLv1Personal, "Unverified")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv1StepOne, "grey")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv1StepTwo, "grey")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv1StepThree, "grey")
                binding.btnLv1Verify.visibility = View.GONE
                viewModel.isLv1VerifyNowShow = binding.btnLv1Verify.isVisible
            }
        }
    }

    private fun updatePoiStatus(item: AuditStatusData.Obj) {
        applyStatusTint(binding.titleLv2)
        // The POI codes differ from the account codes: here "1" means unverified, "2" verified and
        // "3" rejected.
        when (item.poiAuditStatus) {
            "1" -> {
                AuthenticationActivityMain.setStatusText(binding.titleLv2Proof, "Unverified")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv2StepOne, "grey")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv2StepTwo, "grey")
                // Upload shows only when Lv1 Verify is hidden. For example, account status "2"
                // makes the flag true, so POI "1" keeps upload hidden.
                binding.btnLv2Upload.visibility = if (viewModel.isLv1VerifyNowShow) View.GONE else View.VISIBLE
            }
            "2" -> {
                AuthenticationActivityMain.setStatusText(binding.titleLv2Proof, "Verified")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv2StepOne, "green")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv2StepTwo, "green")
                binding.btnLv2Upload.visibility = View.GONE
            }
            "3" -> {
                AuthenticationActivityMain.setStatusText(binding.titleLv2Proof, "Rejected")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv2StepOne, "Rejected")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv2StepTwo, "Rejected")
                binding.btnLv2Upload.visibility = if (viewModel.isLv1VerifyNowShow) View.GONE else View.VISIBLE
            }
            "0", "4" -> {
                AuthenticationActivityMain.setStatusText(binding.titleLv2Proof, "Under Review")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv2StepOne, "orange")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv2StepTwo, "orange")
                // Under review and verified hide upload whatever the Lv1 state is.
                binding.btnLv2Upload.visibility = View.GONE
            }
            else -> {
                AuthenticationActivityMain.setStatusText(binding.titleLv2Proof, "Unverified")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv2StepOne, "grey")
                AuthenticationActivityMain.setStatusIcon(binding.ivLv2StepTwo, "grey")
                binding.btnLv2Upload.visibility = if (viewModel.isLv1VerifyNowShow) View.GONE else View.VISIBLE
            }
        }
    }
}
