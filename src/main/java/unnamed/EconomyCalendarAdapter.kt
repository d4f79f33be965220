package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.data.discover.CalendarObjFinindex
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The releases of the economic calendar: time, country, title, importance, the actual, forecast
 * and previous figures, and the reminder switch (isRemind 1 on), which reports child clicks and alone is rebound for the
 * "um_payload" payload.
 */
class EconomyCalendarAdapter :
    BaseQuickAdapter<CalendarObjFinindex, BaseViewHolder>(R.layout.item_economy_calendar) {

    init {
        addChildClickViewIds(R.id.ivState)
    }

    override fun convert(holder: BaseViewHolder, item: CalendarObjFinindex) {
        val binding = ItemEconomyCalendarBinding.bind(holder.itemView)
        binding.tvTime.text = item.timeShow.toDisplayText()
        ImageLoader.loadImage(context, item.countryImg, binding.ivFlag, 0)
        binding.tvCountry.text = item.country.toDisplayText()
        binding.tvTitle.text = item.title.toDisplayText()
        binding.tvImportance.text = when (item.importance?.lowercase()) {
            "high", "3" -> context.getString(R.string.high)
            "medium", "2" -> context.getString(R.string.medium)
            "low", "1" -> context.getString(R.string.low)
            else -> item.importance.toDisplayText()
        }
        binding.tvActual.text = "${item.actualVal.toDisplayText()}${item.unit.ifNull()}"
        binding.tvForecast.text = "${item.consensus.toDisplayText()}${item.unit.ifNull()}"
        binding.tvPrevious.text = "${item.previous.toDisplayText()}${item.unit.ifNull()}"
        bindRemind(binding, item)
    }

    /** The "um_payload" rebind after a reminder tap: only the reminder label follows. */
    override fun convert(holder: BaseViewHolder, item: CalendarObjFinindex, payloads: List<Any>) {
        if ("um_payload" in payloads) bindRemind(ItemEconomyCalendarBinding.bind(holder.itemView), item)
    }

    private fun bindRemind(binding: ItemEconomyCalendarBinding, item: CalendarObjFinindex) {
        binding.ivState.setText(if (item.isRemind == 1) R.string.reminder_set else R.string.remind_me)
    }
}
