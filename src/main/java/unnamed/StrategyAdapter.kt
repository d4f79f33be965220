/*
 * Binds StrategyBean items into a strategy list row: avatar, name, a state-dependent second line,
 * an action label, an expandable intro, ROI, copier count, risk level and profit share. The second
 * line and the action label both depend on the login state and then on pendingApplyApproval and
 * followerStatus. When the intro text expands, the owner is notified through the listener it set.
 * Subclasses supply the high-risk color, which is used both for risk levels 7 to 10 and for
 * negative ROI.
 */
package unnamed

import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.common.view.expandabletextview.ExpandableTextView
import cn.com.torrovo.data.strategy.StrategyBean
import com.brand.config.R.mipmap
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.imageview.ShapeableImageView

abstract class StrategyAdapter : BaseListAdapter<StrategyBean>(R.layout.item_st_signal_strategy_list) {

    private val accentColor by lazy { getAccentColor() }
    /**
     * Defaults to a no-op, so binding can invoke it before any listener has been set.
     */
    private var expandListener: ((position: Int, comments: String) -> Unit) = { _, _ -> }

    /**
     * A later call replaces the earlier listener; only one is held.
     */
    fun setExpandListener(listener: (position: Int, comments: String) -> Unit) {
        expandListener = listener
    }

    /**
     * Delegates so subclasses can override the open bindStrategy instead.
     */
    override fun convert(holder: BaseViewHolder, item: StrategyBean) {
        bindStrategy(holder, item)
    }

    open fun bindStrategy(holder: BaseViewHolder, bean: StrategyBean) {
        // 头像
        val ivAvatar: ShapeableImageView = holder.getView(R.id.ivAvatar)
        ImageLoader.loadImage(context, bean.avatar, ivAvatar, mipmap.ic_launcher)

        // 昵称
        holder.setText(R.id.tvNick, bean.strategyName)

        // 第2行左侧：登录后按状态显示日期或 Strategy ID，未登录显示 Strategy ID
        val line2Text = if (UserSession.isLoggedIn()) {
            // Pending approval is checked first, so a bean that is both pending and following
            // shows the applied date.
            if (bean.pendingApplyApproval) {
                // 待审核申请
                val ts = bean.appliedDate?.toLongOrNull() ?: 0L
                // A missing or non-numeric appliedDate becomes 0L before formatting.
                context.getString(R.string.applied_on_x, DateFormatter.format(ts, "dd/MM/yyyy"))
            } else if (bean.followerStatus == true) {
                // 正在跟单中
                val ts = bean.copyDate?.toLongOrNull() ?: 0L
                // followerStatus is a nullable Boolean; "== true" treats null as not following.
                context.getString(R.string.copying_since_x, DateFormatter.format(ts, "dd/MM/yyyy"))
            } else {
                // 其他状态：显示 Strategy ID
                val raw = "${context.getString(R.string.strategy_id)}：${bean.strategyNo}"
                // The label and strategyNo are joined with a full-width colon, which is also the
                // separator passed to formatSymbol.
                SymbolTextHelper.formatSymbol(raw, "：")
            }
        } else {
            // A logged-out user always gets the same Strategy ID text as the logged-in fallback
            // branch.
            val raw = "${context.getString(R.string.strategy_id)}：${bean.strategyNo}"
            SymbolTextHelper.formatSymbol(raw, "：")
        }

        holder.setText(R.id.tvStrategyId, line2Text)

        // 动作按钮（登录+跟单/待审核 → Manage，否则 → View）
        val actionText = if (!UserSession.isLoggedIn()) {
            context.getString(R.string.view)
        } else {
            // Manage is shown in exactly the two logged-in states whose second line shows a date.
            if (bean.followerStatus == true || bean.pendingApplyApproval) {
                context.getString(R.string.manage)
            } else {
                context.getString(R.string.view)
            }
        }
        holder.setText(R.id.tvAction, actionText)

        // 介绍（可展开）
        val tvIntro: ExpandableTextView = holder.getView(R.id.tvIntro)
        // orEmpty turns null into an empty string, so isNotBlank hides both null and
        // whitespace-only intros.
        val comments = bean.comments.orEmpty()
        if (comments.isNotBlank()) {
            // Visibility is set on both branches because recycled holders may carry GONE from an
            // earlier item.
            tvIntro.visibility = View.VISIBLE
            tvIntro.setContent(comments)
            // The listener is reassigned on every bind, so it refers to the current bean.
            tvIntro.setOnExpandStatusListener({ status ->
                if (status == ExpandStatus.STATUS_EXPAND) {
                    // layoutPosition is read when the expand happens, not when the row is bound.
                    expandListener.invoke(holder.layoutPosition, StringUtils.ifNull(bean.comments))
                }
            }, false)
        } else {
            tvIntro.visibility = View.GONE
        }

        // ROI 百分比（正 #00C79C，零用明黑色/明白色，负用高风险色）
        val roiRaw = NumberFormatUtils.format(bean.returnRate ?: "0")
        // The color comes from the formatted text parsed back to a number, not directly from
        // returnRate; a null returnRate is formatted as "0".
        holder.setText(R.id.tvRoi, "${roiRaw}%")
            .setTextColor(R.id.tvRoi, colorForReturnRate(NumberFormatUtils.toDoubleOrDefault(roiRaw)))

        // 跟随人数
        holder.setText(R.id.tvCopiers, "${bean.copiers}")

        // Risk Level 数字（按风险等级着色）
        holder
           .setText(R.id.tvRisk, "${bean.riskLevel}")
           .setTextColorRes(
               R.id.tvRisk,
               when (bean.riskLevel) {
                   "4", "5", "6" -> R.color.cff8e5c
                   "7", "8", "9", "10" -> getHighRiskColor()
                   else -> R.color.c00c79c
               }
           )

        // 跟单盈利占比 + %
        val profitSharing = NumberFormatUtils.format(StringUtils.ifNull(bean.profitShareRatio), 0)
        holder.setText(R.id.tvProfitSharing, "${profitSharing}%")
    }

    @JvmName("accentColorRes")
    private fun getAccentColor(): Int = R.color.ce35728
    /**
     * Must return a color resource id, because it goes both to setTextColorRes for risk levels "7"
     * to "10" and through ContextCompat.getColor for negative ROI. Risk values other than "4" to
     * "10", including null, are shown in green.
     */
    abstract fun getHighRiskColor(): Int

    /**
     * 正用绿，零用明黑/明白，负用高风险色
     */
    private fun colorForReturnRate(roi: Double): Int {
        // Chosen by sign: 12.5 is green, 0.0 (and -0.0, which compares equal) uses the theme
        // color, and -3.0 uses the high-risk color.
        return when {
            roi > 0 -> ContextCompat.getColor(context, R.color.c00c79c)
            // The zero case is resolved from a theme attribute, so its color follows the current
            // theme.
            roi == 0.0 -> ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff)
            else -> ContextCompat.getColor(context, getHighRiskColor()) // 负值使用高风险色
        }
    }
}
