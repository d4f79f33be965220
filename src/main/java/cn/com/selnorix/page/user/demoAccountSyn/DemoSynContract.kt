/*
 * Declares the demo-sync contract: the model runs the three token-keyed requests and returns their
 * Disposable, and the presenter exposes the three matching actions the activity calls.
 */
package cn.com.selnorix.page.user.demoAccountSyn

import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.Disposable
import unnamed.ResponseCallback

interface DemoSynContract {
    /**
     * 继承BaseModel,规定了继承Model 中必须实现的接口  这里是接口整合
     */
    interface Model : BaseModel {
        fun addDemoAccount(paramsMap: HashMap<String, Any>, callBack: ResponseCallback): Disposable
        fun queryDemoAccount(paramsMap: HashMap<String, Any>, callBack: ResponseCallback): Disposable
        fun synDemo(paramsMap: HashMap<String, Any>, callBack: ResponseCallback): Disposable
    }

    //需要抽象类  继承BasePresenter，规定了P 中要实现的具体方法  必须是抽象类
    abstract class Presenter : BasePresenter() {
        abstract fun addDemo()
        abstract fun queryDemoAccount()
        /**
         * position indexes the presenter's listData.
         */
        abstract fun synDemo(position: Int)

    }
}
