// Stand-in for NewbieGuide (com.app.hubert.guide, not served by any registry here): a highlight around a view on screen, grown by padding.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

/**
 * Returns the held view's bounds relative to the given layout, from both window positions, widened
 * by padding per side; getters return constructor values.
 */
public class HighlightView implements HighLight {
    private final View mHole;
    private final Shape shape;
    private final int round;
    private final int padding;
    private final RelativeGuide relativeGuide;

    public HighlightView(View mHole, Shape shape, int round, int padding, RelativeGuide relativeGuide) {
        this.mHole = mHole;
        this.shape = shape;
        this.round = round;
        this.padding = padding;
        this.relativeGuide = relativeGuide;
    }

    @Override
    public RectF getRectF(View view) {
        int[] hole = new int[2];
        int[] target = new int[2];
        mHole.getLocationInWindow(hole);
        view.getLocationInWindow(target);
        float left = hole[0] - target[0];
        float top = hole[1] - target[1];
        return new RectF(left - padding, top - padding,
                left + mHole.getWidth() + padding, top + mHole.getHeight() + padding);
    }

    @Override
    public Shape getShape() {
        return shape;
    }

    @Override
    public int getRound() {
        return round;
    }

    @Override
    public RelativeGuide getRelativeGuide() {
        return relativeGuide;
    }
}
