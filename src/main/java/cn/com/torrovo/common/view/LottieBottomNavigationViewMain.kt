/*
 * Five-tab bottom bar built on an inflated tab binding, in which each index from 0 to 4 maps to a
 * fixed icon view, label, red dot and clickable container. tabDataList supplies, per index, a
 * selected icon resource and a theme attribute for the unselected icon. setDefaultTab and
 * setSelectTab look up entries by that same index and pass them through the overridable
 * applyUnselectedIcon and applySelectedIcon hooks, which here drive Lottie animations. setupViews
 * must be called to paint the tabs and attach click handlers. Taps only report an index, and the
 * highlight moves only through selectTab or the first read of select.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import com.airbnb.lottie.LottieAnimationView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.IconResources
import unnamed.TabBarBinding
import unnamed.ThemeUtils
import unnamed.ThemeHelper

/**
 * 通用底部导航类
 */
open class LottieBottomNavigationViewMain
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Tab 数据类
     */
    @Keep
    data class TabData(
        var selectRes: Int?,
        var unSelectRes: Int,
        var isShowRedDot: Boolean = false,
        var redDotCount: String? = null
    )
    // Receives the tapped index. The click handlers in setupViews do not read its Boolean result.
    private var tabClickListener: ((position: Int) -> Boolean)? = null
    open val color_c1e1e1e_cebffffff by lazy {
        ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff)
    }

    // A value of -1 means no tab has been highlighted yet. setDefaultTab ignores -1, so the first
    // selectTab only styles the new tab.
    private var currentTab = -1
    // On first access, inflation attaches the tab layout to this view.
    open val mBinding by lazy {
        TabBarBinding.inflate(LayoutInflater.from(context), this)
    }
    // selectRes is null when the theme-dependent icon list has fewer entries than its index.
    // unSelectRes stays an attribute until applyUnselectedIcon resolves it.
    open val tabDataList : List<TabData> by lazy {
        val iconRes = if (ThemeHelper.isDarkTheme()) IconResources.darkTabIcons() else IconResources.lightTabIcons()
        listOf(
            TabData(iconRes.getOrNull(0), R.attr.mainTabHome),
            TabData(iconRes.getOrNull(1), R.attr.mainTabMarkets),
            TabData(iconRes.getOrNull(2), R.attr.mainTabTrades),
            TabData(iconRes.getOrNull(3), R.attr.mainTabDiscover),
            TabData(iconRes.getOrNull(4), R.attr.mainTabProfile)
        )
    }

     /**
     *  默认初始化
     */
    open fun setupViews(){
        mBinding.apply {
            // 所有 Tab 都使用未选中图标
            for ((index, tabData) in tabDataList.withIndex()) {
                setDefaultTab(index)
            }

            // Each container reports a fixed index whatever tabDataList holds. Moving the
            // highlight is left to whoever calls selectTab.
            tabHome.setOnClickListener {
                tabClickListener?.invoke(0)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
            tabMarkets.setOnClickListener {
                tabClickListener?.invoke(1)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
            tabTrades.setOnClickListener {
                tabClickListener?.invoke(2)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
            tabDiscover.setOnClickListener {
                tabClickListener?.invoke(3)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
            tabProfile.setOnClickListener {
                tabClickListener?.invoke(4)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }

    /**
     * 设置未选中状态的图标与文字颜色
     *
     * @param position Tab 索引
     */
    private fun setDefaultTab(position: Int) {
        with(tabDataList){
            // Positions outside 0..4, including the initial -1, match no branch and change
            // nothing. A missing list entry skips the icon but still greys the label.
            when (position) {
                0 -> {
                    applyUnselectedIcon(mBinding.lottieHome,this.getOrNull(position)?.unSelectRes)
                    mBinding.tvHome.setTextColor(ThemeUtils.getAttrColor(context, R.attr.color_c731e1e1e_c61ffffff))
                }
                1 -> {
                    applyUnselectedIcon(mBinding.lottieMarkets,this.getOrNull(position)?.unSelectRes)
                    mBinding.tvMarkets.setTextColor(ThemeUtils.getAttrColor(context, R.attr.color_c731e1e1e_c61ffffff))
                }
                2 -> {
                    applyUnselectedIcon(mBinding.lottieTrades,this.getOrNull(position)?.unSelectRes)
                    mBinding.tvTrades.setTextColor(ThemeUtils.getAttrColor(context, R.attr.color_c731e1e1e_c61ffffff))
                }
                3 -> {
                    applyUnselectedIcon(mBinding.lottieDiscover,this.getOrNull(position)?.unSelectRes)
                    mBinding.tvDiscover.setTextColor(ThemeUtils.getAttrColor(context, R.attr.color_c731e1e1e_c61ffffff))
                }
                4 -> {
                    applyUnselectedIcon(mBinding.lottieProfile,this.getOrNull(position)?.unSelectRes)
                    mBinding.tvProfile.setTextColor(ThemeUtils.getAttrColor(context, R.attr.color_c731e1e1e_c61ffffff))
                }
            }
        }
    }

    /**
     * 设置选中
     *
     * @param position Tab 索引
     */
    private fun setSelectTab(position: Int) {
        with(tabDataList){
            // The label colour is read through the overridable colour property, so a subclass can
            // change it without touching this method.
            when (position) {
                0 -> {
                    applySelectedIcon(mBinding.lottieHome,this.getOrNull(position)?.selectRes)
                    mBinding.tvHome.setTextColor(color_c1e1e1e_cebffffff)
                }
                1 -> {
                    applySelectedIcon(mBinding.lottieMarkets,this.getOrNull(position)?.selectRes)
                    mBinding.tvMarkets.setTextColor(color_c1e1e1e_cebffffff)
                }
                2 -> {
                    applySelectedIcon(mBinding.lottieTrades,this.getOrNull(position)?.selectRes)
                    mBinding.tvTrades.setTextColor(color_c1e1e1e_cebffffff)
                }
                3 -> {
                    applySelectedIcon(mBinding.lottieDiscover,this.getOrNull(position)?.selectRes)
                    mBinding.tvDiscover.setTextColor(color_c1e1e1e_cebffffff)
                }
                4 -> {
                    applySelectedIcon(mBinding.lottieProfile,this.getOrNull(position)?.selectRes)
                    mBinding.tvProfile.setTextColor(color_c1e1e1e_cebffffff)
                }
            }
        }
    }

    fun setTabClickListener(click : (position :Int)-> Boolean){
         tabClickListener = click
    }


    /**
     * 选中的图标
     */
    open fun applySelectedIcon(lottieView: View, res: Int?) {
        // A null res leaves the previous icon in place. Otherwise the animation is loaded and
        // played on every selection.
        if (lottieView is LottieAnimationView && res != null) {
            IconResources.loadLottie(lottieView, res)
            lottieView.playAnimation()
        }
    }
    /**
     * 未选中的图标
     */
    open fun applyUnselectedIcon(lottieView: View,unSelectRes:Int?){
        // A running selection animation is cancelled before the static image replaces it. The
        // qualified context resolves the attribute against this bar's theme.
        if (lottieView is LottieAnimationView){
            lottieView.apply {
                if (isAnimating){
                    cancelAnimation()
                }
                unSelectRes?.let {
                    setImageResource(ThemeUtils.getAttrResId(this@LottieBottomNavigationViewMain.context, it))
                }
            }
        }
    }

    /**
     * 重置所有 Tab 到默认状态，并选中第一个 Tab
     */
    private fun resetTabs() {
        // Every tab is greyed first, so that only tab 0 ends up highlighted whatever state the
        // views were in.
        tabDataList.forEachIndexed { index, tabData ->
            setDefaultTab(index)
        }
        // Tab 0 is recorded as current so a later selectTab restores its unselected style.
        setSelectTab(0)
        currentTab = 0
    }

    /**
     * 切换到指定 Tab
     *
     * @param position Tab 索引（0-4）
     */
    open fun selectTab(position: Int) {
        // Reselecting the current tab does nothing, so its animation is not replayed. Example:
        // with currentTab at 2, selectTab(4) greys tab 2, highlights tab 4 and stores 4. A
        // position outside 0..4 greys the old tab, highlights nothing and is still stored.
        if (currentTab != position) {
            setDefaultTab(currentTab)
            setSelectTab(position)
            currentTab = position
        }
    }

    /**
     * 设置 Tab 红点可见性
     *
     * @param position Tab 索引
     * @param isShow   是否显示
     */
    fun setTabRedDotVisible(position: Int, isShow: Boolean) {
        // Indices outside 0..4 are ignored. GONE also frees the dot's layout space, and the
        // TabData red-dot fields are not consulted here.
        when (position) {
            0 -> {
                if (isShow) {
                    mBinding.redDotHome.visibility = View.VISIBLE
                } else {
                    mBinding.redDotHome.visibility = View.GONE
                }
            }

            1 -> {
                if (isShow) {
                    mBinding.redDotMarkets.visibility = View.VISIBLE
                } else {
                    mBinding.redDotMarkets.visibility = View.GONE
                }
            }

            2 ->{
                if (isShow) {
                    mBinding.redDotTrades.visibility = View.VISIBLE
                } else {
                    mBinding.redDotTrades.visibility = View.GONE
                }
            }

            3 -> {
                if (isShow) {
                    mBinding.redDotDiscover.visibility = View.VISIBLE
                } else {
                    mBinding.redDotDiscover.visibility = View.GONE
                }
            }

            4 -> {
                if (isShow) {
                    mBinding.redDotProfile.visibility = View.VISIBLE
                } else {
                    mBinding.redDotProfile.visibility = View.GONE
                }
            }
        }
    }

    /**
     * 获取当前选中的 Tab 索引
     */
    val select: Int
        get() {
            // Reading select has a side effect: before any selectTab call, it resets every tab,
            // highlights tab 0 and returns 0.
            if (currentTab == -1) {
                resetTabs()
                return 0
            }
            return currentTab
        }
}
