package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.trade.TradeLossHistoryBean

/**
 * The losing deals of a copy-trading account that a loss coupon can be used on. Rows are made by
 * the subclass's nested `ViewHolder` class (a (View) constructor) when it has one, else by
 * [BaseViewHolder]; the checked row carries a tick.
 */
abstract class BaseTradeLossAdapter<T>(
    private val context: Context,
    private val items: ArrayList<T>,
) : ItemClickAdapter<BaseTradeLossAdapter.BaseViewHolder>() {

    open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivCheck: ImageView = view.findViewById(R.id.ivCheck)
        val tvSymbol: TextView = view.findViewById(R.id.tvSymbol)
        val dealActionView: TextView = view.findViewById(R.id.tvDealAction)
        val tvVolume: TextView = view.findViewById(R.id.tvVolume)
        val tvTime: TextView = view.findViewById(R.id.tvTime)
        val tvProfit: TextView = view.findViewById(R.id.tvProfit)

        open fun bind(context: Context, data: TradeLossHistoryBean.TradeData?) {
            ivCheck.setImageResource(
                if (data?.checkState == true) R.drawable.au_radio_normal_checked else R.drawable.au_radio_normal_uncheck
            )
            tvSymbol.text = data?.symbol
            dealActionView.text = context.getString(if (data?.dealAction == "DealBuy") R.string.buy else R.string.sell)
            tvVolume.text = "${data?.volume.orEmpty()} ${context.getString(R.string.lots)}"
            tvTime.text = data?.closeTime
            tvProfit.text = data?.profit
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_loss_order, parent, false)
        val holder = createHolder(view)
        bindItemClick(holder)
        return holder
    }

    private fun createHolder(view: View): BaseViewHolder {
        val holderClass = javaClass.declaredClasses.firstOrNull {
            it.simpleName == "ViewHolder" && BaseViewHolder::class.java.isAssignableFrom(it)
        }
        if (holderClass != null) {
            try {
                return holderClass.getDeclaredConstructor(View::class.java).newInstance(view) as BaseViewHolder
            } catch (e: ReflectiveOperationException) {
                LogUtil.e("BaseTradeLossAdapter", e)
            }
        }
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(context, items.getOrNull(position) as? TradeLossHistoryBean.TradeData)
    }
}
