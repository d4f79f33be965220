/*
 * Response wrapper carrying the followed-strategy payload in a nullable data field.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

@Keep
data class StFollowStrategyBean(
    var data: StFollowStrategyData?
):BaseBean()
