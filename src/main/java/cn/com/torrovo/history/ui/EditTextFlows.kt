/*
 * Exposes an EditText's text as a Flow of strings, one per edit, and removes the watcher when
 * collection ends.
 */
package cn.com.torrovo.history.ui

import android.widget.EditText
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun EditText.observeTextChanges(): Flow<String> = callbackFlow {
    val watcher = EditTextWatcher(this)
    addTextChangedListener(watcher)
    awaitClose {
        removeTextChangedListener(watcher)
    }
}
