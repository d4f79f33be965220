package com.github.zaldavex.kchartlib.chart;

import unnamed.ChartView;
import unnamed.DimenUtil;

/**
 * Moves currentValue one step toward a target per animateTo call. Callers repeat until the target
 * is reached.
 */
public class ScrollAnimator
{
    private float currentValue;
    private final OnValueChangedListener listener;
    private final ChartView chartView;
    
    public ScrollAnimator(final ChartView chartView, final OnValueChangedListener listener) {
        super();
        this.currentValue = 0.0f;
        this.listener = listener;
        this.chartView = chartView;
    }
    
    /**
     * Distance is measured in pixels and a pixel step is chosen, then converted back to value
     * units.
     */
    public final float computeStep(final float n, final float n2, final float n3) {
        return this.chartView.pixelToValue(this.getAdjustedStep(Math.abs(this.chartView.valueToPixel(n) - this.chartView.valueToPixel(n2)), n3));
    }
    
    /**
     * Larger steps than getSmallStep. Beyond largeDistance the step becomes 1/8, 1/6 or 1/4 of the
     * distance.
     */
    public final float getMediumStep(final float n) {
        if (n < DimenUtil.shortDistance()) {
            return DimenUtil.mediumStep();
        }
        if (n < DimenUtil.nearDistance()) {
            return DimenUtil.largeStep();
        }
        if (n < DimenUtil.farDistance()) {
            return DimenUtil.extraLargeStep();
        }
        if (n < DimenUtil.largeDistance()) {
            return n / 8.0f;
        }
        if (n < DimenUtil.hugeDistance()) {
            return n / 6.0f;
        }
        return n / 4.0f;
    }
    
    /**
     * Below tinyDistance the step is a fixed 2 px. Wider distance bands get larger steps.
     */
    public final float getSmallStep(final float n) {
        if (n < DimenUtil.tinyDistance()) {
            return 2.0f;
        }
        if (n < DimenUtil.shortDistance()) {
            return DimenUtil.tinyStep();
        }
        if (n < DimenUtil.smallDistance()) {
            return DimenUtil.smallStep();
        }
        if (n < DimenUtil.mediumDistance()) {
            return DimenUtil.mediumStep();
        }
        if (n < DimenUtil.longDistance()) {
            return DimenUtil.shortDistance();
        }
        if (n < DimenUtil.largeDistance()) {
            return DimenUtil.largeStep();
        }
        if (n < DimenUtil.hugeDistance()) {
            return n / 8.0f;
        }
        if (n < DimenUtil.maxDistance()) {
            return n / 6.0f;
        }
        return n / 4.0f;
    }
    
    /**
     * n is the target and n2 a speed that picks the step table. Each step is clamped so the target
     * is never overshot. The listener is skipped only when already at the target.
     */
    public void animateTo(final float n, final float n2) {
        if (this.currentValue == n) {
            return;
        }
        final float currentValue = this.currentValue;
        if (currentValue < n) {
            this.currentValue = currentValue + this.computeStep(currentValue, n, n2);
            if (this.currentValue > n) {
                this.currentValue = n;
            }
        }
        else {
            this.currentValue = currentValue - this.computeStep(currentValue, n, n2);
            if (this.currentValue < n) {
                this.currentValue = n;
            }
        }
        this.listener.onValueChanged(this.currentValue, n);
    }
    
    // Faster movements skip the fine-grained steps.
    public float getAdjustedStep(final float n, final float n2) {
        if (Math.abs(n2) < 6500.0f) {
            return this.getSmallStep(n);
        }
        if (Math.abs(n2) < 9000.0f) {
            return this.getMediumStep(n);
        }
        // At speed 9000 or above, the step equals the whole distance, so the value jumps straight
        // to the target.
        return n;
    }
    
    public void setValue(final float currentValue) {
        this.currentValue = currentValue;
    }
    
    public interface OnValueChangedListener
    {
        void onValueChanged(final float p0, final float p1);
    }
}
