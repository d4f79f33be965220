/*
 * Extends BaseBean with one nullable RealAccountCacheObj in data, which the constructor requires.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

@Keep
data class RealAccountCacheBean(
    var data: RealAccountCacheObj?
) : BaseBean()
