package cn.com.torrovo.trade.bean

import java.util.UUID

/**
 * Each instance gets a fresh random id by default, so states with equal values still compare
 * unequal.
 */
data class HomeDataState<T>(
    val id: String = UUID.randomUUID().toString(),
    val value: T? = null
) {
    /** A new state holding [data], under a fresh id. */
    constructor(data: T?) : this(value = data)
}
