// Stand-in for XPopup (com.lxj.xpopup, not served by any registry here): a popup along the bottom edge.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.widget.SmartDragLayout;

public class BottomPopupView extends BasePopupView {
    protected SmartDragLayout bottomPopupContainer;

    public BottomPopupView(Context context) {
        super(context);
        bottomPopupContainer = new SmartDragLayout(context);
        bottomPopupContainer.setClickable(true);
        addView(bottomPopupContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    protected void addInnerContent() {
        inflateImplInto(bottomPopupContainer);
    }

    @Override
    protected void initPopupContent() {
        // Only inflates the content; XPopup's version also passes popupInfo.enableDrag to the
        // SmartDragLayout here.
        addInnerContent();
    }
}
