package unnamed

import cn.com.torrovo.data.trade.LevelRange
import cn.com.torrovo.data.trade.Rule
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The dynamic leverage rules of the trading server (leverage by equity range): loaded with
 * allLeverageConfig, loaded again when the quote socket reports a change (7000/7001) and dropped
 * on logout and account switch. The rule of the current account gives the leverage list that the
 * tip dialogs show.
 */
object LevelRangeFormatter {

    @Volatile
    private var rules: List<Rule>? = null
    private var disposable: Disposable? = null

    /** The rules apply to the trading server's accounts: logged in and not copy trading. */
    @JvmStatic
    fun isEnabled(): Boolean = UserSession.isLoggedIn() && !UserSession.isStAccount()

    /** Whether the leverage rows show: the rules apply and one of them covers this account. */
    @JvmStatic
    val isVisible: Boolean
        get() = isEnabled() && currentRule() != null

    /** Loads the rules again; until they arrive the rules loaded before stay in use. */
    @JvmStatic
    fun refresh() {
        if (!isEnabled()) return
        disposable?.dispose()
        disposable = ApiClient.apiService().getAllLeverage()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccess()) {
                    rules = response.data()?.rules
                }
            }, { error ->
                LogUtil.e("LevelRangeFormatter", "refresh failed: ${error.message}")
            })
    }

    /** Forgets the rules (logout, account switch); they load again on the next refresh. */
    @JvmStatic
    fun clear() {
        disposable?.dispose()
        disposable = null
        rules = null
    }

    /**
     * The first rule whose filter takes the current account: a filter without accounts takes
     * every account. Null when no rule is loaded or none applies.
     */
    @JvmStatic
    fun currentRule(): Rule? {
        if (!isEnabled()) return null
        val account = UserSession.getAccountNo()
        return rules?.firstOrNull { rule ->
            val accounts = rule.filter?.accounts
            accounts.isNullOrEmpty() || accounts.contains(account)
        }
    }

    /**
     * The equity of a no-leverage account as its row shows it: thousands separators and the
     * decimals of the account currency.
     */
    @JvmStatic
    fun format(equity: String?): String =
        NumberFormatUtils.formatAmount(equity, UserSession.getCurrency())

    /**
     * One line per equity range, "min - max 1:leverage" ("min+ 1:leverage" for the open-ended
     * last range), in the order the server gives them.
     */
    @JvmStatic
    fun toLeverageList(levelRanges: ArrayList<LevelRange>?): ArrayList<String> {
        val list = ArrayList<String>()
        levelRanges?.forEach { range ->
            val min = NumberFormatUtils.formatAmount(range.minValue, UserSession.getCurrency())
            val range1 = if (range.maxValue.isNullOrBlank()) "$min+"
            else "$min - ${NumberFormatUtils.formatAmount(range.maxValue, UserSession.getCurrency())}"
            list.add("$range1 1:${range.leverage.orEmpty()}")
        }
        return list
    }
}
