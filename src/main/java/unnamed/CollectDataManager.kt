package unnamed

import cn.com.torrovo.common.storage.SpManager
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The user's choice whether the app may collect usage data for marketing: kept on the device and
 * applied to analytics collection.
 */
object CollectDataManager {

    @JvmStatic
    fun setSwitch(isOn: Boolean) {
        SpManager.setUserDataCollectAgree(isOn)
        FirebaseAnalytics.getInstance(AppContextProvider.getContext()).setAnalyticsCollectionEnabled(isOn)
    }
}
