package cn.com.torrovo.page.user.openAccountThird

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import cn.com.torrovo.data.account.Currency
import cn.com.torrovo.data.account.PlatFormAccountDataOld
import cn.com.torrovo.data.account.PlatFormAccountType
import cn.com.torrovo.data.account.RealAccountCacheBean
import cn.com.torrovo.page.user.openAccountFirst.OpenAccountStepPresenter
import cn.com.torrovo.page.user.openAccountForth.OpenAccountForthActivity
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ToastUtils

/**
 * Step three of account opening: the trading platform, the account type of that platform and the
 * currency of that type, and their submission.
 */
class OpenAccountThirdPresenter : OpenAccountStepPresenter("3") {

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
        mModel?.getPlatFormAccountTypeCurrency(HashMap(), observer<PlatFormAccountDataOld> { t ->
            if (t.code != "200") {
                mView?.hideNetDialog()
                ToastUtils.showToast(t.msg)
                return@observer
            }
            platFormDataList.clear()
            platFormDataList.addAll(t.data?.accountTypeGroups.orEmpty())
            platFormIndex = 0
            initAdapterData()
            getRealInfo()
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
            "step" to step,
            "tradingPlatform" to platform?.platFormName.orEmpty(),
            "accountType" to (accountType?.accountTypeNum ?: 0),
            "currency" to currency?.currencyName.orEmpty()
        )
        val body = GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
        mModel?.saveRealInfo(body, observer<RealAccountCacheBean> { t ->
            mView?.hideNetDialog()
            if (t.code != "200") {
                mView?.onOpenAccountError(t.msg)
                ToastUtils.showToast(t.msg)
                return@observer
            }
            mView?.onOpenAccountRefresh()
            val bundle = Bundle()
            bundle.putString("currency", currency?.currencyName.orEmpty())
            bundle.putInt("accountType", accountType?.accountTypeNum ?: 1)
            openActivity(OpenAccountForthActivity::class.java, bundle)
            mView?.getHostActivity()?.finish()
        })
    }
}
