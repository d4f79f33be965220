/*
 * Moves a float value toward a target by one step per animateTo call and reports each new value to
 * a listener. The remaining gap is measured in pixels through the chart view. A pixel step is then
 * picked from DimenUtil thresholds according to the gesture speed and converted back to value
 * units.
 */
package com.github.zaldavex.kchartlib.chart;

import unnamed.ChartView;
import unnamed.DimenUtil;

public class ScrollAnimator
{
    /**
     * Starts at 0; setValue moves it without notifying the listener.
     */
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
     * Returns an unsigned step in value units; animateTo supplies the direction and the clamp.
     */
    public final float computeStep(final float from, final float to, final float speed) {
        return this.chartView.pixelToValue(this.getAdjustedStep(Math.abs(this.chartView.valueToPixel(from) - this.chartView.valueToPixel(to)), speed));
    }
    
    /**
     * Gaps up to farDistance get fixed steps, and larger gaps move a fraction that grows from an
     * eighth to a quarter as the gap grows. For example, 400 px past hugeDistance moves 100 px.
     */
    public final float getMediumStep(final float distance) {
        if (distance < DimenUtil.shortDistance()) {
            return DimenUtil.mediumStep();
        }
        if (distance < DimenUtil.nearDistance()) {
            return DimenUtil.largeStep();
        }
        if (distance < DimenUtil.farDistance()) {
            return DimenUtil.extraLargeStep();
        }
        if (distance < DimenUtil.largeDistance()) {
            return distance / 8.0f;
        }
        if (distance < DimenUtil.hugeDistance()) {
            return distance / 6.0f;
        }
        return distance / 4.0f;
    }
    
    /**
     * Finer than the medium table: a gap below tinyDistance moves 2 px per call, and fractional
     * steps start only beyond largeDistance.
     */
    public final float getSmallStep(final float distance) {
        if (distance < DimenUtil.tinyDistance()) {
            return 2.0f;
        }
        if (distance < DimenUtil.shortDistance()) {
            return DimenUtil.tinyStep();
        }
        if (distance < DimenUtil.smallDistance()) {
            return DimenUtil.smallStep();
        }
        if (distance < DimenUtil.mediumDistance()) {
            return DimenUtil.mediumStep();
        }
        if (distance < DimenUtil.longDistance()) {
            return DimenUtil.shortDistance();
        }
        if (distance < DimenUtil.largeDistance()) {
            return DimenUtil.largeStep();
        }
        if (distance < DimenUtil.hugeDistance()) {
            return distance / 8.0f;
        }
        if (distance < DimenUtil.maxDistance()) {
            return distance / 6.0f;
        }
        return distance / 4.0f;
    }
    
    /**
     * The speed picks the step table. Each step is clamped so the target
     * is never overshot. The listener is skipped only when already at the target.
     */
    public void animateTo(final float target, final float speed) {
        if (this.currentValue == target) {
            return;
        }
        final float currentValue = this.currentValue;
        if (currentValue < target) {
            this.currentValue = currentValue + this.computeStep(currentValue, target, speed);
            if (this.currentValue > target) {
                this.currentValue = target;
            }
        }
        else {
            this.currentValue = currentValue - this.computeStep(currentValue, target, speed);
            if (this.currentValue < target) {
                this.currentValue = target;
            }
        }
        // The listener also fires on the final clamped step, when the value equals the target.
        this.listener.onValueChanged(this.currentValue, target);
    }
    
    // Faster movements skip the fine-grained steps.
    public float getAdjustedStep(final float distance, final float speed) {
        // Only the magnitude counts: speed -7000 picks the medium table, and 9000 or more returns
        // the whole gap, reaching the target in one call.
        if (Math.abs(speed) < 6500.0f) {
            return this.getSmallStep(distance);
        }
        if (Math.abs(speed) < 9000.0f) {
            return this.getMediumStep(distance);
        }
        return distance;
    }
    
    public void setValue(final float currentValue) {
        this.currentValue = currentValue;
    }
    
    public interface OnValueChangedListener
    {
        void onValueChanged(final float value, final float target);
    }
}
