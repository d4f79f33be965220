/*
 * Abstract activity that shows a header, a title and subtitle, and a strip of two or three tabs
 * over a ViewPager2 whose swiping is turned off, so pages change only through selectTab, back
 * handling or subclass code. Subclasses supply the view model, tab titles, selected/unselected
 * icon pairs and fragments. initView checks that the three arrays agree in size and wires the
 * pager. currentTab holds the selection: updateTabSelection copies it to the tab views' selected
 * flags, then moves the pager to match. Back, from the header or the system, steps to the previous
 * page until the first, then flushes SensorsTracker and finishes.
 */
package cn.com.torrovo.page.user.openAccoGuide

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import cn.com.torrovo.common.base.activity.BaseActivity
import cn.com.torrovo.common.base.mvvm.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.customerservice.HelpCenterActivity

import unnamed.ActivityOpenAccoGuideBinding
import unnamed.SensorsTracker
import unnamed.ThemeUtils
import unnamed.TabHelper
import androidx.core.content.ContextCompat

/**
 * 开户指导Tab切换Activity
 * 
 * 通用的Tab切换功能，子类可以根据需要动态调整Tab数量
 * 支持2-3个Tab的动态切换，子类可以自定义Fragment、Tab标题和ICON
 */
abstract class OpenAccoGuideBaseActivity<VM: BaseViewModel> : BaseActivity() {

    private val binding: Lazy<ActivityOpenAccoGuideBinding> = lazy {
        ActivityOpenAccoGuideBinding.inflate(layoutInflater)
    }

    fun getBinding(): ActivityOpenAccoGuideBinding = binding.value

    /**
     * Computed once from the stored supervise number and cached: "8" gives "VFSC", "13" gives
     * "FCA", and any other value gives "VFSC2".
     */
    val regulator: String by lazy {
        SpManager.getSuperviseNum("").let {
            when(it) {
                "8" -> "VFSC"
                "13" -> "FCA"
                else -> "VFSC2"
            }
        }
    }

    // 当前显示的Tab索引
    private var currentTab = 0

    fun getCurrentTab(): Int = currentTab

    // Tab对应的Fragment数组
    private var tabFragments: Array<Fragment>? = null
    abstract fun getTabTitles(): Array<String>?
    private var tabTitles: Array<String>? = null
    abstract fun getTabIconResIds(): Array<Array<Int>>?
    private var tabIconResIds: Array<Array<Int>>? = null
    /**
     * Stays -1 until initView finds matching sizes of 2 or 3.
     */
    private var tabCount: Int = -1
    lateinit var viewModel: VM
    abstract fun createViewModel(): VM

    // 标题文本（子类实现）
    abstract fun getTitleText(): String

    // 副标题文本（子类可替换）
    open fun getSubtitle(): String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Created before super.onCreate so any base-class setup that reads viewModel finds it
        // assigned; reading a lateinit var before assignment throws.
        viewModel = createViewModel()
        super.onCreate(savedInstanceState)
        setContentView(getBinding().root)
    }

    override fun initListener() {
        super.initListener()
        
        // 设置Toolbar
        getBinding().headerBar.setBackClickListener { handleBack() }

        getBinding().headerBar.setEndIconClickListener { finish() }
        getBinding().headerBar.setEndIcon1ClickListener {
            openActivity(HelpCenterActivity::class.java)
        }

        // Observed with this activity as lifecycle owner, so loading updates stop once the
        // activity is destroyed.
        viewModel.showLoadingData.observe(this@OpenAccoGuideBaseActivity) { isLoading ->
            if (isLoading) {
                showLoading()
            } else {
                hideLoading()
            }
        }
    }

    override fun initView() {
        super.initView()
        getBinding().tvTitle.text = getTitleText()
        getBinding().tvSubtitle.text = getSubtitle()
        // 设置Tab ICON资源（子类提供）
        tabIconResIds = getTabIconResIds()
        tabTitles = getTabTitles()
        tabFragments = createFragments()
        // A branch is taken only when icons, titles and fragments all have exactly 2 or all
        // exactly 3 entries. Otherwise a null or shorter-than-2 array throws. Sizes of at least 2
        // that disagree (e.g. 2 icons, 3 titles, 3 fragments) fall through with tabCount -1, so no
        // pager setup or initial selection happens.
        when {
            // 两个tab
            (tabIconResIds?.size == 2) && (tabTitles?.size == 2) && (tabFragments?.size == 2) -> {
                tabCount = 2
                // 设置Tab ICON
                getBinding().ivTab1.setImageDrawable(createTabIcon(this, tabIconResIds?.getOrNull(0)))
                getBinding().ivTab2.setImageDrawable(createTabIcon(this, tabIconResIds?.getOrNull(1)))

                // 设置Tab文字
                getBinding().tvTab1.text = tabTitles?.getOrNull(0)
                getBinding().tvTab2.text = tabTitles?.getOrNull(1)

                val fragmentList = tabFragments?.toMutableList() ?: mutableListOf()
                val titleList = mutableListOf<String?>()
                TabHelper.setupViewPager(
                    getBinding().viewPager2,
                    fragmentList,
                    titleList,
                    supportFragmentManager,
                    this
                )
                // Swiping is disabled, so the pager only moves through syncViewPager.
                getBinding().viewPager2.isUserInputEnabled = false
            }
            // 三个tab
            (tabIconResIds?.size == 3) && (tabTitles?.size == 3) && (tabFragments?.size == 3) -> {
                tabCount = 3
                // 设置Tab ICON
                getBinding().ivTab1.setImageDrawable(createTabIcon(this, tabIconResIds?.getOrNull(0)))
                getBinding().ivTab2.setImageDrawable(createTabIcon(this, tabIconResIds?.getOrNull(1)))
                getBinding().ivTab3.setImageDrawable(createTabIcon(this, tabIconResIds?.getOrNull(2)))

                // 设置Tab文字
                getBinding().tvTab1.text = tabTitles?.getOrNull(0)
                getBinding().tvTab2.text = tabTitles?.getOrNull(1)
                getBinding().tvTab3.text = tabTitles?.getOrNull(2)


                val fragmentList = tabFragments?.toMutableList() ?: mutableListOf()
                val titleList = mutableListOf<String?>()
                TabHelper.setupViewPager(
                    getBinding().viewPager2,
                    fragmentList,
                    titleList,
                    supportFragmentManager,
                    this
                )
                getBinding().viewPager2.isUserInputEnabled = false
            }
            else -> {
                if ((tabIconResIds?.size ?: 0) < 2 || (tabTitles?.size ?: 0) < 2 || (tabFragments?.size ?: 0) < 2) {
                    throw IllegalArgumentException("The tab at least 2 items")
                }
            }
        }

        when (tabCount) {
            2 -> {
                getBinding().layoutTab3.visibility = View.GONE
                selectInitialTab()
            }

            3 -> {
                getBinding().layoutTab3.visibility = View.VISIBLE
                selectInitialTab()
            }
        }
    }

    /**
     * The tab shown first: the current one (0 unless changed). Subclasses may move it after super.
     */
    open fun selectInitialTab() {
        updateTabSelection()
    }

    /**
     * 创建Tab ICON（支持selector状态）
     */
    fun createTabIcon(
        context: Context,
        iconResIds: Array<Int>?
    ): Drawable? {
        // Needs exactly two entries, index 0 for the selected state and index 1 for the unselected
        // one; each is passed through ThemeUtils.getAttrResId before its drawable is loaded.
        if (iconResIds == null || iconResIds.isEmpty() || iconResIds.size != 2) {
            return null
        }
        
        val selectorDrawable = StateListDrawable()
        selectorDrawable.addState(
            intArrayOf(android.R.attr.state_selected), 
            ContextCompat.getDrawable(this, ThemeUtils.getAttrResId(context, iconResIds[0]))
        )
        selectorDrawable.addState(
            intArrayOf(-android.R.attr.state_selected), 
            ContextCompat.getDrawable(this, ThemeUtils.getAttrResId(context, iconResIds[1]))
        )
        return selectorDrawable
    }

    abstract fun createFragments(): Array<Fragment>?

    /**
     * 处理返回
     */
    fun handleBack() {
        // canGoBack is true only when the pager is past page 0, e.g. on page 2 back shows page 1;
        // on page 0 the tracker is flushed before finishing.
        if (canGoBack()) {
            selectPreviousTab()
        } else {
            SensorsTracker.flush()
            finish()
        }
    }

    fun canGoBack(): Boolean {
        return getBinding().viewPager2.currentItem > 0
    }

    open fun selectPreviousTab() {
        // Derived from the pager rather than from currentTab: a pager on 2 gives currentTab 1, and
        // updateTabSelection then moves the pager there without animation.
        currentTab = getBinding().viewPager2.currentItem - 1
        updateTabSelection()
    }

    fun syncViewPager() {
        // 确保ViewPager2的当前页与currentTab一致
        val currentPage = getBinding().viewPager2.currentItem
        if (currentTab != currentPage) {
            getBinding().viewPager2.setCurrentItem(currentTab, false)
        }
    }

    fun selectTab(tabIndex: Int) {
        // Indices at or past the fragment count are ignored, e.g. tabIndex 2 with two fragments
        // leaves the selection unchanged; with a null fragment array every call is ignored.
        if (tabIndex >= (tabFragments?.size ?: 0)) return
        
        // 更新当前Tab索引
        currentTab = tabIndex
        
        // 更新Tab选中状态
        updateTabSelection()
    }

    fun updateTabSelection() {
        // 更新Tab图标和文字的选中状态
        getBinding().ivTab1.isSelected = currentTab == 0
        getBinding().tvTab1.isSelected = currentTab == 0
        getBinding().ivTab2.isSelected = currentTab == 1
        getBinding().tvTab2.isSelected = currentTab == 1
        getBinding().ivTab3.isSelected = currentTab == 2
        getBinding().tvTab3.isSelected = currentTab == 2
        syncViewPager()
    }

    override fun onBackPressed() {
        handleBack()
    }
}
