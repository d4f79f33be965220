/*
 * Shows a list of chart settings and lets the user change them, saving each choice through
 * SpStorage and posting an update string on the default EventBus. initData2 builds the rows and
 * reads the current values, falling back to defaults when nothing is stored. Tapping a choice row
 * fills the shared itemAdapter, stores that row's position in listType and opens the single bottom
 * dialog. When an option is picked, onStyleItemClicked saves its value under a key chosen by the
 * group of constants the value belongs to. It then rewrites the row at listType with the option's
 * name. Switch rows save their flag as soon as they are toggled.
 */
package cn.com.torrovo.trade.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.trade.bean.ChartSettingItemBean
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import unnamed.ActivitySettingMoreBinding
import unnamed.BaseListAdapter
import unnamed.ChartSettingAdapter
import unnamed.ChartSettingHelper
import unnamed.ColorOptionAdapter
import org.greenrobot.eventbus.EventBus
import unnamed.IndexedPoint
import unnamed.SettingOptionAdapter
import unnamed.SpStorage
import unnamed.getSpValue
import unnamed.putSpValue
import unnamed.setDebouncedItemClickListener

class SettingMoreActivity :
    BaseMvvmBindingActivity<ActivitySettingMoreBinding>() {
    companion object {
        /**
         * Launches the screen with a plain intent and no extras, so all of its state comes from
         * SpStorage.
         */
        fun start(context: Activity) {
            context.startActivity(Intent(context, SettingMoreActivity::class.java))
        }
    }

    // Position of the setting item that the open dialog edits
    var listType = 0

    /**
     * colorAdapter backs the main RecyclerView and holds every row of the screen, headers and
     * switches included, not only colors.
     */
    private val colorAdapter: ChartSettingAdapter by lazy { createColorAdapter() }
    private val pairAdapter: ColorOptionAdapter by lazy { createPairAdapter() }
    private val itemAdapter: SettingOptionAdapter by lazy { createItemAdapter() }

    /**
     * A single dialog is built on first open and reused by all three option lists; only its title
     * and list change between uses.
     */
    private val dialog: BottomListDialog by lazy { createDialog() }

    private fun createColorAdapter(): ChartSettingAdapter {
        return ChartSettingAdapter(this)
    }

    private fun createPairAdapter(): ColorOptionAdapter {
        return ColorOptionAdapter()
    }

    private fun createDialog(): BottomListDialog {
        return BottomListDialog.Builder(this).create()
    }

    private fun createItemAdapter(): SettingOptionAdapter {
        return SettingOptionAdapter()
    }

    /**
     * Index 4 is the abstract row in the list that initData2 builds (header, kline style, style
     * setting, header, abstract), so a later pick rewrites that row's text.
     */
    private fun openKlineAbstractDialog() {
        listType = 4
        itemAdapter.setList(ChartSettingHelper.getKlineAbstractList(this))
        dialog.setTitle(getString(R.string.chart_kline_abstract_title))
        dialog.setAdapter(itemAdapter)
        dialog.show()
    }

    /**
     * Only stores the flag; unlike the vibrate switch, no update event is posted.
     */
    private fun onKeepScreenOnChanged(position: Int, enable: Boolean) {
        SpStorage.ensureInit()
        putSpValue("chart_setting_keep_screen_on", enable)
    }

    private fun onVibrateChanged(position: Int, enable: Boolean) {
        SpStorage.ensureInit()
        putSpValue("chart_setting_vibrate", enable)
        notifyKlineSettingUpdate()
    }
    /**
     * listType 1 is the kline style row, the first entry after the leading header.
     */
    private fun openKlineStyleDialog() {
        listType = 1
        itemAdapter.setList(ChartSettingHelper.getKlineStyleList(this))
        dialog.setTitle(getString(R.string.chart_kline_style))
        dialog.setAdapter(itemAdapter)
        dialog.show()
    }

    /**
     * listType 2 is the Color row, and updateItem's callback only rewrites Normal rows, so a pick
     * here leaves that row's text as it was.
     */
    private fun openStyleSettingDialog() {
        listType = 2
        itemAdapter.setList(ChartSettingHelper.getChartStyleList(this))
        dialog.setTitle(getString(R.string.chart_style_setting))
        dialog.setAdapter(itemAdapter)
        dialog.show()
    }

    /**
     * Saves the pair's Int as the chart style, refreshes the row at listType and closes the
     * dialog; the cast throws if the item is not a Pair.
     */
    private fun onColorItemClicked(adapter: BaseListAdapter<*>?, view: View?, position: Int) {
        val item = pairAdapter.getItem(position) as Pair<String, Int>
        SpStorage.ensureInit()
        putSpValue("chart_setting_style", item.second)
        // Only Normal rows carry a text to replace; every other row kind is passed through
        // unchanged.
        val callback: (ChartSettingItemBean) -> ChartSettingItemBean = {
            if (it is ChartSettingItemBean.Normal) {
                it.copy(
                    text = ChartSettingHelper.getSettingName(this, item.second)
                )
            } else {
                it
            }
        }
        colorAdapter.updateItem(listType, callback)
        pairAdapter.notifyDataSetChanged()
        notifyKlineSettingUpdate()
        dialog.dismiss()
    }

    /**
     * One handler serves all three dialogs: the group of constants that the picked value matches
     * decides the storage key, and if two groups share a value, the first matching branch wins.
     */
    private fun onStyleItemClicked(adapter: BaseListAdapter<*>?, view: View?, position: Int) {
        val item = itemAdapter.getItem(position) as IndexedPoint
        // Example: with listType 1 and a value equal to candleKlineStyle(), the value is saved
        // under chart_setting_kline_style, an update is posted, and row 1 then shows that style's
        // name.
        when (item.getValue<Int>()) {
            ChartSettingHelper.lineKlineStyle(), ChartSettingHelper.candleKlineStyle(),
            ChartSettingHelper.barKlineStyle(), ChartSettingHelper.areaKlineStyle() -> {
                SpStorage.ensureInit()
                putSpValue("chart_setting_kline_style", item.getValue<Int>())
                notifyKlineSettingUpdate()
            }
            ChartSettingHelper.greenRiseChartStyle(), ChartSettingHelper.redRiseChartStyle() -> {
                SpStorage.ensureInit()
                putSpValue("chart_setting_style", item.getValue<Int>())
                notifyKlineSettingUpdate()
            }
            ChartSettingHelper.compactKlineAbstract(), ChartSettingHelper.standardKlineAbstract(),
            ChartSettingHelper.fullKlineAbstract() -> {
                SpStorage.ensureInit()
                putSpValue("chart_setting_kline_abstract", item.getValue<Int>())
                notifyKlineSettingUpdate()
            }
        }
        // This runs after the when whichever branch matched, including none, so the row text
        // always follows the picked option.
        colorAdapter.updateItem(listType) {
            if (it is ChartSettingItemBean.Normal) {
                it.copy(
                    text = ChartSettingHelper.getSettingName(this, item.getValue<Int>())
                )
            } else {
                it
            }
        }
        // Redraws the option list while the dialog stays open; unlike onColorItemClicked, this
        // handler does not dismiss the dialog.
        itemAdapter.notifyDataSetChanged()
    }

    /**
     * Subscribers receive a bare String and must compare its text to react; the same string is
     * posted for every kind of change.
     */
    private fun notifyKlineSettingUpdate() {
        EventBus.getDefault().post("notice_kline_setting_update")
    }

    override fun initView() {
        binding.recyclerView.apply {
            this.layoutManager = LinearLayoutManager(this@SettingMoreActivity)
            this.adapter = colorAdapter
        }
    }

    /**
     * Row order fixes the positions used as listType (1 kline style, 2 style setting, 4 abstract),
     * so reordering these rows requires changing those numbers.
     */
    override fun initData2() {
        colorAdapter.setData(
            listOf(
                ChartSettingItemBean.Header(name = getString(R.string.chart_style)),
                ChartSettingItemBean.Normal(
                    name = getString(R.string.chart_kline_style),
                    text = ChartSettingHelper.getSettingName(
                        this,
                        run {
                            // ensureInit runs before every read and write of SpStorage. An unset
                            // kline style reads as the candle style.
                            SpStorage.ensureInit()
                            getSpValue("chart_setting_kline_style", ChartSettingHelper.candleKlineStyle())
                        }
                    ),
                ) {
                    openKlineStyleDialog()
                },
                ChartSettingItemBean.Color(
                    name = getString(R.string.chart_style_setting)
                ) {
                    openStyleSettingDialog()
                },
                ChartSettingItemBean.Header(name = getString(R.string.chart_show)),
                ChartSettingItemBean.Normal(
                    name = getString(R.string.chart_kline_abstract),
                    text = ChartSettingHelper.getSettingName(
                        this,
                        run {
                            SpStorage.ensureInit()
                            // An unset abstract reads as the standard option.
                            getSpValue("chart_setting_kline_abstract", ChartSettingHelper.standardKlineAbstract())
                        }
                    ),
                ) {
                    openKlineAbstractDialog()
                },
                ChartSettingItemBean.Switch(
                    name = getString(R.string.chart_keep_screen_on),
                    enable = run {
                        // When nothing is stored, keep-screen-on reads as off and vibration,
                        // below, reads as on.
                        SpStorage.ensureInit()
                        getSpValue("chart_setting_keep_screen_on", false)
                    }
                ) { position, enable ->
                    onKeepScreenOnChanged(position, enable)
                },
                ChartSettingItemBean.Header(name = getString(R.string.chart_operation)),
                ChartSettingItemBean.Switch(
                    name = getString(R.string.chart_operation_vibration),
                    enable = run {
                        SpStorage.ensureInit()
                        getSpValue("chart_setting_vibrate", true)
                    }
                ) { position, enable ->
                    onVibrateChanged(position, enable)
                },
            )
        )
    }

    /**
     * Set once here; because every dialog uses itemAdapter, this one listener handles all three
     * option lists.
     */
    override fun onAfterInit() {
        pairAdapter.setDebouncedItemClickListener { adapter, view, position ->
            onColorItemClicked(adapter, view, position)
        }
        itemAdapter.setDebouncedItemClickListener { adapter, view, position ->
            onStyleItemClicked(adapter, view, position)
        }
    }
}
