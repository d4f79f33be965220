package unnamed

import android.view.View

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

    /** The condition changed. */
    fun update(checked: Boolean) {
        this.checked = checked
        refresh()
    }

    private fun refresh() {
        button?.isEnabled = checked
    }
}
