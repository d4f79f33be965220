package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * The devices that signed in to the account; obj holds one entry per device: its name, where it
 * signed in from and when.
 */
@Keep
data class DeviceHistoryObj(
    var obj: List<Obj>? = null,
) {
    @Keep
    data class Obj(
        var deviceName: String? = null,
        var location: String? = null,
        var loginTime: String? = null,
    )
}
