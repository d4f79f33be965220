/*
 * Shows a page of rows, each of which opens a web page in NewHtmlActivity and logs an analytics
 * click when tapped. initView sets theme-dependent backgrounds on three of the rows and wires
 * pull-to-refresh. onAfterInit attaches a click handler to each of the ten rows. Every handler
 * forms its URL by appending a fixed relative path to DomainConfig.getCurrentH5Url(). Each handler
 * then opens the page and passes that same URL to trackClick, so the logged target_url always
 * matches the page opened.
 */
package cn.com.torrovo.signals.stsignal.fragment

import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.page.html.NewHtmlActivity
import org.json.JSONObject
import unnamed.DomainConfig
import unnamed.FragmentStAcademyBinding
import unnamed.SensorsTracker
import unnamed.ThemeHelper
import unnamed.clickNoRepeat

class StAcademyFragment : BaseMvvmBindingFragment<FragmentStAcademyBinding>() {

    /**
     * Every call here passes only targetUrl, so the event always carries an empty mkt_id and an
     * mkt_rank of 1; the other string properties are always empty.
     */
    private fun trackClick(mktId: String = "", mktPos: Int = 0, targetUrl: String) {
        val properties = JSONObject().apply {
            put("belong_tab_name", "")
            put("module_id", "")
            put("module_name", "")
            put("module_rank", "")
            put("mkt_id", mktId)
            put("mkt_name", "")
            // Converts the zero-based position to a one-based rank, so the default 0 becomes 1.
            put("mkt_rank", mktPos + 1)
            put("target_url", targetUrl)
        }
        SensorsTracker.track(
            "App_DiscoverPage_Click",
            properties
        )
    }

    override fun initView() {
        // Only these three rows get backgrounds here; the light theme uses a stroked shape and
        // other themes use a filled shape.
        if (ThemeHelper.isLightTheme()) {
            binding.layoutGlossary.setBackgroundResource(R.drawable.shape_stroke_c331e1e1e_r6)
            binding.layoutGeneral.setBackgroundResource(R.drawable.shape_stroke_c331e1e1e_r6)
            binding.layoutGeneralLink.setBackgroundResource(R.drawable.shape_stroke_c331e1e1e_r6)
        } else {
            binding.layoutGlossary.setBackgroundResource(R.drawable.shape_c262930_r6)
            binding.layoutGeneral.setBackgroundResource(R.drawable.shape_c262930_r6)
            binding.layoutGeneralLink.setBackgroundResource(R.drawable.shape_c262930_r6)
        }
        // Refresh loads nothing; it only calls finishRefresh(300) so the pull gesture ends.
        binding.refreshLayout.setOnRefreshListener {
            binding.refreshLayout.finishRefresh(300)
        }
    }

    /**
     * Click handlers use clickNoRepeat, and the tracking call runs after the page is launched.
     */
    override fun onAfterInit() {
        super.onAfterInit()
        binding.layoutGlossary.clickNoRepeat {
            // The path has no leading slash, so this URL is only well formed if the base from
            // getCurrentH5Url ends with one.
            val targetUrl =
                DomainConfig.getCurrentH5Url() + "h5/feature/socialTrading/grossary"
            NewHtmlActivity.startPage(
                requireContext(), targetUrl
            )
            trackClick(targetUrl = targetUrl)
        }
        binding.layoutGeneral.clickNoRepeat {
            val targetUrl =
                DomainConfig.getCurrentH5Url() + "h5/feature/socialTrading/general"
            NewHtmlActivity.startPage(
                requireContext(), targetUrl
            )
            trackClick(targetUrl = targetUrl)
        }
        binding.layoutGeneralLink.clickNoRepeat {
            val targetUrl =
                DomainConfig.getCurrentH5Url() + "h5/feature/socialTrading/generalLink"
            NewHtmlActivity.startPage(
                requireContext(), targetUrl
            )
            trackClick(targetUrl = targetUrl)
        }
        binding.layoutWhatIsCopyTrading.clickNoRepeat {
            val targetUrl =
                DomainConfig.getCurrentH5Url() + "h5/feature/socialTrading/whatIsCopyTrading"
            NewHtmlActivity.startPage(
                requireContext(), targetUrl
            )
            trackClick(targetUrl = targetUrl)
        }
        binding.layoutCopyVsManual.clickNoRepeat {
            val targetUrl =
                DomainConfig.getCurrentH5Url() + "h5/feature/socialTrading/copyVsManual"
            NewHtmlActivity.startPage(
                requireContext(), targetUrl
            )
            trackClick(targetUrl = targetUrl)
        }
        binding.layoutInfoSupport.clickNoRepeat {
            val targetUrl =
                DomainConfig.getCurrentH5Url() + "h5/feature/socialTrading/infoSupport"
            NewHtmlActivity.startPage(
                requireContext(), targetUrl
            )
            trackClick(targetUrl = targetUrl)
        }
        binding.layoutFindTheRight.clickNoRepeat {
            val targetUrl =
                DomainConfig.getCurrentH5Url() + "h5/feature/socialTrading/findTheRIght"
            NewHtmlActivity.startPage(
                requireContext(), targetUrl
            )
            trackClick(targetUrl = targetUrl)
        }
        binding.layoutIdealCopyMode.clickNoRepeat {
            val targetUrl =
                DomainConfig.getCurrentH5Url() + "h5/feature/socialTrading/idealCopyMode"
            NewHtmlActivity.startPage(
                requireContext(), targetUrl
            )
            trackClick(targetUrl = targetUrl)
        }
        // This is the only URL with a query string, contentType=copier, and it is logged in full
        // as target_url.
        binding.layoutProfitSharingRules.clickNoRepeat {
            val targetUrl =
                DomainConfig.getCurrentH5Url() + "h5/feature/socialTrading/profitSharingRules?contentType=copier"
            NewHtmlActivity.startPage(
                requireContext(), targetUrl
            )
            trackClick(targetUrl = targetUrl)
        }
        // Last row; it follows the same open-then-track pattern as the rows above it.
        binding.layoutBuildAttractive.clickNoRepeat {
            val targetUrl =
                DomainConfig.getCurrentH5Url() + "h5/feature/socialTrading/buildAttractive"
            NewHtmlActivity.startPage(
                requireContext(), targetUrl
            )
            trackClick(targetUrl = targetUrl)
        }
    }
}
