/*
 * Drives a screen that shows price alerts in tabs, with an "All" tab first and then one tab per
 * group, plus an edit mode for selecting and deleting alerts. The alert list LiveData builds the
 * tabs, the edit-mode LiveData switches the header label and bottom bar, and a "select" string on
 * the view model's event flow refreshes the select-all icon and delete count. Tab position 0
 * covers every group and position n maps to group n-1, and the selection, count and tab-building
 * code all use that mapping. Observers are registered from onInitListener, and onResume requests
 * alerts again.
 */
package cn.com.torrovo.profile.activity.pricealert.activity

import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.profile.activity.pricealert.fragment.PriceAlertsFragment
import cn.com.torrovo.profile.activity.pricealert.viewmodel.PriceAlertsManageViewModel
import cn.com.torrovo.widget.dialog.CenterActionDialog
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.IndicatorStyle
import unnamed.HistoryNoDataStubBinding
import unnamed.PriceAlertsManageBinding
import unnamed.SensorsTracker
import unnamed.ShareMarketManager
import unnamed.TabHelper
import unnamed.clickNoRepeat
import unnamed.ifNull
import unnamed.indicatorWithViewPager

/**
 * Type parameters let a subclass use narrower binding and view model types; this class touches
 * them only through PriceAlertsManageBinding and PriceAlertsManageViewModel members.
 */
open class PriceAlertsManageActivityMain<VB : PriceAlertsManageBinding, VM : PriceAlertsManageViewModel> :
    BaseMvvmActivity<VB, VM>() {

    /**
     * Bounds must be set by hand because setCompoundDrawablesRelative does not size the drawable.
     * The lazy instance is also compared by reference elsewhere to tell the select-all state.
     */
    private val unselectedIcon by lazy {
        ContextCompat.getDrawable(this, R.drawable.draw_shape_oval_stroke_c731e1e1e_c61ffffff_s14)
            ?.apply {
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            }
    }

    private val selectedIcon by lazy {
        ContextCompat.getDrawable(this, R.drawable.icon2_cb_tick_circle_c15b374)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    }

    /**
     * Shows the selected icon only when every alert in the tab's scope is selected. Data is nested
     * three levels: group, sub-list, alert. For tab 2 only group index 1 is checked.
     */
    private fun refreshSelectIcon(position : Int) {
        if (viewModel.isEditLiveData.value != true) return

        val isSelect = when (position) {
            0 -> {
                // all on an empty list is true, so an empty sub-list counts as fully selected,
                // while a null list at any level counts as not selected.
                viewModel.priceAlertListLiveData.value?.all {
                    it.list?.all { it.list?.all { it.isSelect } ?: false } ?: false
                } ?: false
            }

            else -> {
                viewModel.priceAlertListLiveData.value?.getOrNull(position - 1)?.list?.all {
                    it.list?.all { it.isSelect } ?: false
                } ?: false
            }

        }
        setSelectIcon(isSelect)
    }

    /**
     * Counts selected alerts in the same scope as refreshSelectIcon, letting ifNull stand in at
     * each missing level. For tab 0 with two groups holding 2 and 1 selected alerts, the label
     * ends in "(3)".
     */
    private fun refreshDeleteCount(position: Int) {
        if (viewModel.isEditLiveData.value != true) return

        val count = when(position) {
            0 -> {
                viewModel.priceAlertListLiveData.value?.sumOf {
                    it.list?.sumOf {
                        it.list?.count { it.isSelect }.ifNull()
                    }.ifNull()
                }.ifNull()
            }

            else -> {
                viewModel.priceAlertListLiveData.value?.getOrNull(position - 1)?.list?.sumOf {
                    it.list?.count { it.isSelect }.ifNull()
                }.ifNull()
            }
        }
        // This exact format matters because the delete click handler compares against the "(0)"
        // form to skip the dialog.
        binding.deleteText.text = getString(R.string.delete) + "(${count})"
    }

    /**
     * The icon on selectAllText is the only record of the select-all state; other code reads the
     * start drawable and compares it with unselectedIcon.
     */
    private fun setSelectIcon(isSelect: Boolean) {
        if (isSelect) {
            binding.selectAllText.setCompoundDrawablesRelative(selectedIcon, null, null, null)
        } else {
            binding.selectAllText.setCompoundDrawablesRelative(unselectedIcon, null, null, null)
        }
    }

    // Applies the select-all icon state to every alert shown on the current tab
    private fun updateSelectState() {
        if (binding.viewPager.currentItem == 0) {
            // map is used only for its side effect: each alert's isSelect becomes true when the
            // start drawable is not unselectedIcon.
            viewModel.priceAlertListLiveData.value?.flatMap { it.list ?: emptyList() }?.flatMap { it.list ?: emptyList() }?.map { it.isSelect = binding.selectAllText.compoundDrawablesRelative.getOrNull(0) != unselectedIcon }
        } else {
            viewModel.priceAlertListLiveData.value?.getOrNull(binding.viewPager.currentItem - 1)?.list?.flatMap { it.list ?: emptyList() }?.map { it.isSelect = binding.selectAllText.compoundDrawablesRelative.getOrNull(0) != unselectedIcon }
        }
        // The event flow collector below reacts to this string by refreshing the icon and count.
        viewModel.sendEvent("select")
    }

    override fun initView() {
        // The listener is attached before the stub is made visible, since making a ViewStub
        // visible inflates it and the hint must be set during that inflation.
        binding.emptyStub.setOnInflateListener { _, view ->
            val emptyBinding = HistoryNoDataStubBinding.bind(view)
            emptyBinding.hintView.setHintMessage(getString(R.string.no_alert))
        }
        binding.emptyStub.visibility = View.VISIBLE
        SensorsTracker.track("PriceAlertPage_View")
    }

    private fun createObserver() {
        viewModel.isEditLiveData.observe(this) {
            if (it == true) {
                binding.header.setEndTextValue(getString(R.string.done))
                binding.bottomBar.visibility = View.VISIBLE
                refreshSelectIcon(binding.viewPager.currentItem)
                refreshDeleteCount(binding.viewPager.currentItem)
                SensorsTracker.track("PriceAlertPage_ManageBtn_Click")
            } else {
                binding.header.setEndTextValue(getString(R.string.manage))
                // The manage button stays hidden when there are no alerts to edit.
                binding.header.setEndTextVisible(!viewModel.priceAlertListLiveData.value.isNullOrEmpty())
                binding.bottomBar.visibility = View.GONE
            }
        }
        viewModel.priceAlertListLiveData.observe(this) {
            if (!it.isNullOrEmpty()) {
                binding.header.setEndTextValue(getString(R.string.manage))
                binding.header.setEndTextVisible(true)
                binding.emptyStub.visibility = View.GONE
                binding.content.visibility = View.VISIBLE

                val oldList = viewModel.oldData
                // Ids are compared as sets in both directions, so reordering or changed fields
                // with the same ids do not rebuild the tabs.
                val newList = it.flatMap { it.list ?: emptyList() }.flatMap { it.list ?: emptyList() }.map { it.id }
                // Tabs are rebuilt when the set of alert ids has changed or the pager has no tabs yet
                if (oldList == null || binding.viewPager.adapter == null || !oldList.containsAll(newList) || !newList.containsAll(oldList)) {
                    val tabNames = mutableListOf<String>().apply {
                        it.forEach {
                            val groupName = ShareMarketManager.translateCategory(this@PriceAlertsManageActivityMain, it.groupName.ifNull())
                            val groupCount = it.list?.sumOf { it.list?.size ?: 0 }
                            add("${groupName} (${groupCount})")
                        }

                        // The "All" tab is inserted at index 0 after the group tabs are added.
                        // Groups of 3 and 2 alerts give "All (5)", then one tab ending "(3)" and
                        // one ending "(2)".
                        add(0, getString(R.string.all) + " (${it.flatMap { it.list ?: emptyList() }.flatMap { it.list ?: emptyList() }.size})")
                    }
                    // Each fragment receives its tab index as a string, matching the 0 = all, n =
                    // group n-1 mapping.
                    val fragments = tabNames.mapIndexed { index, _ -> PriceAlertsFragment.newInstance(index.toString()) }.toMutableList()

                    TabHelper.setupViewPager(
                        binding.viewPager,
                        fragments = fragments,
                        titles = tabNames,
                        fragmentManager = supportFragmentManager,
                        lifecycleOwner = this
                    )
                    binding.indicator.indicatorWithViewPager(
                        binding.viewPager, tabNames, IndicatorStyle.LINE_INDICATOR, onTabSelected = { index ->
                            refreshSelectIcon(index)
                            refreshDeleteCount(index)
                            viewModel.sendEvent(DataEvent(binding.viewPager.currentItem.toString()))
                        })
                    // Every page is kept alive off screen, one page per tab.
                    binding.viewPager.offscreenPageLimit = fragments.size

                    refreshSelectIcon(binding.viewPager.currentItem)
                    refreshDeleteCount(binding.viewPager.currentItem)
                    viewModel.sendEvent(DataEvent(binding.viewPager.currentItem.toString()))

                    viewModel.updatePrice()
                    // oldData is stored last, so the next emission is compared against the ids
                    // these tabs were built from.
                    viewModel.oldData = newList
                }

            } else {
                binding.emptyStub.visibility = View.VISIBLE
                binding.content.visibility = View.GONE
                // Leaving edit mode here also makes the edit observer hide the bottom bar.
                viewModel.isEditLiveData.value = false
                binding.header.setEndTextVisible(false)
            }
        }

        lifecycleScope.launch {
            // collectLatest cancels any unfinished refresh when a newer event arrives.
            viewModel.eventFlow.collectLatest {
                if (it == "select") {
                    refreshSelectIcon(binding.viewPager.currentItem)
                    refreshDeleteCount(binding.viewPager.currentItem)
                }
            }
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        createObserver()
        binding.header.setEndTextClickListener {
            if (!viewModel.priceAlertListLiveData.value.isNullOrEmpty()) {
                // A null edit state counts as off, so the first click turns edit mode on.
                viewModel.isEditLiveData.value = viewModel.isEditLiveData.value != true
            }
        }
        binding.selectAllText.setOnClickListener {
            // Flips the icon first; updateSelectState then reads the new icon to decide each
            // alert's isSelect.
            setSelectIcon(binding.selectAllText.compoundDrawablesRelative.getOrNull(0) == unselectedIcon)
            updateSelectState()
            refreshDeleteCount(binding.viewPager.currentItem)
        }
        binding.deleteText.clickNoRepeat {
            if (binding.deleteText.text == getString(R.string.delete) + "(0)") return@clickNoRepeat
            CenterActionDialog.CenterActionDialogBuilder(this@PriceAlertsManageActivityMain).setTitle(getString(R.string.delete_alert))
                .setStartText(getString(R.string.no))
                .setEndText(getString(R.string.yes))
                .setOnEndListener {
                    // The current tab position is passed, so what gets deleted depends on which
                    // tab is showing.
                    viewModel.deletePriceWarn(binding.viewPager.currentItem)
                }.build().show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Alerts are fetched on every resume, and the list observer rebuilds tabs only if the ids
        // changed.
        viewModel.getPriceWarn()
    }
}
