package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.trade.data.AccountSummaryType

/** State of the quote socket connection as the trade titles show it. */
sealed class ConnectState {
    /** The socket is (re)connecting. */
    object Connecting : ConnectState()

    companion object {
        const val CONNECTING = 0
        /** The socket is open and quotes arrive. */
        const val OPEN = 1
        const val CLOSED = 2
    }
}

/** Whether a product can be traded now. */
enum class ProductState {
    Open,
    Closed,

    /** The product changed: inputs that depend on it start over. */
    Reset,
}

object ProductStateMapper {
    /** Open unless the product is missing, its market is closed or it is not tradable ("0"). */
    fun map(product: ShareProductData?): ProductState = when {
        product == null -> ProductState.Closed
        product.marketClose -> ProductState.Closed
        product.enable == "0" -> ProductState.Closed
        else -> ProductState.Open
    }
}

/** The direction that the order inputs are shown for. */
enum class ProductInputMode {
    Buy,
    Sell,
}

enum class TradeOrderType {
    Market,
    Limit,
}

/** How close the account is to a margin call. */
enum class RiskLevel {
    Low,
    Medium,
    High,
}

/** The check mark of an indicator row: hidden, or shown unchecked or checked. */
enum class VisibilityMode {
    HIDE,
    SHOW_UNCHECKED,
    SHOW_CHECKED,
}

/** Background of a price field while it has the focus or not. */
enum class EditState(val editBackground: Int) {
    NORMAL(R.drawable.draw_shape_c0a1e1e1e_c262930_r10),
    FOCUS(R.drawable.draw_shape_stroke_c1e1e1e_cebffffff_solid_c0a1e1e1e_c262930_r10),
}

fun EditState.backgroundRes(): Int = editBackground

/**
 * What the second field of a take-profit or stop-loss row is entered in: the profit or loss
 * amount in the account currency (two decimals), or the distance from the price in points
 * (whole points).
 */
enum class ComputeMode(private val titleRes: Int, private val decimals: Int) {
    PNL(R.string.estimated_pnl, 2),
    POINTS(R.string.points, 0),
    ;

    fun title(context: Context): String = context.getString(titleRes)

    fun decimals(): Int = decimals

    /** The mode that a tap on the row's action switches to. */
    fun next(): ComputeMode = if (this == PNL) POINTS else PNL

    /** The action text names the mode that a tap switches to. */
    fun actionText(context: Context): String = next().title(context)
}

/** States of the symbol search dialog: which page it shows. */
sealed class DialogUiState {
    object Idle : DialogUiState()
    object ShowCategory : DialogUiState()
    object ShowSearch : DialogUiState()
}

/** States of a symbol search: nothing typed, searching, no result or results. */
sealed class SearchUiState {
    object Idle : SearchUiState()
    object Loading : SearchUiState()
    object Empty : SearchUiState()
    object Success : SearchUiState()
}

/** A row of the account summary: its container, its title and the figure it shows. */
data class TypeItem(
    val itemView: View,
    val titleView: TextView,
    val type: AccountSummaryType,
    /** Background of the chosen row; the others have none. */
    val selectedBgRes: Int = R.drawable.draw_shape_c0a1e1e1e_c262930_r10,
    val unselectedBgRes: Int = 0,
)

/** A row of the k-line settings dialog, checked or not. */
sealed class KLineSettingItem {
    abstract val title: String
    abstract val checked: Boolean
    open val icon: Drawable? = null
    open val showRightArrow: Boolean = false

    /** The same row with the check flipped. */
    abstract fun toggled(): KLineSettingItem

    data class AskLine(override val title: String, override val checked: Boolean) : KLineSettingItem() {
        override fun toggled() = copy(checked = !checked)
    }

    data class BidLine(override val title: String, override val checked: Boolean) : KLineSettingItem() {
        override fun toggled() = copy(checked = !checked)
    }

    data class OpenPositionLine(override val title: String, override val checked: Boolean) : KLineSettingItem() {
        override fun toggled() = copy(checked = !checked)
    }

    data class TakeProfitLine(override val title: String, override val checked: Boolean) : KLineSettingItem() {
        override fun toggled() = copy(checked = !checked)
    }

    data class StopLoss(override val title: String, override val checked: Boolean) : KLineSettingItem() {
        override fun toggled() = copy(checked = !checked)
    }

    data class Indicators(
        override val title: String,
        override val checked: Boolean,
        override val icon: Drawable?,
        override val showRightArrow: Boolean,
    ) : KLineSettingItem() {
        override fun toggled() = copy(checked = !checked)
    }

    data class More(
        override val title: String,
        override val checked: Boolean,
        override val icon: Drawable?,
        override val showRightArrow: Boolean,
    ) : KLineSettingItem() {
        override fun toggled() = copy(checked = !checked)
    }

    data class ChartMode(
        override val title: String,
        override val checked: Boolean,
        override val icon: Drawable?,
        override val showRightArrow: Boolean,
    ) : KLineSettingItem() {
        override fun toggled() = copy(checked = !checked)
    }
}
