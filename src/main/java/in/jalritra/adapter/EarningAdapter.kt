/*
 * Shows earning records in a RecyclerView, one row per record with its date, sales and charges
 * text. Each bind clears a row and then refills it from the list. Clicks go to the hosting
 * context, and the row's date is stored as a view tag under R.string.earning so the listener can
 * tell the rows apart. addEarningToList appends more records to the list this adapter was given,
 * then redraws.
 */
package `in`.jalritra.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import `in`.jalritra.R
import `in`.jalritra.pojo.EarningPojo
import kotlinx.android.synthetic.main.item_earnings.view.*

class EarningAdapter( private val list:MutableList<EarningPojo>) :
    RecyclerView.Adapter<EarningAdapter.ViewHolder>() {
    // Shared across all rows and only written on bind; the row colour follows the position, not
    // this flag.
    var check: Boolean = false
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_earnings, parent, false)
        return ViewHolder(view)
    }

    internal fun addEarningToList(list:List<EarningPojo>){
        this.list.addAll(list)
        // notifyDataSetChanged rebinds every visible row, not only the appended range.
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {


        fun clear() {
            itemView.tv_date.text = ""
            itemView.tv_sales.text = ""
            itemView.tv_charges.text = ""
        }

        fun onBind(position: Int) {
            val date=list[position].Date
            val sales=list[position].Sales
            val charges=list[position].Charges

            inflateData(date,sales, charges)
            setItemClickListener(date)
        }

        private fun setItemClickListener(date: String) {
            // The cast throws ClassCastException if the host context does not implement
            // View.OnClickListener; the listener is set again on every bind.
            itemView.rl_earn_item.setOnClickListener(itemView.context as View.OnClickListener)
            // The tag key is a string resource id, and the listener must read the date back with
            // the same key.
            itemView.rl_earn_item.setTag(R.string.earning, date)

        }

        private fun inflateData(date:String, sale: String, charges: String) {
            itemView.tv_date.text=date
            itemView.tv_sales.text=sale
            itemView.tv_charges.text=charges
            // Alternate the row background by position: even rows grey, odd rows white
            if (adapterPosition % 2 == 1) {
                itemView.rl_earn_item.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white));
                check = false;
            } else {
                itemView.rl_earn_item.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.grey_200));
                check = true;
            }
        }

    }

}
