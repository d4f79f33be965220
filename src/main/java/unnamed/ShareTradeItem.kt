/*
 * Share-card adapter that fills a trade card from a ShareTradeData item, the signed-in user's
 * session and stored settings. bindRow casts each row and passes it to bindItem. After the base
 * binding, bindItem runs the user, QR-code, time and theme steps only for view types 4099 and
 * 4100, and those two differ only in how the time line is written. The viewTop header image is
 * chosen from the item's profit text and colour, with a separate image set when the colour type is
 * 1. bindColorBackground chooses it instead from a rate field selected by cardStyle.
 */
package unnamed

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.share.BaseShareAdapter
import cn.com.torrovo.widget.WaterView
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class ShareTradeItem(
    isShowUser: Boolean,
    isShowName: Boolean,
    colorType: Int?, //1: 法拉利主题, 其他根据涨跌切换
    isShowAppName: Boolean,
    isShowVipIcon: Boolean,
) : BaseShareAdapter(isShowUser, isShowName, colorType, isShowAppName, isShowVipIcon) {
    /**
     * Direction label backgrounds, chosen by the orderType switch at the end of bindUserInfo.
     */
    val redBgRes = R.drawable.shape_cf44040_r100
    val greenBgRes = R.drawable.shape_c00c79c_r100

    /**
     * Besides the user block, this fills every trade text, the cardStyle detail fields and the
     * viewTop header image; user name, picture, account, leverage and currency come from the
     * session and SpManager at bind time, not from vh.
     */
    override fun bindUserInfo(holder: BaseViewHolder, vh: ShareTradeData) {
        holder.getViewOrNull<AppCompatImageView>(R.id.ivAvatar)?.let {
            ImageLoader.loadImage(getContext(), UserSession.getUserPic(), it,
                RequestOptions.bitmapTransform(ImageTransform()), R.mipmap.ic_launcher)
        }
        holder.setVisible(R.id.ivAvatar, isShowUserInfo())
            .setVisible(R.id.tvUserName, isShowUserInfo())
            .setVisible(R.id.viewAvatarBg, isShowUserInfo())

        holder.setVisible(R.id.waterView, isShowWaterMark())
        holder.getViewOrNull<WaterView>(R.id.waterView)?.let { stampView ->
            val name = if (UserSession.getUserName().length > 20) {
                UserSession.getUserName().take(17) + "..."
            } else {
                UserSession.getUserName()
            }
            stampView.setWaterName(name)
        }

        // The account type tag shows only when UserSession.isLive() is true.
        holder.setVisible(R.id.tvAccountType, UserSession.isLive())
            .setText(R.id.tvUserName, UserSession.getUserName())
            .setText(R.id.tvSymbol, vh.symbol)
            .setText(R.id.tvEntryPrice, vh.entryPrice)
            .setText(R.id.tvCurrentPrice, vh.currentPrice)
            .setText(R.id.tvHint, getContext().getString(R.string.keep_the_returns_trade_x_app, getContext().getString(R.string.app_name)))
            .setText(R.id.tvType, OrderTypes.getOrderTypeName(vh.orderType).uppercase())
            .setText(R.id.tvTime, vh.tradeTime)
            .setText(R.id.tvVol, "${vh.volume} ${getContext().getString(R.string.lots)}")
            .setText(R.id.tvLeverage, "1:" + SpManager.getLeverage())
            .setText(R.id.tvAccType, SpManager.getAccountItem()?.listTradingAccount?.find { acc ->
                acc.acountCd == UserSession.getAccountNo()
            }?.accountTypeName)   //账户类型名称
            .setText(R.id.tvCurrency, UserSession.getCurrencyType())

        holder.setTextColor(R.id.tvDetail1, vh.profitColor)
            .setTextColor(R.id.tvDetail2, vh.profitColor)

        // Only these three cardStyle values set the detail text; any other style leaves tvDetail1
        // and tvDetail2 as they were, and only 8738 makes tvDetail2 visible here.
        when(vh.cardStyle) {
            4369 -> {
                holder.setText(R.id.tvDetail1, vh.profitRate) //我的总回报比例
                holder.setGone(R.id.tvCurrency, true)
            }
            8738 -> {
                holder.setText(R.id.tvDetail1, vh.profitRate)
                holder.setText(R.id.tvDetail2, "${vh.profit} ${UserSession.getCurrencyType()}")
                holder.setGone(R.id.tvCurrency, true)
                holder.setGone(R.id.tvDetail2, false)
            }
            13107 -> {
                holder.setText(R.id.tvDetail1, vh.profit)
            }
        }

        // 4099: 持仓; 其他: 已平仓
        if (holder.itemViewType == 4099) {
            holder.setText(R.id.tvTitleCurrentPrice, getContext().getString(R.string.current_price))
        } else {
            holder.setText(R.id.tvTitleCurrentPrice, getContext().getString(R.string.close_price))
        }

        // The profit text is tested before the colour, so an exact "0.00" picks the neutral image
        // whatever profitColor is; "0" or "-0.00" go on to the colour test, and any colour other
        // than the resolved c00c79c picks the down image.
        if (getColorType() == 1) {

            when {
                vh.profit == "0.00" -> {
                    holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_ferrari)
                }

                vh.profitColor == ContextCompat.getColor(getContext(), R.color.c00c79c) -> {
                    holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_ferrari_up)
                }

                else -> {
                    //盈利为负
                    holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_ferrari_down)
                }
            }

        } else { //跟随涨跌的颜色
            when {
                vh.profit == "0.00" -> {
                    holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_neutral)
                }

                vh.profitColor == ContextCompat.getColor(getContext(), R.color.c00c79c) -> {
                    holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_up)
                }

                else -> {
                    //盈利为负
                    holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_down)
                }
            }

        }
        
        // 设置买卖方向标签背景
        when (vh.orderType) {
            "1", "3", "5", "7" -> {
                // Codes "1", "3", "5" and "7" get the red label and any other value gets the green
                // one; this tests the raw code, while tvType's text comes from
                // OrderTypes.getOrderTypeName.
                holder.setBackgroundResource(R.id.tvType, redBgRes)
            }
            else -> {
                holder.setBackgroundResource(R.id.tvType, greenBgRes)
            }
        }
    }

    /**
     * Runs the base step and then overwrites viewTop with the same profit-based choice that
     * bindUserInfo makes, so whichever of the two runs last sets the image.
     */
    override fun bindStatusBackground(holder: BaseViewHolder, vh: ShareTradeData) {
        super.bindStatusBackground(holder, vh)
        if (getColorType() == 1) {
            when {
                vh.profit == "0.00" -> {
                    holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_ferrari)
                }

                vh.profitColor == ContextCompat.getColor(getContext(), R.color.c00c79c) -> {
                    holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_ferrari_up)
                }

                else -> {
                    //盈利为负
                    holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_ferrari_down)
                }
            }

        } else { //跟随涨跌的颜色
            when {
                vh.profit == "0.00" -> {
                    holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_neutral)
                }

                vh.profitColor == ContextCompat.getColor(getContext(), R.color.c00c79c) -> {
                    holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_up)
                }

                else -> {
                    //盈利为负
                    holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_down)
                }
            }
        }
    }
    
    /**
     * Uses only the colour-type-1 image set, whatever getColorType() returns; cardStyle selects
     * which rate and colour pair decides between the up, down and plain images, and an unknown
     * style gets the plain image.
     */
    override fun bindColorBackground(holder: BaseViewHolder, vh: ShareTradeData) {
        super.bindColorBackground(holder, vh)

        when (vh.cardStyle) {
            4369 -> {
                when {
                    // Only the exact text "0.00%" counts as flat; "0.0%" or "-0.00%" go on to the
                    // colour comparison.
                    vh.currencyRate == "0.00%" -> {
                        holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_ferrari)
                    }

                    vh.currencyRateColor == ContextCompat.getColor(getContext(), R.color.c00c79c) -> {
                        holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_ferrari_up)
                    }

                    else -> {
                        //盈利为负
                        holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_ferrari_down)
                    }
                }
            }

            8738 -> {
                when {
                    vh.balanceRate == "0.00%" -> {
                        holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_ferrari)
                    }

                    vh.balanceRateColor == ContextCompat.getColor(getContext(), R.color.c00c79c) -> {
                        holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_ferrari_up)
                    }

                    else -> {
                        //盈利为负
                        holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_ferrari_down)
                    }
                }
            }

            13107 -> {
                when {
                    vh.rebateRate == "0.00%" -> {
                        holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_ferrari)
                    }

                    vh.rebateRateColor == ContextCompat.getColor(getContext(), R.color.c00c79c) -> {
                        holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_ferrari_up)
                    }

                    else -> {
                        //盈利为负
                        holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_ferrari_down)
                    }
                }
            }

            else -> {
                holder.setBackgroundResource(R.id.viewTop, R.drawable.img_share_ferrari)
            }
        }
    }

    /**
     * Does nothing for empty rows, in place of the base class's handling.
     */
    override fun bindEmpty(holder: BaseViewHolder) {

    }

    /**
     * The cast throws if dataItem is null or of another type.
     */
    override fun bindRow(holder: BaseViewHolder, dataItem: Any?) {
        bindItem(holder, dataItem as ShareTradeData)
    }
    
    /**
     * Other view types get only the base binding, so no user info, QR code or time is set for
     * them.
     */
    override fun bindItem(holder: BaseViewHolder, vh: ShareTradeData) {
        super.bindItem(holder, vh)
        when (holder.itemViewType) {
            // 持仓
            4099 -> {
                bindUserInfo(holder, vh)
                getQrCode(holder.getViewOrNull(R.id.viewTop))
                bindTradedTime(holder, vh)
                checkTheme(holder)
            }
            // 已平仓
            4100 -> {
                bindUserInfo(holder, vh)
                getQrCode(holder.getViewOrNull(R.id.viewTop))
                bindClosedTime(holder, vh)
                checkTheme(holder)
            }
        }
    }

    /**
     * Shows tradeTime as given, under the closed_on title; unlike bindTradedTime there is no
     * parsing, so any text is accepted, and a null vh leaves the time empty.
     */
    fun bindClosedTime(holder: BaseViewHolder, vh: ShareTradeData?) {
        val tvEvent = holder.getView<AppCompatTextView>(R.id.tvTitleTime)
        val tvTime = holder.getView<AppCompatTextView>(R.id.tvTime)
        var date = vh?.tradeTime

        tvEvent.text = getContext().getString(R.string.closed_on)
        tvTime.text = date
    }

    /**
     * Reformats tradeTime from "dd/MM/yyyy HH:mm:ss" to "yyyy.MM.dd" and drops the time of day;
     * text in any other shape makes LocalDateTime.parse throw DateTimeParseException, which is not
     * caught here.
     */
    fun bindTradedTime(holder: BaseViewHolder, vh: ShareTradeData) {
        val formatter1 = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")
        val formatter2 = DateTimeFormatter.ofPattern("yyyy.MM.dd")
        var date = LocalDateTime.parse(vh.tradeTime, formatter1)
        var dateStr = date.format(formatter2)

        val tvEvent = holder.getView<AppCompatTextView>(R.id.tvTitleTime)
        val tvTime = holder.getView<AppCompatTextView>(R.id.tvTime)

        tvEvent.text = getContext().getString(R.string.traded_on)
        tvTime.text = dateStr
    }
}
