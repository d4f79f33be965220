/*
 * Shows one deposit order's details and lets the user retry it. Order number and account id come
 * from the launching intent and are stored in the view model, which loads the details and reports
 * back through two LiveData streams. The detail stream fills the screen and caches the object for
 * analytics. The retry stream opens the deposit web page and closes this screen. Tapping tvNext
 * sends the retry request and logs an event with the cached payment method and order number.
 */
package cn.com.torrovo.profile.activity.depositNew

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.depositcoupon.ManageFundsDetailsObj
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.profile.activity.depositNew.vm.DepositDetailsViewModel
import unnamed.AnalyticsTracker
import unnamed.DepositDetailsBinding
import unnamed.ImageLoader
import unnamed.NumberFormatUtils
import unnamed.StringUtils
import unnamed.ThemeUtils
import unnamed.UrlConfig
import unnamed.UserSession
import androidx.core.os.bundleOf

class DepositDetailsActivity :
    BaseMvvmActivity<DepositDetailsBinding, DepositDetailsViewModel>() {

    private var fundDetails: ManageFundsDetailsObj? = null

    override fun onRestoreData(savedInstanceState: Bundle?) {
        // Both values must be set before the view model's requests run, since both requests send
        // them; accountID falls back to the session account id when the extra is missing or empty.
        viewModel.orderNo = StringUtils.ifNull(intent?.extras?.getString("orderNo", ""))
        viewModel.accountID = StringUtils.ifNullOrEmpty(intent?.extras?.getString("accountID", ""), UserSession.getAccountId())
    }

    override fun initView() = Unit

    override fun onInitListener() {
        viewModel.fundDetailLiveData.observe(this) { details ->
            fundDetails = details
            with(binding) { bindDetails(details) }
        }
        viewModel.fundRetryLiveData.observe(this) {
            // Reached only after a successful retry; the user is handed to the deposit web page
            // and this screen is finished.
            NewHtmlActivity.startPage(this, UrlConfig.getDepositUrl())
            finish()
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v?.id == R.id.tvNext) {
            // The retry uses the view model's orderNo and accountID from the intent, not the
            // values in fundDetails.
            viewModel.fundDetailsRetry()
            AnalyticsTracker.logEvent(
                "deposit_lvl3_retry_button_click",
                bundleOf(
                    "Payment_method" to StringUtils.ifNull(fundDetails?.payType),
                    "Order_number" to StringUtils.ifNull(fundDetails?.orderNo)
                )
            )
        }
    }

    override fun initData2() {
        viewModel.fundMoneyInDetail()
    }

    override fun onAfterInit() {
        binding.tvNext.setOnClickListener(this)
        binding.includeHeader.setBackClickListener { finish() }
        binding.includeHeader.setEndIconClickListener { openActivity(HelpCenterActivity::class.java) }
    }

    /**
     * A null details still binds: every text goes through StringUtils.ifNull and the retry button
     * is hidden.
     */
    private fun DepositDetailsBinding.bindDetails(details: ManageFundsDetailsObj?) {
        val currency = StringUtils.ifNull(details?.currency)
        ImageLoader.loadImage(
            this@DepositDetailsActivity,
            ThemeUtils.getAttrResId(this@DepositDetailsActivity, getIconAttr(details?.transCode)),
            ivCountryFlag
        )
        ivCountryFlag.visibility = View.VISIBLE
        tvStatus.text = StringUtils.ifNull(details?.tranStatus)
        tvStatus.setTextColor(getStatusColor(StringUtils.ifNull(details?.transCode)))
        // The currency code is appended after the amount, which is formatted for that same
        // currency.
        tvMoney.text =
            "${NumberFormatUtils.formatAmount(StringUtils.ifNull(details?.amount), currency)} $currency"
        tvWayNum.text = StringUtils.ifNull(details?.proccessNote)
        tvCreateTime.text = StringUtils.ifNull(details?.createdTime)
        ImageLoader.loadImage(this@DepositDetailsActivity, details?.iconUrl, ivIcon)
        tvPayName.text = StringUtils.ifNull(details?.payType)
        tvOrderNum.text = StringUtils.ifNull(details?.orderNo)
        tvAccountName.text = StringUtils.ifNull(details?.userName)
        tvAccountNumber.text = StringUtils.ifNull(details?.accountId)
        // Only an explicit true shows the retry button; null and false both hide it.
        tvNext.visibility = if (details?.isShowRetry == true) View.VISIBLE else View.GONE
    }

    // Transaction codes 1, 11 and 60 show the failure icon
    private fun getIconAttr(code: String?): Int = when (NumberFormatUtils.toIntOrDefault(code)) {
        1, 11, 60 -> R.attr.imgAlertWrong
        else -> R.attr.imgAlertOk
    }

    /**
     * Compares the raw string, unlike getIconAttr: "15" gets c00c79c, while "015" or "2" get
     * cf44040.
     */
    private fun getStatusColor(code: String): Int =
        ContextCompat.getColor(
            this,
            if (code == "15" || code == "40") R.color.c00c79c else R.color.cf44040
        )

}
