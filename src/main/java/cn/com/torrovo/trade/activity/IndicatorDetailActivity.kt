/*
 * Edits the parameters of one chart indicator, whose type comes from an intent extra.
 * loadIndicatorConfig builds an IndicatorResult from the stored option data, and setupAdapter
 * lists its indicators; initView runs these in that order because the adapter needs the result.
 * Apply resets and adjusts the option data, then rebuilds the result and refreshes the list
 * without storing anything. Save posts an update event, stores the option data, posts a use event
 * and closes the screen.
 */
package cn.com.torrovo.trade.activity

import android.view.View
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.common.view.popup.BottomKlineIndicatorFaqDialog
import cn.com.torrovo.util.KeyboardUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.ActivityIndicatorDetailBinding
import org.greenrobot.eventbus.EventBus
import unnamed.IndicatorAdapter
import unnamed.IndicatorConfigHelper
import unnamed.IndicatorResult
import unnamed.IndicatorSettingsStore
import unnamed.clickNoRepeat
import unnamed.ifNull

class IndicatorDetailActivity : BaseMvvmBindingActivity<ActivityIndicatorDetailBinding>() {

    var indicatorAdapter: IndicatorAdapter? = null
    var indicatorResult: IndicatorResult? = null

    val indicatorType: String by lazy {
        readIndicatorType()
    }

    private fun readIndicatorType(): String {
        // When the extra is absent, the null goes to ifNull(), so the lazy value is never null.
        val intentType = intent.getStringExtra("param_indicator_type")
        return intentType.ifNull()
    }

    override fun initView() {
        setupListeners()
        loadIndicatorConfig()
        setupAdapter()
    }

    override fun onAfterInit() {
        super.onAfterInit()

        binding.tvApply.clickNoRepeat { view: View? ->
            onApplyClick(view)
        }
        binding.tvSave.clickNoRepeat { view: View? ->
            onSaveClick(view)
        }
    }

    private fun setupListeners() {
        // Tapping the content area hides the soft keyboard and passes the click to the Sensors
        // tracking helper.
        binding.contentLayout.setOnClickListener { view: View? ->
            onContainerClick(view)
        }
        binding.titleBar.setTitle(
            IndicatorConfigHelper.getIndicatorTitle(
                indicatorType
            )
        )
        binding.titleBar.setEndIconClickListener { showFaqDialog() }
    }

    private fun onContainerClick(view: View?) {
        KeyboardUtil.hideSoftInput(window)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun showFaqDialog() {
        // With no FAQ for this type, no dialog opens. The triple's first item is the title, and
        // the second and third are joined by a blank line to form the body.
        val faq = IndicatorConfigHelper.getIndicatorFaq(
            this,
            indicatorType
        ) ?: return
        BottomKlineIndicatorFaqDialog.Builder(this)
            .setTitle(faq.first)
            .setContent(faq.second + "\n\n" + faq.third)
            .build()
            .showDialog()
    }

    private fun onApplyClick(view: View?) {
        // Does nothing without a current result or its option data. The same optionData object is
        // reset for indicatorType, adjusted with 50, and then used to build a new result.
        val currentResult = indicatorResult ?: return
        val optionData = currentResult.data ?: return
        IndicatorConfigHelper.resetOptionData(
            indicatorType,
            optionData
        )
        IndicatorConfigHelper.adjustOptionData(optionData, 50)
        indicatorResult = IndicatorConfigHelper.createIndicatorResult(
            this,
            indicatorType,
            optionData
        )
        val indicators = indicatorResult?.indicatorList() ?: return
        // If the adapter was never created, the new list is dropped.
        indicatorAdapter?.setIndicatorList(
            indicators
        )
    }

    private fun onSaveClick(view: View?) {
        // The update event is posted before the data is stored and the use event after it, then
        // the screen finishes.
        val optionData = indicatorResult?.data ?: return
        EventBus.getDefault().post("notice_indicator_setting_update")
        IndicatorSettingsStore.saveOptionData(optionData)
        EventBus.getDefault().post("notice_indicator_setting_use")
        finish()
    }

    fun loadIndicatorConfig() {
        // If building the result for indicatorType throws IllegalArgumentException, it is rebuilt
        // as "MA" from the same stored data. indicatorType itself is unchanged, so the title, FAQ
        // and Apply still use it. An exception from the fallback propagates.
        try {
            indicatorResult = IndicatorConfigHelper.createIndicatorResult(
                this,
                indicatorType,
                IndicatorSettingsStore.getOptionData()
            )
        } catch (e: IllegalArgumentException) {
            indicatorResult = IndicatorConfigHelper.createIndicatorResult(
                this,
                "MA",
                IndicatorSettingsStore.getOptionData()
            )
            e.printStackTrace()
        }
    }

    fun setupAdapter() {
        // With no result or no indicator list, no adapter is attached.
        val indicators = indicatorResult?.indicatorList() ?: return
        indicatorAdapter = IndicatorAdapter(indicators)
        binding.recyclerView.setAdapter(indicatorAdapter)
    }
}
