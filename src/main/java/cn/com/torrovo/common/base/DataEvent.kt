package cn.com.torrovo.common.base

/**
 * EventBus 事件：tag 区分事件，data 为附带的数据
 */
data class DataEvent(val tag: String, val data: Any? = null)
