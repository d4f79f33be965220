package cn.com.torrovo.signals.stsignal.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import cn.com.torrovo.R
import cn.com.torrovo.common.base.activity.BaseActivity
import cn.com.torrovo.common.view.dialog.GenericDialog
import unnamed.ActivityEditPersonalInfoBinding

/**
 * Edits one free text of the signal profile (the bio, or a strategy description) of up to 2000
 * characters. Submit returns the trimmed text as "description" with result code 5; leaving with
 * changed text asks first.
 */
class EditPersonalInfoActivity : BaseActivity() {

    val pageTitle: String by lazy {
        // Falls back to the bio title when no title is passed.
        intent.getStringExtra("title") ?: getString(R.string.edit_bio)
    }

    val hintText: String? by lazy { intent.getStringExtra("hint") }

    val needCheck: Boolean by lazy { intent.getBooleanExtra("isNeedCheck", false) }

    val description: String? by lazy { intent.getStringExtra("description") }

    val binding: ActivityEditPersonalInfoBinding by lazy {
        ActivityEditPersonalInfoBinding.inflate(layoutInflater)
    }

    companion object Launcher {
        private const val MAX_LENGTH = 2000

        fun createIntent(
            context: Context,
            title: String? = null,
            hint: String? = null,
            needCheck: Boolean = false,
            description: String? = null
        ): Intent {
            // These extra keys must match the ones read by the lazy properties above.
            return Intent(context, EditPersonalInfoActivity::class.java).also {
                it.putExtra("title", title)
                it.putExtra("hint", hint)
                it.putExtra("description", description)
                it.putExtra("isNeedCheck", needCheck)
            }
        }

        /** The bio editor, opened with the current sign text. */
        fun getEditIntent(context: Context, signContent: String?): Intent =
            createIntent(context, description = signContent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    private fun showLeaveDialog() {
        GenericDialog.Builder()
            .setTitle("${getString(R.string.leave_this_page)}?")
            .setDetailString(getString(R.string.changes_you_made_be_saved))
            .setOneButton(true)
            .setOneButtonString(getString(R.string.leave))
            .setOneButtonClick { finish() }
            .show(this)
    }

    private fun submitResult() {
        val result = Intent()
        result.putExtra("description", binding.etContent.text?.trim().toString())
        // Callers check for result code 5, not RESULT_OK, to read the "description" extra.
        setResult(5, result)
        finish()
    }

    private fun hideSoftInput() {
        (getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(binding.etContent.windowToken, 0)
    }

    override fun initListener() {
        super.initListener()
        binding.ivLeft.setOnClickListener {
            val text = binding.etContent.text?.trim().toString()
            // Asks before leaving only when the text is non-empty and differs from the start.
            if (!TextUtils.isEmpty(text) && text != description) showLeaveDialog() else finish()
        }
        binding.tvSubmit.setOnClickListener {
            if (needCheck && binding.etContent.text?.trim().isNullOrEmpty()) return@setOnClickListener
            submitResult()
        }
        binding.etContent.requestFocus()
        binding.etContent.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideSoftInput()
                true
            } else {
                false
            }
        }
        binding.etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(editable: Editable?) {
                val length = editable?.trim()?.length ?: 0
                // Past the limit the counter stays at the limit and the text is cut to it.
                if (length > MAX_LENGTH) {
                    editable?.delete(MAX_LENGTH, editable.length)
                }
                binding.tvCount.text = "${length.coerceAtMost(MAX_LENGTH)}/$MAX_LENGTH"
                binding.tvSubmit.isEnabled = !needCheck || length > 0
            }
        })
    }

    override fun initData() {
        super.initData()
        binding.tvTitle.text = pageTitle
        binding.tvCount.text = "${description?.length ?: 0}/$MAX_LENGTH"
        hintText?.let { binding.etContent.hint = it }
        binding.etContent.setText(description)
    }
}
