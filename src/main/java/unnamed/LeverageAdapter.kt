/*
 * Shows each string of leverages as one row inflated from item_option. The holder keeps only that
 * row's text view, and binding sets its text.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R

/** The rows of the leverage table shown in the unlimited-leverage tip, one line each. */
class LeverageAdapter(private val context: Context, private val leverages: List<String>) :
    RecyclerView.Adapter<LeverageAdapter.Holder>() {

    class Holder(val name: TextView) : RecyclerView.ViewHolder(name)

    override fun getItemCount(): Int = leverages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_option, parent, false)
        // Uses the tvName child when the layout has one; otherwise the root view must itself be
        // the TextView, or the cast throws.
        return Holder(view.findViewById<TextView>(R.id.tvName) ?: view as TextView)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = leverages[position]
    }
}
