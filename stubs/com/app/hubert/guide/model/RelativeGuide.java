// Stand-in for NewbieGuide (com.app.hubert.guide, not served by any registry here): a layout placed next to a highlight, on the side that gravity names (Gravity.LEFT, TOP,
// RIGHT or BOTTOM), padding away from it.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.core.Controller;

public class RelativeGuide {

    /** Where the guide view goes in its FrameLayout parent: its gravity and margins. */
    public static class MarginInfo {
        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int bottomMargin;
        public int gravity;
    }

    public HighLight highLight;
    public int layout;
    public int padding;
    public int gravity;

    public RelativeGuide(int layout, int gravity) {
        this(layout, gravity, 0);
    }

    public RelativeGuide(int layout, int gravity, int padding) {
        this.layout = layout;
        this.gravity = gravity;
        this.padding = padding;
    }

    /** Inflates the layout into the guide's view group and places it next to the highlight. */
    public final View getGuideLayout(ViewGroup viewGroup, Controller controller) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        onLayoutInflated(view, controller);
        MarginInfo marginInfo = getMarginInfo(gravity, viewGroup, view);
        offsetMargin(marginInfo, viewGroup, view);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams own = view.getLayoutParams();
        if (own != null) {
            lp.width = own.width;
            lp.height = own.height;
        }
        lp.gravity = marginInfo.gravity;
        lp.leftMargin += marginInfo.leftMargin;
        lp.topMargin += marginInfo.topMargin;
        lp.rightMargin += marginInfo.rightMargin;
        lp.bottomMargin += marginInfo.bottomMargin;
        view.setLayoutParams(lp);
        return view;
    }

    private MarginInfo getMarginInfo(int gravity, ViewGroup viewGroup, View view) {
        MarginInfo marginInfo = new MarginInfo();
        RectF rect = highLight == null ? new RectF() : highLight.getRectF(viewGroup);
        switch (gravity) {
            case Gravity.LEFT:
                marginInfo.gravity = Gravity.RIGHT;
                marginInfo.rightMargin = (int) (viewGroup.getWidth() - rect.left + padding);
                marginInfo.topMargin = (int) rect.top;
                break;
            case Gravity.TOP:
                marginInfo.gravity = Gravity.BOTTOM;
                marginInfo.bottomMargin = (int) (viewGroup.getHeight() - rect.top + padding);
                marginInfo.leftMargin = (int) rect.left;
                break;
            case Gravity.RIGHT:
                marginInfo.gravity = Gravity.LEFT | Gravity.TOP;
                marginInfo.leftMargin = (int) (rect.right + padding);
                marginInfo.topMargin = (int) rect.top;
                break;
            case Gravity.BOTTOM:
            default:
                marginInfo.gravity = Gravity.LEFT | Gravity.TOP;
                marginInfo.topMargin = (int) (rect.bottom + padding);
                marginInfo.leftMargin = (int) rect.left;
                break;
        }
        return marginInfo;
    }

    /** Lets a subclass move the guide view: change the gravity or margins. */
    protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
    }

    /** Lets a subclass fill the guide view once it is inflated. */
    protected void onLayoutInflated(View view, Controller controller) {
    }
}
