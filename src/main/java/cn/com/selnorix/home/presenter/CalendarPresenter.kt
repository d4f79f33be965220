/*
 * Drives the calendar list. queryCalendarList builds a request map from this presenter's filter
 * fields and the user session, sends it through CalendarContract.Model, and then either shows
 * finIndexs in CalendarView or toasts the server message. setUpRemind and cancelRemind first set
 * the remind state of the row at position in the view, then send the dataId. Every public method
 * returns at once if the view or the model is null.
 */
package cn.com.selnorix.home.presenter

import android.text.TextUtils
import cn.com.selnorix.data.BaseBean
import cn.com.selnorix.data.discover.CalendarBean
import java.util.HashMap
import unnamed.AppUtils
import unnamed.CalendarView
import unnamed.DateBounds
import unnamed.ResponseCallback
import unnamed.ToastUtils
import unnamed.Disposable
import unnamed.UserSession

class CalendarPresenter : CalendarContract.Presenter(){
    /**
     * This is formatted once, when the presenter is created, so it keeps that day's date unless a
     * caller reassigns it.
     */
    var queryDate = DateBounds.format(System.currentTimeMillis(),"yyyy-MM-dd")

    var importance = "all"

    var timeZone =8

    /**
     * This is also fixed at creation time and is sent as currentTime on every list query.
     */
    var currentTime = DateBounds.format(System.currentTimeMillis(),"HH:mm:ss")
    var areaCode = "all"


    override fun queryCalendarList() {
        if(mView == null || mModel == null){
            return
        }
        val map = HashMap<String,Any>()
        // The token is included only for a logged-in user; otherwise the query goes out without
        // it.
        if (UserSession.isLogin()) map["userToken"] = UserSession.token

        map.put("queryDate",queryDate)
        // An empty areaCode leaves the key out of the request, while the default "all" is sent.
        if(!TextUtils.isEmpty(areaCode))   map.put("areaCode",areaCode)
        map.put("importance", importance)
        // The offset is read from AppUtils.timeZoneOffset() on each query, not from the timeZone
        // field.
        map.put("timeZone", AppUtils.timeZoneOffset())
        map.put("currentTime",currentTime)

        (mModel as CalendarContract.Model).queryCalendarList(map,object : ResponseCallback(){

            fun handleResult(bean: CalendarBean?) {
                // "00000000" is the success result code
                if ("00000000" == bean?.resultCode) {
                    (mView as CalendarView).showFinIndexs(bean!!.data.obj.finIndexs)
                } else {
                    // This branch is also reached when bean is null, in which case null is passed
                    // to ToastUtils.show.
                    ToastUtils.show(bean?.msgInfo)
                }
            }

            override fun onSubscribe(te: Disposable?) {
                // Adding the subscription to mRxManager lets it be disposed along with the
                // presenter's other requests.
                mRxManager.add(te)
            }

            override fun onNext(o: Any?) {
                // Any result that is not a CalendarBean makes this cast throw.
                handleResult(o as CalendarBean?)
            }

            override fun onError(e: Throwable) {
                // Errors get only ResponseCallback's default handling; the list is left as it was.
                super.onError(e)

            }

        })
    }

    override fun setUpRemind(dataId: Int, position: Int) {
        if(mView == null || mModel == null){
            return
        }

        // The view shows the new remind state before the request completes
        (mView as CalendarView).updateRemindState(position,1)
        val map = HashMap<String,Any>()
        // Here the token is added whether or not the user is logged in.
        map["userToken"] = UserSession.token
        map["dataId"] = dataId

        (mModel as CalendarContract.Model).setUpRemind(map,object : ResponseCallback(){

            fun handleResult(bean: BaseBean?) {


            }

            override fun onSubscribe(te: Disposable?) {
                mRxManager.add(te)
            }

            override fun onNext(o: Any?) {
                handleResult(o as BaseBean?)
            }

            override fun onError(e: Throwable) {
                super.onError(e)

            }


        })

    }

    override fun cancelRemind(dataId: Int, position: Int) {
        if(mView == null || mModel == null){
            return
        }
        // The view shows the new remind state before the request completes
        (mView as CalendarView).updateRemindState(position,0)
        val map = HashMap<String,Any>()
        map["userToken"] = UserSession.token
        map["dataId"] = dataId

        (mModel as CalendarContract.Model).cancelRemind(map,object : ResponseCallback(){

            fun handleResult(bean: BaseBean?) {


            }

            override fun onSubscribe(te: Disposable?) {
                mRxManager.add(te)
            }

            override fun onNext(o: Any?) {
                handleResult(o as BaseBean?)
            }

            override fun onError(e: Throwable) {
                super.onError(e)

            }


        })

    }
}
