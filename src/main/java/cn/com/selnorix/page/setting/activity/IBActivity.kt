/*
 * Shows the IB menu: a titled screen with four rows, each filling a shared item layout with a
 * label and opening its own screen on tap. The equity IB, commissions, management and link rows
 * lead to CommissionManageActivity, IBCommissionActivity, IBLevelActivity and InvitationsActivity.
 */
package cn.com.selnorix.page.setting.activity

import android.os.Bundle
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.profile.activity.IBCommissionActivity
import cn.com.selnorix.profile.activity.IBLevelActivity
import cn.com.selnorix.profile.activity.commissionManage.CommissionManageActivity
import cn.com.selnorix.profile.activity.invitations.InvitationsActivity
import unnamed.ActivityIbBinding

class IBActivity : BaseActivity() {

    private val binding: ActivityIbBinding by lazy { ActivityIbBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun initViews() {
        super.initViews()
        binding.layoutTitle.ivBack.setOnClickListener { finish() }
        // The title is a fixed "IB" rather than a string resource, so it stays the same in every
        // language.
        binding.layoutTitle.tvTitle.text = "IB"
        // Each row uses the same item binding, so rows differ only in their tvTitle text and root
        // click target.
        binding.itemEquityIb.run {
            tvTitle.text = getString(R.string.equity_ib)
            root.setOnClickListener {
                openActivity(CommissionManageActivity::class.java)
            }
        }

        binding.itemIbCommissions.run {
            tvTitle.text = getString(R.string.ib_commissions)
            root.setOnClickListener {
                openActivity(IBCommissionActivity::class.java)
            }
        }

        binding.itemIbManagement.run {
            tvTitle.text = getString(R.string.ib_management)
            root.setOnClickListener {
                openActivity(IBLevelActivity::class.java)
            }
        }

        binding.itemIbLink.run {
            tvTitle.text = getString(R.string.ib_link)
            root.setOnClickListener {
                openActivity(InvitationsActivity::class.java)
            }
        }
    }
}
