package cn.com.torrovo.page.user.register

import okhttp3.RequestBody
import unnamed.ApiClient
import unnamed.BaseObserver
import io.reactivex.disposables.Disposable
import unnamed.RxHelper

/**
 * Each call gets an Observable from ApiClient, subscribes the given observer through RxHelper and
 * returns that observer's own disposable. The caller cancels through the observer, not through a
 * new handle.
 */
class RegisterModel : RegistestContract.Model {


    //检查邮箱
    override fun checkEmail(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable {
        val observable = ApiClient.hgwApi().checkEmailExists(body) //获取开始任务的Observable
        RxHelper.subscribe(observable, baseObserver)
        return baseObserver.getDisposable()
    }
    //检查短信验证码
    override fun checkSmsCodeApi(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable {
        val observable = ApiClient.hgwApi().validateSmsCode(body) //获取开始任务的Observable
        RxHelper.subscribe(observable, baseObserver)
        return baseObserver.getDisposable()
    }

    override fun getCodeApi(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable {
        val observable = ApiClient.hgwApi().sendSmsCodeRx(body) //获取开始任务的Observable
        RxHelper.subscribe(observable, baseObserver)
        return baseObserver.getDisposable()
    }

    //注册账户
    override fun registerAcountApi(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable {
        val observable = ApiClient.hgwApi().registerAccount(body) //获取开始任务的Observable
        RxHelper.subscribe(observable, baseObserver)
        return baseObserver.getDisposable()
    }

    //三方平台注册或登录
    override fun thirdpartyRegisterApi(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable {
        val observable = ApiClient.hgwApi().registerAccountRx(body) //获取开始任务的Observable
        RxHelper.subscribe(observable, baseObserver)
        return baseObserver.getDisposable()
    }


    //登录MT账号
    override fun bindMT4Login(body: RequestBody, baseObserver: BaseObserver<*>): Disposable {
        // Unlike the other calls, this uses the trade API service and needs a non-null body.
        val observable = ApiClient.apiService().apiTradeAccountLoginApi(body = body) //获取开始任务的Observable
        RxHelper.subscribe(observable, baseObserver)
        return baseObserver.getDisposable()
    }

}
