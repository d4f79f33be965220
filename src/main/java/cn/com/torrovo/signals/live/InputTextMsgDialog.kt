package cn.com.torrovo.signals.live

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatDialog
import unnamed.DialogInputTextMsgBinding

/**
 * The chat input of the live and replay players: a text field at the bottom of the screen with
 * the keyboard open. Send (button or keyboard action) passes the text to the listener, clears the
 * field and closes the dialog.
 */
class InputTextMsgDialog private constructor(context: Context) : AppCompatDialog(context) {

    interface OnTextSendListener {
        fun onTextSend(msg: String?)
    }

    private val binding = DialogInputTextMsgBinding.inflate(layoutInflater)
    private var onTextSendListener: OnTextSendListener? = null

    fun setOnTextSendListener(listener: OnTextSendListener?) {
        onTextSendListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        binding.tvSend.setOnClickListener { sendText() }
        binding.etMessage.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendText()
                true
            } else {
                false
            }
        }
    }

    override fun onStart() {
        super.onStart()
        binding.etMessage.requestFocus()
    }

    private fun sendText() {
        onTextSendListener?.onTextSend(binding.etMessage.text?.toString())
        binding.etMessage.setText("")
        dismiss()
    }

    class Builder(private val context: Context) {
        fun build(): InputTextMsgDialog = InputTextMsgDialog(context)
    }
}
