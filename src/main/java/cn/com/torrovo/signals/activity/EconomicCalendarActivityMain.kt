/*
 * Shows one economic-calendar entry. Its id comes from the "calendar_id" extra, the view model
 * fetches a detail and a chart series, and LiveData observers push both into the binding. Start-up
 * requests both. onResume requests both again whenever isRemind is not -1, first putting the empty
 * stub back over the chart until chart data arrives. isRemind drives the follow button: 0 shows
 * follow, 1 shows unfollow, and any other value hides it. Tapping the button flips isRemind, sends
 * the matching remind request, posts a DataEvent on EventBus and redraws the button.
 */
package cn.com.torrovo.signals.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.discover.EconomicCalendarObjBean
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.signals.viewModel.EconomyCalendarViewModel
import unnamed.ActivityEconomicCalendarBinding
import unnamed.DensityUtil
import org.greenrobot.eventbus.EventBus
import unnamed.LlTaError490Binding
import unnamed.UserSession
import unnamed.clickNoRepeat
import unnamed.ifNull
import unnamed.toSafeFloat

/**
 * Generic over the binding and view model types so that subclasses can narrow them.
 * EconomicCalendarActivity does this and overrides bindDetail.
 */
open class EconomicCalendarActivityMain<VB : ActivityEconomicCalendarBinding, VM : EconomyCalendarViewModel> : BaseMvvmActivity<VB, VM>() {
    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // dataId is read from the "calendar_id" extra and passed through ifNull, so a missing
        // bundle or key does not reach dataId unchanged.
        viewModel.dataId = intent.extras?.getString("calendar_id").ifNull()
    }

    override fun initView() {
    }

    /**
     * 显示图表数据
     * @param timeList 时间数据列表
     * @param chartDataList 图表数据列表
     */
    fun showChart(timeList: ArrayList<String?>, chartDataList: ArrayList<Float?>) {
        // The empty stub is hidden before the chart is shown, so the two are never visible
        // together once data arrives.
        binding.emptyStub.visibility = View.GONE
        binding.chartView.visibility = View.VISIBLE
        // setData is posted to the view's queue, so it runs after the view has become visible
        // and been laid out.
        binding.chartView.post {
            // Null times become empty labels and null values become 0f. Both mapped lists keep the
            // length of the input lists, so index i pairs one label with one value.
            binding.chartView.setData(timeList.map { it.orEmpty() }, chartDataList.map { it ?: 0f })
        }
    }

    /**
     * 刷新日历提醒状态
     */
    fun refreshRemindState() {
        // Example: isRemind 0 shows the button as follow, and 1 shows it as unfollow. Any other
        // value, such as -1, hides the button, while the else branch still sets the unfollow text.
        binding.followButton.visibility = if (viewModel.isRemind == 1 || viewModel.isRemind == 0) View.VISIBLE else View.GONE
        if (viewModel.isRemind == 0) {
            binding.followButton.text = getString(R.string.follow)
            setResult(Activity.RESULT_OK,)
        } else {
            binding.followButton.text = getString(R.string.unfollow)
            setResult(Activity.RESULT_OK,)
        }
    }

    /**
     * 绑定活动详情
     * @param dataBean:日历数据
     */
    open fun bindDetail(dataBean: EconomicCalendarObjBean) {
        // Base styling of the importance badge. EconomicCalendarActivity overrides this method, so
        // changes here do not reach that screen.
        viewModel.importance = when (dataBean.importance) {
            "medium" -> {
                getString(R.string.medium)
            }

            "high" -> {
                getString(R.string.high)
            }

            else -> {
                getString(R.string.low)
            }
        }
        with(binding) {
            publishTimeView.text = dataBean.publishTime
            countryView.text = dataBean.country
            titleView.text = dataBean.title
            previousView.text = dataBean.previous
            consensusView.text = dataBean.consensus
            actualView.text = dataBean.actualVal

            importanceView.text = viewModel.importance
            // Colours and drawables here are all read through VauApplication.context rather than
            // through the activity.
            when (dataBean.importance) {
                "medium" -> {
                    importanceView.setTextColor(ContextCompat.getColor(VauApplication.context, R.color.cffffff))
                    importanceView.background = ContextCompat.getDrawable(VauApplication.context, R.drawable.shape_cff8e5c_r100)
                }

                "high" -> {
                    importanceView.setTextColor(ContextCompat.getColor(VauApplication.context, R.color.cffffff))
                    importanceView.background = ContextCompat.getDrawable(VauApplication.context, R.drawable.shape_ce35728_r100)
                }

                else -> {
                    importanceView.setTextColor(ContextCompat.getColor(VauApplication.context, R.color.ce35728))
                    importanceView.background = ContextCompat.getDrawable(VauApplication.context, R.drawable.shape_c1fe35728_r100)
                }
            }
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        // The follow button is redrawn on every detail emission, even a null one. bindDetail runs
        // only for a non-null detail.
        viewModel.detailLiveData.observe(this) {
            refreshRemindState()
            it?.let {
                bindDetail(it)
            }
        }
        viewModel.chartLiveData.observe(this) {
            it?.let {
                // Each chart item yields one point: its actualVal parsed by toSafeFloat and its
                // pubTime as the label. Both are added in the same loop, so the two lists stay
                // index-aligned.
                val chartDataList = ArrayList<Float?>()
                val timeList = ArrayList<String?>()
                for (i in it) {
                    chartDataList.add(i.actualVal.toSafeFloat())
                    timeList.add(i.pubTime)
                }
                showChart(timeList, chartDataList)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // When isRemind is -1, nothing is reloaded. Otherwise the empty stub replaces the chart
        // and the detail and chart are fetched again.
        if (viewModel.isRemind != -1) {
            binding.emptyStub.visibility = View.VISIBLE
            binding.chartView.visibility = View.GONE
            viewModel.finCalendarDetail()
            viewModel.finCalendarChartData()
        }
    }

    override fun initData2() {
        super.initData2()
        // Detail and chart are both requested once at start-up. onResume may request the detail
        // and the chart again.
        viewModel.finCalendarDetail()
        viewModel.finCalendarChartData()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // Runs when emptyStub inflates its layout. It binds that layout as LlTaError490Binding and
        // sets the retry hint and a 40 dp top padding. A tap on the layout asks only for the chart
        // data again, not the detail.
        binding.emptyStub.setOnInflateListener { _, inflated ->
            val errorBinding = LlTaError490Binding.bind(inflated)
            errorBinding.noDataView.setHintMessage(getString(R.string.something_went_wrong_try_again))
            errorBinding.noDataView.setPadding(0, DensityUtil.dp2px(40).toInt(), 0, 0)
            errorBinding.noDataView.clickNoRepeat {
                viewModel.finCalendarChartData()
            }

        }
        binding.followButton.clickNoRepeat {
            // A signed-out user is sent to LoginActivity. isRemind, the event and the button all
            // stay unchanged.
            if (UserSession.isLoggedIn().not()) {
                openActivity(LoginActivity::class.java)
                return@clickNoRepeat
            }
            // Only 0 and 1 are toggled. isRemind is changed before the request is sent, so the
            // event and the button below already carry the new value. Any other value is left as
            // it is, but the event is still posted.
            when (viewModel.isRemind) {
                0 -> {
                    viewModel.isRemind = 1
                    viewModel.setUpRemind(viewModel.dataId)
                }

                1 -> {
                    //取消提醒
                    viewModel.isRemind = 0
                    viewModel.cancelRemind(viewModel.dataId)
                }
            }
            // Listeners of "change_economic_calendar_state" receive the dataId, passed through
            // ifNull, and isRemind as it stands after the toggle.
            EventBus.getDefault().post(
                DataEvent(
                    "change_economic_calendar_state", mapOf(
                        "dataId" to viewModel.dataId.ifNull(),
                        "isRemind" to viewModel.isRemind,
                    )
                )
            )
            refreshRemindState()
        }
    }
}
