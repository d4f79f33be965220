package unnamed

/**
 * 输入框内容变化：[hasInput] 为 true 时输入有效（非空）
 */
fun interface InputCallback {
    fun onCallback(hasInput: Boolean)
}
