// Stand-in for XPopup (com.lxj.xpopup, not served by any registry here): a popup at a fixed position,
// popupInfo.offsetX / offsetY from the top left corner.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PositionPopupView extends BasePopupView {
    protected FrameLayout positionPopupContainer;

    public PositionPopupView(Context context) {
        super(context);
        positionPopupContainer = new FrameLayout(context);
        positionPopupContainer.setClickable(true);
        addView(positionPopupContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
    }

    protected void addInnerContent() {
        inflateImplInto(positionPopupContainer);
    }

    @Override
    protected void initPopupContent() {
        addInnerContent();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (popupInfo == null) return;
        int x = popupInfo.offsetX;
        int y = popupInfo.offsetY;
        // Only offsetX/offsetY set the place; the library can also centre the popup horizontally
        // and drag it, which this stub lacks.
        positionPopupContainer.layout(x, y, x + positionPopupContainer.getMeasuredWidth(),
                y + positionPopupContainer.getMeasuredHeight());
    }
}
