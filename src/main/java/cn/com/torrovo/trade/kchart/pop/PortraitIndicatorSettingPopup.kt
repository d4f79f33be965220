/*
 * Shows a bottom popup with two indicator lists, each backed by its own IndicatorAdapter. On every
 * show, the main list's selection is reset from KLineSettingCache.current. Tapping a main row
 * keeps it as the only selected row and sends its name to the listener. The binding is created in
 * onCreate.
 */
package cn.com.torrovo.trade.kchart.pop

import android.content.Context
import cn.com.torrovo.R
import cn.com.torrovo.common.view.popup.bean.MainBean
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import unnamed.IndicatorAdapter
import unnamed.KLineSettingCache
import unnamed.PopupPortraitIndicatorSettingBinding

class PortraitIndicatorSettingPopup : BottomPopupView {

    // 指标点击选中回调 Indicator click and select callback
    private var indicatorSelectListener: ((type: Int, name: String) -> Unit)? = null


    private val mainAdapter by lazy { IndicatorAdapter() }

    private val subAdapter by lazy { IndicatorAdapter() }

    /**
     * Null until onCreate binds popupImplView, hence the safe calls.
     */
    private var binding: PopupPortraitIndicatorSettingBinding? = null

    constructor(context: Context) : super(context)

    override fun getImplLayoutId(): Int = R.layout.popup_portrait_indicator_setting

    override fun onCreate() {
        super.onCreate()

        binding = PopupPortraitIndicatorSettingBinding.bind(popupImplView)
        binding?.c?.adapter = mainAdapter
        binding?.d?.adapter = subAdapter

        // The main list is single-select: tapping a row leaves only that indicator selected, and
        // the listener is told its name with type 0 (the main chart).
        mainAdapter.setOnItemClickListener { _, _, position ->
            mainAdapter.onlySelectIndicator(position)
            (mainAdapter.getItemOrNull(position) as? MainBean)?.let { indicatorSelectListener?.invoke(0, it.mainType.drawName) }
        }
    }

    /**
     * Runs the selection reset before super.show, on every show, so a reopened popup reflects the
     * current cache; the lazy adapter exists even before onCreate.
     */
    override fun show(): BasePopupView {

        // 主图 Main chart
        setupMainIndicator()

        return super.show()
    }


    private fun setupMainIndicator() {
        // With no cached setting, the previous selection is left as it was.
        KLineSettingCache.current?.let {
            mainAdapter.setSelectedIndicator(it.mainChartName)
        }
    }

    fun setOnIndicatorSelect(listener: ((type: Int, name: String) -> Unit)?) {
        indicatorSelectListener = listener
    }
}
