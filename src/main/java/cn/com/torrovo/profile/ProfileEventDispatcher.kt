/*
 * Routes values emitted for the profile screen into changes to the fragment's list, header and
 * navigation. DataEvent values are switched on their tag: some add or remove items in the list
 * groups, some update header data such as strategy count, verification status and KYC level, and
 * others open account-opening, address or web pages and log analytics events. A Boolean false ends
 * pull-to-refresh as failed, and any other non-event value is ignored. Every DataEvent that no
 * branch returns from early, including one with an unrecognised tag, ends by starting a
 * performance trace.
 */
package cn.com.torrovo.profile

import android.os.Bundle
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.data.account.AuditStatusData
import cn.com.torrovo.data.strategy.StStrategySignalProviderCenterBean
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccoAsicFifthActivity
import cn.com.torrovo.page.user.openAccountFifth.OpenFifthAddressSelectActivity
import cn.com.torrovo.page.user.sumsub.SumSubJumpHelper
import cn.com.torrovo.profile.adapter.ProfileItemBean
import cn.com.torrovo.util.opt.PerfTraceUtil
import unnamed.AnalyticsTracker
import unnamed.AppConfig
import unnamed.StringUtils
import unnamed.toIntSafe

class ProfileEventDispatcher(
    private val main: ProfileFragmentMain<*, *>
) {
    /**
     * The early returns mark inputs that must not start the trace; every other DataEvent path
     * falls through to the trace call at the end.
     */
    suspend fun dispatch(value: Any?) {
        when (value) {
            is DataEvent -> {
                when (value.tag) {
                    "ST_CENTER" -> {
                        // A payload of any other type is dropped and also skips the trace.
                        if (value.data !is StStrategySignalProviderCenterBean.Data) return
                        main.updateStrategyCount(value.data as StStrategySignalProviderCenterBean.Data)
                    }

                    "FAVOURITES" -> {
                        // The favourites item goes to index 0 of the Other group, and the flag
                        // passed is true only when the payload is exactly true, so false, null or
                        // a non-Boolean all pass false.
                        val group = main.findItemByTitle(R.string.other)
                        if (group != null) {
                            main.checkAndAddOrRemove(
                                group, main.favouritesItem, 0, value.data == true
                            )
                        }
                    }

                    "COUPONS" -> {
                        // addRewardsGroup runs before either placement; the coupons item then goes
                        // to index 0 of Other when rewards are hidden, or into Rewards right after
                        // the Mission Center entry otherwise.
                        main.addRewardsGroup()
                        if (main.getViewModel().isHideRewards) {
                            val group = main.findItemByTitle(R.string.other)
                            if (group != null) {
                                main.checkAndAddOrRemove(
                                    group, main.couponsItem, 0, value.data == true
                                )
                            }
                        } else {
                            val group = main.findItemByTitle(R.string.rewards)
                            if (group != null) {
                                // Example: Mission Center at index 2 gives insert index 3; if it
                                // is absent indexOfFirst yields -1, and a null childNode also
                                // falls back to -1, both giving 0. Any child that isn't a
                                // ProfileItemBean makes the cast throw.
                                val position =
                                    group.childNode?.indexOfFirst { (it as ProfileItemBean).title == main.getString(R.string.mission_center) }
                                main.checkAndAddOrRemove(
                                    group,
                                    main.couponsItem,
                                    (position ?: -1) + 1,
                                    value.data == true
                                )
                            }
                        }
                    }

                    "OPEN_ACCOUNT" -> {
                        // This branch and JUMP_SUMSUB both log Withdraw_button as the position;
                        // they differ only in the string passed to checkAndJump and in the event
                        // name.
                        SumSubJumpHelper
                            .checkAndJump(main.requireContext(), "3")
                        AnalyticsTracker.logEvent(
                            "register_live_lvl3_button_click", hashMapOf(
                                Pair("Position", "Withdraw_button")
                            )
                        )

                    }

                    "JUMP_SUMSUB" -> {
                        SumSubJumpHelper
                            .checkAndJump(main.requireContext(), "2")
                        AnalyticsTracker.logEvent(
                            "register_live_lvl2_button_click", hashMapOf(
                                Pair("Position", "Withdraw_button")
                            )
                        )
                    }

                    "OPEN_ASIC_ADDRESS" -> {
                        // ASIC builds open their own activity; the others open the address select
                        // page with is_from set to 1.
                        if (AppConfig.isAsic()) {
                            OpenAccoAsicFifthActivity.start(main.context, 1)
                        } else {
                            val bundle = Bundle().apply {
                                putInt("is_from", 1)
                            }
                            main.openActivity(
                                OpenFifthAddressSelectActivity::class.java,
                                bundle
                            )
                        }
                    }

                    "AUDIT_STATUS" -> {
                        val auditStatusData = value.data
                        // Missing status fields default to "-1"; a payload that isn't an Obj sets
                        // both to "-1" and returns before the trace.
                        if (auditStatusData is AuditStatusData.Obj) {
                            main.updateVerifiedStatus(
                                StringUtils.ifNull(auditStatusData.accountAuditStatus, "-1"),
                                StringUtils.ifNull(auditStatusData.poiAuditStatus, "-1")
                            )
                        } else {
                            main.updateVerifiedStatus("-1", "-1")
                            return
                        }
                    }

                    "TAG_KYC_AUDIT_STATUS" -> {
                        // A null payload becomes the string "null" through toString before
                        // toIntSafe converts it.
                        main.updateKycLevel(
                            value.data.toString().toIntSafe()
                        )
                    }

                    "JUMP_WITHDRAW" -> {
                        // Loading is hidden before opening the web page, whose address is the
                        // payload's string form.
                        main.hideLoading()
                        NewHtmlActivity.startPage(main.context, value.data.toString())
                    }
                }
            }

            is Boolean -> {
                // Only false ends the refresh as failed, true does nothing, and both return
                // without starting the trace.
                if (value == false) {
                    main.listBinding?.refreshLayout?.finishRefresh(false)
                }
                return
            }

            else -> return
        }
        PerfTraceUtil.startTrace(PerfTraceUtil.StartTrace.Perf_v6_Profile_First_Finish)
    }
}
