/*
 * Shows a side drawer where the user picks a main and a sub chart indicator and switches five
 * price lines on or off, reporting each change through two listener callbacks. Each show() first
 * reloads the indicator selections and the checkbox states from KLineSettingHolder.settingData, so
 * the drawer mirrors the stored settings. onCreate binds the layout, attaches both adapters, fills
 * the checkboxes and wires the listeners. The restoringLines flag is shared by the reload step and
 * the checkbox listeners. It stops a reload from being reported as a user change.
 */
package cn.com.selnorix.trade.kchart.pop

import android.content.Context
import cn.com.selnorix.R
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.DrawerPopupView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.IndicatorAdapter
import unnamed.KLineSettingHolder
import unnamed.PopupKlineLiteSettingBinding

/*
K线图设置Lite入口popup
*/
class KLineLiteSettingPopup(
    context: Context,
    mainTypeList: List<String>,
    subTypeList: List<String>
): DrawerPopupView(context) {

    /**
     * Both adapters are lazy and built from the constructor lists. They are first touched either
     * in onCreate or in loadLineSettings from show(), whichever runs first, so the same instance
     * serves the selection restore and the RecyclerView.
     */
    private val mainAdapter: IndicatorAdapter by lazy {
        IndicatorAdapter(mainTypeList)
    }
    private val subAdapter: IndicatorAdapter by lazy {
        IndicatorAdapter(subTypeList)
    }

    /**
     * Stays null until onCreate binds popupImplView, so any view update that runs earlier through
     * binding?.let is skipped.
     */
    private var binding: PopupKlineLiteSettingBinding? = null

    /**
     * Set only while loadLineSettings writes stored values into the checkboxes. Every checkbox
     * listener returns early while it is true, so a restore calls neither lineSelectListener nor
     * the click tracking.
     */
    private var restoringLines = false

    private var indicatorSelectListener: ((type: Int, value: String) -> Unit)? = null // type: 0=main, 1=sub

    /**
     * The line type codes are 0 ask, 1 bid, 2 position, 3 take profit and 4 stop loss, matching
     * the listener order in onCreate.
     */
    private var lineSelectListener: ((type: Int, isSelect: Boolean) -> Unit)? = null

     override fun getImplLayoutId(): Int {
        return R.layout.popup_kline_lite_setting
    }

    override fun onCreate() {
        super.onCreate()
        binding = PopupKlineLiteSettingBinding.bind(popupImplView)

        binding?.let {
            // 设置适配器
            it.rvMainIndicator.adapter = mainAdapter
            it.rvSubIndicator.adapter = subAdapter

            // 加载当前设置状态
            val settings = KLineSettingHolder.settingData
            // The checked states are assigned here, before any OnCheckedChangeListener is
            // attached, so this first fill fires no callbacks and needs no restoringLines guard.
            settings?.let { setting ->
                it.cbAskLine.isChecked = setting.askLineDisplay
                it.cbBidLine.isChecked = setting.bidLineDisplay
                it.cbPositionLine.isChecked = setting.positionLineDisplay
                it.cbTpLine.isChecked = setting.tpLineDisplay
                it.cbSlLine.isChecked = setting.slLineDisplay
            }

            // 设置点击事件
            mainAdapter.setOnItemClickListener { _, _, i ->
                val selectedItem = mainAdapter.getItem(i)
                // The listener is called only when the tapped item differs from the current
                // selection, so tapping the highlighted indicator again does nothing.
                if (selectedItem != mainAdapter.getSelectedItem()) {
                    mainAdapter.selectItem(selectedItem)
                    indicatorSelectListener?.invoke(0, selectedItem)
                }
            }

            subAdapter.setOnItemClickListener { _, _, i ->
                val selectedItem = subAdapter.getItem(i)
                if (selectedItem != subAdapter.getSelectedItem()) {
                    subAdapter.selectItem(selectedItem)
                    indicatorSelectListener?.invoke(1, selectedItem)
                }
            }

            // Lite模式设置监听
            it.cbAskLine.setOnCheckedChangeListener { button, isChecked ->
                if (restoringLines) return@setOnCheckedChangeListener
                lineSelectListener?.invoke(0, isChecked)
                SensorsDataAutoTrackHelper.trackViewOnClick(button)
            }

            it.cbBidLine.setOnCheckedChangeListener { button, isChecked ->
                if (restoringLines) return@setOnCheckedChangeListener
                lineSelectListener?.invoke(1, isChecked)
                SensorsDataAutoTrackHelper.trackViewOnClick(button)
            }

            it.cbPositionLine.setOnCheckedChangeListener { button, isChecked ->
                if (restoringLines) return@setOnCheckedChangeListener
                lineSelectListener?.invoke(2, isChecked)
                SensorsDataAutoTrackHelper.trackViewOnClick(button)
            }

            it.cbTpLine.setOnCheckedChangeListener { button, isChecked ->
                if (restoringLines) return@setOnCheckedChangeListener
                lineSelectListener?.invoke(3, isChecked)
                SensorsDataAutoTrackHelper.trackViewOnClick(button)
            }

            it.cbSlLine.setOnCheckedChangeListener { button, isChecked ->
                if (restoringLines) return@setOnCheckedChangeListener
                lineSelectListener?.invoke(4, isChecked)
                SensorsDataAutoTrackHelper.trackViewOnClick(button)
            }
        }
    }

    fun setOnIndicatorSelect(listener: (type: Int, value: String) -> Unit) {
        this.indicatorSelectListener = listener
    }

    fun setOnLineSelect(listener: (type: Int, isSelect: Boolean) -> Unit) {
        this.lineSelectListener = listener
    }

    /**
     * The reload runs before super.show(), so every opening shows the current holder values,
     * including changes made elsewhere while the drawer was hidden.
     */
    override fun show(): BasePopupView {
        // 每次显示时重新加载设置状态
        loadLineSettings()
        return super.show()
    }

    private fun loadLineSettings() {
        val settings = KLineSettingHolder.settingData
        // If settingData is null, nothing is changed: the adapters keep their last selection and
        // the boxes keep their last state.
        settings?.let { setting ->
            // 选中主指标和副指标
            mainAdapter.selectItem(setting.mainChartName)
            subAdapter.selectItem(setting.subChartName)

            // 加载Lite模式线条设置状态
            binding?.let { b ->
                restoringLines = true
                b.cbAskLine.isChecked = setting.askLineDisplay
                b.cbBidLine.isChecked = setting.bidLineDisplay
                b.cbPositionLine.isChecked = setting.positionLineDisplay
                b.cbTpLine.isChecked = setting.tpLineDisplay
                b.cbSlLine.isChecked = setting.slLineDisplay
                restoringLines = false
            }
        }
    }
}
