/*
 * Discover screen that adds an announcements tab for logged-in users and shows the academy only
 * for English.
 */
package cn.com.torrovo.signals

import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.notice.fragment.NoticeFragment
import cn.com.torrovo.signals.viewModel.DiscoverViewModel
import unnamed.DiscoverMainBinding
import unnamed.UserSession

class DiscoverFragment : DiscoverFragmentMain<DiscoverMainBinding, DiscoverViewModel>() {

    /**
     * Read once when the fragment is created, so a later language change is not seen by this
     * instance.
     */
    private var englishLocale = SpManager.getLanguageLang() == "en"

    override fun addExtraTabs() {
        super.addExtraTabs()
        // The title check stops a second announcements tab, and inserting at index 0 in both lists
        // keeps fragments aligned with their titles.
        if (!tabTitles.contains(getString(R.string.announcements)) && UserSession.isLoggedIn()) {
            fragments.add(0, NoticeFragment.newInstance("ANNOUNCEMENT"))
            tabTitles.add(0, getString(R.string.announcements))
        }
    }

    override fun isAcademyEnabled(): Boolean {
        return englishLocale
    }

    companion object
}
