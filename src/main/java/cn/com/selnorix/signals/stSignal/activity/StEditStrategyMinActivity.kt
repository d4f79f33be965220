/*
 * Lets the user edit three copy-trading limits (minimum investment, lots and a lot multiple) and
 * hands the edited values back to the screen that launched it. Values arrive as string extras, are
 * read lazily and prefilled into the fields in initView, and are checked again by validateInputs
 * on each keystroke and on confirm. The keyboard and focus listeners only swap field backgrounds
 * between an idle and a focused style. A confirm that passes validation returns the trimmed field
 * text under the same keys it was launched with.
 */
package cn.com.selnorix.signals.stSignal.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseActivity
import com.blankj.utilcode.util.KeyboardUtils
import unnamed.ActivityProvider
import unnamed.ActivityStEditStrategyMinBinding
import unnamed.DrawableCompat
import unnamed.NumberUtils
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.ViewExtensions

class StEditStrategyMinActivity : BaseActivity() {

    companion object Launcher {
        /**
         * The three extra keys written here are the ones read by the lazy fields below and written
         * back in onSubmitClick, so a caller can use one set of keys both ways.
         */
        fun createIntent(
            context: Context,
            minInvestment: String?,
            lots: String?,
            multiples: String?
        ): Intent = Intent(context, StEditStrategyMinActivity::class.java).apply {
            putExtra("min_investment", minInvestment)
            putExtra("lots", lots)
            putExtra("multiples", multiples)
        }
    }

    private val binding: ActivityStEditStrategyMinBinding by lazy {
        ActivityStEditStrategyMinBinding.inflate(getLayoutInflater())
    }

    private val minInvestment: String? by lazy {
        getIntent().getStringExtra("min_investment")
    }

    private val lots: String? by lazy { getIntent().getStringExtra("lots") }

    private val multiples: String? by lazy { getIntent().getStringExtra("multiples") }

    // Lowest allowed investment, depending on the account currency
    private val minAmount: Int by lazy {
        when (UserSession.getCurrency()) {
            "HKD" -> 400
            "INR", "USC" -> 4000
            "JPY" -> 7000
            else -> 50
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.getRoot())
    }

    override fun initView() {
        super.initView()

        ViewExtensions.clickWithDebounce(binding.titleBar.ivBack) { onBackClick(it) }
        binding.titleBar.tvTitle.setText(getString(R.string.edit_threshold_for_copiers))

        binding.layoutContent.tvTips.setVisibility(View.GONE)
        binding.layoutContent.etMinInvestment.setHint(getString(R.string.min_dot) + " " + minAmount)
        binding.layoutContent.tvCurrency.setText(UserSession.getCurrency())

        // The fields show the parsed numbers rather than the raw extras; lots go through a Double,
        // so a whole number of lots shows with a decimal, e.g. 1.0. These setText calls run before
        // the text watchers are attached, so they do not recolour the confirm button.
        binding.layoutContent.etMinInvestment.setText(NumberUtils.parseInt(minInvestment).toString())
        binding.layoutContent.etLots.setText(NumberUtils.parseDouble(lots).toString())
        binding.layoutContent.etMultiples.setText(NumberUtils.parseInt(multiples).toString())

        // The listener is registered on ActivityProvider's current activity, not on this instance,
        // and forwards the keyboard state integer to onKeyboardStateChanged.
        KeyboardUtils.registerSoftInputChangedListener(ActivityProvider.getCurrentActivity()) { onKeyboardStateChanged(it) }
        binding.getRoot().getViewTreeObserver().addOnGlobalFocusChangeListener { _, newFocus ->
            onGlobalFocusChanged(newFocus)
        }

        // These bounds match the ranges validateInputs checks for lots and multiples.
        ViewExtensions.setInputRange(binding.layoutContent.etLots, 0.01, 100)
        ViewExtensions.setInputRange(binding.layoutContent.etMultiples, 1, 10)

        // Each of the three watchers re-runs validation without toasts, so the confirm button's
        // background follows the fields after every edit.
        binding.layoutContent.etMinInvestment.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                updateSubmitState()
            }
        })

        binding.layoutContent.etLots.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                updateSubmitState()
            }
        })

        binding.layoutContent.etMultiples.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                updateSubmitState()
            }
        })

        // The click is handled whatever the button's background, so onSubmitClick validates again
        // itself.
        binding.tvConfirm.setOnClickListener { view ->
            onSubmitClick(view)
        }
    }

    fun onBackClick(view: View?) {
        finish()
    }

    fun onKeyboardStateChanged(state: Int) {
        // State 0 is handled as the keyboard closing: focus moves to the root view so no field
        // stays focused, and all three fields go back to the idle style.
        if (state == 0) {
            binding.getRoot().requestFocus()
            resetFieldStyle(binding.layoutContent.etMinInvestment, isClearFocus = true)
            resetFieldStyle(binding.layoutContent.etLots, isClearFocus = true)
            resetFieldStyle(binding.layoutContent.etMultiples, isClearFocus = true)
        }
    }

    fun onGlobalFocusChanged(newFocus: View?) {
        // Every field is reset first, so at most one field keeps the focused style; focus moving
        // to any other view leaves all three idle.
        resetFieldStyle(binding.layoutContent.etMinInvestment)
        resetFieldStyle(binding.layoutContent.etLots)
        resetFieldStyle(binding.layoutContent.etMultiples)

        when (newFocus) {
            binding.layoutContent.etMinInvestment -> setFocusedStyle(binding.layoutContent.etMinInvestment)
            binding.layoutContent.etLots -> setFocusedStyle(binding.layoutContent.etLots)
            binding.layoutContent.etMultiples -> setFocusedStyle(binding.layoutContent.etMultiples)
        }
    }

    /**
     * isClearFocus defaults to false so the focus-change path restyles without clearing focus,
     * which would raise another focus change.
     */
    fun resetFieldStyle(editText: AppCompatEditText, isClearFocus: Boolean = false) {
        editText.setBackground(
            DrawableCompat.getDrawable(
                this@StEditStrategyMinActivity,
                R.drawable.draw_shape_stroke_c1f1d1d1d_c33ffffff_r10
            )
        )
        if (isClearFocus) {
            editText.clearFocus()
        }
    }

    fun setFocusedStyle(editText: AppCompatEditText) {
        editText.setBackground(
            DrawableCompat.getDrawable(
                this@StEditStrategyMinActivity,
                R.drawable.draw_shape_stroke_c1d1d1d_cccffffff_r10
            )
        )
    }

    private fun updateSubmitState() {
        // Shows one background when all three fields pass and another when any fails.
        if (validateInputs()) {
            binding.tvConfirm.setBackgroundResource(R.drawable.draw_shape_cd2fc61_r10)
        } else {
            binding.tvConfirm.setBackgroundResource(R.drawable.draw_shape_c733d3d3d_c61ffffff_r10)
        }
    }

    fun onSubmitClick(view: View?) {
        // On failure only the first failing field's toast is shown and the screen stays open.
        if (validateInputs(showToast = true)) {
            val result = Intent().apply {
                putExtra("min_investment", binding.layoutContent.etMinInvestment.getText()?.trim().toString())
                putExtra("lots", binding.layoutContent.etLots.getText()?.trim().toString())
                putExtra("multiples", binding.layoutContent.etMultiples.getText()?.trim().toString())
            }
            // The result intent repeats the launch keys; 6 is the result code the caller must
            // match.
            setResult(6, result)
            finish()
        }
    }

    fun validateInputs(showToast: Boolean = false): Boolean {
        // A null text counts as blank through the != false check, and the minimum investment is
        // only bounded from below, by minAmount.
        if (binding.layoutContent.etMinInvestment.getText()?.isBlank() != false ||
            !isInRange(
                StringUtils.normalizeNumber(binding.layoutContent.etMinInvestment.getText().toString()),
                minAmount.toDouble()
            )
        ) {
            if (showToast) {
                ToastUtils.show(
                    getString(R.string.the_minimum_investment_x, "$minAmount ${UserSession.getCurrency()}")
                )
            }
            return false
        }

        // The range is inclusive: "0.01" and "100" pass, "0.005" fails.
        if (binding.layoutContent.etLots.getText()?.isBlank() != false ||
            !isInRange(StringUtils.normalizeNumber(binding.layoutContent.etLots.getText().toString()), 0.01, 100)
        ) {
            if (showToast) {
                ToastUtils.show(getString(R.string.min_lots_per_1_100))
            }
            return false
        }

        // The check is on a double, so this method by itself accepts a value such as "2.5", while
        // "10.5" fails.
        if (binding.layoutContent.etMultiples.getText()?.isBlank() != false ||
            !isInRange(StringUtils.normalizeNumber(binding.layoutContent.etMultiples.getText().toString()), 1, 10)
        ) {
            if (showToast) {
                ToastUtils.show(getString(R.string.min_lots_multiple_1_10))
            }
            return false
        }

        return true
    }

    /**
     * With no max only the lower bound applies; otherwise both ends are inclusive. Any exception
     * thrown while parsing is caught and gives false.
     */
    fun isInRange(value: String?, min: Number, max: Number? = null): Boolean {
        return try {
            val d = NumberUtils.parseDouble(value)
            if (max == null) {
                d >= min.toDouble()
            } else {
                d in min.toDouble()..max.toDouble()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
