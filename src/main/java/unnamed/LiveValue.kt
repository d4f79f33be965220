package unnamed

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * A LiveData value that can be updated from any thread: set at once on the main thread, posted
 * from others.
 */
class LiveValue<T> : MutableLiveData<T>() {

    fun update(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
    }
}
