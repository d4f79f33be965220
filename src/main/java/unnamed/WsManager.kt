/*
 * Routes text frames from a WsClient socket into app state and the UI, and builds the JSON frames
 * sent back over it. dispatchMessage reads each frame's messageType, key and data fields. It
 * handles market ticks, product and group changes, notices and leverage changes itself, and passes
 * every other type to parseTradeMessage. parseTradeMessage edits ShareMarketManager.orderList and
 * accountInfo in place. Many handled frames send their key back through sendMessageKey or
 * sendNoticesMsg, with a type code that depends on the branch. Results leave through EventBus
 * posts, ShareMarketManager updates, SpManager flags and banners from the show*Banner helpers.
 */
package unnamed

import org.greenrobot.eventbus.EventBus
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.event.TokenErrorData
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.WsEvent
import cn.com.torrovo.data.enums.EnumInitStep
import cn.com.torrovo.data.init.MarketsData
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.data.init.SocketDataBean
import cn.com.torrovo.data.init.SocketNotificationData
import cn.com.torrovo.data.init.WsSocketData
import cn.com.torrovo.util.GsonUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object WsManager {
    /**
     * Sends a JSON frame holding messageType and messageKey. Nothing is sent when the client is
     * null or the key is null or blank, so a frame without a key field (optString gives "") gets
     * no reply.
     */
    fun sendMessageKey(
        wsClient: WsClient?,
        messageKey: String?,
        messageType: String,
    ) {
        if (wsClient != null && !messageKey.isNullOrBlank()) {
            val paramMap = HashMap<String, Any>()
            paramMap["messageType"] = messageType
            paramMap["messageKey"] = messageKey
            if (LogUtil.isEnabled()) {
                LogUtil.d("WsManager", "---- WsManager ---- restoreWsMsg() ---- 发送数据 --- paramMap: ${GsonUtil.toJson(paramMap)}")
            }
            wsClient.sendText(GsonUtil.toJson(paramMap))
        }
    }

    /**
     * Like sendMessageKey, but sends a whole array of keys under "notices". It returns without
     * sending on a null client or a null or empty array. A non-empty array of blank strings is
     * still sent as it is.
     */
    fun sendNoticesMsg(
        wsClient: WsClient?,
        keyList: Array<String>?,
        messageType: String,
    ) {
        if (wsClient == null || keyList.isNullOrEmpty()) return
        val paramMap = HashMap<String, Any>()
        paramMap["messageType"] = messageType
        paramMap["notices"] = keyList
        if (LogUtil.isEnabled()) {
            LogUtil.d("WsManager", "---- WsManager ---- restoreWsNoticesMsg() ---- 发送数据 --- paramMap: ${GsonUtil.toJson(paramMap)}")
        }
        wsClient.sendText(GsonUtil.toJson(paramMap))
    }

    /**
     * Builds the frame with account, serverId, mobileType, compreType and userId. Unlike the other
     * senders, it sets no messageType. With a null client the map is still built and logged, but
     * nothing is sent.
     */
    fun sendUserParams(wsClient: WsClient?) {
        val paramMap = HashMap<String, Any>()
        // A logged-out user is sent an empty account string instead of having the key left out, so
        // the frame carries the same five fields in both cases.
        if (!AccountUtil.isLoggedIn()) {
            paramMap["account"] = ""
        } else {
            paramMap["account"] = AccountUtil.account()
        }
        paramMap["serverId"] = AccountUtil.serverId()
        paramMap["mobileType"] = ThemeHelper.getModel()
        paramMap["compreType"] = "1"
        paramMap["userId"] = AccountUtil.userId()
        if (LogUtil.isEnabled()) {
            LogUtil.d("WsManager", "---- WsManager ---- returnUserParams2() ---- 发送数据 ---- paramMap: ${GsonUtil.toJson(paramMap)}")
        }
        wsClient?.sendText(GsonUtil.toJson(paramMap))
    }

    /**
     * Sends the current locale tag from LocaleManager. With a null client the map is still built
     * and logged, but nothing is sent.
     */
    fun sendLanguageMsg(wsClient: WsClient?) {
        val paramMap = HashMap<String, Any>()
        paramMap["messageType"] = "23" //发送系统语言消息
        paramMap["language"] = LocaleManager.getLocaleTag()
        if (LogUtil.isEnabled()) {
            LogUtil.d("WsManager", "---- WsManager ---- restoreWsMsg2() ---- 发送数据 --- paramMap: ${GsonUtil.toJson(paramMap)}")
        }
        wsClient?.sendText(GsonUtil.toJson(paramMap))
    }

    /**
     * Entry point for each received text frame: it splits the frame into messageType, key and
     * data, then picks a branch by type. Codes not listed here, including all trade types, fall
     * through to parseTradeMessage.
     */
    fun dispatchMessage(wsClient: WsClient?, messageTxt: String?) {
        if (messageTxt.isNullOrBlank()) return
        // org.json throws JSONException for text that is not a JSON object. Nothing in this method
        // catches it, so the exception goes to the caller.
        val jsonObj = JSONObject(messageTxt)
        val messageType = jsonObj.optString("messageType")
        // optString returns an empty string when a field is missing, so dataText is never null
        // here and handlers see "" instead.
        val dataText = jsonObj.optString("data")
        when (messageType) {
            "0" -> handleMarketData(dataText)
            "1" -> {
                // Type "1" differs from "0" only in sending its key back with type "11" before
                // handling the same market payload.
                sendMessageKey(wsClient, jsonObj.optString("key"), "11")
                handleMarketData(dataText)
            }
            "1000" -> {
                if (LogUtil.isEnabled()) {
                    LogUtil.d("WsManager", "---- WsManager ---- parseText2() ---- 产品属性更新 ---- messageType=${messageType}  text=${messageTxt}")
                }
                sendMessageKey(wsClient, jsonObj.optString("key"), "10")
                // The key reply with type "10" is sent before the PRODUCT init step runs.
                AccountDataStatus.runInitStep(EnumInitStep.PRODUCT)
            }
            "3000" -> {
                if (LogUtil.isEnabled()) {
                    LogUtil.d("WsManager", "---- WsManager ---- parseText2() ---- 账户组属性变更通知 ---- messageType=${messageType}  text=${messageTxt}")
                }
                sendMessageKey(wsClient, jsonObj.optString("key"), "10")
                EventBus.getDefault().post("login_error_change_of_group")
            }
            "4" -> {
                // Only this branch in dispatchMessage guards its parsing. A bad data payload is
                // logged and dropped, and no key reply is sent for type "4".
                try {
                    val socketDataBean = GsonUtil.fromJson(dataText, SocketDataBean::class.java)
                    socketDataBean?.let {
                        // 更新市场集合开闭市状态
                        ShareMarketManager.updateMarketClose(it.tradeTime)
                    }
                } catch (e: Exception) {
                    if (LogUtil.isEnabled()) {
                        LogUtil.d("WsManager", "解析PRODUCT_CLOSE_INFO_4数据失败: ${e.message}")
                    }
                }
            }
            "5000" -> {
                if (LogUtil.isEnabled()) {
                    LogUtil.d("WsManager", "---- WsManager ---- parseText2() ---- 非交易通知 ---- messageType=${messageType}  text=${messageTxt}")
                }
                // A null parse result is replaced by an empty WsSocketData. A missing or empty
                // data field then leads to no reply and no notices, instead of a null error.
                val wsSocketData = GsonUtil.fromJson(dataText, WsSocketData::class.java) ?: WsSocketData()
                val noticeList = wsSocketData.message
                // Entries without a key are left out of the reply but are still handled below. All
                // keys go back in one notices frame before any notice is processed.
                val noticeKeyList = noticeList?.mapNotNull { it.key }?.toTypedArray()
                sendNoticesMsg(wsClient, noticeKeyList, "10")
                noticeList?.forEach { handleNotification(it) }
            }
            "6000" -> {
                if (LogUtil.isEnabled()) {
                    LogUtil.d("WsManager", "---- WsManager ---- parseText2() ---- 杠杆倍数变更通知 ---- messageType=${messageType}  text=${messageTxt}")
                }
                sendMessageKey(wsClient, jsonObj.optString("key"), "10")
                val wsSocketData = GsonUtil.fromJson(dataText, WsSocketData::class.java) ?: WsSocketData()
                // Each message entry overwrites the same leverage flag, so with several entries
                // the last body wins. A body of "1" turns the flag on and anything else turns it
                // off. One change_of_notification event is posted per entry.
                wsSocketData.message?.forEach {
                    SpManager.setLeverageTrade(it.body == "1")
                    EventBus.getDefault().post("change_of_notification")
                }
                // The USERINFO init step runs even when the message list is empty or missing.
                AccountDataStatus.runInitStep(EnumInitStep.USERINFO)
            }
            "7000", "7001" -> {
                if (LogUtil.isEnabled()) {
                    LogUtil.d("WsManager", "---- WsManager ---- parseText2() ---- 无限杠杆 ---- messageType=${messageType}  text=${messageTxt}")
                }
                // When LevelRangeFormatter is disabled, this returns from dispatchMessage without
                // replying to the key.
                if (!LevelRangeFormatter.isEnabled()) return
                // The single key is sent through sendNoticesMsg, so it goes out inside a notices
                // array rather than as messageKey.
                sendNoticesMsg(wsClient, arrayOf(jsonObj.optString("key")), "10")
                LevelRangeFormatter.refresh()
            }
            else -> {
                // The key is passed on so parseTradeMessage can reply with type "9" after it has
                // applied the change.
                parseTradeMessage(wsClient, messageType, jsonObj.optString("key"), dataText)
            }
        }
    }

    /**
     * Stores the server time from the st field and feeds the decoded market payload to
     * ShareMarketManager. It returns early on a blank payload, leaving the stored time unchanged.
     */
    fun handleMarketData(dataText: String?) {
        if (dataText.isNullOrBlank()) return
        val jsonObj = JSONObject(dataText)
        // The market field is run through SocketTextUtil.decode before Gson parses it as
        // MarketsData. It is parsed twice below: once for the toast and once for the update.
        val marketObj = SocketTextUtil.decode(jsonObj.optString("market"))

        //如果时间间隔超过 10 秒
        val serverTime = NumberFormatUtils.toLongOrDefault(ShareMarketManager.serverTimeText)
        val socketTime = NumberFormatUtils.toLongOrDefault(jsonObj.optString("st"))
        // Compares the time stored from the previous frame with this frame's st, in milliseconds
        // as the comment above implies. Example: stored 50,000 and st 38,000 give 12,000, which is
        // over 10,000 and shows the toast. A frame newer than the stored time gives a negative
        // difference and no toast.
        val dValue = serverTime - socketTime
        if (dValue > 10000) {
            GsonUtil.fromJson(marketObj, MarketsData::class.java)?.let {
                // The toast and trace log run in a new MainScope coroutine, so they happen on the
                // main dispatcher, after this method has already stored the new time and passed
                // the data on. Only the first market's s value is named.
                MainScope().launch {
                    ToastHelper.show("${it.getOrNull(0)?.s} 已闭市")
                    TraceLogger.record(
                        "${it.getOrNull(0)?.s} 已闭市" + "  serverTimeLong:${jsonObj.optString("st")}  currentTime:${ShareMarketManager.serverTimeText}",
                        "-1",
                        System.currentTimeMillis()
                    )
                }
            }
        }
        // The new st is stored before the data is applied, so the next frame is compared with this
        // one.
        ShareMarketManager.serverTimeText = jsonObj.optString("st")
        GsonUtil.fromJson(marketObj, MarketsData::class.java)?.let { ShareMarketManager.handleSocketData(it) }
    }

    /**
     * Handles trade and account frames. It parses dataText, applies the change to
     * ShareMarketManager state, posts a WsEvent or a string event, shows a banner, then replies
     * with the key as type "9". A blank dataText returns at once, so no key reply is sent for it.
     */
    fun parseTradeMessage(wsClient: WsClient?, messageType: String, messageKey: String?, dataText: String?) {
        if (dataText.isNullOrBlank()) return
        val jsonObj = JSONObject(dataText)
        when (messageType) {
            "2000" -> { // 平仓
                if (LogUtil.isEnabled()) {
                    LogUtil.d("WsManager", "---- WsManager ---- parseText2() ---- 平仓 ---- messageType=${messageType}  text=${dataText}")
                }
                val positionId = jsonObj.optString("positionId")
                if (positionId.isNotBlank()) {
                    // Removal and the WsEvent happen only when the position is in the local list.
                    // The closed banner shows in every case, even for a blank positionId.
                    if (ShareMarketManager.orderList.any { it.orderId == positionId }) { //持仓平仓删除
                        ShareMarketManager.orderList.removeIf {
                            it.orderId == positionId
                        }
                        if (!ShareMarketManager.orderList.any { it.orderId == positionId }) {
                            EventBus.getDefault().post(WsEvent("2000"))
                        }
                    }
                }
                showNormalBanner(ResourceHelper.getString(R.string.position_closed))
            }
            "2001" -> { // 开仓
                if (LogUtil.isEnabled()) {
                    LogUtil.d("WsManager", "---- WsManager ---- parseText2() ---- 开仓 ---- messageType=${messageType}  text=${dataText}")
                }
                // A null parse result skips both the list change and the banner. A duplicate
                // orderId adds nothing and posts no event, but its banner still shows.
                GsonUtil.fromJson(dataText, ShareOrderData::class.java)?.let { obj ->
                    // 已有该持仓订单时不重复添加
                    if (!ShareMarketManager.orderList.any { it.orderId == obj.orderId }) {
                        // applyCommission runs before insertion, so the order enters the list with
                        // its commission fields already set. New positions go to index 0, keeping
                        // the newest first.
                        applyCommission(obj)
                        ShareMarketManager.orderList.add(0, obj)
                        EventBus.getDefault().post(WsEvent("2001"))
                    }
                    showOrderBanner(ResourceHelper.getString(R.string.order_filled), obj)
                }
            }
            "2002" -> { // 挂单变持仓
                if (LogUtil.isEnabled()) {
                    LogUtil.d("WsManager", "---- WsManager ---- parseText2() ---- 挂单变持仓 ---- messageType=${messageType}  text=${dataText}")
                }
                // The pending order id comes from the nested order object and the position from
                // the position field. Both are needed; otherwise nothing happens and no banner
                // shows.
                val jsonObject = jsonObj.optJSONObject("order")
                val pendingOrderId = jsonObject?.optString("orderId")
                val positionData = GsonUtil.fromJson(jsonObj.optString("position"), ShareOrderData::class.java)
                if (!pendingOrderId.isNullOrBlank() && positionData != null) {
                    // The pending order id is posted before the position is added. orderList
                    // itself only gains the position, and only if its orderId is new.
                    EventBus.getDefault().post(WsEvent("2002", pendingOrderId))
                    if (!ShareMarketManager.orderList.any { it.orderId == positionData.orderId }) {
                        applyCommission(positionData)
                        ShareMarketManager.orderList.add(0, positionData)
                    }
                    showOrderBanner(ResourceHelper.getString(R.string.order_filled), positionData)
                }
            }
            "2003" -> { // 挂单
                if (LogUtil.isEnabled()) {
                    LogUtil.d("WsManager", "---- WsManager ---- parseText2() ---- 挂单 ---- messageType=${messageType}  text=${dataText}")
                }
                val orderData = GsonUtil.fromJson(dataText, ShareOrderData::class.java)
                orderData?.let {
                    // Pending orders are not stored in orderList here; they reach listeners only
                    // through the WsEvent, as in the 2005 branch.
                    EventBus.getDefault().post(WsEvent("2003", it))
                    showOrderBanner(ResourceHelper.getString(R.string.order_placed), it)
                }
            }
            "2004" -> { // 删除挂单
                if (LogUtil.isEnabled()) {
                    LogUtil.d("WsManager", "---- WsManager ---- parseText2() ---- 删除挂单 ---- messageType=${messageType}  text=${dataText}")
                }
                // A missing orderId posts nothing, yet the canceled banner still shows.
                val orderId = jsonObj.optString("orderId")
                if (!orderId.isNullOrBlank()) EventBus.getDefault().post(WsEvent("2004", orderId))
                showNormalBanner(ResourceHelper.getString(R.string.order_canceled))
            }
            "2005" -> { // 改挂单
                if (LogUtil.isEnabled()) {
                    LogUtil.d("WsManager", "---- WsManager ---- parseText2() ---- 改挂单 ---- messageType=${messageType}  text=${dataText}")
                }
                val orderData = GsonUtil.fromJson(dataText, ShareOrderData::class.java)
                orderData?.let {
                    EventBus.getDefault().post(WsEvent("2005", it))
                }
                showNormalBanner(ResourceHelper.getString(R.string.order_modified_successfully))
            }
            "2006" -> { // 止盈止损
                if (LogUtil.isEnabled()) {
                    LogUtil.d("WsManager", "---- WsManager ---- parseText2() ---- 改持仓 (止盈止损) ---- messageType=${messageType}  text=${dataText}")
                }
                val positionId = jsonObj.optString("positionId")
                if (!positionId.isNullOrBlank()) {
                    // The safe call and the ?: -1 fallback give -1 when orderList is null or holds
                    // no match. A match has its sl and tp replaced in place, and the event carries
                    // the index, not the id.
                    val index = ShareMarketManager.orderList?.indexOfFirst {
                        it.orderId == positionId
                    } ?: -1
                    if (index != -1) {
                        ShareMarketManager.orderList.getOrNull(index)?.apply {
                            // Missing sl or tp fields become empty strings here, replacing the
                            // earlier values.
                            sl = jsonObj.optString("sl")
                            tp = jsonObj.optString("tp")
                            EventBus.getDefault().post(WsEvent("2006", index))
                        }
                    }
                }
                showNormalBanner(ResourceHelper.getString(R.string.modification_succeeded))
            }
            "2012" -> {
                // Only a non-blank msg posts the event and shows it as a fail banner. The key
                // reply below is sent either way.
                val msg = jsonObj.optString("msg")
                if (msg.isNotBlank()){
                    if (LogUtil.isEnabled()) {
                        LogUtil.d("WsManager", "---- WsManager ---- handleOtherMarketData() ---- 交易异常 ---- msg: $msg")
                    }
                    EventBus.getDefault().post(WsEvent(messageType))
                    showFailBanner(msg)
                }
            }
            "2104" -> { // 反向开仓
                if (LogUtil.isEnabled()) {
                    LogUtil.d("WsManager", "---- WsManager ---- parseText2() ---- 反向开仓 ---- messageType=${messageType}  text=${dataText}")
                }
                // Closes the position named by close and adds the one in open at the front.
                // Example: list [A, B] with close B and open C becomes [C, A]. The event fires
                // only if C is new, and the banner needs both fields.
                val closeId = jsonObj.optString("close")
                val orderData = GsonUtil.fromJson(jsonObj.optString("open"), ShareOrderData::class.java)
                if (closeId.isNotBlank() && orderData != null) {
                    ShareMarketManager.orderList?.indexOfFirst { it.orderId == closeId }?.let {
                        if (it != -1) ShareMarketManager.orderList.removeAt(it)
                    }
                    // The comparison with false is needed because the safe call yields Boolean?. A
                    // null list also skips the insert.
                    if (ShareMarketManager.orderList?.any { it.orderId == orderData.orderId } == false) {
                        applyCommission(orderData)
                        ShareMarketManager.orderList.add(0,orderData)
                        EventBus.getDefault().post(WsEvent("2104"))
                    }
                    showOrderBanner(ResourceHelper.getString(R.string.order_filled), orderData)
                }
            }
            "2101" -> { // 资产信息
                if (LogUtil.isEnabled()) {
                    LogUtil.d("WsManager", "---- WsManager ---- parseText2() ---- 资产信息 ---- messageType=${messageType}  dataText=${dataText}")
                }
                // Each field is written only when present and non-blank, so fields missing from a
                // frame keep their previous values. Text that is not a number is stored as 0.0;
                // for example, "abc" for balance sets balance to 0.0. marginUsed, marginAvailable
                // and marginUtil map to margin, freeMargin and marginLevel.
                jsonObj.optString("balance").takeIf { it.isNotBlank() }?.let {
                    ShareMarketManager.accountInfo.balance = it.toDoubleOrNull() ?: 0.0
                }
                jsonObj.optString("credit").takeIf { it.isNotBlank() }?.let {
                    ShareMarketManager.accountInfo.credit = it.toDoubleOrNull() ?: 0.0
                }
                jsonObj.optString("marginUsed").takeIf { it.isNotBlank() }?.let {
                    ShareMarketManager.accountInfo.margin = it.toDoubleOrNull() ?: 0.0
                }
                jsonObj.optString("equity").takeIf { it.isNotBlank() }?.let {
                    ShareMarketManager.accountInfo.equity = it.toDoubleOrNull() ?: 0.0
                }
                jsonObj.optString("marginAvailable").takeIf { it.isNotBlank() }?.let {
                    ShareMarketManager.accountInfo.freeMargin = it.toDoubleOrNull() ?: 0.0
                }
                jsonObj.optString("marginUtil").takeIf { it.isNotBlank() }?.let {
                    ShareMarketManager.accountInfo.marginLevel = it.toDoubleOrNull() ?: 0.0
                }
                // account_info_success is posted even if no field was updated.
                EventBus.getDefault().post("account_info_success")
            }
            "2102" -> { // 部分平仓
                if (LogUtil.isEnabled()) {
                    LogUtil.d("WsManager", "---- WsManager ---- parseText2() ---- 部分平仓 ---- messageType=${messageType}  text=${dataText}")
                }
                val closeId = jsonObj.optString("close")
                val orderData = GsonUtil.fromJson(jsonObj.optString("open"), ShareOrderData::class.java)
                if (closeId.isNotBlank() && orderData != null) {
                    // Replaces the closed position with the remaining open part at the same index.
                    // Example: [A, B, C] closing B at index 1 becomes [A, C], then the new part D
                    // is inserted at 1, giving [A, D, C].
                    val index = ShareMarketManager.orderList.indexOfFirst { it.orderId == closeId }
                    // 未找到被平持仓时插入到首位
                    var insertIndex = 0
                    if (index != -1) {
                        ShareMarketManager.orderList.removeAt(index)
                        insertIndex = index
                    }
                    if (ShareMarketManager.orderList?.any { it.orderId == orderData.orderId } == false) {
                        applyCommission(orderData)
                        // If D's orderId is already in the list, nothing is inserted, and the 2102
                        // event below is still posted.
                        ShareMarketManager.orderList.add(insertIndex,orderData)
                    }
                    EventBus.getDefault().post(WsEvent("2102"))
                }
                showNormalBanner(ResourceHelper.getString(R.string.position_closed))
            }
            "2103", "2105" -> { // 批量平仓、互抵平仓
                if (LogUtil.isEnabled()) {
                    LogUtil.d("WsManager", "---- WsManager ---- parseText2() ---- 批量平仓、互抵平仓 ---- messageType=${messageType}  text=${dataText}")
                }
                // Every id in close is removed, skipping blank entries. The messageType event is
                // posted only if the list size changed, so ids that are not in the list post
                // nothing.
                val closeIds = jsonObj.optJSONArray("close")
                closeIds?.let {
                    val oldSize = ShareMarketManager.orderList?.size
                    for (i in 0 until it.length()) {
                        val closeId = it.optString(i)
                        if (closeId.isNotBlank()) {
                            ShareMarketManager.orderList?.removeIf { pos -> pos.orderId == closeId }
                        }
                    }
                    // 仓位有变化时通知
                    if (oldSize != ShareMarketManager.orderList?.size) {
                        EventBus.getDefault().post(WsEvent(messageType))
                    }
                }
                val obNewOpen = GsonUtil.fromJson(jsonObj.optString("open"), ShareOrderData::class.java)
                if (obNewOpen != null) {
                    val openId = obNewOpen.orderId
                    if (!openId.isNullOrBlank()) {
                        // Any existing entry with the new open's id is removed first, so the check
                        // below normally passes and the open moves to index 0 as a fresh copy. The
                        // event posted then is "2105" for both message types.
                        ShareMarketManager.orderList?.indexOfFirst { it.orderId == obNewOpen.orderId }
                            ?.let { if (it != -1) ShareMarketManager.orderList.removeAt(it) }
                        if (ShareMarketManager.orderList?.any { it.orderId == obNewOpen.orderId } == false) {
                            applyCommission(obNewOpen)
                            ShareMarketManager.orderList.add(0,obNewOpen)
                            EventBus.getDefault().post(WsEvent("2105"))
                        }
                    }
                }
                // The closed banner shows even when close and open are both absent.
                showNormalBanner(ResourceHelper.getString(R.string.position_closed))
            }
            "2106" -> { // 开仓失败
                if (LogUtil.isEnabled()) {
                    LogUtil.d("WsManager", "---- WsManager ---- parseText2() ---- 开仓失败 ---- messageType=${messageType}  text=${dataText}")
                }
                // No list change happens here; listeners get the type and a rejection banner
                // shows.
                EventBus.getDefault().post(WsEvent(messageType))
                showFailBanner(ResourceHelper.getString(R.string.order_rejected))
            }
            "4003"-> {   // 保证金预警
                if (LogUtil.isEnabled()) {
                    LogUtil.d("WsManager", "---- WsManager ---- parseText2() ---- 保证金预警 ---- messageType=${messageType}  text=${dataText}")
                }
                EventBus.getDefault().post("margin_call")
            }
            else -> { // 其他消息
                if (LogUtil.isEnabled()) {
                    LogUtil.d("WsManager", "---- WsManager ---- parseText2() ---- 其他消息 ---- messageType=${messageType}  text=${dataText}")
                }
            }
        }
        // Runs after every branch, including unknown types. Each frame with a non-blank data field
        // therefore gets a type "9" reply, provided its key is non-blank.
        sendMessageKey(wsClient, messageKey, "9")
    }

    /**
     * Maps each notice type to string events and the red point flag. Null notices, unlisted types
     * and "1005" do nothing.
     */
    fun handleNotification(noticesTxt: SocketNotificationData?) {
        noticesTxt?.let { notice ->
            when (notice.type) {
                "1001" -> {     // 经济日历状态有切换
                    EventBus.getDefault().post("change_of_economic_calendar")
                }
                "1002" -> {     // 展示是否有未读消息红点提醒UI
                    SpManager.setRedPointState(true)
                    EventBus.getDefault().post("point_remind_msg_show")
                }
                "1003" -> {     // 隐藏是否有未读消息红点提醒UI
                    SpManager.setRedPointState(false)
                    EventBus.getDefault().post("point_remind_msg_hide")
                }
                "1004" -> {     // 出入金通知
                    EventBus.getDefault().post("change_of_funds")
                }
                "1005" -> {
                }
                "1008" -> {
                    EventBus.getDefault().post("change_of_order_free")
                }
                "1006", "1007" -> {
                    // Token errors are reported only while logged in. notice.data is parsed with
                    // Gson into TokenErrorData and wrapped in a DataEvent.
                    if (AccountUtil.isLoggedIn()) EventBus.getDefault().post(DataEvent("login_error_of_token", GsonUtil.getGson().fromJson(notice.data, TokenErrorData::class.java)))
                }
            }
        }
    }

    /**
     * Fills the commission fields on an order before it is put in orderList. totalCommission is
     * swap plus commission. profitCommission is swap alone, or swap plus commission when the
     * account does not exclude commission from profit. Example: swap "-1.5" and commission "-3"
     * give a total of -4.5, and a profitCommission of -1.5 or -4.5.
     */
    fun applyCommission(order: ShareOrderData) {
        order.profitCommission = order.swap
        order.totalCommission = NumberFormatUtil.add(order.swap, order.commission)
        // A null commission counts as "0" in this sum, while the total above passes commission as
        // it is.
        if (!AccountUtil.isProfitExcludingCommission()) order.profitCommission = NumberFormatUtil.add(order.profitCommission, order.commission ?: "0")
    }

    /**
     * Builds a banner whose content fills the x_x_lots_x_at_x string with the side label, volume,
     * baseSymbol and openPrice, in that order.
     */
    fun showOrderBanner(msgText: String, orderData: ShareOrderData) {
        // orderType codes 0 to 6 pick their own labels; any other resulting value shows
        // sell_stop_limit.
        val contentTextSb = ResourceHelper.getString(R.string.x_x_lots_x_at_x, ResourceHelper.getString(when (NumberFormatUtils.toIntOrDefault(orderData.orderType)) {
            0 -> R.string.buy
            1 -> R.string.sell
            2 -> R.string.buy_limit
            3 -> R.string.sell_limit
            4 -> R.string.buy_stop
            5 -> R.string.sell_stop
            6 -> R.string.buy_stop_limit
            else -> R.string.sell_stop_limit
        }), orderData.volume, orderData.baseSymbol, orderData.openPrice)
        val bannerMessage = BannerBuilder().setIcon(R.drawable.icon2_banner_message_state_normal).setTitle(msgText).setContent(contentTextSb).build()
        BannerUtils.show(bannerMessage)
    }

    /**
     * A title-only banner with the normal icon, used for close, cancel and modify confirmations.
     */
    fun showNormalBanner(msgText: String) {
        val bannerMessage = BannerBuilder().setIcon(R.drawable.icon2_banner_message_state_normal).setTitle(msgText).build()
        BannerUtils.show(bannerMessage)
    }

    /**
     * The same as showNormalBanner but with the fail icon, used for trade errors and rejected
     * orders.
     */
    fun showFailBanner(msgText: String) {
        val bannerMessage = BannerBuilder().setIcon(R.drawable.icon2_banner_message_state_fail).setTitle(msgText).build()
        BannerUtils.show(bannerMessage)
    }
}
