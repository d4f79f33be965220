/*
 * Wrapper whose single nullable obj field holds a ChannelKeyInfo and is null until assigned.
 */
package cn.com.torrovo.data.msg

import androidx.annotation.Keep

@Keep
class ChannelKeyData {
    var obj: ChannelKeyInfo? = null
}
