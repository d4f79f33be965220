package cn.com.torrovo.common.view.pdfview

import android.content.Context
import android.util.AttributeSet

/**
 * The in-app PDF viewer of the H5 pages: android-pdf-viewer's view, with the two calls the pages
 * make when they close or reload a document.
 */
class PDFView(context: Context, attrs: AttributeSet?) :
    com.github.barteksc.pdfviewer.PDFView(context, attrs) {

    /** Closes the document and frees its pages. */
    fun release() {
        recycle()
    }

    /** Draws the pages in view again. */
    fun refresh() {
        loadPages()
    }
}
