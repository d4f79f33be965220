package unnamed

import kotlin.system.exitProcess

/** Leaves the app: closes every page, then ends the process. */
object AppExitHelper {

    @JvmStatic
    fun onExit() {
        ActivityStack.getInstance().finishAll()
        exitProcess(0)
    }
}
