/*
 * Pairs the login screen's model, which sends the image query with a parameter map and a callback,
 * with a presenter whose no-argument query builds that map itself.
 */
package cn.com.selnorix.page.user.login.presenter

import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.Disposable
import unnamed.ResponseCallback

class LoginContract  {

    interface Model: BaseModel {

        /**
         * 登录主界面图片
         */
        fun mainEventImgQuery(
            map: HashMap<String, Any>,
            callback:ResponseCallback): Disposable
    }

    abstract class Presenter () : BasePresenter() {

        /**
         * 登录主界面图片
         */
        abstract fun mainEventImgQuery()
    }



}
