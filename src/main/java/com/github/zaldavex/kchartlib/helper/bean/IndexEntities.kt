package com.github.zaldavex.kchartlib.helper.bean

import androidx.annotation.Keep

/*
 * The indicator values of one k-line item (KLineEntity), one holder per indicator. A value is
 * NaN until IndicatorUtil has computed it, or where the item lies before the indicator's first
 * full period.
 */

/** BBI: the mean of four moving averages of the close. */
@Keep
class BbiIndexEntity : BaseIndexEntity() {
    var bbi: Float = Float.NaN
}

/** AVL: the average traded price up to the item. */
@Keep
class AvlIndexEntity : BaseIndexEntity() {
    var avl: Float = Float.NaN
}

/** BOLL: upper band, middle band (moving average) and lower band. */
@Keep
class BoolIndexEntity : BaseIndexEntity() {
    var up: Float = Float.NaN
    var mb: Float = Float.NaN
    var dn: Float = Float.NaN
}

/** The 20-period moving average of the close that the BOLL middle band uses. */
@Keep
class BoolMaIndexEntity : BaseIndexEntity() {
    var mA20Price: Float = Float.NaN
}

@Keep
class CciIndexEntity : BaseIndexEntity() {
    @JvmField var cci: Float = Float.NaN
}

/** DMA: difference of two moving averages and its average. */
@Keep
class DmaIndexEntity : BaseIndexEntity() {
    var dma: Float = Float.NaN
    var ama: Float = Float.NaN
}

/** DMI: directional movement (+DI, -DI), ADX and ADXR. */
@Keep
class DmiIndexEntity : BaseIndexEntity() {
    @JvmField var plusDMI: Float = Float.NaN
    @JvmField var minusDMI: Float = Float.NaN
    @JvmField var adx: Float = Float.NaN
    @JvmField var adxr: Float = Float.NaN
}

/** Exponential moving averages of the close, one per EMA period. */
@Keep
class EmaIndexEntity : BaseIndexEntity() {
    var emas: MutableList<Float> = mutableListOf()
}

/** EMV (ease of movement) and its average. */
@Keep
class EmvIndexEntity : BaseIndexEntity() {
    var emv: Float = Float.NaN
    var maEmv: Float = Float.NaN
}

/** KD (slow stochastic): K and D. */
@Keep
class KdIndexEntity : BaseIndexEntity() {
    var k: Float = Float.NaN
    var d: Float = Float.NaN
}

@Keep
class KdjIndexEntity : BaseIndexEntity() {
    var k: Float = Float.NaN
    var d: Float = Float.NaN
    var j: Float = Float.NaN
}

/** MACD: DIF (fast EMA minus slow EMA), DEA (EMA of DIF) and the histogram 2 * (DIF - DEA). */
@Keep
class MacdIndexEntity : BaseIndexEntity() {
    @JvmField var dif: Float = Float.NaN
    @JvmField var dea: Float = Float.NaN
    @JvmField var macd: Float = Float.NaN
}

/** Moving averages of the close, one per MA period. */
@Keep
class MaIndexEntity : BaseIndexEntity() {
    var mas: MutableList<Float> = mutableListOf()
}

/** MFI (money flow index). */
@Keep
class MfiIndexEntity : BaseIndexEntity() {
    var mfi: Float = Float.NaN
}

/** MIKE: weak, medium and strong resistance (WR, MR, SR) and support (WS, MS, SS). */
@Keep
class MikeIndexEntity : BaseIndexEntity() {
    var mikes: MutableList<Float> = mutableListOf()
}

/** MTM (momentum) and its average. */
@Keep
class MtmIndexEntity : BaseIndexEntity() {
    var mtm: Float = Float.NaN
    var maMtm: Float = Float.NaN
}

/** ROC (rate of change) and its average. */
@Keep
class RocIndexEntity : BaseIndexEntity() {
    @JvmField var roc: Float = Float.NaN
    @JvmField var rocMA: Float = Float.NaN
}

/** RSI values, one per RSI period. */
@Keep
class RsiIndexEntity : BaseIndexEntity() {
    var rsiList: MutableList<Float> = mutableListOf()
}

/** Parabolic SAR. */
@Keep
class SarIndexEntity : BaseIndexEntity() {
    var sar: Float = Float.NaN
}

/** Moving averages of the volume, one per VOL period. */
@Keep
class VolIndexEntity : BaseIndexEntity() {
    var volList: MutableList<Float> = mutableListOf()
}

/** Williams %R, from 0 (close at the period high) to -100 (close at the period low). */
@Keep
class WrIndexEntity : BaseIndexEntity() {
    @JvmField var wr: Float = Float.NaN
}
