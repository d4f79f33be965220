package unnamed

import java.io.Serializable

/**
 * 账户动态的一条记录：时间与内容
 */
data class UserLogItem(
    val dateTime: String,
    val content: String,
) : Serializable
