/*
 * Shows one day's stored log entries in a list and uploads them through AccountActivityViewModel.
 * initView fills the header date, binds the adapter to the view model's dataList and starts
 * observing upload results. onAfterInit then wires clicks, the refresh callbacks and the date
 * popup. Picking a date in the popup refills the shared list in place and stores that date in
 * likeDateStr, which the upload reads. Tapping next starts the upload, and a value arriving on
 * addLogLiveData opens a dialog whose button closes the screen.
 */
package cn.com.torrovo.ui.mine.activity

import android.view.Gravity
import android.view.View
import android.widget.TextView
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.data.account.UserLogsData
import cn.com.torrovo.ui.mine.viewmodel.AccountActivityViewModel
import cn.com.torrovo.widget.dialog.CenterActionDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import unnamed.AccountLogAdapter
import unnamed.ActivityAccountActivityBinding
import unnamed.DateFormatHelper
import unnamed.DensityUtil
import unnamed.DividerItemDecoration
import unnamed.UserLogStore
import unnamed.LogPopupWindow
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ThemeUtils
import unnamed.UserLogItem

open class AccountActivityActivityMain<VB : ActivityAccountActivityBinding, VM : AccountActivityViewModel> : BaseMvvmActivity<VB, VM>() {

    /**
     * Stays null until initView builds it, which is why the popup callback reaches it with a safe
     * call.
     */
    var adapter: AccountLogAdapter? = null

    /**
     * onAfterInit sets the popup's listeners, so it is built there rather than on the first tap.
     */
    val popup: LogPopupWindow by lazy {
        createPopup()
    }

    private fun createPopup(): LogPopupWindow {
        return LogPopupWindow(this)
    }

    /**
     * Only ends the refresh animation after 100 ms; no entries are reloaded.
     */
    private fun onRefresh(it: RefreshLayout) {
        binding.refreshLayout.finishRefresh(100)
    }

    /**
     * Ends loading after 100 ms and marks the list as having no more data, since every entry for a
     * day is loaded at once.
     */
    private fun onLoadMore(it: RefreshLayout) {
        binding.refreshLayout.finishLoadMore(100)
        binding.refreshLayout.setNoMoreData(true)
    }

    /**
     * Undoes the 0.2 window alpha set when the popup was shown.
     */
    private fun onPopupDismiss() {
        DensityUtil.setWindowAlpha(this, 1f)
    }

    private fun observeAddLog() {
        // Bound to this activity's lifecycle; every upload result posted by the view model opens
        // the success dialog.
        viewModel.addLogLiveData.observe(this) { t ->
            showSubmitSuccessDialog(t)
        }
    }

    private fun showSubmitSuccessDialog(about: UserLogsData) {
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setContent(getString(R.string.successful_submission))
            .setSingleButton(true)
            .setSingleButtonText(getString(R.string.confirm))
            .setOnSingleButtonListener {
                finishOnConfirm(it)
            }
            .build().show()
    }

    /**
     * The clicked view is ignored; pressing the dialog's button simply closes the screen.
     */
    private fun finishOnConfirm(view: TextView) {
        finish()
    }

    override fun initView() {
        binding.tvTime.text = viewModel.getTopTime()
        binding.recyclerView.layoutManager = WrapContentLinearLayoutManager(this)
        // Receives the view model's own list instance, so clearing and refilling that list in
        // place and then notifying is enough to redraw the rows.
        adapter = AccountLogAdapter(this, viewModel.dataList)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(
                DensityUtil.dp2px(0.5),
                color = ThemeUtils.getAttrColor(this, R.attr.color_c1f1e1e1e_c1fffffff)
            )
        )
        observeAddLog()
    }

    /**
     * The view model's request also passes showLoading = true.
     */
    fun submitLog() {
        showLoading()
        viewModel.userLogsAddLog()
    }

    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.tvTime,
            R.id.ivSelectTime -> {
                // The popup is anchored at the bottom centre and the window is dimmed;
                // onPopupDismiss restores the alpha.
                popup.showAtLocation(binding.root, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                DensityUtil.setWindowAlpha(this, 0.2f)
            }
            R.id.tvNext -> submitLog()
        }
        // Tracking runs for every click, including ids that match no branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.tvTime.setOnClickListener(this)
        binding.tvNext.setOnClickListener(this)
        binding.ivSelectTime.setOnClickListener(this)
        binding.refreshLayout.setOnRefreshListener { onRefresh(it) }
        binding.refreshLayout.setOnLoadMoreListener { onLoadMore(it) }
        popup.setOnDismissListener { onPopupDismiss() }
        popup.setOnPopClickListener(object : LogPopupWindow.OnPopClickListener {
            override fun onPopClick(date: String) {
                // The list is cleared and refilled rather than replaced because the adapter holds
                // this same instance.
                viewModel.dataList.clear()
                viewModel.dataList.addAll(UserLogStore.getDefault().get(date) as ArrayList<UserLogItem>)
                adapter?.notifyDataSetChanged()
                binding.tvTime.text = DateFormatHelper.getInstance().formatDisplay(date)
                // The raw date string is kept so the next upload collects entries for this date
                // instead of today.
                viewModel.likeDateStr = date
            }
        })
    }
}
