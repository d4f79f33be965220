/*
 * Base screen for a two- or three-step guide whose steps are fragments in a pager. Subclasses
 * supply the view model, header title, per-step icon pairs, titles and fragments. initView checks
 * that all three lists have 2 or 3 entries, fills the step indicators and the adapter, and sets
 * tabCount. selectedIndex drives the current step: updateTabState restyles the indicators from it,
 * then syncTabPosition moves the pager to match. Back steps to the previous page until the first
 * one, then closes the screen.
 */
package cn.com.selnorix.page.user.openAccoGuide

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.ActivityOpenAccoGuideBinding
import unnamed.AnalyticsTracker
import unnamed.BaseViewModel
import unnamed.FragmentListAdapter
import unnamed.PreferenceHelper
import unnamed.ThemeManager
import unnamed.applyNormalStyle
import unnamed.applySelectedStyle
import unnamed.dp
import unnamed.yt

abstract class OpenAccoGuideBaseActivity<VM : BaseViewModel> : BaseActivity() {
    companion object {
        /**
         * LIMIT_TAB and MAX_TAB are the only step counts initView lays out; MIN_TAB is the lower
         * bound its require enforces.
         */
        const val LIMIT_TAB = 2
        const val MAX_TAB = 3
        const val MIN_TAB = 2
    }

    /**
     * Assigned in onCreate from createViewModel before super.onCreate; reading it earlier throws
     * because it is lateinit.
     */
    lateinit var viewModel: VM

    var fragments: Array<Fragment>? = null
    /**
     * The zero-based current step. syncTabPosition moves the pager to match it, and with swiping
     * off the user cannot move the pager on their own.
     */
    var selectedIndex: Int = 0

    var tabIconColors: Array<Array<Int>>? = null
    var tabTitles: Array<String>? = null

    /**
     * Stays -1 until initView finds 2 or 3 steps; with -1, neither layout branch at the end of
     * initView runs.
     */
    var tabCount: Int = -1

    val binding: ActivityOpenAccoGuideBinding by lazy { ActivityOpenAccoGuideBinding.inflate(layoutInflater) }

    // Regulator label chosen from the stored supervise number
    val regulator: String by lazy {
        // Read once on first access and cached. An empty or unknown value, including the empty
        // default, yields VFSC2.
        when (PreferenceHelper.getString("supervise_num", "")) {
            "8" -> "VFSC"
            "13" -> "FCA"
            else -> "VFSC2"
        }
    }

    abstract val headerTitle: String

    open val subtitle: String
        get() = ""

    abstract fun createViewModel(): VM
    abstract fun createTabIconColors(): Array<Array<Int>>?
    abstract fun createTabTitles(): Array<String>?
    abstract fun createFragments(): Array<Fragment>?

    private fun onBackButtonClick(view: View) {
        handleBack()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onCloseClick(view: View) {
        finish()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onServiceClick(view: View) {
        openActivity(CustomServiceActivity::class.java)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Driven by viewModel.loadingState: true shows the loading indicator and false hides it.
     */
    private fun onLoginStateChanged(isLogin: Boolean) {
        if (isLogin) {
            showLoading()
        } else {
            hideLoading()
        }
    }

    /**
     * Shared by system back and the title back button. Example, with the default goToPreviousPage:
     * on page 2, back goes to page 1; on page 0, the exit is tracked and the activity finishes.
     */
    fun handleBack() {
        if (hasPreviousPage()) {
            goToPreviousPage()
        } else {
            AnalyticsTracker.trackPageExit()
            finish()
        }
    }

    /**
     * Reads the pager's own position rather than selectedIndex.
     */
    fun hasPreviousPage(): Boolean = binding.viewPager.currentItem > 0

    // Builds a selector drawable from a pair of (selected, unselected) resources
    fun createStateDrawable(context: Context, colors: Array<Int>?): Drawable? =
        if (colors == null || colors.size != 2) {
            // Only a two-entry array is accepted; anything else gives null, which clears the step
            // icon. Entry 0 is resolved through ThemeManager for the selected state and entry 1
            // for the unselected state, and each is passed to yt.b with this activity.
            null
        } else {
            // The selected state is added first. StateListDrawable uses the first matching state
            // set, and the negated attribute matches whenever the view is not selected.
            StateListDrawable().apply {
                addState(
                    intArrayOf(android.R.attr.state_selected),
                    ThemeManager.instance.resolveResId(context, colors[0])
                        .let { yt.b(this@OpenAccoGuideBaseActivity, it) }
                )
                addState(
                    intArrayOf(-android.R.attr.state_selected),
                    ThemeManager.instance.resolveResId(context, colors[1])
                        .let { yt.b(this@OpenAccoGuideBaseActivity, it) }
                )
            }
        }

    /**
     * Open for subclasses. Sets selectedIndex to one below the pager's item and lets
     * updateTabState move the pager. Example: item 2 gives selectedIndex 1, so step 2 is
     * highlighted and the pager jumps to 1.
     */
    open fun goToPreviousPage() {
        selectedIndex = binding.viewPager.currentItem - 1
        updateTabState()
    }

    fun syncTabPosition() {
        val currentItem = binding.viewPager.currentItem
        if (selectedIndex != currentItem) {
            // Jumps without animation, and only when the pager is not already there, so repeated
            // calls do nothing.
            binding.viewPager.setCurrentItem(selectedIndex, false)
        }
    }

    fun selectTab(index: Int) {
        // An index not below the fragment count (0 when fragments is null) is ignored.
        if (index < (fragments?.size ?: 0)) {
            selectedIndex = index
            updateTabState()
        }
    }

    fun updateTabState() {
        binding.apply {
            ivStep1.isSelected = selectedIndex == 0
            tvStep1.isSelected = selectedIndex == 0
            ivStep2.isSelected = selectedIndex == 1
            tvStep2.isSelected = selectedIndex == 1
            ivStep3.isSelected = selectedIndex == 2
            tvStep3.isSelected = selectedIndex == 2

            // Only indices 0, 1 and 2 restyle the titles. Any other value leaves all selection
            // flags false and the text styles unchanged.
            when (selectedIndex) {
                0 -> {
                    tvStep1.applySelectedStyle()
                    tvStep2.applyNormalStyle()
                    tvStep3.applyNormalStyle()
                }

                1 -> {
                    tvStep1.applyNormalStyle()
                    tvStep2.applySelectedStyle()
                    tvStep3.applyNormalStyle()
                }

                2 -> {
                    tvStep1.applyNormalStyle()
                    tvStep2.applyNormalStyle()
                    tvStep3.applySelectedStyle()
                }
            }
        }

        syncTabPosition()
    }

    override fun onBackPressed() {
        // super is not called, so the default back handling never runs; handleBack alone decides.
        handleBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel = createViewModel()
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun initListener() {
        super.initListener()

        binding.layoutTitle.backView.setOnClickListener {
            onBackButtonClick(it)
        }

        binding.layoutTitle.closeView.setOnClickListener {
            onCloseClick(it)
        }

        binding.layoutTitle.serviceView.setOnClickListener {
            onServiceClick(it)
        }

        // Observed with this activity as lifecycle owner, so updates arrive only while it is
        // started and stop after it is destroyed.
        viewModel.loadingState.observe(this) { isLogin ->
            onLoginStateChanged(isLogin)
        }
    }

    override fun initView() {
        super.initView()

        binding.apply {
            layoutTitle.rightView.visibility = View.INVISIBLE
            layoutTitle.serviceView.visibility = View.VISIBLE
            layoutTitle.closeView.visibility = View.VISIBLE
            tvTitle.text = headerTitle
            tvSubtitle.text = subtitle

            tabIconColors = createTabIconColors()
            tabTitles = createTabTitles()
            fragments = createFragments()

            // Each branch needs all three lists at the same size. Example: 3 icon pairs, 3 titles
            // and 3 fragments take the MAX_TAB branch.
            when {
                tabIconColors?.size == LIMIT_TAB &&
                        tabTitles?.size == LIMIT_TAB &&
                        fragments?.size == LIMIT_TAB -> {
                    tabCount = LIMIT_TAB
                    binding
                        .apply {
                            ivStep1.setImageDrawable(
                                createStateDrawable(
                                    this@OpenAccoGuideBaseActivity,
                                    tabIconColors?.getOrNull(0)
                                )
                            )
                            ivStep2.setImageDrawable(
                                createStateDrawable(
                                    this@OpenAccoGuideBaseActivity,
                                    tabIconColors?.getOrNull(1)
                                )
                            )
                        }
                        .apply {
                            tvStep1.text = tabTitles?.getOrNull(0)
                            tvStep2.text = tabTitles?.getOrNull(1)
                        }
                        .let {
                            it.viewPager.adapter = FragmentListAdapter(
                                this@OpenAccoGuideBaseActivity,
                                fragments?.toList()
                            )
                            // Swiping is turned off, so pages change only through selectedIndex
                            // and syncTabPosition.
                            it.viewPager.isUserInputEnabled = false
                        }
                }

                tabIconColors?.size == MAX_TAB &&
                        tabTitles?.size == MAX_TAB &&
                        fragments?.size == MAX_TAB -> {
                    tabCount = MAX_TAB
                    binding
                        .apply {
                            ivStep1.setImageDrawable(
                                createStateDrawable(
                                    this@OpenAccoGuideBaseActivity,
                                    tabIconColors?.getOrNull(0)
                                )
                            )
                            ivStep2.setImageDrawable(
                                createStateDrawable(
                                    this@OpenAccoGuideBaseActivity,
                                    tabIconColors?.getOrNull(1)
                                )
                            )
                            ivStep3.setImageDrawable(
                                createStateDrawable(
                                    this@OpenAccoGuideBaseActivity,
                                    tabIconColors?.getOrNull(2)
                                )
                            )
                        }
                        .apply {
                            tvStep1.text = tabTitles?.getOrNull(0)
                            tvStep2.text = tabTitles?.getOrNull(1)
                            tvStep3.text = tabTitles?.getOrNull(2)
                        }
                        .let {
                            it.viewPager.adapter = FragmentListAdapter(
                                this@OpenAccoGuideBaseActivity,
                                fragments?.toList()
                            )
                            it.viewPager.isUserInputEnabled = false
                        }
                }

                else -> require(
                    (tabIconColors?.size ?: 0) >= MIN_TAB &&
                            (tabTitles?.size ?: 0) >= MIN_TAB &&
                            (fragments?.size ?: 0) >= MIN_TAB
                ) { "The tab at least 2 items" }
            }
        }

        // The require above throws IllegalArgumentException when any list is null or has fewer
        // than 2 entries. Lists that pass it but match neither size, for example 2, 3 and 3, leave
        // tabCount at -1. Nothing below then runs, and no adapter was set.
        when (tabCount) {
            LIMIT_TAB -> {
                binding
                    .apply {
                        // With two steps, the third indicator is removed from the layout and 70dp
                        // side padding is applied.
                        layoutStep3.visibility = View.GONE
                    }
                    .let {
                        it.layoutSteps.setPadding(
                            70.dp,
                            20.dp,
                            70.dp,
                            20.dp
                        )
                    }

                // With selectedIndex still 0, this highlights step 1 and leaves the pager on item
                // 0.
                updateTabState()
            }

            MAX_TAB -> {
                binding
                    .apply {
                        // Three steps use no side padding, only 20dp top and bottom.
                        layoutStep3.visibility = View.VISIBLE
                    }
                    .let {
                        it.layoutSteps.setPadding(
                            0,
                            20.dp,
                            0,
                            20.dp
                        )
                    }

                updateTabState()
            }
        }
    }
}
