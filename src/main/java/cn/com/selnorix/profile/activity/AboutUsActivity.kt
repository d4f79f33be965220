/*
 * Shows the about page and opens HtmlActivity from four entries, each with a different integer
 * "tradeType" in the bundle. The "supervise_num" extra from the launching intent is kept in
 * superviseNum and forwarded only with the product-introduction entry.
 */
package cn.com.selnorix.profile.activity

import android.os.Bundle
import android.view.View
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.page.html.HtmlActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import unnamed.AboutUsBinding

class AboutUsActivity : BaseActivity() {
    /**
     * Stays empty unless initParam finds the "supervise_num" extra. The elvis fallback also keeps
     * it empty when the extras are null.
     */
    private var superviseNum: String = ""
    /**
     * Inflated on first access, so setContentView and the listeners in initView work on the same
     * view tree.
     */
    private val binding by lazy { AboutUsBinding.inflate(layoutInflater) }

    override fun initParam() {
        super.initParam()
        if (intent.hasExtra("supervise_num")) {
            superviseNum =
                intent.extras?.getString("supervise_num", "")
                    ?: ""
        }
    }

    override fun initView() {
        super.initView()
        // The activity itself handles all five clicks; onClick tells them apart by view id.
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.tvPorductIntroduction.setOnClickListener(this)
        binding.tvPrivacyPolicy.setOnClickListener(this)
        binding.tvDisclaimer.setOnClickListener(this)
        binding.tvLegalDocuments.setOnClickListener(this)
        binding.layoutTitle.tvTitle.text = getString(R.string.about_us)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.ivLeft -> finish()
            R.id.tvPorductIntroduction -> {
                val bundle = Bundle()
                // The entries differ only in the tradeType integer. This is the one entry that
                // also carries superviseNum.
                bundle.putInt("tradeType", 12)
                bundle.putString("supervise_num", superviseNum)
                openActivity(
                    HtmlActivity::class.java,
                    bundle
                )
            }
            R.id.tvPrivacyPolicy -> {
                val bundle = Bundle()
                bundle.putInt("tradeType", 15)
                openActivity(
                    HtmlActivity::class.java,
                    bundle
                )
            }
            R.id.tvDisclaimer -> {
                val bundle = Bundle()
                bundle.putInt("tradeType", 14)
                openActivity(
                    HtmlActivity::class.java,
                    bundle
                )
            }
            R.id.tvLegalDocuments -> {
                val bundle = Bundle()
                bundle.putInt("tradeType", 9)
                openActivity(
                    HtmlActivity::class.java,
                    bundle
                )
            }
        }
        // Runs after the when, so every click is reported, including back and ids that match no
        // branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }
}
