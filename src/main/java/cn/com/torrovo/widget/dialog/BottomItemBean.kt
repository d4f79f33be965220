package cn.com.torrovo.widget.dialog

import androidx.annotation.Keep

/**
 * 底部列表项数据类，用于展示标题和内容的键值对信息。
 *
 * @property title 项标题
 * @property content 项内容值
 * @constructor 创建底部列表项数据实例。
 */
@Keep
data class BottomItemBean(val title: String? = "", val content: String? = "")
