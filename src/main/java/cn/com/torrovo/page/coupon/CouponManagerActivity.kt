/*
 * Hosts three coupon tabs on a ViewPager2 and drives two dialogs. The voucher-code dialog opens
 * from the title bar icon, or at start when an intent flag asks for it. It passes the entered code
 * to the view model and is kept so that a success event can close it. Events from the view model's
 * eventFlow open the invite dialog or confirm a redemption, and initData2 starts the data
 * requests.
 */
package cn.com.torrovo.page.coupon

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.depositcoupon.CouponOutDateObj
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.CenterInputDialog
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.ActivityCouponManagerBinding
import unnamed.BaseDialog
import unnamed.IndicatorStyle
import unnamed.ToastUtils
import unnamed.TabHelper

class CouponManagerActivity :
    BaseMvvmActivity<ActivityCouponManagerBinding, CouponManagerViewModel>() {

    /**
     * Last input dialog that submitted a non-empty code. It is held only so the exchange-success
     * event can close it, and each new submission overwrites it.
     */
    private var exchangeCallback: BaseDialog? = null

    private var showInputDialog: Boolean = false

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // Read from the launching intent, and false when the intent or the extra is missing.
        // initView checks it at the end to open code entry straight away.
        showInputDialog = intent?.extras?.getBoolean("param_coupon_show_input_dialog", false) ?: false
    }

    override fun initView() {
        binding.titleBar.setEndIconClickListener {
            showCouponInputDialog()
            // Tracking fires on every icon tap, after the dialog has been shown.
            viewModel.sensorsTrack()
        }

        val tabTitles = listOf(
            getString(R.string.active_coupon_activity),
            getString(R.string.used),
            getString(R.string.expired)
        )

        // The index given to each fragment follows the order of tabTitles (0 active, 1 used, 2
        // expired), so the two lists must change together.
        val fragments = listOf(
            CouponFragment.newInstance(0),
            CouponFragment.newInstance(1),
            CouponFragment.newInstance(2)
        )

        TabHelper.setupViewPager(
            binding.viewPager2,
            fragments.toMutableList(),
            tabTitles.toMutableList(),
            supportFragmentManager,
            this
        )

        TabHelper.bindTabLayout(
            binding.tabLayout,
            binding.viewPager2,
            tabTitles,
            IndicatorStyle.LINE_INDICATOR
        )

        // Lets the launching screen send the user straight to code entry without tapping the title
        // bar icon.
        if (showInputDialog) {
            showCouponInputDialog()
        }
    }

    private fun showInviteDialog(data: CouponOutDateObj) {
        // A missing type counts as 1. Type 1 shows a message naming data.name, any other value
        // shows the generic removal message, and confirming passes the same type to
        // inviteCouponAgree.
        val type = data.type ?: 1
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setContent(
                if (type == 1) getString(R.string.x_invited_by_you_the_and_removed, data.name) else getString(
                    R.string.you_are_not_the_removed
                )
            )
            .setEndText(
                getString(R.string.confirm)
            )
            .setOnEndListener {
                viewModel.inviteCouponAgree(type)
            }
            .setCancelable(true)
            .build()
            .showDialog()
    }

    private fun showCouponInputDialog() {
        CenterInputDialog.CenterInputDialogBuilder(this)
            .setContent(getString(R.string.please_enter_voucher_code))
            .setHint(getString(R.string.enter_code))
            .setStartText(getString(R.string.cancel))
            .setEndText(getString(R.string.confirm))
            .setOnEndListener { dialog, text ->
                when {
                    // Empty input only shows a toast, and nothing is sent to the view model.
                    text.isNullOrEmpty() -> {
                        ToastUtils.showToast(getString(R.string.enter_your_promotion_code))
                    }
                    else -> {
                        // Stored before the request starts, so the success branch in
                        // onInitListener can close this dialog.
                        exchangeCallback = dialog
                        viewModel.usercouponExchange(text)
                    }
                }
            }
            .build()
            .show()
    }

    @SuppressLint("RestrictedApi")
    override fun onInitListener() {
        super.onInitListener()
        // flowWithLifecycle collects only while the activity is at least started. collectLatest
        // cancels an unfinished handler when a newer event arrives. Tags other than the two below
        // are ignored here.
        lifecycleScope.launch {
            viewModel.eventFlow
                .flowWithLifecycle(lifecycle)
                .collectLatest { event ->
                    when (event) {
                        is DataEvent -> when (event.tag) {
                            "EVENT_INVITE_COUPON" -> {
                                (event.data as? CouponOutDateObj)?.let { data ->
                                    showInviteDialog(data)
                                }
                            }

                            "EVENT_USERCOUPON_EXCHANGE_SUCCESS" -> {
                                // Null when no code was submitted from this screen, in which case
                                // only the toast appears.
                                exchangeCallback?.dismissDialog()
                                ToastUtils.showToast(
                                    getString(R.string.redeemed_successfully_account_now)
                                )
                            }
                        }
                    }
                }
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onResume() {
        super.onResume()
        // Sent on every resume, the first one included. This activity's own collector has no
        // branch for this tag.
        viewModel.sendEvent(DataEvent("EVENT_RESUME_REFRESH"))
    }

    /**
     * Starts the invite-coupon and account-type requests. The screen reacts to their results only
     * through the eventFlow tags handled in onInitListener.
     */
    override fun initData2() {
        super.initData2()
        viewModel.inviteCoupon()
        viewModel.queryStAccountType()
    }
}
