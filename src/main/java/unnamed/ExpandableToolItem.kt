package unnamed

/** A toolbar item that opens a picker below it; it remembers whether the picker is open. */
interface ExpandableToolItem {

    fun expandedState(): Boolean

    fun setExpandedState(value: Boolean)
}
