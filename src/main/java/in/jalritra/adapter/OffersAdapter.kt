/*
 * Lists offers as cards, each showing a description and an amount followed by the Rs string.
 * Clicks on a card go to the host context, which must implement View.OnClickListener. The amount
 * is tagged under R.string.offer_amount so the listener can read it. addBanksToList appends offers
 * to the given list and redraws every row.
 */
package `in`.jalritra.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import `in`.jalritra.R
import `in`.jalritra.pojo.OffersRecordList
import kotlinx.android.synthetic.main.item_offers.view.*

class OffersAdapter( private val list:MutableList<OffersRecordList>) :
    RecyclerView.Adapter<OffersAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_offers, parent, false)
        return ViewHolder(view)
    }

    internal fun addBanksToList(list:List<OffersRecordList>){
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {


        fun clear() {
            itemView.tv_offer_desc.text=""
            itemView.tv_offers_amount.text=""
        }

        fun onBind(position: Int) {
            // Destructuring uses OffersRecordList's first two component functions, so their order
            // decides which value becomes desc and which becomes rs.
            val (desc, rs) = list[position]
            inflateData(desc,rs)
            itemView.card_offer.setOnClickListener(itemView.context as View.OnClickListener)
            // Only the amount is tagged; the listener gets no description from the view.
            itemView.card_offer.setTag(R.string.offer_amount,rs)

        }

        private fun inflateData(desc:String, rs: String) {
            // For example, rs "50" shows as "50", then a space, then the Rs string.
            itemView.tv_offers_amount.text=rs+" "+itemView.context.getString(R.string.Rs)
            itemView.tv_offer_desc.text=""+desc

        }

    }

}
