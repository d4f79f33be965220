package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Live data that view models fill from any thread through [post]. */
open class ObservableData<T> : MutableLiveData<T>() {
    fun post(value: T?) {
        postValue(value)
    }
}

/**
 * Runs [request] on the IO dispatcher in the view model's scope and hands its result to [onResult]
 * on the main thread; a thrown error goes to [onError] instead. Leaving the screen cancels it.
 */
fun <T> ViewModel.launchRequest(
    request: suspend () -> T,
    onResult: (T) -> Unit,
    onError: (Throwable) -> Unit = {},
) {
    viewModelScope.launch {
        val result = try {
            withContext(Dispatchers.IO) { request() }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Throwable) {
            onError(e)
            return@launch
        }
        onResult(result)
    }
}

/** A value created on first use, as `by lazy`, for view-model live data. */
fun <T> lazyMutable(initializer: () -> T): Lazy<T> = lazy(initializer)
