/*
 * Shows plans in a plain list, one item_offers row per entry, with the amount, the description and
 * the validity. The list is read by position on every bind, and the adapter itself has no
 * filtering or click handling.
 */
package `in`.jalritra.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import `in`.jalritra.R
import `in`.jalritra.pojo.PlanDataPojo
import kotlinx.android.synthetic.main.item_offers.view.*

class PlansAdapter (private val list: MutableList<PlanDataPojo>): RecyclerView.Adapter<PlansAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows are recycled, so the three text fields are blanked before onBind fills them again.
        holder.clear()
        holder.onBind(position)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_offers, parent, false)

        return ViewHolder(view)
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun clear(){
            itemView.tv_offer_desc.text = ""
            itemView.tv_offers_amount.text = ""
            itemView.tv_validity.text = ""
        }
        fun onBind(position: Int){
            // Visibility is reset on every bind, so a recycled row whose validity view was hidden
            // elsewhere shows it again.
            itemView.tv_validity.visibility = View.VISIBLE
            val item = list[position]
            val amount = item.rs
            val desc = item.desc
            val validity = item.validity
            val lastupdate = item.last_update
            inflateData(desc,lastupdate,amount,validity)

        }


        /**
         * The validity gets a fixed label, so "28 days" is shown as "Validity : 28 days"; the
         * amount and description are shown as given.
         */
        private fun inflateData( desc : String, lastUpdate : String, rs : String,validity : String) {

            itemView.tv_offers_amount.text = "" + rs
            itemView.tv_offer_desc.text = "" + desc
            itemView.tv_validity.text = "Validity : " + validity

        }
    }
}
