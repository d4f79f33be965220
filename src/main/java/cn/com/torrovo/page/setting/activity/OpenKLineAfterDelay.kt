/*
 * Waits half a second, then opens KLineActivity with the product's symbol under
 * "param_product_name". It does so only if the activity is still alive and the fragment is still
 * added.
 */
package cn.com.torrovo.page.setting.activity

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.trade.activity.KLineActivity
import kotlinx.coroutines.delay

/**
 * 延迟打开 KLine 页面
 */
suspend fun openKLineAfterDelay(
    requireActivity: FragmentActivity,
    landKlineChartNewFragmentMain: LandKlineChartNewFragmentMain,
    it: ShareProductData
) {
    // delay is cancellable, so cancelling the caller's coroutine during the wait opens nothing.
    delay(500L)
    if (!requireActivity.isDestroyed && !requireActivity.isFinishing) {
        if (landKlineChartNewFragmentMain.isAdded && !landKlineChartNewFragmentMain.isDetached) {
            val bundle = Bundle().apply {
                putString("param_product_name", it.symbol)
            }
            landKlineChartNewFragmentMain.openActivity(KLineActivity::class.java, bundle)
        }
    }
}
