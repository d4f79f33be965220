package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

/**
 * The reply to recording the user's trade log.
 */
@Keep
class EventsTicketData : BaseBean()
