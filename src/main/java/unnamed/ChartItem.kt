package unnamed

/** An item that carries the MIKE indicator lines (WR, MR, SR, WS, MS, SS, in that order). */
interface ChartItem {
    fun getMikes(): List<Float>
}
