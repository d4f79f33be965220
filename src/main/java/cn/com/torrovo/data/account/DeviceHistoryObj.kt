package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * The devices that signed in to the account; obj holds one entry per device.
 */
@Keep
data class DeviceHistoryObj(
    var obj: List<Obj>? = null,
) {
    @Keep
    class Obj
}
