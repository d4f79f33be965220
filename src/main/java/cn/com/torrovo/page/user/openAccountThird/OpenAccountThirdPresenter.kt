package cn.com.torrovo.page.user.openAccountThird

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import cn.com.torrovo.data.account.Currency
import cn.com.torrovo.data.account.PlatFormAccountDataOld
import cn.com.torrovo.data.account.PlatFormAccountType
import cn.com.torrovo.data.account.RealAccountCacheBean
import cn.com.torrovo.page.user.openAccountFirst.OpenAccountCacheContract
import cn.com.torrovo.page.user.openAccountForth.OpenAccountForthActivity
import cn.com.torrovo.util.GsonUtil
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.BaseObserver
import unnamed.ToastUtils

/**
 * Step three of account opening: the trading platform, the account type of that platform and the
 * currency of that type, and their submission.
 */
class OpenAccountThirdPresenter : OpenAccountCacheContract.Presenter() {

    // 来源（返回上一步时带回）
    var isFrom = 0

    val platFormDataList = mutableListOf<PlatFormAccountDataOld.Obj>()
    var platFormIndex = 0

    val accountTypeDataList = mutableListOf<PlatFormAccountType>()
    var accountTypeIndex = 0

    val accountCurrencyDataList = mutableListOf<Currency>()
    var accountCurrencyIndex = 0

    /**
     * The page loads its choices once it is created.
     */
    override fun onStart() {
        super.onStart()
        Handler(Looper.getMainLooper()).post { mView?.loadData() }
    }

    /**
     * Rebuilds the account types of the selected platform and the currencies of the selected
     * type; an index past its list falls back to the first entry.
     */
    fun initAdapterData() {
        accountTypeDataList.clear()
        accountTypeDataList.addAll(
            platFormDataList.getOrNull(platFormIndex)?.listPlatFormAccountType.orEmpty().filterNotNull()
        )
        if (accountTypeIndex !in accountTypeDataList.indices) accountTypeIndex = 0
        accountCurrencyDataList.clear()
        accountCurrencyDataList.addAll(accountTypeDataList.getOrNull(accountTypeIndex)?.listCurrency.orEmpty())
        if (accountCurrencyIndex !in accountCurrencyDataList.indices) accountCurrencyIndex = 0
        mView?.onDataChanged()
    }

    override fun getPlatFormAccountTypeCurrency() {
        mModel?.getPlatFormAccountTypeCurrency(HashMap(), object : BaseObserver<PlatFormAccountDataOld>() {
            override fun onHandleSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onHandleSuccess(t: PlatFormAccountDataOld) {
                if (t.code != "200") {
                    mView?.hideNetDialog()
                    ToastUtils.showToast(t.msg)
                    return
                }
                platFormDataList.clear()
                platFormDataList.addAll(t.data?.accountTypeGroups.orEmpty())
                platFormIndex = 0
                initAdapterData()
                getRealInfo()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideNetDialog()
            }
        })
    }

    override fun getRealInfo() {
        val map = hashMapOf<String, Any>("apiVersion" to 1, "step" to "3")
        mModel?.getRealInfo(map, object : BaseObserver<RealAccountCacheBean>() {
            override fun onHandleSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onHandleSuccess(t: RealAccountCacheBean) {
                mView?.hideNetDialog()
                if (t.code != "200") {
                    ToastUtils.showToast(t.msg)
                }
                mView?.showRealInfo(t.data)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideNetDialog()
            }
        })
    }

    /**
     * Saves the chosen platform, account type and currency, then opens step four with the type and
     * currency.
     */
    override fun saveRealInfo() {
        val platform = platFormDataList.getOrNull(platFormIndex)
        val accountType = accountTypeDataList.getOrNull(accountTypeIndex)
        val currency = accountCurrencyDataList.getOrNull(accountCurrencyIndex)
        mView?.showNetDialog()
        val map = hashMapOf<String, Any>(
            "apiVersion" to 1,
            "step" to "3",
            "tradingPlatform" to platform?.platFormName.orEmpty(),
            "accountType" to (accountType?.accountTypeNum ?: 0),
            "currency" to currency?.currencyName.orEmpty()
        )
        val body = GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
        mModel?.saveRealInfo(body, object : BaseObserver<RealAccountCacheBean>() {
            override fun onHandleSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onHandleSuccess(t: RealAccountCacheBean) {
                mView?.hideNetDialog()
                if (t.code != "200") {
                    mView?.onOpenAccountError(t.msg)
                    ToastUtils.showToast(t.msg)
                    return
                }
                mView?.onOpenAccountRefresh()
                val bundle = Bundle()
                bundle.putString("currency", currency?.currencyName.orEmpty())
                bundle.putInt("accountType", accountType?.accountTypeNum ?: 1)
                openActivity(OpenAccountForthActivity::class.java, bundle)
                mView?.getHostActivity()?.finish()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mView?.hideNetDialog()
            }
        })
    }
}
