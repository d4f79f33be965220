/*
 * One candle of chart data: prices, volume and time fields plus one holder object per technical
 * indicator, all created with the entity. The CandleEntity getters return prices directly and
 * forward indicator reads to the matching holder, so a renderer can query every series from one
 * object. The numeric time is parsed from the timestamp text on first use and cached.
 */
package com.github.zaldavex.kchartlib.helper.bean;

import androidx.annotation.Keep;

import java.util.List;

import unnamed.CandleEntity;
import unnamed.ObvIndexEntity;
import unnamed.StochRsiIndexEntity;

@Keep
public class KLineEntity implements CandleEntity
{
    public static final long START_XVALUE = 9223372036L;
    public float avPrice;
    /**
     * Holders are created eagerly, so getters find a non-null holder unless a public field is
     * replaced.
     */
    public BbiIndexEntity bbiIndexEntity = new BbiIndexEntity();
    public AvlIndexEntity avlIndexEntity = new AvlIndexEntity();
    public BoolIndexEntity boolIndexEntity = new BoolIndexEntity();
    public BoolMaIndexEntity boolMaIndexEntity = new BoolMaIndexEntity();
    public CciIndexEntity cciIndexEntity = new CciIndexEntity();
    public float close;
    public DmaIndexEntity dmaIndexEntity = new DmaIndexEntity();
    public DmiIndexEntity dmiIndexEntity = new DmiIndexEntity();
    public EmaIndexEntity emaIndexEntity = new EmaIndexEntity();
    public EmvIndexEntity emvIndexEntity = new EmvIndexEntity();
    public float high;
    /**
     * Defaults to false; only getCloseDif reads it in this class.
     */
    public boolean isMinDraw = false;
    public KdIndexEntity kdIndexEntity = new KdIndexEntity();
    public KdjIndexEntity kdjIndexEntity = new KdjIndexEntity();
    /**
     * Previous close used by getRate; it is primitive, so it is 0 until assigned.
     */
    public float lastClosePrice;
    public float lastPrice;
    public float low;
    public MacdIndexEntity macdIndexEntity = new MacdIndexEntity();
    public MaIndexEntity maIndexEntity = new MaIndexEntity();
    public MfiIndexEntity mfiIndexEntity = new MfiIndexEntity();
    public MikeIndexEntity mikeIndexEntity = new MikeIndexEntity();
    public MtmIndexEntity mtmIndexEntity = new MtmIndexEntity();
    public float open;
    public long period;
    /**
     * Boxed, so unlike the primitive prices it stays null until set.
     */
    public Double prevClose;
    public RocIndexEntity rocIndexEntity = new RocIndexEntity();
    public RsiIndexEntity rsiIndexEntity = new RsiIndexEntity();
    public ObvIndexEntity obvIndexEntity = new ObvIndexEntity();
    public StochRsiIndexEntity stochRsiIndexEntity = new StochRsiIndexEntity();
    public SarIndexEntity sarIndexEntity = new SarIndexEntity();
    public String symbol = null;
    public String timestamp;
    /**
     * 0 doubles as the not-yet-parsed marker for getDatetimeLong.
     */
    public long timestampLong = 0L;
    public String timestampFormat;
    public float volume;
    /**
     * Raw volume returned by getVOL; the volume indicator series lives in volIndexEntity.
     */
    public VolIndexEntity volIndexEntity = new VolIndexEntity();
    public WrIndexEntity wrIndexEntity = new WrIndexEntity();
    
    /**
     * DMI, MACD, CCI, ROC and WR values are read as holder fields; the other indicators go through
     * holder getters.
     */
    public float getADX() {
        return this.dmiIndexEntity.adx;
    }
    
    public float getADXR() {
        return this.dmiIndexEntity.adxr;
    }
    
    public float getAMA() {
        return this.dmaIndexEntity.getAma();
    }
    
    public float getAvl() {
        return this.avlIndexEntity.getAvl();
    }
    
    @Override
    public float getBbi() {
        return this.bbiIndexEntity.getBbi();
    }
    
    @Override
    public float getCCI() {
        return this.cciIndexEntity.cci;
    }
    
    // Minute charts compare against the last price, candles against the open.
    @Override
    public float getCloseDif() {
        // Example: close 10.5 and open 10 give 0.5; with isMinDraw set and lastPrice 11 the result
        // is -0.5.
        return this.close - (this.isMinDraw ? this.lastPrice : this.open);
    }
    
    @Override
    public float getClosePrice() {
        return this.close;
    }
    
    @Override
    public float getD() {
        return this.kdjIndexEntity.getD();
    }
    
    public float getDMA() {
        return this.dmaIndexEntity.getDma();
    }
    
    public float getDMIMinus() {
        return this.dmiIndexEntity.minusDMI;
    }
    
    public float getDMIPlus() {
        return this.dmiIndexEntity.plusDMI;
    }
    
    public String getDateFormat() {
        return this.timestampFormat;
    }
    
    public String getDatetime() {
        return this.timestamp;
    }
    
    /**
     * Parses only while the cache is 0 or below. Null or non-numeric text stores 0, so a failing
     * or non-positive timestamp is parsed again on each call, while a cached positive value
     * ignores later timestamp changes. Example: "12345" is parsed once and returned from then on.
     */
    public long getDatetimeLong() {
        if (this.timestampLong <= 0L) {
            try {
                this.timestampLong = Long.parseLong(this.timestamp);
            }
            catch (Exception ex) {
                this.timestampLong = 0L;
            }
        }
        return this.timestampLong;
    }
    
    @Override
    public float getDea() {
        return this.macdIndexEntity.dea;
    }
    
    @Override
    public float getDif() {
        return this.macdIndexEntity.dif;
    }
    
    @Override
    public float getDn() {
        return this.boolIndexEntity.getDn();
    }
    
    @Override
    public List<Float> getEMAs() {
        return this.emaIndexEntity.getEmas();
    }
    
    public float getEMV() {
        return this.emvIndexEntity.getEmv();
    }
    
    @Override
    public float getHighPrice() {
        return this.high;
    }
    
    @Override
    public float getJ() {
        return this.kdjIndexEntity.getJ();
    }
    
    @Override
    public float getK() {
        return this.kdjIndexEntity.getK();
    }
    
    /**
     * KD and KDJ use separate holders: getKDK and getKDD read the KD one, while getK, getD and
     * getJ read the KDJ one.
     */
    @Override
    public float getKDD() {
        return this.kdIndexEntity.getD();
    }
    
    @Override
    public float getKDK() {
        return this.kdIndexEntity.getK();
    }
    
    @Override
    public float getLowPrice() {
        return this.low;
    }
    
    public float getMA20Price() {
        return this.boolMaIndexEntity.getMA20Price();
    }
    
    public float getMAEMV() {
        return this.emvIndexEntity.getMaEmv();
    }
    
    public float getMAMTM() {
        return this.mtmIndexEntity.getMaMtm();
    }
    
    @Override
    public List<Float> getMAs() {
        return this.maIndexEntity.getMas();
    }
    
    public float getMFI() {
        return this.mfiIndexEntity.getMfi();
    }
    
    public float getMTM() {
        return this.mtmIndexEntity.getMtm();
    }
    
    @Override
    public float getMaOBV() {
        return this.obvIndexEntity.getMaObv();
    }
    
    @Override
    public float getMacd() {
        return this.macdIndexEntity.macd;
    }
    
    @Override
    public float getMb() {
        return this.boolIndexEntity.getMb();
    }
    
    @Override
    public List<Float> getMikes() {
        return this.mikeIndexEntity.getMikes();
    }
    
    @Override
    public float getOBV() {
        // OBV and its moving average come from the same holder.
        return this.obvIndexEntity.getObv();
    }
    
    @Override
    public float getOpenPrice() {
        return this.open;
    }
    
    @Override
    public List<Float> getRSIList() {
        return this.rsiIndexEntity.getRsiList();
    }
    
    /**
     * True when close is at or above lastClosePrice, ties included; with lastClosePrice left at 0,
     * any non-negative close gives true.
     */
    public boolean getRate() {
        return this.close - this.lastClosePrice >= 0.0f;
    }
    
    public float getRoc() {
        return this.rocIndexEntity.roc;
    }
    
    public float getRocMA() {
        return this.rocIndexEntity.rocMA;
    }
    
    @Override
    public float getSar() {
        return this.sarIndexEntity.getSar();
    }
    
    /**
     * Stochastic RSI K and D come from their own holder, separate from both the KD and KDJ
     * holders.
     */
    @Override
    public float getStochRSID() {
        return this.stochRsiIndexEntity.getD();
    }
    
    @Override
    public float getStochRSIK() {
        return this.stochRsiIndexEntity.getK();
    }
    
    @Override
    public float getUp() {
        return this.boolIndexEntity.getUp();
    }
    
    @Override
    public float getVOL() {
        return this.volume;
    }
    
    @Override
    public List<Float> getVOLList() {
        return this.volIndexEntity.getVolList();
    }
    
    @Override
    public float getWR() {
        return this.wrIndexEntity.wr;
    }
    
    /**
     * Lists the prices and the raw timestamp text only; volume and indicator values are left out.
     */
    @Override
    public String toString() {
        return "KLineEntity{Open=" + this.open + ", High=" + this.high + ", Low=" + this.low + ", Close=" + this.close + ", timestamp=" + this.timestamp + '}';
    }
}
