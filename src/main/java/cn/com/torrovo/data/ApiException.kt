/*
 * Exception carrying a string error code, with the optional message passed to Exception.
 */
package cn.com.torrovo.data

data class ApiException(
    val code: String,
    override val message: String? = null
) : Exception(message)
