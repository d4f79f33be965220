package unnamed

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.common.view.share.ShareViewHeight
import cn.com.torrovo.widget.WaterView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * The share cards of the share sheet, one per card style of the shared trade, order or invitation.
 * What a card shows besides the trade follows the sheet's edit toggles: the account number, the
 * user name and a watermark; [updateTheme] picks the plain (0) or the car (1) background. The
 * invitation's code and QR code are on each card, and [setOnQrLoadListener] hears whether the QR
 * code loaded (true when the card has no QR code to wait for).
 */
class ShareAdapter(
    private val isIb: Boolean,
    private var showAccountNo: Boolean,
    private var shareTheme: Int,
    private var showWatermark: Boolean,
    private var showUsername: Boolean,
) : RecyclerView.Adapter<ShareAdapter.CardHolder>() {

    class CardHolder(view: View) : RecyclerView.ViewHolder(view)

    private val items = mutableListOf<ShareTradeData>()
    private var heightListener: ShareViewHeight.ShareButtonClickListener? = null
    private var onQrLoad: ((Boolean) -> Unit)? = null

    fun dataList(): MutableList<ShareTradeData> = items

    fun submitList(list: List<ShareTradeData>?) {
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    fun updateWatermark(show: Boolean) {
        showWatermark = show
    }

    fun updateAccountNo(show: Boolean) {
        showAccountNo = show
    }

    fun updateUsername(show: Boolean) {
        showUsername = show
    }

    fun updateTheme(theme: Int) {
        shareTheme = theme
    }

    /** The sheet whose measured height the cards fit into. */
    fun setOnGetViewHeightListener(listener: ShareViewHeight.ShareButtonClickListener?) {
        heightListener = listener
    }

    fun setOnQrLoadListener(listener: (Boolean) -> Unit) {
        onQrLoad = listener
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = position.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_share_trade, parent, false)
        return CardHolder(view)
    }

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        val context = view.context
        // One card fills most of the sheet's width; once the sheet has been measured, a card takes
        // its height so that the screenshot is of a whole card.
        val targetHeight = heightListener?.getTargetViewHeight() ?: 0
        view.layoutParams = view.layoutParams.apply {
            width = (parentWidth(view) * 0.85f).toInt()
            height = if (targetHeight > 0) targetHeight else ViewGroup.LayoutParams.WRAP_CONTENT
        }

        view.findViewById<View>(R.id.viewTop).setBackgroundResource(
            if (shareTheme == 1) R.drawable.draw_shape_stroke_c1e1e1e_cebffffff_solid_c0a1e1e1e_c262930_r10
            else R.drawable.draw_shape_c0a1e1e1e_c262930_r4
        )

        view.findViewById<TextView>(R.id.tvUserName).apply {
            isVisible = showUsername
            text = UserSession.getUserNick().ifEmpty { UserSession.getUserName() }
        }
        view.findViewById<TextView>(R.id.tvAccountType).apply {
            // Only an IB shares its account number.
            isVisible = isIb && showAccountNo && !item.accountCd.isNullOrEmpty()
            text = item.accountCd
        }
        view.findViewById<ImageView>(R.id.ivAvatar).let {
            ImageLoader.loadImage(context, UserSession.getUserPic().ifEmpty { null }, it)
        }
        setText(view, R.id.tvSymbol, item.mainText ?: item.headerTitle)
        setText(view, R.id.tvType, item.orderType ?: item.headerTag)
        view.findViewById<ImageView>(R.id.ivPoster).apply {
            isVisible = item.posterBitmap != null
            setImageBitmap(item.posterBitmap)
        }
        view.findViewById<TextView>(R.id.tvDetail1).apply {
            text = item.profitText ?: item.returnRateText
            if (item.profitColor != 0) setTextColor(item.profitColor)
        }
        setText(view, R.id.tvDetail2, item.profitRateText ?: item.profitLabel)
        setText(view, R.id.tvCurrency, item.currencyRate)
        setText(view, R.id.tvEntryPrice, item.entryPrice ?: item.openPrice)
        setText(view, R.id.tvCurrentPrice, item.currentPrice ?: item.closePrice)
        setText(view, R.id.tvVol, item.volume)
        setText(view, R.id.tvTime, item.closedTimeText ?: item.orderTime ?: item.tradeTime)
        // A strategy's figures beside its return: who shares it, its copiers and win rate, or the period copied.
        setText(view, R.id.tvFigures, listOfNotNull(
            item.headerSubtitle,
            item.currentCopiers?.let { "${context.getString(R.string.copiers)} $it/${item.totalCopiers}" },
            item.profitableTradesText?.let { "${context.getString(R.string.win_rate)} $it" },
            item.copiedPeriodText
        ).joinToString("  ·  "))
        setText(view, R.id.tvHint, item.slogan)
        setText(view, R.id.tvInviteCode, item.inviteCode?.let { "${context.getString(R.string.referral_code)}: $it" })

        view.findViewById<WaterView>(R.id.waterView).apply {
            isVisible = showWatermark
            setWaterName(item.accountCd ?: UserSession.getUserName())
        }

        val qr = view.findViewById<ImageView>(R.id.ivQrCode)
        val qrUrl = item.qrCodeUrl
        if (qrUrl.isNullOrBlank()) {
            qr.isVisible = false
            onQrLoad?.invoke(true)
        } else {
            qr.isVisible = true
            Glide.with(qr).load(qrUrl).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean
                ): Boolean {
                    onQrLoad?.invoke(false)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean
                ): Boolean {
                    onQrLoad?.invoke(true)
                    return false
                }
            }).into(qr)
        }
    }

    private fun setText(view: View, id: Int, value: CharSequence?) {
        view.findViewById<TextView>(id).apply {
            isVisible = !value.isNullOrEmpty()
            text = value
        }
    }

    private fun parentWidth(view: View): Int =
        (view.parent as? View)?.width?.takeIf { it > 0 } ?: view.resources.displayMetrics.widthPixels
}
