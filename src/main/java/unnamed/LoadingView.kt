/*
 * Pages implement this so that callers can show and hide their loading indicator.
 */
package unnamed

/**
 * 能显示/隐藏加载框的页面
 */
interface LoadingView {
    fun showLoading()
    fun hideLoading()
}
