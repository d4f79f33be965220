/*
 * Shows a bottom sheet with two indicator lists, main and sub, and reports a changed choice to
 * indicatorSelectListener as type 0 or 1 with the item value. Before every show it reselects the
 * items named in KLineSettingHolder.settingData, so the highlight matches the stored chart.
 * onCreate attaches the adapters and their item click handlers.
 */
package cn.com.selnorix.trade.kchart.pop

import android.content.Context
import cn.com.selnorix.R
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import unnamed.IndicatorAdapter
import unnamed.KLineSettingHolder
import unnamed.PopupPortraitIndicatorSettingBinding

/*
K线图竖屏模式显示的主图副图切换弹框
*/
class PortraitIndicatorSettingPopup(
    context: Context,
    mainTypeList: List<String>,
    subTypeList: List<String>
): BottomPopupView(context) {

    /**
     * The lazy adapters are built from the constructor lists and may first be touched by
     * syncSettingsToViews in show() before onCreate attaches them to the lists.
     */
    private val mainAdapter: IndicatorAdapter by lazy {
        IndicatorAdapter(mainTypeList)
    }
    private val subAdapter: IndicatorAdapter by lazy {
        IndicatorAdapter(subTypeList)
    }

    private var binding: PopupPortraitIndicatorSettingBinding? = null


    private var indicatorSelectListener: ((type: Int, value: String) -> Unit)? = null // type: 0=main, 1=sub

    override fun getImplLayoutId(): Int {
        return R.layout.popup_portrait_indicator_setting
    }

    override fun onCreate() {
        super.onCreate()
        binding = PopupPortraitIndicatorSettingBinding.bind(popupImplView)

        binding?.let {
            // 设置适配器
            it.rvMainIndicator.adapter = mainAdapter
            it.rvSubIndicator.adapter = subAdapter

            // 设置点击事件
            mainAdapter.setOnItemClickListener { _, _, i ->
                val selectedItem = mainAdapter.getItem(i)
                // An item is selected and reported only when it differs from the current
                // selection. Tapping the highlighted indicator again sends no callback.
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
        }
    }

    fun setOnIndicatorSelect(listener: (type: Int, value: String) -> Unit) {
        this.indicatorSelectListener = listener
    }

    override fun show(): BasePopupView {
        // 每次显示时重新加载设置状态
        syncSettingsToViews()
        return super.show()
    }

    private fun syncSettingsToViews() {
        val settings = KLineSettingHolder.settingData
        // When settingData is null, both adapters keep whatever selection they had last.
        settings?.let { setting ->
            // 根据当前设置选中对应的主副指标
            mainAdapter.selectItem(setting.mainChartName)
            subAdapter.selectItem(setting.subChartName)
        }
    }
}
