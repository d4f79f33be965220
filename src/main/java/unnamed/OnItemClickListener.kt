package unnamed

/** Hears a tap on an item of a list or popup; [any] is the item tapped. */
fun interface OnItemClickListener {
    fun onItemClick(any: Any?): Unit?
}
