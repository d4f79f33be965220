/*
 * An adapter for the alphabetical index drawn beside the country list. updateLetters replaces its
 * entries and redraws all rows. Each row's height is set so that 27 rows fill the screen height
 * minus the status bar and 100dp. Row 0 is blank, and every other row shows its letter after a
 * leading space. setSelectedLetter records the current letter, which decides the text color at
 * bind time, and taps report the row position to the listener.
 */
package cn.com.torrovo.page.common.selectArea

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.account.SelectCountryNumberObj
import unnamed.DensityUtil
import unnamed.ThemeUtils

class NavLetterAdapter(private val context: Context, private val listener: OnLetterClickListener) : RecyclerView.Adapter<NavLetterAdapter.NavLetterViewHolder>() {
    private val aList = arrayListOf<SelectCountryNumberObj>()
    /**
     * While this is empty, no letter row can match, because row 0's text is empty and every other
     * row's text begins with a space.
     */
    private var selectedLetter = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavLetterViewHolder {
        return NavLetterViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_nav_letter, parent, false)
        )
    }

    override fun onBindViewHolder(holder: NavLetterViewHolder, position: Int) {
        bindLetterView(holder, position)
    }

    override fun getItemCount(): Int {
        return aList.size
    }


    class NavLetterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    private fun bindLetterView(holder: NavLetterViewHolder, position: Int) {
        val textView = holder.itemView.findViewById<TextView>(R.id.tvNavLetterRoot)
        val params = textView.layoutParams
        val i = DensityUtil.dp2px(100).toInt()
        /**
         * The height uses integer division: with a 2000px screen, 300px for 100dp and a 75px
         * status bar, each row is (2000 - 300 - 75) / 27 = 60px.
         */
        val itemHeight =
            (DensityUtil.getScreenHeight() - i - DensityUtil.getStatusBarHeight(context)) / (28 - 1)
        params.height = itemHeight

        textView.layoutParams = params

        /**
         * Only rows after the first clear their compound drawables.
         */
        if (position == 0) {
            textView.text = ""
        } else {
            val letter = aList.getOrNull(position)?.letterName ?: ""
            textView.text = " $letter"
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }

        /**
         * The selected letter is given the same leading space as the row text so the two can be
         * compared directly.
         */
        if (textView.text == " $selectedLetter") {
            textView.setTextColor(context.resources.getColor(R.color.ce35728))
        } else {
            textView.setTextColor(ThemeUtils.getAttrColor(context, R.attr.color_ca61e1e1e_c99ffffff))
        }

        textView.setOnClickListener {
            listener.onLetterSelected(position)
        }
    }

    fun updateLetters(letters: List<SelectCountryNumberObj>?) {
        aList.clear()
        if (!letters.isNullOrEmpty()) {
            aList.addAll(letters)
        }
        notifyDataSetChanged()
    }


    fun setSelectedLetter(letter: String) {
        // Same letter returns early to avoid a redundant refresh. Otherwise each row holding the
        // new or previous letter is redrawn together with one row on each side.
        if (letter == selectedLetter) return
        val oldLetter = selectedLetter
        selectedLetter = letter
        aList.forEachIndexed { i, item ->
            if (item.letterName == selectedLetter || (oldLetter.isNotEmpty() && item.letterName == oldLetter)) {
                notifyItemRangeChanged((i-1),3)
            }
        }

    }

    interface OnLetterClickListener {
        fun onLetterSelected(position: Int)
    }
}
