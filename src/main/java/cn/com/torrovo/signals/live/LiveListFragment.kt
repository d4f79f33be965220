/*
 * Shows a paged list of live streams in a pull-to-refresh RecyclerView and opens a live or replay
 * player screen for the chosen row. The list arrives as a Pair from a ViewModel shared with the
 * parent fragment: the flag says whether the load succeeded and the list is what the adapter
 * shows. Routing to a room happens in three ways: a tap on a row, a launch marker kept in
 * SpManager and checked after each successful load, and EventBus messages. EventBus registration
 * happens in onRestoreData and is undone in onDestroy.
 */
package cn.com.torrovo.signals.live

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.data.discover.Row
import cn.com.torrovo.signals.stsignal.LiveEventData
import cn.com.torrovo.signals.viewModel.LiveListViewModel
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.AnalyticsTracker
import org.greenrobot.eventbus.EventBus
import unnamed.ListUtils
import unnamed.LiveListAdapter
import unnamed.LiveListBinding
import unnamed.LogUtil
import unnamed.SensorsTracker
import unnamed.StringUtils
import org.greenrobot.eventbus.Subscribe
import unnamed.ToastUtils

/**
 * 直播列表页面Fragment
 */
class LiveListFragment : BaseMvvmBindingFragment<LiveListBinding>() {

    // 与父Fragment共享ViewModel
    private val viewModelLazy: Lazy<LiveListViewModel> = viewModels({ requireParentFragment() })
    /**
     * Scoped to the parent fragment, so every child fragment under the same parent reads and
     * writes the same list state.
     */
    private val viewModel: LiveListViewModel get() = viewModelLazy.value

    // 适配器
    private val adapterLazy = lazy { LiveListAdapter() }
    /**
     * The adapter lives as long as the fragment, so a recreated view gets the same adapter
     * instance attached again.
     */
    private val adapter: LiveListAdapter get() = adapterLazy.value

    override fun initListener() {
        super.initListener()

        // 监听直播列表列表数据变化
        viewModel.dataListTotalLiveData
            .observe(viewLifecycleOwner) { pairData ->

                LogUtil.log(
                    "LiveListFragment",
                    "dataListTotalLiveData 接收数据:" + pairData.second.size
                )

                // The Boolean in the pair is the success flag. The list is shown only on success,
                // but the empty view follows the list size in both branches.
                var dataList: ArrayList<Row> = pairData.second
                val dataListNullOrEmpty = dataList.isEmpty()
                if(pairData.first){
                    // 更新直播列表列表数据
                    adapter.submitList(pairData.second)
                    // Both loaders are finished because the same callback answers both a
                    // pull-to-refresh and a load-more.
                    binding.refreshLayout.finishRefresh()
                    binding.refreshLayout.finishLoadMore()
                    // 是否可以加载更多
                    binding.refreshLayout.setEnableLoadMore(viewModel.canLoadMore())
                    // 自动打开直播
                    openFirstLiveIfNeeded()
                    // This must run after openFirstLiveIfNeeded. That call clears the stored
                    // marker when it holds the firebase tag, so a pending id is posted only when
                    // the stored value parses as a Long. For example, a stored value of 12345
                    // posts LiveEventData(12345, 2, 0), and the value is then cleared.
                    dispatchPendingLiveEvent()

                    binding.recyclerView.visibility = if(dataListNullOrEmpty) View.GONE else View.VISIBLE
                    binding.emptyView.visibility = if(dataListNullOrEmpty) View.VISIBLE else View.GONE
                }else{
                    // Passing false ends the refresh and load-more animations in their failed
                    // state and leaves the adapter's current rows as they are.
                    binding.refreshLayout.finishRefresh(false)
                    binding.refreshLayout.finishLoadMore(false)

                    binding.recyclerView.visibility = if(dataListNullOrEmpty) View.GONE else View.VISIBLE
                    binding.emptyView.visibility = if(dataListNullOrEmpty) View.VISIBLE else View.GONE
                }

                // Paired with the show() in initView, this hides the loading indicator after the
                // first result, whether or not it succeeded.
                binding.loadingView.hide()
            }
    }

    override fun initData() {
        // 初始化数据
        viewModel.refreshLiveList()
    }

    /**
     * Registration is guarded because this hook may run more than once during the fragment's life,
     * and EventBus rejects a second registration of the same subscriber.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun initView() {
        binding.loadingView.show()
        // 设置RecyclerView
        setupRecyclerView()
        binding.emptyView.setHintMessage(getString(R.string.no_live_broadcast))
    }

    /**
     * 处理未完成的直播事件
     */
    private fun dispatchPendingLiveEvent() {
        // 如果有未处理的直播事件，则通过EventBus发送
        val pendingLiveId = SpManager.getLivestream("").toLongOrNull()
        // A stored value that is not numeric, such as the firebase marker, gives null here, and
        // nothing is posted.
        if (pendingLiveId != null) {
            EventBus.getDefault().post(LiveEventData(pendingLiveId, 2,0))
        }
        // 清除SP中的直播数据
        SpManager.setLivestream("")
    }

    // 从firebase打开
    private fun openFirstLiveIfNeeded() {
        // The marker is cleared before the list is read, so the auto-open happens at most once for
        // each stored marker.
        if (isFirebaseSource()) {
            //清除来源标记
            SpManager.setLivestream("")
            //查找首个live
           val pairData = viewModel.dataListTotalLiveData.value
            // getOrNull keeps an empty list from throwing. Only a first row that is live right now
            // (liveStatus 1) opens the player.
            val firstLiveData = pairData?.second?.let { ListUtils.getOrNull(it, 0) }

            if(firstLiveData != null && firstLiveData.liveStatus == 1) {
                openLivePlayer(firstLiveData)
            }
        }
    }

    private fun isFirebaseSource(): Boolean = SpManager.getLivestream("").contains("firebase")
    /**
     * 设置RecyclerView
     */
    private fun setupRecyclerView() {
        // 设置适配器
        if (binding.recyclerView.adapter != null) binding.recyclerView.adapter = null
        // Reassigning the layout manager and adapter on each view creation binds the retained
        // adapter to the new RecyclerView.
        binding.recyclerView.layoutManager = WrapContentLinearLayoutManager(activity);
        binding.recyclerView.adapter = adapter
        binding.recyclerView.isNestedScrollingEnabled = false;

        // 设置Item点击事件
        adapter.setOnItemClickListener(object : LiveListAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val pairValue = viewModel.dataListTotalLiveData.value
                val dataList = pairValue?.second
                // The row is looked up again from the LiveData value by position, so the tap acts
                // on the latest list even if the adapter is still showing an older one.
                val item = if (pairValue != null && dataList != null) {
                    ListUtils.getOrNull(dataList, position)
                } else {
                    null
                }

                // Upcoming rows (liveStatus 0) get only a toast. Any other status, or a missing
                // row, goes to openLivePlayer.
                if (item == null || item.liveStatus != 0) {
                    openLivePlayer(item)
                }
                if(item != null && item.liveStatus == 0) {
                    ToastUtils.showToast(getString(R.string.upcoming_webinar))
                }

                // Tracking runs for every tap, upcoming rows included. Live rows report
                // playbackUrl and all other rows report recRoadcastUrl.
                if(item != null && item.liveStatus == 1) {
                    trackClickEvent(StringUtils.ifNull(item?.id).toString(),position,StringUtils.ifNull(item?.playbackUrl))
                    return
                }
                trackClickEvent(StringUtils.ifNull(item?.id).toString(),position,StringUtils.ifNull(item?.recRoadcastUrl))
            }
        });

        // 下拉刷新回调
        binding.refreshLayout.setOnRefreshListener { _ ->
            viewModel.refreshLiveList()
        }
        // 加载更多回调
        binding.refreshLayout.setOnLoadMoreListener { _ ->
            viewModel.loadMoreLiveList()
        }

    }

        /**
         * Handles requests to open a room. Only DataEvent values with this tag that carry a
         * LiveEventData of type 2 are handled, and nothing happens while the list is empty.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onDataEvent(event: DataEvent) {
            if(event.tag == "main_show_signals_item_live_room") {
                val eventData = event.data as? LiveEventData ?: return
                if (eventData.type != 2) return
                val pairData = viewModel.dataListTotalLiveData.value
                var dataList: ArrayList<Row> = pairData?.let { it.second } ?: arrayListOf()
                if(dataList.isNullOrEmpty()) return

                // When isInner is non-zero, the liveId is ignored and the first row that is live
                // and not of itemType 3 is opened.
                if(eventData.isInner!=0){
                    for(liveData in dataList){
                        if ( liveData.itemType != 3) {
                            if (liveData.liveStatus == 1) {
                                openLivePlayer(liveData)
                                return
                            }
                        }
                    }
                    return
                }
                // Otherwise the event's liveId is matched against each row. A match that is
                // upcoming shows a "stay tuned" toast and stops. A match in any other state opens
                // the player. The "over" toast appears only when no row matched.
                var isOpenLiveId = false
                for((index,liveData) in dataList.withIndex()) {
                    if ( liveData.itemType != 3) {
                        if (liveData.id == eventData.liveId) {
                            if (liveData.liveStatus == 0) {
                                ToastUtils.showToast(getString(R.string.the_live_streaming_please_stay_tuned))
                                return
                            }
                            openLivePlayer(dataList.get(index))
                            isOpenLiveId = true
                        }
                    }
                }
                if (!isOpenLiveId) {
                    ToastUtils.showToast(getString(R.string.live_streaming_is_over))
                    return
                }

            }


        }

    /**
     * Removes the registration made in onRestoreData, so the bus stops delivering to a destroyed
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * This subscriber receives plain String posts. A "live_room_exit" message reloads the list
     * from the first page so that statuses changed in the room are shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(tag: String) {
        when (tag) {
            "live_room_exit" -> {
                viewModel.refreshLiveList()
            }
        }
    }

    /**
     * Chooses the screen by liveStatus. A value of 1 opens the live room, 0 does nothing, and any
     * other value (including a null row or a null status) opens the replay player with
     * recRoadcastUrl as playbackUrl. Numeric fields go into the Bundle only when they are
     * non-null, so the receiving screen has to allow for missing keys.
     */
    fun openLivePlayer(mLiveData: Row?) {
        when (mLiveData?.liveStatus) {
            1 -> {
                // 直播中：跳转直播间
                val bundle = Bundle().apply {
                    // Ids are stored as Long under fixed keys, which the player activity must read
                    // with the same names and types.
                    mLiveData.id?.let { putLong("channelId", it.toLong()) }
                    mLiveData.roomId?.let { putLong("roomId", it.toLong()) }
                    putString("roomArn", mLiveData.roomArn)
                    putString("messageNode", mLiveData.messageNode)
                    if (mLiveData.liveStatus != 1) {
                        putString("playbackUrl", mLiveData.recRoadcastUrl)
                    } else {
                        putString("playbackUrl", mLiveData.playbackUrl)
                        AnalyticsTracker.logEvent("livestream_spotlight_click_button")
                    }
                    mLiveData.liveStatus?.let { putInt("liveStatus", it) }
                    mLiveData.virtualCount?.let { putLong("virtualCount", it.toLong()) }
                    putString("shareContent", mLiveData.shareContent)
                    mLiveData.virtualLikeCount?.let { putLong("virtualLikeCount", it.toLong()) }
                    putString("channel", mLiveData.channel)
                    mLiveData.width?.let { putDouble("width", it) }
                    mLiveData.height?.let { putDouble("height", it) }
                }
                openActivity(NewLivingPlayerActivity::class.java, bundle)
            }
            0 -> {
                //预告：不处理
            }
            else -> {
                // 沒有直播状态：跳转回看
                val bundle = Bundle().apply {
                    // With a null row, every safe call here is skipped or stores null, so the
                    // replay screen opens with a Bundle that holds only null strings.
                    mLiveData?.id?.let { putLong("channelId", it.toLong()) }
                    mLiveData?.roomId?.let { putLong("roomId", it.toLong()) }
                    putString("roomArn", mLiveData?.roomArn)
                    putString("messageNode", mLiveData?.messageNode)
                    if (mLiveData?.liveStatus != 1) {
                        putString("playbackUrl", mLiveData?.recRoadcastUrl)
                    } else {
                        putString("playbackUrl", mLiveData?.playbackUrl)
                        AnalyticsTracker.logEvent("livestream_spotlight_click_button")
                    }
                    mLiveData?.liveStatus?.let { putInt("liveStatus", it) }
                    mLiveData?.virtualCount?.let { putLong("virtualCount", it.toLong()) }
                    mLiveData?.shareContent?.let { putString("shareContent", it) }
                    mLiveData?.virtualLikeCount?.let { putLong("virtualLikeCount", it.toLong()) }
                    putString("channel", mLiveData?.channel)
                    mLiveData?.width?.let { putDouble("width", it) }
                    mLiveData?.height?.let { putDouble("height", it) }
                }
                openActivity(NewHistoryPlayerActivity::class.java, bundle)
            }
        }
    }


    /**
     * Builds the analytics payload for a list click. The module and tab fields are sent blank.
     * mkt_rank is one-based, so the first row (position 0) is sent as rank 1.
     */
    private fun trackClickEvent(mktId: String, mktPos: Int,targetUrl:String) {
        val properties = JSONObject()
        properties.put("belong_tab_name", "")
        properties.put("module_id", "")
        properties.put("module_name", "")
        properties.put("module_rank", "")
        properties.put("mkt_id", mktId)
        properties.put("mkt_name", "")
        properties.put("mkt_rank", mktPos + 1)
        properties.put("target_url", targetUrl)
        SensorsTracker.track("App_DiscoverPage_Click", properties)
    }
}
