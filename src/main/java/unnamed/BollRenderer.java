/*
 * Draws a Bollinger band indicator: three band lines on the main chart and a row of value labels
 * for one selected point. Band lines come either from drawBollLines, which batches every visible
 * segment into point arrays, or from drawSegment, which draws one segment at a time through
 * chartView.drawMainLine. Both paths skip the points before startIndex. getMaxValue and
 * getMinValue widen the item's high/low range to include the bands. The paints are shared by all
 * of these paths, so the setters change labels and lines together.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.core.content.ContextCompat;

import com.example.myapplication.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws the BOLL (Bollinger band) indicator: upper, middle and lower bands.
 */
public class BollRenderer extends BaseChartRenderer {
    /**
     * ma1Paint strokes the upper band, ma2Paint the middle and ma3Paint the lower, in both the
     * line and label paths; textPaint is used only for the "BOLL(n,m)" title.
     */
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ma2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ma1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ma3Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final List paints = new ArrayList();
    /**
     * Both caches map label text to its measured width and keep at most 16 entries, so the values
     * of recently shown labels are not measured again.
     */
    public final LruCache ma1Cache = new LruCache<String, Float>(16);
    public final LruCache ma2Cache = new LruCache(16);
    public float lineWidth;
    /**
     * These arrays are kept between calls to drawBollLines and reallocated only when the segment
     * count changes.
     */
    public float[] upPts;
    public float[] midPts;
    public float[] lowerPts;
    public BollRenderer(Context context) {
        float zhibiaoTextSize = context.getResources().getDimension(R.dimen.chart_zhibiao_text_size);
        lineWidth = context.getResources().getDimension(R.dimen.chart_line_width);

        textPaint.setColor(ContextCompat.getColor(context, R.color.black));
        textPaint.setStrokeWidth(lineWidth);
        textPaint.setTextSize(zhibiaoTextSize);

        ma1Paint.setColor(ContextCompat.getColor(context, R.color.kchartlib_ma1));
        ma1Paint.setStrokeWidth(lineWidth);
        ma1Paint.setStrokeCap(Paint.Cap.ROUND);
        ma1Paint.setTextSize(zhibiaoTextSize);

        ma2Paint.setColor(ContextCompat.getColor(context, R.color.kchartlib_ma2));
        ma2Paint.setStrokeWidth(lineWidth);
        ma2Paint.setStrokeCap(Paint.Cap.ROUND);
        ma2Paint.setTextSize(zhibiaoTextSize);

        ma3Paint.setColor(ContextCompat.getColor(context, R.color.kchartlib_ma3));
        ma3Paint.setStrokeWidth(lineWidth);
        ma3Paint.setStrokeCap(Paint.Cap.ROUND);
        ma3Paint.setTextSize(zhibiaoTextSize);

        paints.add(textPaint);
        paints.add(ma2Paint);
        paints.add(ma1Paint);
        paints.add(ma3Paint);
    }

    @Override
    public void drawLabels(Canvas canvas, ChartView chartView,int position, float x, float y) {
        // Each label is placed after the previous one: left advances by its width plus
        // ChartConfig.labelGap.
        float left = x + ChartConfig.labelPadding;
        BollPoint point = (BollPoint) chartView.getItem(position);
        if (point == null) return;
        String bar = String.format(Locale.ENGLISH, "BOLL(%d,%d)",  params.get(0),  params.get(1));
        canvas.drawText(bar, left, y, textPaint);
        left += measureTextWidth(bar) + ChartConfig.labelGap;
        // not enough points yet to have a band value
        boolean noValueYet = (position + 1) < startIndex;
        String mb = noValueYet? "BOLL:--" : "BOLL:" + chartView.formatValue(point.getMb());
        canvas.drawText(mb, left, y, ma2Paint);
        // A cached width that is missing or not positive is measured again and stored.
        Float mbWidth = (Float) ma1Cache.get(mb);
        if (mbWidth == null || mbWidth <= 0) {
            mbWidth = ma1Paint.measureText(mb);
            ma1Cache.put(mb, mbWidth);
        }
        left += mbWidth + ChartConfig.labelGap;
        String up = noValueYet? "UB:--" : "UB:" + chartView.formatValue(point.getUp());
        canvas.drawText(up, left, y, ma1Paint);
        Float upWidth = (Float) ma2Cache.get(up);
        if (upWidth == null || upWidth <= 0) {
            upWidth = ma2Paint.measureText(up);
            ma2Cache.put(up, upWidth);
        }
        left += upWidth + ChartConfig.labelGap;
        String dn = noValueYet? "LB:--" : "LB:" + chartView.formatValue(point.getDn());
        // The lower-band text bounds are kept in mTextBounds, which getLabelHeight reports.
        ma3Paint.getTextBounds(dn, 0, dn.length(), mTextBounds);
        canvas.drawText(dn, left, y, ma3Paint);
    }

    @Override
    public void drawBollLines(Canvas canvas, ChartView chartView){
        List visible = chartView.getPointList();
        boolean ok = false;
        if (visible != null && !visible.isEmpty()) {
            int len = visible.size();
            // first point that has a previous point to connect to
            int startB = Math.max(startIndex + 1 - offset, 1);
            int count = len - startB;
            // Each segment takes four floats (x0, y0, x1, y1), the layout Canvas.drawLines
            // expects.
            int step = count * 4;
            // A negative count means fewer visible points than startB; nothing is drawn.
            if(step < 0) return;
            if (upPts == null || upPts.length != step) {
                upPts = new float[step];
            }
            if (midPts == null || midPts.length != step) {
                midPts = new float[step];
            }
            if(lowerPts == null || lowerPts.length != step){
                lowerPts = new float[step];
            }
            int upIndex = 0;
            int midIndex = 0;
            int lowerIndex = 0;
            for(int k = startB; k < len; k++) {
                IndexedPoint lastPoint = (IndexedPoint)visible.get(k - 1);
                IndexedPoint curPoint = (IndexedPoint)visible.get(k);
                Float lastX = (Float) lastPoint.getX();
                CandleItem last = lastPoint.getValue();
                Float curX = (Float) curPoint.getX();
                CandleItem cur  = curPoint.getValue();
                // A segment with a missing value on either end is skipped, so the arrays may fill
                // only partly. The index of each band then stays below step.
                if (last != null && cur != null) {
                    BollPoint lastBoll = (BollPoint) last;
                    BollPoint curBoll = (BollPoint) cur;
                    upPts[upIndex] = lastX;
                    upPts[upIndex + 1] = chartView.getMainY(lastBoll.getUp());
                    upPts[upIndex + 2] = curX;
                    upPts[upIndex + 3] = chartView.getMainY(curBoll.getUp());
                    upIndex += 4;
                    midPts[midIndex] = lastX;
                    midPts[midIndex + 1] = chartView.getMainY(lastBoll.getMb());
                    midPts[midIndex + 2] = curX;
                    midPts[midIndex + 3] = chartView.getMainY(curBoll.getMb());
                    midIndex += 4;

                    lowerPts[lowerIndex] = lastX;
                    lowerPts[lowerIndex + 1] = chartView.getMainY(lastBoll.getDn());
                    lowerPts[lowerIndex + 2] = curX;
                    lowerPts[lowerIndex + 3] = chartView.getMainY(curBoll.getDn());
                    lowerIndex += 4;
                    ok = true;
                }
            }
            if(ok) {
                // When segments were skipped, only the filled prefix is drawn. Otherwise the whole
                // array is, and leftover entries from a previous frame are never drawn.
                if (step > upIndex) {
                    canvas.drawLines(upPts, 0, upIndex, ma1Paint);
                } else {
                    canvas.drawLines(upPts, ma1Paint);
                }
                if (step > midIndex) {
                    canvas.drawLines(midPts, 0, midIndex, ma2Paint);
                } else {
                    canvas.drawLines(midPts, ma2Paint);
                }

                if (step > lowerIndex) {
                    canvas.drawLines(lowerPts, 0, lowerIndex, ma3Paint);
                } else {
                    canvas.drawLines(lowerPts, ma3Paint);
                }
            }
        }
    }


    /**
     * The new width applies to the three band paints only; textPaint keeps its width.
     */
    public void setLineWidth(int width) {
        lineWidth = width;
        ma2Paint.setStrokeWidth(lineWidth);
        ma1Paint.setStrokeWidth(lineWidth);
        ma3Paint.setStrokeWidth(lineWidth);
    }

    public void setUpperColor(int color) {
        ma1Paint.setColor(color);
    }

    public void setMidColor(int color) {
        ma2Paint.setColor(color);
    }

    public void setLowerColor(int color) {
            ma3Paint.setColor(color);
    }

    @Override
    public void setDarkMode(boolean isDarkMode) {
        super.setDarkMode(isDarkMode);
        // Dark mode sets the title paint to black; otherwise it is set to white.
        textPaint.setColor(isDarkMode ? Color.BLACK : Color.WHITE);
    }
    @Override
    public int getLabelHeight() {
        // This is the height of the last lower-band label drawn, and zero before any drawLabels
        // call, because the Rect starts empty.
        return mTextBounds.height();
    }

    @Override
    public float getMaxValue(Object item, int index) {
        return getUpperBound((CandleItem) item, index);
    }

    @Override
    public float getMinValue(Object item, int index) {
        return getLowerBound((CandleItem) item, index);
    }

    @Override
    public void drawSegment(Object lastPoint, Object curPoint, float lastX,
                            float curX, Canvas canvas, ChartView chartView,
                            int position, boolean isLast){
        drawBollSegment((CandleItem) lastPoint, (CandleItem) curPoint, lastX, curX,
                canvas, chartView, position, isLast);
    }

    /**
     * Example: high 10, up NaN, mb 9.5 gives 10, because the middle band stands in for a missing
     * upper band. If mb is NaN as well, Math.max returns NaN.
     */
    public float getUpperBound(CandleItem item, int index) {
        BollPoint point = (BollPoint) item;
        float max = item.getHighPrice();
        float up = point.getUp();
        max = Math.max(max, Float.isNaN(up)? point.getMb() : up);
        return max;
    }

    /**
     * This mirrors getUpperBound: the low price or the lower band, whichever is smaller, with mb
     * used when the lower band is NaN.
     */
    public float getLowerBound(CandleItem item, int index){
        BollPoint point = (BollPoint)item;
        float min = item.getLowPrice();
        float lower = point.getDn();
        min = Math.min(min, Float.isNaN(lower)? point.getMb() : lower);

        return min;
    }

    public final LruCache textWidthCache = new LruCache(16);
    /**
     * This is the number of leading points without band values. It gates the "--" labels, the
     * first segment in drawBollLines and drawBollSegment.
     */
    public int startIndex = 20;
    public final Rect mTextBounds = new Rect();


    /**
     * Null or empty text measures as 0. Other text is measured with textPaint and cached the same
     * way as the band label widths.
     */
    public final Float measureTextWidth(String text) {
        if(TextUtils.isEmpty(text)) {
            return 0F;
        }
        Float width = (Float)textWidthCache.get(text);
        if(width == null || width <= 0.0F) {
            width = textPaint.measureText(text);
            textWidthCache.put(text, width);
        }
        return width;
    }

    public void drawBollSegment(CandleItem lastItem, CandleItem curItem, float lastX, float curX,
                                Canvas canvas, ChartView chartView,int currentPointIndex,
                                boolean isLast){
        // Segments ending before startIndex are not drawn. A null lastPoint, at the first point,
        // also draws nothing; curPoint is used without a null check.
        if(currentPointIndex < startIndex) return;
        BollPoint lastPoint = (BollPoint) lastItem;
        BollPoint curPoint = (BollPoint) curItem;
        if (lastPoint != null) {
            chartView.drawMainLine(canvas, ma1Paint, lastX, lastPoint.getUp(), curX, curPoint.getUp(),isLast);
            chartView.drawMainLine(canvas,ma2Paint, lastX, lastPoint.getMb(), curX, curPoint.getMb(),isLast);
            chartView.drawMainLine(canvas, ma3Paint, lastX, lastPoint.getDn(), curX, curPoint.getDn(),isLast);
        }
    }
}
