package cn.com.torrovo.page.user.openAccoGuide.result

import io.reactivex.disposables.Disposable
import unnamed.ApiClient
import unnamed.BaseModel
import unnamed.BaseObserver
import unnamed.RxHelper

class OpenAccountResultModel : BaseModel {

    fun getAuditStatus(baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.hgwApi().getAuditStatus(), baseObserver)
        return baseObserver.getDisposable()
    }

    /**
     * The newcomer coupon and banners offered to the user ([map]: userId when logged in).
     */
    fun getTicket(map: Map<String, Any?>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.apiService().getTradeLogs(map), baseObserver)
        return baseObserver.getDisposable()
    }
}
