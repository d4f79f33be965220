package unnamed

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * The wait before a verification code may be sent again: counts down once a second from
 * [seconds], telling the listener each remaining second and then that the wait is over.
 */
class SendCodeUtil {

    interface SendCodeListener {
        fun onCountdownTick(seconds: Int)
        fun onFinish()
    }

    private var seconds: Int = 60
    private var listener: SendCodeListener? = null

    /** The running countdown; the caller may add it to its own subscriptions. */
    var disposable: Disposable? = null
        private set

    @JvmOverloads
    fun setup(seconds: Int = 60, listener: SendCodeListener? = null) {
        this.seconds = seconds
        this.listener = listener
    }

    /** Whether no countdown is running, so that a new code may be sent. */
    fun canSendCode(): Boolean = disposable?.isDisposed ?: true

    fun start() {
        disposable?.dispose()
        val total = seconds.toLong()
        disposable = Observable.intervalRange(0, total, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { tick -> listener?.onCountdownTick((total - tick).toInt()) },
                { stop() },
                {
                    disposable = null
                    listener?.onFinish()
                }
            )
    }

    fun stop() {
        disposable?.dispose()
        disposable = null
    }
}
