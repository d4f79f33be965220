package unnamed

/** Reads the saved names of the chart's main (price-area) indicators. */
object MainDrawTypeParser {

    /** The indicator called [name]; NONE for a name that is not one. */
    @JvmStatic
    fun parse(name: String?): MainDrawType = MainDrawType.entries.firstOrNull { it != MainDrawType.NONE && it.drawName == name } ?: MainDrawType.NONE
}

/** Reads the saved names of the chart's sub-chart indicators. */
object ChildDrawTypeParser {

    /** The indicator called [name]; NONE for a name that is not one. */
    @JvmStatic
    fun parse(name: String?): ChildDrawType = ChildDrawType.entries.firstOrNull { it != ChildDrawType.NONE && it.drawName == name } ?: ChildDrawType.NONE
}
