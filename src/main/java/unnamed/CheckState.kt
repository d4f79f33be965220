package unnamed

import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged

/**
 * Ties a confirm button to a condition (an agreement ticked, a file chosen): the button is enabled
 * only while the condition holds, and its action runs only then.
 */
class CheckState {

    private var checked = false
    private var button: View? = null
    private var action: (() -> Unit)? = null

    /** Sets the condition as it stands when the page is built. */
    fun initState(checked: Boolean): CheckState {
        this.checked = checked
        refresh()
        return this
    }

    fun bindButton(button: View): CheckState {
        this.button = button
        button.setOnClickListener { if (checked) action?.invoke() }
        refresh()
        return this
    }

    /** The button's action. */
    fun onClick(action: () -> Unit): CheckState {
        this.action = action
        return this
    }

    private var watched: List<Pair<TextView, TextWatcher>> = emptyList()

    /** Ties the condition to [views]: it holds while every text field among them has text. */
    fun check(views: List<View>): CheckState {
        watched.forEach { (field, watcher) -> field.removeTextChangedListener(watcher) }
        val fields = views.filterIsInstance<TextView>()
        watched = fields.map { field ->
            field to field.doAfterTextChanged { update(fields.all { !it.text.isNullOrBlank() }) }
        }
        update(fields.all { !it.text.isNullOrBlank() })
        return this
    }

    /** The button's action, run only while every field checked has text. */
    fun onAllValid(action: () -> Unit): CheckState = onClick(action)

    /** The condition changed. */
    fun update(checked: Boolean) {
        this.checked = checked
        refresh()
    }

    private fun refresh() {
        button?.isEnabled = checked
    }
}
