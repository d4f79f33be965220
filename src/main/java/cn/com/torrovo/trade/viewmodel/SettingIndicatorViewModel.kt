package cn.com.torrovo.trade.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.trade.bean.ChartIndictorItemBean
import unnamed.ChildDrawType
import unnamed.KLineGlobalState
import unnamed.MainDrawType

/**
 * The indicators of the settings screen: every main-chart indicator, then every sub-chart one.
 * dataType 3 marks a main-chart indicator in use and 4 one not in use; 8 and 9 do the same for
 * the sub chart. The screen saves the rows with 3 and 8.
 */
class SettingIndicatorViewModel : BaseViewModel() {

    val indicatorList: MutableList<ChartIndictorItemBean> = buildIndicatorList()

    /** Switches the indicator at [position] between in use and not in use. */
    fun operationClickChangeData(position: Int) {
        val item = indicatorList.getOrNull(position) ?: return
        item.dataType = when (item.dataType) {
            MAIN_USED -> MAIN_UNUSED
            MAIN_UNUSED -> MAIN_USED
            SUB_USED -> SUB_UNUSED
            SUB_UNUSED -> SUB_USED
            else -> item.dataType
        }
    }

    private fun buildIndicatorList(): MutableList<ChartIndictorItemBean> {
        val setting = KLineGlobalState.klineSettingData
        val usedMain = setting?.mainChartNameList.orEmpty()
        val usedSub = setting?.subChartNameList.orEmpty()
        val list = mutableListOf<ChartIndictorItemBean>()
        MainDrawType.entries.filter { it != MainDrawType.NONE }.forEach {
            list.add(ChartIndictorItemBean(type = it.drawName, indictor = it.drawName,
                dataType = if (it.drawName in usedMain) MAIN_USED else MAIN_UNUSED))
        }
        ChildDrawType.entries.filter { it != ChildDrawType.NONE }.forEach {
            list.add(ChartIndictorItemBean(type = it.drawName, indictor = it.drawName,
                dataType = if (it.drawName in usedSub) SUB_USED else SUB_UNUSED))
        }
        return list
    }

    companion object {
        private const val MAIN_USED = 3
        private const val MAIN_UNUSED = 4
        private const val SUB_USED = 8
        private const val SUB_UNUSED = 9
    }
}
