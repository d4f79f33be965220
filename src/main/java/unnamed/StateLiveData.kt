package unnamed

import androidx.lifecycle.MutableLiveData

/**
 * LiveData that holds the current state of a screen: every observer, also one that starts
 * observing later, gets the latest value.
 */
class StateLiveData<T> : MutableLiveData<T>()
