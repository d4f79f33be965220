package cn.com.torrovo.data.msg

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Where a push, banner or popup leads: openType says how ("appview" a page of the app, "url" a
 * web page) and urls holds the address.
 */
@Keep
data class PushBean(
    var openType: String? = null,
    var urls: PushUrl? = null,
) : Serializable

/**
 * The address of a push; def is the default one.
 */
@Keep
data class PushUrl(
    var def: String? = null,
) : Serializable
