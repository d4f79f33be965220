/*
 * Lets the user pick a deposit coupon, skip coupons, redeem a code or release a coupon, then hands
 * the choice back to the caller as an activity result. readIntentData copies the launch extras
 * into the presenter. initViews then sorts the presenter's list and binds it to the adapter. The
 * presenter reports back through updateSelectedState, showRedeemSuccess and returnCancelled. Exit
 * paths use result codes 100, 253, 254 and 255, and the coupon list is sent back only when the
 * presenter marks it changed.
 */
package cn.com.selnorix.page.coupon

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.data.depositcoupon.DepositMethodObj
import cn.com.selnorix.page.coupon.couponManager.CouponManagerModel
import cn.com.selnorix.page.coupon.couponManager.CouponManagerView
import cn.com.selnorix.page.html.HtmlActivity
import unnamed.ActivitySelectCouponBinding
import unnamed.BackPressedCallback
import unnamed.ThemeManager

class SelectCouponActivity : BaseFrameActivity<CouponSelectPresenter, CouponManagerModel>(), CouponManagerView {
    val binding: ActivitySelectCouponBinding by lazy { ActivitySelectCouponBinding.inflate(layoutInflater) }
    /**
     * Built lazily on presenter.dataList, so changes the presenter makes to that list show up once
     * updateSelectedState calls notifyDataSetChanged.
     */
    val adapter: CouponAdapter by lazy {
        CouponAdapter(getContext(), presenter.dataList, ItemActionListener(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun readIntentData() {
        super.readIntentData()
        // Missing extras fall back to empty ids, which updateSelectedState treats as no coupon
        // selected.
        presenter.selectCouponId = intent.extras?.getString("selectCouponId") ?: ""
        presenter.selectUserCouponId = intent.extras?.getString("selectUserCouponId") ?: ""
        presenter.payMethod = intent.extras?.getSerializable("payMethod") as DepositMethodObj?
        presenter.depositAmount = intent.extras?.getString("depositAmount")
        // An absent or empty amount becomes "0.00", so the presenter never gets null or an empty
        // amount from here.
        if (TextUtils.isEmpty(presenter.depositAmount)){
            presenter.depositAmount="0.00"
        }
        // Without extras or without the flag, coupons count as in use, which leaves the not-use
        // box unchecked in initViews.
        presenter.isSelected = intent.extras?.getBoolean("isUseCoupon", true) ?: true
    }

    override fun initViews() {
        super.initViews()
        binding.ltMenu.titleTextView.text = getString(R.string.select_coupon)
        binding.tvNotUseCoupon.isChecked = !presenter.isSelected
        binding.ltEmptyView.iconImageView.setImageResource(ThemeManager.getInstance().getAttrResId(mContext,R.attr.icNoDataUfo))
        binding.ltEmptyView.hintTextView.text = getString(R.string.no_coupon)
        // Sorting runs before the adapter is attached, so the first draw already shows the sorted
        // order.
        presenter.sortCoupon()
        binding.rlvList.adapter = adapter
        binding.rlvList.layoutManager = LinearLayoutManager(mContext)
        binding.rlvList.setEmptyView(binding.ltEmptyView.root)
    }

    override fun updateSelectedState(isAdapterUpdate: Boolean) {
        // Only an adapter-driven update re-syncs the not-use box, checking it when no coupon id is
        // selected; the list redraws either way.
        if (isAdapterUpdate)
            binding.tvNotUseCoupon.isChecked = TextUtils.isEmpty(presenter.selectCouponId)
        adapter.notifyDataSetChanged()
    }

    override fun showRedeemSuccess() {
        // The dialog's button re-syncs the not-use box by the same rule as updateSelectedState.
        GenericDialog.Builder()
            .setShowCloseIcon(true)
            .setDetailString(getString(R.string.redeemed_successfully_account_now))
            .setIconRes(ThemeManager.getInstance().getAttrResId(mContext,R.attr.icon2FASuccessful))
            .setOneButton(true)
            .setOneButtonString(getString(R.string.confirm))
            .setOneButtonClick { binding.tvNotUseCoupon.isChecked = TextUtils.isEmpty(presenter.selectCouponId) }
            .show(this)
    }

    override fun showErrorMessage(message: String?) {
        super<CouponManagerView>.showErrorMessage(message)
    }

    override fun returnCancelled() {
        setResult(253)
        finish()
    }

    override fun bindListeners() {
        super.bindListeners()
        binding.ltMenu.leftImageView.setOnClickListener(this)
        binding.tvExchangeRule.setOnClickListener(this)
        binding.tvCouponExchange.setOnClickListener(this)
        binding.ivNotUseCoupon.setOnClickListener(this)
        binding.tvNotUseCoupon.setOnClickListener(this)
        // Back presses go to returnSelectedCoupon, so a changed list still reaches the caller.
        onBackPressedDispatcher.addCallback(this,object : BackPressedCallback(true){
            override fun handleOnBackPressed() {
                returnSelectedCoupon()
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        returnSelectedCoupon()
    }

    class ItemActionListener(val activity: SelectCouponActivity) : CouponAdapter.OnItemActionListener {
        override fun onItemSelected(position: Int) {
            val currentCoupon = activity.presenter.dataList.getOrNull(position)
            // Disabled coupons ignore taps; a position outside the list gives null, and the result
            // is then sent without a currentCoupon.
            if (currentCoupon?.isEnable == false) return
            val b = Bundle()
            if (currentCoupon != null)
                b.putSerializable("currentCoupon", currentCoupon)
            // The full list is attached only when the presenter marks it changed, the same rule
            // returnSelectedCoupon uses.
            if (activity.presenter.isCouponListChanged) {
                b.putSerializable("datalist", activity.presenter.dataList)
            }
            // Result 254 is used for a tap on an item, while returnSelectedCoupon uses 255.
            activity.setResult(254, Intent().putExtras(b))
            activity.finish()
        }

        override fun onItemInfoClick(position: Int) {
            val bundle = Bundle()
            bundle.putInt("tradeType", 3)
            bundle.putString("title", activity.getString(R.string.deposit_coupon))
            // A missing item or info URL still opens the page, with an empty url.
            val url = activity.presenter.dataList.getOrNull(position)?.infoUrl ?: ""
            bundle.putString("url", url)
            activity.startActivity(Intent(activity.getContext(), HtmlActivity::class.java)
                    .putExtras(bundle))
        }

        /**
         * Releasing asks for confirmation first; only the dialog's right button passes the
         * position to the presenter.
         */
        override fun onRelease(position: Int) {
            GenericDialog.Builder()
                    .setDetailString(activity.getString(R.string.is_the_release_after_the_deposit_order))
                    .setDetailTextSize(18)
                    .setRightClick { releaseCoupon(activity, position) }
                    .show(activity)
        }

        private fun releaseCoupon(activity: SelectCouponActivity, position: Int) {
            activity.presenter.usercouponReleaseCoupon(position)
        }
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.ivLeft -> returnSelectedCoupon()
            R.id.tvNotUseCoupon, R.id.ivNotUseCoupon -> {
                val b = Bundle()
                // The flag is inverted from its launch value and added to the activity's own
                // launch intent, so the caller gets its original extras back with result 100.
                b.putBoolean("isUseCoupon", !presenter.isSelected)
                intent.putExtras(b)
                setResult(100, intent)
                finish()
            }

            R.id.tvExchangeRule -> {
                showExchangeRule()
            }
            R.id.tvCouponExchange -> {
                presenter.exchangeCoupon(binding.etRedeemCode.text.toString().trim())
            }
        }
    }

    fun returnSelectedCoupon() {
        // When nothing changed, the activity finishes without setting a result here, so the caller
        // gets any result set earlier, otherwise the default cancelled result.
        if (presenter.isCouponListChanged) {
            /*选中coupon，无效的不能选中*/
            val currentSelect = presenter.dataList.firstOrNull { it.hasSelected == 1 }
            // A disabled marked coupon makes this return without finishing, so the screen stays
            // open; with no marked coupon the list is still returned, without currentCoupon.
            if (currentSelect?.isEnable == false) return

            val b = Bundle()
            if (currentSelect != null)
                b.putSerializable("currentCoupon", currentSelect)
            b.putSerializable("datalist", presenter.dataList)
            val intent = Intent()
            intent.putExtras(b)
            setResult(255, intent)
            finish()
        } else {
            finish()
        }
    }

    /**
     * Shows the redemption rule text in a dialog that has only a close icon and no buttons.
     */
    fun showExchangeRule() {
        GenericDialog.Builder()
            .setDetailString(getString(R.string.the_redemption_code_once))
            .setShowCloseIcon(true)
            .setHideButton(true)
            .show(this)
    }
}
