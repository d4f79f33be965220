package unnamed

/** A page that refreshes its list only while it is shown: when it becomes visible, and when it resumes. */
interface LazyRefreshable {
    fun onLazyRefresh()

    fun onResumeRefresh()
}
