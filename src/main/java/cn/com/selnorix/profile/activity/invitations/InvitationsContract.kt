/*
 * Pairs the invitation presenter's two requests, loading the account list and fetching the invite
 * QR code, with model calls that take a parameter map and return an Observable of the response
 * bean.
 */
package cn.com.selnorix.profile.activity.invitations

import cn.com.selnorix.data.account.AccountListFirstBean
import cn.com.selnorix.data.ib.InvitationsBean
import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.InvitationsView
import unnamed.Observable

interface InvitationsContract {

    abstract class Presenter : BasePresenter<InvitationsView, Model>() {
        abstract fun getAccountList()
        abstract fun queryInvitationsQRCode()
    }

    interface Model : BaseModel {
        fun getAccountList(params: HashMap<String, Any>): Observable<AccountListFirstBean>
        fun queryInvitationsQRCode(param: HashMap<String, Any>): Observable<InvitationsBean>
    }
}
