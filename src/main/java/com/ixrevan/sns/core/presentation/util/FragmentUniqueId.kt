/*
 * Keeps a string id across Bundle saves, using a new random UUID when there is no saved state;
 * restoreUniqueId must run before saveUniqueId, which reads the lateinit field and throws if it
 * was never set.
 */
package com.ixrevan.sns.core.presentation.util

import android.os.Bundle
import java.util.UUID

internal class FragmentUniqueId {

    lateinit var uniqueId: String

    fun saveUniqueId(outState: Bundle) {
        outState.putString(KEY, uniqueId)
    }

    fun restoreUniqueId(savedInstanceState: Bundle?) {
        uniqueId = savedInstanceState?.getString(KEY, "") ?: UUID.randomUUID().toString()
    }

    companion object {
        private const val KEY = "fragment_unique_id"
    }
}
