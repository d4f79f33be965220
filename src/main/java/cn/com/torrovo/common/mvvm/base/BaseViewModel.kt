package cn.com.torrovo.common.mvvm.base

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import unnamed.AppContextProvider
import unnamed.EventLiveData
import unnamed.BannerMessageBuilder
import unnamed.TopMessageManager

open class BaseViewModel : ViewModel() {

    // Loading 状态
    val loadingChange by lazy { LoadingChange() }

    // 事件流
    private val _eventFlow = MutableSharedFlow<Any?>()
    /**
     * No replay or buffer: emit waits until each current collector takes it.
     */
    val eventFlow: SharedFlow<Any?> = _eventFlow.asSharedFlow()

    // 状态类
    inner class LoadingChange {
        val showDialog by lazy { EventLiveData<Boolean>() }
    }

    // 显示加载框
    fun showLoading() {
        loadingChange.showDialog.value = true
    }

    // 隐藏加载框
    fun hideLoading() {
        loadingChange.showDialog.value = false
    }

    // 发送事件
    fun sendEvent(event: Any?) {
        // emit can suspend, so it runs in its own coroutine; after the ViewModel is cleared the
        // scope is cancelled and no event is delivered. An answer can come before the screen
        // listens (it starts at STARTED or RESUMED): the event waits for it rather than being lost.
        viewModelScope.launch {
            _eventFlow.subscriptionCount.first { it > 0 }
            _eventFlow.emit(event)
        }
    }

    fun showSuccessMessage(title: String) {
        // Switched to the main thread so callers on any thread can show the banner.
        viewModelScope.launch(Dispatchers.Main) {
            TopMessageManager.show(
                BannerMessageBuilder()
                    .setIcon(R.drawable.icon2_banner_message_state_normal)
                    .setTitle(title)
                    .build()
            )
        }
    }

    fun showFailedMessage(title: String) {
        viewModelScope.launch(Dispatchers.Main) {
            TopMessageManager.show(
                BannerMessageBuilder()
                    .setIcon(R.drawable.icon2_banner_message_state_fail)
                    .setTitle(title)
                    .build()
            )
        }
    }

    /**
     * Resolved through the application context, so no Activity is referenced here.
     */
    fun getString(@StringRes resId: Int): String {
        return AppContextProvider.getContext().getString(resId)
    }

    fun getString(@StringRes resId: Int,vararg formatArgs: Any): String {
        return AppContextProvider.getContext().getString(resId,*formatArgs)
    }

    fun getStringBuilder(@StringRes resId: Int): StringBuilder {
        return StringBuilder(getString(resId))
    }

    fun getColor(resId:Int):Int{
        return AppContextProvider.getContext().getColor(resId)
    }

    override fun onCleared() {
        super.onCleared()
        viewModelScope.cancel()
    }
}
