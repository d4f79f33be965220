/*
 * An abstract layout that scrolls horizontally and zooms by pinch, keeping its own logical offset
 * in scrollOffset and a horizontal zoom in scaleX rather than moving the view's content.
 * onTouchEvent first decides whether enclosing NestedScrollView or RecyclerView containers may
 * take the gesture. It then hands each accepted event to the gesture delegate, the GestureDetector
 * and the ScaleGestureDetector, in that order. Drags and flings both end in scrollTo, which
 * stores, transforms and clamps the offset before invalidating; a fling runs on an OverScroller
 * that computeScroll drains each frame. Pinches multiply scaleX, clamp it to the configured range
 * and report the change through onScaleChanged.
 */
package com.github.zaldavex.kchartlib.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.ChartAnimator;
import unnamed.DefaultGestureDelegate;
import unnamed.GestureDelegate;
import unnamed.OffsetTransformer;
import unnamed.TouchLockHost;

/**
 * Subclasses provide the offset bounds and the bound callbacks, and may override handleSingleTap
 * to take taps before the delegate does.
 */
public abstract class ScrollAndScaleView extends RelativeLayout implements GestureDetector.OnGestureListener, 
ScaleGestureDetector.OnScaleGestureListener, TouchLockHost
{
    public boolean isInitialized = false;
    public int scrollOffset;
    /**
     * True only after a clamp to the minimum; clamping to the maximum leaves it false. The move
     * handler reads it to decide whether to release a drag.
     */
    public boolean isScrollClamped = false;
    public OffsetTransformer pointTransformer;
    /**
     * Offset times scale, truncated and passed through pointTransformer. It is computed before
     * clamping, so after an out-of-range scrollTo it reflects the unclamped offset.
     */
    public float transformedOffset;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. While it is true, flings are
     * refused, and computeScroll stops a running fling unless several fingers are down.
     */
    public boolean isTouching = false;
    /**
     * Horizontal zoom that pixel distances are divided by before they change the offset, so at
     * scale 2 a drag moves half as many offset units.
     */
    public float scaleX;
    public float scaleXMax;
    public float scaleXMin;
    /**
     * Refreshed from the pointer count on every event, after the delegate has seen that event.
     */
    public boolean isMultiTouch;
    public boolean scrollEnabled = true;
    public boolean scaleEnabled = true;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    public float focusX;
    public OverScroller scroller;
    public GestureDelegate gestureHandler;
    public ChartAnimator animator;
    public boolean isScaling;
    public int scaleCount;
    /**
     * Once set during a gesture, later moves skip the slop and direction tests. Cleared on down,
     * up and cancel.
     */
    public boolean interceptLocked;
    /**
     * Where the current gesture started; the move handler measures the 5-pixel slop from here.
     */
    public float downX;
    public float downY;
    public boolean longPressActive;

    /**
     * All three constructors set the same defaults (scale 1 within 0.5 to 2.5, offset 0) and call
     * initView, so a changed default has to be changed in each.
     */
    public ScrollAndScaleView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.scrollOffset = 0;
        this.pointTransformer = new OffsetTransformer();
        this.transformedOffset = 0.0f;
        this.scaleX = 1.0f;
        this.scaleXMax = 2.5f;
        this.scaleXMin = 0.5f;
        this.isMultiTouch = false;
        this.isScaling = false;
        this.scaleCount = 0;
        // One DefaultGestureDelegate serves as both gesture handler and animator, so stopAnimation
        // and the touch callbacks act on the same object.
        this.gestureHandler = (GestureDelegate)(this.animator = new DefaultGestureDelegate(this));
        this.initView();
    }
    
    public ScrollAndScaleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.scrollOffset = 0;
        this.pointTransformer = new OffsetTransformer();
        this.transformedOffset = 0.0f;
        this.scaleX = 1.0f;
        this.scaleXMax = 2.5f;
        this.scaleXMin = 0.5f;
        this.isMultiTouch = false;
        this.isScaling = false;
        this.scaleCount = 0;
        this.gestureHandler = (GestureDelegate)(this.animator = new DefaultGestureDelegate(this));
        this.initView();
    }
    
    public ScrollAndScaleView(final Context context) {
        super(context);
        this.scrollOffset = 0;
        this.pointTransformer = new OffsetTransformer();
        this.transformedOffset = 0.0f;
        this.scaleX = 1.0f;
        this.scaleXMax = 2.5f;
        this.scaleXMin = 0.5f;
        this.isMultiTouch = false;
        this.isScaling = false;
        this.scaleCount = 0;
        this.gestureHandler = (GestureDelegate)(this.animator = new DefaultGestureDelegate(this));
        this.initView();
    }
    
    private void initView() {
        // A ViewGroup skips onDraw unless this flag is cleared, and subclasses need onDraw to
        // paint the chart.
        this.setWillNotDraw(false);
        this.gestureDetector = new GestureDetector(this.getContext(), this);
        this.scaleDetector = new ScaleGestureDetector(this.getContext(), this);
        this.scroller = new OverScroller(this.getContext());
    }
    
    /**
     * Claims the rest of the gesture, so later moves skip the slop test. Unlike
     * requestParentDisallowIntercept it tells only the direct parent, and it needs the view
     * attached because the parent is dereferenced.
     */
    public final void lockParentIntercept() {
        this.interceptLocked = true;
        this.longPressActive = true;
        this.getParent().requestDisallowInterceptTouchEvent(true);
    }
    
    @Override
    public void lockTouch() {
        this.lockParentIntercept();
    }
    
    /**
     * Offset bounds in offset units, queried on every clamp and so on every scroll step.
     */
    public abstract int getMaxScrollX();
    
    public abstract int getMinScrollX();
    
    public float getScaleXMax() {
        return this.scaleXMax;
    }
    
    public float getScaleXMin() {
        return this.scaleXMin;
    }
    
    public float getmScaleX() {
        return this.scaleX;
    }
    
    /**
     * Runs during drawing. While the OverScroller is active, a single finger on the view stops the
     * fling. Otherwise the fling position goes through scrollTo, whose invalidate schedules the
     * next frame and therefore the next call.
     */
    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            if (this.isTouching() && !this.isMultiTouch()) {
                this.scroller.forceFinished(true);
            }
            else {
                this.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
            }
        }
    }
    
    @Override
    public boolean onDown(final MotionEvent motionEvent) {
        return this.gestureHandler.onDown(motionEvent);
    }
    
    /**
     * Called from clampScroll whenever the offset is pulled back, which can happen on every frame
     * of a fling or drag past the edge.
     */
    public abstract void onScrollLeftBound();
    
    public abstract void onScrollRightBound();
    
    /**
     * Example: min 0 and offset -30 give offset 0, a left-bound callback, the clamped flag set and
     * any fling stopped. Max 500 and offset 520 give 500 without the flag.
     */
    public void clampScroll() {
        this.isScrollClamped = false;
        if (this.scrollOffset < this.getMinScrollX()) {
            this.scrollOffset = this.getMinScrollX();
            this.onScrollLeftBound();
            this.isScrollClamped = true;
            this.scroller.forceFinished(true);
        }
        else if (this.scrollOffset > this.getMaxScrollX()) {
            this.scrollOffset = this.getMaxScrollX();
            this.onScrollRightBound();
            this.scroller.forceFinished(true);
        }
    }
    
    // Walks up the view tree and tells every scrolling container whether it may intercept touches.
    public final void requestParentDisallowIntercept(final boolean disallow) {
        // The parent is cast straight to ViewGroup; the loop ends at the first ancestor that is
        // not a ViewGroup, such as the view root.
        ViewGroup viewGroup = (ViewGroup)this.getParent();
        while (viewGroup != null) {
            if (viewGroup instanceof NestedScrollView || viewGroup instanceof RecyclerView) {
                viewGroup.requestDisallowInterceptTouchEvent(disallow);
            }
            final ViewParent parent = viewGroup.getParent();
            if (parent instanceof ViewGroup) {
                viewGroup = (ViewGroup)parent;
                continue;
            }
            viewGroup = null;
        }
    }
    
    @Override
    public boolean onFling(final MotionEvent downEvent, final MotionEvent moveEvent, final float velocityX, final float velocityY) {
        // Flings are refused while a finger is down or the animator runs, and the result is true
        // either way. onTouchEvent clears isTouching before it forwards ACTION_UP, which is what
        // lets a fling start here.
        if (!this.isTouching() && !this.animator.isRunning()) {
            final float velocity = velocityX / 1.5f;
            final float scale = this.scaleX;
            float flingScale;
            if (scale > 1.0f) {
                flingScale = 1.0f;
            }
            else {
                flingScale = scale;
            }
            // Velocity is cut by 1.5 and then divided by the zoom capped at 1: velocityX 3000
            // gives 2000 at scale 2 but 4000 at scale 0.5. The limits are unbounded here because
            // each frame's scrollTo clamps.
            this.scroller.fling(this.scrollOffset, 0, Math.round(velocity / flingScale), 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        return true;
    }
    
    @Override
    public void onLongPress(final MotionEvent motionEvent) {
        this.gestureHandler.onLongPress(motionEvent);
    }
    
    @Override
    public void onShowPress(final MotionEvent motionEvent) {
    }
    
    /**
     * NaN becomes 1 with no range check; other values are pinned, so with the default limits 3.0
     * becomes 2.5 and 0.2 becomes 0.5.
     */
    public final float clampScale(float scale) {
        if (Float.isNaN(scale)) {
            scale = 1.0f;
        }
        else if (scale < this.scaleXMin) {
            scale = this.scaleXMin;
        }
        else if (scale > this.scaleXMax) {
            scale = this.scaleXMax;
        }
        return scale;
    }
    
    public boolean isMultiTouch() {
        return this.isMultiTouch;
    }
    
    public boolean isScaleEnabled() {
        return this.scaleEnabled;
    }
    
    public boolean onScale(final ScaleGestureDetector scaleGestureDetector) {
        if (!this.isScaleEnabled()) {
            return false;
        }
        this.isScaling = true;
        this.gestureHandler.onScale(scaleGestureDetector);
        // The focus is taken from the first pinch event and kept until onScaleEnd zeroes it. A
        // focus exactly at x 0 is read again on each event.
        if (this.focusX == 0.0f) {
            this.focusX = scaleGestureDetector.getFocusX();
        }
        final float oldScale = this.scaleX;
        // The detector's factor is raised to the power 2.5. Factor 1.1 gives about 1.269, so scale
        // 1.0 becomes 1.269; factor 1.5 from scale 2 would exceed 2.5 and is pinned there.
        this.scaleX = this.clampScale((float)(oldScale * Math.pow(scaleGestureDetector.getScaleFactor(), 2.5)));
        this.onScaleChanged(this.scaleX, oldScale);
        return true;
    }
    
    public boolean onScaleBegin(final ScaleGestureDetector scaleGestureDetector) {
        return true;
    }
    
    public void onScaleChanged(final float scale, final float oldScale) {
        this.invalidate();
    }
    
    public void onScaleEnd(final ScaleGestureDetector scaleGestureDetector) {
        this.focusX = 0.0f;
        this.scaleCount = 0;
    }
    
    @Override
    public boolean onScroll(final MotionEvent downEvent, final MotionEvent moveEvent, final float distanceX, final float distanceY) {
        // The delegate gets the first chance, and only an unconsumed single-finger drag scrolls,
        // so two-finger movement only zooms. A positive distanceX, from a finger moving left,
        // lowers the offset through scrollBy.
        if (!this.gestureHandler.onScroll(downEvent, moveEvent, distanceX, distanceY) && moveEvent.getPointerCount() == 1) {
            this.scrollBy(Math.round(distanceX), 0);
        }
        return true;
    }
    
    @Override
    public boolean onSingleTapUp(final MotionEvent motionEvent) {
        // handleSingleTap runs first; if it returns true, the delegate never sees the tap.
        return this.handleSingleTap(motionEvent) || this.gestureHandler.onSingleTapUp(motionEvent);
    }
    
    public boolean handleSingleTap(final MotionEvent motionEvent) {
        return false;
    }
    
    /**
     * Returns true for every event except the moves given back to the parent, and those moves
     * reach neither the delegate nor either detector.
     */
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // On touch-down every scrolling ancestor is told to hold off until the drag
                // direction is known.
                this.requestParentDisallowIntercept(true);
                this.interceptLocked = false;
                this.downX = motionEvent.getX();
                this.downY = motionEvent.getY();
                this.isTouching = true;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                this.interceptLocked = false;
                this.isTouching = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                this.invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A second finger means a pinch, so the gesture is claimed at once.
                if (motionEvent.getPointerCount() > 1) {
                    this.lockParentIntercept();
                }
                if (this.interceptLocked) {
                    // When the lock is set but longPressActive is not, the animation is stopped
                    // and the event declined; otherwise the lock is re-applied on each move.
                    if (!this.longPressActive) {
                        this.stopScrollOnTouch();
                        return false;
                    }
                    this.lockParentIntercept();
                }
                else {
                    final float dx = motionEvent.getX() - this.downX;
                    final float dy = motionEvent.getY() - this.downY;
                    // At the left bound a rightward-to-leftward drag is handed back to the parent.
                    this.requestParentDisallowIntercept(!this.isScrollClamped || dx >= 0.0f);
                    if (this.isScrollClamped && dx < 0.0f) {
                        return false;
                    }
                    // Past a 5-pixel slop the direction decides. dx 8 and dy 3 count as horizontal
                    // and lock the gesture; dx 2 and dy 9 count as vertical, so ancestors are
                    // released and the event declined. Equal distances count as horizontal.
                    if (Math.abs(dx) > 5.0f || Math.abs(dy) > 5.0f) {
                        if (!(Math.abs(dx) >= Math.abs(dy))) {
                            this.requestParentDisallowIntercept(false);
                            return false;
                        }
                        this.lockParentIntercept();
                    }
                }
                break;
            }
        }
        // The delegate sees the event before isMultiTouch is refreshed and both detectors see it
        // after, so callbacks fired by the detectors read the current pointer count.
        this.gestureHandler.onTouchEvent(motionEvent);
        this.isMultiTouch = (motionEvent.getPointerCount() > 1);
        this.gestureDetector.onTouchEvent(motionEvent);
        this.scaleDetector.onTouchEvent(motionEvent);
        return true;
    }
    
    public final void stopScrollOnTouch() {
        this.stopAnimation();
    }
    
    public boolean isScrollEnabled() {
        return this.scrollEnabled;
    }
    
    public boolean isTouching() {
        return this.isTouching;
    }
    
    /**
     * Pixels are turned into offset units through the zoom: x 30 lowers the offset by 15 at scale
     * 2 and by 60 at scale 0.5.
     */
    public void scrollBy(final int x, final int y) {
        this.scrollTo(this.scrollOffset - Math.round(x / this.scaleX), 0);
    }
    
    /**
     * y is ignored, and nothing happens while scrolling is disabled. onScrollChanged receives the
     * clamped offset and the offset from before the call.
     */
    public void scrollTo(final int scrollOffset, final int y) {
        if (!this.isScrollEnabled()) {
            return;
        }
        final int oldScrollOffset = this.scrollOffset;
        this.scrollOffset = scrollOffset;
        this.transformedOffset = this.pointTransformer.transform((int)(scrollOffset * this.scaleX));
        this.clampScroll();
        this.onScrollChanged(this.scrollOffset, 0, oldScrollOffset, 0);
        this.invalidate();
    }
    
    /**
     * Only stores the clamped scale; it neither redraws nor calls onScaleChanged.
     */
    public void setKChartScaleX(final float scale) {
        this.scaleX = this.clampScale(scale);
    }
    
    public void setOffsetX(final int dx) {
        // Shifts the offset by a pixel amount scaled like scrollBy. Example: offset 200, dx = 60,
        // scale 1.5 gives 200 - 40 = 160.
        final int newOffset = this.scrollOffset - Math.round(dx / this.scaleX);
        // While a fling is active, it is restarted from the new offset at the current speed. Its
        // direction comes from the start and final positions, so a programmatic shift does not
        // halt the motion.
        if (!this.scroller.isFinished()) {
            final float signum = Math.signum(this.scroller.getFinalX() - this.scroller.getStartX());
            final int velocity = (int)(this.scroller.getCurrVelocity() * signum);
            this.scroller.forceFinished(true);
            this.scroller.fling(newOffset, 0, velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
            return;
        }
        this.scrollTo(newOffset, 0);
    }
    
    public void setScaleEnable(final boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }
    
    public void setScaleXMax(final float scaleXMax) {
        this.scaleXMax = scaleXMax;
    }
    
    public void setScaleXMin(final float scaleXMin) {
        this.scaleXMin = scaleXMin;
    }
    
    public void setScrollEnable(final boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
    
    @Override
    public void setScrollX(final int scrollOffset) {
        this.scrollOffset = scrollOffset;
        this.scrollTo(scrollOffset, 0);
    }
    
    public void stopAnimation() {
        this.animator.stop();
    }
}
