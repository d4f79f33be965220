package unnamed

/**
 * Told of each step of a drawing: the tool's label, the index of the point being placed, how many
 * points the tool takes, and whether the drawing is finished.
 */
typealias ResultCallback = (label: String?, index: Int?, count: Int?, finished: Boolean?) -> Unit
