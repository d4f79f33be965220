package cn.com.torrovo.common.vm

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

/**
 * 首页（MainActivity）各 tab 共用的状态：当前 tab、入金状态、登录失效、首页下拉刷新与社区筛选
 */
class MainViewModel : ViewModel() {

    /** Index of the tab that MainFragment shows. */
    var showFragmentIndex = 0
        private set

    /** Whether the user has deposited, from the user centre. */
    val isDeposited = MutableLiveData<Boolean>()

    /** -1 once the login token has expired; the home pages then reload as logged out. */
    val loginStatus = MutableLiveData<Int>()

    /** A home refresh has finished. */
    val homeRefreshCompletedLiveData = MutableLiveData<Boolean>()

    /** A home refresh has run longer than [HOME_REFRESH_TIMEOUT] without finishing. */
    val homeRefreshTimeOutLiveData = MutableLiveData<Boolean>()

    /** Whether the column header of the home symbol list shows. */
    val symBolTableHeadLiveData = MutableLiveData<Boolean>()

    /** The community filter chosen on another page; null once it is applied. */
    val communityLiveData = MutableLiveData<String?>()

    private val handler = Handler(Looper.getMainLooper())
    private val refreshTimeout = Runnable { homeRefreshTimeOutLiveData.value = true }
    private val refreshCompletedObserver = Observer<Boolean> { handler.removeCallbacks(refreshTimeout) }

    init {
        homeRefreshCompletedLiveData.observeForever(refreshCompletedObserver)
    }

    fun setShowFragmentIndex(index: Int) {
        showFragmentIndex = index
    }

    fun setUserDeposited(deposited: Boolean) {
        isDeposited.postValue(deposited)
    }

    fun loginTokenExpire() {
        loginStatus.postValue(-1)
    }

    /** Starts the timeout of a home pull-to-refresh; a new refresh restarts it. */
    fun onStartHomeRefresh() {
        handler.removeCallbacks(refreshTimeout)
        handler.postDelayed(refreshTimeout, HOME_REFRESH_TIMEOUT)
    }

    override fun onCleared() {
        homeRefreshCompletedLiveData.removeObserver(refreshCompletedObserver)
        handler.removeCallbacks(refreshTimeout)
        super.onCleared()
    }

    companion object {
        const val HOME_REFRESH_TIMEOUT = 10_000L
    }
}
