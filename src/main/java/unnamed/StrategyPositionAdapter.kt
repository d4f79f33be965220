package unnamed

import android.content.Context
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.data.enums.EnumAdapterPosition
import cn.com.torrovo.data.init.ShareOrderData
import java.util.concurrent.CopyOnWriteArrayList

/** The open positions of a copied strategy; sell orders show in the sell (red) colour. */
class StrategyPositionAdapter(
    context: Context,
    orders: CopyOnWriteArrayList<ShareOrderData>,
    adapterPosition: EnumAdapterPosition,
) : AbstractOrderListAdapter(context, orders, adapterPosition) {

    override fun getSellTypeColor(): Int = ContextCompat.getColor(context, R.color.cf44040)
}
