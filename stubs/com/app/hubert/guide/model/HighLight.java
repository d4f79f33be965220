// Stand-in for NewbieGuide (com.app.hubert.guide, not served by any registry here): an area of the screen the guide leaves uncovered.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public interface HighLight {
    enum Shape {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }

    /** The area, in the coordinates of the given view (the guide's layout). */
    RectF getRectF(View view);

    Shape getShape();

    int getRound();

    RelativeGuide getRelativeGuide();
}
