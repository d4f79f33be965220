/*
 * Lets the user close all or part of one share order. The order arrives through the intent,
 * initOrderViews fills the screen from it, and refreshPrice keeps the price, volume limits and
 * profit figures in step with the shared product and order lists held by ProductDataManager. The
 * volume field is changed by the up and down buttons or by typing, and the text watcher limits it
 * to three integer digits and two decimals. Submitting hands the volume to the presenter;
 * onOrderClosed then updates or removes the order in the shared list, posts a refresh event and
 * shows a confirmation dialog.
 */
package cn.com.selnorix.trade.st.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.data.init.StShareOrderData
import cn.com.selnorix.trade.activity.StPositionDetailsActivity
import cn.com.selnorix.trade.model.StCloseOrderModel
import cn.com.selnorix.trade.presenter.StCloseOrderPresenter
import unnamed.ActivityStCloseOrderBinding
import unnamed.ActivityStack
import unnamed.ColoredTextSetter
import unnamed.EventBus
import unnamed.EventBus2
import unnamed.EventSubscriber
import unnamed.NumberUtils
import unnamed.ProductDataManager
import unnamed.SimpleTextWatcher
import unnamed.StCloseOrderContract
import unnamed.StringUtils
import unnamed.ThemeManager
import unnamed.UserSession

@SuppressLint("SetTextI18n")
class StCloseOrderActivity :
    BaseFrameActivity<StCloseOrderPresenter, StCloseOrderModel>(),
    StCloseOrderContract,
    EventSubscriber
{
    // Inflated lazily on first use; onCreate passes its root to setContentView, so every view
    // access goes through this one binding.
    private val binding by lazy { ActivityStCloseOrderBinding.inflate(layoutInflater) }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.ivLeft -> finish()
            R.id.tvNext -> mPresenter.apply {
                // Stored on the presenter before stTradePositionClose is called, because
                // onOrderClosed later subtracts it from the order volume.
                closeVolume = binding.etVolume.text.toString()
                // True only when the entered volume equals the whole order volume as a number, so
                // "1.0" matches "1.00". onOrderClosed then removes the order rather than reducing
                // it.
                isPartiallyClose = orderBean?.volume?.let {
                    NumberUtils.compare(binding.etVolume.text.toString(), it) == 0
                } == true
                // Called only after both presenter fields are set, since onOrderClosed relies on
                // isPartiallyClose and closeVolume to decide how to change the shared order list.
                stTradePositionClose()
            }

            // volume increase
            R.id.ivHandCountUp -> {
                //当前的手数
                val inputHandCount = binding.etVolume.text.toString()
                //计算下一次的手数
                val nextHandCount = NumberUtils.add(inputHandCount, stepvolume)
                //比最大的手数还要大，则不能继续增加
                if (NumberUtils.compare(nextHandCount, maxVolume.toString()) == 1) return
                //设置的手数不能大于1000
                if (NumberUtils.compare(nextHandCount, "1000") != -1) {
                    // Reached when the next volume is 1000 or more. Otherwise, for example, text
                    // "0.50" with step "0.01" and maxVolume 1.0 becomes "0.51"; at "1.00" the next
                    // value 1.01 exceeds maxVolume, so the earlier check returns.
                    return
                }
                //设置变更后的手数
                binding.etVolume.setText(
                    NumberUtils.formatDecimal(
                        nextHandCount, 2, false
                    )
                )
            }
            // volume decrease
            R.id.ivHandCountDown -> {
                //当前的手数
                val inputHandCount = binding.etVolume.text.toString()
                //计算下一次的手数
                val nextHandCount = NumberUtils.sub(inputHandCount, stepvolume)
                //手数不能比最小手数还要小
                if (NumberUtils.compare(nextHandCount, "${minVolume }") == -1) return
                //设置的手数不能大于1000
                if (NumberUtils.compare(nextHandCount, "1000") != -1) {
                    // Example: with minVolume 0.01 and step 0.01, "0.02" becomes "0.01", while
                    // "0.01" gives 0.00, which is below minVolume and returns before this check.
                    return
                }
                //设置变更后的手数
                binding.etVolume.setText(
                    NumberUtils.formatDecimal(
                        nextHandCount, 2, false
                    )
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)
    }

    /**平仓成功*/
    override fun onOrderClosed() {
        // isPartiallyClose is false when the entered volume differs from the order volume, so this
        // branch keeps the order and shrinks it: an order of "1.00" closed by "0.30" is left with
        // "0.70". Entries are matched by orderIdDisplay.
        if (!mPresenter.isPartiallyClose) {
            ProductDataManager.getInstance().getShareOrderList()
                .find { it.orderIdDisplay == mPresenter.orderBean?.orderIdDisplay }
                ?.let { it.volume = NumberUtils.sub(mPresenter.orderBean?.volume, mPresenter.closeVolume) }
        } else {
            // A close of the full volume drops every entry with the same orderIdDisplay; a null
            // orderBean compares against an empty string.
            ProductDataManager.getInstance().getShareOrderList().removeAll { t: StShareOrderData ->
                t.orderIdDisplay == (mPresenter.orderBean?.orderIdDisplay ?: "")
            }
        }
        // Posted only after the shared list has changed, so anything reacting to this event reads
        // the updated list.
        EventBus.getDefault()
            .post("refresh_order_data_share")
        // The dialog has no buttons; only its close icon leaves, finishing the position details
        // screen as well as this one.
        GenericDialog
            .Builder()
            .setTitle(getString(R.string.close_confirmed))
            .setIconRes(ThemeManager.getInstance().getAttrResId(mContext, R.attr.icon2FASuccessful))
            .setShowCloseIcon(true)
            .setCloseIconClick {
                ActivityStack.getInstance().finishActivity(StPositionDetailsActivity::class.java)
                this.finish()
            }
            .setHideButton(true)
            .show(this)
    }

    // Every click target routes to onClick, and the volume field gets the text watcher, which
    // onDestroy removes again.
    override fun bindListeners() {
        super.bindListeners()
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.ivHandCountUp.setOnClickListener(this)
        binding.ivHandCountDown.setOnClickListener(this)
        binding.tvNext.setOnClickListener(this)
        binding.etVolume.addTextChangedListener(textWatcher)
    }

    override fun loadOrderFromIntent() {
        super.loadOrderFromIntent()
        // When the extra is absent, the run block finishes the activity and yields null, so
        // orderBean is null and the view code falls back to its defaults.
        mPresenter.orderBean = intent?.extras?.getSerializable(
            "param_order_data"
        ) as StShareOrderData? ?: run {
            finish()
            null
        }
    }

    override fun initOrderViews() {
        super.initOrderViews()
        binding.layoutTitle.tvTitle.text = getString(R.string.partially_close)
        // 0 decimal places when the session currency is JPY, 2 for any other currency.
        mPresenter.profitDigits =
            if ("JPY" == UserSession.getCurrency()) 0 else 2
        val orderBean = mPresenter.orderBean
        binding.tvProduct.text = orderBean?.product
        binding.tvOrderId.text = "#${orderBean?.orderIdDisplay}"
        // The field starts at the full order volume, so submitting it unchanged closes the whole
        // order.
        binding.etVolume.setText(orderBean?.volume ?: "0.00")
        // Shown as "(min-max)", for example "(0.01-1.00)", with "0.01" and "0.00" as the defaults
        // when a bound is absent.
        binding.tvVolumeRange.text = "("+(StringUtils.orDefault(orderBean?.minvolume?.toString(), "0.01") + "-" + StringUtils.orDefault(
            orderBean?.volume, "0.00"
        ))+")"
        binding.tvTakeProfit.text = orderBean?.takeProfit ?: "0.00"
        binding.tvStopLoss.text = orderBean?.stopLoss ?: "0.00"
        ((orderBean?.profit ?: 0.0) * NumberUtils.toDoubleSafe(binding.etVolume.text.toString().trim()) /
                NumberUtils.toDoubleSafe(orderBean?.volume))
            .let {
                // Profit for the closed part is the order profit scaled by entered volume over
                // order volume: profit 50.0, volume "1.00" and entered "0.40" give 20.0. Because
                // the field was just set to the full volume, this starts out equal to the whole
                // profit.
                binding
                    .tvCloseProfit.text = NumberUtils.formatAmount(it) + currency
                // Positive values use c13b16f, while zero and losses use cd2fc61; refreshPrice
                // applies the same rule through the cached upColor and downColor.
                binding.tvCloseProfit.setTextColor(ContextCompat.getColor(this,if (it > 0) R.color.c13b16f  else R.color.cd2fc61))
            }
        binding.tvProfit.text = NumberUtils.formatAmount(
            orderBean?.profit ?: 0.0
        )  + currency
        binding.tvProfit.setTextColor(if ((orderBean?.profit ?: 0.0) > 0) ContextCompat.getColor(this,R.color.c13b16f) else ContextCompat.getColor(this,R.color.cd2fc61))
        // Registration happens here, after the views are filled, and is undone in onDestroy.
        EventBus2.getInstance()
            .register(this@StCloseOrderActivity)
    }

    /**刷新价格*/
    override fun refreshPrice() {
        //查找到对应的产品数据
        val productData = ProductDataManager.getInstance().getShareProductList()
            .find { TextUtils.equals(it.symbol, mPresenter.orderBean?.product) } ?: return
        // If no product in the shared list has a symbol equal to the order's product, the method
        // has already returned and nothing is refreshed.
        val isBuy = ColoredTextSetter.isBuyDirection(mPresenter.orderBean?.direction)
        (if (isBuy) "Buy" else "Sell").let {
            binding.tvDirection.text = it
            //设置当前方向的价格
            ColoredTextSetter.setText(
                binding.tvPrice, NumberUtils
                    .formatPrice(
                        if (isBuy) "${productData.ask}"
                        else "${productData.bid}", productData.digits, false
                    )
            )
            // The price shown is ask for a buy and bid for a sell. Its colour and the badge
            // background follow that side's type: 1 gives the up colour and drawable, and any
            // other value gives the down pair.
            if (isBuy) {
                if (productData.askType == 1) {
                    binding.tvPrice.setTextColor(upColor)
                    binding.viewTradeType.background = upDrawable
                } else {
                    binding.tvPrice.setTextColor(downColor)
                    binding.viewTradeType.background = downDrawable
                }
            } else {
                if (productData.bidType == 1) {
                    binding.tvPrice.setTextColor(upColor)
                    binding.viewTradeType.background = upDrawable
                } else {
                    binding.tvPrice.setTextColor(downColor)
                    binding.viewTradeType.background = downDrawable
                }
            }
        }
        // Looked up by orderId, not by orderIdDisplay as in onOrderClosed. Without a match, the
        // price part above stays updated but the volume limits and profits do not.
        val orderData = ProductDataManager.getInstance().getShareOrderList()
            .find { it.orderId == mPresenter.orderBean?.orderId } ?: return
        // Replaces the presenter's order with the shared list entry, so later closes and profit
        // figures use its current volume and profit.
        mPresenter.orderBean = orderData
        // minVolume stays 0.0 until the first refresh that finds both product and order, so the
        // limits and step load once; maxVolume is the order volume at that moment and later
        // refreshes do not change it.
        if (minVolume == 0.0) {
            minVolume = NumberUtils.toDoubleSafe(productData.minvolume)
            maxVolume = NumberUtils.toDoubleSafe(orderData.volume)
            stepvolume = productData.stepvolume
            digits = productData.digits
        }
        (orderData.profit * NumberUtils.toDoubleSafe(binding.etVolume.text.toString().trim()) /
                NumberUtils.toDoubleSafe(orderData.volume)).let {
                // Recomputed on each refresh with the same volume ratio as in initOrderViews, but
                // from the live order profit.
                binding.tvCloseProfit.text = NumberUtils.formatAmount(it) + currency
                binding.tvCloseProfit.setTextColor(if (it > 0) upColor else downColor)
            }
         binding.tvProfit.text = NumberUtils.formatAmount(
            orderData.profit
        ) + currency
             binding.tvProfit.setTextColor(if (orderData.profit > 0) upColor else downColor)
        binding.bidAskView.apply {
            setDigits(productData.digits)
            // Bid and ask are rounded to the product's digits before conversion to Float.
            setBidAndAsk(
                NumberUtils.toFloatSafe(
                    NumberUtils.formatDouble(
                        productData.bid, productData.digits, false
                    )
                ),
                NumberUtils.toFloatSafe(
                    NumberUtils.formatDouble(
                        productData.ask, productData.digits, false
                    )
                )
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus2.getInstance()
            .unregister(this)
        binding.etVolume.removeTextChangedListener(textWatcher)
    }


    // Read once on first use and appended after every formatted profit amount.
    private val currency by lazy { UserSession.getCurrency() }

    /// Cache color and drawable resources
    private val upColor by lazy { ContextCompat.getColor(mContext,
        R.color.c13b16f) }
    private val downColor by lazy { ContextCompat.getColor(mContext,R.color.cd2fc61) }
    private val upDrawable by lazy {
        ContextCompat.getDrawable(
            mContext, R.drawable.draw_order_trade_type_bg_select_up
        )
    }
    private val downDrawable by lazy {
        ContextCompat.getDrawable(
            mContext, R.drawable.draw_order_trade_type_bg_select_down
        )
    }

    // 0.0 marks the limits as not yet loaded; refreshPrice tests it so that minVolume, maxVolume,
    // stepvolume and digits are filled once.
    private var minVolume = 0.0
    // Placeholder cap used by the up button until refreshPrice sets it to the order volume.
    private var maxVolume = 1.0
    // While this is "0.0", the up and down buttons add or subtract nothing, so at most they
    // reformat the current text.
    private var stepvolume = "0.0"
    private var digits = 0

    /**输入框事件监听处理*/
    private val textWatcher by lazy {
        // Keeps the field within three integer digits and two decimals by deleting one character
        // per pass.
        object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                val editStr = s.toString()
                if (editStr.contains(".")) {
                    val index = editStr.lastIndexOf(".")
                    // A dot at position 0, as in ".5", is left alone.
                    if (index <= 0) return
                    val subStrAfterDot = editStr.length - index - 1
                    if (subStrAfterDot > 2) {
                        // A third decimal digit is dropped, so "12.345" becomes "12.34". Each
                        // delete edits the Editable, which runs this watcher again until the text
                        // fits, so this pass stops here.
                        s.delete(index + 3, index + 4)
                        return
                    }
                    // More than three digits before the dot loses the last of them, so "1234.5"
                    // becomes "123.5".
                    if (index > 3) s.delete(index - 1, index)
                } else {
                    // Without a dot, a fourth digit is cut off, so "1234" becomes "123".
                    if (editStr.length > 3) s.delete(editStr.length - 1, editStr.length)
                }
            }
        }
    }
}
