/*
 * Drawer popup whose layout holds three lists. onCreate binds the layout and gives each list 14dp
 * item spacing with no adapter set. show() resets the shared selection index and calls
 * resetState(), which has an empty body, before the base show().
 */
package cn.com.torrovo.trade.kchart.tradingview

import android.content.Context
import cn.com.torrovo.R
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.DrawerPopupView
import unnamed.DensityUtil
import unnamed.OnItemClickListener
import unnamed.PopupTradingViewDrawingNewBinding
import unnamed.SpaceItemDecoration

open class TradingViewDrawingPopupMain protected constructor(context: Context) : DrawerPopupView(context) {
    /**
     * Null until onCreate binds the layout, so reads made before then see null.
     */
    open var binding: PopupTradingViewDrawingNewBinding? = null
    /**
     * Reading this before it is assigned throws an uninitialized-property exception.
     */
    lateinit var onItemClickListener: OnItemClickListener

    companion object {
        /**
         * Lives in the companion, so one value is shared by every instance, including subclasses.
         * -1 means nothing is selected.
         */
        var selectedPosition = -1
    }

    override fun getImplLayoutId(): Int = R.layout.popup_trading_view_drawing_new

    override fun onCreate() {
        super.onCreate()

        binding = PopupTradingViewDrawingNewBinding.bind(popupImplView)

        binding?.let {
            it.recyclerView1.adapter = null
            it.recyclerView1.addItemDecoration(SpaceItemDecoration(DensityUtil.dp2px(14f)))

            it.recyclerView2.adapter = null
            it.recyclerView2.addItemDecoration(SpaceItemDecoration(DensityUtil.dp2px(14f)))

            it.recyclerView3.adapter = null
            it.recyclerView3.addItemDecoration(SpaceItemDecoration(DensityUtil.dp2px(14f)))
        }
    }

    override fun show(): BasePopupView {
        // Reset before calling the base show(), so the shared selection is -1 each time this runs.
        selectedPosition = -1
        resetState()
        return super.show()
    }

    fun resetState() {

    }
}
