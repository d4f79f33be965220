// Stand-in for NewbieGuide (com.app.hubert.guide, not served by any registry here): one page of a guide: its highlights, an optional full layout and the background.
package com.app.hubert.guide.model;

import android.view.View;


import java.util.ArrayList;
import java.util.List;

public class GuidePage {
    private final List<HighLight> highLights = new ArrayList<>();

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    /** Highlights [view] with [relativeGuide]'s layout placed beside it. */
    public GuidePage addHighLight(View view, RelativeGuide relativeGuide) {
        HighlightView highlight = new HighlightView(view, HighLight.Shape.RECTANGLE, 0, 0, relativeGuide);
        relativeGuide.highLight = highlight;
        highLights.add(highlight);
        return this;
    }

    public List<HighLight> getHighLights() {
        return highLights;
    }
}
