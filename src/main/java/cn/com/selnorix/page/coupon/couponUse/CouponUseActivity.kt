/*
 * Shows one coupon passed in through the intent, lets the user pick a target account from a bottom
 * popup, and submits a withdrawal. The presenter holds the shared state: the coupon, the account
 * list, the selected index, the current account, name and currency, and the converted amount. This
 * activity reads that state and calls back into it. initParam stores the coupon, and initView then
 * asks the presenter for user info and accounts before drawing the coupon, so updateCouponView
 * relies on currentCoupon already being set. The presenter later drives refreshAccountView and
 * showCouponMoney.
 */
package cn.com.selnorix.page.coupon.couponUse

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.common.view.popup.BottomSelectPopup
import cn.com.selnorix.data.depositcoupon.DepositCouponDetail
import cn.com.selnorix.data.depositcoupon.TransferAccountInfo
import cn.com.selnorix.page.html.HtmlActivity
import unnamed.AccountPopupAdapter
import unnamed.CouponUseBinding
import unnamed.CouponUseView
import unnamed.ThemeManager
import unnamed.ToastUtils
import unnamed.ifNull
import unnamed.toIntCatching

class CouponUseActivity : BaseFrameActivity<CouponUsePresenter, CouponUseModel>(), CouponUseView {
    val viewBinding by lazy { CouponUseBinding.inflate(layoutInflater) }
    /**
     * Built on first use around accountAdapter, so the adapter and its list are shared between the
     * popup and refreshAccountView.
     */
    val accountPopup by lazy {
        val mAccountTypePopup = BottomSelectPopup.create(this, getString(R.string.switch_account), accountAdapter)
        mAccountTypePopup
    }

    val accountAdapter by lazy {
        val mAdapter = AccountPopupAdapter(showSelect = false)
        return@lazy mAdapter
    }

    /**
     * 切换选中的账户
     */
    private fun onAccountSelected(position: Int) {
        // Reselecting the current row returns early, so no repeated currency conversion is
        // requested.
        if (presenter.selectIndex == position) return
        presenter.selectIndex = position
        accountAdapter.setSelectTitle(accountAdapter.data.getOrNull(position)?.showItemValue)
        accountAdapter.notifyDataSetChanged()
        // Reads from the presenter's list rather than the adapter's, so both lists are expected to
        // share the same order; an out-of-range position yields null fields.
        val accountInfo = (presenter.accountInfoList.getOrNull(position) as? TransferAccountInfo)
        presenter.currentCurrency = accountInfo?.currency.ifNull()
        presenter.currentAccount = accountInfo?.code
        presenter.currentAccountName = accountInfo?.name
        viewBinding.tvAccount.text = presenter.currentAccountName
        viewBinding.tvCurrency.text = presenter.currentCurrency
        // The conversion must come after currentCurrency and currentAccount are updated, since it
        // runs for the newly chosen account.
        presenter.currencyTransform()
        accountPopup?.dismiss()
    }


    /**
     * 显示账户菜单
     */
    fun showAccountPopup() {
        // A null or empty list shows a toast instead of an empty popup.
        if (presenter.accountInfoList.isNullOrEmpty()) {
            ToastUtils.showToast(getString(R.string.no_account_list))
            return
        }
        accountPopup?.show()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.ivLeft -> finish()
            R.id.tvDetails -> { //明细
                val mBundle = Bundle()
                // The details page receives tradeType 3, the coupon title and the coupon's
                // infoUrl.
                mBundle.putInt("tradeType", 3)
                mBundle.putString("title", getString(R.string.deposit_coupon))
                mBundle.putString("url", presenter.currentCoupon?.infoUrl.ifNull())
                startActivity(Intent(context, HtmlActivity::class.java).putExtras(mBundle))
            }

            R.id.tvAccountManagerDesc -> showAccountPopup() //账户选择
            R.id.tvSubmit -> presenter.couponWithdraw() //提取
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
    }

    override fun refreshAccountView() {
        viewBinding.tvAccount.text = presenter.currentAccountName
        viewBinding.tvCurrency.text = presenter.currentCurrency

        // The highlighted title follows presenter.selectIndex; an index past the list end gives a
        // null title.
        accountAdapter.setSelectTitle(presenter.accountInfoList.getOrNull(presenter.selectIndex)?.showItemValue)
        accountAdapter.setList(presenter.accountInfoList)
        // Called after every account refresh, so the amount is reconverted for whatever account is
        // current.
        presenter.currencyTransform()
    }

    override fun showCouponMoney() {
        viewBinding.tvCouponMoney.text = presenter.couponMoney
    }

    override fun initListener() {
        super.initListener()
        viewBinding.layoutTitle.ivLeft.setOnClickListener(this)
        viewBinding.layoutCoupon.tvDetails.setOnClickListener(this)
        viewBinding.tvSubmit.setOnClickListener(this)
        viewBinding.tvAccountManagerDesc.setOnClickListener(this)
    }

    override fun initParam() {
        super.initParam()
        // Without the extra, currentCoupon is left as it was; a null value also returns early
        // without changing it.
        if (intent?.extras?.containsKey("currentCoupon") == true) {
            presenter.currentCoupon = (intent?.extras?.getSerializable("currentCoupon") ?: return) as DepositCouponDetail
        }
    }

    fun updateCouponView() {
        // equals on a null couponType is false, so only type "7" hides the title, currency and
        // amount. Nothing here shows them again.
        if (presenter.currentCoupon?.couponType.equals("7")) {
            viewBinding.tvCouponMoneyTitle.visibility = View.GONE
            viewBinding.tvCurrency.visibility = View.GONE
            viewBinding.tvCouponMoney.visibility = View.GONE
        }
        // Type "1" and type "6" share the deposit label; any other or null type falls back to the
        // generic voucher label.
        presenter.currentCoupon?.let { coupon ->
            viewBinding.layoutCoupon.tvCouponType.setText(
                getString(
                    when (coupon.couponType) {
                        "1" -> R.string.deposit_coupon
                        "3" -> R.string.cash_voucher
                        "4" -> R.string.credit_voucher
                        "5" -> R.string.trade_loss_voucher
                        "6" -> R.string.deposit_coupon
                        "7" -> R.string.cfd_voucher
                        else -> R.string.voucher
                    }
                )
            )

            // Status "0" gets its own palette and the dotted-line background; every other status
            // uses the second palette and leaves the dotted line untouched.
            if (presenter.currentCoupon?.userCouponStatus == "0") {
                viewBinding.layoutCoupon.tvAmountDes.setTextColor(ThemeManager.getInstance().getAttrColor(context, R.attr.color_c1f1d1d1d_c1fffffff))
                viewBinding.layoutCoupon.tvAimUser.setBackgroundResource(R.drawable.draw_shape_c1f1d1d1d_c1fffffff_r4)
                viewBinding.layoutCoupon.viewDottedLine.setBackgroundResource(R.drawable.shape_dotted_hline_cc6c6c6)
                viewBinding.layoutCoupon.tvDetails.setTextColor(ThemeManager.getInstance().getAttrColor(context, R.attr.color_c1f1d1d1d_c1fffffff))
            } else {
                viewBinding.layoutCoupon.tvAmountDes.setTextColor(ThemeManager.getInstance().getAttrColor(context, R.attr.color_c1d1d1d_cd2fc61))
                viewBinding.layoutCoupon.tvAimUser.setBackgroundResource(R.drawable.draw_shape_c0a1d1d1d_c0affffff_r4)
                viewBinding.layoutCoupon.tvDetails.setTextColor(ThemeManager.getInstance().getAttrColor(context, R.attr.color_c661d1d1d_c66ffffff))
            }

            // Example: status "2" with type "1", "6" or "10" gives GONE, while status "2" with
            // type "3" gives VISIBLE.
            val couponButtonVisibility = if (presenter.currentCoupon?.userCouponStatus == "2" &&
                (presenter.currentCoupon?.couponType == "1" || presenter.currentCoupon?.couponType == "6" || presenter.currentCoupon?.couponType == "10")) {
                    View.GONE
                } else View.VISIBLE
            viewBinding.layoutCoupon.tvDetails.visibility = couponButtonVisibility

            //详细地址
            viewBinding.layoutCoupon.tvDetails.visibility = if (couponButtonVisibility == View.VISIBLE && presenter.currentCoupon?.infoUrl.ifNull().isNotEmpty()) View.VISIBLE else View.GONE

            viewBinding.layoutCoupon.tvAmountDes.text = coupon.amountDes.orEmpty()
            viewBinding.layoutCoupon.tvCouponDes.text = coupon.couponDes.orEmpty()
            // aimUser 1 means all users; any other value shows the new-users label.
            viewBinding.layoutCoupon.tvAimUser.text = getString(if (coupon.aimUser == 1) R.string.all_users else R.string.new_users)

            if (!TextUtils.isEmpty(coupon.remainDays)) {
                viewBinding.layoutCoupon.tvRemainDays.visibility = View.VISIBLE
                viewBinding.layoutCoupon.tvRemainDays.text = getString(R.string.x_days_remaining, coupon.remainDays ?: " ")
                // Example: "2" or "3" gets the highlight colour, "10" the normal one. A conversion
                // that yields null counts as 0 and is highlighted.
                if ((coupon.remainDays?.toIntCatching() ?: 0) <= 3) {
                    viewBinding.layoutCoupon.tvRemainDays.setTextColor(ThemeManager.getInstance().getAttrColor(context, R.attr.color_cb81d1d1d_cd2fc61))
                } else {
                    viewBinding.layoutCoupon.tvRemainDays.setTextColor(ThemeManager.getInstance().getAttrColor(context, R.attr.color_cb81d1d1d_c99ffffff))
                }
            } else {
                viewBinding.layoutCoupon.tvRemainDays.visibility = View.GONE
            }
        }
    }

    override fun initView() {
        super.initView()
        viewBinding.layoutTitle.tvTitle.text = getString(R.string.voucher_details)
        // Registered before the account list loads, so taps on rows always reach
        // onAccountSelected.
        accountAdapter.setOnItemClickListener { _, _, position ->
            onAccountSelected(position)
        }
        presenter.initUserInfo()
        presenter.getAccountList() //获取账户列表
        updateCouponView()
    }
}
