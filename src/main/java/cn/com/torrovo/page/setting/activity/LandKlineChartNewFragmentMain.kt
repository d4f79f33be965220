/*
 * Draws the landscape chart from the KLineChartNewViewModel it shares with the activity. initView
 * sets up the chart view, the drawing overlay and the side panel from the model's symbol, digits,
 * chart mode, drawing data and show-drawings flag. Candles come from two LiveData sources. One is
 * newListLiveData, used only while the model says the screen is not portrait. The other is
 * landScreenChangeRefreshLiveData, used when the screen turns. Both are drawn at once when the
 * chart already has a size, and otherwise after layout. The show-drawings state lives in the
 * model, in preferences and in the draw data manager, and showDraws keeps all three in step.
 */
package cn.com.torrovo.page.setting.activity

import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.setting.viewmodel.KLineChartNewViewModel
import com.github.zaldavex.kchartlib.helper.bean.KLineEntity
import unnamed.DrawToolState
import unnamed.DrawToolType
import unnamed.FragmentLandKlineChartNewBinding
import unnamed.ToolbarCallback
import unnamed.KLineDateTimeFormatter
import unnamed.ScrollableAdapter
import unnamed.ThemeHelper
import unnamed.clickNoRepeat
import unnamed.intOrDefault

/**
 * 横屏K线：KLineActivity 转到横屏时放进 flLandKLineContainer，画与竖屏同一个 ViewModel 的K线数据，带侧栏的画线工具。
 */
open class LandKlineChartNewFragmentMain : BaseMvvmBindingFragment<FragmentLandKlineChartNewBinding>() {

    companion object {
        /**
         * Returns LandKlineChartNewFragment rather than this open class.
         */
        fun newInstance(): LandKlineChartNewFragment = LandKlineChartNewFragment()
    }

    /**
     * Activity-scoped, so symbol, candles and drawings are the same ones the portrait chart uses.
     */
    val chartViewModel: KLineChartNewViewModel by activityViewModels()

    /** The tools of [KLineChartNewViewModel.drawingList], in its order. */
    private val drawTools = listOf(
        DrawToolType.TrendLine, DrawToolType.Ray, DrawToolType.HorizontalStraightLine, DrawToolType.VerticalSegment,
        DrawToolType.ParallelLine, DrawToolType.Bezier, DrawToolType.Rect
    )

    /**
     * Filled only through showKLineData.
     */
    private val chartAdapter = ScrollableAdapter()

    override fun initView() {
        binding.tvLandSymbol.text = chartViewModel.symbol
        binding.ivLandClose.setImageDrawable(getCloseIcon())
        binding.kChartView.apply {
            setLightTheme(ThemeHelper.isLightTheme())
            setSelectedValueTextColor(getSelectedValueTextColor())
            // The main type follows isTimeShare.
            setMainType(if (chartViewModel.isTimeShare) 1 else 2)
            setAdapter(chartAdapter)
            setDateTimeFormatter(KLineDateTimeFormatter())
        }
        binding.drawView.apply {
            pairName = chartViewModel.symbol
            setDataManager(chartViewModel.drawDataManager)
            setKChartView(binding.kChartView)
            // Falls back to 2 digits while the model has no data.
            digits = chartViewModel.data?.digits ?: 2
            // Drawing starts closed; picking a tool in the side panel opens it.
            setDrawToolsOpen(false)
            // Each drawing step is passed on to the side panel so it can show progress.
            onStep = { label, index, count, finished -> binding.sideView.onDrawViewChanged(label, index, count, finished, false) }
        }
        binding.sideView.setDrawingDataList(chartViewModel.drawingList)
        binding.sideView.setSelectShowDrawView(chartViewModel.isShowDraw)
    }

    override fun initListener() {
        super.initListener()
        // 关闭按钮回到竖屏，KLineActivity 在 onConfigurationChanged 中移除本页
        binding.ivLandClose.clickNoRepeat {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // 画线：侧栏选工具，在图上画；点中的图形显示样式工具栏（颜色、粗细、删除）
        // 显示画线开关：侧栏的开关和选工具时打开
        binding.sideView.setDrawSelectedProvider {
            // Toggles the drawings and returns the new state for the side panel to display.
            showDraws(!chartViewModel.isShowDraw)
            chartViewModel.isShowDraw
        }
        binding.sideView.setDrawingItemCallback { item ->
            val index = chartViewModel.drawingList.indexOf(item)
            if (index < 0) return@setDrawingItemCallback
            // Drawings are turned on if they were off, so the new shape is enabled and selectable.
            if (!chartViewModel.isShowDraw) showDraws(true)
            binding.drawView.setDrawToolsOpen(true)
            binding.drawView.setCurrentType(drawTools[index])
        }
        binding.drawingToolbar.setToolbarCallback(object : ToolbarCallback {
            override fun onDeleteClick() {
                binding.drawView.deleteCurrentLineDrawView()
            }

            override fun onColorChanged(color: Int) = binding.drawView.setCurrentDrawLineColor(color)

            override fun onLineWidthChanged(width: Int) = binding.drawView.setCurrentDrawLineWidth(width)
        })
        // The style toolbar shows only while DrawToolState.visible is true; null hides it.
        DrawToolState.visible.observe(viewLifecycleOwner) { binding.dragLayout.isVisible = it == true }
        val show = { list: List<KLineEntity?> ->
            // 图表尚未测量时等第一次有宽高的布局后再画
            if (binding.kChartView.width > 0 && binding.kChartView.height > 0) {
                showKLineData(list)
            } else {
                // Otherwise this fragment and the list go to a layout listener on the chart's view
                // tree.
                binding.kChartView.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutWaiter(this, list))
            }
        }
        // Only the list half of the pair is used; updates that arrive in portrait are skipped.
        chartViewModel.newListLiveData.observe(viewLifecycleOwner) { pair ->
            if (!chartViewModel.isScreenPortrait) show(pair.second)
        }
        // The portrait chart's candles as it turns (KLineChartNewFragmentMain.gotoHKLineScreen)
        chartViewModel.landScreenChangeRefreshLiveData.observe(viewLifecycleOwner) { show(it) }
    }

    /** 显示或隐藏画线（保存开关，已有的和新画的图形随之可点选）。 */
    private fun showDraws(show: Boolean) {
        // Saved in memory and in preferences, so the next chart opened starts in the same state.
        chartViewModel.isShowDraw = show
        SpManager.setKlineShowDraw(show)
        chartViewModel.drawDataManager.enabled = show
        // Existing shapes follow the flag too; with no shapes yet, only the manager's flag
        // changes.
        chartViewModel.drawDataManager.draws?.forEach { it.isEnabled = show }
        binding.sideView.setSelectShowDrawView(show)
        binding.drawView.invalidate()
    }

    /** 把一组K线数据画到横屏图表上，空项跳过。 */
    fun showKLineData(list: List<KLineEntity?>) {
        // The digits are read again on each draw, since the data may have arrived after initView.
        binding.kChartView.setDigit(chartViewModel.data?.digits.intOrDefault(2))
        chartAdapter.setSecondFromInterval(chartViewModel.secondFromInterval)
        // Null candles are dropped before the adapter sees them.
        chartAdapter.setNewData(
            list.filterNotNull(),
            chartViewModel.mainIndicatorList,
            chartViewModel.subIndicatorList,
            true
        )
    }

    /**
     * Open so a subclass can supply its own icon and colours.
     */
    open fun getCloseIcon(): Drawable? {
        return ContextCompat.getDrawable(requireContext(), R.drawable.icon2_close_36x36)
    }

    open fun getSelectedValueTextColor(): Int {
        return ContextCompat.getColor(requireContext(), R.color.c1e1e1e)
    }
}
