package unnamed

/**
 * 设备或系统不支持通行密钥（Passkey）时抛出
 */
class UnsupportedPasskeyException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
