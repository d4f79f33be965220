package unnamed

/**
 * 行情、账户数据的刷新回调，由 [AccountSessionManager] 定时在主线程调用。
 */
interface EventBusSubscriber {

    /** 数据已更新，刷新界面；不需要刷新的页面可以不实现 */
    fun refreshData() {}
}
