// Stand-in for NewbieGuide (com.app.hubert.guide, not served by any registry here): shows a guide's pages one after another over the activity and removes them. A guide with a
// label is shown at most showCounts times (counted in shared preferences) unless alwaysShow is set.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.listener.OnPageChangedListener;
import com.app.hubert.guide.model.GuidePage;

import java.util.List;

public class Controller {
    private static final String PREFS = "NewbieGuide";

    private final Activity activity;
    private final String label;
    private final boolean alwaysShow;
    private final int showCounts;
    private final FrameLayout mParentView;
    private final List<GuidePage> guidePages;
    private final OnGuideChangedListener onGuideChangedListener;
    private final OnPageChangedListener onPageChangedListener;
    private final SharedPreferences sp;
    private GuideLayout currentLayout;
    private int current;
    private boolean isShowing;

    public Controller(Builder builder) {
        this.activity = builder.activity;
        this.label = builder.label;
        this.alwaysShow = builder.alwaysShow;
        this.showCounts = builder.showCounts;
        this.guidePages = builder.guidePages;
        this.onGuideChangedListener = builder.onGuideChangedListener;
        this.onPageChangedListener = builder.onPageChangedListener;
        ViewGroup anchor = builder.anchor;
        if (anchor == null) anchor = (ViewGroup) activity.getWindow().getDecorView();
        if (anchor instanceof FrameLayout) {
            mParentView = (FrameLayout) anchor;
        } else {
            FrameLayout frame = new FrameLayout(activity);
            anchor.addView(frame, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mParentView = frame;
        }
        sp = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }

    public void show() {
        if (isShowing || guidePages.isEmpty()) return;
        int shown = label == null ? 0 : sp.getInt(label, 0);
        if (!alwaysShow && label != null && shown >= showCounts) return;
        isShowing = true;
        mParentView.post(() -> {
            if (label != null) sp.edit().putInt(label, shown + 1).apply();
            current = 0;
            showGuidePage();
            if (onGuideChangedListener != null) onGuideChangedListener.onShowed(this);
        });
    }

    public void showPage(int position) {
        if (position < 0 || position >= guidePages.size() || position == current) return;
        current = position;
        if (currentLayout != null) {
            GuideLayout old = currentLayout;
            currentLayout = null;
            old.setOnGuideLayoutDismissListener(null);
            old.remove();
        }
        showGuidePage();
    }

    public void showPreviewPage() {
        showPage(current - 1);
    }

    private void showGuidePage() {
        GuideLayout guideLayout = new GuideLayout(activity, guidePages.get(current), this);
        guideLayout.setOnGuideLayoutDismissListener(layout -> showNextOrRemove());
        mParentView.addView(guideLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        currentLayout = guideLayout;
        if (onPageChangedListener != null) onPageChangedListener.onPageChanged(current);
    }

    private void showNextOrRemove() {
        currentLayout = null;
        if (current < guidePages.size() - 1) {
            current++;
            showGuidePage();
        } else {
            finishGuide();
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
        if (isShowing) finishGuide();
    }

    private void finishGuide() {
        isShowing = false;
        if (onGuideChangedListener != null) onGuideChangedListener.onRemoved(this);
    }

    public boolean isShowing() {
        return isShowing;
    }

    /** Forgets how often the guide with this label was shown. */
    public void resetLabel(String label) {
        sp.edit().putInt(label, 0).apply();
    }
}
