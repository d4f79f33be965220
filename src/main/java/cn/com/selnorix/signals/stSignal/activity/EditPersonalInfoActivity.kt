/*
 * Lets the user edit one free-text field that is prefilled from launch extras, and hands the
 * trimmed text back to the caller. createIntent packs title, hint, description and the check flag
 * into extras, and the lazy properties read them back once the intent exists. initData fills the
 * views, while initListeners wires the clicks, a 2000-character counter and border styling that
 * follows focus. Submitting sets result code 5 with a "description" extra. Back finishes directly,
 * or asks first when the trimmed text is non-empty and differs from the original.
 */
package cn.com.selnorix.signals.stSignal.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import com.blankj.utilcode.util.KeyboardUtils
import unnamed.ActivityEditPersonalInfoBinding
import unnamed.ActivityProvider
import unnamed.getDrawableCompat

class EditPersonalInfoActivity : BaseActivity() {

    /**
     * Falls back to the edit-bio string when no "title" extra was supplied; lazy, so the intent is
     * only read after the activity has one.
     */
    val pageTitle: String by lazy {
        intent.getStringExtra("title") ?: getString(R.string.edit_bio)
    }

    val hintText: String? by lazy {
        intent.getStringExtra("hint")
    }

    /**
     * When true, text that is empty after trimming cannot be submitted, and the submit button gets
     * the greyed background.
     */
    val needCheck: Boolean by lazy {
        intent.getBooleanExtra("isNeedCheck", false)
    }

    /**
     * Original text passed in; onClick also compares against it to decide whether leaving needs
     * confirmation.
     */
    val description: String? by lazy {
        intent.getStringExtra("description")
    }

    /**
     * Lazy, so setContentView in onCreate and every later access share one inflated binding.
     */
    val binding: ActivityEditPersonalInfoBinding by lazy {
        ActivityEditPersonalInfoBinding.inflate(layoutInflater)
    }

    /**
     * These extra keys must match the ones the lazy properties read.
     */
    companion object Launcher {
        fun createIntent(
            context: Context,
            title: String? = null,
            hint: String? = null,
            needCheck: Boolean = false,
            description: String? = null
        ): Intent {
            return Intent(context, EditPersonalInfoActivity::class.java).also {
                it.putExtra("title", title)
                it.putExtra("hint", hint)
                it.putExtra("description", description)
                it.putExtra("isNeedCheck", needCheck)
            }
        }
    }


    fun setStrokeNormal(text: AppCompatEditText) {
        text.background = this.getDrawableCompat(R.drawable.draw_shape_stroke_c1d1d1d_cccffffff_r10)
    }

    /**
     * Gives the field its unfocused border; clearFocus also drops focus, which the keyboard-hidden
     * listener relies on.
     */
    fun setStrokeFocusOut(text: AppCompatEditText, clearFocus: Boolean = false) {
        text.background = this.getDrawableCompat(R.drawable.draw_shape_stroke_c1f1d1d1d_c33ffffff_r10)
        if (clearFocus) {
            text.clearFocus()
        }
    }

    fun showLeaveDialog() {
        GenericDialog.Builder()
            .setTitle("${getString(R.string.leave_this_page)}?")
            .setTitleTextColor(ContextCompat.getColor(this, R.color.cd2fc61))
            .setDetailString(getString(R.string.changes_you_made_be_saved))
            .setLeftButtonString(getString(R.string.stay))
            .setRightButtonString(getString(R.string.leave))
            .setRightClick { finish() }
            .show(this)
    }

    /**
     * Trims before returning, so leading and trailing whitespace never reaches the caller; the
     * result code is 5 rather than RESULT_OK.
     */
    fun submitResult() {
        val result = Intent()
        var desc = binding.etContent.text?.trim().toString()
        result.putExtra("description", desc)
        setResult(5, result)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun initListeners() {
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.tvSubmit.setOnClickListener(this)
        binding.etContent.requestFocus()
        // Consumes only the Done action, which hides the keyboard; other actions return false and
        // get default handling.
        binding.etContent.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideSoftInput(this)
            } else {
                return@setOnEditorActionListener false
            }
            return@setOnEditorActionListener true
        }
        binding.etContent.addTextChangedListener(object : TextWatcher {

            // Trimmed length capped at 2000. onTextChanged updates it, afterTextChanged shows it,
            // and beforeTextChanged shows the previous value.
            var currentLength = 0

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                binding.tvCount.text = "${currentLength}/2000"
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Length is measured on the trimmed text, so "  ab  " counts as 2.
                val textStr: CharSequence? = binding.etContent.text?.trim()

                // Only the background changes here; the submit click checks the field itself.
                if (needCheck && TextUtils.isEmpty(textStr)) {
                    //置灰
                    binding.tvSubmit.setBackgroundResource(R.drawable.draw_shape_c661d1d1d_c99ffffff_r10)
                } else {
                    binding.tvSubmit.setBackgroundResource(R.drawable.draw_shape_cd2fc61_r10)
                }

                // Past 2000 trimmed characters the counter is pinned at 2000 and the field stays
                // editable so the text can be shortened.
                if ((textStr?.length ?: 0) <= 2000) {
                    currentLength = textStr?.length ?: 0
                    binding.etContent.isEnabled = true
                } else {
                    currentLength = 2000
                    binding.etContent.isEnabled = true
                }
            }

            override fun afterTextChanged(editable: Editable?) {
                binding.tvCount.text = "${currentLength}/2000"
            }

        })
        // When the keyboard height drops to 0, focus moves to the root and the field takes the
        // unfocused border with focus cleared.
        KeyboardUtils.registerSoftInputChangedListener(ActivityProvider.topActivity(), object : KeyboardUtils.OnSoftInputChangedListener {
            override fun onSoftInputChanged(height: Int) {
                if (height == 0) {
                    binding.root.requestFocus()
                    setStrokeFocusOut(binding.etContent, true)
                }
            }
        })
        // On every focus change the unfocused border is applied first, then the normal border is
        // restored only if the field itself gained focus.
        binding.root.viewTreeObserver.addOnGlobalFocusChangeListener { oldFocus, newFocus ->
            setStrokeFocusOut(binding.etContent)
            if (newFocus == binding.etContent) {
                setStrokeNormal(binding.etContent)
            }
        }
    }

    override fun initData() {
        super.initData()
        binding.layoutTitle.tvTitle.text = pageTitle
        // Initial counter uses the untrimmed description length, or 0 when there is none.
        binding.tvCount.text = "${description?.length ?: 0}/2000"
        hintText?.apply {
            binding.etContent.hint = this
        }
        binding.etContent.setText(description)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        val text = binding.etContent.text?.trim().toString()
        when (v?.id) {
            R.id.ivLeft -> {
                // With description "hi", clearing the field finishes without a dialog, while
                // typing "hello" shows the leave dialog.
                if (!TextUtils.isEmpty(text) && text != description) {
                    showLeaveDialog()
                } else {
                    finish()
                }

            }
            R.id.tvSubmit -> {
                // With needCheck off, even empty text is submitted.
                if (!(needCheck && TextUtils.isEmpty(text))) {
                    submitResult()
                }
            }
        }
    }

}
