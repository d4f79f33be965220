package unnamed

/**
 * One entry of the error log: when it was written, on which device and for which account.
 */
class ErrorLog {
    @JvmField
    var timestamp: String? = null

    @JvmField
    var date: String? = null

    @JvmField
    var deviceInfo: String? = null

    @JvmField
    var accountId: String? = null

    fun setTimestamp(timestamp: String?) {
        this.timestamp = timestamp
    }

    fun setDate(date: String?) {
        this.date = date
    }

    fun setDeviceInfo(deviceInfo: String?) {
        this.deviceInfo = deviceInfo
    }

    fun setAccountId(accountId: String?) {
        this.accountId = accountId
    }
}
