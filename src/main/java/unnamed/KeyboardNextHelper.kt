package unnamed

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

/**
 * The keyboard's action key of a form: "Next" moves from one field to the following one, "Done"
 * on the last field submits the form as its submit button would (only while that is enabled); a tap
 * on the submit button submits it.
 */
class KeyboardNextHelper {

    private var inputViews: List<TextView> = emptyList()
    private var submitView: View? = null
    private var onSubmit: (() -> Unit)? = null

    fun setInputViews(views: List<TextView>): KeyboardNextHelper {
        inputViews = views.toList()
        inputViews.forEachIndexed { index, view ->
            val last = index == inputViews.lastIndex
            view.imeOptions = if (last) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
            view.setOnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_NEXT -> {
                        inputViews.getOrNull(index + 1)?.requestFocus()
                        true
                    }
                    EditorInfo.IME_ACTION_DONE -> {
                        if (submitView?.isEnabled != false) onSubmit?.invoke()
                        false
                    }
                    else -> false
                }
            }
        }
        return this
    }

    fun setSubmitView(view: View): KeyboardNextHelper {
        submitView = view
        view.setOnClickListener { onSubmit?.invoke() }
        return this
    }

    fun setOnSubmitListener(listener: () -> Unit): KeyboardNextHelper {
        onSubmit = listener
        return this
    }
}
