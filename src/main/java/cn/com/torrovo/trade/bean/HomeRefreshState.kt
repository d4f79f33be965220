/*
 * Tracks which of four home-screen requests are still pending during a refresh, using one bit per
 * request, and runs a callback once all of them have answered. onStartRefresh marks every bit
 * pending and clears the answered bits. Each addResponseFlag moves one bit from pending to
 * answered. When nothing is pending and every bit is answered, the callback fires and both masks
 * return to zero.
 */
package cn.com.torrovo.trade.bean

data class HomeRefreshState(
    var requestFlags: Int = 0,
    var responseFlags: Int = 0,
    var onAllRequestsCompleted: (() -> Unit)? = null
) {
    fun onStartRefresh() {
        requestFlags = REQUEST_ALL_FLAG
        responseFlags = 0
    }

    private fun onStopRefresh() {
        reset()
    }

    fun reset() {
        requestFlags = 0
        responseFlags = 0
    }

    /**
     * Flags that are not pending are ignored, such as repeats or responses arriving outside a
     * refresh. For example, after onStartRefresh requestFlags is 15. Passing REQUEST_FLAG_RANK (8)
     * leaves requestFlags at 7 and responseFlags at 8, and a second call with 8 changes nothing.
     */
    fun addResponseFlag(flag: Int) {
        if (requestFlags.hasFlag(flag)) {
            requestFlags = requestFlags.removeFlag(flag)
            responseFlags = responseFlags.withFlags(flag)
            checkAllRequestsCompleted()
        }
    }

    private fun checkAllRequestsCompleted() {
        if (requestFlags == 0 && responseFlags == REQUEST_ALL_FLAG) {
            onAllRequestsCompleted?.invoke()
            // This runs after the callback, so later responses are ignored until onStartRefresh is
            // called again.
            onStopRefresh()
        }
    }

    companion object {
        const val REQUEST_FLAG_BANNER = 1 shl 0
        const val REQUEST_FLAG_KING_KONG = 1 shl 1
        const val REQUEST_FLAG_COPY_TRAD_RECOMMEND = 1 shl 2
        const val REQUEST_FLAG_RANK = 1 shl 3

        /**
         * Bits 0 to 3 combined give 15.
         */
        const val REQUEST_ALL_FLAG = REQUEST_FLAG_BANNER or
                REQUEST_FLAG_KING_KONG or
                REQUEST_FLAG_COPY_TRAD_RECOMMEND or
                REQUEST_FLAG_RANK

        /** 判断是否包含指定标志 */
        private fun Int.hasFlag(flag: Int): Boolean = (this and flag) != 0

        /** 添加标志（可变参数版） */
        private fun Int.withFlags(vararg flags: Int): Int =
            this or flags.fold(0) { acc, flag -> acc or flag }

        /** 移除标志 */
        private fun Int.removeFlag(flag: Int): Int = this and flag.inv()

        /** 切换标志 */
        private fun Int.toggleFlag(flag: Int): Int = this xor flag

        /** 判断是否包含所有指定标志 */
        private fun Int.hasAllFlags(vararg flags: Int): Boolean =
            flags.all { hasFlag(it) }

        /** 判断是否包含任意一个标志 */
        private fun Int.hasAnyFlag(vararg flags: Int): Boolean =
            flags.any { hasFlag(it) }
    }
}
