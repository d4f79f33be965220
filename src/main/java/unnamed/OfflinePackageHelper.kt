package unnamed

import cn.com.torrovo.offline.webview.OfflineWebManager
import cn.com.torrovo.offline.webview.info.OfflineConfigData
import java.io.File

/**
 * Where the offline packages live on the device: one folder per business type and version in the
 * app's files directory.
 */
object OfflinePackageHelper {

    private const val ROOT_DIR = "offline_web"

    /** The folder of [config]'s package, ending with "/", that local file paths are built on. */
    @JvmStatic
    fun getOfflinePrefix(config: OfflineConfigData): String {
        val dir = File(
            File(OfflineWebManager.getMContext().filesDir, ROOT_DIR),
            "${config.businessType.orEmpty()}/${config.version.orEmpty()}"
        )
        return dir.absolutePath + File.separator
    }
}
