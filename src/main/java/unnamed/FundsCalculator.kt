package unnamed

import java.math.BigDecimal
import java.math.MathContext

/**
 * The money that a copy-trading strategy can take from the account or give back. Equity is
 * balance + credit + floating profit; credit moves along with balance in the proportion they hold
 * in the account, so a share of an amount is amount × part ÷ whole.
 */
object FundsCalculator {
    private val mc = MathContext.DECIMAL64

    /** The part of [amount] that [part] makes up of [whole]; nothing when the whole is not positive. */
    private fun share(amount: BigDecimal, part: BigDecimal, whole: BigDecimal): BigDecimal =
        if (whole.signum() <= 0) BigDecimal.ZERO else amount.multiply(part, mc).divide(whole, mc)

    /**
     * Balance that can go into a strategy: the balance (equity less credit and floating profit),
     * but no more than the free margin that is not credit; never below zero.
     */
    fun calcAvailableBalance(equity: Any?, margin: Any?, credit: Any?, profit: Any?): Double {
        val e = equity.toBigDecimalOrZero()
        val c = credit.toBigDecimalOrZero()
        val balance = e.subtract(c).subtract(profit.toBigDecimalOrZero())
        val freeBalance = e.subtract(margin.toBigDecimalOrZero()).subtract(c)
        return balance.min(freeBalance).max(BigDecimal.ZERO).toDouble()
    }

    /** Credit that goes with [availableBalance]: its share of the credit, at most all of it. */
    fun calcAvailableCredit(availableBalance: Any?, equity: Any?, credit: Any?): Double {
        val c = credit.toBigDecimalOrZero()
        val ownFunds = equity.toBigDecimalOrZero().subtract(c)
        return share(availableBalance.toBigDecimalOrZero(), c, ownFunds).min(c).max(BigDecimal.ZERO).toDouble()
    }

    /** What a strategy can give back without touching the margin its positions use. */
    fun calcMaxRemovable(equity: Any?, marginUsed: Any?): Double =
        equity.toBigDecimalOrZero().subtract(marginUsed.toBigDecimalOrZero()).toDouble()

    /** What a strategy can give back and still keep the minimum follow amount. */
    fun calcRemovableLimit(balance: Any?, credit: Any?, minFollowAmount: Any?): Double =
        balance.toBigDecimalOrZero().add(credit.toBigDecimalOrZero()).subtract(minFollowAmount.toBigDecimalOrZero()).toDouble()

    /** The balance part of [removable]: its share of the strategy equity that is not [credit]. */
    fun calcRemovableBalance(removable: Any?, equity: Any?, credit: Any?): Float {
        val e = equity.toBigDecimalOrZero()
        return share(removable.toBigDecimalOrZero(), e.subtract(credit.toBigDecimalOrZero()), e).toFloat()
    }

    /** The balance part of an entered [amount]; the rest of it is credit. */
    fun calcBalancePart(amount: Any?, equity: Any?, credit: Any?): Double {
        val e = equity.toBigDecimalOrZero()
        return share(amount.toBigDecimalOrZero(), e.subtract(credit.toBigDecimalOrZero()), e).toDouble()
    }
}

object DoubleCompareHelper {
    /** Whether [value] is a whole number of [step]s ("1.25" of "0.05" is, "1.26" is not). */
    fun isMultipleOf(value: Double, step: Double): Boolean {
        val s = step.toBigDecimalOrZero()
        if (s.signum() == 0) return false
        return value.toBigDecimalOrZero().remainder(s).signum() == 0
    }
}
