package unnamed

import androidx.annotation.LayoutRes
import androidx.annotation.IdRes
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A wallet list whose rows show a balance and its value in the chosen fiat currency, both masked
 * while balances are hidden.
 */
abstract class BalanceListAdapter<T>(@LayoutRes layoutResId: Int) : BaseListAdapter<T>(layoutResId) {

    private var isBalanceVisible = true
    private var fiatCurrency = ""

    fun setBalanceVisible(visible: Boolean) {
        if (isBalanceVisible == visible) return
        isBalanceVisible = visible
        notifyDataSetChanged()
    }

    fun setFiatCurrency(currency: String?) {
        fiatCurrency = currency.orEmpty()
    }

    /** Shows [amount] in [amountId] and "≈ [fiatAmount] currency" in [fiatId], or masks both. */
    protected fun setBalance(holder: BaseViewHolder, @IdRes amountId: Int, amount: String?, @IdRes fiatId: Int, fiatAmount: String?) {
        if (isBalanceVisible) {
            holder.setText(amountId, WalletAmountFormatter.format(amount))
            holder.setText(fiatId, "≈ ${WalletAmountFormatter.format(fiatAmount)} $fiatCurrency")
        } else {
            holder.setText(amountId, HIDDEN_AMOUNT)
            holder.setText(fiatId, HIDDEN_AMOUNT)
        }
    }

    companion object {
        const val HIDDEN_AMOUNT = "******"
    }
}
