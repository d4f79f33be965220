/*
 * Shows up to six recommended products in a two-column grid, all preselected, and lets the user
 * toggle each one. The colors and icons of the add buttons c and d show whether anything is
 * selected, and only one of the two buttons is visible at a time. showRecommendations builds a
 * fresh adapter from items made by ShareProductCopier.copy and attaches an ItemToggleListener.
 * That listener flips the tapped item's flag, redraws the cell and restyles the buttons. Tapping
 * either button passes the items that are selected at that moment to the add listener.
 */
package cn.com.torrovo.trade.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareProductData
import unnamed.DensityUtil
import unnamed.GridSpacingDecoration
import unnamed.ShareProductCopier
import unnamed.ThemeUtils
import unnamed.ViewClickUtils
import unnamed.WatchlistRecommendAdapter
import unnamed.WatchlistRecommendBinding

class WatchlistRecommendView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: WatchlistRecommendBinding by lazy {
        WatchlistRecommendBinding.inflate(LayoutInflater.from(context), this)
    }

    /**
     * Null until showRecommendations runs. Until then a button tap emits an empty list and
     * updateButtonState treats the grid as having nothing selected.
     */
    private var adapter: WatchlistRecommendAdapter? = null

    private var onAddButtonClickListener: ((ArrayList<ShareProductData>) -> Unit)? = null

    init {
        setupRecyclerView()
        bindClicks()
    }

    /**
     * Holds the same list that was handed to the adapter, so toggling list[i] changes the item
     * shown at position i.
     */
    private class ItemToggleListener(
        private val list: ArrayList<ShareProductData>,
        private val view: WatchlistRecommendView
    ) : WatchlistRecommendAdapter.OnItemClickListener {
        override fun onItemClick(i: Int) {
            list[i].isOptionSelected = !list[i].isOptionSelected
            // Only the tapped cell is redrawn; after that the button look is recomputed from all
            // items.
            view.adapter?.notifyItemChanged(i)
            view.updateButtonState()
        }
    }

    /**
     * Both buttons do the same thing; only one of them is visible, depending on isShowBlackBtn.
     */
    private fun bindClicks() {
        ViewClickUtils.clickNoRepeat(binding.c) {
            emitSelectedProducts()
        }
        ViewClickUtils.clickNoRepeat(binding.d) {
            emitSelectedProducts()
        }
    }

    private fun setupRecyclerView() {
        // Set up once in init, so repeated showRecommendations calls do not stack decorations. The
        // decoration gets the span count 2 and 12 dp in pixels for both spacing values.
        binding.b.layoutManager = GridLayoutManager(context, 2)
        binding.b.addItemDecoration(
            GridSpacingDecoration(
                2,
                DensityUtil.dp2px(12).toInt(),
                DensityUtil.dp2px(12).toInt()
            )
        )
    }

    private fun updateButtonState() {
        // True if at least one item is selected; a missing adapter or an empty list counts as
        // none.
        val selected = adapter?.items?.any { it.isOptionSelected } == true
        if (!selected) {
            // Applies one set of background, text colors and add icon when nothing is selected,
            // and the other set below when anything is.
            binding.c.setBackgroundResource(R.drawable.draw_shape_c1f1e1e1e_c1fffffff_r100)
            binding.c.setTextColor(ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff))
            binding.d.setTextColor(ThemeUtils.getAttrColor(context, R.attr.color_c731e1e1e_c61ffffff))
            binding.d.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.draw_bitmap2_add_ca2a6b1_c424a57, 0, 0, 0
            )
        } else {
            binding.c.setBackgroundResource(R.drawable.draw_shape_c1e1e1e_cebffffff_r100)
            binding.c.setTextColor(ThemeUtils.getAttrColor(context, R.attr.color_cebffffff_c1e1e1e))
            binding.d.setTextColor(ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff))
            binding.d.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.draw_bitmap2_add_c1e1e1e_cebffffff, 0, 0, 0
            )
        }
    }

    private fun emitSelectedProducts() {
        // Keeps the adapter's order. The listener is still called, with an empty list, when
        // nothing is selected.
        val result = ArrayList<ShareProductData>()
        adapter?.items?.forEach {
            if (it.isOptionSelected) {
                result.add(it)
            }
        }
        onAddButtonClickListener?.invoke(result)
    }

    fun setAddButtonListener(addButtonClickListener: (ArrayList<ShareProductData>) -> Unit) {
        onAddButtonClickListener = addButtonClickListener
    }

    fun showRecommendations(list: ArrayList<ShareProductData>, isShowBlackBtn: Boolean) {
        // Copies of at most six products, all preselected
        val newList = ArrayList(
            list.map { data -> ShareProductCopier.copy(data) }.take(6)
        )

        if (isShowBlackBtn) {
            binding.c.visibility = View.VISIBLE
            binding.d.visibility = View.GONE
        } else {
            binding.c.visibility = View.GONE
            binding.d.visibility = View.VISIBLE
        }

        // Preselecting everything means a non-empty list starts with the selected button look, and
        // an empty list starts with the none-selected look.
        newList.forEach {
            it.isOptionSelected = true
        }

        // Each call replaces the previous adapter and its toggle listener, so earlier selections
        // are dropped.
        adapter = WatchlistRecommendAdapter(context, newList)
        binding.b.adapter = adapter

        adapter?.setOnItemClickListener(ItemToggleListener(newList, this))
        updateButtonState()
    }
}
