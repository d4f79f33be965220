/*
 * Serves the invitation model by forwarding each parameter map unchanged to the matching call on
 * the ApiClient from getInstance and returning its Observable, with no caching or transformation
 * here.
 */
package cn.com.selnorix.profile.activity.invitations

import cn.com.selnorix.data.account.AccountListFirstBean
import cn.com.selnorix.data.ib.InvitationsBean
import unnamed.ApiClient
import unnamed.Observable

class InvitationsModel : InvitationsContract.Model {

    override fun getAccountList(params: HashMap<String, Any>): Observable<AccountListFirstBean> {
        return ApiClient.getInstance().getAccountList(params)
    }

    override fun queryInvitationsQRCode(params: HashMap<String, Any>): Observable<InvitationsBean> {
        return ApiClient.getInstance().queryInvitationsQRCode(params)
    }


}
