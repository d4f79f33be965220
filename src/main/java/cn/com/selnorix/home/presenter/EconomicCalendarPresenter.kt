/*
 * Drives an economic-calendar detail screen: it loads one entry's detail and then its chart
 * series, and turns a reminder for that entry on or off. finCalendarDetail chains two model
 * requests. It shows the detail on the main thread, then fetches chart points on the IO thread,
 * while finCalendarChartData fetches only the chart. dataId and isRemind are shared state: the
 * caller sets dataId, and the detail response fills isRemind. checkFollow reads isRemind to choose
 * setUpRemind or cancelRemind, and both of those flip isRemind, refresh the view and post a
 * "change_economic_calendar_state" event before their request is sent.
 */
package cn.com.selnorix.home.presenter

import cn.com.selnorix.common.base.DataEvent
import cn.com.selnorix.data.BaseBean
import cn.com.selnorix.data.discover.ChartCalendarData
import cn.com.selnorix.page.user.login.LoginActivity
import unnamed.AppUtils
import unnamed.Disposable
import unnamed.EventBus
import unnamed.IoScheduler
import unnamed.MainScheduler
import unnamed.MapFactory
import unnamed.NumberUtils
import unnamed.PairUtils
import unnamed.ResponseCallback
import unnamed.ToastUtils
import unnamed.UserSession

class EconomicCalendarPresenter : EconomicCalendarContract.Presenter() {
    /**
     * Identifies the calendar entry for every request here; it is sent as a string in request maps
     * but posted in events as an int through NumberUtils.stringToInt.
     */
    var dataId: String = ""
    var importance: String = ""
    /**
     * Stays -1 until a detail response sets it; checkFollow acts only on 0 (set a reminder) or 1
     * (cancel it), so at -1 a logged-in tap changes nothing.
     */
    var isRemind: Int = -1

    override fun finCalendarDetail() {
        // Without both view and model no request is started and no loading indicator is shown.
        if (mView == null || mModel == null) return
        mView?.showLoading()
        val params = HashMap<String, Any>()
        params["dataId"] = dataId
        params["timeZone"] = AppUtils.getTimeZone()
        // userToken is added only for a logged-in user, so a guest's detail request carries just
        // dataId and timeZone.
        if (UserSession.isLogin()) {
            params["userToken"] = UserSession.getToken()
        }
        mModel.finCalendarDetail(params).subscribeOn(IoScheduler.get())
                .observeOn(MainScheduler.get()).doOnNext {
                    // return@doOnNext ends only this lambda; the response still reaches flatMap,
                    // so the chart request is sent even after a failed detail answer.
                    if ("00000000" != it.resultCode) {
                        ToastUtils.show(it.msgInfo)
                        return@doOnNext
                    }
                    val data = it.data.obj
                    // isRemind is stored before updateRemindState so the view reads the server's
                    // value.
                    isRemind = data.isRemind
                    mView?.updateRemindState()

                    mView?.showDetail(data)
                }.observeOn(IoScheduler.get())
                // 详情返回后继续请求图表数据
                .flatMap {
                    // The same map is reused, and clearing it keeps userToken out of the chart
                    // request.
                    params.clear()
                    params["dataId"] = dataId
                    params["timeZone"] = AppUtils.getTimeZone()
                    mModel.finCalendarChartData(params)
                }.observeOn(MainScheduler.get())
                .subscribe(object : ResponseCallback<ChartCalendarData>() {
                    override fun onSubscribe(d: Disposable) {
                        // Registering the disposable with mRxManager lets the whole
                        // detail-then-chart chain be disposed with the presenter.
                        mRxManager?.add(d)
                    }

                    override fun onSuccess(t: ChartCalendarData?) {
                        // The loading indicator is hidden on every answer, before the code is checked.
                        mView?.hideLoading()
                        // On a null answer t?.msgInfo is null, so the toast gets null.
                        if (t == null || "00000000" != t.resultCode) {
                            ToastUtils.show(t?.msgInfo)
                            return
                        }
                        val charts = t.data.obj
                        // Fewer than two points draws nothing; for example a single point leaves
                        // the chart as it was.
                        if (charts.size < 2) {
                            return
                        }
                        val list = mutableListOf<Float>()
                        val xVal = mutableListOf<String>()
                        // Builds two parallel lists: xVal[i] holds the i-th pubTime and list[i]
                        // its actualVal as a float.
                        for (chart in charts) {
                            list.add(NumberUtils.stringToFloat(chart.actualVal))
                            xVal.add(chart.pubTime)
                        }

                        mView?.showChart(xVal, list)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mView?.hideLoading()
                    }

                })
    }

    /**
     * Chart-only load; unlike the detail path it checks nothing up front, and a failed result code
     * shows no toast.
     */
    override fun finCalendarChartData() {
        mView?.showLoading()
        val params = HashMap<String, Any>()
        params["dataId"] = dataId
        params["timeZone"] = AppUtils.getTimeZone()

        mModel?.finCalendarChartData(params,
                object : ResponseCallback<ChartCalendarData>() {

                    override fun onSubscribe(d: Disposable) {
                        mRxManager.add(d)
                    }

                    override fun onSuccess(t: ChartCalendarData?) {
                        mView?.hideLoading()
                        if (t == null || "00000000" != t.resultCode) {
                            return
                        }
                        val charts = t.data.obj
                        if (charts.size < 2) {
                            return
                        }
                        val list = mutableListOf<Float>()
                        val xVal = mutableListOf<String>()
                        for (chart in charts) {
                            list.add(NumberUtils.stringToFloat(chart.actualVal))
                            xVal.add(chart.pubTime)
                        }

                        mView?.showChart(xVal, list)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mView?.hideLoading()
                    }
                })
    }

    override fun checkFollow() {
        // Guests are sent to LoginActivity and the reminder state is left untouched.
        if (!UserSession.isLogin()) {
            openActivity(LoginActivity::class.java)
            return
        }

        when (isRemind) {
            0 -> {
                setUpRemind()
            }
            1 -> {
                cancelRemind()
            }
        }
    }

    override fun setUpRemind() {
        // State and view change before the request, and onSuccess does not touch isRemind or the
        // view.
        isRemind = 1
        mView?.updateRemindState()

        // The event payload here is dataId as an int and isRemind as 1.
        EventBus.getDefault().post(DataEvent("change_economic_calendar_state",
            MapFactory.of(PairUtils.of("dataId", NumberUtils.stringToInt(dataId)),
                PairUtils.of("isRemind", isRemind))))

        val params = HashMap<String, Any>()
        params["userToken"] = UserSession.getToken()
        params["dataId"] = dataId
        mModel?.setUpRemind(params,
            object : ResponseCallback<BaseBean>() {

                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onSuccess(t: BaseBean) {
                    handleBean(t)
                }

                private fun handleBean(bean: BaseBean) {
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView?.hideLoading()
                }

            })
    }

    override fun cancelRemind() {
        // Mirrors setUpRemind: isRemind becomes 0 at once and the posted event carries 0.
        isRemind = 0
        mView?.updateRemindState()

        EventBus.getDefault().post(
            DataEvent(
                "change_economic_calendar_state",
                MapFactory.of(
                    PairUtils.of("dataId", NumberUtils.stringToInt(dataId)),
                    PairUtils.of("isRemind", isRemind)
                )
            )
        )

        val params = HashMap<String, Any>()
        params["userToken"] = UserSession.getToken()
        params["dataId"] = dataId
        mModel?.cancelRemind(params,
            object : ResponseCallback<BaseBean>() {

                override fun onSubscribe(d: Disposable) {
                    mRxManager.add(d)
                }

                override fun onSuccess(t: BaseBean) {
                    handleBean(t)
                }

                private fun handleBean(bean: BaseBean) {
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mView?.hideLoading()
                }

            })
    }
}
