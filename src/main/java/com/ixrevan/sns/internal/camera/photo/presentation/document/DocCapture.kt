/*
 * Maps capture modes to short string codes; fromValue returns the matching mode, or null for
 * unknown codes.
 */
package com.ixrevan.sns.internal.camera.photo.presentation.document

internal class DocCapture {

    internal enum class PreferredMode(val value: String) {
        MANUAL("m"),
        AUTO("a");

        companion object {
            fun fromValue(value: String) = values().firstOrNull { it.value == value }
        }
    }
}
