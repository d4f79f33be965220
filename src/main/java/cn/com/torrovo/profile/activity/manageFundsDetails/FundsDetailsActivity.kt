/*
 * Shows one withdrawal order and lets the user cancel it after confirming in a dialog. The order
 * type and number from the launching intent, plus the session account id, are stored on the view
 * model, and details are queried with the session token. The details observer fills the text views
 * and shows the cancel button only for status codes "1" or "5", otherwise keeping its space with
 * INVISIBLE. A confirmed cancel closes the screen on success or toasts the returned message.
 */
package cn.com.torrovo.profile.activity.manageFundsDetails

import android.os.Bundle
import android.view.View

import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.profile.viewmodel.FundsDetailsViewModel
import cn.com.torrovo.widget.dialog.CenterActionDialog

import unnamed.ActivityFundsDetailsBinding
import unnamed.NumberFormatUtils
import androidx.lifecycle.Observer
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession

/**
 * 提款详情，可取消提款
 */
class FundsDetailsActivity : BaseMvvmActivity<ActivityFundsDetailsBinding, FundsDetailsViewModel>() {

    override fun onRestoreData(savedInstanceState: Bundle?) {
        viewModel.accountId = UserSession.getAccountId()
        // The "" default covers a missing key, and the safe call covers an intent with no extras
        // at all.
        viewModel.orderType = StringUtils.ifNull(intent.extras?.getString("orderType", ""))
        viewModel.orderNo = StringUtils.ifNull(intent.extras?.getString("orderNo", ""))
    }

    override fun initView() {
        binding.tvWithdrawMethodLabel.text = getString(R.string.withdraw_method)
        binding.titleBar.setTitle(getString(R.string.withdrawal_details))
    }

    override fun onInitListener() {
        viewModel.depositDetailsLiveData.observe(this, Observer {
            val dateBean = it
            // A null emission is ignored, so the views keep whatever they showed before.
            if (dateBean != null) {
                binding.tvUserName.text = StringUtils.ifNull(dateBean.userName)
                binding.tvAccountId.text = StringUtils.ifNull(dateBean.accountId)
                binding.tvAmount.text = NumberFormatUtils.format(dateBean.amount) //金额
                binding.tvCurrency.text = dateBean.currency //币种
                binding.tvWithdrawMethod.text = dateBean.withdrawMethod     //提款方式
                binding.tvFailReason.text = StringUtils.ifNull(dateBean.failReason, "-----") // 不通过原因
                binding.tvOrderStatus.text = dateBean.orderStatus      //订单状态
                binding.tvApplyTime.text = dateBean.applyTime
                binding.tvOrderNum.text = dateBean.orderNum
                binding.tvAfRejectionReason.text = StringUtils.ifNull(dateBean.afRejectionReason, "-")
                // 仅状态码 "1" 或 "5" 时可取消
                binding.tvNext.visibility = if ("1" == dateBean.statusCode || "5" == dateBean.statusCode) View.VISIBLE else View.INVISIBLE
            }
        })
        viewModel.fundCancelLiveData.observe(this, Observer {
            // The pair's first value is the success flag; the second is the message shown when
            // cancelling fails.
            if (it.first) {
                finish()
            } else {
                ToastUtils.showToast(it.second)
            }
        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            R.id.tvNext -> {
                CenterActionDialog.CenterActionDialogBuilder(this)
                        .setTitle(getString(R.string.withdrawal_cancellation))
                        .setContent(getString(R.string.please_confirm_that_request))
                        .setStartText(getString(R.string.back))
                        .setEndText(getString(R.string.confirm))
                        .setOnEndListener {
                            // Only the confirm button sends the cancel request; the back button
                            // just dismisses.
                            viewModel.fundCancelWithdrawalOrder()
                        }.build().show()
            }
        }
    }

    override fun initData2() {
        viewModel.queryDepositDetails(UserSession.getToken())
    }

    override fun onAfterInit() {
        // Registering this activity as the listener routes tvNext taps into onClick.
        binding.tvNext.setOnClickListener(this)
    }
}
