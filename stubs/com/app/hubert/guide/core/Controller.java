// Stand-in for NewbieGuide (com.app.hubert.guide, not served by any registry here): shows a guide's pages one after another over the activity and removes them. A guide with a
// label is shown once (counted in shared preferences) unless alwaysShow is set.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

import java.util.List;

public class Controller {
    private static final String PREFS = "NewbieGuide";

    private final Activity activity;
    private final String label;
    private final boolean alwaysShow;
    private final FrameLayout mParentView;
    private final List<GuidePage> guidePages;
    private final SharedPreferences sp;
    private GuideLayout currentLayout;
    private int current;
    private boolean isShowing;

    public Controller(Builder builder) {
        this.activity = builder.activity;
        this.label = builder.label;
        this.alwaysShow = builder.alwaysShow;
        this.guidePages = builder.guidePages;
        mParentView = (FrameLayout) activity.getWindow().getDecorView();
        sp = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }

    public void show() {
        if (isShowing || guidePages.isEmpty()) return;
        int shown = label == null ? 0 : sp.getInt(label, 0);
        // With alwaysShow off, a labelled guide shows at most once here, because the stored count
        // is compared with a fixed 1 rather than the library's configurable show count.
        if (!alwaysShow && label != null && shown >= 1) return;
        isShowing = true;
        mParentView.post(() -> {
            if (label != null) sp.edit().putInt(label, shown + 1).apply();
            current = 0;
            showGuidePage();
        });
    }

    private void showGuidePage() {
        GuideLayout guideLayout = new GuideLayout(activity, guidePages.get(current), this);
        guideLayout.setOnGuideLayoutDismissListener(layout -> showNextOrRemove());
        mParentView.addView(guideLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        currentLayout = guideLayout;
    }

    private void showNextOrRemove() {
        currentLayout = null;
        if (current < guidePages.size() - 1) {
            current++;
            showGuidePage();
        } else {
            isShowing = false;
        }
    }

    /** Removes the page on screen and ends the guide. */
    public void remove() {
        if (currentLayout != null) {
            GuideLayout layout = currentLayout;
            currentLayout = null;
            layout.setOnGuideLayoutDismissListener(null);
            layout.remove();
        }
        isShowing = false;
    }

    public boolean isShowing() {
        return isShowing;
    }
}
