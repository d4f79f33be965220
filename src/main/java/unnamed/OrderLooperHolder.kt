package unnamed

import cn.com.torrovo.common.vm.CardViewModel

/**
 * The one card-payment watcher of the app: it polls the card's pending payment orders while the
 * app is in front (looperOrder / stopLoopOrder) and checks the device's signing key
 * (checkPrivateKey).
 */
object OrderLooperHolder {

    private val holder: CardViewModel by lazy { CardViewModel() }

    @JvmStatic
    fun getInstance(): CardViewModel = holder
}
