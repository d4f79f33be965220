package cn.com.torrovo.page.notice.viewmodel

import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.msg.MsgInAppTypeData
import unnamed.ApiClient
import org.greenrobot.eventbus.EventBus
import unnamed.ResourceHelper
import unnamed.UserSession
import unnamed.requestNetWithLoading
import unnamed.showToast
import unnamed.toIntSafe

class NoticeViewModel() : BaseViewModel() {

    companion object {
        //已读
        const val EVENT_READ = "READ"
        //全部已读
        const val EVENT_READ_ALL = "READ_ALL"
        //展示
        const val EVENT_SHOW = "SHOW"

        /**
         * 平台公告
         */
        const val TYPE_ANNOUNCEMENT = "ANNOUNCEMENT"

        /**
         * 交易信号
         */
        const val TYPE_TRADE = "TRADE"

        /**
         * 资金变更
         */
        const val TYPE_ACCOUNT = "ACCOUNT"

        /**
         * 跟单
         */
        const val TYPE_COPY_TRADING = "COPY_TRADING"

        /**
         * 价格提示
         */
        const val TYPE_PRICE_ALERT = "PRICE_ALERT"

        /**
         * 新闻
         */
        const val TYPE_NEWS_EVENTS = "NEWS_EVENTS"


    }

    init {
        msgInAppTypeApi()
    }

    /**
     * Built once on first use, so isCopyTradingOpen at that moment decides whether the copy
     * trading tab is present.
     */
    val titleList by lazy {
        val list = mutableListOf<MsgInAppTypeData.Obj>()
        list.add(
            MsgInAppTypeData.Obj(
                TYPE_ANNOUNCEMENT,
                name = ResourceHelper.getString(R.string.announcements)
            )
        )
        list.add(MsgInAppTypeData.Obj(TYPE_TRADE, name = ResourceHelper.getString(R.string.signal_trade)))
        if (UserSession.isStAccount()){
            list.add(
                MsgInAppTypeData.Obj(
                    TYPE_COPY_TRADING,
                    name = ResourceHelper.getString(R.string.copy_trading)
                )
            )
        }

        list.add(
            MsgInAppTypeData.Obj(
                TYPE_PRICE_ALERT,
                name = ResourceHelper.getString(R.string.price_alerts)
            )
        )
        list.add(
            MsgInAppTypeData.Obj(
                TYPE_ACCOUNT,
                name = ResourceHelper.getString(R.string.account)
            )
        )

        // Country codes "1" and "13" get the news label instead of news_events; the type code
        // stays TYPE_NEWS_EVENTS either way.
        if (SpManager.getCountryCode() != "1" && SpManager.getCountryCode() != "13") {
            list.add(
                MsgInAppTypeData.Obj(
                    TYPE_NEWS_EVENTS,
                    name = ResourceHelper.getString(R.string.news_events)
                )
            )
        } else {
            list.add(
                MsgInAppTypeData.Obj(
                    TYPE_NEWS_EVENTS,
                    name = ResourceHelper.getString(R.string.news)
                )
            )
        }
        list
    }


    var unReadNoticeCount = 0

    /**
     * 获取消息统计数据
     */
    fun msgInAppTypeApi() {
        requestNetWithLoading({
            ApiClient.networkApi().listInAppMessageTypes(UserSession.getAccountId())
        }, success = { response ->
            if (response.isSuccess) {
                val data = response.data?.obj
                // Server counts are copied onto the tab with the same code. Types with no matching
                // tab still add to the unread total and still raise EVENT_SHOW.
                data?.let { its ->
                    its.forEach { item ->
                        // 更新数量
                        titleList.firstOrNull {
                            item?.code == it.code
                        }?.count = item?.count
                        // Only non-zero counts add to the total and send EVENT_SHOW carrying that
                        // type.
                        if (item?.count.toIntSafe(0) != 0) {
                            unReadNoticeCount += item?.count.toIntSafe(0)
                            sendEvent(DataEvent(EVENT_SHOW, item))
                        }
                    }

                }
                // The red point is stored and broadcast in both directions, so listeners follow
                // the current total.
                if (unReadNoticeCount > 0) {
                    SpManager.setRedPointState(true)
                    EventBus.getDefault().post("point_remind_msg_show")
                } else {
                    SpManager.setRedPointState(false)
                    EventBus.getDefault().post("point_remind_msg_hide")
                }
            } else {
                response.message().showToast()
            }
        })
    }


    /**
     * 全部标记已读
     */
    fun msgInAppReadAllApi() {
        requestNetWithLoading({
            ApiClient.networkApi().readAllInAppMessages(UserSession.getAccountId())
        }, success = { response ->
            if (response.isSuccess) {
                // Per-tab counts in titleList are left as they were; only the total and the red
                // point are reset.
                unReadNoticeCount = 0
                SpManager.setRedPointState(false)
                EventBus.getDefault().post("point_remind_msg_hide")
                sendEvent(DataEvent(EVENT_READ_ALL))
            } else {
                response.message().showToast()
            }
        }, showLoading = true)
    }

}
