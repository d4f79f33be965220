/*
 * Shows one economic calendar entry's details and history chart, acting as the view for
 * EconomicCalendarPresenter. The entry id comes from the launching intent in initParam. The detail
 * is requested in initData and again on resume when isRemind is not -1. The presenter answers
 * through showCalendarDetail, showChart and updateFollowState. chartShown decides whether the
 * empty layout reappears on resume, and a click on the includeEmptyLayout id shows the network
 * dialog and requests chart data again.
 */
package cn.com.selnorix.home.activity

import android.os.Bundle
import android.view.View
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.data.discover.EconomicCalendarObjBean
import cn.com.selnorix.home.model.EconomicCalendarModel
import cn.com.selnorix.home.presenter.EconomicCalendarPresenter
import unnamed.ActivityEconomicCalendarBinding
import unnamed.DrawableLoader
import unnamed.EconomicCalendarView
import unnamed.ThemeManager

class EconomicCalendarActivity : BaseFrameActivity<EconomicCalendarPresenter, EconomicCalendarModel>(), EconomicCalendarView {

    /**
     * Inflation is deferred until binding is first read, which setContentView in onCreate does;
     * any earlier access to binding would inflate it at that point instead.
     */
    private val bindingLazy= lazy { ActivityEconomicCalendarBinding.inflate(layoutInflater) }
    val binding by bindingLazy

    /**
     * Set to true only by showChart and never reset, so once a chart has arrived onResume stops
     * re-showing the empty layout.
     */
    private var chartShown = false


    /*
   *获取经济日历详情
   */
    override fun showCalendarDetail(bean: EconomicCalendarObjBean) {
        // Any importance code other than high, medium or low, null included, gets the low label;
        // the label is stored on the presenter and then shown on the importance view below.
        presenter.importance = when (bean.importance) {
            "high" -> getHostContext().getString(R.string.high)
            "medium" -> getHostContext().getString(R.string.medium)
            "low" -> getHostContext().getString(R.string.low)
            else -> getHostContext().getString(R.string.low)
        }
        binding.publishTime.text = bean.publishTime
        binding.country.text = bean.country
        binding.title.text = bean.title
        binding.previous.text = bean.previous
        binding.consensus.text = bean.consensus
        binding.actualVal.text = bean.actualVal
        binding.importance.text = presenter.importance
        // Uses the same keys as the label but has its own fallback: for an unknown code such as
        // "urgent" the text reads low while the background is the grey shape_cc6c6c6_r6.
        val res = when (bean.importance) {
            "high" -> R.drawable.shape_ce91545_r4
            "medium" -> R.drawable.draw_shape_c13b16f_r4
            "low" -> R.drawable.draw_shape_c661d1d1d_c33ffffff_r4
            else -> R.drawable.shape_cc6c6c6_r6
        }
        binding.importance.background = DrawableLoader.getDrawable(context, res)
    }

    /*
   *显示历史数据
   */
    override fun showChart(list: java.util.ArrayList<Any>, list1: java.util.ArrayList<Any>) {

        // Hiding the empty layout together with setting chartShown keeps onResume from showing it
        // over the chart again.
        binding.emptyLayout.root.visibility=View.GONE
        chartShown = true
        binding.chartView.setChartData(list, list1)
    }

    /**
     * is remind
     */
    override fun updateFollowState() {
        // The button is visible only when isRemind returns 0 or 1; any other value, such as -1,
        // hides it.
        binding.followButton.visibility=if (presenter.isRemind()==1||presenter.isRemind()==0)View.VISIBLE else View.GONE
        if (presenter.isRemind() == 0) {
            binding.followButton.text = getString(R.string.follow)
            // RESULT_OK is set in both branches, so the caller gets the same result whether the
            // entry ends up followed or unfollowed.
            setResult(RESULT_OK); // 返回信号
        } else {
            binding.followButton.text = getString(R.string.unfollow)
            setResult(RESULT_OK); // 返回信号

        }

    }


    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {

            R.id.ivLeft -> {
                finish()
            }
            R.id.includeEmptyLayout->{
                showNetDialog()
                presenter.finCalendarChartData()

            }

            R.id.tvFollow -> {
                presenter.checkFollow()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onResume() {
        super.onResume()
        // When isRemind is not -1, the empty layout is restyled as a whoops/try-again message and
        // the detail is fetched again, so it loads both in initData and on each such resume.
        if (presenter.isRemind() != -1) {
            binding.emptyLayout.root.setBackgroundColor(ThemeManager.Companion.getInstance().getAttrColor(context ,R.attr.mainLayoutBg))
            binding.emptyLayout.titleText.text = getString(R.string.whoops)
            binding.emptyLayout.titleText.visibility = View.VISIBLE
            binding.emptyLayout.messageText.text = getString(R.string.something_went_wrong_try_again)
            presenter.finCalendarDetail()

        }

        // Until showChart has run, every resume shows the empty layout again.
        if (!chartShown) binding.emptyLayout.root.visibility=View.VISIBLE
    }

    override fun initData() {
        super.initData()
        presenter.finCalendarDetail()
    }

    override fun initListener() {
        super.initListener()
        binding.toolbar.backButton.setOnClickListener(this)
        binding.followButton.setOnClickListener(this)
        binding.emptyLayout.root.setOnClickListener(this)

    }

    override fun initParam() {
        super.initParam()
        // A missing intent, missing extras or a missing key all produce an empty id rather than
        // null.
        presenter.dataId = intent?.extras?.getString("calendar_id").orEmpty()
    }

    override fun initView() {
        super.initView()
        binding.toolbar.titleText.text = getString(R.string.economic_calendar)
    }

}
