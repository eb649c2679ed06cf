/*
 * Shows top-up transfer history where a null entry in the list stands for a loading row with a
 * progress bar. getItemViewType maps null to VIEW_TYPE_LOADING and anything else to
 * VIEW_TYPE_ITEM. onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches
 * on the holder's class. Detail rows show member ID, name, amount, date and narration, with the
 * amount red when the factor is "Dr" and green otherwise. The adapter never adds or removes
 * entries itself.
 */
package `in`.jalritra.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import `in`.jalritra.R
import `in`.jalritra.pojo.TopupTransferHistoryDetail

/**
 * Elements are nullable because null marks the loading position.
 */
class TopupTransferHistoryAdapter(private val list:List<TopupTransferHistoryDetail?>) :RecyclerView.Adapter<RecyclerView.ViewHolder>(){

     private var VIEW_TYPE_ITEM = 0
    private val VIEW_TYPE_LOADING = 1

    override fun getItemCount(): Int = list.size

    /**
     * For example, [a, b, null] yields types 0, 0, 1, so only the last row becomes a spinner.
     */
    override fun getItemViewType(position: Int): Int {
        return if (list.get(position) == null) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The is checks smart-cast the holder, so each branch calls only that holder's own
        // methods.
        if (holder is ViewHolder) {
            holder.clear()
            holder.onBind(position)
        }else if (holder is LoadingViewHolder) {
            showLoadingView(holder, position)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any viewType other than VIEW_TYPE_ITEM, not only VIEW_TYPE_LOADING, gets the loading
        // layout.
        if (viewType == VIEW_TYPE_ITEM) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_topup_transfer_history, parent, false)

            return ViewHolder(view)

        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_loading, parent, false)
            return LoadingViewHolder(view)
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_trans_id).text = ""
            itemView.findViewById<TextView>(R.id.tv_trans_name).text = ""
            itemView.findViewById<TextView>(R.id.tv_trans_amount).text = ""
            itemView.findViewById<TextView>(R.id.tv_trans_date).text = ""
        }

        /**
         * The !! depends on getItemViewType: a detail holder is bound only at non-null positions.
         * If the list changes without a notify so that such a position now holds null, this
         * throws.
         */
        fun onBind(position: Int) = list[position]!!.let { data ->
            inflateData(
                data.Balance,
                data.Date,
                data.Factor,
                data.Memberid,
                data.Name,
                data.Narration,
                data.TopUpAmount,
                data.TransactionID
            )

        }

        private fun inflateData(
            balance: Double,
            date: String,
            factor: String,
            memberId: String,
            name: String,
            narration: String,
            topUpAmount: Double,
            transactionID: String
        ) {
            itemView.findViewById<TextView>(R.id.tv_trans_id).text = "Member ID: " + memberId
            itemView.findViewById<TextView>(R.id.tv_trans_name).text = "NAME : " + name
            // Amount uses Double's default text with "Rs." appended directly, e.g. 500.0 shows
            // "Amount : 500.0Rs.".
            itemView.findViewById<TextView>(R.id.tv_trans_amount).text = "Amount : " + topUpAmount+"Rs."
            itemView.findViewById<TextView>(R.id.tv_trans_date).text = "Date : " + date
            itemView.findViewById<TextView>(R.id.tv_narration).text = "Narration : " + narration

            // The match is exact and case-sensitive: only "Dr" turns red, while "dr", "Cr" or any
            // other text is green.
            if (factor.equals("Dr"))
            {
                itemView.findViewById<TextView>(R.id.tv_trans_amount).setTextColor(itemView.context.resources.getColor(R.color.red));

            }
            else{
                itemView.findViewById<TextView>(R.id.tv_trans_amount).setTextColor(itemView.context.resources.getColor(R.color.green));
            }


            }
    }



    /**
     * The body is empty, so the progress bar shows in whatever state item_loading gives it.
     */
    private fun showLoadingView(viewHolder: LoadingViewHolder, position: Int) {
//ProgressBar would be displayed
    }

    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The progress bar is looked up once when the holder is created, not on each bind.
         */
        internal var progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
    }
}
