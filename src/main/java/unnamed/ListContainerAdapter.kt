package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

// The adapter and view holder of ListContainer, a LinearLayout that shows a short list with all
// its rows at once (forms whose rows hold text fields, so nothing is recycled).

/** One row of a ListContainer. */
abstract class ContainerViewHolder(private val itemView: View) {

    /** The row's place in the list, set before it is bound. */
    var position: Int = -1
        private set

    fun setPosition(position: Int) {
        this.position = position
    }

    fun view(): View = itemView

    /** The text field of the row, if it has one; the container hides the keyboard for it. */
    open fun editText(): EditText? = null

    /** The view that shows the row's item as text; by default the row itself when it is a TextView. */
    open fun textView(): TextView? = itemView as? TextView

    /** Shows [text] (the item as text) in the row before it is bound. */
    open fun setText(text: String) {
        textView()?.text = text
    }
}

/** Supplies the rows of a ListContainer and tells it when they change. */
abstract class ContainerAdapter {

    private var onChangeListener: (() -> Unit)? = null

    fun setOnChangeListener(listener: (() -> Unit)?) {
        onChangeListener = listener
    }

    /** Rebuilds every row of the container that shows this adapter. */
    fun notifyDataSetChanged() {
        onChangeListener?.invoke()
    }

    abstract fun itemCount(): Int

    abstract fun getItem(position: Int): Any?

    open fun getItemType(position: Int): Int = 0

    abstract fun createViewHolder(parent: ViewGroup, viewType: Int): ContainerViewHolder

    abstract fun bindViewHolder(holder: ContainerViewHolder, position: Int)

    /** Called once the row is in the container's layout. */
    open fun onViewHolderAttached(holder: ContainerViewHolder) {}

    /** Called before a row is taken out of the container. */
    open fun onBeforeRemove(holder: ContainerViewHolder) {}

    /** Called after a row was taken out of the container. */
    open fun onAfterRemove(holder: ContainerViewHolder) {}
}
