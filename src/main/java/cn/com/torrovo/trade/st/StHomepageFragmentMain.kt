package cn.com.torrovo.trade.st

import cn.com.torrovo.R
import cn.com.torrovo.trade.model.StHomepageModel
import cn.com.torrovo.trade.presenter.StHomepagePresenter
import unnamed.HomepageFragmentBinding
import unnamed.ThemeUtils
import unnamed.UserSession

/**
 * The copy-trading home tab as the main page builds it: the home page of [StHomepageFragmentSA]
 * with its theme colours applied once the views are set up, and the refresh the main page asks for
 * when the app's start-up work has ended.
 */
open class StHomepageFragmentMain<P : StHomepagePresenter, M : StHomepageModel> : StHomepageFragmentSA<P, M>() {

    @JvmName("homepageBinding")
    fun getBinding(): HomepageFragmentBinding = binding

    override fun initView() {
        super.initView()
        applyThemeColors()
    }

    /**
     * Colours the themed label and the coloured strip of the header; subclasses add their own on
     * top.
     */
    open fun applyThemeColors() {
        getBinding().tvThemedText.setTextColor(
            ThemeUtils.getAttrColor(requireContext(), R.attr.color_c1e1e1e_cebffffff)
        )
        getBinding().viewColoredBackground.setBackgroundColor(getBackgroundColor())
    }

    open fun getBackgroundColor(): Int {
        return ThemeUtils.getAttrColor(requireContext(), R.attr.color_cffffff_c1a1d20)
    }

    /**
     * Called by the main page when the app has finished its start-up work: the header and the
     * deposit blocks are drawn again, and a logged-in user's financial profile is fetched anew.
     */
    fun onApplicationEnd() {
        if (view == null) return
        refreshDepositView()
        if (UserSession.isLoggedIn()) presenter.bffUserFinancialProfileQueryApi()
    }
}
