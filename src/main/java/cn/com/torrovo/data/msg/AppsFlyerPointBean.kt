package cn.com.torrovo.data.msg

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

/**
 * The answer of appsFlyerStatistic/event-values/v1: the result code and message.
 */
@Keep
class AppsFlyerPointBean : BaseBean()
