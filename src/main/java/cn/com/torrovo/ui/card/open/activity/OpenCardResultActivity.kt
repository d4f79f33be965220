/*
 * Shows the result screen after a card application or upgrade is submitted. It reads the current
 * card level, the upgrade card level and an optional card cover from the intent into the view
 * model. refreshPermissionList fills a grid of permission items under a shared header and picks
 * the apply layout when the upgrade level is empty, or the upgrade layout otherwise. It runs again
 * whenever cardDataListLiveData emits. On the upgrade path the next button asks the view model
 * where to go, and the answer arrives through poaSumsubJumpLiveData. Scrolling the list fades in
 * the title bar background.
 */
package cn.com.torrovo.ui.card.open.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.card.CardCoverBean
import cn.com.torrovo.data.kyc.KycExitDataBean
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.user.sumsub.SumsubPromptActivity
import cn.com.torrovo.ui.card.kyc.activity.KycPoaVerificationActivity
import cn.com.torrovo.ui.card.open.vm.OpenCardResultViewModel

import unnamed.ActivityStack
import unnamed.ApplyCardBinding
import unnamed.DensityUtil
import org.greenrobot.eventbus.EventBus
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import unnamed.KycExitDialogHelper
import unnamed.LogUtil
import unnamed.OpenCardResultBinding
import unnamed.PermissionAdapter
import unnamed.ThemeUtils
import unnamed.ThemeHelper
import unnamed.Tracker

class OpenCardResultActivity : BaseMvvmActivity<OpenCardResultBinding, OpenCardResultViewModel>() {

    companion object {

        /**
         * Token：申请卡成功页面
         */
        fun start(
            context: Context,
            currentCardLevel: String,
            upgradeCardLevel: String,
            cardBean: CardCoverBean? = null
        ) {
            // The three values go in under fixed keys that onRestoreData reads back; cardBean may
            // be null, in which case initData2 asks the view model to request card data.
            val intent = Intent(context, OpenCardResultActivity::class.java).apply {
                putExtras(
                    bundleOf(
                        "key_current_card_level" to currentCardLevel,
                        "key_upgrade_card_level" to upgradeCardLevel,
                        "key_open_card_data" to cardBean
                    )
                )
            }
            context.startActivity(intent)
        }

    }

    /**
     * Theme attribute color used by buildHighlightedText to mark the card name inside the
     * verification prompt text.
     */
    private val attrTextColor by lazy {
        ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cffffff)
    }

    /**
     * Fixed color that applyTextGradient uses instead of a gradient when the light theme is
     * active.
     */
    private val textColor by lazy {
        ContextCompat.getColor(this, R.color.c1e1e1e)
    }

    /**
     * Gradient for titles when the upgrade target level is "3"; upgradeGradientColors below serves
     * every other non-empty upgrade level.
     */
    val gradientColors by lazy {
        intArrayOf(
            getColor(R.color.cffcb77),
            getColor(R.color.cffffff)
        )
    }

    val upgradeGradientColors by lazy {
        intArrayOf(
            getColor(R.color.cb6bdcf),
            getColor(R.color.cffffff)
        )
    }

    /**
     * Inflated against the recycler view without attaching it; the adapter adds it as its header,
     * and both setup methods edit its views in place.
     */
    val headerBinding by lazy {
        ApplyCardBinding.inflate(layoutInflater, binding.recyclerView, false)
    }

    /**
     * Spacing of 24 dp converted to pixels, used on the upgrade layout; smallDecoration uses 12 dp
     * for the apply layout.
     */
    val largeDecoration by lazy {
        GridSpacingItemDecoration(
            2,
            DensityUtil.dp2px(24).toInt(),
            false
        )
    }

    val smallDecoration by lazy {
        GridSpacingItemDecoration(
            2,
            DensityUtil.dp2px(12).toInt(),
            false
        )
    }

    val adapter by lazy {
        PermissionAdapter().apply {
            addHeaderView(headerBinding.root, orientation = LinearLayout.VERTICAL)
        }
    }

    /**
     * Starts at two columns; refreshPermissionList sets one column when the list holds one item or
     * none.
     */
    val layoutManager by lazy {
        androidx.recyclerview.widget.GridLayoutManager(this, 2)
    }

    /**
     * Missing extras become empty strings, so an empty upgradeCardLevel selects the apply flow
     * everywhere in this screen; initPermissionData receives the card bean even when it is null.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        viewModel.currentCardLevel = intent.getStringExtra("key_current_card_level") ?: ""
        viewModel.upgradeCardLevel = intent.getStringExtra("key_upgrade_card_level") ?: ""
        val cardBean = intent.getParcelableExtra<CardCoverBean>("key_open_card_data")
        viewModel.initPermissionData(cardBean)
        val cardLevel = viewModel.currentCardLevel
        val upCardLevel = viewModel.upgradeCardLevel
        LogUtil.log(
            "OpenCardResultActivity",
            "cardBean:$cardBean, cardLevel:$cardLevel, upCardLevel:$upCardLevel"
        )
    }

    override fun initView() {
        // The help icon opens the help center, and the start back icon is hidden.
        binding.titleBar.setEndIconClickListener {
            openActivity(HelpCenterActivity::class.java)
        }.setStartBackIconVisible(false)

        binding.tvMaybeLater.apply {
            // The builder starts empty, so start is 0 and the underline covers the whole string;
            // wrapping in SpannedString yields an immutable copy.
            text = SpannableStringBuilder().apply {
                    val span = UnderlineSpan()
                    val start = length
                    append(getString(R.string.maybe_later))
                    val end = length
                    setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }.let(::SpannedString)
        }

        binding.recyclerView.apply {
            layoutManager = this@OpenCardResultActivity.layoutManager
            adapter = this@OpenCardResultActivity.adapter
        }

        // First fill from whatever initPermissionData produced; later fills come from the
        // cardDataListLiveData observer.
        refreshPermissionList()
    }

    /**
     * Token：刷新权限列表
     */
    fun refreshPermissionList() {
        adapter.setList(viewModel.permissionDataList)
        // Example: three items give two columns, while a single item gets one column so it spans
        // the full width.
        layoutManager.spanCount = if (viewModel.permissionDataList.size > 1) 2 else 1
        // Every refresh reapplies the header layout, so both setup methods are written to run
        // repeatedly.
        if (viewModel.upgradeCardLevel.isEmpty()) {
            setupApplyCardView()
        } else {
            setupUpgradeView()
        }
    }

    override fun onInitListener() {
        viewModel.cardDataListLiveData.observe(this) {
            refreshPermissionList()
        }

        // Receives the result of requestPoaSumsubJump, which only the next button triggers on the
        // upgrade path.
        viewModel.poaSumsubJumpLiveData.observe(this) {
            LogUtil.log("OpenCardResultActivity", "\u5224\u65ad\u662f\u5426\u8df3\u8f6cpoa sumsub: $it")
            if (it) {
                // For current level "3" the content is built here with the black diamond card name
                // highlighted and an empty second part; other levels take both parts from
                // KycExitDialogHelper.
                val result = if (viewModel.currentCardLevel == "3") {
                    Triple(
                        getString(R.string.applying_for_new_card),
                        getString(
                            R.string.complete_the_address_the_x,
                            getString(R.string.black_diamond_card)
                        ).buildHighlightedText(getString(R.string.black_diamond_card)),
                        ""
                    )
                } else {
                    val content = KycExitDialogHelper.getApplyCardText(
                        this,
                        viewModel.cardCoverBean?.originalBean,
                        attrTextColor
                    )
                    Triple(
                        getString(R.string.applying_for_new_card),
                        content.first,
                        content.second
                    )
                }
                // The prompt is marked as an upgrade and not POI; its level comes from
                // cardCoverBean and is null when no card data has loaded.
                SumsubPromptActivity.start(
                    this, "3", null, KycExitDataBean(
                        (viewModel.cardCoverBean?.level),
                        isPoi = false,
                        isUpgrade = true,
                        title = result.first,
                        content1 = result.second,
                        content2 = result.third
                    )
                )
            } else {
                // When the flag is false, opens address verification with the current level and a
                // fixed source marker, then finishes this screen; the prompt branch above leaves
                // it open.
                KycPoaVerificationActivity.startActivity(
                    this,
                    cardLevel = viewModel.currentCardLevel,
                    fromPage = "from_page_lite_open_card",
                    cardBean = viewModel.cardCoverBean?.originalBean
                )
                finish()
            }
        }
    }

    /**
     * Token：处理申请卡提交成功页面
     */
    fun setupApplyCardView() {
        // Removing before adding keeps repeated refreshes from stacking the same decoration and
        // doubling the spacing.
        binding.recyclerView.removeItemDecoration(smallDecoration)
        binding.recyclerView.addItemDecoration(smallDecoration)
        // The apply flow offers one confirm button, so the secondary link is hidden.
        binding.tvMaybeLater.visibility = View.GONE
        binding.tvNext.text = getString(R.string.confirm)

        // Token：设置引用Text
        headerBinding.tvExploreBenefits.text = getString(R.string.explore_card_benefits)

        // Token：更新应用通行日
        updateApplyDaysText()
    }

    /**
     * Token：处理升级成功页面
     */
    fun setupUpgradeView() {
        binding.recyclerView.removeItemDecoration(largeDecoration)
        binding.recyclerView.addItemDecoration(largeDecoration)
        binding.tvNext.text = getString(R.string.upgrade_limit)
        binding.tvMaybeLater.visibility = View.VISIBLE

        // The header's upgrade panel is shown here, and layoutApplyOnly is hidden further down.
        headerBinding.layoutUpgrade.root.visibility = View.VISIBLE
        // Token：设置引用Text
        headerBinding.tvExploreBenefits.text = getString(R.string.explore_card_benefits)

        // Level "3" gets the gold-toned background, title, card image and gradientColors; any
        // other non-empty level gets the lighter set.
        if (viewModel.upgradeCardLevel == "3") {
            with(headerBinding.layoutUpgrade) {
                root.setBackgroundResource(
                    R.drawable.shape_rect_gradient_start_c1affcb77_end_transparent_tr10_tl10
                )
                tvTitle.text = getString(R.string.upgrade_to_black_diamond_card)
                tvDesc.text = getString(R.string.you_can_continue_diamond_card)
                tvCardType.text = "VIP Virtual"
                ivCard.setImageResource(com.brand.config.R.drawable.img_card_main_vip_no_shadow)
                // Called after the text is set, since applyTextGradient measures the current text
                // to size its shader.
                applyTextGradient(tvTitle, gradientColors)
            }

            binding.tvNext.setBackgroundResource(R.drawable.draw_shape_rect_gradient_start_c1e1e1e_cffcb77_end_c1e1e1e_cffffff_r100)
            applyTextGradient(headerBinding.tvExploreBenefits, gradientColors)
        } else {
            with(headerBinding.layoutUpgrade) {
                root.setBackgroundResource(
                    R.drawable.shape_rect_gradient_start_c1aa8b4f8_end_transparent_tr10_tl10
                    )
                tvTitle.text = getString(R.string.upgrade_limit)
                tvDesc.text = getString(R.string.you_can_continue_security_protection)
                tvCardType.text = "Virtual"
                ivCard.setImageResource(com.brand.config.R.drawable.img_card_main_lite_no_shadow)
                applyTextGradient(tvTitle, upgradeGradientColors)
            }

            binding.tvNext.setBackgroundResource(R.drawable.draw_shape_rect_gradient_start_c1e1e1e_cb6bdcf_end_c1e1e1e_cffffff_r100)
            applyTextGradient(headerBinding.tvExploreBenefits, upgradeGradientColors)
        }

        headerBinding.layoutApplyOnly.visibility = View.GONE
        // Token：更新应用通行日
        updateApplyDaysText()
    }

    /**
     * Token：应用过渡渐变效果
     */
    private fun applyTextGradient(
        tv: TextView,
        colorArray: IntArray,
        positions: FloatArray? = null,
    ) {
        // In the light theme no gradient is built and the fixed color from textColor is used
        // instead.
        if (ThemeHelper.isLightTheme()) {
            tv.setTextColor(textColor)
            return
        }
        // The gradient runs across the measured text width, so its colors go from the first glyph
        // to the last; CLAMP holds the end color past that width, and null positions spread the
        // colors evenly.
        val textLength = tv.paint.measureText(tv.text.toString())
        LogUtil.log("OpenCardResultActivity", "textLength:$textLength")
        val shader = LinearGradient(
            0f,
            0f,
            textLength,
            0f,
            colorArray,
            positions,
            Shader.TileMode.CLAMP
        )
        tv.paint.shader = shader
        tv.invalidate() // 触发重绘
    }

    /**
     * Token：更新标题栏透明度
     */
    private fun updateTitleBarAlpha(scrollY: Int) {
        // Example: scrollY 150 gives fraction 0.5 and alpha 127; at 300 or beyond alpha stays at
        // 255. The color is white in the light theme and black otherwise.
        val alphaFraction = (scrollY.toFloat() / 300).coerceAtMost(1f)
        val alpha = (alphaFraction * 255).toInt()
        val color = if (ThemeHelper.isLightTheme()) {
            Color.argb(alpha, 255, 255, 255)
        } else {
            Color.argb(alpha, 0, 0, 0)
        }

        LogUtil.log("OpenCardResultActivity", "updateTitleBarAlpha scrollY:$scrollY, alpha:$alpha")
        binding.titleBar.setBackgroundColor(color)
    }

    override fun initData2() {

        // Posts a success event tagged with this screen's name each time initData2 runs.
        EventBus.getDefault()
            .post(DataEvent("notice_card_success", Pair("OpenCardResultActivity", "")))

        // Without a card bean from the intent, the card list is fetched; its result reaches
        // refreshPermissionList through cardDataListLiveData.
        if (viewModel.cardCoverBean == null) {
            viewModel.requestCardListData()
        }
        // Token：申请卡结果页面浏览
        val type = when {
            (viewModel.currentCardLevel == "3"
                    && viewModel.upgradeCardLevel.isEmpty()) -> {
                "3"
            }
            else -> "2"
        }
        // The card type is "3" only for a level "3" application without an upgrade; every upgrade
        // and every other level reports "2".
        Tracker.track(
            "CardApplySubmitSuccessPage_View",
            "card_type" to Tracker.cardTypeOf(type)
        )
    }

    override fun onAfterInit() {
        binding.tvNext.setOnClickListener {
            // The upgrade path waits for the view model's answer, while the apply path closes
            // OpenCardActivity from the stack and then this screen.
            if (viewModel.upgradeCardLevel.isNotEmpty()) {
                viewModel.requestPoaSumsubJump()
            } else {
                ActivityStack.getInstance().finishActivity(OpenCardActivity::class.java)
                finish()
            }
        }

        // Only visible on the upgrade layout; it closes both screens without starting
        // verification.
        binding.tvMaybeLater.setOnClickListener {
            ActivityStack.getInstance().finishActivity(OpenCardActivity::class.java)
            finish()
        }

        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Token：获取Recyclerview偏移量
                val scrollY = recyclerView.computeVerticalScrollOffset()
                // Uses the total scroll offset rather than dy, so the alpha follows the absolute
                // position of the list.
                updateTitleBarAlpha(scrollY)
            }
        })
    }

    /**
     * Returns true to enable the base class's back handling for this screen.
     */
    override fun enableBackHandler(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the scroll listener so it no longer drives updateTitleBarAlpha after
        // destruction.
        binding.recyclerView.clearOnScrollListeners()
    }

    /**
     * 更新申请时间文本显示
     */
    fun updateApplyDaysText() {
        val currentLevel = viewModel.currentCardLevel
        val upgradeCardLevel = viewModel.upgradeCardLevel
        // The same rule as the tracking type: the black diamond name only for a level "3"
        // application without an upgrade, the platinum name otherwise.
        val cardName = if (currentLevel == "3" && upgradeCardLevel.isEmpty()) {
            getString(R.string.black_diamond_card)
        } else {
            getString(R.string.platinum_card)
        }
        // The day count "7" is passed as a format argument and searched for again below to color
        // it.
        val applyDaysText = getString(R.string.the_x_application_business_days, cardName, "7")
        val spannable = SpannableString(applyDaysText)

        // 获取当前文本颜色
        val spanColor = ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cffffff)

        // 为高亮文本创建颜色跨度
        val highlightStart = applyDaysText.indexOf(cardName)
        // The end index is exclusive, so the span covers exactly the characters of cardName
        // starting at highlightStart.
        val highlightEnd = highlightStart + cardName.length
        // Index of the first "7" in the formatted text; the second span below colors just that one
        // character.
        val numberIndex = applyDaysText.indexOf("7")

        // 设置高亮颜色为当前文本颜色
        spannable.setSpan(
            ForegroundColorSpan(spanColor),
            highlightStart,
            highlightEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannable.setSpan(
            ForegroundColorSpan(spanColor),
            numberIndex,
            numberIndex + 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The header shows the result, with both the card name and the day count in the theme text
        // color.
        headerBinding.tvApplyDays.text = spannable
    }

    /**
     * 构建高亮文本
     */
    private fun String.buildHighlightedText(subStr: String): SpannedString {
        // Returns the receiver with the first occurrence of subStr in the theme color; the rest
        // keeps its default color.
        val content = this
        val spannable = SpannableStringBuilder().apply {
            append(content)

            val span = ForegroundColorSpan(attrTextColor)
            val start = content.indexOf(subStr)
            // When subStr is absent, the text is returned with no span at all.
            if (start >= 0) {
                val end = start + subStr.length
                setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        return SpannedString(spannable)
    }

}
