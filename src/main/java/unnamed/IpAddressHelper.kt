package unnamed

import android.content.Context
import java.net.Inet4Address
import java.net.NetworkInterface

/** The device's own IP address on its current network. */
object IpAddressHelper {

    /** The first IPv4 address of an interface that is up and not loopback; "" when there is none. */
    @JvmStatic
    fun getIp(context: Context): String = runCatching {
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
            ?.hostAddress
    }.getOrNull() ?: ""
}
