/*
 * Shows a one-day economic calendar list inside a parent fragment, and shares the parent's view
 * model so the query date, importance and area code live there. initView attaches the adapter and
 * divider, initListener binds the view model's list LiveData to the adapter and refresh layout,
 * initData shows today's date and loads, and onAfterInit wires refresh, the filter screen, the
 * date picker and row clicks. Filter results and picked dates change view model fields and then
 * reload the list. EventBus messages sync reminder flags or trigger reloads; the fragment
 * registers in onRestoreData and unregisters in onDestroy.
 */
package cn.com.torrovo.signals.fragment

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.widget.DatePicker
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.signals.activity.EconomicCalendarActivity
import cn.com.torrovo.signals.activity.FiltersActivity
import cn.com.torrovo.signals.viewModel.EconomyCalendarViewModel
import cn.com.torrovo.widget.NoDataView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.ThemeUtils
import unnamed.DateFormatter
import unnamed.DividerItemDecoration
import unnamed.EconomyCalendarAdapter
import unnamed.EconomyCalendarBinding
import unnamed.SensorsTracker
import unnamed.UserSession
import unnamed.dp2px
import unnamed.isMap
import unnamed.onItemClickThrottled
import unnamed.ifNull
import unnamed.recyclerViewBind
import unnamed.clickNoRepeat
import java.util.Calendar
import java.util.Date

class EconomyCalendarFragment : BaseMvvmBindingFragment<EconomyCalendarBinding>() {

    /**
     * Scoped to requireParentFragment, so every child fragment of the same parent gets this
     * instance; hosting the fragment directly in an activity makes requireParentFragment throw.
     */
    val viewModel by viewModels<EconomyCalendarViewModel>(
        ownerProducer = {requireParentFragment()}
    )

    /**
     * The empty view calls requireContext, so the first access must come after the fragment is
     * attached.
     */
    val adapter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        EconomyCalendarAdapter().apply {
            setEmptyView(NoDataView(requireContext()).apply { setHintMessage(getString(R.string.no_calendar)) })
        }
    }

    /**
     * Stays null until initData runs; showDatePicker falls back to the current time while it is
     * null.
     */
    private var selectedDate: Calendar? = null

    override fun initListener() {
        super.initListener()
        recyclerViewBind(viewModel.uiListLiveData, viewLifecycleOwner, adapter, binding.refreshLayout,onLoadComplete = {
            binding.loadingView.hide()
        })
    }

    override fun initData() {
        super.initData()
        // Only updates the stored date and label; viewModel.queryDate is not set here, so the
        // first query uses whatever value the view model already holds.
        setSelectedDate(Calendar.getInstance())
        viewModel.queryCalendarList()
    }

    var launcher: ActivityResultLauncher<Intent>? = null
    override fun onAfterInit() {
        super.onAfterInit()
        binding.refreshLayout.setEnableLoadMore(false)
        binding.refreshLayout.setOnRefreshListener {
            viewModel.queryCalendarList()
        }

        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
            if (it.resultCode == Activity.RESULT_OK) {
                // A missing extra falls back to "all" for either filter.
                viewModel.importance = it.data?.getStringExtra("importance") ?: "all"
                viewModel.areaCode = it.data?.getStringExtra("areaCode") ?: "all"
                // Fires the refresh listener, which reloads the list with the new filters.
                binding.refreshLayout.autoRefresh()

            }
        }

        binding.filterView.clickNoRepeat {
            // Passes the current filters so the filter screen opens with them preselected.
            launcher?.launch(FiltersActivity.createIntent(requireContext(), viewModel.areaCode, viewModel.importance))
        }

        binding.tvDate.clickNoRepeat {
            showDatePicker()
        }

        adapter.onItemClickThrottled { _, _, position ->
            val item = adapter.getItemOrNull(position)
            openActivity(EconomicCalendarActivity::class.java, bundleOf("calendar_id" to item?.dataId))
            // position is zero-based; trackDiscoverClick adds one, so the first row reports
            // mkt_rank 1.
            trackDiscoverClick(item?.dataId.ifNull(), position, "")
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.ivState) {
                // Guests are sent to login and the reminder flag is left unchanged.
                if (!UserSession.isLoggedIn()) {
                    openActivity(LoginActivity::class.java)
                } else {
                    val item = adapter.getItemOrNull(position)
                    val isRemind = item?.isRemind.ifNull()
                    // Only flags 0 and 1 are toggled; any other value leaves the row untouched.
                    if (isRemind in 0..1) {
                        if (item?.isRemind == 0) {
                            // The flag is flipped locally before the request, so the icon changes
                            // at once, for example 0 becomes 1 and setUpRemind runs.
                            adapter.data.getOrNull(position)?.isRemind = 1
                            viewModel.setUpRemind(item.dataId)
                        } else {
                            adapter.data.getOrNull(position)?.isRemind = 0
                            viewModel.cancelRemind(item?.dataId)
                        }
                        // The payload lets the adapter redraw just part of the row instead of
                        // rebinding it.
                        adapter.notifyItemChanged(position, "um_payload")
                    }
                }

            }
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        binding.loadingView.setup()
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(
                8.dp2px(), color = ThemeUtils.getAttrColor(requireContext(), R.attr.color_c0a1e1e1e_c0affffff)
            )
        )
    }



    // Syncs the reminder state of the matching list item
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(event: DataEvent) {
        if (event.tag == "change_economic_calendar_state") {
            if (!event.data.isMap) return
            // An event whose map has no dataId is ignored.
            val dataIdValue = (event.data as Map<*, *>)["dataId"] ?: return

            // A dataId that is not a String goes through ifNull instead of throwing.
            val dataId = runCatching { dataIdValue as String }.getOrNull().ifNull()
            // indexOfFirst returns -1 when no row matches, and getOrNull(-1) then yields null, so
            // no item is changed.
            val index = adapter.data.indexOfFirst { it.dataId == dataId }
            val item = adapter.data.getOrNull(index)
            // An isRemind value that is not an Int is replaced via ifNull.
            item?.isRemind = ((event.data as Map<*, *>)["isRemind"] as? Int).ifNull()
            adapter.notifyItemChanged(index, "um_payload")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(tag: String) {
        if (tag == "change_of_economic_calendar") {
            // Reloads with the date and filters already held in the view model.
            viewModel.queryCalendarList()
        }
    }

    private fun trackDiscoverClick(mktId: String, mktPos: Int, targetUrl: String) {
        SensorsTracker.track("App_DiscoverPage_Click", JSONObject().apply {
            put("belong_tab_name", "")
            put("module_id", "")
            put("module_name", "")
            put("module_rank", "")
            put("mkt_id", mktId)
            put("mkt_name", "")
            put("mkt_rank", mktPos + 1)
            put("target_url", targetUrl)
        })
    }

    private fun showDatePicker() {
        val today = Calendar.getInstance().apply { time = Date() }
        val initial = selectedDate ?: Calendar.getInstance()
        val year = initial.get(Calendar.YEAR)
        val month = initial.get(Calendar.MONTH)
        val day = initial.get(Calendar.DAY_OF_MONTH)
        // The listener writes into the `today` instance made for this dialog, replacing year,
        // month and day while keeping the current time of day; month is zero-based, so index 2 is
        // the third month.
        val dialog = DatePickerDialog(
            requireContext(),
            R.style.VFXDateDialogTheme,
            { _: DatePicker, selectedYear: Int, selectedMonth: Int, selectedDay: Int ->
                val selected = today.apply {
                    set(Calendar.YEAR, selectedYear)
                    set(Calendar.MONTH, selectedMonth)
                    set(Calendar.DAY_OF_MONTH, selectedDay)
                }
                // Formats as dd/MM/yyyy, then parses and reformats to yyyy-MM-dd, so day 5 of
                // month index 2 in year Y becomes 05/03/Y and then Y-03-05.
                val selectedDayText = DateFormatter.createFormat("dd/MM/yyyy").format(Date(selected.timeInMillis))
                viewModel.queryDate = DateFormatter.format(
                    DateFormatter.parse(selectedDayText, "dd/MM/yyyy"), "yyyy-MM-dd"
                )
                // Stored before the query so the next dialog opens on the chosen day.
                setSelectedDate(selected)
                viewModel.queryCalendarList()
            },
            year,
            month,
            day
        )
        dialog.show()
    }

    /**
     * Needs the binding to exist, since it writes the dd/MM/yyyy text into tvDate.
     */
    fun setSelectedDate(calendar: Calendar) {
        selectedDate = calendar
        val formattedDate = DateFormatter.format(calendar.time, "dd/MM/yyyy")
        binding.tvDate.text = formattedDate
    }

}
