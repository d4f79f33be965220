// Stand-in for XPopup (com.lxj.xpopup, not served by any registry here): a bubble placed next to
// popupInfo.atView, as AttachPopupView places its content.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BubbleAttachPopupView extends BasePopupView {
    /**
     * A plain FrameLayout with no arrow or bubble shape, unlike XPopup, which draws the bubble in
     * a BubbleLayout.
     */
    protected FrameLayout bubbleContainer;

    public BubbleAttachPopupView(Context context) {
        super(context);
        bubbleContainer = new FrameLayout(context);
        bubbleContainer.setClickable(true);
        addView(bubbleContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
    }

    protected void addInnerContent() {
        inflateImplInto(bubbleContainer);
    }

    @Override
    protected void initPopupContent() {
        addInnerContent();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        AttachPopupView.placeNextToAtView(this, bubbleContainer);
    }
}
