/*
 * Shows a landscape drawer of five on/off K-chart price lines and reports each toggle to one
 * listener as a type code (0 to 4) and the new state. The initial states and labels come from
 * KLineSettingCache.current when the dialog's content is created. The position line (code 2) is
 * tied to take-profit (3) and stop-loss (4): turning the position line off turns both off, and
 * turning either one on turns the position line on. The Builder picks the side the drawer opens
 * from by locale, and setOnLineSelect must be called before clicks for them to be reported.
 */
package cn.com.torrovo.trade.kchart.pop

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import cn.com.torrovo.R
import cn.com.torrovo.widget.dialog.base.DrawerDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.BaseDialogBuilder
import unnamed.DensityUtil
import unnamed.DrawerDefaults
import unnamed.KLineSettingCache
import unnamed.LocaleManager
import com.lxj.xpopup.enums.PopupPosition
import unnamed.PopupLandKlineLiteSettingsBinding

@SuppressLint("ViewConstructor")
class LandDrawerKChartSettingsDialog(
    context: Context
) : DrawerDialog<PopupLandKlineLiteSettingsBinding>(
    context = context,
    viewBinding = PopupLandKlineLiteSettingsBinding::inflate
) {

    // 0买入线 1卖出线 2持仓线 3止盈线 4止损线
    private var lineSelectListener: ((type: Int, isSelect: Boolean) -> Unit)? = null

    /**
     * Sets padding and initial state, then wires the click handlers; each handler flips its own
     * view from isSelected and then calls the listener.
     */
    override fun onContentCreated() {
        super.onContentCreated()

        // 按抽屉弹出方向留出左侧或右侧边距
        if (DrawerDefaults.gravity == PopupPosition.Left) {
            mContentBinding.root.setPadding(
                DensityUtil.getLeftInset(activity), 0, 0, 0
            )
        } else {
            mContentBinding.root.setPadding(
                0, 0, DensityUtil.getRightInset(activity), 0
            )
        }

        val binding = mContentBinding

        // If there is no cached setting, this block is skipped, so the views keep their layout
        // defaults and no labels are set here.
        KLineSettingCache.current?.let {
            // 显示状态初始化 Display Status Initialization
            binding.b.setSelectedState(it.askLineDisplay)
            binding.c.setSelectedState(it.bidLineDisplay)
            binding.d.setSelectedState(it.positionLineDisplay)
            binding.f.setSelectedState(it.tpLineDisplay)
            binding.e.setSelectedState(it.slLineDisplay)

            binding.b.setContent(context.getString(R.string.ask_price_line))
            binding.c.setContent(context.getString(R.string.bid_price_line))
            binding.f.setContent(context.getString(R.string.take_profit_line))
            binding.e.setContent(context.getString(R.string.stop_loss_line))
            binding.d.setContent(context.getString(R.string.open_position_line))
        }


        // b reports type 0; clicking it only flips itself, with no effect on the other lines.
        binding.b.setOnClickListener {
            val isSelect = if (binding.b.isSelected) {
                binding.b.setSelectedState(false)
                false
            } else {
                binding.b.setSelectedState(true)
                true
            }
            lineSelectListener?.invoke(0, isSelect)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        binding.c.setOnClickListener {
            val isSelect = if (binding.c.isSelected) {
                binding.c.setSelectedState(false)
                false
            } else {
                binding.c.setSelectedState(true)
                true
            }
            lineSelectListener?.invoke(1, isSelect)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // Turning d off cascades. Example: d selected, click → listener gets (2,false), (3,false),
        // (4,false) in that order, even if f and e were already off.
        binding.d.setOnClickListener {
            val isSelect = if (binding.d.isSelected) {
                binding.d.setSelectedState(false)
                false
            } else {
                binding.d.setSelectedState(true)
                true
            }
            lineSelectListener?.invoke(2, isSelect)
            if (!isSelect) {
                binding.f.setSelectedState(false)
                lineSelectListener?.invoke(3, false)
                binding.e.setSelectedState(false)
                lineSelectListener?.invoke(4, false)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // Turning f on also forces d on and reports (2,true) after (3,true); turning f off leaves
        // d unchanged.
        binding.f.setOnClickListener {
            val isSelect = if (binding.f.isSelected) {
                binding.f.setSelectedState(false)
                false
            } else {
                binding.f.setSelectedState(true)
                true
            }

            lineSelectListener?.invoke(3, isSelect)
            if (isSelect) {
                binding.d.setSelectedState(true)
                lineSelectListener?.invoke(2, true)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // Same rule as f: selecting e reports (4,true) then (2,true), and deselecting reports only
        // (4,false).
        binding.e.setOnClickListener {
            val isSelect = if (binding.e.isSelected) {
                binding.e.setSelectedState(false)
                false
            } else {
                binding.e.setSelectedState(true)
                true
            }
            lineSelectListener?.invoke(4, isSelect)
            if (isSelect) {
                binding.d.setSelectedState(true)
                lineSelectListener?.invoke(2, true)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * Passing null stops reports, but the views still toggle on click.
     */
    fun setOnLineSelect(listener: ((type: Int, isSelect: Boolean) -> Unit)?) {
        lineSelectListener = listener
    }


    class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {

        override fun createDialog(context: Context): LandDrawerKChartSettingsDialog {
            return LandDrawerKChartSettingsDialog(context)
        }

        /**
         * Arabic locales, with language code "ar" or "ara", get a left-side drawer; every other
         * locale gets the right side.
         */
        override fun getGravity(): PopupPosition {
            // 阿拉伯语 抽屉从左边弹出
            val locale = LocaleManager.getLocale()
            return if (locale.language == "ar" ||
                locale.language == "ara"
            ) PopupPosition.Left else PopupPosition.Right
        }

        /**
         * The cast holds because createDialog above always returns this dialog type.
         */
        fun buildDialog(): LandDrawerKChartSettingsDialog {
            return super.build() as LandDrawerKChartSettingsDialog
        }
    }
}
