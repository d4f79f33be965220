/*
 * Shows one fund transfer's details: onRestoreData copies the order number and account id from the
 * intent into TransferDetailsViewModel, initData2 asks it to fetch the record, and the
 * transferDetailLiveData observer passes each result to bindDetail, which fills in the status
 * animation, amount, accounts and time. The title bar's back icon finishes the screen and its end
 * icon opens HelpCenterActivity.
 */
package cn.com.torrovo.profile.activity.transferNew

import android.os.Bundle
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.depositcoupon.TransferDetailObj
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.profile.activity.transferNew.vm.TransferDetailsViewModel
import unnamed.ActivityTransferDetailsBinding
import unnamed.DateFormatter
import unnamed.UserSession
import unnamed.aniLoader
import unnamed.toStatusInt
import unnamed.orEmpty
import unnamed.formatDecimal
import unnamed.toNonNullString

class TransferDetailsActivity : BaseMvvmActivity<ActivityTransferDetailsBinding, TransferDetailsViewModel>() {

    private var transferDetail: TransferDetailObj? = null

    override fun initView() {

    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        viewModel.orderNo = intent?.extras?.getString("orderNo", "").toNonNullString()
        // The session account id is passed to orEmpty as the alternative value for the intent's
        // accountID extra.
        viewModel.accountID = intent?.extras?.getString("accountID", "").orEmpty((UserSession.getAccountId()))
    }

    override fun onInitListener() {
        // Because this is a LiveData observer, it receives the latest value once it becomes
        // active, even if the request finished first.
        viewModel.transferDetailLiveData.observe(this) {
            bindDetail(it)
        }
    }


    override fun initData2() {
        viewModel.fundTransferDetail()
    }

    override fun onAfterInit() {
        binding.titleBar.setBackClickListener {
            closeActivity()
        }
        binding.titleBar.setEndIconClickListener {
            openHelpCenter()
        }
    }

    private fun bindDetail(detailObj: TransferDetailObj?) {
        transferDetail = detailObj
        val currency = transferDetail?.currency ?: UserSession.getCurrency()
        binding.lottieView.apply {
            aniLoader.load(
                this,
                when (transferDetail?.state.toStatusInt()) {
                    2 -> R.raw.lottie_dialog_ok
                    3, 4 -> R.raw.lottie_dialog_error
                    else -> R.raw.lottie_dialog_wait
                }
            )
            playAnimation()
            visibility = View.VISIBLE
        }
        binding.amountView.text =
            "${transferDetail?.amount.toNonNullString().formatDecimal(if (currency == "JPY") 0 else 2)} $currency"
        binding.fromAccountView.text = transferDetail?.fromAccountId?.toString() ?: ""
        binding.toAccountView.text = transferDetail?.toAccountId?.toString() ?: ""
        // A missing createTime is formatted as 0L.
        binding.timeView.text = DateFormatter.format(transferDetail?.createTime ?: 0L, "dd/MM/yyyy HH:mm:ss")
    }

    private fun closeActivity() {
        finish()
    }

    private fun openHelpCenter() {
        openActivity(HelpCenterActivity::class.java)
    }

}
