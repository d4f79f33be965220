package unnamed

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Ties a page's helpers to the page's lifecycle: each added observer follows [owner]'s lifecycle
 * until the owner is destroyed.
 */
class ObserverHolder(private val owner: LifecycleOwner) {

    fun addObserver(observer: LifecycleObserver) {
        owner.lifecycle.addObserver(observer)
    }
}
