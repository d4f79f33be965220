/*
 * Renders one row of a symbol search result: the base symbol and its comment with the search key
 * colored, the bid price, the percentage change and a favorite icon. bind fills all three parts
 * through bindTitleAndComment, bindRoseAndBid and bindSelectionIcon, while the refresh methods
 * redraw a single part. The inflated binding, colors and drawables are lazy, so each is resolved
 * on first use and then reused by every later bind. Click callbacks are stored by the setters and
 * read only when a click happens, so they can be set before or after binding.
 */
package cn.com.torrovo.trade.view

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import cn.com.torrovo.R
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.trade.bean.SymbolItemBean
import java.util.Locale
import unnamed.NumberFormatUtils
import unnamed.StringUtils
import unnamed.SymbolSearchItemBinding
import unnamed.ThemeUtils
import unnamed.UserSession
import unnamed.ViewClickUtils

open class SymbolSearchItemViewMain @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflates the row layout into this view on first access; the binding getter below is the only
     * reader.
     */
    private val bindingLazy = lazy {
        SymbolSearchItemBinding.inflate(
            LayoutInflater.from(context),
            this
        )
    }

    private val bitmap2FavoriteDrawableLazy = lazy {
        ContextCompat.getDrawable(context, R.drawable.bitmap2_favorite_cff8e5c)
    }
    private val draw12x12DrawableLazy = lazy {
        ContextCompat.getDrawable(
            context, R.drawable.draw_bitmap2_favorite20x20_c1f1e1e1e_c1fffffff
        )
    }
    private val colorPrimaryLazy = lazy {
        ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff)
    }
    private val colorHintLazy = lazy {
        ThemeUtils.getAttrColor(context, R.attr.color_ca61e1e1e_c99ffffff)
    }
    private val greenColorLazy = lazy { ContextCompat.getColor(context, R.color.c00c79c) }
    private val redColorLazy = lazy { ContextCompat.getColor(context, R.color.cf44040) }
    private val highlightColorLazy = lazy { ContextCompat.getColor(context, R.color.ce35728) }

    private val binding: SymbolSearchItemBinding
        get() = bindingLazy.value
    private val bitmap2FavoriteDrawable: Drawable?
        get() = bitmap2FavoriteDrawableLazy.value
    private val greenColor: Int
        get() = greenColorLazy.value
    private val redColor: Int
        get() = redColorLazy.value
    private val colorPrimary: Int
        get() = colorPrimaryLazy.value
    private val colorHint: Int
        get() = colorHintLazy.value
    private val draw12x12Drawable: Drawable?
        get() = draw12x12DrawableLazy.value
    /**
     * Open so a subclass can change the symbol highlight color; buildHighlightedComment reads the
     * color resource directly, so an override does not reach the comment.
     */
    open val ce35728: Int
        get() = highlightColorLazy.value

    private var onFollowClick: ((SymbolItemBean) -> Unit)? = null
    private var onItemClick: ((SymbolItemBean) -> Unit)? = null

    // Highlights the first case-insensitive match of the search key
    fun buildHighlightedComment(itemBean: SymbolItemBean): CharSequence {
        val comment = StringUtils.ifNull(itemBean.product.comment)
        if (!comment.lowercase(Locale.ROOT).contains(itemBean.searchKey.lowercase(Locale.ROOT))) {
            return comment
        }
        return SpannableString(comment).apply {
            // Both strings are lowercased with Locale.ROOT and the span covers searchKey.length
            // characters from the match found in the lowercased text; an empty key matches at
            // index 0 and gives an empty span.
            val start =
                comment.lowercase(Locale.ROOT).indexOf(itemBean.searchKey.lowercase(Locale.ROOT))
            setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.ce35728
                    )
                ),
                start, start + itemBean.searchKey.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
    }

    /**
     * Same case-insensitive highlight as buildHighlightedComment, applied to baseSymbol with the
     * ce35728 color. Example: baseSymbol "EURUSD" and key "usd" match at index 3, so characters 3
     * to 6, "USD", are colored.
     */
    fun buildHighlightedBaseSymbol(itemBean: SymbolItemBean): CharSequence {
        val product = itemBean.product
        if (!product.baseSymbol.lowercase(Locale.ROOT)
                .contains(itemBean.searchKey.lowercase(Locale.ROOT))
        ) {
            return product.baseSymbol
        }
        return SpannableString(product.baseSymbol).apply {
            val start = product.baseSymbol.lowercase(Locale.ROOT)
                .indexOf(itemBean.searchKey.lowercase(Locale.ROOT))
            setSpan(
                ForegroundColorSpan(ce35728),
                start, start + itemBean.searchKey.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
    }

    fun bind(itemBean: SymbolItemBean) {
        itemBean.product
        // Reading binding forces the lazy inflation before any part is bound.
        binding
        bindTitleAndComment(itemBean)
        bindRoseAndBid(itemBean)
        bindSelectionIcon(itemBean)
    }

    fun refreshTitle(itemBean: SymbolItemBean) {
        bindTitleAndComment(itemBean)
    }

    fun setOnFollowClick(onFollowClick: ((SymbolItemBean) -> Unit)?) {
        this.onFollowClick = onFollowClick
    }

    fun setOnItemClick(onItemClick: ((SymbolItemBean) -> Unit)?) {
        this.onItemClick = onItemClick
    }

    fun refreshRose(itemBean: SymbolItemBean) {
        bindRoseAndBid(itemBean)
    }

    fun refreshSelection(itemBean: SymbolItemBean) {
        bindSelectionIcon(itemBean)
    }

    fun bindSelectionIcon(itemBean: SymbolItemBean) {
        itemBean.product
        binding.apply {
            ivFavorite.setImageDrawable(
                if (itemBean.isSelected) {
                    bitmap2FavoriteDrawable
                } else {
                    draw12x12Drawable
                }
            )
            // Listeners are set again on every call and capture this itemBean, so a click always
            // reports the bean bound last. A logged-out user is sent to LoginActivity and
            // onFollowClick is not called.
            ViewClickUtils.clickNoRepeat(ivFavorite, block = {
                if (!UserSession.isLoggedIn()) {
                    val intent = Intent(context, LoginActivity::class.java)
                    context.startActivity(intent)
                    return@clickNoRepeat
                }
                onFollowClick?.invoke(itemBean)
            })
            ViewClickUtils.clickNoRepeat(root, block = {
                onItemClick?.invoke(itemBean)
            })
        }
    }

    fun bindTitleAndComment(itemBean: SymbolItemBean) {
        val product = itemBean.product
        binding.apply {
            tvSymbol.text = buildHighlightedBaseSymbol(itemBean)
            // The comment view is hidden for a null or empty comment, but its text is still set.
            tvComment.isVisible = !product.comment.isNullOrEmpty()
            tvComment.text = buildHighlightedComment(itemBean)
        }
    }

    fun bindRoseAndBid(itemBean: SymbolItemBean) {
        val product = itemBean.product

        binding.apply {
            // A preformatted bidUI wins; otherwise bid is formatted with the product's digits, and
            // the result may be "--", which the rose logic below checks for.
            var tempBidUI = product.bidUI
            if (tempBidUI.isEmpty()) {
                tempBidUI =
                    NumberFormatUtils.format(
                        product.bid,
                        product.digits,
                        true,
                        "--"
                    )
            }
            // Without a preformatted roseUI, the change shows "--" when closePrice reads as 0
            // through toFloatOrDefault or the bid is "--"; otherwise rose is formatted with 2
            // decimals.
            var tempRoseUI = product.roseUI
            if (tempRoseUI.isEmpty()) {
                tempRoseUI = if (NumberFormatUtils.toFloatOrDefault(product.closePrice) == 0f
                    || tempBidUI == "--"
                ) {
                    "--"
                } else {
                    NumberFormatUtils.format(
                        product.rose,
                        2,
                        true
                    )
                }
            }

            // The formatted zero change. A rose text equal to it, or "--", gets the neutral
            // primary color; otherwise the sign of product.rose picks green for positive and red
            // for zero or negative.
            val roseDefaultUI = NumberFormatUtils.format(0, 2, true)
            ViewClickUtils.updateTextColor(
                tvRose,
                if (tempRoseUI == "--" || tempRoseUI == roseDefaultUI) {
                    colorPrimary
                } else {
                    if (product.rose > 0) greenColor else redColor
                }
            )
            // A "%" is always appended, so "--" shows as "--%", and "+" is added only for a
            // positive rose whose text isn't the zero text; for example, if rose 1.5 formats as
            // "1.50", the row shows "+1.50%".
            ViewClickUtils.updateText(
                tvRose,
                if (product.rose > 0 && tempRoseUI != roseDefaultUI) "+$tempRoseUI%" else "$tempRoseUI%"
            )
            ViewClickUtils.updateText(tvBid, tempBidUI)
        }
    }
}
