/*
 * Lists wallet transactions, where a null entry in transactionList stands for a loading row.
 * getItemViewType picks the row kind by null check, onCreateViewHolder inflates
 * item_recharge_history or item_loading to match, and onBindViewHolder fills only transaction
 * rows. A transaction row shows the ID, date, narration and status, the amount in green for
 * credits or red otherwise, the wallet balance, and a previous balance worked out from both.
 */
package `in`.jalritra.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import `in`.jalritra.R
import `in`.jalritra.pojo.RechargeHistoryData
import kotlinx.android.synthetic.main.item_recharge_history.view.*

class RechargeHistoryAdapter(private val transactionList: MutableList<RechargeHistoryData?>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var VIEW_TYPE_ITEM = 0
    private val VIEW_TYPE_LOADING = 1





    override fun getItemViewType(position: Int): Int {
        // Given [a, b, null], rows 0 and 1 are transactions and row 2 uses the loading layout.
        return if (transactionList[position] == null) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A holder's class follows its view type, so the type check sends each row to the matching
        // fill path.
        if (holder is ViewHolder) {
            holder.clear()
            holder.onBind(position)
        } else if (holder is LoadingViewHolder) {
            showLoadingView(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_ITEM) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_recharge_history, parent, false)
            return ViewHolder(
                view
            )
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            return LoadingViewHolder(view)
        }
    }




    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var progressBar: ProgressBar
        init {
            progressBar =
                itemView.findViewById<ProgressBar>(R.id.progressBar)
        }
    }

    private fun showLoadingView(viewHolder: LoadingViewHolder, position: Int) {
        // ProgressBar would be displayed
    }

    override fun getItemCount(): Int {
        return transactionList.size

    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun clear(){
            itemView.tv_txn_id.text = ""
            itemView.tv_txn_date.text = ""
            itemView.tv_txn_amount.text = ""
            itemView.tv_txn_date.text = ""
            itemView.tv_txn_narration.text = ""
        }
        fun onBind(position: Int){

            val item = transactionList[position]
            // The !! holds because this holder is created only for the item view type, which
            // getItemViewType gives only to non-null entries.
            val amount = item!!.Amount
            val balance = item.Balance
            val date = item.Date
            val narration = item.Narration
            val transID = item.TransID
            val transactionStatus = item.TransactionStatus
            val userid = item.Userid
            val status = item.Status


            inflateData(amount,balance,date,narration,transID,transactionStatus,userid,status,position)

        }


        private fun inflateData( Amount: Double, balance: Double, date: String,
                                 narration: String, transID: String, transactionStatus: String,
                                 userid: String, status: String,position:Int) {

            itemView.tv_txn_id.text = "TxnId : " + transID
            itemView.tv_txn_date.text = "Date : " + date
            itemView.tv_txn_narration.text = "Detail : " + narration

            // Only the exact string "Cr" counts as a credit; any other value, including "cr",
            // takes the red debit branch.
            if (transactionStatus.equals("Cr")) {
                itemView.tv_txn_amount.text = "+ " +itemView.context.getString(R.string.Rs)  + " " + Amount + " Rs."
                itemView.tv_txn_amount.setTextColor(itemView.context.resources.getColor(R.color.green))
                // A credit added Amount, so it is taken off again: Balance 150.0 with Amount 50.0
                // shows "Prev Balance : 100.0Rs.".
                itemView.tv_prev_balance.text = "Prev Balance : " + (balance - Amount) + "Rs."
            } else {
                itemView.tv_txn_amount.text = itemView.context.getString(R.string.Rs) + " " + Amount + " Rs."
                itemView.tv_txn_amount.setTextColor(itemView.context.resources.getColor(R.color.red))
                // A debit took Amount away, so it is added back: Balance 150.0 with Amount 50.0
                // shows "Prev Balance : 200.0Rs.".
                itemView.tv_prev_balance.text = "Prev Balance : " + (balance + Amount) + "Rs."

            }
            // The Doubles are joined into the text as they are, so 150 prints as "150.0", without
            // rounding or currency formatting.
            itemView.tv_wallet_bal.text = "Wallet Balance : " + balance + " Rs."

            itemView.tv_status.text = "Status : " + status


        }
    }



}
