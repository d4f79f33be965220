/*
 * Holds the calendar entries; finIndexs is mutable and null when absent.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class CalendarObj(var finIndexs: MutableList<CalendarObjFinindex>? = null):Serializable
