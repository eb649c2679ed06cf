/*
 * Lists top-up history entries, each with a date and a charge, on alternating row backgrounds. The
 * adapter is backed by the mutable list passed in, and addEarningToList appends further entries to
 * that same list before rebinding every row. Each bind blanks the two text fields, writes the
 * entry's date and charges, and picks a background from the row's adapter position. Because both
 * colour branches always run, a recycled row never keeps the background of its previous position.
 */
package `in`.jalritra.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import `in`.jalritra.R
import `in`.jalritra.pojo.EarningPojo

/**
 * Entries are appended to this list in place, so it must be mutable.
 */
class TopupHistoryAdapter(private val list: MutableList<EarningPojo>) : RecyclerView.Adapter<TopupHistoryAdapter.ViewHolder>() {

    var isBackground = false

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear();
        holder.onBind(position);
    }

    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_topup, parent, false)

        return ViewHolder(view)
    }

    /**
     * Appends after the existing entries in order with no duplicate check, so the same page passed
     * twice shows twice. An empty list still triggers a full rebind.
     */
    internal fun addEarningToList(list: List<EarningPojo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Only the text is cleared here, because inflateData always sets the background in one
         * branch or the other.
         */
        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_date).text = ""
            itemView.findViewById<TextView>(R.id.tv_charges).text = ""
        }

        /**
         * The position argument selects the data, while the background choice below reads
         * adapterPosition.
         */
        fun onBind(position: Int) = list[position].let { data ->
            inflateData(data.Date, data.Charges)

        }

        private fun inflateData(
            date: String,
            charges: String
        ) {

            itemView.findViewById<TextView>(R.id.tv_date).text = date
            itemView.findViewById<TextView>(R.id.tv_charges).text = charges

            // Rows alternate by position: even rows grey_200, odd rows white. The flag only
            // records the colour last set.
            if (adapterPosition % 2 == 1) {
                // Both branches must set a colour: a recycled view keeps its old background, so a
                // row first shown at position 3 (white) and reused at position 4 would stay white
                // without the else branch.
                itemView.findViewById<RelativeLayout>(R.id.rl_earn_item)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.white
                        )
                    )
                isBackground = true

            } else {
                itemView.findViewById<RelativeLayout>(R.id.rl_earn_item)
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.grey_200
                        )
                    )
                isBackground = false
            }

        }
    }


}
