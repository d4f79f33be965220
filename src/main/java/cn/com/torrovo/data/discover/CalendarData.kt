/*
 * Wraps one calendar reply; obj is required and, like the entries, Serializable.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class CalendarData(var obj: CalendarObj):Serializable
