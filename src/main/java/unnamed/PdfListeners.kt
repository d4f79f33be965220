package unnamed

import android.graphics.Canvas

/**
 * The events of the in-app PDF viewer that a page showing a document listens to, and how a page is
 * fitted to the viewer.
 */

/** The document could not be opened. */
interface PdfListener {
    fun onError(e: Throwable?)
}

/** A page of the document could not be drawn. */
interface PdfTapListener {
    fun onPageError(page: Int, t: Throwable?)
}

/** The document has loaded, with [nbPages] pages. */
interface PdfPageChangeListener {
    fun onLoadComplete(nbPages: Int)
}

/** The first pages were drawn; the document has [nbPages] pages. */
interface PdfLinkListener {
    fun onPagesCounted(nbPages: Int)
}

/** A page was drawn on [canvas], at [pageWidth] × [pageHeight]. */
interface PdfDrawListener {
    fun onLayerDrawn(canvas: Canvas?, pageWidth: Float, pageHeight: Float, displayedPage: Int)
}

/** Which side of a page fills the viewer. */
enum class FitPolicy {
    WIDTH,
    HEIGHT,
    BOTH
}
