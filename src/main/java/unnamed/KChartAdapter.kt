package unnamed

import android.database.DataSetObservable
import android.database.DataSetObserver
import com.github.zaldavex.kchartlib.helper.bean.KLineEntity

/**
 * The data behind a k-line chart. When the data changes, notifyDataSetChanged computes the
 * indicators of the k-line items and then tells the chart to redraw.
 */
abstract class KChartAdapter {
    private val observable = DataSetObservable()

    abstract val count: Int

    abstract fun getItem(position: Int): Any?

    /** The time label of the item at position. */
    abstract fun getDate(position: Int): String

    /** The time one item spans, in the unit of the items' timestamps. */
    abstract val period: Long

    fun registerDataSetObserver(observer: DataSetObserver) {
        observable.registerObserver(observer)
    }

    fun unregisterDataSetObserver(observer: DataSetObserver) {
        observable.unregisterObserver(observer)
    }

    fun notifyDataSetChanged() {
        IndicatorUtil.calculate((0 until count).mapNotNull { getItem(it) as? KLineEntity })
        observable.notifyChanged()
    }

    fun notifyDataSetInvalidated() {
        observable.notifyInvalidated()
    }
}
