/*
 * Attach popup that passes no adapter, colour or sizes to its parent, and whose background step
 * sets nothing.
 */
package cn.com.torrovo.widget.dialog.base

import android.app.Activity
import android.content.Context

class AttachListPopupWindow protected constructor(context: Context) : AttachListPopupWindowMain(
    context,
    adapter = null,
    bgColor = null,
    width = 0,
    height = 0,
    maxWidth = 0,
    maxHeight = 0,
    onCreateListener = null,
    onDismissListener = null
) {
    override fun applyBackground() {
    }

    /**
     * Inherits AbstractBuilder's createDialog, so the dialog it builds is an
     * AttachListPopupWindowMain.
     */
    class Builder(activity: Activity) : AbstractBuilder(activity)
}
