/*
 * Lets the user edit a nickname and returns the trimmed value to whoever launched the screen.
 * Callers build the launch intent with createIntent. The title, nickname and max_count extras are
 * read lazily, first in initView. Each text change restyles the confirm button and updates the
 * count label. Confirming requires at least four characters and a pass from isValidNickname before
 * the value goes back with result code 1. A soft-input listener clears the field's focus, and
 * touches go through hideKeyboardOnTouchOutside.
 */
package cn.com.torrovo.signals.stsignal.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View

import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.common.view.ClearAndHideEditText
import cn.com.torrovo.util.KeyboardUtil

import unnamed.ActivityEditNicknameBinding
import unnamed.EmailValidator
import unnamed.NumberFormatUtils
import unnamed.StringUtils
import unnamed.ThemeUtils
import unnamed.ToastUtils

class EditNicknameActivity : BaseMvvmBindingActivity<ActivityEditNicknameBinding>() {

    /**
     * maxCount travels as a String defaulting to "100". A null title falls back to
     * R.string.edit_nickname when read, but a null nickname stays null.
     */
    companion object IntentFactory {
        fun createIntent(
            context: Context,
            title: String? = null,
            nickname: String? = null,
            maxCount: String? = "100"
        ): Intent {
            val intent = Intent(context, EditNicknameActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("nickname", nickname)
            intent.putExtra("max_count", maxCount)
            return intent
        }
    }

    /**
     * These are lazy because the activity's intent can only be read after the activity is created,
     * not while its fields are initialised.
     */
    private val title by lazy {
        readTitle()
    }
    val nickname by lazy {
        readNickname()
    }
    val maxCount by lazy {
        readMaxCount()
    }

    /**
     * 读取传入的标题：当前页标题，默认使用 R.string.edit_nickname
     */
    private fun readTitle() = intent.getStringExtra("title") ?: this.getString(R.string.edit_nickname)

    /**
     * 读取传入的昵称
     */
    private fun readNickname() = intent.getStringExtra("nickname")

    /**
     * 读取传入的最大可输入字符：昵称最大允许的字符数量，默认是100
     */
    private fun readMaxCount() = StringUtils.ifNull(intent.getStringExtra("max_count"), "100")

    override fun initView() {
        binding.titleBar.setTitle(title)
        nickname?.let { binding.etNickname.setText(it) }
        binding.etNickname.setHint(this.getString(R.string.enter_4_x_characters, maxCount))
        // This runs before the text listener is attached, because the setText above fires no
        // callback, so the button and count would otherwise not reflect a prefilled nickname.
        updateNicknameState(StringUtils.ifNull(nickname))
        // With maxCount "100", typing stops at 100 characters, the same limit the count label
        // shows.
        val maxSize = NumberFormatUtils.toIntOrDefault(maxCount)
        binding.etNickname.setFilter(InputFilter.LengthFilter(maxSize))
        binding.etNickname.setTextChangedAction(::onTextChanged)
        binding.btnConfirm.setOnClickListener(::onConfirmClicked)
        KeyboardUtil.registerSoftInputChangedListener(this, ::onFocusChanged)
    }

    private fun onTextChanged(c: Editable?) {
        updateNicknameState(c.toString())
    }

    private fun onConfirmClicked(v: View) {
        // Four is a fixed minimum matching updateNicknameState. For example, "abc" shows the hint
        // text as a toast and returns.
        if (binding.etNickname.getText().length < 4) {
            ToastUtils.showToast(this.getString(R.string.enter_4_x_characters, maxCount))
            return
        }
        if (!EmailValidator.isValidNickname(binding.etNickname.getText())) {
            ToastUtils.showToast(this.getString(R.string.please_enter_letter_number_and_spaces_only))
            return
        }
        submitNickname()
    }

    /**
     * 根据输入更新确认按钮样式和页面上的字数显示文本
     */
    fun updateNicknameState(nn: String?) {
        // Only the appearance changes here, and the button stays clickable. onConfirmClicked
        // repeats the length check on its own.
        if (nn != null && nn.length >= 4) {
            binding.btnConfirm.setBackgroundResource(R.drawable.draw_shape_c1e1e1e_cebffffff_r100)
            binding.btnConfirm.setTextColor(ThemeUtils.getAttrColor(this, R.attr.color_cebffffff_c1e1e1e))
        } else {
            binding.btnConfirm.setBackgroundResource(R.drawable.draw_shape_c1f1e1e1e_c1fffffff_r100)
            binding.btnConfirm.setTextColor(ThemeUtils.getAttrColor(this, R.attr.color_c731e1e1e_c61ffffff))
        }
        // For example, "abcd" with maxCount "100" shows 4/100. A null input leaves the label as it
        // was.
        nn?.let {
            binding.tvCount.text = "${it.length}/${maxCount}"
        }
    }

    private fun onFocusChanged(isClear: Int) {
        // Only the value 0 moves focus to the root and clears the field's focus. Other values do
        // nothing.
        if (isClear == 0) {
            binding.root.requestFocus()
            clearEditFocus(binding.etNickname, true)
        }
    }

    fun clearEditFocus(editText: ClearAndHideEditText, isClear: Boolean) {
        if (isClear) {
            editText.clearFocus()
        }
    }

    fun submitNickname() {
        val result = Intent()
        // The trim drops leading and trailing characters up to and including space. Text that
        // passed both checks but trims to empty sets no result and leaves the screen open.
        val nickname = binding.etNickname.getText().trim { it <= ' ' }
        if (!TextUtils.isEmpty(nickname)) {
            result.putExtra("nickname", nickname)
            // Callers must look for result code 1, not RESULT_OK (-1), and read the value under
            // "nickname".
            setResult(1, result)
            finish()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch goes through the helper before normal dispatch, and children still receive
        // it.
        KeyboardUtil.hideKeyboardOnTouchOutside(this, binding.root, ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * This is reached only for touches no view consumed, which dispatchTouchEvent has already
     * passed to the same helper.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        KeyboardUtil.hideKeyboardOnTouchOutside(this, binding.root, event)
        return super.onTouchEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The window is passed to KeyboardUtil.release after the base class finishes its own
        // teardown.
        KeyboardUtil.release(window)
    }
}
