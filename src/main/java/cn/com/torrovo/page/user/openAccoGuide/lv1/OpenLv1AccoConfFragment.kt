/*
 * Builds the tip lists for the account configuration step. One list describes the trading
 * platforms in platformList. The other describes three account types, and its commission text
 * depends on the stored account group and the selected platform. The getter and the method each
 * return a newly built AccountTypeTipAdapter.
 */
package cn.com.torrovo.page.user.openAccoGuide.lv1

import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.popup.bean.AccountTypeTipBean
import java.util.Locale
import unnamed.AccountTypeTipAdapter

class OpenLv1AccoConfFragment : OpenLv1AccoConfFragmentMain() {
    /**
     * A custom getter, so every access builds a new adapter. Platforms are matched by name after
     * lowercasing in the default locale. Beans follow platformList order, unmatched names add
     * nothing, and a repeated name adds a repeated bean.
     */
    override val tipList: AccountTypeTipAdapter get() = run {
        AccountTypeTipAdapter().apply {
            val tipBeans = mutableListOf<AccountTypeTipBean>()
            platformList().forEach {
                if ("mt5" == it.platFormName?.lowercase(Locale.getDefault())) {
                    tipBeans.add(
                        AccountTypeTipBean(
                            title = "PLATFORM 5th",
                            tip1 = getString(R.string.comprehensive_features_ideal_for_experienced_traders),
                            tip2 = getString(R.string.covers_a_wider_etfs_and_more),
                            tip3 = getString(R.string.flexible_trading_options_indicators_and_timeframes),
                            labelBgRes = R.drawable.shape_ce35728_r100,
                            labelStr = getString(R.string.recommended)
                        )
                    )
                }
                // The name "mts" maps to the copy trading tip, which uses its own label colour.
                if ("mts" == it.platFormName?.lowercase(Locale.getDefault())) {
                    tipBeans.add(
                        AccountTypeTipBean(
                            title = "Copy Trading",
                            tip1 = getString(R.string.save_time_studying_perfect_of_traders),
                            tip2 = getString(R.string.earn_up_to_ideal_their_capital),
                            labelBgRes = R.drawable.shape_c007fff_r100,
                            labelStr = getString(R.string.popular),
                            labelColor = R.color.cebffffff,
                        )
                    )
                }
                // The mt4 tip carries only one line and no label.
                if ("mt4" == it.platFormName?.lowercase(Locale.getDefault())) {
                    tipBeans.add(
                        AccountTypeTipBean(
                            title = "PLATFORM 4th",
                            tip1 = getString(R.string.open_account_mt4_desc),
                        )
                    )
                }
            }
            setList(tipBeans)
        }
    }

    override fun createTipBeans(): AccountTypeTipAdapter? {
        // isMt4 is true only when selectedPosition indexes an existing platform named mt4. An
        // out-of-range position gives null, so the result is false.
        val isMt4 = platformList().getOrNull(platformAdapter().selectedPosition)
            ?.platFormName?.lowercase(Locale.getDefault()) == "mt4"
        val group = SpManager.getAccountGroup()
        // Always three beans, in this order: standard, raw and swap-free.
        return AccountTypeTipAdapter().apply {
            setList(
                listOf(
                    AccountTypeTipBean(
                        getString(R.string.standard_stp_account),
                        getString(R.string.spreads_from),
                        getString(R.string.trade_with_commissions),
                        getString(R.string.up_to_leverage, "2000"),
                    ),
                    AccountTypeTipBean(
                        getString(R.string.raw_ecn_account),
                        getString(R.string.spreads_from2),
                        when {
                            "13" == group -> String.format(
                                getString(R.string.trade_with_x_commissions_side), "1"
                            )
                            // Branch order matters. Group "13" wins even on mt4 and gives "1" per
                            // side. Otherwise mt4 gives "5" per opening trade, and any other
                            // platform gives "5" per side.
                            isMt4 -> String.format(
                                getString(R.string.trade_with_x_per_opening_trade), "5"
                            )
                            else -> String.format(
                                getString(R.string.trade_with_x_commissions_side), "5"
                            )
                        },
                        getString(R.string.up_to_leverage, "2000"),
                    ),
                    AccountTypeTipBean(
                        getString(R.string.swap_free_account),
                        getString(R.string.islamic_stp_islamic_available),
                        getString(R.string.up_to_leverage, "2000"),
                    ),
                )
            )
        }
    }
}
