/*
 * Tracks connectivity through the system ConnectivityManager. register adds a default-network
 * callback that posts the string "network_available" on the default EventBus, and subscribers
 * listen for that string. The two checks read the active network's capabilities through the app
 * context each time they are called. isConnected needs only the internet capability.
 * isNetworkAvailable also needs the validated capability, so it can be false on a network that
 * claims internet but has not passed the system's check.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import org.greenrobot.eventbus.EventBus

/** Whether the device is online now; "network_available" is posted each time a network comes up. */
object NetworkStatusHolder {

    @JvmStatic
    fun register(context: Context) {
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.registerDefaultNetworkCallback(
            object : ConnectivityManager.NetworkCallback() {
                // Android calls this for each new default network, and also right after
                // registering when one is already up, so a subscriber may get the event at once.
                override fun onAvailable(network: Network) {
                    EventBus.getDefault().post("network_available")
                }
            })
    }

    @JvmStatic
    fun isConnected(): Boolean {
        val manager = AppContextProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        // No active network, or no capabilities for it, counts as offline.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /** Online and the network has been checked to reach the internet. */
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val manager = AppContextProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
}
