// Stand-in for the app's wrapper of a device-risk (anti-fraud) SDK that no registry here serves:
// a device service, so a plain stand-in. With no SDK and no risk server, no device id is ever
// issued, so the callback is never called; only the member that the code calls (init) is here.
package unnamed

import android.content.Context

object ShumeiHelper {

    @JvmStatic
    fun init(context: Context, params: ShumeiParams, onDeviceId: (String?) -> Unit) {
        LogUtil.e("ShumeiHelper", "no device-risk service for ${params.organization}: no device id")
    }
}
