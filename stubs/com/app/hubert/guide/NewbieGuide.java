// Stand-in for NewbieGuide (com.app.hubert.guide, not served by any registry here): the entry point, NewbieGuide.with(activity).
package com.app.hubert.guide;

import android.app.Activity;


import com.app.hubert.guide.core.Builder;

public class NewbieGuide {
    private NewbieGuide() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
