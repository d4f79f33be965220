package unnamed

/**
 * One session log record sent by [LogCollector]: when it was made, on which device, for which user.
 */
class SessionLogEntry {
    private var timestamp: String = ""
    private var time: String = ""
    private var deviceInfo: String = ""
    private var userId: String = ""

    fun setTimestamp(value: String?) {
        timestamp = value.orEmpty()
    }

    fun setTime(value: String?) {
        time = value.orEmpty()
    }

    fun setDeviceInfo(value: String?) {
        deviceInfo = value.orEmpty()
    }

    fun setUserId(value: String?) {
        userId = value.orEmpty()
    }

    /** The record as one log line. */
    fun toLogContent(): String = "timestamp:$timestamp  time:$time  userId:$userId  $deviceInfo"
}
