package com.quavalor.hrouter.interceptor

import androidx.annotation.Keep
import androidx.fragment.app.Fragment

/**
 * Carries the outcome of a route call as a code, optional message, data, fragment and JSON text.
 * The private constructor means instances come only from Builder, whose code starts at 200.
 * errorResponse builds one with code 400 and the given message, leaving all other fields null.
 */
@Keep
data class RouterResponse private constructor(
    val code: Int, val message: String?, val data: Any?,
    val fragment: Fragment?, val json: String?

) {
    companion object {
        const val CODE_SUCCESS = 200
        const val CODE_ERROR = 400
        fun errorResponse(error: String?): RouterResponse {
            return Builder().setCode(CODE_ERROR).setMessage(error).build()
        }
    }

    class Builder {
        private var code: Int = 200
        private var message: String? = null
        private var data: Any? = null
        private var fragment: Fragment? = null
        private var json: String? = null
        fun setCode(code: Int): Builder {
            this.code = code
            return this
        }

        fun setMessage(message: String?) = apply {
            this.message = message
        }

        fun setFragment(fragment: Fragment): Builder {
            this.fragment = fragment
            return this
        }

        /**
         * Any field not set before build stays at its default, so a plain Builder().build() yields
         * code 200 with every other field null.
         */
        fun build() = RouterResponse(code, message, data, fragment, json)

    }

}
