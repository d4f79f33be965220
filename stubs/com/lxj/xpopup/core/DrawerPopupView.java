// Stand-in for XPopup (com.lxj.xpopup, not served by any registry here): a drawer along the left or right
// edge, the side taken from popupInfo.popupPosition (Right, else Left).
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupPosition;

public class DrawerPopupView extends BasePopupView {
    protected FrameLayout drawerContentContainer;

    public DrawerPopupView(Context context) {
        super(context);
        drawerContentContainer = new FrameLayout(context);
        drawerContentContainer.setClickable(true);
        addView(drawerContentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
    }

    protected void addInnerContent() {
        inflateImplInto(drawerContentContainer);
    }

    @Override
    protected void initPopupContent() {
        addInnerContent();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) drawerContentContainer.getLayoutParams();
        lp.gravity = (popupInfo != null && popupInfo.popupPosition == PopupPosition.Right)
                ? Gravity.RIGHT : Gravity.LEFT;
        drawerContentContainer.setLayoutParams(lp);
    }
}
