/*
 * Opens the Signal Center and redraws its strategy counter so that the public-strategy count and
 * the maximum use different fonts. The companion's start and buildIntent put three extras that
 * StSignalCenterActivityMain reads back in onRestoreData, so the keys must stay identical in both
 * files. bindSummary lets the parent fill the whole header first. It then replaces only
 * tvStrategyCount's plain "count/max" text with a span-styled version.
 */
package cn.com.torrovo.signals.stsignal.center.activity

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.style.TypefaceSpan
import cn.com.torrovo.signals.stsignal.center.vm.StSignalCenterViewModel
import unnamed.ActivityStSignalCenterBinding
import unnamed.TypefaceUtils
import unnamed.applyDefaultFont

class StSignalCenterActivity : StSignalCenterActivityMain<ActivityStSignalCenterBinding, StSignalCenterViewModel>() {

    companion object {

        /**
         * Navigate into Signal Center. Does nothing if the context is null.
         * @param context  Context used to start Activity.
         * @param tabIndex Signal Center tabIndex.
         * @param strategiesFragTabIndex Strategies tabIndex.
         * @param isPublicTrading Is it published as a public trading strategy.
         */
        fun start(
            context: Context?,
            tabIndex: Int = 0,
            strategiesFragTabIndex: Int = 0,
            isPublicTrading: Boolean = false,
        ) {
            if (context == null) return
            // These extra keys must match the ones read in
            // StSignalCenterActivityMain.onRestoreData; if a name differs, the page silently falls
            // back to tab 0 and no dialog.
            Intent(context, StSignalCenterActivity::class.java).apply {
                putExtra("tabIndex", tabIndex)
                putExtra("strategiesFragTabIndex", strategiesFragTabIndex)
                putExtra("isPublicTrading", isPublicTrading)
            }.let { context.startActivity(it) }
        }

        /**
         * Build an Intent for Signal Center.
         * @param context Context used to build the Intent.
         * @param tabIndex Signal Center tabIndex.
         * @param strategiesFragTabIndex Strategies tabIndex.
         * @param isPublicTrading Is it published as a public trading strategy.
         */
        fun buildIntent(
            context: Context?,
            tabIndex: Int = 0,
            strategiesFragTabIndex: Int = 0,
            isPublicTrading: Boolean = false,
        ): Intent {
            // Builds the same three extras as start but hands the Intent back to the caller
            // instead of launching it.
            return Intent(context, StSignalCenterActivity::class.java).apply {
                putExtra("tabIndex", tabIndex)
                putExtra("strategiesFragTabIndex", strategiesFragTabIndex)
                putExtra("isPublicTrading", isPublicTrading)
            }
        }
    }

    override fun bindSummary() {
        // The parent runs first to set avatar, nickname, provider ID, copier count and a plain
        // "public/max" string, and to post its event; this override then overwrites only the
        // strategy count text.
        super.bindSummary()

        // With no summary yet, the parent has also returned early, so the view keeps whatever text
        // it had.
        val summary = viewModel.summaryLiveData.value
            ?: return

        binding.tvStrategyCount.applyDefaultFont()
        val rawText = SpannableStringBuilder().apply {
            val typeface = TypefaceUtils.getTypeface(this@StSignalCenterActivity)
            TypefaceUtils.preloadTypeface(this@StSignalCenterActivity)
            // A null count becomes "0", so the span below always covers at least one character;
            // e.g. count "3" and max "10" give "3/10" with the span over index 0 to 1.
            val publicStrategyCount = summary.publicStrategyCount ?: "0"
            append(publicStrategyCount)
            // The empty family name is not used for styling, because both state callbacks are
            // overridden to set the preloaded Typeface object directly on the paint.
            val span: TypefaceSpan = object : TypefaceSpan("") {
                private fun applyTypeface(paint: Paint, tf: Typeface) {
                    val oldStyle = paint.typeface?.style ?: 0
                    // The result is the styles the old paint asked for that tf cannot supply: old
                    // BOLD_ITALIC (3) with a NORMAL tf (0) gives 3, so bold and italic are both
                    // simulated, while a BOLD tf (1) gives 2, so only the skew is added.
                    val fake = oldStyle and tf.style.inv()
                    if (fake and Typeface.BOLD != 0) paint.isFakeBoldText = true
                    if (fake and Typeface.ITALIC != 0) paint.textSkewX = -0.25f
                    paint.typeface = tf
                }

                override fun updateDrawState(ds: TextPaint) {
                    // When TypefaceUtils returned no typeface, the paint is left untouched and the
                    // count renders in the view's own font.
                    typeface?.let { applyTypeface(ds, it) }
                }

                // Measuring has to use the same typeface as drawing, otherwise the text width is
                // computed for a different font than the one painted.
                override fun updateMeasureState(paint: TextPaint) {
                    typeface?.let { applyTypeface(paint, it) }
                }
            }
            // The exclusive-exclusive flag keeps the "/max" part appended right after the span
            // from picking up the custom typeface.
            setSpan(
                span,
                0,
                publicStrategyCount.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            append("/${summary.maxStrategyCount ?: "0"}")
        }
        // The built text is wrapped as an immutable SpannedString before it is handed to the
        // TextView.
        binding.tvStrategyCount.text = SpannedString(rawText)
    }

}
