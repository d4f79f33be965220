package unnamed

import android.widget.TextView
import androidx.lifecycle.LifecycleOwner

/**
 * The two actions of a text view of a page: a tap is the primary action (the view becomes the
 * selected one), a long press the secondary one. Both are ignored once [owner] is destroyed.
 */
open class TextViewActionHelper(protected val view: TextView, private val owner: LifecycleOwner) {

    init {
        view.setOnClickListener { if (isActive()) onPrimaryAction() }
        view.setOnLongClickListener {
            if (isActive()) onSecondaryAction()
            true
        }
    }

    private fun isActive(): Boolean =
        owner.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.CREATED)

    open fun onPrimaryAction() {
        view.isSelected = true
    }

    open fun onSecondaryAction() {
        view.isSelected = false
    }
}
