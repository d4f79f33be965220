package unnamed

import java.io.InputStream

/** A source of bytes that can be opened as a stream again and again (a raw resource, a file). */
abstract class StreamFetcher {
    /** A new stream over the bytes; the caller closes it. */
    abstract fun openStream(): InputStream
}
