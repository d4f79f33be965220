package unnamed

/** The Bollinger band values of one item: upper, middle and lower band. */
interface BollPoint {
    fun getUp(): Float

    fun getMb(): Float

    fun getDn(): Float
}
