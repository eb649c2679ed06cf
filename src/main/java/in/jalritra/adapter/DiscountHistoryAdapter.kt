/*
 * Lists discount structure entries in a RecyclerView, with one card per entry showing the operator
 * name and the discount text. Each bind clears both views and then fills them from the entry at
 * the bound position. addHistoryToList appends to the list passed to the constructor and redraws
 * every row.
 */
package `in`.jalritra.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import `in`.jalritra.R
import `in`.jalritra.pojo.DiscountStructurePojo

class DiscountHistoryAdapter(private val list: MutableList<DiscountStructurePojo>) : RecyclerView.Adapter<DiscountHistoryAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_discount_structure, parent, false)
        return ViewHolder(view)
    }

    /**
     * Existing entries are kept and repeats are not filtered, so the same data passed twice shows
     * twice.
     */
    internal fun addHistoryToList(list: List<DiscountStructurePojo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_operator_name).text = ""
            itemView.findViewById<TextView>(R.id.tv_discount_structure).text = ""
        }

        fun onBind(position: Int) {
            inflateData(list[position].operatorName, list[position].discount)
        }

        /**
         * Values are assigned directly, so a null name or discount leaves that view empty.
         */
        private fun inflateData(operator: String?, discount: String?) {
            itemView.findViewById<TextView>(R.id.tv_operator_name).text = operator
            itemView.findViewById<TextView>(R.id.tv_discount_structure).text = discount
        }
    }
}
