package cn.com.torrovo.trade.viewmodel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.trade.bean.ChartIndictorItemBean
import cn.com.torrovo.util.GsonUtil
import unnamed.ChildDrawType
import unnamed.MainDrawType
import unnamed.UserSession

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

    /** The lists the screen saved last, where it saves them; with none saved, every indicator is in use. */
    private fun buildIndicatorList(): MutableList<ChartIndictorItemBean> {
        val prefix = if (UserSession.hasAccountId()) "${UserSession.getAccountId()}_" else "default_"
        val usedMain = savedNames(SpManager.getMainIndicatorNames(prefix)) ?: MainDrawType.entries.map { it.drawName }
        val usedSub = savedNames(SpManager.getSubIndicatorNames(prefix)) ?: ChildDrawType.entries.map { it.drawName }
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

    private fun savedNames(json: String): List<String>? =
        if (json.isEmpty()) null else GsonUtil.fromJson(json, GsonUtil.listType(String::class.java))

    companion object {
        const val MAIN_USED = 3
        private const val MAIN_UNUSED = 4
        const val SUB_USED = 8
        private const val SUB_UNUSED = 9
    }
}
