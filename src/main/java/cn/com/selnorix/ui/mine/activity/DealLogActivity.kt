/*
 * Shows deal log entries for a chosen date and lets the user start a load through the view model.
 * Picking a date in the popup refills viewModel.logList from DealLogManager and updates the date
 * text. The tvNext button and a granted permission result both end in showLoading followed by
 * viewModel.loadLogs. The logs observer hides loading, then shows either the response message or a
 * dialog that closes the screen.
 */
package cn.com.selnorix.ui.mine.activity

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.data.account.UserLogsData
import java.util.Date
import unnamed.ActivityDealLogBinding
import unnamed.DateBounds
import unnamed.DateFormatter
import unnamed.DealLogAdapter
import unnamed.DealLogManager
import unnamed.DealLogPopup
import unnamed.DealLogViewModel
import unnamed.PermissionHelper
import unnamed.ToastUtils
import unnamed.setWindowAlpha

class DealLogActivity : BaseActivity() {

    private val binding by lazy { ActivityDealLogBinding.inflate(layoutInflater) }
    private val viewModel by viewModels<DealLogViewModel>()
    private val popup by lazy { DealLogPopup(this) }
    /**
     * Null until initView builds it over viewModel.logList; the popup handler uses a safe call, so
     * no change notification is sent while it is still null.
     */
    private var adapter: DealLogAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun initListener() {
        super.initListener()
        binding.apply {
            titleBar.ivLeft.setOnClickListener(this@DealLogActivity)
            tvTime.setOnClickListener(this@DealLogActivity)
            ivSelectTime.setOnClickListener(this@DealLogActivity)
            tvNext.setOnClickListener(this@DealLogActivity)
            // Neither load more nor refresh fetches data here; each only ends its indicator after
            // 500 ms, and refresh also re-enables load more.
            refreshLayout.setOnLoadMoreListener {
                binding.refreshLayout.finishLoadMore(500)
            }
            refreshLayout.setOnRefreshListener {
                binding.refreshLayout.finishRefresh(500)
                binding.refreshLayout.setEnableLoadMore(true)
            }
            // Restores window alpha to 1 when the popup closes, undoing the 0.2 set in onClick
            // when it opened.
            popup.setOnDismissListener { setWindowAlpha(this@DealLogActivity, 1f) }
            popup.setOnPopClickListener(object : DealLogPopup.OnPopClickListener {
                override fun onPopClick(s: String) {
                    // The list is cleared and refilled in place rather than replaced, then the
                    // adapter is told the whole data set changed; the cast throws
                    // ClassCastException if getLogList returns a list that is not an ArrayList.
                    viewModel.logList.clear()
                    viewModel.logList.addAll(DealLogManager.getInstance().getLogList(s) as ArrayList)
                    adapter?.notifyDataSetChanged()
                    tvTime.setText(DateFormatter.instance().format(s))
                    // The view model gets the same raw selection s that was formatted for tvTime.
                    viewModel.updateDate(s)
                }
            })
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 85 is handled. One denied result shows the settings hint and stops; if
        // every result is granted, or grantResults is empty so the loop never runs, loading
        // starts.
        if (requestCode == 85) {
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.show(getString(R.string.please_give_us_settings))
                    return
                }
            }
            showLoading()
            viewModel.loadLogs()
        }
    }

    override fun initView() {
        super.initView()
        binding.titleBar.tvTitle.text = getString(R.string.account_activity)

        //设置当前时间
        binding.tvTime.text = DateBounds.formatDate(Date(System.currentTimeMillis()))

        binding.recyclerView.layoutManager = LinearLayoutManager(this)

        //创建适配器
        adapter = DealLogAdapter(this, viewModel.logList)
        binding.recyclerView.adapter = adapter

        // 观察查询结果
        viewModel.logs.observe(this) { result ->
            hideLoading()
            // A failure hides loading and returns without showing any message.
            result.onFailure {
                return@observe
            }.onSuccess { bean ->
                // 成功返回数据
                val logData = bean as UserLogsData? ?: return@observe
                // Any resultCode other than "V00000" shows msgInfo as a toast; only "V00000"
                // reaches the dialog, whose single confirm button finishes the activity.
                if ("V00000" != logData.resultCode) {
                    ToastUtils.show(logData.msgInfo)
                    return@observe
                }
                GenericDialog.Builder()
                    .setDetailString(getString(R.string.successful_submission))
                    .setOneButton(true)
                    .setOneButtonString(getString(R.string.confirm))
                    .setOneButtonClick {
                        finish()
                    }
                    .show(this)
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ivLeft -> {
                finish()
            }

            R.id.tvTime,
            R.id.ivSelectTime -> {
                // Both the date text and its icon open the popup at bottom centre and set window
                // alpha to 0.2.
                popup.showAtLocation(binding.root, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                setWindowAlpha(this, 0.2f)
            }

            R.id.tvNext -> {
                checkPermissionAndLoad()
            }
        }
    }

    /**
     * With the required permissions already held it shows loading and loads; otherwise it returns
     * without loading, and loading can then start only from onRequestPermissionsResult with code
     * 85.
     */
    private fun checkPermissionAndLoad() {
        if (PermissionHelper.hasPermission(this, PermissionHelper.requiredPermissions())) {
            showLoading()
            viewModel.loadLogs()
        }
    }
}
