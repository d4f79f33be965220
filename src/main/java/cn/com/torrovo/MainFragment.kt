/*
 * Sets up the bottom-tab main screen by choosing its five tab fragments and their index mapping,
 * colouring the tab bar and navigation bar, and managing the promo tab's red dot. The dot's state
 * lives in two SpManager flags, promo remind and first install. onLoginStateChanged saves the
 * remind flag, onResumeData shows the dot from the flags, and switchTab clears both flags when
 * promo opens. Each resume also shows a non-cancelable privacy notice until it is accepted. A
 * registration-success message opens a verify dialog: its button queries the trade account, and
 * its link restores the in-app state and shows the new-version guide.
 */
package cn.com.torrovo

import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.buildSpannedString
import androidx.core.text.underline
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.dialog.BottomVerifyDialog
import cn.com.torrovo.data.enums.EnumLinkSkipState
import cn.com.torrovo.home.model.MainModel
import cn.com.torrovo.home.presenter.MainPresenter
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.profile.ProfileFragment
import cn.com.torrovo.signals.DiscoverFragment
import cn.com.torrovo.signals.fragment.PromoFragment
import cn.com.torrovo.trade.HomepageFragment
import cn.com.torrovo.trade.st.StHomepageFragment
import cn.com.torrovo.ui.order.OrderThemeFragment
import cn.com.torrovo.ui.order.StOrderThemeFragment
import cn.com.torrovo.widget.dialog.ScrollableCenterActionDialog
import com.brand.config.R as BrandR
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.DialogContentBinding
import unnamed.AppConfig
import unnamed.ThemeUtils
import unnamed.UserSession

class MainFragment : MainFragmentMain<MainPresenter, MainModel>() {
    /**
     * Tab fragments in tab order. They are chosen once in init and returned by getHomeFragments
     * and getStFragments.
     */
    private val homeFragments2: ArrayList<Fragment>
    private val stFragments2: ArrayList<Fragment>
    /**
     * Lazy because requireContext needs an attached fragment. The first read happens in
     * onCreateView.
     */
    private val toolbarColor by lazy { resolveColor(this) }

    /**
     * With St enabled, the base class lists and indexes are kept. Otherwise both lists hold five
     * tabs, with home at 0, trade at 1, discover at 2, promo at 3 and profile at 4, and market is
     * set to -1 because it has no tab.
     */
    init {
        if (AppConfig.isStEnabled()) {
            homeFragments2 = super.getHomeFragments()
            stFragments2 = super.getStFragments()
        } else {
            homeFragments2 = arrayListOf(
                HomepageFragment(),
                OrderThemeFragment(),
                DiscoverFragment(),
                PromoFragment(),
                ProfileFragment(),
            )
            stFragments2 = arrayListOf(
                StHomepageFragment(),
                StOrderThemeFragment(),
                DiscoverFragment(),
                PromoFragment(),
                ProfileFragment(),
            )
            setHomeIndex(0)
            setMarketIndex(-1)
            setTradeIndex(1)
            setDiscoverIndex(2)
            setProfileIndex(4)
            setPromoIndex(3)
        }
    }

    override fun getHomeFragments() = homeFragments2
    override fun getStFragments() = stFragments2

    /**
     * Outside St mode, visibility decides the promo dot and is saved so onResumeData can restore
     * it. While the first-install flag (default true) is still set, nothing is saved or changed.
     */
    override fun onLoginStateChanged(visibility: Boolean){
        if (AppConfig.isStEnabled()) {
            super.onLoginStateChanged(visibility)
            return
        }
        // 首次安装APP，点击促销不展示小点点
        if (SpManager.getInstallApkFirst(true)) return
        SpManager.setPointRemindPromoShow(visibility)
        binding.mainTabLayout.setTabRedDotVisible(getPromoIndex(), visibility)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The navigation bar and the tab bar use the same resolved theme colour, applied before
        // the base view is built.
        updateNavigationBarColor(toolbarColor)
        binding.mainTabLayout.setBackgroundColor(toolbarColor)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStarted() {
        presenter.consultContactus()
        super.onStarted()
    }

    /**
     * Opening promo clears the saved flags as well as the dot. Without that, onResumeData
     * would show the dot again.
     */
    override fun switchTab(index: Int): Fragment? {
        if (index == getPromoIndex()) {
            // 首次安装APP，点击促销不展示小点点
            SpManager.setPointRemindPromoShow(false)
            SpManager.setInstallApkFirst(false)
            binding.mainTabLayout.setTabRedDotVisible(getPromoIndex(), false)
            if (UserSession.isLoggedIn())
                presenter.updateLastActionTime()
        }
        return super.switchTab(index)
    }

    override fun onResumeData() {
        super.onResumeData()
        // 展示隐私策略
        showPrivacyNotice()
        // 更新促销红点
        if (SpManager.getPointRemindPromoShow(false) || SpManager.getInstallApkFirst(true))
            // Shows the dot if the remind flag was saved as true, or on first install because that
            // flag defaults to true until the promo tab is opened. This path never hides the dot.
            binding.mainTabLayout.setTabRedDotVisible(getPromoIndex(), true)
    }

    override fun setTitleForState(select: Boolean) {
        if (AppConfig.isStEnabled()) {
            super.setTitleForState(select)
            return
        }
        // Outside St mode, the promo tab label reads promo when selected and info otherwise.
        binding.mainTabLayout.setPromoText(getString(if (select) R.string.promo else R.string.info))
    }

    override fun showPromoTab() {
        if (AppConfig.isStEnabled()) {
            super.showPromoTab()
            return
        }
        // Going through switchTab also clears the dot and both saved flags.
        switchTab(getPromoIndex())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMsgEvent(msg: String) {
        // Only the registration-success message is handled here. Every other message goes to the
        // base handler.
        if (msg == "gold_register_success") {
            BottomVerifyDialog.Builder(requireActivity())
                .setIcon(ThemeUtils.getAttrResId(requireContext(), R.attr.imgAlertOk))
                .setTitle(getString(BrandR.string.welcome_to_brand))
                .setContent(getString(R.string.complete_your_account_trading_journey))
                .setButtonStr(getString(R.string.verify_now))
                .setLinkStr(buildSpannedString {
                    underline {
                        append(getString(R.string.explore_the_app))
                    }
                })
                .setCustomView(
                    DialogContentBinding.inflate(this@MainFragment.layoutInflater).root
                )
                .onShow {
                    // Marks an in-app dialog as shown while this one is up. The link path resets
                    // the flag.
                    setInAppShown(true)
                }
                .setButtonClick {
                    queryTradeAccountState(this@MainFragment)
                }
                .setLinkClick {
                    restoreAfterVerify(this@MainFragment)
                }
                .create()
                .showDialog()
            return
        }
        super.onMsgEvent(msg)
    }

    private fun updateNavigationBarColor(colorRes: Int) {
        // Below API 35 the window's navigation bar colour is set directly. From 35 on, the colour
        // is drawn by an overlay view placed over the bottom navigation-bar inset of the decor
        // view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // 低于35，直接调
            requireActivity().window.navigationBarColor = colorRes
            return
        } else {
            // 35及以上,给系统底部设全局颜色
            ViewCompat.setOnApplyWindowInsetsListener(requireActivity().window.decorView) { v, insets ->
                val navIns = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                // Each insets pass removes the previous overlay before adding a new one, so at
                // most one overlay exists. For example, a 48 px bottom inset on a 2400 px tall
                // decor view gives a 48 px strip at y = 2352.
                val existing = v.findViewWithTag<View>("navBarOverlay")
                if (existing != null) (v as ViewGroup).removeView(existing)
                (v as ViewGroup).addView(View(requireContext()).apply {
                    tag = "navBarOverlay"
                    setBackgroundColor(colorRes)
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navIns.bottom)
                    y = (v.height - navIns.bottom).toFloat()
                })
                // Insets are returned as received, so child views still get them.
                insets
            }
        }
    }

    fun showPrivacyNotice() {
        var content: CharSequence = getString(
            R.string.user_data_collect_desc, getString(R.string.app_name_normal)
        )
        var linkTextStr = getString(R.string.security_privacy_policy)
        // The policy text is located inside the formatted notice so that only that range becomes a
        // link. If it is not found, startFlag is -1, setSpan throws, and the catch leaves the
        // content as plain text.
        var startFlag = content.indexOf(linkTextStr)
        var endFlag = startFlag + linkTextStr.length
        try {
            val spannable = SpannableString(content)
            // 可点击链接部分
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val bundle = Bundle()
                    bundle.putString("url", "https://www.company.example/legal-documentation/privacy_policy")
                    bundle.putInt("tradeType", 26)
                    this@MainFragment.openActivity(HtmlActivity::class.java, bundle)
                }
            }, startFlag, endFlag, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // 可点击链接字体颜色
            spannable.setSpan(
                ForegroundColorSpan(
                    ThemeUtils.getAttrColor(
                        this@MainFragment.requireContext(),
                        R.attr.color_c1e1e1e_c034854
                    )
                ), startFlag, endFlag, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                UnderlineSpan(), startFlag, endFlag, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )// 下划线
            content = spannable
        } catch (e: Exception) {
            // 捕获异常处理，保持原字符串
        }

        // Checked on every resume until the accept button stores the agree flag. The dialog is
        // built non-cancelable, with a single accept button.
        if (!SpManager.getUserDataCollectAgree(false)) {
            ScrollableCenterActionDialog.ScrollableCenterActionDialogBuilder(requireActivity())
                .setTitle(getString(R.string.user_data_collect_notice))
                .setContent(content)
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.accept))
                .setOnSingleButtonListener { acceptPrivacy(it) }
                .setCancelable(false).build().showDialog()
        }
    }

    companion object {
        private fun resolveColor(fragment: MainFragment) =
            ThemeUtils.getAttrColor(
                fragment.requireContext(), R.attr.color_cffffff_c262930
            )

        /**
         * Stores the agreement, so later calls to showPrivacyNotice no longer open the dialog.
         */
        private fun acceptPrivacy(view: TextView) {
            SpManager.setUserDataCollectAgree(true)
        }

        /**
         * Verify-now path: asks the presenter for the trade account state, using the default
         * link-skip state.
         */
        private fun queryTradeAccountState(fragment: MainFragment) =
            fragment.presenter.queryMT4AccountState(
                EnumLinkSkipState.DEFAULT
            )

        /**
         * Explore-the-app path: clears the in-app flag that onShow set, then shows the new-version
         * guide.
         */
        private fun restoreAfterVerify(fragment: MainFragment) {
            fragment.setInAppShown(false)
            fragment.showNewVersionGuide()
        }
    }
}
