package unnamed

/** One k-line item as the chart reads it: its prices and the values of every indicator. */
interface CandleEntity : CandleItem, BollPoint, ChartItem {

    /** Close minus the reference price (the open, or the last price on minute charts). */
    fun getCloseDif(): Float

    fun getVOL(): Float

    /** Moving averages of the volume, one per VOL period. */
    fun getVOLList(): List<Float>

    /** Moving averages of the close, one per MA period. */
    fun getMAs(): List<Float>

    fun getEMAs(): List<Float>

    fun getBbi(): Float

    fun getSar(): Float

    fun getDif(): Float

    fun getDea(): Float

    fun getMacd(): Float

    fun getK(): Float

    fun getD(): Float

    fun getJ(): Float

    fun getKDK(): Float

    fun getKDD(): Float

    fun getRSIList(): List<Float>

    fun getCCI(): Float

    fun getWR(): Float

    fun getOBV(): Float

    fun getMaOBV(): Float

    fun getStochRSIK(): Float

    fun getStochRSID(): Float
}
