/*
 * Shows how far the live mid price sits from its recent average, in price points, as a signed
 * number, an up or down triangle and an animated ratio bar. After initViewModel, each
 * refreshProductDataLiveData update stores a mid price under the current second in dataMap. It
 * keeps the latest few seconds, averages all kept samples and scales the gap by 10^digits and the
 * spread. A productDataChangeLieData update, like construction, resets the text to "--", centers
 * the bar and clears the samples.
 */
package cn.com.torrovo.trade.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.trade.viewmodel.OrderViewModel
import unnamed.PriceChangeIndicatorBinding
import unnamed.compareNumber
import unnamed.formatDecimal
import unnamed.minusNumber
import unnamed.timesNumber
import unnamed.updateText
import java.util.Locale
import kotlin.math.pow

/**
 * 订单价格变化指示器视图组件
 *
 * 功能：
 * 1. 显示价格变化点数
 * 2. 显示上涨/下跌三角形指示器
 * 3. 通过比例条展示涨跌比例
 */
@SuppressLint("NotifyDataSetChanged")
class OrderPriceChangeIndicatorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val mBinding by lazy {
        PriceChangeIndicatorBinding.inflate(LayoutInflater.from(context), this)
    }
    private var viewModel: OrderViewModel? = null
    /**
     * Throws until initViewModel has been called.
     */
    private val mViewModel: OrderViewModel
        get() = viewModel ?: throw RuntimeException("OpenOrderView 未初始化，请调用initOpenOrderView初始化")

    // region 常量和属性
    /** 上涨三角形图标 */
    private val upTriangle by lazy { loadUpTriangle(context) }

    /** 下跌三角形图标 */
    private val downTriangle by lazy { loadDownTriangle(context) }

    /** 数据映射表，用于存储不同时间点的价格数据 */
    private val dataMap by lazy { createDataMap() }

    /** 数字位数转换映射表 */
    private val digitsMap by lazy { createDigitsMap() }
    // endregion

    init {
        initView()
    }

    /**
     * Both observers are bound to the view's context cast to MainActivity, so the view must live
     * inside that activity, and initViewModel must have set the view model first.
     */
    private fun observeLiveData() {
        if (mViewModel == null) return

        // 产品初始化时重置数据
        mViewModel?.productDataChangeLieData?.observe(context as MainActivity) { data ->
            onDataChangeReset(data)
        }

        // 实时刷新当前产品数据时更新数据
        mViewModel?.refreshProductDataLiveData?.observe(context as MainActivity) { data ->
            updateIndicator(data)
        }
    }

    /** 更新指示器 */
    private fun updateIndicator(data: ShareProductData?) {
        if (data == null) return
        // 将当前时间戳转换为秒
        val currentTimeSeconds = System.currentTimeMillis() / 1000
        // 确保当前时间戳有一个对应的mutableList来存储数据
        val mutableList = dataMap
            .getOrPut(currentTimeSeconds) { mutableListOf() }
        // 如果当前的dataMap的size大于5，删除最旧的数据
        removeOldestData()
        // 获取产品价格小数位数
        val digits = data.digits
        // 获取digits对应的10的digits次方
        val pow = digitsMap.getOrPut(digits) {
            // Cached per digits value: for digits 5, pow is 100000, so a price gap of 0.00005
            // counts as 5 points.
            10.0.pow(digits).toInt()
        }
        // 计算产品当前的中间价
        val spread = data.spread
        // Ticks within one second share a list, so busy seconds weigh more in the average.
        val currentPrice = (data.ask + data.bid) / 2
        // 将产品的中间价添加到当前集合中
        mutableList.add(currentPrice.toDouble())
        // 计算当前时间的平均值
        val average = dataMap.values.flatten().average()
        // 计算当前价格相对于平均值的变化
        // 获取点差
        var spreadValue = spread
        // A zero spread would divide by zero below, so 100 is used for the crypto group, matched
        // case-insensitively, and 10 for all others.
        if (spreadValue == 0) {
            // 如果spread为0，根据条件进行赋值
            spreadValue = if (data.groupTitle?.lowercase(Locale.getDefault()) == "crypto") 100 else 10
        }

        // 计算价格变化百分比
        var changePercentage = ((currentPrice - average) * pow) / spreadValue
        // Clamped to ±0.5 so the bar value 0.5 + changePercentage stays in 0..1. Example: mid
        // 1.10005, average 1.10000, digits 5, spread 10 gives 5 points / 10 = 0.5, so the bar is
        // full.
        if (changePercentage >= .5) { // 当当前percentage大于0.5,将percentage定位为0.5
            changePercentage = .5
        } else if (changePercentage <= -.5) {
            changePercentage = -.5
        }
        // 根据涨跌情况更新比例视图
        setPercentage((.5 + changePercentage).toFloat())
        // 设置指示器样式（上涨或下跌）
        if (changePercentage >= 0) {
            // A change of exactly zero shows the up triangle.
            mBinding.tvChange.setCompoundDrawables(null, upTriangle, null, null)
        } else {
            mBinding.tvChange.setCompoundDrawables(null, downTriangle, null, null)
        }
        // The text uses the unclamped gap, so it can exceed what the bar shows; it is formatted
        // with 0 decimals and gets a + when compareNumber against "0" returns 1.
        val priceDiff = currentPrice.toString().minusNumber(average.toString())
        val value = priceDiff.timesNumber(pow.toString())
        // 格式化显示涨跌幅值
        val showValue = value.formatDecimal(0)
        mBinding.tvChange.updateText(
            if (showValue.compareNumber("0") == 1) "+$showValue" else showValue)
    }

    /** 移除最旧的数据 */
    fun removeOldestData() {
        // mutableMapOf keeps insertion order, so the first key is the oldest second; each update
        // adds at most one key and this drops one, holding five distinct seconds.
        if (dataMap.size > 5) {
            dataMap.keys.firstOrNull()?.let {
                dataMap.remove(it)
            }
        }
    }

    private fun onDataChangeReset(data: ShareProductData?) {
        resetView()
    }

    private fun createDataMap(): MutableMap<Long, MutableList<Double>> = mutableMapOf()

    private fun createDigitsMap(): MutableMap<Int, Int> = mutableMapOf()

    /**
     * 设置涨跌比例
     * @param percentage 需要设置的涨跌比例
     */
    private fun setPercentage(percentage: Float) {
        mBinding.ratioLineView.animateRatio(percentage)
    }

    /**
     * 加载上涨三角形图标，并设置边界
     * @return 返回加载的上涨三角形图标
     */
    private fun loadUpTriangle(context: Context): Drawable? {
        return ContextCompat.getDrawable(context, R.drawable.img_triangle_up)?.apply {
            // setCompoundDrawables draws nothing for a drawable without bounds, so they are set
            // here.
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    }

    /**
     * 加载下跌三角形图标，并设置边界
     * @return 返回加载的下跌三角形图标
     */
    private fun loadDownTriangle(context: Context): Drawable? {
        return ContextCompat.getDrawable(context, R.drawable.img_triangle_down_red)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    }

    /** 初始化视图 */
    private fun initView() {
        resetView()
    }
    /** 重置视图 */
    private fun resetView() {
        mBinding.tvChange.text = "--"
        // 0.5 is the neutral midpoint of the bar, matching a changePercentage of zero.
        setPercentage(.5f)
        dataMap.clear()
    }

    fun initViewModel(viewModel: OrderViewModel) {
        this.viewModel = viewModel
        observeLiveData()
    }
}
