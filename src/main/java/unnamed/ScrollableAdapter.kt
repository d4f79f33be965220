package unnamed

import com.github.zaldavex.kchartlib.helper.bean.KLineEntity
import java.util.Date

/**
 * The bars of the portrait k-line chart (timestamps in seconds). Older pages are put in front,
 * refreshes replace or add the newest bars, and the last bar follows the bid. After a change the
 * chart reads [loadMoreIndex] and [loadMoreCount] once: Int.MAX_VALUE scrolls it back to the
 * newest bars, a count of bars put in front keeps the view on the bars it showed, 0 leaves it.
 */
class ScrollableAdapter : KChartAdapter() {

    private val items = mutableListOf<KLineEntity>()
    private val formatter = KLineDateTimeFormatter()

    /** Seconds that one bar spans. */
    private var secondsPerBar = 60L

    var loadMoreIndex = 0
    var loadMoreCount = 0

    override val count: Int get() = items.size

    override fun getItem(position: Int): Any? = items.getOrNull(position)

    override fun getDate(position: Int): String {
        val item = items.getOrNull(position) ?: return ""
        item.timestampFormat?.takeIf { it.isNotEmpty() }?.let { return it }
        val seconds = item.getDatetimeLong()
        return if (seconds > 0) formatter.format(Date(seconds * 1000)) else ""
    }

    override val period: Long get() = secondsPerBar

    fun setSecondFromInterval(seconds: Number?) {
        val value = seconds?.toLong() ?: 0L
        if (value > 0) secondsPerBar = value
    }

    /** A copy of the bars, oldest first. */
    fun current(): List<KLineEntity> = items.toList()

    /** Replaces all bars; [isNeedScrollToStart] scrolls the chart back to the newest bars. */
    fun setNewData(
        data: List<KLineEntity>,
        mainIndicators: List<MainDrawType>,
        subIndicators: List<ChildDrawType>,
        isNeedScrollToStart: Boolean = true,
    ) {
        items.clear()
        items.addAll(data)
        loadMoreIndex = if (isNeedScrollToStart) Int.MAX_VALUE else 0
        loadMoreCount = 0
        notifyDataSetChanged()
    }

    /** Puts a page of older bars in front, leaving out the ones already held. */
    fun append(data: List<KLineEntity>, mainIndicators: List<MainDrawType>, subIndicators: List<ChildDrawType>) {
        val first = items.firstOrNull()?.getDatetimeLong() ?: Long.MAX_VALUE
        val older = data.filter { it.getDatetimeLong() < first }
        if (older.isEmpty()) return
        items.addAll(0, older)
        loadMoreIndex = older.size
        loadMoreCount = older.size
        notifyDataSetChanged()
    }

    /** Replaces the bars with the same time as fresh ones and adds the newer ones at the end. */
    fun refresh(data: List<KLineEntity>, mainIndicators: List<MainDrawType>, subIndicators: List<ChildDrawType>) {
        for (bar in data.sortedBy { it.getDatetimeLong() }) {
            val time = bar.getDatetimeLong()
            val index = items.indexOfLast { it.getDatetimeLong() == time }
            when {
                index >= 0 -> items[index] = bar
                time > (items.lastOrNull()?.getDatetimeLong() ?: Long.MIN_VALUE) -> items.add(bar)
            }
        }
        loadMoreIndex = 0
        loadMoreCount = 0
        notifyDataSetChanged()
    }

    fun addMainIndicator(type: MainDrawType) {
        notifyDataSetChanged()
    }

    fun addSubIndicator(type: ChildDrawType) {
        notifyDataSetChanged()
    }

    /**
     * Starts the next bar at [bid] once the time of the last bar has run out; while it lasts
     * the last bar follows the bid instead. [period] is the chart's interval (0 for ticks).
     */
    fun addNextData(bid: Float, period: Int, mainIndicators: List<MainDrawType>, subIndicators: List<ChildDrawType>) {
        val last = items.lastOrNull() ?: return
        if (bid <= 0f) return
        val lastTime = last.getDatetimeLong()
        val now = System.currentTimeMillis() / 1000
        if (lastTime <= 0 || now < lastTime + secondsPerBar) {
            updateBid(bid)
            return
        }
        val start = lastTime + (now - lastTime) / secondsPerBar * secondsPerBar
        val next = KLineEntity()
        next.timestamp = start.toString()
        next.period = period.toLong()
        next.symbol = last.symbol
        next.open = bid
        next.close = bid
        next.high = bid
        next.low = bid
        next.volume = 0f
        next.lastClosePrice = last.close
        items.add(next)
        loadMoreIndex = 0
        loadMoreCount = 0
        notifyDataSetChanged()
    }

    /** Moves the close of the last bar to [bid], widening its high and low. */
    fun updateBid(bid: Float?) {
        val last = items.lastOrNull() ?: return
        if (bid == null || bid <= 0f) return
        last.close = bid
        if (bid > last.high) last.high = bid
        if (bid < last.low || last.low <= 0f) last.low = bid
        loadMoreIndex = 0
        loadMoreCount = 0
        notifyDataSetChanged()
    }
}
