package cn.com.torrovo.trade.fragment.kchart

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import cn.com.torrovo.trade.activity.KLineActivity
import kotlinx.coroutines.delay
import unnamed.FragmentKlineChartNewBinding

class KLineChartNewFragmentMain : ChartFragmentMain<FragmentKlineChartNewBinding, KLineChartNewViewModel>() {
    private class DelayedLoadingHider(
        private val main: KLineChartNewFragmentMain
    ) {
        suspend fun hide() {
            delay(1000)
            main.binding.loadingView.setLoadingVisible(false)
        }
    }

    private class ChartTouchListener(
        private val main: KLineChartNewFragmentMain
    ) : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // Only the first touch of a gesture closes the panel. Returning false leaves the event
            // for the chart itself.
            if (event?.action == MotionEvent.ACTION_DOWN) {
                main.onPanelDismiss()
            }
            return false
        }
    }

    private class DelayedKLineNavigation(
        private val main: KLineChartNewFragmentMain,
        private val productName: String
    ) {
        suspend fun navigate() {
            // The view can be destroyed during the 500 ms wait, so the screen is opened only while
            // the view still exists.
            delay(500)
            if (main.isViewDestroyed()) {
                return
            }

            val intentInfo = Bundle().apply {
                putString("param_product_name", productName)
            }
            main.openActivity(KLineActivity::class.java, intentInfo)
        }
    }
}
