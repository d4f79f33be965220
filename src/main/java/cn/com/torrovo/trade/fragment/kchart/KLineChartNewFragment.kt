package cn.com.torrovo.trade.fragment.kchart

/**
 * The chart tab of the k-line page. KLineActivity asks it whether the symbol title is shown in
 * the toolbar when the chart tab is selected again.
 */
class KLineChartNewFragment : KLineChartNewFragmentMain() {

    @JvmName("showTitleState")
    fun isShowTitle(): Boolean = super.isShowTitle
}
