package unnamed

/**
 * The outcome of one request of a batch (batchRequestNet): whether it succeeded, what it
 * returned, what it threw, and its place in the batch.
 */
class BatchItemResult(
    private val success: Boolean,
    private val response: Any?,
    val error: Throwable?,
    val index: Int
) {
    fun isSuccess(): Boolean = success

    fun getResponse(): Any? = response
}
