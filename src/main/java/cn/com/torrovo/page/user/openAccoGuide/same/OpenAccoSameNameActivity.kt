/*
 * Runs the screen for opening a same-name account: it builds the tip lists shown to the user and
 * decides which refresh event to post when leaving. On restore it copies a campaign id from the
 * launching intent into the view model. Until that happens campaignId stays empty, so leaving
 * takes the account-manager path. tipList rebuilds a platform-tip adapter from the view model's
 * platform list on every read. initTypeShow builds account-type tips for the platform at
 * platFormIndex, with texts varied by the stored supervise number.
 */
package cn.com.torrovo.page.user.openAccoGuide.same

import android.os.Bundle
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.popup.bean.AccountTypeTipBean
import org.greenrobot.eventbus.EventBus
import unnamed.AccountTypeTipAdapter
import unnamed.ActivityOpenSameNameBinding
import unnamed.StringUtils
import java.util.Locale

class OpenAccoSameNameActivity : OpenAccoSameNameActivityMain<ActivityOpenSameNameBinding, OpenSameNameViewModel>() {
    /**
     * tipsAdapter is a computed getter, so every read of tipList returns a new adapter, and an
     * adapter already handed out does not reflect later changes to the platform list.
     */
    override val tipList: AccountTypeTipAdapter get() {
        return tipsAdapter
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // A missing extras bundle or a missing key is passed to StringUtils.ifNull with "" as the
        // fallback. The view model's success handling also keys on this value.
        viewModel.campaignId = StringUtils.ifNull(this.intent.extras?.getString("campaignId"), "")
    }

    override fun exitAndRefreshAccountManager() {
        // A non-empty campaign id posts a DataEvent. Otherwise a bare String is posted, so the two
        // events reach different subscribers.
        if(viewModel.campaignId.length > 0) {
            EventBus.getDefault().post(DataEvent("notice_h5_kyc_refresh"))
        }else {
            EventBus.getDefault().post("refresh_account_manager")
        }
        // The activity finishes in both branches, after the event has been posted.
        finish()
    }

    /**
     * Built from vm.platFormDataList on each access. Tips
     * follow the list's order. Entries that are null or have an unmatched name add nothing, so an
     * empty list gives an empty adapter.
     */
    private val tipsAdapter: AccountTypeTipAdapter get() = run {
        val adapter = AccountTypeTipAdapter()
        val tipList = mutableListOf<AccountTypeTipBean>()
        // Each entry is compared against the three names separately. For example, a list [MT4,
        // null, MT5] yields "PLATFORM 4th" followed by "PLATFORM 5th".
        viewModel.platFormDataList.forEach {
            // The name is lowercased with the device's default locale before the literal
            // comparison.
            if ("mt5" == it?.platFormName?.lowercase(Locale.getDefault())) {
                tipList.add(
                    AccountTypeTipBean(
                        "PLATFORM 5th",
                        getString(R.string.comprehensive_features_ideal_for_experienced_traders),
                        getString(R.string.covers_a_wider_etfs_and_more),
                        getString(R.string.flexible_trading_options_indicators_and_timeframes),
                        labelBgRes = R.drawable.shape_ce35728_r100,
                        labelStr = getString(R.string.recommended),
                        labelColor = R.color.c1e1e1e,
                    )
                )
            }
            if ("mts" == it?.platFormName?.lowercase(Locale.getDefault())) {
                tipList.add(
                    AccountTypeTipBean(
                        "Copy Trading",
                        getString(R.string.save_time_studying_perfect_of_traders),
                        getString(R.string.earn_up_to_ideal_their_capital),
                        labelBgRes = R.drawable.shape_c007fff_r100,
                        labelStr = getString(R.string.popular),
                        labelColor = R.color.cebffffff
                    )
                )
            }
            if ("mt4" == it?.platFormName?.lowercase(Locale.getDefault())) {
                tipList.add(
                    AccountTypeTipBean(
                        title = "PLATFORM 4th",
                        tip1 = getString(R.string.open_account_mt4_desc)
                    )
                )
            }
        }
        // The tips are loaded into the new adapter only after the whole list has been built.
        adapter.setList(tipList)
        adapter
    }

    override fun initTypeShow(): AccountTypeTipAdapter {
        // getOrNull turns an out-of-range platFormIndex into null, which makes isMt4 false instead
        // of throwing.
        val selectedPlatFormData = viewModel.platFormDataList.getOrNull(viewModel.platFormIndex)
        val adapter = AccountTypeTipAdapter()

        // Only the supervise values "1" and "13" change the texts below. Any other value,
        // including the "" default, takes the general branches.
        val supervise = SpManager.getSuperviseNum("")
        val isMt4 = selectedPlatFormData?.platFormName?.lowercase(Locale.getDefault()) == "mt4"

        val standardName = getString(R.string.standard_stp_account)
        val standardTip1 = getString(R.string.spreads_from)
        val standardTip2 = getString(R.string.trade_with_commissions)
        val standardExtTip = getString(R.string.up_to_leverage, "2000")
        val standardBean = AccountTypeTipBean(
            title = standardName,
            tip1 = standardTip1,
            tip2 = standardTip2,
            tip3 = standardExtTip,
        )

        // Supervise "1" renames the ECN entry and also drops the swap-free entry further down.
        val ecnName = if (supervise == "1") getString(R.string.raw_classic_account) else getString(R.string.raw_ecn_account)
        val ecnTip1 = getString(R.string.spreads_from2)
        // Worked cases: "1" gives a commission text with 2.5, and "13" gives one with 1. Any other
        // value gives 6 per opening trade on MT4 and a commission of 3 otherwise.
        val ecnTip2 = when (supervise) {
            "1" -> getString(R.string.trade_with_x_commissions_side, "2.5")
            "13" -> getString(R.string.trade_with_x_commissions_side, "1")
            else -> if (isMt4) getString(R.string.trade_with_x_per_opening_trade, "6") else getString(R.string.trade_with_x_commissions_side, "3")
        }
        val ecnExtTip = getString(R.string.up_to_leverage, "2000")
        val ecnBean = AccountTypeTipBean(
            title = ecnName,
            tip1 = ecnTip1,
            tip2 = ecnTip2,
            tip3 = ecnExtTip,
        )

        // The standard entry always comes first and the ECN entry second.
        val tipList = mutableListOf(standardBean, ecnBean)

        // The list therefore holds two entries when supervise is "1" and three in every other
        // case.
        if (supervise != "1") {
            val swapFreeName = getString(R.string.swap_free_account)
            val swapFreeTip1 = getString(R.string.islamic_stp_islamic_available)
            val swapFreeTip2 = getString(R.string.up_to_leverage, "2000")
            val swapFreeBean = AccountTypeTipBean(
                title = swapFreeName,
                tip1 = swapFreeTip1,
                tip2 = swapFreeTip2,
            )
            tipList.add(swapFreeBean)
        }

        adapter.setNewInstance(tipList)
        return adapter
    }
}
