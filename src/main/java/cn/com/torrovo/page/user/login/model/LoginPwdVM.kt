package cn.com.torrovo.page.user.login.model

import cn.com.torrovo.common.mvvm.base.BaseViewModel

import unnamed.b82

/**
 * Holds screen state for password login: mobile, area code, hint text and colour, next-button
 * text, and a bottom-view flag.
 */
class LoginPwdVM : BaseViewModel() {

    val mobileLiveData = b82<String>()
    val areaCodeLiveData = b82<String>()
    val hintStrLiveData = b82<String>()
    val hintStrColorLiveData = b82<Int>()
    val nextStrLiveData = b82<String>()
    val hideBottomViewLiveData = b82<Boolean>()

    fun setMobile(mobile: String?) {
        mobileLiveData.p(mobile)
    }

    fun setAreaCode(areaNum: String?) {
        areaCodeLiveData.p(areaNum)
    }

    fun setHintStr(hintStr: String?) {
        hintStrLiveData.p(hintStr)
    }

    fun setHintStrColor(hintStrColor: Int?) {
        hintStrColorLiveData.p(hintStrColor)
    }

    fun setNextStr(nextStr: String?) {
        nextStrLiveData.p(nextStr)
    }

    /**
     * Only ever sends true; nothing in this class clears the flag.
     */
    fun hideBottomView() {
        hideBottomViewLiveData.p(true)
    }
}
