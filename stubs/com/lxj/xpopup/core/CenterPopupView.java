// Stand-in for XPopup (com.lxj.xpopup, not served by any registry here): a popup in the middle of the screen.
// Its container follows its content, and it is kept off the window's edges: without a maxWidth it is at most
// DEFAULT_WIDTH of the window's width (the library's default, narrower than the window, which getMaxWidth()
// widens). A content as wide as its parent (match_parent) takes the popup's width: popupWidth, else that maximum.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CenterPopupView extends BasePopupView {
    /** The part of the window's width that a centre popup takes at most when no maxWidth is set. */
    private static final float DEFAULT_WIDTH = 0.8f;

    protected FrameLayout centerPopupContainer;

    public CenterPopupView(Context context) {
        super(context);
        centerPopupContainer = new FrameLayout(context);
        centerPopupContainer.setClickable(true);
        addView(centerPopupContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    protected void addInnerContent() {
        inflateImplInto(centerPopupContainer);
    }

    @Override
    protected void initPopupContent() {
        addInnerContent();
    }

    @Override
    protected int getMaxWidth() {
        int maxWidth = super.getMaxWidth();
        return maxWidth != 0 ? maxWidth : (int) (getResources().getDisplayMetrics().widthPixels * DEFAULT_WIDTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View impl = getPopupImplView();
        ViewGroup.LayoutParams params = impl == null || impl == centerPopupContainer ? null : impl.getLayoutParams();
        int width = getPopupWidth() > 0 ? getPopupWidth() : getMaxWidth();
        centerPopupContainer.getLayoutParams().width = params != null && params.width == ViewGroup.LayoutParams.MATCH_PARENT
                && width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
