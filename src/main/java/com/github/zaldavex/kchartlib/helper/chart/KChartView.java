/*
 * Builds a candlestick chart view that creates one renderer per technical indicator when it is
 * constructed and then pushes parameters, colors and theme changes into those renderers. The six
 * overlay renderers are registered with addMainDraw and the nine sub-chart renderers with
 * addChildDraw, and their types are recorded in two lists in registration order.
 * setKlineIndicatorOption is the entry point for new settings: it hands the data to IndicatorUtil,
 * reloads each renderer's params from it, then calls applyIndicatorSetting for colors, line widths
 * and transparency. Trend colors go through applyUpDownOrder, whose order depends on rateColor.
 * Every setter assumes initIndicatorViews has already run, which the constructors guarantee.
 */
package com.github.zaldavex.kchartlib.helper.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.zaldavex.kchartlib.chart.BaseKChartView;
import com.github.zaldavex.kchartlib.helper.bean.KLineOptionData;
import com.github.zaldavex.kchartlib.helper.bean.options.BBIOption;
import com.github.zaldavex.kchartlib.helper.bean.options.BOLLOption;
import com.github.zaldavex.kchartlib.helper.bean.options.CCIOption;
import com.github.zaldavex.kchartlib.helper.bean.options.EMAOption;
import com.github.zaldavex.kchartlib.helper.bean.options.KDJOption;
import com.github.zaldavex.kchartlib.helper.bean.options.KDOption;
import com.github.zaldavex.kchartlib.helper.bean.options.MACDOption;
import com.github.zaldavex.kchartlib.helper.bean.options.MAOption;
import com.github.zaldavex.kchartlib.helper.bean.options.OBVOption;
import com.github.zaldavex.kchartlib.helper.bean.options.RSIOption;
import com.github.zaldavex.kchartlib.helper.bean.options.SAROption;
import com.github.zaldavex.kchartlib.helper.bean.options.StochRSIOption;
import com.github.zaldavex.kchartlib.helper.bean.options.VOLOption;
import com.github.zaldavex.kchartlib.helper.bean.options.WROption;

import java.util.ArrayList;
import java.util.List;

import unnamed.WRIndicatorView;
import unnamed.MainDrawType;
import unnamed.CrashReporter;
import unnamed.ChildDrawType;
import unnamed.KLineStyle;
import unnamed.EMAMainView;
import unnamed.ExtremePriceDraw;
import unnamed.Dimens;
import unnamed.CCIChildView;
import unnamed.SARMainView;
import unnamed.RSIChildView;
import unnamed.IndicatorUtil;
import unnamed.BBIMainView;
import unnamed.BollRenderer;
import unnamed.KDChildView;
import unnamed.MACDChildView;
import unnamed.VOLChildView;
import unnamed.KDJChildView;
import unnamed.StochRSIChildView;
import unnamed.MAMainView;
import unnamed.OBVChildView;
import unnamed.MikeRenderer;

/**
 * K线图样式
 */

public class KChartView extends BaseKChartView {
    /**
     * Clone of the last option data applied by applyIndicatorSetting; it is null until the first
     * call and is compared against later input to skip repeat work.
     */
    public KLineOptionData indicatorOption;
    /**
     * Price renderer installed with setMainDraw; it receives the kline style, main type, max/min
     * text color and trend colors.
     */
    public ExtremePriceDraw mainView;
    //主图指标
    public List<MainDrawType> mainIndicatorTypes = new ArrayList<>();
    /**
     * Sub-chart types in registration order: VOL, MACD, KDJ, RSI, CCI, KD, WR, OBV, STOCH_RSI.
     */
    public List<ChildDrawType> childIndicatorTypes = new ArrayList<>();
    /**
     * The renderer fields below are all assigned in initIndicatorViews during construction, so the
     * public setters dereference them without null checks.
     */
    public MAMainView maView;
    public EMAMainView emaView;
    public BollRenderer bollView;
    public MikeRenderer mikeView;
    public BBIMainView bbiView;
    public SARMainView sarView;
    public VOLChildView volView;
    public MACDChildView macdView;
    public KDJChildView kdjView;
    public RSIChildView rsiView;
    public WRIndicatorView wrView;
    public CCIChildView cciView;
    public KDChildView kdView;
    public OBVChildView obvView;
    public StochRSIChildView stochRsiView;

    public KChartView(Context context) {
        this(context, null);
    }

    public KChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here; initIndicatorViews runs only after super returns,
     * because it needs getContext() and the base class's drawConfig.
     */
    public KChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initIndicatorViews();
    }

    /**
     * 应用每个指标参数
     */
    public final void applyIndicatorSetting(KLineOptionData klineOptionData) {
        // Any exception in the block, including the NullPointerException from a null argument at
        // the equals call, is caught and reported instead of propagating to the caller.
        try {
            // By the contract of equals, a non-null argument never equals a null cache, so the
            // first call always proceeds; later calls with equal data return without touching any
            // renderer.
            if (klineOptionData.equals(indicatorOption)) {
                return;
            }
            // The clone is cached before any renderer is updated. If a later step throws, the
            // cache already holds the new data, and a retry with equal data returns at the check
            // above.
            indicatorOption = klineOptionData.clone();
            MAOption maOption = klineOptionData.getMaOption();
            // mikeView gets params from setKlineIndicatorOption but no colors or widths here; each
            // block below applies to one renderer only.
            if (maView != null) {
                List<Integer> maBandColors = maOption.getColorList();
                maView.setColorList(maBandColors);
                maView.setLineWidth(Dimens.toPixels(maOption.getLineWidth()));
            }
            EMAOption emaOption = klineOptionData.getEmaOption();
            if (emaView != null) {
                emaView.setColorList(emaOption.getColorList());
                emaView.setLineWidth(Dimens.toPixels(emaOption.getLineWidth()));
            }
            BOLLOption bollOption = klineOptionData.getBollOption();
            if (bollView != null) {
                bollView.setUpperColor(bollOption.getUpperColor());
                bollView.setMidColor(bollOption.getMedianColor());
                bollView.setLowerColor(bollOption.getLowerColor());
                bollView.setLineWidth(Dimens.toPixels(bollOption.getLineWidth()));
            }
            BBIOption bbiOption = klineOptionData.getBbiOption();
            if (bbiView != null) {
                bbiView.setColor(bbiOption.getColor());
                bbiView.setLineWidth(Dimens.toPixels(bbiOption.getLineWidth()));
            }
            SAROption sarOption = klineOptionData.getSarOption();
            if (sarView != null) {
                sarView.setColor(sarOption.getColor());
            }

            VOLOption volOption = klineOptionData.getVolOption();
            if (volView != null) {
                volView.setColorList(volOption.getColorList());
                volView.setLineWidth(Dimens.toPixels(volOption.getLineWidth()));
                volView.setTransparent(volOption.getTransparent());
            }

            MACDOption macdOption = klineOptionData.getMacdOption();
            if (macdView != null) {
                macdView.setDiffColor(macdOption.getDiffColor());
                macdView.setDeaColor(macdOption.getDeaColor());
                macdView.setLineWidth(Dimens.toPixels(macdOption.getLineWidth()));
                macdView.setTransparent(macdOption.getTransparent());
            }

            KDJOption kdjOption = klineOptionData.getKdjOption();
            // KDJ needs three colors in the fixed order K, D, J. With fewer than three, the whole
            // block is skipped, including line width and transparency; for example, a two-color
            // list leaves kdjView unchanged.
            if (kdjView != null && kdjOption.getColorList().size() >= 3) {
                kdjView.setKColor(kdjOption.getColorList().get(0));
                kdjView.setDColor(kdjOption.getColorList().get(1));
                kdjView.setJColor(kdjOption.getColorList().get(2));
                kdjView.setLineWidth(Dimens.toPixels(kdjOption.getLineWidth()));
                kdjView.setTransparent(kdjOption.getTransparent());
            }

            RSIOption rsiOption = klineOptionData.getRsiOption();
            if (rsiView != null) {
                rsiView.setColorList(rsiOption.getColorList());
                rsiView.setLineWidth(Dimens.toPixels(rsiOption.getLineWidth()));
                rsiView.setTransparent(rsiOption.getTransparent());
            }

            CCIOption cciOption = klineOptionData.getCciOption();
            // An empty color list skips all CCI settings, not just the color. Only index 0 of the
            // list is used.
            if (cciView != null && !cciOption.getColorList().isEmpty()) {
                cciView.setLineColor(cciOption.getColorList().get(0));
                cciView.setLineWidth(Dimens.toPixels(cciOption.getLineWidth()));
                cciView.setTransparent(cciOption.getTransparent());
            }

            KDOption kdOption = klineOptionData.getKdOption();
            // KD needs colors at indexes 0 (K) and 1 (D); a one-color list skips the block
            // entirely.
            if (kdView != null && kdOption.getColorList().size() >= 2) {
                kdView.setKColor(kdOption.getColorList().get(0));
                kdView.setDColor(kdOption.getColorList().get(1));
                kdView.setLineWidth(Dimens.toPixels(kdOption.getLineWidth()));
                kdView.setTransparent(kdOption.getTransparent());
            }

            WROption wrOption = klineOptionData.getWrOption();
            if (wrView != null) {
                // Unlike CCI, an empty WR color list skips only the line color; width,
                // transparency and background are still applied.
                if (!wrOption.getColorList().isEmpty()) {
                    wrView.setLineColor(wrOption.getColorList().get(0));
                }
                wrView.setLineWidth(Dimens.toPixels(wrOption.getLineWidth()));
                wrView.setTransparent(wrOption.getTransparent());
                wrView.setBackgroundColor(wrOption.getBackgroundColor());
                wrView.setBackgroundTransparent(wrOption.getBackgroundTransparent());
            }

            OBVOption obvOption = klineOptionData.getObvOption();
            if (obvView != null) {
                obvView.setObvColor(obvOption.getObVColor());
                obvView.setMaObvColor(obvOption.getMaObvColor());
                obvView.setLineWidth(Dimens.toPixels(obvOption.getLineWidth()));
                obvView.setTransparent(obvOption.getTransparent());
            }

            StochRSIOption stochRsiOption = klineOptionData.getStochRsiOption();
            if (stochRsiView != null) {
                stochRsiView.setKColor(stochRsiOption.getKColor());
                stochRsiView.setDColor(stochRsiOption.getDColor());
                stochRsiView.setLineWidth(Dimens.toPixels(stochRsiOption.getLineWidth()));
                stochRsiView.setTransparent(stochRsiOption.getTransparent());
            }
        } catch (Exception e) {
            // The original exception is printed, and only its message is wrapped in a new
            // Exception for CrashReporter, so the reported stack trace points here.
            e.printStackTrace();
            CrashReporter.recordException(new Exception("KChartView.applyIndicatorSetting e" + e.getMessage()));
        }
    }

    /**
     * Called once from the constructor. Calling it again would add duplicate entries to both type
     * lists and register fresh renderers for the same types.
     */
    public final void initIndicatorViews() {
        mainView = new ExtremePriceDraw(getContext());
        // NONE is listed first in the main types but has no renderer registered for it.
        mainIndicatorTypes.add(MainDrawType.NONE);

        maView = new MAMainView(getContext());
        // Initial params come from IndicatorUtil's current values; setKlineIndicatorOption reloads
        // them from the same source after applyOptionData.
        maView.setParams(IndicatorUtil.getMainParams(MainDrawType.MA));
        mainIndicatorTypes.add(MainDrawType.MA);
        addMainDraw(MainDrawType.MA, maView);

        emaView = new EMAMainView(getContext());
        emaView.setParams(IndicatorUtil.getMainParams(MainDrawType.EMA));
        mainIndicatorTypes.add(MainDrawType.EMA);
        addMainDraw(MainDrawType.EMA, emaView);

        bollView = new BollRenderer(getContext());
        bollView.setParams(IndicatorUtil.getMainParams(MainDrawType.BOLL));
        addMainDraw(MainDrawType.BOLL, bollView);
        mainIndicatorTypes.add(MainDrawType.BOLL);

        mikeView = new MikeRenderer(getContext());
        mikeView.setParams(IndicatorUtil.getMainParams(MainDrawType.MIKE));
        addMainDraw(MainDrawType.MIKE, mikeView);
        mainIndicatorTypes.add(MainDrawType.MIKE);

        bbiView = new BBIMainView(getContext());
        bbiView.setParams(IndicatorUtil.getMainParams(MainDrawType.BBI));
        addMainDraw(MainDrawType.BBI, bbiView);
        mainIndicatorTypes.add(MainDrawType.BBI);

        sarView = new SARMainView(getContext());
        // SAR is the only renderer configured through setParamValues and getMainParamValues
        // instead of setParams.
        sarView.setParamValues(IndicatorUtil.getMainParamValues(MainDrawType.SAR));
        addMainDraw(MainDrawType.SAR, sarView);
        mainIndicatorTypes.add(MainDrawType.SAR);

        volView = new VOLChildView(getContext());
        volView.setParams(IndicatorUtil.getChildParams(ChildDrawType.VOL));
        addChildDraw(ChildDrawType.VOL, volView);
        childIndicatorTypes.add(ChildDrawType.VOL);

        macdView = new MACDChildView(getContext());
        macdView.setParams(IndicatorUtil.getChildParams(ChildDrawType.MACD));
        addChildDraw(ChildDrawType.MACD, macdView);
        childIndicatorTypes.add(ChildDrawType.MACD);

        kdjView = new KDJChildView(getContext());
        kdjView.setParams(IndicatorUtil.getChildParams(ChildDrawType.KDJ));
        addChildDraw(ChildDrawType.KDJ, kdjView);
        childIndicatorTypes.add(ChildDrawType.KDJ);

        rsiView = new RSIChildView(getContext());
        rsiView.setParams(IndicatorUtil.getChildParams(ChildDrawType.RSI));
        addChildDraw(ChildDrawType.RSI, rsiView);
        childIndicatorTypes.add(ChildDrawType.RSI);

        cciView = new CCIChildView(getContext());
        cciView.setParams(IndicatorUtil.getChildParams(ChildDrawType.CCI));
        addChildDraw(ChildDrawType.CCI, cciView);
        childIndicatorTypes.add(ChildDrawType.CCI);

        kdView = new KDChildView(getContext());
        kdView.setParams(IndicatorUtil.getChildParams(ChildDrawType.KD));
        addChildDraw(ChildDrawType.KD, kdView);
        childIndicatorTypes.add(ChildDrawType.KD);

        wrView = new WRIndicatorView(getContext());
        wrView.setParams(IndicatorUtil.getChildParams(ChildDrawType.WR));
        addChildDraw(ChildDrawType.WR, wrView);
        childIndicatorTypes.add(ChildDrawType.WR);

        obvView = new OBVChildView(getContext());
        obvView.setParams(IndicatorUtil.getChildParams(ChildDrawType.OBV));
        addChildDraw(ChildDrawType.OBV, obvView);
        childIndicatorTypes.add(ChildDrawType.OBV);

        stochRsiView = new StochRSIChildView(getContext());
        stochRsiView.setParams(IndicatorUtil.getChildParams(ChildDrawType.STOCH_RSI));
        addChildDraw(ChildDrawType.STOCH_RSI, stochRsiView);
        childIndicatorTypes.add(ChildDrawType.STOCH_RSI);
        // Only mainView and the nine sub-chart renderers share the base class's drawConfig; the
        // overlay renderers MA, EMA, BOLL, MIKE, BBI and SAR are not given it here.
        setMainDraw(mainView);
        mainView.setDrawConfig(drawConfig);
        volView.setDrawConfig(drawConfig);
        macdView.setDrawConfig(drawConfig);
        kdjView.setDrawConfig(drawConfig);
        rsiView.setDrawConfig(drawConfig);
        wrView.setDrawConfig(drawConfig);
        cciView.setDrawConfig(drawConfig);
        kdView.setDrawConfig(drawConfig);
        obvView.setDrawConfig(drawConfig);
        stochRsiView.setDrawConfig(drawConfig);
    }

    /**
     * Stores both colors in the given order, then passes them to the draws in an order chosen by
     * rateColor. For example, with first=A, second=B and rateColor true, the draws get primary=B
     * and secondary=A, while firstTrendColor stays A.
     */
    public void applyUpDownOrder(int firstUpDownColor, int secondUpDownColor) {
        firstTrendColor = firstUpDownColor;
        secondTrendColor = secondUpDownColor;
        // The stored fields keep the given order; only the colors handed to the draws are swapped
        int primaryColor = rateColor ? secondUpDownColor : firstUpDownColor;
        int secondaryColor = rateColor ? firstUpDownColor : secondUpDownColor;
        // Only the primary color is kept on the view itself; the secondary one lives only in the
        // three draws below.
        primaryTrendColor = primaryColor;
        // Only mainView, volView and macdView receive trend colors; the other renderers are not
        // updated by this method.
        mainView.setPrimaryTrendColor(primaryColor);
        mainView.setSecondaryTrendColor(secondaryColor);

        volView.setPrimaryTrendColor(primaryColor);
        volView.setSecondaryTrendColor(secondaryColor);

        macdView.setPrimaryTrendColor(primaryColor);
        macdView.setSecondaryTrendColor(secondaryColor);
    }

    /**
     * Reaching the start of the data does nothing in this view.
     */
    @Override
    public void onStartReached() {

    }

    /**
     * Reaching the end of the data does nothing in this view.
     */
    @Override
    public void onEndReached() {

    }

    public void setKlineStyle(KLineStyle style) {
        // Unlike setMainType, this does not call invalidate(), so the new style appears on the
        // next redraw.
        mainView.setKlineStyle(style);
    }

    /**
     * 设置最大/最小文字颜色
     */
    public void setMaxMinTextColor(int maxMinTextColor) {
        mainView.setMaxMinTextColor(maxMinTextColor);
    }

    /**
     * 分时线白线颜色
     */
    public void setMinuteWhiteColor(int fillColor) {
        mainView.setMinuteWhiteColor(fillColor);
    }

    /**
     * 设置主图类型
     */
    public void setMainType(int type) {
        // invalidate() schedules a redraw so the new main type shows at once.
        mainView.setMainType(type);
        invalidate();
    }

    /**
     * 设置技术指标
     */
    public void setKlineIndicatorOption(KLineOptionData klineOptionData) {
        // Null input is ignored silently, so the renderers keep their current params and colors.
        if (klineOptionData == null) {
            return;
        }

        // Order matters here. IndicatorUtil must absorb the new data before the getMainParams and
        // getChildParams calls below, or the renderers would reload the old values.
        IndicatorUtil.applyOptionData(klineOptionData);
        maView.setParams(IndicatorUtil.getMainParams(MainDrawType.MA));
        emaView.setParams(IndicatorUtil.getMainParams(MainDrawType.EMA));
        bollView.setParams(IndicatorUtil.getMainParams(MainDrawType.BOLL));
        mikeView.setParams(IndicatorUtil.getMainParams(MainDrawType.MIKE));
        bbiView.setParams(IndicatorUtil.getMainParams(MainDrawType.BBI));
        sarView.setParamValues(IndicatorUtil.getMainParamValues(MainDrawType.SAR));
        volView.setParams(IndicatorUtil.getChildParams(ChildDrawType.VOL));
        macdView.setParams(IndicatorUtil.getChildParams(ChildDrawType.MACD));
        kdjView.setParams(IndicatorUtil.getChildParams(ChildDrawType.KDJ));
        rsiView.setParams(IndicatorUtil.getChildParams(ChildDrawType.RSI));
        cciView.setParams(IndicatorUtil.getChildParams(ChildDrawType.CCI));
        kdView.setParams(IndicatorUtil.getChildParams(ChildDrawType.KD));
        wrView.setParams(IndicatorUtil.getChildParams(ChildDrawType.WR));
        obvView.setParams(IndicatorUtil.getChildParams(ChildDrawType.OBV));
        stochRsiView.setParams(IndicatorUtil.getChildParams(ChildDrawType.STOCH_RSI));

        // Params are refreshed above even when applyIndicatorSetting then returns early for
        // unchanged data, so this method always reloads every renderer's params.
        applyIndicatorSetting(klineOptionData);
        invalidate();
    }

    /**
     * @param lightTheme true 为浅色主题，false 为深色主题
     */
    @Override
    public void setLightTheme(boolean lightTheme) {
        // The base class updates first; the same boolean is then passed unchanged to setDarkMode
        // on each of the fifteen indicator renderers.
        super.setLightTheme(lightTheme);
        maView.setDarkMode(lightTheme);
        emaView.setDarkMode(lightTheme);
        bollView.setDarkMode(lightTheme);
        mikeView.setDarkMode(lightTheme);
        bbiView.setDarkMode(lightTheme);
        sarView.setDarkMode(lightTheme);
        volView.setDarkMode(lightTheme);
        macdView.setDarkMode(lightTheme);
        kdjView.setDarkMode(lightTheme);
        rsiView.setDarkMode(lightTheme);
        wrView.setDarkMode(lightTheme);
        cciView.setDarkMode(lightTheme);
        kdView.setDarkMode(lightTheme);
        obvView.setDarkMode(lightTheme);
        stochRsiView.setDarkMode(lightTheme);
    }

    /**
     * 设置指标上文字的颜色
     */
    public void setSimpleChartDrawTextColor(int bbiTextColor) {
        // Only bbiView receives this text color; no other renderer is touched.
        bbiView.setTextColor(bbiTextColor);
    }

    /**
     * 设置涨跌颜色
     */
    public void setRateColor(boolean isRateColor) {
        // Reapplies the stored trend colors so the swap takes effect at once. Calling it twice
        // with the same flag gives the same result, because the stored fields keep their given
        // order.
        rateColor = isRateColor;
        applyUpDownOrder(firstTrendColor, secondTrendColor);
    }

    /**
     * 设置需要展示的主图指标
     */
    public void setKlineMainChild(List<MainDrawType> mainDrawTypes) {
        // The list is passed straight to the base class; the types are expected to match those
        // registered with addMainDraw.
        setMainChildDrawList(mainDrawTypes);
    }

    /**
     * 设置需要展示的副图指标
     */
    public void setKlineChild(List<ChildDrawType> childDrawTypes) {
        // The list is passed straight to the base class; the types are expected to match those
        // registered with addChildDraw.
        setChildDrawList(childDrawTypes);
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        // Only the flag on the base class is set here; this class never reads it.
        this.vibrationEnabled = vibrationEnabled;
    }
}
