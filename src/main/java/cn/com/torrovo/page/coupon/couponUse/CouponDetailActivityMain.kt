/*
 * Shows one coupon passed in the launching intent and lets the user pick an account to redeem it
 * into. The coupon is read from the intent into the view model. The view is then bound, and the
 * account list is requested. Results come back as tagged events on the view model's event flow:
 * the account list fills a shared adapter, a money value fills the amount row, and a finish event
 * closes the screen. The selected account, currency and account name live in the view model. The
 * adapter's selected value mirrors the account name, so the dialog and the labels stay in step.
 */
package cn.com.torrovo.page.coupon.couponUse

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R as CR
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.depositcoupon.DepositCouponDetail
import cn.com.torrovo.data.depositcoupon.TransferAccountInfo
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import unnamed.BottomListAdapter
import unnamed.CouponDetailBinding
import unnamed.ThemeUtils
import unnamed.ToastUtils
import unnamed.clickNoRepeat
import unnamed.ifNull

open class CouponDetailActivityMain<VB : CouponDetailBinding, VM : CouponDetailsViewModel> :
    BaseMvvmActivity<VB, VM>() {

    /**
     * Lazy, so the color is resolved on first use, after the activity has a context rather than at
     * construction. It is used for the amount and for remaining days on coupons whose status is
     * not "0".
     */
    open val secondaryColor: Int by lazy {
        ContextCompat.getColor(this, CR.color.ce35728)
    }

    /**
     * The dialog lists this adapter's data, so filling the adapter in refreshAccountList also
     * fills the dialog.
     */
    private val accountAdapter by lazy {
        BottomListAdapter<Any?>()
    }
    private val accountDialog by lazy {
        BottomListDialog.Builder(this@CouponDetailActivityMain)
            .setTitle(
                getString(CR.string.switch_account)
            )
            .setAdapter(accountAdapter)
            .create()
    }

    /**
     * The view model's coupon is set only when the intent carries "currentCoupon". Otherwise it
     * stays as the view model left it, and bindCouponDetail skips the card when it is null.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        intent?.extras?.let {
            if (it.containsKey("currentCoupon")) {
                intent?.extras?.getSerializable("currentCoupon")?.let {
                    viewModel.currentCoupon =
                        intent?.extras?.getSerializable("currentCoupon") as DepositCouponDetail?
                }
            }
        }
    }

    override fun initView() {
        binding.layoutCoupon.tvCouponType.setTextColor(ThemeUtils.getAttrColor(this, CR.attr.color_c1e1e1e_cebffffff))
        binding.layoutCoupon.tvCouponDes.setTextColor(ThemeUtils.getAttrColor(this, CR.attr.color_c1e1e1e_cebffffff))
        // Tapping the row that is already selected returns without changing anything or closing
        // the dialog. A new row updates the selection, copies its fields into the view model and
        // the labels, re-runs the conversion and then dismisses the dialog.
        accountAdapter.setOnItemClickListener { _, _, position ->
            if (accountAdapter.selectedValue !=
                (accountAdapter.data.getOrNull(position) as TransferAccountInfo?)?.showItemValue
            ) {
                accountAdapter.selectedValue =
                    (accountAdapter.data.getOrNull(position) as TransferAccountInfo?)?.showItemValue
                accountAdapter.notifyDataSetChanged()
            } else {
                return@setOnItemClickListener
            }

            val info: TransferAccountInfo? =
                accountAdapter.data.getOrNull(position) as? TransferAccountInfo

            viewModel.currentCurrency = info?.currency.ifNull()
            viewModel.currentAccount = info?.code
            viewModel.currentAccountName = info?.name
            binding.tvAccount.text = viewModel.currentAccount
            binding.tvCurrency.text = viewModel.currentCurrency
            viewModel.currencyTransform()
            accountDialog?.dismiss()
        }
        // The list reaches this screen only through the EVENT_ACCOUNT_LIST event collected in
        // onInitListener.
        viewModel.crmMemberMt4AccountIdList()
        bindCouponDetail()
        viewModel.sensorsTrack("CouponDetailPage_View")
    }

    open fun bindCouponDetail() {
        // Type "7" hides the amount title, currency and amount rows, and nothing in this class
        // shows them again.
        if (viewModel.currentCoupon?.couponType == "7") {
            binding.tvCouponMoneyTitle.visibility = View.GONE
            binding.tvCurrency.visibility = View.GONE
            binding.tvCouponMoney.visibility = View.GONE
        }

        viewModel.currentCoupon?.let { coupon ->
            binding.layoutCoupon.tvCouponType.text = VauApplication.context.getString(
                when (coupon.couponType) {
                    "1" -> CR.string.deposit_coupon
                    "3" -> CR.string.cash_voucher
                    "4" -> CR.string.credit_voucher
                    "6" -> CR.string.deposit_coupon
                    "5" -> CR.string.trade_loss_voucher
                    "7" -> CR.string.cfd_voucher
                    "9" -> CR.string.loss_protection
                    "10" -> CR.string.deposit_rebate
                    "11" -> CR.string.commission_fee
                    "12" -> CR.string.profit_booster
                    else -> CR.string.voucher
                }
            )
            // Status "0" dims the whole card to 30% opacity with a muted days color. Any other
            // status, including null, gives full opacity and secondaryColor.
            if (viewModel.currentCoupon?.userCouponStatus == "0") {
                binding.layoutCoupon.tvRemainDays.setTextColor(
                    ThemeUtils.getAttrColor(
                        VauApplication.context,
                        CR.attr.color_ca61e1e1e_c99ffffff
                    )
                )
                binding.layoutCoupon.root.alpha = 0.3f
            } else {
                binding.layoutCoupon.tvRemainDays.setTextColor(secondaryColor)
                binding.layoutCoupon.root.alpha = 1f
            }
            // INVISIBLE rather than GONE keeps the link's space, so the card layout does not
            // shift.
            binding.layoutCoupon.tvTerms.visibility =
                if (viewModel.currentCoupon?.infoUrl.isNullOrBlank()) View.INVISIBLE else View.VISIBLE
            // The builder starts empty, so start is 0 and the underline spans the whole terms
            // text.
            binding.layoutCoupon.tvTerms.text = SpannedString(SpannableStringBuilder().apply {
                val couponTypeSpan = UnderlineSpan()
                val start: Int = this.length
                append(VauApplication.context.getString(CR.string.terms_conditions))
                setSpan(couponTypeSpan, start, this.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            })
            binding.layoutCoupon.tvAmount.text = coupon.amountDes ?: ""
            binding.layoutCoupon.tvAmount.setTextColor(secondaryColor)
            binding.layoutCoupon.tvCouponDes.text = coupon.couponDes ?: ""
            binding.layoutCoupon.ivSelect.visibility = View.INVISIBLE
            // When remainDays is null or empty the row is hidden, though its text is still
            // formatted with a single space.
            binding.layoutCoupon.tvRemainDays.visibility =
                if (TextUtils.isEmpty(coupon.remainDays)) View.GONE else View.VISIBLE
            binding.layoutCoupon.tvRemainDays.text = getString(CR.string.x_days_remaining, coupon.remainDays ?: " ")
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        // flowWithLifecycle collects only while the activity is at least started, and collection
        // restarts each time it returns.
        lifecycleScope.launch {
            viewModel.eventFlow
                .flowWithLifecycle(lifecycle)
                .collect {
                    when (it) {
                        is DataEvent -> {
                            // Tags other than these three are ignored.
                            when (it.tag) {
                                "EVENT_ACCOUNT_LIST" -> {
                                    refreshAccountList(it.data as List<*>)
                                }

                                "EVENT_COUPON_MONEY" -> {
                                    showCouponMoney(it.data.toString())
                                }

                                "EVENT_COUPON_FINISH" -> {
                                    // The toast is shown before finish, so the success message
                                    // outlives the closed screen.
                                    ToastUtils.showToast(getString(CR.string.successfully_redeemed))
                                    finish()
                                }
                            }
                        }
                    }
                }
        }
    }

    private fun showCouponMoney(money: String) {
        binding.tvCouponMoney.text = money
    }

    /**
     * The labels show the view model's current account and currency. The preselected row is the
     * first one whose name equals currentAccountName, and it is left null when none matches.
     */
    private fun refreshAccountList(list: List<*>) {
        binding.tvAccount.text = viewModel.currentAccount
        binding.tvCurrency.text = viewModel.currentCurrency
        accountAdapter.selectedValue = (list.firstOrNull {
            (it as TransferAccountInfo).name == viewModel.currentAccountName
        } as? TransferAccountInfo)?.showItemValue
        accountAdapter.setList(list)
        // Conversion runs again after the list arrives, using the current account and currency.
        viewModel.currencyTransform()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // The terms page opens infoUrl with the deposit coupon string as its title.
        binding.layoutCoupon.tvTerms.clickNoRepeat {
            NewHtmlActivity.startPage(
                this,
                viewModel.currentCoupon?.infoUrl.ifNull(),
                getString(CR.string.deposit_coupon)
            )
        }
        binding.tvSubmit.clickNoRepeat {
            // The screen closes only when EVENT_COUPON_FINISH arrives, not here.
            viewModel.inviteWithdraw()
            viewModel.sensorsTrack("CouponDetailPage_Submit")
        }
        binding.layoutSwitchAccount.clickNoRepeat {
            showAccountPopup()
        }
    }

    private fun showAccountPopup() {
        // The list is empty until the account event has been delivered, so early taps get a toast
        // instead of an empty dialog.
        if (accountAdapter.data.isEmpty()) {
            ToastUtils.showToast(getString(CR.string.no_account_list))
            return
        }
        accountDialog?.show()
    }


}
