/*
 * Holds the display state of a password login screen in LiveData fields that observers read. Each
 * setter passes its argument through unchanged, null included.
 */
package cn.com.torrovo.page.user.login.model

import cn.com.torrovo.common.mvvm.base.BaseViewModel

import androidx.lifecycle.MutableLiveData

class LoginPwdVM : BaseViewModel() {

    val mobileLiveData = MutableLiveData<String>()
    val areaCodeLiveData = MutableLiveData<String>()
    val hintStrLiveData = MutableLiveData<String>()
    val hintStrColorLiveData = MutableLiveData<Int>()
    val nextStrLiveData = MutableLiveData<String>()
    val hideBottomViewLiveData = MutableLiveData<Boolean>()

    /**
     * LiveData.setValue must run on the main thread, so every setter here has to be called from
     * it; active observers get the new value at once.
     */
    fun setMobile(mobile: String?) {
        mobileLiveData.setValue(mobile)
    }

    fun setAreaCode(areaNum: String?) {
        areaCodeLiveData.setValue(areaNum)
    }

    fun setHintStr(hintStr: String?) {
        hintStrLiveData.setValue(hintStr)
    }

    fun setHintStrColor(hintStrColor: Int?) {
        hintStrColorLiveData.setValue(hintStrColor)
    }

    fun setNextStr(nextStr: String?) {
        nextStrLiveData.setValue(nextStr)
    }

    /**
     * Only ever sets true; nothing in this class sets the flag back to false.
     */
    fun hideBottomView() {
        hideBottomViewLiveData.setValue(true)
    }
}
