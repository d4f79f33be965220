/*
 * Response wrapper whose non-null data field carries a single UserChart object.
 */
package cn.com.selnorix.data.discover

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean
import cn.com.torrovo.data.discover.UserChart

@Keep
class AddAWSData(val data: UserChart) : BaseBean()
