// Stand-in for XPopup (com.lxj.xpopup, not served by any registry here): a popup placed next to
// popupInfo.atView: below it, or above it for PopupPosition.Top or when there is no room below.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupPosition;

public class AttachPopupView extends BasePopupView {
    protected FrameLayout attachPopupContainer;

    public AttachPopupView(Context context) {
        super(context);
        attachPopupContainer = new FrameLayout(context);
        attachPopupContainer.setClickable(true);
        addView(attachPopupContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
    }

    protected void addInnerContent() {
        inflateImplInto(attachPopupContainer);
    }

    @Override
    protected void initPopupContent() {
        addInnerContent();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeNextToAtView(this, attachPopupContainer);
    }

    static void placeNextToAtView(BasePopupView popup, View content) {
        PopupInfo info = popup.popupInfo;
        // Without atView the content stays at the top left where the FrameLayout put it, whereas
        // XPopup would place it at popupInfo.touchPoint instead.
        if (info == null || info.atView == null || content == null) return;
        int[] at = new int[2];
        int[] self = new int[2];
        info.atView.getLocationInWindow(at);
        popup.getLocationInWindow(self);
        int atX = at[0] - self[0];
        int atY = at[1] - self[1];
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int x = Math.max(0, Math.min(atX + info.offsetX, popup.getWidth() - width));
        int below = atY + info.atView.getHeight() + info.offsetY;
        int above = atY - height - info.offsetY;
        boolean up = info.popupPosition == PopupPosition.Top
                || (info.popupPosition != PopupPosition.Bottom && below + height > popup.getHeight() && above >= 0);
        int y = up ? above : below;
        content.layout(x, y, x + width, y + height);
    }
}
