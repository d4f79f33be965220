package cn.com.torrovo.page.setting.activity

import android.view.ViewTreeObserver
import com.github.zaldavex.kchartlib.helper.bean.KLineEntity

class GlobalLayoutWaiter(
    mainInstance : LandKlineChartNewFragmentMain,
    private val list: List<KLineEntity?>
) : ViewTreeObserver.OnGlobalLayoutListener {
    private val main  = mainInstance
    override fun onGlobalLayout() {
        // Layout passes with a zero width or height are skipped. The listener removes itself
        // first, so showKLineData runs once per registration.
        if (main.binding.kChartView.width > 0 && main.binding.kChartView.height > 0) {
            main.binding.kChartView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            main.showKLineData(list)
        }
    }
}
