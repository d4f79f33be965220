/*
 * Forwards each finished edit of an EditText into a producer as a string, ignoring the before and
 * during callbacks.
 */
package cn.com.torrovo.history.ui

import android.text.Editable
import android.text.TextWatcher
import kotlinx.coroutines.channels.ProducerScope

class EditTextWatcher(private val producer: ProducerScope<String>) : TextWatcher {
    
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Do nothing.
    }
    
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Do nothing.
    }
    
    override fun afterTextChanged(s: Editable?) {
        // trySend never suspends the UI thread, and a null Editable is sent as an empty string.
        producer.trySend(s?.toString() ?: "")
    }
}
