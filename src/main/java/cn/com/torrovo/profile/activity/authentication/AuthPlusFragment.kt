/*
 * Sets the ibt verification row's label, icon colours and visibility from the two ibt audit codes.
 * It overrides the base fragment's version with a different check order, and the base fragment's
 * observer calls it after each non-null status update.
 */
package cn.com.torrovo.profile.activity.authentication

import android.view.View
import cn.com.torrovo.data.account.AuditStatusData
import unnamed.FragmentAuthPlusBinding

class AuthPlusFragment : AuthPlusFragmentMain<FragmentAuthPlusBinding>() {

    companion object {
        /**
         * Delegates to the base companion, which builds an AuthPlusFragment, so both newInstance
         * functions return this subclass.
         */
        fun newInstance() = AuthPlusFragmentMain.newInstance()
    }

    /**
     * Checks run in this order: both codes "2", either "3", either "1", then either "0" or "4",
     * and anything else hides the row. The order decides mixed pairs. For example,
     * ibtPoaAuditStatus "1" with ibtPoiAuditStatus "0" gives Unverified here but Under Review in
     * the base, and "3" with "0" gives Rejected here but Under Review in the base.
     */
    override fun showAuditStatus(data: AuditStatusData.Obj) {
            if (data.ibtPoaAuditStatus == "2" && data.ibtPoiAuditStatus == "2") {
                AuthenticationActivity.setStatusText(binding.tvIbtStatus, "Verified")
                AuthenticationActivity.setStatusIcon(binding.ivIbtStatus1, "green")
                AuthenticationActivity.setStatusIcon(binding.ivIbtStatus2, "green")
                AuthenticationActivity.setStatusIcon(binding.ivIbtStatus3, "green")
                binding.layoutIbtAuth.visibility = View.VISIBLE
                binding.tvIbtVerify.visibility = View.GONE
            } else if (data.ibtPoaAuditStatus == "3" || data.ibtPoiAuditStatus == "3") {
                AuthenticationActivity.setStatusText(binding.tvIbtStatus, "Rejected")
                AuthenticationActivity.setStatusIcon(binding.ivIbtStatus1, "Rejected")
                AuthenticationActivity.setStatusIcon(binding.ivIbtStatus2, "Rejected")
                AuthenticationActivity.setStatusIcon(binding.ivIbtStatus3, "Rejected")
                binding.layoutIbtAuth.visibility = View.VISIBLE
                binding.tvIbtVerify.visibility = View.VISIBLE
            } else if (data.ibtPoaAuditStatus == "1" || data.ibtPoiAuditStatus == "1") {
                AuthenticationActivity.setStatusText(binding.tvIbtStatus, "Unverified")
                AuthenticationActivity.setStatusIcon(binding.ivIbtStatus1, "grey")
                AuthenticationActivity.setStatusIcon(binding.ivIbtStatus2, "grey")
                AuthenticationActivity.setStatusIcon(binding.ivIbtStatus3, "grey")
                binding.layoutIbtAuth.visibility = View.VISIBLE
                binding.tvIbtVerify.visibility = View.VISIBLE
            } else if (data.ibtPoaAuditStatus == "0" || data.ibtPoaAuditStatus == "4"
                || data.ibtPoiAuditStatus == "0" || data.ibtPoiAuditStatus == "4"
            ) {
                AuthenticationActivity.setStatusText(binding.tvIbtStatus, "Under Review")
                AuthenticationActivity.setStatusIcon(binding.ivIbtStatus1, "orange")
                AuthenticationActivity.setStatusIcon(binding.ivIbtStatus2, "orange")
                AuthenticationActivity.setStatusIcon(binding.ivIbtStatus3, "orange")
                binding.layoutIbtAuth.visibility = View.VISIBLE
                binding.tvIbtVerify.visibility = View.GONE
            } else {
                // Reached for null or unlisted codes and for mixed pairs that match no branch,
                // such as "2" with "5".
                binding.layoutIbtAuth.visibility = View.GONE
            }
    }

}
