// Stand-in for NewbieGuide (com.app.hubert.guide, not served by any registry here): the full-screen layer of one guide page: a dimmed background with its highlights cut out,
// and the layouts placed next to the highlights.
package com.app.hubert.guide.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.RelativeGuide;

public class GuideLayout extends FrameLayout {
    public static final int DEFAULT_BACKGROUND_COLOR = 0xb2000000;

    public GuidePage guidePage;
    private final Controller controller;
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnGuideLayoutDismissListener listener;

    interface OnGuideLayoutDismissListener {
        void onGuideLayoutDismiss(GuideLayout guideLayout);
    }

    public GuideLayout(Context context, GuidePage page, Controller controller) {
        super(context);
        this.guidePage = page;
        this.controller = controller;
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        setClickable(true);
        // In this stub, a click anywhere on the layer always removes it. In NewbieGuide that
        // happens only when the page is set to be cancelable everywhere.
        setOnClickListener(v -> remove());
    }

    void setOnGuideLayoutDismissListener(OnGuideLayoutDismissListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addCustomViews();
    }

    private void addCustomViews() {
        removeAllViews();
        // The highlights' places are known once this layer is laid out.
        post(() -> {
            for (HighLight highLight : guidePage.getHighLights()) {
                RelativeGuide relativeGuide = highLight.getRelativeGuide();
                if (relativeGuide != null) addView(relativeGuide.getGuideLayout(this, controller));
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This stub draws the fixed default color on every page. NewbieGuide draws the page's own
        // background color and falls back to this default only when the page has none.
        canvas.drawColor(DEFAULT_BACKGROUND_COLOR);
        for (HighLight highLight : guidePage.getHighLights()) {
            RectF rect = highLight.getRectF(this);
            switch (highLight.getShape()) {
                case CIRCLE:
                    canvas.drawCircle(rect.centerX(), rect.centerY(),
                            Math.max(rect.width(), rect.height()) / 2f, holePaint);
                    break;
                case OVAL:
                    canvas.drawOval(rect, holePaint);
                    break;
                case ROUND_RECTANGLE:
                    canvas.drawRoundRect(rect, highLight.getRound(), highLight.getRound(), holePaint);
                    break;
                default:
                    canvas.drawRect(rect, holePaint);
                    break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    public void remove() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
            if (listener != null) listener.onGuideLayoutDismiss(this);
        }
    }
}
