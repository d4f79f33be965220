/*
 * Turns a server reply, whose fields differ between backends, into the BaseResponse contract. Code
 * and message each take the first non-blank of three fields, data falls back to obj, and success
 * means the code matches a fixed set.
 */
package cn.com.torrovo.common.mvvm.network

import androidx.annotation.Keep
import unnamed.BaseResponse
import unnamed.StringUtils

@Keep
data class ApiResponse<T>(
    private val resultCode: String?,
    private val code: String?,
    private val resultType: String? = null,
    private val msgInfo: String?,
    private val msg: String?,
    private val info: String? = null,
    val data: T?,
    val obj: T?
) : BaseResponse() {
    /**
     * A blank resultCode is skipped, so resultCode " " with code "200" yields "200".
     */
    override fun code(): String {
        return if (!resultCode.isNullOrBlank()) {
            resultCode
        } else if (!code.isNullOrBlank()) {
            code
        } else {
            StringUtils.ifNull(resultType)
        }
    }

    override fun data(): T? {
        return data ?: obj
    }

    /**
     * Matching is exact string equality, so "0200" fails.
     */
    override fun isSuccess(): Boolean {
        val code = code()
        return code == "200" || code == "V00000" || code == "V10000" || code == "00000001" || code == "00000000" || code == "H00000000" || code == "0"
    }

    override fun message(): String {
        return if (!msgInfo.isNullOrBlank()) {
            msgInfo
        } else if (!msg.isNullOrBlank()) {
            msg
        } else {
            StringUtils.ifNull(info)
        }
    }
}
