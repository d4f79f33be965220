/*
 * Stacks one view per adapter item vertically and does not recycle them, so every adapter change
 * rebuilds all rows. Setting an adapter subscribes to its change notifications and populates the
 * rows. Touch-downs are intercepted only to hide the keyboard when they land outside the tracked
 * EditText, and the gesture is still passed on.
 */
package cn.com.torrovo.common.view.listcontainer

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import unnamed.ContainerAdapter
import unnamed.ContainerViewHolder

class ListContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private fun onAdapterChanged() {
        refresh()
    }

    private val viewHolders = mutableListOf<ContainerViewHolder>()
    val allViewHolders: List<ContainerViewHolder>
        get() = viewHolders.toList()
    /**
     * This is the first holder that returns a non-null editText, which is not necessarily the
     * field that has focus.
     */
    val focusEditText: EditText?
        get() = viewHolders.firstNotNullOfOrNull { it.editText() }

    val viewHolderCount: Int
        get() = viewHolders.size

    init {
        orientation = VERTICAL
    }

    var adapter: ContainerAdapter? = null
        set(value) {
            // Clearing runs while field still holds the old adapter, so that adapter's remove
            // callbacks see its own holders.
            field?.let { clearViewHolders() }
            field = value
            value?.setOnChangeListener(::onAdapterChanged)
            value?.let { populate() }
        }

    fun clearViewHolders() {
        val currentAdapter = adapter
        viewHolders.forEach { vh ->
            currentAdapter?.onBeforeRemove(vh)
            currentAdapter?.onAfterRemove(vh)
        }
        viewHolders.clear()
        removeAllViews()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            handleTouchOutside(ev)
        }
        return super.onInterceptTouchEvent(ev)
    }


    fun hideSoftInput(editText: EditText) {
        try {
            editText.clearFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(editText.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun handleTouchOutside(ev: MotionEvent) {
        val editText = focusEditText ?: return
        val rect = Rect()
        // The touch is ignored when the field has no visible area on screen.
        if (!editText.getGlobalVisibleRect(rect)) return
        if (!rect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
            hideSoftInput(editText)
        }
    }

    fun refresh() = populate()

    fun populate() {
        val currentAdapter = adapter ?: return
        clearViewHolders()
        val count = currentAdapter.itemCount()
        for (i in 0 until count) {
            val vh = currentAdapter.createViewHolder(this, currentAdapter.getItemType(i))
            vh.setPosition(i)
            // The item's toString becomes the default text, and bindViewHolder runs afterwards and
            // can override it.
            vh.setText(currentAdapter.getItem(i).toString())
            currentAdapter.bindViewHolder(vh, i)
            addView(vh.view())
            viewHolders.add(vh)
            currentAdapter.onViewHolderAttached(vh)
        }
    }


}
