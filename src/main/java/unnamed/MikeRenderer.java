/*
 * Renders an indicator panel on a candlestick-style chart. The constructor builds six paints, one
 * per line, and drawIndicatorText uses them to lay out the legend row by row. The lines are drawn
 * either pair by pair through drawSegment or all at once through drawMaLines. Every value is read
 * by index from an item's getMikes() list. drawIndicatorText stores the legend height in
 * totalHeight, which getHeight returns, so the height always reflects the last legend drawn.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.core.content.ContextCompat;

import com.example.myapplication.R;
import com.github.zaldavex.kchartlib.chart.BaseKChartView;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the six lines of the MIKE indicator and their legend. Label, paint and value share
 * index i, so labels, colors and each item's getMikes() must stay in the same order.
 */
public class MikeRenderer extends BaseChartRenderer {
    public final Context context;
    public final List<Paint> paints = new ArrayList<>();
    public final List<String> labels = new ArrayList<>();
    /**
     * Reused for every text measurement so drawing allocates no Rect; after drawIndicatorText it
     * holds the bounds of the last legend entry.
     */
    public final Rect textBounds = new Rect();
    /**
     * Written only by drawIndicatorText, so getHeight returns 0 until a legend has been drawn.
     */
    public float totalHeight = 0;
    /**
     * One float buffer per paint, kept between drawMaLines calls and reallocated only when the
     * paint count or the number of visible points changes, so frames with a steady window allocate
     * nothing.
     */
    public float[][] lineBuffers;
    /**
     * Holds how many floats of each buffer were filled in the last drawMaLines call, not a count
     * of points.
     */
    public int[] pointCounts;

    public MikeRenderer(Context context) {
        this.context = context;

        float textSize = context.getResources().getDimension(R.dimen.chart_zhibiao_text_size);
        float lineWidth = context.getResources().getDimension(R.dimen.chart_line_width);

        labels.add("WR");
        labels.add("MR");
        labels.add("SR");
        labels.add("WS");
        labels.add("MS");
        labels.add("SS");
        // The loop below makes one paint per color, so the number of colors sets how many lines
        // every draw method iterates and must not exceed the number of labels.
        List<Integer> colors = new ArrayList<>(6);


        colors.add(ContextCompat.getColor(context, R.color.kchartlib_ma1));

        colors.add(ContextCompat.getColor(context, R.color.kchartlib_ma2));

        colors.add(ContextCompat.getColor(context, R.color.kchartlib_ma3));
        colors.add(ContextCompat.getColor(context, R.color.kchartlib_ma4));
        colors.add(ContextCompat.getColor(context, R.color.kchartlib_ma5));
        colors.add(ContextCompat.getColor(context, R.color.kchartlib_ma6));


        for (int i = 0; i < colors.size(); i++) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(colors.get(i));
            paint.setStrokeWidth(lineWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setTextSize(textSize);
            paints.add(paint);
        }
    }

    @Override
    public int getHeight() {
        return (int) totalHeight;
    }

    @Override
    public void drawIndicatorText(Canvas canvas, ChartView view, int position, float x, float y) {
        // left keeps the starting x so that every wrapped row restarts at the same indent.
        float left = x;
        x += ChartMetrics.TEXT_PADDING;
        totalHeight = 0;
        ChartItem data = (ChartItem) view.getItem(position);

        // The view must be a BaseKChartView or this cast throws ClassCastException; the limit
        // keeps legend text clear of the right-hand value labels.
        int maxRight = view.getChartWidth() - ((BaseKChartView) view).getRightTextContentWidth();

        for (int i = 0; i < paints.size(); i++) {
            Paint paint = paints.get(i);
            // When the item has fewer than i+1 values, both label and value become "--", so the
            // entry reads "--:--".
            String label = data.getMikes().size() > i ? labels.get(i) : "--";
            String value = data.getMikes().size() > i ? view.formatValue(data.getMikes().get(i)) : "--";

            String text = label + ":" + value;
            paint.getTextBounds(text, 0, text.length(), textBounds);
            float textWidth = textBounds.width() + ChartMetrics.TEXT_PADDING;

            // Wrap to a new row when the text would run into the right-hand value area
            if (x + textWidth > maxRight) {

                float rowSpacing = textBounds.height() + ChartMetrics.TEXT_PADDING * 0.5f;
                y += rowSpacing;
                totalHeight += rowSpacing;

                x = left + ChartMetrics.TEXT_PADDING;
            }

            canvas.drawText(text, x, y, paint);
            x += textWidth;
        }

        // The final row adds only its text height, taken from the last measured entry; with 20 px
        // text and a padding of 10, one wrap gives 25 + 20 = 45.
        totalHeight += textBounds.height();
    }

    @Override
    public float getMaxValue(Object point, int position) {
        return calcMax((ChartItem) point, position);
    }

    @Override
    public float getMinValue(Object point, int position) {
        return calcMin((ChartItem) point, position);
    }

    @Override
    public void drawLine(Object lastPoint, Object curPoint, float lastX, float curX, Canvas canvas, ChartView view, int position, boolean drawDotted) {
        ChartItem lastData = (ChartItem) lastPoint;
        ChartItem curData = (ChartItem) curPoint;
        // drawDotted is forwarded as drawSegment's isLeft argument and reaches view.drawValueLine
        // as its last parameter.
        drawSegment(lastData, curData, lastX, curX, canvas, view, position, drawDotted);
    }

    @Override
    public void drawMaLines(Canvas canvas, ChartView view) {
        List<IndexedPoint> drawPointList = view.getPointList();

        if (drawPointList == null || drawPointList.isEmpty()) {
            return;
        }

        int pointCount = drawPointList.size();
        int paintCount = paints.size();
        if (paintCount < 1) {
            return;
        }

        if (lineBuffers == null || lineBuffers.length != paintCount) {
            lineBuffers = new float[paintCount][];
        }
        if (pointCounts == null || pointCounts.length != paintCount) {
            pointCounts = new int[paintCount];
        }

        // Each segment takes four floats: startX, startY, stopX, stopY
        int maxFloatCount = (pointCount << 2);
        boolean hasData = false;

        for (int j = 0; j < paintCount; j++) {
            float[] pts = lineBuffers[j];
            if (pts == null || pts.length != maxFloatCount) {
                pts = new float[maxFloatCount];
                lineBuffers[j] = pts;
            }

            int idx = 0;
            for (int m = 1; m < pointCount; m++) {
                IndexedPoint preP = drawPointList.get(m - 1);
                IndexedPoint curP = drawPointList.get(m);
                Float preX = (Float) preP.getX();
                ChartItem preData = preP.getValue();
                Float curX = (Float) curP.getX();
                ChartItem curData = curP.getValue();

                // A skipped pair leaves a gap, because drawLines treats every four floats as a
                // separate segment and never joins neighbours across it.
                if (preData == null || curData == null) {
                    continue;
                }

                if (preData.getMikes().size() <= j || curData.getMikes().size() <= j) {
                    continue;
                }

                float preY = view.getValueY(preData.getMikes().get(j));
                float curY = view.getValueY(curData.getMikes().get(j));

                pts[idx++] = preX;
                pts[idx++] = preY;
                pts[idx++] = curX;
                pts[idx++] = curY;
                hasData = true;
            }
            // Floats past idx may be stale values from an earlier frame.
            pointCounts[j] = idx;
        }

        // Reached when there are fewer than two points, or no pair has values for any line.
        if (!hasData) {
            return;
        }

        for (int j = 0; j < paintCount; j++) {
            int count = pointCounts[j];
            float[] pts = lineBuffers[j];
            if (pts.length > count) {
                // Passing count draws only the filled prefix, so stale floats left from an earlier
                // frame are ignored.
                canvas.drawLines(pts, 0, count, paints.get(j));
            } else {
                canvas.drawLines(pts, paints.get(j));
            }
        }
    }

    public float calcMax(ChartItem point, int position) {
        // Starts at -Float.MAX_VALUE rather than Float.MIN_VALUE, which is the smallest positive
        // float and would mask all-negative data; for [-3, -1] this returns -1, and an empty list
        // returns -Float.MAX_VALUE.
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < point.getMikes().size(); i++) {
            max = Math.max(max, point.getMikes().get(i));
        }
        return max;
    }

    public float calcMin(ChartItem point, int position) {
        // Mirrors calcMax; an empty list returns Float.MAX_VALUE.
        float min = Float.MAX_VALUE;
        for (int i = 0; i < point.getMikes().size(); i++) {
            min = Math.min(min, point.getMikes().get(i));
        }
        return min;
    }

    /**
     * Hands raw values to view.drawValueLine rather than converting them to y coordinates as
     * drawMaLines does.
     */
    public void drawSegment(ChartItem lastPoint, ChartItem curPoint, float lastX, float curX, Canvas canvas, ChartView view, int position, boolean isLeft) {
        if (lastPoint == null || curPoint == null) {
            return;
        }

        // As in drawMaLines, an item whose value list is too short for line i draws no segment for
        // that line.
        for (int i = 0; i < paints.size(); i++) {
            if (lastPoint.getMikes().size() <= i || curPoint.getMikes().size() <= i) {
                continue;
            }
            view.drawValueLine(canvas, paints.get(i), lastX, lastPoint.getMikes().get(i), curX, curPoint.getMikes().get(i), isLeft);
        }
    }
}
