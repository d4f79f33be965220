// Stand-in for XPopup (com.lxj.xpopup, not served by any registry here): the bottom popup's container.
package com.lxj.xpopup.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class SmartDragLayout extends FrameLayout {
    public SmartDragLayout(Context context) {
        super(context);
    }

    /** Brings the panel fully in and lays it out again for its current content. */
    public void open() {
        setVisibility(VISIBLE);
        setTranslationY(0f);
        requestLayout();
    }
}
