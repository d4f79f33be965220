/*
 * Builds request maps for the settings screen, sends them through the model, and turns each reply
 * into presenter state or view calls. Every callback adds its disposable to mRxManager when
 * subscribed. Any result code other than "00000000" counts as failure and shows the server message
 * as a toast. A version check fills the update fields, a language sync stores the reply message,
 * and an unbind drives the view's loading and success calls.
 */
package cn.com.selnorix.page.setting

import cn.com.selnorix.data.BaseBean
import cn.com.selnorix.data.init.AppVersionBean

import java.util.HashMap

import unnamed.AppUtils
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.SettingContract
import unnamed.ToastUtils
import unnamed.UserSession

class SettingPresenter : SettingContract.Presenter() {
    /********************检测更新************************/
    //版本信息的展示
    var msgInfo: String? = null
    /**
     * Copied from the version object's forceFlag, or 0 when the reply carries no version object.
     */
    var updateFlag = 0 //强制更新标识
    var updateVersionName = "" //版本名称
    var updateUrl = "" //下载路径
    var updateContent = "" //升级内容
    /**
     * Filled with the message of a successful language sync, or "" when that message is null.
     */
    var superviseNum: String = ""

    override fun checkVersion() {
        val map = HashMap<String, Any>()

        map["versionName"] = AppUtils.getVersionName(context)//版本名称
        map["apkType"] = "android" //版本类型

        mModel?.checkVersion(map, object : ResponseCallback() {
            override fun onSuccess(data: Any?) {
                handleVersionInfo(data as AppVersionBean)
            }

            override fun onSubscribed(disposable: Disposable?) {
                mRxManager.add(disposable)
            }

            private fun handleVersionInfo(bean: AppVersionBean) {
                // On failure, neither the update fields nor msgInfo change, and the view is not
                // notified.
                if ("00000000" != bean.resultCode) {
                    ToastUtils.showToast(bean.msgInfo)
                    return
                }
                val versionInfo = bean.data?.obj
                // An id of 1 counts as already current: only msgInfo is stored, onVersionChecked
                // is skipped, and the update fields keep any earlier values.
                val isNewest = versionInfo != null && versionInfo.id == 1
                if (isNewest) {
                    msgInfo = bean.msgInfo
                    return
                }
                // A success with no version object still reaches the view, with flag 0 and an
                // empty name, url and content.
                if (null == versionInfo) {
                    updateFlag = 0
                } else {
                    updateFlag = versionInfo.forceFlag
                }
                updateVersionName = versionInfo?.versionName ?: ""
                updateUrl = versionInfo?.dlPath ?: ""
                updateContent = versionInfo?.introduction ?: ""

                mView?.onVersionChecked()
            }

            // checkVersion never calls showLoading, yet the error path still hides it.
            override fun onError(e: Throwable?) {
                super.onError(e)
                mView?.hideLoading()
            }
        })
    }

    override fun synLanguage() {
        val map = HashMap<String, Any>()
        // The language sync sends only the user token.
        map["userToken"] =  UserSession.getUserToken()
        mModel?.synSetting(map, object : ResponseCallback() {
            override fun onSuccess(data: Any?) {
                handleSyncResult(data as BaseBean)
            }

            override fun onSubscribed(disposable: Disposable?) {
                mRxManager.add(disposable)
            }

            private fun handleSyncResult(bean: BaseBean) {
                if ("00000000" != bean.resultCode) {
                    ToastUtils.showToast(bean.msgInfo)
                    return
                }


                // Nothing is sent to the view, so readers must fetch superviseNum after the call
                // completes.
                superviseNum = bean.msgInfo ?: ""

            }
        })
    }

    override fun unbindPhone() {
        // Loading is hidden either when the reply is handled or on error.
        mView?.showLoading()
        val map = HashMap<String, Any>()
        map["userId"] =  UserSession.getUserId()
        mModel?.unbindPhone(map, object : ResponseCallback() {
            override fun onSuccess(data: Any?) {
                handleUnbindResult(data as BaseBean)
            }

            override fun onSubscribed(disposable: Disposable?) {
                mRxManager.add(disposable)
            }

            private fun handleUnbindResult(bean: BaseBean) {
                // The loading indicator is hidden before the result code is checked, so it closes
                // on both success and failure.
                mView?.hideLoading()
                if ("00000000" != bean.resultCode) {
                    ToastUtils.showToast(bean.msgInfo)
                    return
                }
                mView?.onUnbindPhoneSuccess()
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                mView?.hideLoading()
            }
        })
    }
}
