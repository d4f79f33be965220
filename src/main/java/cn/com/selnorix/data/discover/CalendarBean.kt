package cn.com.selnorix.data.discover

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean
import cn.com.torrovo.data.discover.CalendarData

/**
 * 功能描述:　获取日历数据 新外汇
 */
@Keep
data class CalendarBean(var data: CalendarData) : BaseBean()
