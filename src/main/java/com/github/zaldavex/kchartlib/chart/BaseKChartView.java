/*
 * Renders a scrollable, zoomable candlestick chart: a main price area with grid, axis labels and
 * overlays, child panes stacked below a time strip, and order lines for an open position, its stop
 * loss and take profit, plus the live buy and sell prices. An adapter supplies the items, and its
 * observer rebuilds pointXs (item i sits at i * pointWidth in translate space) and resets the
 * scroll. Every redraw request is posted through messageHandler to the main looper. Each onDraw
 * first runs calculateValue, which fixes the visible index range, the padded value range and
 * yScale; the later steps map prices with getMainY and item positions through translateX and
 * scaleX. Touch handling reuses the label and line rectangles stored by the previous frame to
 * select, drag or cancel order lines, and reports through OrderLineListener.
 */
package com.github.zaldavex.kchartlib.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.core.content.ContextCompat;

import com.example.myapplication.R;
import com.github.zaldavex.kchartlib.data.OrderData;
import com.github.zaldavex.kchartlib.helper.bean.KLineEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import unnamed.BaseChartRenderer;
import unnamed.CandleEntity;
import unnamed.CandleItem;
import unnamed.ChartConfig;
import unnamed.ChartDrawType;
import android.view.GestureDetector;
import unnamed.ChartMarkerView;
import unnamed.ChartRectListener;
import unnamed.ChartView;
import unnamed.ChildDrawType;
import unnamed.CrashReporter;
import unnamed.DimenUtil;
import unnamed.DrawPool;
import unnamed.ExtremePriceDraw;
import unnamed.IndexedPoint;
import unnamed.KChartAdapter;
import android.util.LruCache;
import unnamed.MainChartDraw;
import unnamed.MainDrawType;
import unnamed.NumberFormatUtil;
import unnamed.OrderLineListener;
import unnamed.OrderRecordEntity;
import unnamed.PriceFormatter;
import unnamed.ScrollableAdapter;
import unnamed.ValueFormatter;
import unnamed.ValueSmoother;
import androidx.core.content.res.ResourcesCompat;

/**
 * The class acts as its own CrossMoveListener and ScreenScrollChangeListener: onCrossMoved and
 * onScreenScrollChanged forward to the listeners set from outside, so internal code calls them on
 * this.
 */
public abstract class BaseKChartView extends ScrollAndScaleView implements ChartView, ChartView.CrossMoveListener, ChartView.ScreenScrollChangeListener {
    public Typeface font500;
    public int redColor;
    public int greenColor;
    public boolean markerEnabled = true;
    public boolean isFling = false;
    public int markerTextColor = -1;
    /**
     * Offset in translate space (unscaled item units) applied before scaling: a data x maps to the
     * window at (x + translateX) * scaleX. It is only assigned in setTranslateXFromScrollX, from
     * the scroll offset.
     */
    public float translateX = Float.MIN_VALUE;
    public int chartWidth = 0;
    public int rightTextWidth = 0;
    public int topPadding;
    public int chartTopPadding;
    public int childHeight;
    public int bottomPadding;
    public int bottomTimeHeight;
    public int valueHeight;
    public int orderLabelHeight = 0;
    /**
     * Pixels per price unit in the main rect. calculateValue sets it on each frame, and getMainY
     * and getValueByY convert with it.
     */
    public float yScale = 1.0F;
    /**
     * Translate-space x of the last item, (itemCount - 1) * pointWidth; for example, 101 items at
     * 8 px give 800.
     */
    public float dataLength = 0.0F;
    /**
     * Visible value range of the main rect after calculateValue adds its 5 percent padding. Both
     * are reset at the start of each calculation and widened item by item in calculateMinMax.
     */
    public float maxValue = Float.MAX_VALUE;
    public float minValue = Float.MIN_VALUE;
    /**
     * Indices of the items nearest the left and right chart edges. stopIndex is cut back while the
     * intro animator runs.
     */
    public int startIndex = 0;
    public int stopIndex = 0;
    /**
     * Horizontal step per item in translate space, set in initView to the candle width plus the
     * gap from resources. The step on screen is this value times scaleX.
     */
    public float pointWidth = 8.0F;
    /**
     * Set after the first accepted onSizeChanged, so the initial scroll and the over-scroll range
     * are computed only once.
     */
    public boolean isSized = false;
    public int gridRows = 4;
    public int gridColumns = 4;

    public final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint axisTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint buySellTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final Paint priceTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint timeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectedValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectedBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint buyLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint sellLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint buyLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dashPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint orderTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Item under the cross line, or -1 when no item is selected.
     */
    public int selectedIndex = -1;
    public MainChartDraw mainDraw;
    public KChartAdapter adapter;
    public float candleWidthCfg;
    public int digits = 2;
    public boolean isSimpleMode = true;
    public float rightTextMargin;
    public float currentPriceMargin;
    public float buySellLineWidth;
    public float selectLineWidth;
    public boolean showPositionLine = false;
    public boolean isBuyLineOn = false;
    public boolean isSellLineOn = false;
    public float viewWidth = 0.0F;
    public boolean crossLineUntilTouch = false;
    public boolean enableCrossLine = true;
    public boolean showTpLine = false;
    public boolean showSlLine = false;
    /**
     * When non-null, this replaces the last close as the reference for the percent change in the
     * selector label.
     */
    public Float currentPrice = null;
    public float buyPrice = 0.0F;
    public float sellPrice = 0.0F;
    public float lastPriceX = 0.0F;
    /**
     * drawBuySellLine creates these on the first frame. Whenever smoothing is skipped, it resets
     * them to the raw y.
     */
    public ValueSmoother buyPriceSmoother = null;
    public ValueSmoother sellPriceSmoother = null;
    public ChartView.ScreenScrollChangeListener screenScrollListener;
    public final float cornerRadius = DimenUtil.cornerRadius();
    public int logoRes = com.brand.config.R.drawable.img_kline_logo;
    /**
     * Keeps the view in step with the adapter; setAdapter moves this observer from the old adapter
     * to the new one.
     */
    public final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Read before itemCount changes, so it tells whether the old last item was selected;
            // selectLastPoint then moves the selection to the new last item.
            boolean wasLastSelected = selectedIndex == itemCount - 1;
            itemCount = getAdapter().getCount();
            notifyChanged();
            // Stops a running fling on the scroller once notifyChanged has set the new scroll
            // position.
            scroller.forceFinished(true);
            selectLastPoint(wasLastSelected);
        }

        @Override
        public void onInvalidated() {
            // Only the count and the scroll are reset here; unlike onChanged, pointXs and
            // dataLength keep their old values.
            itemCount = getAdapter().getCount();
            notifyInvalidated();
        }
    };
    public int itemCount;
    /**
     * Translate-space x of each item, pointXs[i] = i * pointWidth. getIndexByX uses it only while
     * its length equals itemCount.
     */
    public float[] pointXs;
    /**
     * Registries from draw type to renderer; setChildDrawList and setMainChildDrawList copy the
     * active entries into childDraws and mainChildDraws.
     */
    public final HashMap<ChartDrawType, BaseChartRenderer> childDrawMap = new HashMap<>();
    public final HashMap<ChartDrawType, MainChartDraw> mainChildDrawMap = new HashMap<>();
    public ValueFormatter valueFormatter;
    public DateTimeFormatter dateTimeFormatter;
    public ValueAnimator valueAnimator;
    /**
     * Distance in pixels the scroll may move past the last item; getMinScrollX turns it into a
     * negative scroll limit.
     */
    public float overScrollRange = 0.0F;
    /**
     * Starting scroll in pixels, set once in onSizeChanged to -(width / 6 + 100). A negative value
     * moves the last item left of the right edge.
     */
    public int initScrollX = 0;
    /**
     * Price area in view pixels, rebuilt by initRect from the view height. The child pane rects
     * sit below it, after the time strip.
     */
    public Rect mainRect;
    public final List<BaseChartRenderer> childDraws = new ArrayList<>();
    public final List<MainChartDraw> mainChildDraws = new ArrayList<>();
    public int totalWidth;
    public int minuterStartColor;
    public int minuterStopColor;
    /**
     * Holds up to five gradients, keyed by start color and mainRect bottom; see drawGradientPath.
     */
    public final LruCache gradientCache = new LruCache(5);
    /**
     * crossY is the clamped y at which the cross line is drawn. crossTouchY keeps the raw finger y
     * so that selectLastPoint can clamp it again after data changes.
     */
    public float crossY;
    public float crossTouchY;
    public ChartView.CrossMoveListener crossMoveListener = null;
    public float iconWidth = 0.0F;
    public float iconHeight = 0.0F;
    public float iconMargin = 0.0F;
    /**
     * Arrow drawn inside the buy and sell labels while isArrowOn is set.
     */
    public final Bitmap priceArrowBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.icon2_kline_price_arrow);
    /**
     * Gap between the price labels and the right view edge; updateLabelLayout switches it between
     * the arrow-mode and line-mode values.
     */
    public float priceLabelMargin = DimenUtil.orderTextSize();
    public boolean isArrowOn = false;
    /**
     * Horizontal extent of the buy and sell dashed lines, recomputed by updateLabelLayout. In line
     * mode a line runs from the latest price to its label; in arrow mode it spans the full width.
     */
    public float buyLineStartX = 0.0F;
    public float buyLineEndX = 0.0F;
    public float sellLineStartX = 0.0F;
    public float sellLineEndX = 0.0F;
    /**
     * Window x of the buy and sell label edges from the latest drawBuySellLine. The arrow-mode
     * switch and the lastPriceX test in drawChart read them on the next frame.
     */
    public float buyLabelLeft = 0.0F;
    public float buyLabelRight = 0.0F;
    public float sellLabelLeft = 0.0F;
    public float sellLabelRight = 0.0F;
    public final float arrowMarginSize = DimenUtil.orderTextSize();
    /**
     * Bounds of the last drawn buy and sell labels, which onTouchEvent uses to detect touches on
     * them in arrow mode.
     */
    public final RectF buyLabelRect = DrawPool.obtainRectF();
    public final RectF sellLabelRect = DrawPool.obtainRectF();
    /**
     * Top of the sell label when it was clamped to the bottom of the main rect, otherwise 0. It is
     * set while the sell label is drawn and read by the buy label on the next frame so the two
     * labels do not overlap.
     */
    public float pinnedYValue = 0.0F;
    /**
     * Set on ACTION_DOWN inside a label in arrow mode. If it is still set at ACTION_UP, the scroll
     * jumps back to the latest item.
     */
    public boolean isLabelTouched = false;
    public final Rect textBounds = new Rect();
    public boolean isLightTheme = true;
    public OrderLineListener orderLineListener;
    public Typeface textTypeface;
    public OrderData orderData;
    /**
     * isDragCandidate is set on ACTION_DOWN on an order line that is already selected.
     * isOrderDragging turns on with the first move and makes onDraw add the drag line.
     */
    public boolean isDragCandidate = false;
    public boolean isOrderDragging = false;
    /**
     * setLineViewSelected leaves at most one of these set. A selected line draws its volume part
     * filled and, for TP and SL, also a cancel icon.
     */
    public boolean isBuyLineSelected = false;
    public boolean isTpLineSelected = false;
    public boolean isSlLineSelected = false;
    /**
     * While this is set, order lines ignore touches, and setInDrawingState clears any selection.
     */
    public boolean isInDrawingState = false;
    public ChartMarkerView markerView;
    public boolean isPortrait = true;
    /**
     * Runs on the main looper. Each message with what 0 calls the real View.invalidate, so
     * invalidate and postInvalidate can be called from any thread.
     */
    public final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                superInvalidate();
            }
        }
    };
    public Paint logoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float logoMarginBottom = DimenUtil.logoMarginBottom();
    /**
     * Line coordinates for Canvas.drawLines, four floats per segment. The arrays are kept between
     * frames and reallocated only when the needed length changes.
     */
    public float[] gridRowLines;
    public float[] gridColumnLines;
    public float[] childBorderLines;
    public float[] childColumnLines;
    /**
     * Window-space points of the visible items, rebuilt in every drawChart and exposed through
     * getPointList.
     */
    public List<IndexedPoint> pointList = new ArrayList<>();
    /**
     * Label rects of the position, TP and SL lines, allocated on first draw. While one is null,
     * that line has not been drawn yet and its hit test returns false.
     */
    public RectF buyBoxRect = null;
    /**
     * Bounds of the TP and SL cancel icons from the last draw, read by the icon hit tests.
     */
    public float tpIconLeft;
    public float tpIconTop;
    public float tpIconRight;
    public float tpIconBottom;
    public float slIconLeft;
    public float slIconTop;
    public float slIconRight;
    public float slIconBottom;
    /**
     * Vertical band of each order label; the line's hit area is this band across the whole width.
     */
    public float buyLineTop;
    public float buyLineBottom;
    public float slLineTop;
    public float slLineBottom;
    public float tpLineTop;
    public float tpLineBottom;
    public RectF tpBoxRect = null;
    public RectF slBoxRect = null;
    public RectF tpIconRect = null;
    public RectF slIconRect = null;
    /**
     * Cancel icon bitmap, decoded on demand. TP and SL decode different resources into this one
     * field, so it is cleared on selection and theme changes to force a fresh decode.
     */
    public Bitmap orderLineIcon;
    /**
     * Price under the finger while an order line is dragged, clamped to the visible range.
     */
    public float slTpPrice;
    /**
     * Text returned by OrderLineListener.calculateProfit during a drag and shown in the drag
     * label.
     */
    public String orderDescription;
    public int profitColor = getContext().getColor(R.color.c00c79c);
    public int sellColorDefault = getContext().getColor(R.color.chart_red);
    public int buyColor = getContext().getColor(R.color.c00c79c);
    public int lossColor = getContext().getColor(R.color.chart_red);
    public int dotColor = getContext().getColor(R.color.c007fff);
    public int unselectedTextColor = getContext().getColor(R.color.c1e1e1e);
    public int labelTextColor = Color.WHITE;
    public int orderTextColor = Color.WHITE;
    /**
     * Width of the label of the line most recently selected by a tap.
     */
    public float selectedWidth = 0.0F;
    public final LruCache selectedValueWidthCache = new LruCache(16);
    /**
     * Font height caches; a negative value means the height has not been measured yet.
     */
    public float selectedValueFontHeightCache = -1.0F;
    public float touchY;
    public float priceFontHeightCache = -1.0F;
    public final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    /**
     * Text width caches keyed by the string, up to 16 entries each.
     */
    public final LruCache priceWidthCache = new LruCache(16);
    public final LruCache timeWidthCache = new LruCache(16);
    public float textHalfHeightCache = -1.0F;
    /**
     * Running y offset while drawValue stacks the main overlay legends.
     */
    public float childOffsetY = 0.0F;
    /**
     * Formatted prices keyed by float value. formatValue empties it whenever it swaps in a
     * formatter for new digits.
     */
    public final LruCache formattedCache = new LruCache(128);
    /**
     * Set by notifyChanged so that the next animateValueRange passes the new range to both
     * animators' setValue before animating.
     */
    public boolean needsRangeUpdate = false;
    /**
     * Translate-space x under the pinch focus, captured at the start of a scale gesture.
     */
    public float startOffset = 0.0F;
    /**
     * Index and price of the highest high and the lowest low among the visible items.
     * calculateMinMax finds them for the extreme price labels.
     */
    public int maxIndex = -1;
    public int minIndex = -1;
    public float maxPrice = -1.0F;
    public float minPrice = -1.0F;
    /**
     * True when the visible range holds a single value; calculateValue then pads by 5 percent of
     * that value.
     */
    public boolean isFlatRange;
    /**
     * Animators for the max and min values. Their callbacks write maxValue and minValue and
     * request a redraw.
     */
    public final ScrollAnimator maxAnimator;
    public final ScrollAnimator minAnimator;
    /**
     * Whether the selected item lies in the left half of the view; this is passed to the cross
     * move listener.
     */
    public boolean isLeftSide;
    public ChartRectListener chartRectListener;
    public List<OrderRecordEntity> orderRecords;
    /**
     * The trend colours as set (first, second), and the one the price draws use for a rise. Which
     * of the two is the rise colour follows rateColor.
     */
    public int firstTrendColor = getContext().getColor(R.color.chart_green);
    public int secondTrendColor = getContext().getColor(R.color.chart_red);
    public int primaryTrendColor = firstTrendColor;
    public boolean rateColor = false;
    /** Whether moving the cross to another item gives a haptic tick. */
    public boolean vibrationEnabled = false;
    /** Sizes shared by the price draw and the child panes. */
    public final ChartConfig drawConfig = new ChartConfig(getContext());

    public BaseKChartView(Context context) {
        this(context, null);
    }

    public BaseKChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseKChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initAttrs must run before initView, because initView applies the typeface that initAttrs
        // reads to the paints.
        maxAnimator = new ScrollAnimator(this, this::updateMaxValue);
        minAnimator = new ScrollAnimator(this, this::updateMinValue);
        isLeftSide = true;
        orderRecords = new ArrayList<>();
        initAttrs(attrs);
        initView();
    }

    /**
     * Reference price for the selector's percent change: the explicit currentPrice, else the close
     * of the last item, else 0 when there are no items. With 0, the change is shown as 0.
     */
    private float getCurrentPrice() {
        Float currentPrice = this.currentPrice;
        if (currentPrice != null) {
            return currentPrice;
        }
        CandleItem item = (CandleEntity) getItem(itemCount - 1);
        if (item == null) {
            return 0.0F;
        }
        return item.getClosePrice();
    }

    /**
     * Largest allowed translateX, half a point, so the first item can sit at most half a step
     * inside the left edge.
     */
    private float getMaxTranslateX() {
        return pointWidth / 2.0F;
    }

    /**
     * Smallest translateX, which puts the last item half a point left of the right edge. With 101
     * items at 8 px (dataLength 800), chartWidth 400 and scaleX 1 it is -800 + 400 - 4 = -404, and
     * the last item lands at (800 - 404) * 1 = 396.
     */
    private float getMinTranslateX() {
        return -dataLength + chartWidth / scaleX - pointWidth / 2.0F;
    }

    /**
     * Type 0 is the position line, 1 take profit and 2 stop loss. The chosen line's selection is
     * toggled and the other two are cleared, so tapping a selected line deselects it.
     */
    private void setLineViewSelected(int type) {
        orderLineIcon = null;
        switch (type) {
            case 0:
                isBuyLineSelected = !isBuyLineSelected;
                isTpLineSelected = false;
                isSlLineSelected = false;
                break;
            case 1:
                isTpLineSelected = !isTpLineSelected;
                isBuyLineSelected = false;
                isSlLineSelected = false;
                break;
            case 2:
                isSlLineSelected = !isSlLineSelected;
                isBuyLineSelected = false;
                isTpLineSelected = false;
                break;
        }
    }

    /**
     * Moves the scroll by the pixel width of scrollX items; 0 leaves the scroll untouched.
     */
    private void setScrollXForMore(int scrollX) {
        if (scrollX == 0) {
            return;
        }
        int moreWidth = toPixelWidth(scrollX);
        setOffsetX(moreWidth);
    }

    private void setStartIndex(int start) {
        startIndex = start;
    }

    private void setStopIndex(int stop) {
        stopIndex = stop;
    }

    private void setTextTypeFace(Paint paint) {
        if (paint != null && textTypeface != null) {
            paint.setTypeface(textTypeface);
        }
    }

    /**
     * Scroll 0 gives getMinTranslateX, which puts the last item at the right edge; each scroll
     * unit adds one translate unit. For example, scroll 404 with a minimum of -404 gives
     * translateX 0, which puts the first item at the left edge.
     */
    private void setTranslateXFromScrollX(int scrollX) {
        translateX = scrollX + getMinTranslateX();
    }

    /**
     * Callback for minAnimator; the target argument is not used.
     */
    public final void updateMinValue(float minValue, float target) {
        this.minValue = minValue;
        invalidate();
    }

    /**
     * Passes the range computed this frame, still without padding, to the two animators; after a
     * data change it first sets both to that range.
     */
    public final void animateValueRange() {
        if (needsRangeUpdate) {
            maxAnimator.setValue(maxValue);
            minAnimator.setValue(minValue);
            needsRangeUpdate = false;
        }
        maxAnimator.animateTo(maxValue, transformedOffset);
        minAnimator.animateTo(minValue, transformedOffset);
    }

    /**
     * Reached through messageHandler. It bypasses the overridden invalidate, which would only post
     * another message.
     */
    public final void superInvalidate() {
        super.invalidate();
    }

    /**
     * Measured once as descent minus ascent; setPriceTextSize resets the cache.
     */
    public final float getPriceFontHeight() {
        if (priceFontHeightCache < 0.0F) {
            priceTextPaint.getFontMetrics(fontMetrics);
            priceFontHeightCache = fontMetrics.descent - fontMetrics.ascent;
        }
        return priceFontHeightCache;
    }

    /**
     * Width of the text's tight bounding box, not its advance, cached per string. Empty or null
     * text measures 0.
     */
    public final int getPriceTextWidth(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        Integer width = (Integer) priceWidthCache.get(value);
        if (width == null) {
            priceTextPaint.getTextBounds(value, 0, value.length(), textBounds);
            width = textBounds.width();
            priceWidthCache.put(value, width);
        }
        return width;
    }

    /**
     * Same caching as getPriceFontHeight, but for the selected-value paint.
     */
    public final float getSelectedValueFontHeight() {
        if (selectedValueFontHeightCache < 0.0F) {
            selectedValuePaint.getFontMetrics(fontMetrics);
            selectedValueFontHeightCache = fontMetrics.descent - fontMetrics.ascent;
        }
        return selectedValueFontHeightCache;
    }

    /**
     * Registers a child pane renderer under its type; it is shown only once setChildDrawList
     * selects it.
     */
    public void addChildDraw(ChartDrawType chartDrawType, MainChartDraw chartDraw) {
        childDrawMap.put(chartDrawType, (BaseChartRenderer) chartDraw);
    }

    /**
     * Uses the measureText advance rather than the tight bounds used for prices, cached per
     * string.
     */
    public final float getSelectedValueTextWidth(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0.0F;
        }
        Float width = (Float) selectedValueWidthCache.get(value);
        if (width == null) {
            width = selectedValuePaint.measureText(value);
            selectedValueWidthCache.put(value, width);
        }
        return width;
    }

    /**
     * Registers an overlay renderer for the main rect under its type; setMainChildDrawList selects
     * it later.
     */
    public void addMainDraw(MainDrawType mainDrawType, MainChartDraw chartDraw) {
        addMainChildDraw(mainDrawType, chartDraw);
    }

    public void addMainChildDraw(ChartDrawType chartDrawType, MainChartDraw chartDraw) {
        mainChildDrawMap.put(chartDrawType, chartDraw);
    }

    /**
     * Computed once from the axis paint's metrics as (descent - ascent - bottom - top) / 2 and
     * cached. drawValue uses it to offset the child pane legends.
     */
    public final float getTextHalfHeight() {
        if (textHalfHeightCache < 0.0F) {
            axisTextPaint.getFontMetrics(fontMetrics);
            textHalfHeightCache = (fontMetrics.descent - fontMetrics.ascent - fontMetrics.bottom - fontMetrics.top) / 2.0F;
        }
        return textHalfHeightCache;
    }

    /**
     * 数据刷新后，若之前选中的是最后一根，则将选中移到新的最后一根
     */
    public final void selectLastPoint(boolean wasLastSelected) {
        // Acts only while the cross line is showing on the old last item, and a pending order drag
        // keeps the selection. With no items the selection is cleared. Otherwise, for example with
        // 100 items and 99 selected growing to 101, the selection moves to 100, the listener is
        // told, and crossY is re-clamped from the raw touch y.
        if (crossLineUntilTouch && wasLastSelected) {
            if (isDragCandidate) {
                return;
            }
            int count = itemCount;
            if (count != 0) {
                int lastSelectedIndex = selectedIndex;
                int lastIndex = count - 1;
                selectedIndex = lastIndex;
                if (lastSelectedIndex != lastIndex) {
                    Object item = getItem(lastIndex);
                    if (item == null) {
                        return;
                    }
                    int index = selectedIndex;
                    if (lastSelectedIndex != index) {
                        // The side comes from where the new item lands in the window, not from a
                        // touch x.
                        isLeftSide = translateXtoX(getX(index)) < getWidth() / 2.0F;
                        onCrossMoved(this, item, selectedIndex, true, isLeftSide, true);
                    }
                    crossLineUntilTouch = true;
                    float y = crossTouchY;
                    // Keeps the cross between the main rect top and the view bottom, as
                    // onLongPressMove does.
                    if (y > getHeight()) {
                        y = getHeight();
                    } else if (crossTouchY < mainRect.top) {
                        y = mainRect.top;
                    }
                    crossY = y;
                    invalidate();
                }
            } else {
                selectedIndex = -1;
            }
        }
    }

    /**
     * Advance width of a time label, cached per string in timeWidthCache.
     */
    public final float getTimeTextWidth(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0.0F;
        }
        Float width = (Float) timeWidthCache.get(value);
        if (width == null) {
            width = timeTextPaint.measureText(value);
            timeWidthCache.put(value, width);
        }
        return width;
    }

    /**
     * Folds every visible item into the running ranges that calculateValue has just reset: the
     * main range from the main draw and each main overlay, each child pane's own range, and the
     * indices of the highest high and lowest low. NaN values from a renderer are skipped, so an
     * item without indicator data does not stretch the range.
     */
    public final void calculateMinMax() {
        for (int i = startIndex; i <= stopIndex; i++) {
            CandleItem currentPoint = (CandleEntity) getItem(i);
            if (currentPoint == null) {
                continue;
            }

            // Without a main draw, only the child panes are measured.
            if (mainDraw != null) {
                float highPrice = currentPoint.getHighPrice();
                float lowPrice = currentPoint.getLowPrice();

                if (maxPrice < highPrice) {
                    maxPrice = highPrice;
                    maxIndex = i;
                }
                if (minPrice > lowPrice) {
                    minPrice = lowPrice;
                    minIndex = i;
                }

                float high = mainDraw.getMaxValue(currentPoint, i);
                if (!Float.isNaN(high)) {
                    maxValue = Math.max(maxValue, high);
                }

                float low = mainDraw.getMinValue(currentPoint, i);
                if (!Float.isNaN(low)) {
                    minValue = Math.min(minValue, low);
                }

                if (!mainChildDraws.isEmpty()) {
                    for (MainChartDraw childDraw : mainChildDraws) {
                        high = childDraw.getMaxValue(currentPoint, i);
                        if (!Float.isNaN(high)) {
                            maxValue = Math.max(maxValue, high);
                        }

                        low = childDraw.getMinValue(currentPoint, i);
                        if (!Float.isNaN(low)) {
                            minValue = Math.min(minValue, low);
                        }
                    }
                }
            }

            // Child panes keep separate ranges on their renderers, and calculateValue scales each
            // one independently.
            if (!childDraws.isEmpty()) {
                for (BaseChartRenderer childDraw : childDraws) {
                    float value = childDraw.getMinValue(currentPoint, i);
                    if (!Float.isNaN(value)) {
                        childDraw.minValue = Math.min(childDraw.minValue, value);
                    }
                    value = childDraw.getMaxValue(currentPoint, i);
                    if (!Float.isNaN(value)) {
                        childDraw.maxValue = Math.max(childDraw.maxValue, value);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds item positions after a data change and places the scroll. Data wider than the
     * screen keeps its scroll within bounds, while narrower data is aligned to the left edge.
     * Empty data returns to the initial scroll or to left alignment.
     */
    public void notifyChanged() {
        needsRangeUpdate = true;
        itemCount = adapter != null ? adapter.getCount() : 0;
        if (itemCount != 0) {
            dataLength = (itemCount - 1) * pointWidth;
            // The array is reused when the count is unchanged, so an update to the existing items
            // allocates nothing.
            if (pointXs == null || pointXs.length != itemCount) {
                pointXs = new float[itemCount];
            }
            for (int i = 0; i < itemCount; i++) {
                float x = i * pointWidth;
                pointXs[i] = x;
            }
            // For narrower data, the scroll is set to -getMinTranslateX, which makes translateX 0
            // and puts item 0 at the left edge.
            if (isFullScreen()) {
                clampScroll();
            } else {
                setScrollX((int) (-getMinTranslateX()));
            }

            // A scrollable adapter reports a load-more index and count. Both are read and then
            // reset to 0 on the adapter, so the next notification does not repeat the shift.
            // Unless the index is Integer.MAX_VALUE, the scroll moves by that many items and
            // scaleCount is lowered by the count; otherwise the scroll is reset.
            if (adapter instanceof ScrollableAdapter) {
                int loadMoreIndex = ((ScrollableAdapter) adapter).getLoadMoreIndex();
                int loadMoreCount = ((ScrollableAdapter) adapter).getLoadMoreCount();
                ((ScrollableAdapter) adapter).setLoadMoreIndex(0);
                ((ScrollableAdapter) adapter).setLoadMoreCount(0);
                if (loadMoreIndex != Integer.MAX_VALUE) {
                    setScrollXForMore(loadMoreIndex);
                    consumeScaleCount(loadMoreCount);
                } else if (isFullScreen()) {
                    resetScrollPosition();
                } else {
                    setScrollX((int) (-getMinTranslateX()));
                }
            }
            // translateX must follow the new scroll offset before the redraw, because onDraw reads
            // it directly.
            setTranslateXFromScrollX(scrollOffset);
        } else if (isFullScreen()) {
            setScrollX((int) (initScrollX / scaleX));
        } else {
            setScrollX((int) (-getMinTranslateX()));
        }

        invalidate();
    }

    /**
     * Maps a window x to the nearest item and clamps it to the visible range. If pointXs is stale
     * (its length differs from itemCount), the current selection is returned instead.
     */
    public int getIndexByX(float x) {
        float[] pointXs = this.pointXs;
        if (pointXs != null && itemCount == pointXs.length) {
            int index = indexOfTranslateX(xToTranslateX(x));
            if (index < startIndex) {
                index = startIndex;
            }
            return index > stopIndex ? stopIndex : index;
        }
        return selectedIndex;
    }

    /**
     * Stops a fling and returns to the initial scroll, divided by scaleX as in onSizeChanged.
     */
    public void notifyInvalidated() {
        scroller.forceFinished(true);
        setScrollX((int) (initScrollX / scaleX));
    }

    /**
     * Layout for each frame: resets the ranges, finds the visible indices, gathers the ranges,
     * pads the main range, then derives yScale and each child pane's scaleY. The later draw steps
     * in onDraw rely on these values.
     */
    public final void calculateValue() {
        if (!isShowCrossLineUntilTouch()) {
            // Without a sticky cross line, the selection is dropped on every frame.
            selectedIndex = -1;
        }

        maxPrice = Float.MIN_VALUE;
        minPrice = Float.MAX_VALUE;
        maxValue = Float.MIN_VALUE;
        minValue = Float.MAX_VALUE;

        if (!childDraws.isEmpty()) {
            for (BaseChartRenderer childDraw : childDraws) {
                childDraw.minValue = Float.MAX_VALUE;
                childDraw.maxValue = -Float.MAX_VALUE;
            }
        }

        // The visible indices are the items nearest window x 0 and window x chartWidth, found by
        // binary search in translate space.
        setStartIndex(indexOfTranslateX(xToTranslateX(0.0F)));
        setStopIndex(indexOfTranslateX(xToTranslateX(chartWidth)));

        calculateMinMax();
        // The animators receive the range before padding is added.
        animateValueRange();

        float max = maxValue;
        float min = minValue;
        // Padding is 5 percent of the range, or of the value itself when the range is flat, so a
        // flat non-zero range still gives yScale a non-zero divisor. For example, 100..110 becomes
        // 99.5..110.5, and a flat 100 becomes 95..105.
        isFlatRange = max == min;
        float padding = (isFlatRange ? max : max - min) * 0.05F;

        maxValue = max + padding;
        minValue = min - padding;

        // For example, a 440 px main rect over 99.5..110.5 gives 40 px per unit.
        yScale = mainRect.height() * 1.0F / (maxValue - minValue);
        if (!childDraws.isEmpty()) {
            for (BaseChartRenderer childDraw : childDraws) {
                // Child panes keep valueHeight at the top for their legend text, so their scale
                // uses the rect height minus that amount.
                childDraw.scaleY = (childDraw.rect.height() - valueHeight) * 1.0F / (childDraw.maxValue - childDraw.minValue);
            }
        }

        // While the intro animator runs, stopIndex is cut back in proportion to its fraction, so
        // items appear from left to right. For example, start 10, stop 50 and fraction 0.25 give
        // stopIndex 20.
        if (valueAnimator.isRunning()) {
            float animatedValue = (Float) valueAnimator.getAnimatedValue();
            int start = startIndex;
            stopIndex = start + Math.round(animatedValue * (stopIndex - start));
        }
        // Reports with notifyScroll true, so the scroll listener hears the visible start on every
        // frame.
        notifyChartRect(true);
    }

    /**
     * Lets the main draw, then each main overlay, then each child pane draw on top of the chart.
     * These calls run after drawChart has restored the canvas, so they draw in window coordinates.
     */
    public final void drawOverlays(Canvas canvas) {
        if (mainDraw != null) {
            mainDraw.drawOverlay(canvas, this);
        }
        if (!mainChildDraws.isEmpty()) {
            for (MainChartDraw childDraw : mainChildDraws) {
                childDraw.drawOverlay(canvas, this);
            }
        }
        if (!childDraws.isEmpty()) {
            for (BaseChartRenderer childDraw : childDraws) {
                childDraw.drawOverlay(canvas, this);
            }
        }
    }

    /**
     * Deselects all three order lines at once, for example when a drag begins or drawing state
     * starts.
     */
    public final void clearLineSelected() {
        isBuyLineSelected = false;
        isTpLineSelected = false;
        isSlLineSelected = false;
        invalidate();
    }

    /**
     * Reports the visible window to chartRectListener: the start and stop index with their window
     * x, and the padded max and min. With more than one item, the start item's timestamp also goes
     * to the scroll listener when notifyScroll is set; with fewer items, both ends use the start
     * x. Any exception is printed and swallowed so drawing continues.
     */
    public void notifyChartRect(boolean notifyScroll) {
        try {
            if (itemCount > 1) {
                int leftIndex = startIndex;
                final float startXInWindow = translateXtoX(getX(leftIndex));
                final float endXInWindow = translateXtoX(getX(stopIndex));

                KLineEntity kLineEntity = (KLineEntity) getItem(leftIndex);
                if (notifyScroll) {
                    onScreenScrollChanged(startIndex, stopIndex, kLineEntity.timestamp);
                }

                if (chartRectListener == null) {
                    return;
                }

                chartRectListener.onChartRect(0L, maxValue, 0L, minValue, startIndex,
                        startXInWindow, stopIndex, endXInWindow);
            } else {
                if (chartRectListener == null) {
                    return;
                }

                final float startXInWindow = translateXtoX(getX(startIndex));

                chartRectListener.onChartRect(0L, maxValue, 0L, minValue, startIndex,
                        startXInWindow, stopIndex, startXInWindow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lowers the pinch focus index by the number of items just loaded; for example, 120 minus 20
     * gives 100.
     */
    public final void consumeScaleCount(int size) {
        if (size == 0) {
            return;
        }
        // A scaleCount of 0 is treated as "no focus" and is left alone.
        if (scaleCount != 0) {
            scaleCount = scaleCount - size;
        }
    }

    /**
     * Builds the coordinate arrays for drawGrid. With 4 rows the main rect gets 5 horizontal lines
     * (20 floats) spaced height / 4 apart, and each column gets a vertical line down to
     * mainRect.bottom. Each child pane gets top and bottom borders (8 floats) and only the inner
     * columns, so 4 columns and 2 panes need (4 - 1) * 2 * 4 = 24 floats.
     */
    public final void calculateGridLines() {
        float rowSpace = (float) mainRect.height() / gridRows;
        int rowLength = (gridRows + 1) * 4;
        if (gridRowLines == null || gridRowLines.length != rowLength) {
            gridRowLines = new float[rowLength];
        }
        int index = 0;
        for (int row = 0; row <= gridRows; row++) {
            float y = row * rowSpace + mainRect.top;
            gridRowLines[index] = 0.0F;
            gridRowLines[index + 1] = y;
            gridRowLines[index + 2] = chartWidth;
            gridRowLines[index + 3] = y;
            index += 4;
        }

        float columnSpace = (float) chartWidth / gridColumns;
        int columnLength = (gridColumns + 1) * 4;
        if (gridColumnLines == null || gridColumnLines.length != columnLength) {
            gridColumnLines = new float[columnLength];
        }
        index = 0;
        for (int column = 0; column <= gridColumns; column++) {
            float x = column * columnSpace;
            gridColumnLines[index] = x;
            gridColumnLines[index + 1] = 0.0F;
            gridColumnLines[index + 2] = x;
            gridColumnLines[index + 3] = mainRect.bottom;
            index += 4;
        }

        int size = childDraws.size();
        int borderLength = size * 8;
        if (childBorderLines == null || childBorderLines.length != borderLength) {
            childBorderLines = new float[borderLength];
        }
        index = 0;
        for (int i = 0; i < size; i++) {
            Rect rect = childDraws.get(i).rect;
            childBorderLines[index] = 0.0F;
            childBorderLines[index + 1] = rect.bottom;
            childBorderLines[index + 2] = chartWidth;
            childBorderLines[index + 3] = rect.bottom;
            childBorderLines[index + 4] = 0.0F;
            childBorderLines[index + 5] = rect.top;
            childBorderLines[index + 6] = chartWidth;
            childBorderLines[index + 7] = rect.top;
            index += 8;
        }

        int childColumnLength = (gridColumns - 1) * size * 4;
        if (childColumnLines == null || childColumnLines.length != childColumnLength) {
            childColumnLines = new float[childColumnLength];
        }
        index = 0;
        for (int column = 1; column < gridColumns; column++) {
            for (int i = 0; i < size; i++) {
                Rect rect = childDraws.get(i).rect;
                float x = column * columnSpace;
                childColumnLines[index] = x;
                childColumnLines[index + 1] = rect.top;
                childColumnLines[index + 2] = x;
                childColumnLines[index + 3] = rect.bottom;
                index += 4;
            }
        }
    }

    /**
     * Rounds to the nearest pixel: 2 dp at density 2.75 gives 5.5 + 0.5, which is cast to 6.
     */
    public int dp2px(float value) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    /**
     * Adds the current item at its window x. For the first visible item it also adds the previous
     * item, so the list covers the segment entering from the left.
     */
    public final void addPoints(CandleEntity lastPoint, CandleEntity currentPoint, float lastX, float lastXInWindow,
                                float x, float xInWindow, int index, boolean isLast) {
        if (index == startIndex) {
            pointList.add(new IndexedPoint(lastXInWindow, lastPoint, isLast));
        }
        pointList.add(new IndexedPoint(xInWindow, currentPoint, isLast));
    }

    /**
     * Draws the buy and sell labels at the right edge with their dashed lines, keeping the labels
     * inside the main rect and apart from each other. It then decides whether the next frame uses
     * arrow mode.
     */
    public final void drawBuySellLine(Canvas canvas) {
        if (!isBuyLineOn && !isSellLineOn) {
            return;
        }
        // Nothing is drawn while an enabled line has no price yet.
        if (isSellLineOn && 0.0F == sellPrice || isBuyLineOn && 0.0F == buyPrice) {
            return;
        }

        final float labelMargin = DimenUtil.labelMargin();
        final float paddingSmall = DimenUtil.labelPaddingSmall();
        final float underPadding = DimenUtil.logoMarginBottom();
        final float verticalSpace = DimenUtil.iconSize();

        float sellY;
        // In arrow mode the raw y is used; in simple mode, or on the first frame, the smoother is
        // also reset to that y. Otherwise the y passes through ValueSmoother.next.
        if (isArrowOn) {
            sellY = getMainY(sellPrice);
        } else if (sellPriceSmoother == null) {
            sellY = getMainY(sellPrice);
            (sellPriceSmoother = new ValueSmoother()).reset(sellY);
        } else if (isSimpleMode) {
            sellY = getMainY(sellPrice);
            sellPriceSmoother.reset(sellY);
        } else if (isSimpleMode) {
            sellY = getMainY(sellPrice);
            sellPriceSmoother.reset(sellY);
        } else {
            sellY = sellPriceSmoother.next(getMainY(sellPrice));
        }

        float buyY;
        // In the line style of ExtremePriceDraw, the buy line sits one icon size above the sell
        // line instead of at its own price.
        if (mainDraw instanceof ExtremePriceDraw && ((ExtremePriceDraw) mainDraw).isLineStyle()) {
            buyY = sellY - verticalSpace;
        } else if (isArrowOn) {
            buyY = getMainY(buyPrice);
        } else if (buyPriceSmoother == null) {
            buyY = getMainY(buyPrice);
            (buyPriceSmoother = new ValueSmoother()).reset(buyY);
        } else if (isSimpleMode) {
            buyY = getMainY(buyPrice);
            buyPriceSmoother.reset(buyY);
        } else if (isSimpleMode) {
            buyY = getMainY(buyPrice);
            buyPriceSmoother.reset(buyY);
        } else {
            buyY = buyPriceSmoother.next(getMainY(buyPrice));
        }

        // Half the line width. The buy line is raised and the sell line lowered by this amount, so
        // each line's edge meets its label's edge.
        float compensation = buySellLineWidth / 2.0F;
        // 买标签被推到主图上方时的位置，用于下推卖标签
        float pushedBuyY;

        if (isBuyLineOn) {
            final String valueText = formatValue(buyPrice);
            labelTextPaint.setColor(markerTextColor);
            labelTextPaint.getTextBounds(valueText, 0, valueText.length(), textBounds);
            final float textWidth = textBounds.width();
            final float textHeight = textBounds.height();

            // The buy label's bottom is at buyY. If the sell label was pinned last frame and buy
            // would reach it, buy moves one verticalSpace above it, with no gap when the prices
            // match. Otherwise buy stays above the bottom padding, and it may not rise above minY,
            // in which case pushedBuyY records the pushed position for the sell label.
            if (0.0F != pinnedYValue && buyY >= pinnedYValue) {
                buyY = pinnedYValue - (buyPrice == sellPrice ? 0.0F : verticalSpace);
                pushedBuyY = 0.0F;
            } else if (buyY > mainRect.bottom - underPadding) {
                //不低于主图下方
                buyY = mainRect.bottom - underPadding;
                pushedBuyY = 0.0F;
            } else {
                float minY = labelMargin * 2.0F + textHeight + paddingSmall;
                if (buyY < minY) {
                    //不高于主图上方
                    buyY = minY;
                    pushedBuyY = buyY;
                } else {
                    pushedBuyY = 0.0F;
                }
            }
            // Right-aligned: left plus the widths of the text, icon and margins puts the right
            // edge at getWidth() - priceLabelMargin.
            buyLabelLeft = getWidth() - priceLabelMargin - textWidth - labelMargin * 2.0F - iconWidth - iconMargin;
            buyLabelRight = buyLabelLeft + textWidth + iconMargin + iconWidth + labelMargin * 2.0F;
            buyLabelRect.set(buyLabelLeft, buyY - textHeight - labelMargin * 2.0F, buyLabelRight, buyY);
            buyLabelPaint.setColor(buyColor);
            buyLabelPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(buyLabelRect, cornerRadius, cornerRadius, buyLabelPaint);
            canvas.drawText(valueText, buyLabelRect.left + labelMargin, buyLabelRect.bottom - labelMargin, labelTextPaint);
            buyLinePaint.setColor(buyColor);
            canvas.drawLine(buyLineStartX, buyY - compensation, buyLineEndX, buyY - compensation, buyLinePaint);
            if (isArrowOn && priceArrowBitmap != null) {
                final float imageX = buyLabelRect.left + textWidth + labelMargin + iconMargin;
                final float imageY = buyLabelRect.top + (textHeight - iconHeight) / 2.0F + labelMargin;
                final RectF imageRect = new RectF(imageX, imageY, iconWidth + imageX, iconHeight + imageY);
                canvas.drawBitmap(priceArrowBitmap, null, imageRect, null);
            }
        } else {
            pushedBuyY = 0.0F;
        }

        // Cleared between the two labels, so a pin set by the sell label below only affects the
        // buy label of the next frame.
        pinnedYValue = 0.0F;
        if (isSellLineOn) {
            final String valueText = formatValue(sellPrice);
            labelTextPaint.setColor(markerTextColor);
            labelTextPaint.getTextBounds(valueText, 0, valueText.length(), textBounds);
            final float textWidth = textBounds.width();
            final float textHeight = textBounds.height();
            // The sell label's top is at sellY. Near the top of the view (sellY less than the text
            // height) it stays at paddingSmall.
            float sellTop = paddingSmall;
            // A buy label pushed down to minY pushes the sell label below it when they would
            // overlap.
            if (0.0F != pushedBuyY && sellY <= pushedBuyY) {
                //遇上买标签推下
                sellTop = pushedBuyY + (buyPrice != sellPrice ? verticalSpace : 0.0F);
            } else if (!(sellY < textHeight)) {
                // Otherwise the label's bottom may not pass the bottom padding; when it is
                // clamped, its top is pinned for the next buy label.
                float maxY = mainRect.bottom - textHeight - labelMargin * 2.0F - underPadding;
                if (sellY > maxY) {
                    sellTop = maxY;
                    pinnedYValue = sellTop;
                } else {
                    sellTop = sellY;
                }
            }
            sellLabelLeft = getWidth() - priceLabelMargin - textWidth - labelMargin * 2.0F - iconWidth - iconMargin;
            sellLabelRight = sellLabelLeft + textWidth + iconMargin + iconWidth + labelMargin * 2.0F;
            sellLabelRect.set(sellLabelLeft, sellTop, sellLabelRight, sellTop + textHeight + labelMargin * 2.0F);
            buyLabelPaint.setColor(sellColorDefault);
            buyLabelPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(sellLabelRect, cornerRadius, cornerRadius, buyLabelPaint);
            canvas.drawText(valueText, sellLabelRect.left + labelMargin, sellLabelRect.bottom - labelMargin, labelTextPaint);
            sellLinePaint.setColor(sellColorDefault);
            canvas.drawLine(sellLineStartX, sellTop + compensation, sellLineEndX, sellTop + compensation, sellLinePaint);
            if (isArrowOn && priceArrowBitmap != null) {
                final float imageX = sellLabelRect.left + textWidth + labelMargin + iconMargin;
                final float imageY = sellLabelRect.top + (textHeight - iconHeight) / 2.0F + labelMargin;
                final RectF imageRect = new RectF(imageX, imageY, iconWidth + imageX, iconHeight + imageY);
                canvas.drawBitmap(priceArrowBitmap, null, imageRect, null);
            }
        }

        //最新价进入标签区域时切换为箭头模式
        if (!isArrowOn && (isBuyLineOn && lastPriceX > buyLabelLeft + arrowMarginSize || isSellLineOn && lastPriceX > sellLabelLeft + arrowMarginSize)) {
            // Arrow mode starts once the latest price x has moved more than arrowMarginSize into a
            // label from its left edge; the lines then span the full width.
            updateLabelLayout(true);
        } else if (isBuyLineOn && lastPriceX < buyLabelRight - arrowMarginSize || isSellLineOn && lastPriceX < sellLabelRight - arrowMarginSize) {
            updateLabelLayout(false);
        }
    }

    /**
     * Ends any pending or active drag without reporting a final price.
     */
    public void cancelOrderDrag() {
        isDragCandidate = false;
        isOrderDragging = false;
        invalidate();
    }

    /**
     * The extra line at y 0.5 draws the top border fully inside the view instead of half above it.
     */
    public final void drawGrid(Canvas canvas) {
        calculateGridLines();
        canvas.drawLine(0.0F, 0.5F, chartWidth, 0.5F, gridPaint);
        canvas.drawLines(gridRowLines, gridPaint);
        canvas.drawLines(childBorderLines, gridPaint);
        canvas.drawLines(gridColumnLines, gridPaint);
        canvas.drawLines(childColumnLines, gridPaint);
    }

    /**
     * Returns to the initial scroll, which leaves space right of the latest item, switches the
     * labels back to line mode and clears the label touch.
     */
    public void resetScrollPosition() {
        setScrollX((int) (initScrollX / scaleX));
        updateLabelLayout(false);
        isLabelTouched = false;
    }

    /**
     * Draws the items in translate space. The canvas is shifted by translateX * scaleX and
     * stretched by scaleX horizontally only, so renderers use pointXs directly and getMainY for y.
     * Each layer runs main draw, main overlays, then child panes: first backgrounds, then one pass
     * over the visible items, then foregrounds, and finally the cross line.
     */
    public final void drawChart(Canvas canvas) {
        canvas.save();
        canvas.translate(translateX * scaleX, 0.0F);
        canvas.scale(scaleX, 1.0F);

        if (mainDraw != null) {
            mainDraw.drawBackground(canvas, this);
        }
        if (!mainChildDraws.isEmpty()) {
            for (MainChartDraw childDraw : mainChildDraws) {
                childDraw.drawBackground(canvas, this);
            }
        }
        if (!childDraws.isEmpty()) {
            for (BaseChartRenderer childDraw : childDraws) {
                childDraw.drawBackground(canvas, this);
            }
        }

        pointList.clear();
        for (int index = startIndex; index <= stopIndex; index++) {
            KLineEntity currentPoint = (KLineEntity) getItem(index);
            if (currentPoint == null) {
                continue;
            }
            float x = getX(index);
            // Item 0 has no predecessor, so it is paired with itself as a zero-length segment.
            KLineEntity lastPoint = (index == 0) ? currentPoint : (KLineEntity) getItem(index - 1);
            if (lastPoint == null) {
                continue;
            }
            float lastX = (index == 0) ? x : getX(index - 1);
            float xInWindow = translateXtoX(x);
            boolean isLast = index == adapter.getCount() - 1;
            addPoints(lastPoint, currentPoint, lastX, translateXtoX(lastX), x, xInWindow, index, isLast);

            if (mainDraw != null) {
                // lastPriceX ends as the window x of the rightmost visible item that is either the
                // data's last item or lies right of the sell label's left edge. drawBuySellLine
                // uses it to start the lines and to switch arrow mode.
                boolean pass = 0.0F != sellLabelLeft && xInWindow > sellLabelLeft;
                if (isLast || pass) {
                    lastPriceX = xInWindow;
                }
                // Simple mode calls drawSimpleTranslated, which receives no isLast flag.
                if (isSimpleMode) {
                    mainDraw.drawSimpleTranslated(lastPoint, currentPoint, lastX, x, canvas, this, index);
                } else {
                    mainDraw.drawTranslated(lastPoint, currentPoint, lastX, x, canvas, this, index, isLast);
                }
            }

            if (!mainChildDraws.isEmpty()) {
                for (MainChartDraw childDraw : mainChildDraws) {
                    childDraw.drawTranslated(lastPoint, currentPoint, lastX, x, canvas, this, index, isLast);
                }
            }

            if (!childDraws.isEmpty()) {
                for (BaseChartRenderer childDraw : childDraws) {
                    childDraw.drawTranslated(lastPoint, currentPoint, lastX, x, canvas, this, index, isLast);
                }
            }
        }

        if (mainDraw != null) {
            mainDraw.drawForeground(canvas, this);
        }
        if (!mainChildDraws.isEmpty()) {
            for (MainChartDraw childDraw : mainChildDraws) {
                childDraw.drawForeground(canvas, this);
            }
        }
        if (!childDraws.isEmpty()) {
            for (BaseChartRenderer childDraw : childDraws) {
                childDraw.drawForeground(canvas, this);
            }
        }

        // The cross line needs both the global switch and an active selection.
        if (enableCrossLine && crossLineUntilTouch && selectedIndex >= 0) {
            CandleEntity currentPoint = (CandleEntity) getItem(selectedIndex);
            if (currentPoint == null) {
                canvas.restore();
                return;
            }
            float crossXInCanvas = getX(selectedIndex);
            float calcCrossY = clampCrossY(crossY);
            selectedLinePaint.setStrokeWidth(selectLineWidth);
            // The canvas is stretched by scaleX, so the horizontal dash lengths are divided by it
            // to keep their on-screen length. The line runs from the left screen edge
            // (-translateX) across (chartWidth - rightTextMargin) / scaleX.
            selectedLinePaint.setPathEffect(new DashPathEffect(new float[]{
                    dp2px(2.0F / scaleX),
                    dp2px(3.0F / scaleX)
            }, 0.0F));
            canvas.drawLine(-translateX, calcCrossY, -translateX + (chartWidth - rightTextMargin) / scaleX, calcCrossY, selectedLinePaint);

            // For the vertical line, the stroke width lies along the stretched direction, so it is
            // divided by scaleX.
            selectedLinePaint.setStrokeWidth(selectLineWidth / scaleX);
            selectedLinePaint.setPathEffect(new DashPathEffect(new float[]{
                    DimenUtil.cornerRadius(),
                    DimenUtil.iconSize()
            }, 0.0F));
            canvas.drawLine(crossXInCanvas, 0.0F, crossXInCanvas, getHeight(), selectedLinePaint);

            // While the last item is selected, each frame sends the cross event again with
            // isTouching false.
            if (selectedIndex == itemCount - 1) {
                Object item = getItem(selectedIndex);
                if (item == null) {
                    return;
                }
                onCrossMoved(this, item, selectedIndex, true, isLeftSide, false);
            }
        }

        canvas.restore();
    }

    /**
     * Over-scroll keeps at least five scaled points of data on screen. chartWidth 400, pointWidth
     * 8 and scaleX 1 give 360 px, so the last item can move left until it is about 36 px from the
     * left edge.
     */
    public void updateOverScrollRange() {
        overScrollRange = chartWidth - pointWidth * 5.0F * scaleX;
    }

    /**
     * 绘制logo
     */
    public final void drawLogo(Canvas canvas) {
        // The logo is centred vertically on mainRect.bottom - logoMarginBottom at the left of the
        // main rect, and the drawable is fetched from logoRes on every draw. If it is not a
        // BitmapDrawable the cast throws, which is caught, printed and reported so the frame still
        // draws.
        try {
            float logoHeight = DimenUtil.orderLabelMarginLeft();
            int logoWidth = DimenUtil.logoWidth();
            int paddingLeft = DimenUtil.logoPadding();
            int paddingRight = DimenUtil.logoPadding();
            setTextTypeFace(logoPaint);
            logoPaint.setFilterBitmap(true);
            Drawable drawable = ContextCompat.getDrawable(getContext(), logoRes);
            if (drawable != null) {
                Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                Rect srcRect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
                RectF rectF0 = DrawPool.obtainRectF();
                int left = mainRect.left;
                int bottom = mainRect.bottom;
                rectF0.set(paddingLeft + left, bottom - logoHeight / 2.0F - logoMarginBottom,
                        left + logoWidth + paddingRight, bottom - logoMarginBottom + logoHeight / 2.0F);
                canvas.drawBitmap(bm, srcRect, rectF0, logoPaint);
                DrawPool.recycleRectF(rectF0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.recordException(new Exception("BaseKChartView.drawLogo e" + e.getMessage()));
        }
    }

    /**
     * In arrow mode the icon sits inside each label and the lines cross the full width; in line
     * mode the lines run from the latest price to the label's left edge. For candles the start
     * moves right by half a scaled candle (width 6 at scaleX 2 gives 6 px); the line style
     * supplies its own offset. The label lefts come from the last drawBuySellLine.
     */
    public final void updateLabelLayout(boolean arrowOn) {
        iconWidth = arrowOn ? DimenUtil.iconSize() : 0.0F;
        iconHeight = arrowOn ? DimenUtil.iconHeight() : 0.0F;
        iconMargin = arrowOn ? DimenUtil.labelMargin() : 0.0F;
        priceLabelMargin = arrowOn ? DimenUtil.arrowLabelMargin() : DimenUtil.orderTextSize();

        float offset;
        if (mainDraw instanceof ExtremePriceDraw) {
            if (((ExtremePriceDraw) mainDraw).isLineStyle()) {
                offset = ((ExtremePriceDraw) mainDraw).getLineOffset();
            } else {
                offset = candleWidthCfg * scaleX / 2.0F;
            }
        } else {
            offset = 0.0F;
        }
        buyLineStartX = arrowOn ? 0.0F : lastPriceX + offset;
        buyLineEndX = arrowOn ? getWidth() : buyLabelLeft;
        sellLineStartX = arrowOn ? 0.0F : lastPriceX + offset;
        sellLineEndX = arrowOn ? getWidth() : sellLabelLeft;
        isArrowOn = arrowOn;
    }

    /**
     * Runs only for ExtremePriceDraw, and only after calculateMinMax found both extremes. The
     * texts are the actual high and low of those items, placed at their window x and main y.
     */
    public final void drawMaxMinPrice(Canvas canvas) {
        if (mainDraw instanceof ExtremePriceDraw && itemCount > 0) {
            if (maxIndex < 0 || minIndex < 0 || maxPrice < 0.0F || minPrice < 0.0F) {
                return;
            }

            float startX = translateXtoX(getX(maxIndex));
            float startY = getMainY(maxPrice);
            float stopX = translateXtoX(getX(minIndex));
            float stopY = getMainY(minPrice);

            KLineEntity minData = (KLineEntity) getItem(minIndex);
            KLineEntity maxData = (KLineEntity) getItem(maxIndex);
            if (minData == null || maxData == null) {
                return;
            }
            String maxText = formatValue(maxData.getHighPrice());
            String minText = formatValue(minData.getLowPrice());
            ((ExtremePriceDraw) mainDraw).drawMaxMinPrice(canvas, chartWidth, startX, startY, stopX, stopY, maxText, minText);
        }
    }

    /**
     * Inverse of xToTranslateX: x 800 with translateX -404 and scaleX 1 gives 396.
     */
    public float translateXtoX(float translateX) {
        return (translateX + this.translateX) * scaleX;
    }

    /**
     * Fills the path with a vertical gradient from minuterStartColor at the main rect top to
     * minuterStopColor at its bottom, reusing a cached shader.
     */
    public void drawGradientPath(Canvas canvas, Paint paint, Path path) {
        int bottom = mainRect.bottom;
        // The key packs the start color into the high 32 bits and the bottom into the low 32,
        // masked so a negative bottom cannot spill into the high half. The stop color is not part
        // of the key, which is why setMinuteStopColor empties the cache.
        long colorKey = (long) minuterStartColor << 32 | bottom & 0xffffffffL;
        LinearGradient gradient = (LinearGradient) gradientCache.get(colorKey);
        if (gradient == null) {
            gradient = new LinearGradient(0.0F, mainRect.top, 0.0F, bottom, minuterStartColor, minuterStopColor, Shader.TileMode.CLAMP);
            gradientCache.put(colorKey, gradient);
        }
        paint.setShader(gradient);
        canvas.drawPath(path, paint);
    }

    /**
     * Window x to translate space: x 200 with translateX -404 and scaleX 1 gives 604.
     */
    public float xToTranslateX(float x) {
        return -translateX + x / scaleX;
    }

    /**
     * Draws the line being dragged at slTpPrice: a left label with its kind, the description and
     * the currency, a price box at the right with a dot beside it, and a dashed line between them.
     */
    public final void drawDragLine(Canvas canvas) {
        if (orderData == null) {
            return;
        }
        // The price is clamped to the visible range so the line cannot leave the main rect.
        if (slTpPrice > maxValue) {
            slTpPrice = maxValue;
        }
        if (slTpPrice < minValue) {
            slTpPrice = minValue;
        }

        String volume = orderDescription;
        String currencyType = orderData.getCurrencyType();

        String curText = "SL";
        int curColor;
        // For a buy order, a price at or above sellPrice is a take profit; for a sell order, a
        // price at or below buyPrice is. Anything else is a stop loss.
        if (orderData.isBuy()) {
            if (!(slTpPrice >= sellPrice)) {
                curColor = lossColor;
            } else {
                curColor = profitColor;
                curText = "TP";
            }
        } else if (!(slTpPrice <= buyPrice)) {
            curColor = lossColor;
        } else {
            curColor = profitColor;
            curText = "TP";
        }

        float textY = getMainY(slTpPrice);
        float margin = DimenUtil.labelMargin();
        float small = DimenUtil.cornerRadius();
        float offset = DimenUtil.strokeWidth();
        orderTextPaint.setColor(orderTextColor);
        orderTextPaint.getTextBounds(curText + volume + currencyType, 0, (curText + volume + currencyType).length(), textBounds);
        // orderLabelHeight only grows, so all order labels share the tallest text height seen so
        // far.
        if (orderLabelHeight <= 0) {
            orderLabelHeight = textBounds.height();
        } else {
            orderLabelHeight = Math.max(orderLabelHeight, textBounds.height());
        }
        int textWidth0 = textBounds.width();
        orderTextPaint.getTextBounds(curText, 0, curText.length(), textBounds);
        int textWidth1 = textBounds.width();
        orderTextPaint.getTextBounds(volume, 0, volume.length(), textBounds);
        int textWidth2 = textBounds.width();
        RectF rectF0 = DrawPool.obtainRectF();
        rectF0.set(DimenUtil.orderLabelMarginLeft(), textY - orderLabelHeight * 0.5F - small * 2.0F,
                DimenUtil.orderLabelMarginLeft() + textWidth0 + 6.0F * margin, orderLabelHeight * 0.5F + textY + small * 2.0F);
        float l0 = rectF0.left;
        float r0 = rectF0.right;

        labelFillPaint.setColor(curColor);
        canvas.drawRoundRect(rectF0, cornerRadius, cornerRadius, labelFillPaint);
        labelStrokePaint.setColor(curColor);
        canvas.drawRoundRect(rectF0, cornerRadius, cornerRadius, labelStrokePaint);
        float textX = l0 + margin;
        orderTextPaint.setColor(Color.WHITE);
        canvas.drawText(curText, textX, getTextBaseline(orderTextPaint, rectF0.centerY()), orderTextPaint);
        float l1 = textX + (textWidth1 + margin);
        canvas.drawLine(l1, rectF0.top, l1, rectF0.bottom, orderTextPaint);
        float gap = offset + margin;
        float volumeX = l1 + gap;
        canvas.drawText(volume, volumeX, getTextBaseline(orderTextPaint, rectF0.centerY()), orderTextPaint);
        float l2 = volumeX + (textWidth2 + margin);
        canvas.drawLine(l2, rectF0.top, l2, rectF0.bottom, orderTextPaint);
        canvas.drawText(currencyType, l2 + gap, getTextBaseline(orderTextPaint, rectF0.centerY()), orderTextPaint);

        //  价格框
        orderTextPaint.setColor(labelTextColor);
        String priceText = formatValue(slTpPrice);
        orderTextPaint.getTextBounds(priceText, 0, priceText.length(), textBounds);
        labelFillPaint.setColor(curColor);
        float startX = getWidth() - rightTextMargin - textBounds.width();
        float doubleMargin = 2.0F * margin;
        float l = startX - doubleMargin;
        RectF rectF3 = DrawPool.obtainRectF();
        rectF3.set(l, textY - orderLabelHeight * 0.5F - small * 2.0F, textBounds.width() + l + doubleMargin, orderLabelHeight * 0.5F + textY + small * 2.0F);
        canvas.drawRoundRect(rectF3, cornerRadius, cornerRadius, labelFillPaint);
        canvas.drawText(priceText, rectF3.left + margin, rectF3.bottom - small, orderTextPaint);
        labelStrokePaint.setColor(dotColor);
        canvas.drawCircle(rectF3.left - DimenUtil.iconSize(), rectF3.centerY(), DimenUtil.iconSize(), labelStrokePaint);

        Path tpPath = DrawPool.obtainPath();
        tpPath.moveTo(rectF3.left - DimenUtil.iconHeight(), textY);
        tpPath.lineTo(r0, textY);
        dashPathPaint.setColor(curColor);
        canvas.drawPath(tpPath, dashPathPaint);
        DrawPool.recyclePath(tpPath);
        DrawPool.recycleRectF(rectF0);
        DrawPool.recycleRectF(rectF3);
    }

    /**
     * Draws the open position: a left label with side, volume and profit, a price box on the
     * right, and a dashed line between them. It is skipped when the open price lies outside the
     * visible items' high and low, which is narrower than the padded range.
     */
    public final void drawPositionLine(Canvas canvas) {
        if (!showPositionLine) {
            return;
        }
        if (orderData == null) {
            return;
        }
        float openPrice = orderData.getOpenPrice();
        if (openPrice > maxPrice || openPrice < minPrice) {
            return;
        }
        float textY = getMainY(openPrice);
        float margin = DimenUtil.labelMargin();
        float small = DimenUtil.cornerRadius();
        float offset = DimenUtil.strokeWidth();
        boolean isBuy = orderData.isBuy();
        int curColor = isBuy ? profitColor : lossColor;
        String curText = isBuy ? "BUY" : "SELL";
        String volume = orderData.getVolume() + getContext().getString(R.string.lots);
        String profit = orderData.getProfitUI();
        orderTextPaint.getTextBounds(curText + volume + profit, 0, (curText + volume + profit).length(), textBounds);
        if (orderLabelHeight <= 0) {
            orderLabelHeight = textBounds.height();
        } else {
            orderLabelHeight = Math.max(orderLabelHeight, textBounds.height());
        }
        int textWidth0 = textBounds.width();
        orderTextPaint.getTextBounds(curText, 0, curText.length(), textBounds);
        int textWidth1 = textBounds.width();
        orderTextPaint.getTextBounds(volume, 0, volume.length(), textBounds);
        int textWidth2 = textBounds.width();
        // The rect is kept because its band is the hit area for isBuyLineTouched.
        if (buyBoxRect == null) {
            buyBoxRect = DrawPool.obtainRectF();
        }
        buyBoxRect.set(DimenUtil.orderLabelMarginLeft(), textY - orderLabelHeight * 0.5F - small * 2.0F,
                DimenUtil.orderLabelMarginLeft() + textWidth0 + 6.0F * margin, orderLabelHeight * 0.5F + textY + small * 2.0F);
        buyLineTop = buyBoxRect.top;
        buyLineBottom = buyBoxRect.bottom;

        labelFillPaint.setColor(curColor);
        canvas.drawRoundRect(buyBoxRect, cornerRadius, cornerRadius, labelFillPaint);
        labelStrokePaint.setColor(curColor);
        canvas.drawRoundRect(buyBoxRect, cornerRadius, cornerRadius, labelStrokePaint);

        float l1 = buyBoxRect.left + margin;
        orderTextPaint.setColor(Color.WHITE);
        canvas.drawText(curText, l1, getTextBaseline(orderTextPaint, buyBoxRect.centerY()), orderTextPaint);

        //  volume
        float l2 = l1 + (textWidth1 + margin);
        RectF rectF2 = DrawPool.obtainRectF();
        rectF2.set(l2, buyBoxRect.top, buyBoxRect.right, buyBoxRect.bottom);
        // When selected, the volume and profit part is filled with the side color and has white
        // text; when unselected it has a white fill and a coloured divider.
        labelFillPaint.setColor(isBuyLineSelected ? curColor : Color.WHITE);
        canvas.drawRoundRect(rectF2, cornerRadius, cornerRadius, labelFillPaint);
        dividerPaint.setStrokeWidth(isBuyLineSelected ? offset : DimenUtil.cornerRadius());
        dividerPaint.setColor(isBuyLineSelected ? 0x61FFFFFF : curColor);
        canvas.drawLine(l2, buyBoxRect.top, l2, buyBoxRect.bottom, dividerPaint);
        orderTextPaint.setColor(isBuyLineSelected ? Color.WHITE : unselectedTextColor);
        float gap = offset + margin;
        float volumeX = l2 + gap;
        canvas.drawText(volume, volumeX, getTextBaseline(orderTextPaint, buyBoxRect.centerY()), orderTextPaint);
        dividerPaint.setStrokeWidth(offset);
        float span = volumeX + (textWidth2 + margin);
        canvas.drawLine(span, buyBoxRect.top, span, buyBoxRect.bottom, dividerPaint);
        canvas.drawText(profit, span + gap, getTextBaseline(orderTextPaint, buyBoxRect.centerY()), orderTextPaint);

        //  价格框
        orderTextPaint.setColor(labelTextColor);
        String priceText = formatValue(openPrice);
        orderTextPaint.getTextBounds(priceText, 0, priceText.length(), textBounds);
        labelFillPaint.setColor(curColor);
        float startX = getWidth() - rightTextMargin - textBounds.width();
        float doubleMargin = 2.0F * margin;
        float l = startX - doubleMargin;
        // viewWidth starts each frame at getWidth() and shrinks to the left edge of the leftmost
        // order price box.
        if (viewWidth > l) {
            viewWidth = l;
        }
        float r0 = buyBoxRect.right;
        RectF rectF3 = DrawPool.obtainRectF();
        rectF3.set(l, textY - textBounds.height() * 0.5F - small * 2.0F, textBounds.width() + l + doubleMargin, textBounds.height() * 0.5F + textY + small * 2.0F);
        canvas.drawRoundRect(rectF3, cornerRadius, cornerRadius, labelFillPaint);
        canvas.drawText(priceText, rectF3.left + margin, getTextBaseline(orderTextPaint, rectF3.centerY()), orderTextPaint);

        Path tpPath = DrawPool.obtainPath();
        tpPath.moveTo(rectF3.left, textY);
        tpPath.lineTo(r0, textY);
        dashPathPaint.setColor(curColor);
        canvas.drawPath(tpPath, dashPathPaint);
        DrawPool.recycleRectF(rectF2);
        DrawPool.recycleRectF(rectF3);
        DrawPool.recyclePath(tpPath);
    }

    /**
     * Draws the value label at the right edge for the cross line, and the date label under the
     * main rect at the selected item.
     */
    public final void drawSelector(Canvas canvas) {
        if (!enableCrossLine) {
            return;
        }
        if (!crossLineUntilTouch || selectedIndex < 0) {
            return;
        }
        CandleEntity point = (CandleEntity) getItem(selectedIndex);
        if (point == null) {
            return;
        }
        final float labelHeight = getSelectedValueFontHeight() + DimenUtil.labelMargin();
        float crossLineY = clampCrossY(crossY);
        final float value = getValueByY(crossLineY);
        String valueText = "";
        float startX = 0.0F;
        // In the main rect the label has two lines: the price at the cross and its change from
        // getCurrentPrice, for example 105 against 100 gives 0.05, shown times 100. The box
        // extends labelHeight above and below the cross, with the price baseline above the centre
        // and the change below it.
        if (crossLineY <= mainRect.bottom) {
            String priceText;
            if (mainDraw.getValueFormatter() != null) {
                priceText = mainDraw.getValueFormatter().format(value);
            } else {
                priceText = formatValue(value);
            }
            float currentPrice = getCurrentPrice();
            double change;
            if (currentPrice == 0.0F) {
                change = 0.0;
            } else {
                change = (value - currentPrice) / currentPrice;
            }
            // Only a positive change gets a '+' prefix; valueText is still empty at this point.
            String changeText = (change > 0.0 ? "+" : valueText)
                    + NumberFormatUtil.format(change * 100.0, 2, false, "--") + "%";
            float halfHeight = labelHeight / 2.0F;
            if (crossLineY + halfHeight > getHeight()) {
                crossLineY = getHeight() - halfHeight;
            } else if (crossLineY < mainRect.top) {
                crossLineY = labelHeight;
            }
            selectedValuePaint.getFontMetrics(fontMetrics);
            float priceWidth = getSelectedValueTextWidth(priceText);
            float changeWidth = getSelectedValueTextWidth(changeText);
            float maxWidth = Math.max(priceWidth, changeWidth);
            RectF rect = DrawPool.obtainRectF();
            rect.set(chartWidth - maxWidth - rightTextMargin - currentPriceMargin * 2.0F, crossLineY - labelHeight, chartWidth - rightTextMargin, crossLineY + labelHeight);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, selectedBgPaint);
            canvas.drawText(priceText, chartWidth - priceWidth - rightTextMargin - currentPriceMargin, crossLineY - fontMetrics.descent, selectedValuePaint);
            canvas.drawText(changeText, chartWidth - changeWidth - rightTextMargin - currentPriceMargin, crossLineY + Math.abs(fontMetrics.ascent), selectedValuePaint);
            DrawPool.recycleRectF(rect);
        } else if (!childDraws.isEmpty()) {
            for (BaseChartRenderer childDraw : childDraws) {
                if (crossLineY > childDraw.rect.top && crossLineY <= childDraw.rect.bottom) {
                    valueText = childDraw.getValueFormatter() != null
                            ? childDraw.getValueFormatter().format(childDraw.getValueByY(crossLineY))
                            : formatValue(childDraw.getValueByY(crossLineY));
                }
            }
            float halfHeight = labelHeight / 2.0F;
            if (crossLineY + halfHeight > getHeight()) {
                crossLineY = getHeight() - halfHeight;
            }
            float textWidth = getSelectedValueTextWidth(valueText);
            if (0.0F != textWidth) {
                RectF rect = DrawPool.obtainRectF();
                rect.set(chartWidth - textWidth - rightTextMargin - currentPriceMargin * 2.0F, crossLineY - halfHeight, chartWidth - rightTextMargin, halfHeight + crossLineY);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, selectedBgPaint);
                canvas.drawText(valueText, chartWidth - textWidth - rightTextMargin - currentPriceMargin, getTextBaseline(selectedValuePaint, crossLineY), selectedValuePaint);
                DrawPool.recycleRectF(rect);
            }
        }

        // 计算出时间x位置
        String dateText = adapter.getDate(selectedIndex);
        float textWidth = getSelectedValueTextWidth(dateText);
        float pointXInCanvas = translateXtoX(getX(selectedIndex));
        float halfWidth = 0.5F * textWidth;
        float left = pointXInCanvas - halfWidth - currentPriceMargin;
        float stopX = pointXInCanvas + halfWidth + currentPriceMargin;
        // A date box that would cross the left edge is pinned to start at 0, with width textWidth
        // + currentPriceMargin.
        if (left < 0.0F) {
            // 左边超出去了
            stopX = textWidth + currentPriceMargin;
        } else {
            startX = left;
        }
        RectF rect = DrawPool.obtainRectF();
        rect.set(startX, mainRect.bottom, stopX, mainRect.bottom + labelHeight);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, selectedBgPaint);
        canvas.drawText(dateText, rect.centerX() - halfWidth, getTextBaseline(selectedValuePaint, rect.centerY()), selectedValuePaint);
        DrawPool.recycleRectF(rect);
    }

    /**
     * Draws the stop loss label on the left, the price box on the right and a dashed line between
     * them; a stop loss of 0 draws nothing. The line is shown up to one price step outside the
     * visible range, for example 0.01 with 2 digits.
     */
    public final void drawStopLossLine(Canvas canvas) {
        if (orderData != null && showSlLine) {
            float stopLoss = orderData.getStopLoss();
            if (stopLoss == 0.0F) {
                return;
            }
            double price = stopLoss;
            if (price > maxValue + 1.0 / Math.pow(10.0, digits) || price < minValue - 1.0 / Math.pow(10.0, digits)) {
                return;
            }
            float sl0 = getMainY(stopLoss);
            String volume = orderData.getVolume() + getContext().getString(R.string.lots);
            float margin = DimenUtil.labelMargin();
            float offset = DimenUtil.cornerRadius();
            orderTextPaint.getTextBounds("SL" + volume, 0, ("SL" + volume).length(), textBounds);
            if (orderLabelHeight <= 0) {
                orderLabelHeight = textBounds.height();
            } else {
                orderLabelHeight = Math.max(orderLabelHeight, textBounds.height());
            }

            orderTextPaint.getTextBounds("SL", 0, 2, textBounds);
            int textWidth1 = textBounds.width();
            orderTextPaint.getTextBounds(volume, 0, volume.length(), textBounds);
            int textWidth2 = textBounds.width();
            // The rect is kept for hit testing, and its band is stored in slLineTop and
            // slLineBottom.
            if (slBoxRect == null) {
                slBoxRect = DrawPool.obtainRectF();
            }
            RectF rectF0 = slBoxRect;
            rectF0.set(DimenUtil.orderLabelMarginLeft(), sl0 - orderLabelHeight * 0.5F - offset * 2.0F,
                    DimenUtil.orderLabelMarginLeft() + textWidth1 + textWidth2 + 5.0F * margin, orderLabelHeight * 0.5F + sl0 + offset * 2.0F);
            float slLineLeft = rectF0.left;
            float l1 = rectF0.right;
            slLineTop = rectF0.top;
            slLineBottom = rectF0.bottom;
            labelFillPaint.setColor(lossColor);
            canvas.drawRoundRect(rectF0, cornerRadius, cornerRadius, labelFillPaint);
            RectF rectF1 = DrawPool.obtainRectF();
            float textX = slLineLeft + margin;
            float l0 = textWidth1 + textX + margin;
            rectF1.set(l0, slLineTop, l1, slLineBottom);
            labelFillPaint.setColor(isSlLineSelected ? lossColor : Color.WHITE);
            canvas.drawRoundRect(rectF1, cornerRadius, cornerRadius, labelFillPaint);
            dividerPaint.setStrokeWidth(isSlLineSelected ? DimenUtil.strokeWidth() : DimenUtil.cornerRadius());
            dividerPaint.setColor(isSlLineSelected ? 0x61FFFFFF : lossColor);
            canvas.drawLine(l0, slLineTop, l0, slLineBottom, dividerPaint);
            labelStrokePaint.setColor(lossColor);
            canvas.drawRoundRect(slBoxRect, cornerRadius, cornerRadius, labelStrokePaint);
            orderTextPaint.setColor(Color.WHITE);
            canvas.drawText("SL", textX, getTextBaseline(orderTextPaint, slBoxRect.centerY()), orderTextPaint);
            orderTextPaint.setColor(isSlLineSelected ? Color.WHITE : Color.BLACK);
            canvas.drawText(volume, rectF1.left + margin, getTextBaseline(orderTextPaint, slBoxRect.centerY()), orderTextPaint);
            orderTextPaint.setColor(labelTextColor);
            String text = formatValue(stopLoss);
            orderTextPaint.getTextBounds(text, 0, text.length(), textBounds);
            labelFillPaint.setColor(lossColor);
            float x2 = getWidth() - rightTextMargin - textBounds.width();
            float doubleMargin = 2.0F * margin;
            float x3 = x2 - doubleMargin;
            if (viewWidth > x3) {
                viewWidth = x3;
            }
            RectF rectF3 = DrawPool.obtainRectF();
            rectF3.set(x3, sl0 - orderLabelHeight * 0.5F - offset * 2.0F, textBounds.width() + x3 + doubleMargin, orderLabelHeight * 0.5F + sl0 + offset * 2.0F);
            canvas.drawRoundRect(rectF3, cornerRadius, cornerRadius, labelFillPaint);
            canvas.drawText(text, rectF3.left + margin, getTextBaseline(orderTextPaint, rectF3.centerY()), orderTextPaint);
            float l2;
            // When the line is selected, a square cancel icon, sized to the price box height minus
            // two corner radii, sits left of the box, and the dashed line stops at the icon.
            if (isSlLineSelected) {
                try {
                    if (orderLineIcon == null || orderLineIcon.isRecycled()) {
                        orderLineIcon = BitmapFactory.decodeResource(getResources(), isLightTheme ? R.mipmap.icon_cancel_tpsl : R.mipmap.icon_cancel_tpsl_d);
                    }
                    float h = rectF3.bottom - rectF3.top - DimenUtil.cornerRadius() * 2;
                    if (slIconRect == null) {
                        slIconRect = DrawPool.obtainRectF();
                    }
                    slIconRect.set(rectF3.left - margin - h, rectF3.top + DimenUtil.cornerRadius(), rectF3.left - margin, rectF3.bottom - DimenUtil.cornerRadius());
                    slIconLeft = slIconRect.left;
                    slIconTop = slIconRect.top;
                    slIconRight = slIconRect.right;
                    slIconBottom = slIconRect.bottom;
                    canvas.drawBitmap(orderLineIcon, null, slIconRect, iconPaint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                l2 = slIconRect.left;
            } else {
                l2 = rectF3.left;
            }

            Path path = DrawPool.obtainPath();
            path.moveTo(l2, sl0);
            path.lineTo(l1, sl0);
            dashPathPaint.setColor(lossColor);
            canvas.drawPath(path, dashPathPaint);
            DrawPool.recyclePath(path);
            DrawPool.recycleRectF(rectF1);
            DrawPool.recycleRectF(rectF3);
        }
    }

    /**
     * Mirror of drawStopLossLine for the take profit price, in the profit color and with its own
     * icon resources and rects.
     */
    public final void drawTakeProfitLine(Canvas canvas) {
        if (orderData != null && showTpLine) {
            float takeProfit = orderData.getTakeProfit();
            if (takeProfit == 0.0F) {
                return;
            }
            double price = takeProfit;
            if (price > maxValue + 1.0 / Math.pow(10.0, digits) || price < minValue - 1.0 / Math.pow(10.0, digits)) {
                return;
            }
            float tp0 = getMainY(takeProfit);
            String volume = orderData.getVolume() + getContext().getString(R.string.lots);
            float margin = DimenUtil.labelMargin();
            float offset = DimenUtil.cornerRadius();
            orderTextPaint.getTextBounds("TP" + volume, 0, ("TP" + volume).length(), textBounds);
            if (orderLabelHeight <= 0) {
                orderLabelHeight = textBounds.height();
            } else {
                orderLabelHeight = Math.max(orderLabelHeight, textBounds.height());
            }

            orderTextPaint.getTextBounds("TP", 0, 2, textBounds);
            int textWidth1 = textBounds.width();
            orderTextPaint.getTextBounds(volume, 0, volume.length(), textBounds);
            int textWidth2 = textBounds.width();
            if (tpBoxRect == null) {
                tpBoxRect = DrawPool.obtainRectF();
            }
            RectF rectF0 = tpBoxRect;
            rectF0.set(DimenUtil.orderLabelMarginLeft(), tp0 - orderLabelHeight * 0.5F - offset * 2.0F,
                    DimenUtil.orderLabelMarginLeft() + textWidth1 + textWidth2 + 5.0F * margin, orderLabelHeight * 0.5F + tp0 + offset * 2.0F);
            float tpLineLeft = rectF0.left;
            float l1 = rectF0.right;
            tpLineTop = rectF0.top;
            tpLineBottom = rectF0.bottom;
            labelFillPaint.setColor(profitColor);
            canvas.drawRoundRect(rectF0, cornerRadius, cornerRadius, labelFillPaint);
            RectF rectF1 = DrawPool.obtainRectF();
            float textX = tpLineLeft + margin;
            float l0 = textWidth1 + textX + margin;
            rectF1.set(l0, tpLineTop, l1, tpLineBottom);
            labelFillPaint.setColor(isTpLineSelected ? profitColor : Color.WHITE);
            canvas.drawRoundRect(rectF1, cornerRadius, cornerRadius, labelFillPaint);
            dividerPaint.setStrokeWidth(isTpLineSelected ? DimenUtil.strokeWidth() : DimenUtil.cornerRadius());
            dividerPaint.setColor(isTpLineSelected ? 0x61FFFFFF : profitColor);
            canvas.drawLine(l0, tpLineTop, l0, tpLineBottom, dividerPaint);
            labelStrokePaint.setColor(profitColor);
            canvas.drawRoundRect(tpBoxRect, cornerRadius, cornerRadius, labelStrokePaint);
            orderTextPaint.setColor(Color.WHITE);
            canvas.drawText("TP", textX, getTextBaseline(orderTextPaint, tpBoxRect.centerY()), orderTextPaint);
            orderTextPaint.setColor(isTpLineSelected ? Color.WHITE : Color.BLACK);
            canvas.drawText(volume, rectF1.left + margin, getTextBaseline(orderTextPaint, tpBoxRect.centerY()), orderTextPaint);
            orderTextPaint.setColor(labelTextColor);
            String text = formatValue(takeProfit);
            orderTextPaint.getTextBounds(text, 0, text.length(), textBounds);
            labelFillPaint.setColor(profitColor);
            float x2 = getWidth() - rightTextMargin - textBounds.width();
            float doubleMargin = 2.0F * margin;
            float x3 = x2 - doubleMargin;
            if (viewWidth > x3) {
                viewWidth = x3;
            }
            RectF rectF3 = DrawPool.obtainRectF();
            rectF3.set(x3, tp0 - orderLabelHeight * 0.5F - offset * 2.0F, textBounds.width() + x3 + doubleMargin, orderLabelHeight * 0.5F + tp0 + offset * 2.0F);
            canvas.drawRoundRect(rectF3, cornerRadius, cornerRadius, labelFillPaint);
            canvas.drawText(text, rectF3.left + margin, getTextBaseline(orderTextPaint, rectF3.centerY()), orderTextPaint);
            float l2;
            if (isTpLineSelected) {
                try {
                    if (orderLineIcon == null || orderLineIcon.isRecycled()) {
                        orderLineIcon = BitmapFactory.decodeResource(getResources(),
                                isLightTheme ? R.drawable.icon2_close_circle_24x24 : R.drawable.icon2_close_circle_24x24_d);
                    }
                    float h = rectF3.bottom - rectF3.top - DimenUtil.cornerRadius() * 2;
                    if (tpIconRect == null) {
                        tpIconRect = DrawPool.obtainRectF();
                    }
                    tpIconRect.set(rectF3.left - margin - h, rectF3.top + DimenUtil.cornerRadius(), rectF3.left - margin, rectF3.bottom - DimenUtil.cornerRadius());
                    tpIconLeft = tpIconRect.left;
                    tpIconTop = tpIconRect.top;
                    tpIconRight = tpIconRect.right;
                    tpIconBottom = tpIconRect.bottom;
                    canvas.drawBitmap(orderLineIcon, null, tpIconRect, iconPaint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                l2 = tpIconRect.left;
            } else {
                l2 = rectF3.left;
            }

            Path path = DrawPool.obtainPath();
            path.moveTo(l2, tp0);
            path.lineTo(l1, tp0);
            dashPathPaint.setColor(profitColor);
            canvas.drawPath(path, dashPathPaint);
            DrawPool.recyclePath(path);
            DrawPool.recycleRectF(rectF1);
            DrawPool.recycleRectF(rectF3);
        }
    }

    @Override
    public void onScreenScrollChanged(int start, int end, String startTime) {
        if (screenScrollListener != null) {
            screenScrollListener.onScreenScrollChanged(start, end, startTime);
        }
    }

    /**
     * Draws the right-side value axis of the main rect, the max and min labels of each child pane,
     * and the time labels along the strip below the main rect.
     */
    public final void drawText(Canvas canvas) {
        final float textHeight = getPriceFontHeight();

        if (mainDraw != null) {
            //计算最大值和最小值的宽度
            rightTextWidth = Math.max(getPriceTextWidth(formatValue(maxValue)) + 10, rightTextWidth);
            rightTextWidth = Math.max(getPriceTextWidth(formatValue(minValue)) + 10, rightTextWidth);

            // Labels run from maxValue in the top row to minValue in the bottom row; a range of
            // 99.5..110.5 with 4 rows steps by 2.75. The top and bottom labels move half a text
            // height inward so they stay inside the rect.
            final float rowValue = (maxValue - minValue) / gridRows;
            final int gridH = mainRect.height() / gridRows;

            for (int i = 0; i <= gridRows; i++) {
                String text = formatValue((gridRows - i) * rowValue + minValue);
                final int colEnd = getPriceTextWidth(text);
                rightTextWidth = Math.max((int) rightTextMargin + colEnd, rightTextWidth);
                float y = gridH * i + mainRect.top;
                if (i == gridRows) {
                    y = y - textHeight * 0.5F;
                } else if (i == 0) {
                    y = y + textHeight * 0.5F;
                }
                canvas.drawText(text, getWidth() - colEnd - rightTextMargin, getTextBaseline(priceTextPaint, y), priceTextPaint);
            }
        }

        if (!childDraws.isEmpty()) {
            for (BaseChartRenderer childDraw : childDraws) {
                final String maxText = formatValue(childDraw.maxValue);
                final int colEnd = getPriceTextWidth(maxText);
                float left = getWidth() - colEnd - rightTextMargin;
                float halfTextHeight = textHeight * 0.5F;
                canvas.drawText(maxText, left, getTextBaseline(priceTextPaint, childDraw.rect.top + halfTextHeight) + valueHeight, priceTextPaint);
                final String minText = formatValue(childDraw.minValue);
                final int childColEnd = getPriceTextWidth(minText);
                canvas.drawText(minText, getWidth() - childColEnd - rightTextMargin, getTextBaseline(priceTextPaint, childDraw.rect.bottom - halfTextHeight), priceTextPaint);
            }
        }

        float xAxisY = getTextBaseline(timeTextPaint, mainRect.bottom + DimenUtil.timeTextOffset());
        // One time label per quarter of the visible points: 400 px / 8 px at scaleX 1 is 50
        // points, so every 12th item back from the last gets a label. With fewer than 4 visible
        // points, no time labels are drawn.
        int reduce = (int) (chartWidth / scaleX / pointWidth) / 4;
        if (reduce == 0) {
            return;
        }

        // 打印x轴文字
        int index = itemCount - 1;
        String text = adapter.getDate(index);
        canvas.drawText(text, translateXtoX(getX(index)) - getTimeTextWidth(text) / 2.0F, xAxisY, timeTextPaint);

        for (index -= reduce; index >= startIndex; index -= reduce) {
            if (index < 0) {
                continue;
            }
            text = adapter.getDate(index);
            canvas.drawText(text, translateXtoX(getX(index)) - getTimeTextWidth(text) / 2.0F, xAxisY, timeTextPaint);
        }
    }

    /**
     * Draws the legends for the item at position, or nothing when position is out of range, such
     * as -1. Main overlays stack below chartTopPadding, each moving the next one down by its text
     * height plus spacing; a zero height adds no spacing.
     */
    public final void drawValue(Canvas canvas, int position) {
        childOffsetY = 0.0F;
        final float topOffset = getTextHalfHeight();
        final float childRectMargin = chartTopPadding + DimenUtil.legendSpacing();
        if (position >= 0 && position < itemCount) {
            if (mainDraw != null) {
                mainDraw.drawText(canvas, this, position, DimenUtil.lineWidth(), mainRect.top - DimenUtil.lineWidth());
            }

            if (!mainChildDraws.isEmpty()) {
                for (MainChartDraw childDraw : mainChildDraws) {
                    childDraw.drawText(canvas, this, position, DimenUtil.lineWidth(), childRectMargin + childOffsetY);
                    int h = childDraw.getTextHeight();
                    childOffsetY += (float) (h + (h == 0 ? 0 : DimenUtil.legendSpacing()));
                }
            }

            if (!childDraws.isEmpty()) {
                for (BaseChartRenderer childDraw : childDraws) {
                    childDraw.drawText(canvas, this, position, DimenUtil.lineWidth(), childDraw.rect.top + topOffset);
                }
            }
        }
    }

    /**
     * With max 110.5, 40 px per unit and top 60, the value 105 maps to y 280.
     */
    @Override
    public float getMainY(float value) {
        return (maxValue - value) * yScale + mainRect.top;
    }

    /**
     * A y inside the time strip snaps to the main rect bottom; any other y is returned unchanged.
     * With bottom 600 and a 40 px strip, 620 gives 600 and 650 stays 650.
     */
    public final float clampCrossY(float touchY) {
        int bottom = mainRect.bottom;
        return touchY > bottom && touchY <= bottomTimeHeight + bottom ? bottom : touchY;
    }

    /**
     * Forwards to the external listener, and ticks the marker view only when the marker and
     * vibration are both enabled.
     */
    @Override
    public void onCrossMoved(ChartView view, Object point, int index, boolean isShowing, boolean isLeft, boolean isTouching) {
        if (crossMoveListener != null) {
            crossMoveListener.onCrossMoved(view, point, index, isShowing, isLeft, isTouching);
        }
        if (enableCrossLine) {
            if (markerView != null && markerEnabled && vibrationEnabled) {
                markerView.onSelected(index);
            }
        }
    }

    /**
     * Returns the baseline that centres text on centerY. With ascent -20 and descent 5 it is
     * centerY + 12.5 - 5, so the glyph box spans centerY - 12.5 to centerY + 12.5.
     */
    public float getTextBaseline(Paint paint, float centerY) {
        paint.getFontMetrics(fontMetrics);
        float descent = fontMetrics.descent;
        return centerY + (descent - fontMetrics.ascent) / 2.0F - descent;
    }

    /**
     * Moves the cross to the item nearest the finger, and is ignored while an order line is a drag
     * candidate. The listener is called only when the index changes, a move with the same index
     * and y does nothing, and crossY stays between the main rect top and the view bottom.
     */
    @Override
    public void onLongPressMove(MotionEvent event) {
        if (pointXs == null || pointXs.length == 0 || event == null) {
            return;
        }
        if (isDragCandidate) {
            return;
        }
        if (itemCount == 0) {
            selectedIndex = -1;
            return;
        }
        final int lastSelectedIndex = selectedIndex;
        selectedIndex = getIndexByX(event.getX());

        if (lastSelectedIndex == selectedIndex && crossTouchY == event.getY()) {
            return;
        }

        Object entity = getItem(selectedIndex);
        if (entity == null) {
            return;
        }

        if (lastSelectedIndex != selectedIndex) {
            isLeftSide = event.getX() < getWidth() / 2.0F;
            onCrossMoved(this, entity, selectedIndex, true, isLeftSide, true);
        }

        crossLineUntilTouch = true;
        crossTouchY = event.getY();

        //防止十字线移出K线图
        if (crossTouchY > getHeight()) {
            crossY = getHeight();
        } else if (crossTouchY < mainRect.top) {
            crossY = mainRect.top;
        } else {
            crossY = crossTouchY;
        }
        invalidate();
    }

    /**
     * Inverse of getMainY: y 280 with max 110.5, top 60 and 40 px per unit gives 105.
     */
    public float getValueByY(float y) {
        return maxValue - (y - mainRect.top) / yScale;
    }

    /**
     * Formats with a PriceFormatter for the current digits, replacing the formatter and emptying
     * the cache when the digits change. NaN gives an empty string. Results are cached per value,
     * and an empty cached result is computed again.
     */
    @Override
    public String formatValue(float value) {
        if (getValueFormatter() == null || getValueFormatter().getDigits() != digits) {
            setValueFormatter(new PriceFormatter(digits));
            if (formattedCache.size() != 0) {
                formattedCache.evictAll();
            }
        }
        if (Float.isNaN(value)) {
            return "";
        }

        String result = (String) formattedCache.get(value);
        if (TextUtils.isEmpty(result)) {
            result = getValueFormatter().format(value);
            formattedCache.put(value, result);
        }
        return result;
    }

    /**
     * For example, 50 items at 8 px and scaleX 1.5 give 600.
     */
    public final int toPixelWidth(int count) {
        return (int) (count * pointWidth * scaleX);
    }

    @Override
    public void drawMainLine(Canvas canvas, Paint paint, float startX, float startValue, float stopX, float stopValue, boolean isLast) {
        canvas.drawLine(startX, getMainY(startValue), stopX, getMainY(stopValue), paint);
    }

    /**
     * Translate x of an item; 0 when pointXs is null or the position is at or past its end. An
     * exception from the array access is printed and reported, and also yields 0.
     */
    public float getX(int position) {
        float[] pointXs = this.pointXs;
        if (pointXs != null && pointXs.length > position) {
            try {
                return pointXs[position];
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.recordException(new Exception("BaseKChartView.getX e" + e.getMessage()));
                return 0.0F;
            }
        }
        return 0.0F;
    }

    public KChartAdapter getAdapter() {
        return adapter;
    }

    @Override
    public int getChartWidth() {
        return chartWidth;
    }

    public DateTimeFormatter getDateTimeFormatter() {
        return dateTimeFormatter;
    }

    public Typeface getFont500() {
        return font500;
    }

    /**
     * Null when there is no adapter or the position is at or past the count.
     */
    @Override
    public Object getItem(int position) {
        if (adapter != null && position < adapter.getCount()) {
            return adapter.getItem(position);
        }
        return null;
    }

    public Rect getMainRect() {
        return mainRect;
    }

    /**
     * Span between the two translate bounds minus the negative minimum scroll: 4 - (-404) = 408,
     * plus 360 of over-scroll, gives 768.
     */
    @Override
    public int getMaxScrollX() {
        return Math.round(getMaxTranslateX() - getMinTranslateX()) - getMinScrollX();
    }

    /**
     * Negative scroll allowed for over-scroll, in translate units: 360 px at scaleX 2 gives -180.
     */
    @Override
    public int getMinScrollX() {
        return (int) -(overScrollRange / scaleX);
    }

    public OrderLineListener getOnTakeProfitStopLossChanged() {
        return orderLineListener;
    }

    public OrderData getOrderData() {
        return orderData;
    }

    /**
     * Recreates the list if it was set to null, so callers never receive null.
     */
    @Override
    public List<IndexedPoint> getPointList() {
        if (pointList == null) {
            pointList = new ArrayList<>();
        }
        return pointList;
    }

    public int getRightTextContentWidth() {
        return rightTextWidth;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public float getTopPadding() {
        return topPadding;
    }

    public int getTotalWidth() {
        return totalWidth;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /**
     * Hides the cross and tells the listener that it now points at the last item with isShowing
     * false; selectedIndex itself keeps its value.
     */
    @Override
    public void onLongPressEnd() {
        crossLineUntilTouch = false;
        if (itemCount == 0) {
            return;
        }
        int lastIndex = itemCount - 1;
        Object entity = getItem(lastIndex);
        if (entity == null) {
            return;
        }
        onCrossMoved(this, entity, lastIndex, false, true, false);
        invalidate();
    }

    /**
     * Nearest item for a translate x, searched over the whole data.
     */
    public int indexOfTranslateX(float translateX) {
        return binarySearchIndex(translateX, 0, itemCount - 1);
    }

    @Override
    public float pixelToValue(float pixel) {
        return pixel / yScale;
    }

    /**
     * Returns the index whose pointXs value is nearest translateX, halving the range until two
     * neighbours remain. With points 0, 8 and 16, the value 11 gives 1, 12 is a tie and gives the
     * later index 2, and values beyond either end give that end's index.
     */
    public int binarySearchIndex(float translateX, int start, int end) {
        if (start > end) {
            return start;
        }
        if (end == start) {
            return start;
        }
        int length = end - start;
        if (length == 1) {
            float startX = getX(start);
            float endX = getX(end);
            return !(Math.abs(translateX - startX) < Math.abs(translateX - endX)) ? end : start;
        }
        int mid = length / 2 + start;
        float midX = getX(mid);
        if (translateX < midX) {
            return binarySearchIndex(translateX, start, mid);
        }
        if (translateX > midX) {
            return binarySearchIndex(translateX, mid, end);
        }
        return mid;
    }

    /**
     * Posts a message instead of invalidating directly, so calls from any thread reach
     * View.invalidate on the main thread through messageHandler.
     */
    @Override
    public void invalidate() {
        Message message = Message.obtain();
        message.what = 0;
        messageHandler.sendMessage(message);
    }

    /**
     * Reads the font family and the logo bottom margin from the layout attributes; without
     * attributes, the field defaults stay in place.
     */
    public final void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.KChartView);
            int resourceId = typedArray.getResourceId(R.styleable.KChartView_android_fontFamily, 0);
            if (resourceId != 0) {
                textTypeface = ResourcesCompat.getFont(getContext(), resourceId);
            }
            logoMarginBottom = typedArray.getDimension(R.styleable.KChartView_logo_margin_bottom, DimenUtil.defaultLogoMarginBottom());
            typedArray.recycle();
        }
    }

    /**
     * Splits the height top to bottom into the main rect, the time strip and equal child panes.
     * With h 1000, top 60, bottom 20, a 40 px strip and two 150 px panes, main spans 60..640 and
     * the panes span 680..830 and 830..980.
     */
    public final void initRect(int h) {
        int mainHeight = h - topPadding - bottomPadding - bottomTimeHeight - childHeight * childDraws.size();
        mainRect = new Rect(0, topPadding, chartWidth, mainHeight + topPadding);

        if (!childDraws.isEmpty()) {
            for (int i = 0, childDrawsSize = childDraws.size(); i < childDrawsSize; i++) {
                Rect childRect = childDraws.get(i).rect;
                childRect.set(0, mainRect.bottom + bottomTimeHeight + childHeight * i,
                        chartWidth, mainRect.bottom + bottomTimeHeight + childHeight * (i + 1));
            }
        }
    }

    /**
     * Sets up the order line paints: a dash of 8 on and 8 off for the price line, left-aligned
     * label text, and separate stroke and fill paints for the label boxes.
     */
    public final void initOrderLinePaint() {
        dashPathPaint.setStyle(Paint.Style.STROKE);
        dashPathPaint.setAntiAlias(true);
        dashPathPaint.setStrokeWidth(DimenUtil.lineWidth());
        dashPathPaint.setPathEffect(new DashPathEffect(new float[]{8.0F, 8.0F, 8.0F, 8.0F}, 1.0F));

        orderTextPaint.setStyle(Paint.Style.FILL);
        orderTextPaint.setTypeface(font500);
        orderTextPaint.setTextSize(DimenUtil.orderTextSize());
        orderTextPaint.setTextAlign(Paint.Align.LEFT);

        labelStrokePaint.setStyle(Paint.Style.STROKE);
        labelStrokePaint.setStrokeWidth(DimenUtil.strokeWidth());
        labelStrokePaint.setAntiAlias(true);

        labelFillPaint.setStyle(Paint.Style.FILL);
        labelFillPaint.setAntiAlias(true);
    }

    /**
     * Loads sizes and colors from resources into fields and paints, creates the gesture detectors
     * and the marker view, and builds the intro animator, which invalidates on every frame.
     */
    public final void initView() {
        isPortrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        setWillNotDraw(false);

        greenColor = ContextCompat.getColor(getContext(), R.color.chart_green);
        redColor = ContextCompat.getColor(getContext(), R.color.chart_red);
        candleWidthCfg = getContext().getResources().getDimension(R.dimen.chart_candle_width);

        rightTextMargin = getResources().getDimension(R.dimen.kline_grid_value_margin_right);
        currentPriceMargin = getResources().getDimension(R.dimen.kline_current_price_value_margin_border);
        buySellLineWidth = getResources().getDimension(R.dimen.kline_current_buy_sell_price_line_width);
        selectLineWidth = getResources().getDimension(R.dimen.kline_select_line_width);
        markerView = new ChartMarkerView(getContext());
        gestureDetector = new GestureDetector(getContext(), this);
        scaleDetector = new ScaleGestureDetector(getContext(), this);

        chartTopPadding = (int) getResources().getDimension(R.dimen.chart_top_padding);
        // Leaves room above the main rect for two legend text rows and their spacing, starting at
        // chartTopPadding.
        topPadding = -DimenUtil.lineWidth() + chartTopPadding + DimenUtil.legendTextHeight() + DimenUtil.legendSpacing() + DimenUtil.legendTextHeight() + DimenUtil.cornerRadius();
        childHeight = (int) getResources().getDimension(R.dimen.child_height);
        bottomPadding = (int) getResources().getDimension(R.dimen.chart_bottom_padding);
        bottomTimeHeight = (int) getResources().getDimension(R.dimen
                .chart_bottom_time_height);
        valueHeight = (int) getResources().getDimension(R.dimen.chart_value_height);

        pointWidth = getResources().getDimension(R.dimen.chart_candle_width) + getResources().getDimension(R.dimen.chart_candle_gap);
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        selectedBgPaint.setColor(ContextCompat.getColor(getContext(), R.color.chart_selected_value_bg));
        minuterStartColor = ContextCompat.getColor(getContext(), R.color.chart_minuter_start);
        minuterStopColor = ContextCompat.getColor(getContext(), R.color.chart_minuter_stop);
        gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.chart_grid_line));
        gridPaint.setStrokeWidth(getResources().getDimension(R.dimen.chart_grid_line_width));
        axisTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.chart_text));
        axisTextPaint.setTextSize(getResources().getDimension(R.dimen.chart_text_size));
        buySellTextPaint.setTextSize(getResources().getDimension(R.dimen
                .chart_buy_sell_text_size));
        buySellTextPaint.setColor(Color.WHITE);
        priceTextPaint.setColor(ContextCompat.getColor(getContext(), R.color
                .chart_price_text));
        priceTextPaint.setTextSize(getResources().getDimension(R.dimen.chart_text_size));
        priceTextPaint.setTypeface(font500);
        timeTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.chart_text));
        timeTextPaint.setTextSize(getResources().getDimension(R.dimen.chart_time_text_size));
        timeTextPaint.setTypeface(font500);
        selectedValuePaint.setColor(ContextCompat.getColor(getContext(), R.color
                .chart_selected_value_text));
        selectedValuePaint.setTextSize(getResources().getDimension(R.dimen.chart_text_size_10));
        selectedLinePaint.setStyle(Paint.Style.FILL);
        selectedLinePaint.setColor(ContextCompat.getColor(getContext(),
                R.color.chart_selected_line));
        selectedLinePaint.setPathEffect(new DashPathEffect(new float[]{DimenUtil.cornerRadius(),
                DimenUtil.iconSize()}, 0.0F));
        buyLinePaint.setStyle(Paint.Style.STROKE);
        buyLinePaint.setPathEffect(new DashPathEffect(new float[]{DimenUtil.cornerRadius(),
                DimenUtil.iconSize()}, 0.0F));
        buyLinePaint.setStrokeWidth(buySellLineWidth);
        sellLinePaint.setStyle(Paint.Style.STROKE);
        sellLinePaint.setPathEffect(new DashPathEffect(new float[]{DimenUtil.cornerRadius(),
                DimenUtil.iconSize()}, 0.0F));
        sellLinePaint.setStrokeWidth(buySellLineWidth);
        labelTextPaint.setStyle(Paint.Style.FILL);
        labelTextPaint.setTextSize(getResources().getDimension(R.dimen.chart_text_size));
        labelTextPaint.setTypeface(font500);

        // A float animation from 0 to 1; calculateValue reads its fraction while it runs.
        valueAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        valueAnimator.setDuration(500L);
        valueAnimator.addUpdateListener(this::onAnimationUpdate);

        setTextTypeFace(gridPaint);
        setTextTypeFace(axisTextPaint);
        setTextTypeFace(priceTextPaint);
        setTextTypeFace(timeTextPaint);
        setTextTypeFace(selectedValuePaint);
        setTextTypeFace(backgroundPaint);
        setTextTypeFace(selectedBgPaint);
        setTextTypeFace(selectedLinePaint);

        initOrderLinePaint();
    }

    public boolean isOrderDragging() {
        return isOrderDragging;
    }

    public boolean isEnableCrossLine() {
        return enableCrossLine;
    }

    /**
     * 数据总宽度是否已超过一屏
     */
    public boolean isFullScreen() {
        // dataLength 800 against 400 px at scaleX 1 gives true; at scaleX 0.25 the screen covers
        // 1600 units and the result is false.
        return dataLength >= chartWidth / scaleX;
    }

    /**
     * Empties the gradient cache and lets the marker view and every renderer release their
     * resources.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        gradientCache.evictAll();
        markerView.release();
        if (mainDraw != null) {
            mainDraw.onDetachedFromWindow();
        }

        for (BaseChartRenderer childDraw : childDraws) {
            childDraw.onDetachedFromWindow();
        }

        for (MainChartDraw childDraw : mainChildDraws) {
            childDraw.onDetachedFromWindow();
        }
    }

    /**
     * Fills the background and draws nothing more until a size and data exist. Order matters:
     * calculateValue sets the ranges the other steps use, drawChart sets lastPriceX for
     * drawBuySellLine, the order lines draw over the chart, and the buy and sell labels come last.
     * Any exception is printed and reported so one bad frame does not end the view.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            canvas.drawColor(backgroundPaint.getColor());
            if (chartWidth == 0 || mainRect.height() == 0 || itemCount == 0) {
                return;
            }
            viewWidth = getWidth();
            calculateValue();
            canvas.save();
            canvas.scale(1.0F, 1.0F);
            drawGrid(canvas);
            drawLogo(canvas);
            drawText(canvas);
            drawChart(canvas);
            drawOverlays(canvas);
            drawMaxMinPrice(canvas);
            drawSelector(canvas);
            // The legends follow the cross while it shows; otherwise they show the last visible
            // item.
            drawValue(canvas, crossLineUntilTouch ? selectedIndex : stopIndex);
            drawPositionLine(canvas);
            drawStopLossLine(canvas);
            drawTakeProfitLine(canvas);
            if (isOrderDragging) {
                drawDragLine(canvas);
            }
            drawBuySellLine(canvas);
            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.recordException(new Exception("BaseKChartView.onDraw e" + e.getMessage()));
        }
    }

    /**
     * Keeps translateX in step with every scroll change.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        setTranslateXFromScrollX(scrollOffset);
    }

    /**
     * A size change reported in an orientation other than the one seen at construction is ignored.
     * The first accepted change sets the initial scroll (width 1080 gives -(180 + 100) = -280) and
     * the over-scroll range. Every accepted change rebuilds the rects and translateX.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait != portrait) {
            return;
        }
        chartWidth = w;
        totalWidth = w;

        if (!isSized) {
            initScrollX = (int) -(getWidth() / 6.0F + 100.0F);
            if (scrollOffset == 0) {
                scrollOffset = (int) (initScrollX / scaleX);
            }
            updateOverScrollRange();
            isSized = true;
        }

        initRect(h);
        setTranslateXFromScrollX(scrollOffset);
        notifyChartRect(false);
    }

    /**
     * Handles order line drags and label taps before the superclass's scroll and scale handling.
     * ACTION_DOWN stops the parent from intercepting and uses the previous frame's rects to decide
     * whether a selected line becomes a drag candidate. ACTION_MOVE updates the drag. ACTION_UP
     * finishes the drag or, after a label tap in arrow mode, jumps back to the latest item.
     * ACTION_CANCEL only clears the label touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchY = event.getY();
        int actionMasked = event.getActionMasked();
        boolean labelTouched = false;
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            handled:
            {
                if (actionMasked != MotionEvent.ACTION_UP) {
                    if (actionMasked != MotionEvent.ACTION_MOVE) {
                        if (actionMasked != MotionEvent.ACTION_CANCEL) {
                            return super.onTouchEvent(event);
                        }
                        break handled;
                    }
                    // Both drag paths clamp y to the main rect before converting it to a price:
                    // getMainY of maxValue is the rect's top, and getMainY of minValue is its
                    // bottom.
                    if (isDragCandidate) {
                        float yMax = getMainY(maxValue);
                        float yMin = getMainY(minValue);
                        if (touchY > yMin) {
                            touchY = yMin;
                        }
                        if (touchY < yMax) {
                            touchY = yMax;
                        }
                        slTpPrice = getValueByY(touchY);
                        isOrderDragging = true;
                        // The first move turns the candidate into a drag and deselects the line,
                        // which hides its cancel icon.
                        clearLineSelected();
                        if (orderLineListener != null && orderData != null) {
                            orderDescription = orderLineListener.calculateProfit(slTpPrice, orderData.getOpenPrice(), orderData.getVolume(), orderData.getOrderType());
                        }
                        invalidate();
                        return true;
                    }
                    // A finger that leaves both labels cancels the label tap.
                    if (isLabelTouched) {
                        if (buyLabelRect.contains(event.getX(), event.getY()) || sellLabelRect.contains(event.getX(), event.getY())) {
                            return super.onTouchEvent(event);
                        }
                        isLabelTouched = false;
                    }
                }
                if (isDragCandidate) {
                    float yMax = getMainY(maxValue);
                    float yMin = getMainY(minValue);
                    if (touchY > yMin) {
                        touchY = yMin;
                    }
                    if (touchY < yMax) {
                        touchY = yMax;
                    }
                    slTpPrice = getValueByY(touchY);
                    invalidate();
                    if (orderLineListener != null) {
                        // 1 表示止损，0 表示止盈
                        int type = (orderData.isBuy() ? !(slTpPrice >= sellPrice) : !(slTpPrice <= buyPrice)) ? 1 : 0;
                        orderLineListener.onLineDragFinished(slTpPrice, type);
                    }
                    return true;
                }
                // A tap released after touching a label in arrow mode stops any fling and returns
                // to the latest item.
                if (isLabelTouched && isArrowOn) {
                    stopScroll();
                    resetScrollPosition();
                    return true;
                }
            }
            isLabelTouched = false;
        } else {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            // Touching a cancel icon never starts a drag; handleSingleTap handles it. Otherwise a
            // line becomes a drag candidate only if it is already selected, and touching elsewhere
            // clears the selection.
            if (!isSlIconTouched(event) && !isTpIconTouched(event)) {
                if (isBuyLineTouched(event)) {
                    isDragCandidate = isBuyLineSelected;
                } else if (isTpLineTouched(event)) {
                    isDragCandidate = isTpLineSelected;
                } else if (isSlLineTouched(event)) {
                    isDragCandidate = isSlLineSelected;
                } else {
                    isDragCandidate = false;
                    isOrderDragging = false;
                    clearLineSelected();
                }
            } else {
                isDragCandidate = false;
            }
            // In arrow mode, a touch on a label is consumed and not passed to the superclass.
            if (isArrowOn && (buyLabelRect.contains(event.getX(), event.getY()) || sellLabelRect.contains(event.getX(), event.getY()))) {
                labelTouched = true;
            }
            isLabelTouched = labelTouched;
            if (labelTouched) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Hit test for the position line, active only when the line is shown, drawing state is off and
     * the open price lies inside the visible range. The hit area is the label's vertical band
     * across the whole width.
     */
    public final boolean isBuyLineTouched(MotionEvent event) {
        if (!(orderData != null && !isInDrawingState && showPositionLine && !(orderData.getOpenPrice() > maxValue) && !(orderData.getOpenPrice() < minValue))) {
            return false;
        }
        if (buyBoxRect == null) {
            return false;
        }
        RectF offset = DrawPool.obtainRectF();
        offset.set(0.0F, buyLineTop, getWidth(), buyLineBottom);
        boolean contains = offset.contains(event.getX(), event.getY());
        DrawPool.recycleRectF(offset);
        return contains;
    }

    /**
     * Takes the same main-looper route as invalidate.
     */
    @Override
    public void postInvalidate() {
        Message message = Message.obtain();
        message.what = 0;
        messageHandler.sendMessage(message);
    }

    /**
     * Same as isBuyLineTouched, but for the stop loss, with the one-price-step tolerance used when
     * drawing it.
     */
    public final boolean isSlLineTouched(MotionEvent event) {
        if (!(orderData != null && !isInDrawingState && showSlLine && !(orderData.getStopLoss() > maxValue + 1.0 / Math.pow(10.0, digits)) && !(orderData.getStopLoss() < minValue - 1.0 / Math.pow(10.0, digits)))) {
            return false;
        }
        if (slBoxRect == null) {
            return false;
        }
        RectF offset = DrawPool.obtainRectF();
        offset.set(0.0F, slLineTop, getWidth(), slLineBottom);
        boolean contains = offset.contains(event.getX(), event.getY());
        DrawPool.recycleRectF(offset);
        return contains;
    }

    /**
     * Checks the cancel icons first, then the position, TP and SL lines in that order, and
     * consumes the first hit. A line tap toggles that line's selection and records its label
     * width.
     */
    @Override
    public boolean handleSingleTap(MotionEvent e) {
        if (isTpIconTouched(e)) {
            if (orderLineListener != null) {
                orderLineListener.onCancelTakeProfit();
            }
            return true;
        }
        if (isSlIconTouched(e)) {
            if (orderLineListener != null) {
                orderLineListener.onCancelStopLoss();
            }
            return true;
        }
        if (isBuyLineTouched(e)) {
            setLineViewSelected(0);
            selectedWidth = buyBoxRect.width();
            if (orderLineListener != null) {
                orderLineListener.onLineSelected();
            }
            invalidate();
            return true;
        }
        if (isTpLineTouched(e)) {
            setLineViewSelected(1);
            selectedWidth = tpBoxRect.width();
            if (orderLineListener != null) {
                orderLineListener.onLineSelected();
            }
            invalidate();
            return true;
        }
        if (isSlLineTouched(e)) {
            setLineViewSelected(2);
            selectedWidth = slBoxRect.width();
            if (orderLineListener != null) {
                orderLineListener.onLineSelected();
            }
            invalidate();
            return true;
        }
        return super.handleSingleTap(e);
    }

    /**
     * The icon hit area is enlarged by one icon size on each side, and it exists only while the SL
     * line is shown and selected.
     */
    public boolean isSlIconTouched(MotionEvent event) {
        if (slIconRect == null || !showSlLine || !isSlLineSelected) {
            return false;
        }
        float padding = DimenUtil.iconSize();
        RectF offset = DrawPool.obtainRectF();
        offset.set(slIconLeft - padding, slIconTop - padding, slIconRight + padding, slIconBottom + padding);
        boolean contains = offset.contains(event.getX(), event.getY());
        DrawPool.recycleRectF(offset);
        return contains;
    }

    public final boolean isTpLineTouched(MotionEvent event) {
        if (!(orderData != null && !isInDrawingState && showTpLine && !(orderData.getTakeProfit() > maxValue + 1.0 / Math.pow(10.0, digits)) && !(orderData.getTakeProfit() < minValue - 1.0 / Math.pow(10.0, digits)))) {
            return false;
        }
        if (tpBoxRect == null) {
            return false;
        }
        RectF offset = DrawPool.obtainRectF();
        offset.set(0.0F, tpLineTop, getWidth(), tpLineBottom);
        boolean contains = offset.contains(event.getX(), event.getY());
        DrawPool.recycleRectF(offset);
        return contains;
    }

    /**
     * Moves the observer from the old adapter to the new one and rebuilds the layout; a null
     * adapter leaves an empty chart.
     */
    public void setAdapter(KChartAdapter adapter) {
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
            itemCount = this.adapter.getCount();
        } else {
            itemCount = 0;
        }
        notifyChanged();
    }

    public void setAnimationDuration(long duration) {
        if (valueAnimator != null) {
            valueAnimator.setDuration(duration);
        }
    }

    /**
     * Equal colors return early without posting a redraw, as do the other setters with the same
     * check.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (backgroundPaint.getColor() == color) {
            return;
        }
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setBuyPrice(float buy) {
        if (buyPrice == buy) {
            return;
        }
        buyPrice = buy;
        invalidate();
    }

    /**
     * Picks the active child panes by type, in list order, and rebuilds their rects from the
     * measured height; it does nothing while no renderers are registered.
     */
    public void setChildDrawList(List<ChildDrawType> list) {
        if (childDrawMap.isEmpty()) {
            return;
        }
        List<BaseChartRenderer> result = new ArrayList<>();
        for (ChildDrawType status : list) {
            result.add(childDrawMap.get(status));
        }
        childDraws.clear();
        childDraws.addAll(result);
        initRect(getMeasuredHeight());
        invalidate();
    }

    public void setCurrentPrice(Float currentPrice) {
        if (Objects.equals(this.currentPrice, currentPrice)) {
            return;
        }
        this.currentPrice = currentPrice;
        invalidate();
    }

    public void setDateTimeFormatter(DateTimeFormatter formatter) {
        this.dateTimeFormatter = formatter;
    }

    /**
     * formatValue sees the new digits on the next draw and swaps its formatter.
     */
    public void setDigit(int digit) {
        if (this.digits == digit) {
            return;
        }
        this.digits = digit;
        invalidate();
    }

    public void setDrawPositionLine(boolean drawPositionLine) {
        if (showPositionLine == drawPositionLine) {
            return;
        }
        showPositionLine = drawPositionLine;
        invalidate();
    }

    public void setEnableCrossLine(boolean enable) {
        enableCrossLine = enable;
        invalidate();
    }

    public void setFont500(Typeface font500) {
        if (Objects.equals(this.font500, font500)) {
            return;
        }
        this.font500 = font500;
        invalidate();
    }

    /**
     * Values below 1 become 1, so the column spacing in calculateGridLines never divides by zero.
     */
    public void setGridColumns(int gridColumns) {
        if (this.gridColumns == gridColumns) {
            return;
        }
        this.gridColumns = gridColumns < 1 ? 1 : gridColumns;
        invalidate();
    }

    public void setGridLineColor(int color) {
        if (gridPaint.getColor() == color) {
            return;
        }
        gridPaint.setColor(color);
        invalidate();
    }

    /**
     * Values below 1 become 1, so the row spacing in calculateGridLines never divides by zero.
     */
    public void setGridRows(int gridRows) {
        this.gridRows = gridRows < 1 ? 1 : gridRows;
        invalidate();
    }

    /**
     * Entering drawing state also deselects every order line.
     */
    public void setInDrawingState(boolean inDrawingState) {
        isInDrawingState = inDrawingState;
        if (inDrawingState) {
            clearLineSelected();
        }
    }

    /**
     * Drops the cancel icon so that the next draw decodes the variant for the new theme.
     */
    public void setLightTheme(boolean lightTheme) {
        if (isLightTheme == lightTheme) {
            return;
        }
        isLightTheme = lightTheme;
        orderLineIcon = null;
        invalidate();
    }

    public void setLogo(int logoRes) {
        if (this.logoRes == logoRes) {
            return;
        }
        this.logoRes = logoRes;
        invalidate();
    }

    public void setMainChildDrawList(List<MainDrawType> list) {
        if (mainChildDrawMap.isEmpty()) {
            return;
        }
        List<MainChartDraw> result = new ArrayList<>();
        for (MainDrawType status : list) {
            result.add(mainChildDrawMap.get(status));
        }
        mainChildDraws.clear();
        mainChildDraws.addAll(result);
        initRect(getMeasuredHeight());
        invalidate();
    }

    public void setMainDraw(MainChartDraw mainDraw) {
        this.mainDraw = mainDraw;
    }

    /**
     * The stop color is not part of the gradient cache key, so the cached gradients are dropped.
     */
    public void setMinuteStopColor(int minuterStopColor) {
        if (this.minuterStopColor == minuterStopColor) {
            return;
        }
        this.minuterStopColor = minuterStopColor;
        gradientCache.evictAll();
        invalidate();
    }

    /**
     * The start color is part of the gradient cache key, so no eviction is needed.
     */
    public void setMinuterStartColor(int minuterStartColor) {
        if (this.minuterStartColor == minuterStartColor) {
            return;
        }
        this.minuterStartColor = minuterStartColor;
        invalidate();
    }

    public void setChartRectListener(ChartRectListener listener) {
        if (Objects.equals(this.chartRectListener, listener)) {
            return;
        }
        this.chartRectListener = listener;
        invalidate();
    }

    @Override
    public void setOnCrossMoveListener(ChartView.CrossMoveListener listener) {
        crossMoveListener = listener;
    }

    @Override
    public void setOnScreenScrollChangeListener(ChartView.ScreenScrollChangeListener listener) {
        this.screenScrollListener = listener;
    }

    public void setOnTakeProfitStopLossChanged(OrderLineListener onTakeProfitStopLossChanged) {
        this.orderLineListener = onTakeProfitStopLossChanged;
    }

    public void setOrderData(OrderData data) {
        if (Objects.equals(orderData, data)) {
            return;
        }
        orderData = data;
        invalidate();
    }

    public void setOrderRecordEntityList(List<OrderRecordEntity> orderRecords) {
        if (Objects.equals(this.orderRecords, orderRecords)) {
            return;
        }
        this.orderRecords = orderRecords;
        invalidate();
    }

    /**
     * Negative ranges are stored as 0.
     */
    public void setOverScrollRange(float overScrollRange) {
        this.overScrollRange = overScrollRange < 0.0F ? 0.0F : overScrollRange;
    }

    public void setPriceTextColor(int color) {
        if (priceTextPaint.getColor() == color) {
            return;
        }
        priceTextPaint.setColor(color);
        invalidate();
    }

    /**
     * Clears the width and height caches measured with the old size.
     */
    public void setPriceTextSize(float textSize) {
        if (priceTextPaint.getTextSize() == textSize) {
            return;
        }
        priceTextPaint.setTextSize(textSize);
        priceWidthCache.evictAll();
        priceFontHeightCache = -1.0F;
        invalidate();
    }

    public void setSelectedBgColor(int color) {
        if (selectedBgPaint.getColor() == color) {
            return;
        }
        selectedBgPaint.setColor(color);
        invalidate();
    }

    public void setSelectedLineColor(int color) {
        if (selectedLinePaint.getColor() == color) {
            return;
        }
        selectedLinePaint.setColor(color);
        invalidate();
    }

    public void setSelectedValueTextColor(int color) {
        if (selectedValuePaint.getColor() == color) {
            return;
        }
        selectedValuePaint.setColor(color);
        invalidate();
    }

    public void setSellPrice(float sell) {
        if (sellPrice == sell) {
            return;
        }
        sellPrice = sell;
        invalidate();
    }

    public void setShowBuyLine(boolean showBuy) {
        if (isBuyLineOn == showBuy) {
            return;
        }
        isBuyLineOn = showBuy;
        invalidate();
    }

    /**
     * No redraw is requested here.
     */
    public void setShowCrossLineUntilTouch(boolean value) {
        this.crossLineUntilTouch = value;
    }

    public void setShowSellLine(boolean showSell) {
        if (isSellLineOn == showSell) {
            return;
        }
        isSellLineOn = showSell;
        invalidate();
    }

    public void setShowSlLine(boolean showStopLoss) {
        if (this.showSlLine == showStopLoss) {
            return;
        }
        this.showSlLine = showStopLoss;
        invalidate();
    }

    public void setShowTpLine(boolean showTakeProfit) {
        if (this.showTpLine == showTakeProfit) {
            return;
        }
        this.showTpLine = showTakeProfit;
        invalidate();
    }

    public void setTextColor(int color) {
        if (axisTextPaint.getColor() == color) {
            return;
        }
        axisTextPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(float textSize) {
        if (axisTextPaint.getTextSize() == textSize) {
            return;
        }
        axisTextPaint.setTextSize(textSize);
        invalidate();
    }

    public void setTextTimeColor(int color) {
        if (timeTextPaint.getColor() == color) {
            return;
        }
        timeTextPaint.setColor(color);
        invalidate();
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public boolean isTpIconTouched(MotionEvent event) {
        if (tpIconRect == null || !showTpLine || !isTpLineSelected) {
            return false;
        }
        float padding = DimenUtil.iconSize();
        RectF offset = DrawPool.obtainRectF();
        offset.set(tpIconLeft - padding, tpIconTop - padding, tpIconRight + padding, tpIconBottom + padding);
        boolean contains = offset.contains(event.getX(), event.getY());
        DrawPool.recycleRectF(offset);
        return contains;
    }

    /**
     * Keeps the translate x under the pinch focus fixed while zooming. The focus index and
     * startOffset are captured once per gesture, while scaleCount is 0, and are reused on later
     * steps; the over-scroll range is updated first because it depends on the scale.
     */
    @Override
    public void onScaleChanged(float scale, float oldScale) {
        updateOverScrollRange();
        // A scaleCount of 0 is read as "no focus captured yet". The focus index and the
        // translate-space x under the focus are then taken once and reused on later scale steps.
        if (scaleCount == 0) {
            scaleCount = indexOfTranslateX(xToTranslateX(focusX));
            startOffset = xToTranslateX(focusX);
        }
        // 以缩放焦点为中心保持位置
        scrollOffset = (int) (-(startOffset - focusX / scale) - getMinTranslateX());
        clampScroll();
        setTranslateXFromScrollX(scrollOffset);
        super.onScaleChanged(scale, oldScale);
    }

    public boolean isShowBuyLine() {
        return isBuyLineOn;
    }

    public boolean isShowCrossLineUntilTouch() {
        return crossLineUntilTouch;
    }

    public boolean isShowSellLine() {
        return isSellLineOn;
    }

    public void setSimpleDraw(boolean simpleMode) {
        if (isSimpleMode == simpleMode) {
            return;
        }
        isSimpleMode = simpleMode;
        invalidate();
    }

    /**
     * Each intro animator frame triggers a redraw, and calculateValue reads the new fraction
     * during that redraw.
     */
    public final void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    /** Called when the chart is scrolled to its first item. */
    public abstract void onStartReached();

    /** Called when the chart is scrolled to its last item. */
    public abstract void onEndReached();

    /**
     * Reaching the left scroll bound reports the start of the data to the subclass; the right
     * bound reports the end.
     */
    @Override
    public void onScrollLeftBound() {
        onStartReached();
    }

    @Override
    public void onScrollRightBound() {
        onEndReached();
    }

    /** Stops a running fling. */
    public void stopScroll() {
        scroller.forceFinished(true);
    }

    /**
     * Converts a price distance to pixels with no offset; pixelToValue is its inverse.
     */
    @Override
    public float valueToPixel(float value) {
        return value * yScale;
    }

    /**
     * Callback for maxAnimator; the target argument is not used.
     */
    public final void updateMaxValue(float maxValue, float target) {
        this.maxValue = maxValue;
        invalidate();
    }
}
