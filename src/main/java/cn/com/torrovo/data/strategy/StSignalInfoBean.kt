/*
 * A response extending BaseBean whose data holds a nickname and a profile picture address.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class StSignalInfoBean(
    var data: StSignalInfoData? = null
) : BaseBean()
