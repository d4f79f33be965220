package unnamed

/** The indicators that the k-line chart can draw over its main (price) area, by their short names. */
enum class MainDrawType(override val drawName: String) : ChartDrawType {
    MA("MA"),
    EMA("EMA"),
    BOLL("BOLL"),
    SAR("SAR"),
    BBI("BBI"),
    MIKE("MIKE"),
    NONE("")
}
