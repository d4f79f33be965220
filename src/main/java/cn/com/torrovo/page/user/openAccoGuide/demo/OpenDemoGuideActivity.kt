/*
 * Supplies the demo-account opening screen with its two tip lists, on top of the generic guide
 * screen it extends. The platform tips are fixed and built once per activity, on first access,
 * through the companion's Activity extension. The account-type tips are rebuilt on every call from
 * the platform selected in platAdapter and a stored supervise number, so they must be requested
 * again after the selection changes.
 */
package cn.com.torrovo.page.user.openAccoGuide.demo

import android.app.Activity
import android.content.Context
import android.content.Intent
import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.popup.bean.AccountTypeTipBean
import cn.com.torrovo.page.user.openAccoGuide.demo.vm.OpenDemoViewModel
import java.util.Locale
import unnamed.AccountTypeTipAdapter
import unnamed.ActivityOpenDemoBinding

class OpenDemoGuideActivity : OpenDemoGuideActivityMain<ActivityOpenDemoBinding, OpenDemoViewModel>() {


   companion object {
      /**
       * Packs isReset and accountCd as extras under exactly those key names. accountCd defaults to
       * null, so callers can omit it.
       */
      fun createIntent(context: Context, isReset: Int, accountCd: String? = null) =
         Intent(context, OpenDemoGuideActivity::class.java).apply {
            putExtra("isReset", isReset)
            putExtra("accountCd", accountCd)
         }
//创建openDemo提示项列表
      private val Activity.buildTipList: AccountTypeTipAdapter
         get() {

            // As a getter, this builds a fresh list and adapter on every read. Only the first
            // entry carries a badge drawable and the recommended label; the second uses a shorter
            // AccountTypeTipBean constructor.
            val list = mutableListOf<AccountTypeTipBean>().apply {
               add(
                  AccountTypeTipBean(
                     "PLATFORM 5th",
                     getString(R.string.comprehensive_features_ideal_for_experienced_traders),
                     getString(R.string.covers_a_wider_etfs_and_more),
                     getString(R.string.flexible_trading_options_indicators_and_timeframes),
                     R.drawable.shape_ce35728_r100,
                     getString(R.string.recommended)
                  )
               )
               add(
                  AccountTypeTipBean(
                     "PLATFORM 4th",
                     getString(R.string.fewer_built_in_features),
                     getString(R.string.limited_product_diversity)
                  )
               )
            }

            return AccountTypeTipAdapter().apply { setList(list) }

         }
   }


   /**
    * Caches the first result of buildTipList and delays building it until platTipList is first
    * read, when the activity can resolve its string resources.
    */
   private val tipsLazy = lazy {
      buildTipList
   }

   override val platTipList: AccountTypeTipAdapter
      get() = tipsLazy.value

   override fun createAccountTypeTips(): AccountTypeTipAdapter {
      // getOrNull gives null when selectedPosition falls outside platDataList, for example -1 or
      // an empty list, and that makes isMt4 false.
      val platformCd= viewModel.platDataList.getOrNull(platAdapter.selectedPosition)?.platFormName

      val superType = SpManager.getSuperviseNum("")
      // Lower-cases with the default locale before comparing, so a platform name of MT4 or Mt4
      // also matches.
      val isMt4 = platformCd?.lowercase(Locale.getDefault()) == "mt4"
      return AccountTypeTipAdapter().apply {
         val list = mutableListOf<AccountTypeTipBean>()
         list.add(
            AccountTypeTipBean(
               getString(R.string.standard_stp_account),
               getString(R.string.spreads_from),
               getString(R.string.trade_with_commissions)
               ,
               getString(
                  R.string.up_to_leverage,
                  "2000"
               ),

               )
         )
         // The commission text is picked by superType first. With "13" it is the per-side text
         // with 1, whatever the platform. Otherwise an mt4 platform gets the per-opening-trade
         // text with 6, and any other platform gets the per-side text with 5. For example,
         // superType "13" on mt4 still shows 1.
         list.add(
            AccountTypeTipBean(
               getString(R.string.raw_ecn_account),
               getString(R.string.spreads_from2)
               ,
               when(superType){
                  "13" -> String.format(getString(R.string.trade_with_x_commissions_side), "1")
                  else -> if (isMt4) {
                     String.format(getString(R.string.trade_with_x_per_opening_trade), "6")
                  } else {
                     String.format(getString(R.string.trade_with_x_commissions_side), "5")
                  }
               },
               getString(R.string.up_to_leverage, "2000")
            )
         )
         list.add(
            AccountTypeTipBean(
               getString(R.string.swap_free_account),
               getString(R.string.islamic_stp_islamic_available),
               getString(
                  R.string.up_to_leverage,
                  "2000"
               )
            )
         )


         setNewInstance(list.toTypedArray().toMutableList())
      }
   }


}
