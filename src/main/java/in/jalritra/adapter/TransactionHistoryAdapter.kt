/*
 * Shows transaction records in a RecyclerView. Each row gets the mobile number, transaction id,
 * date and time, amount, status text, an operator icon and status icons chosen from the status and
 * dispute status. onBindViewHolder first resets the recycled row through clear(), then fills it
 * from the list item through onBind(). addHistoryToList appends further records and redraws every
 * row. Tapping a row's complaint icon opens a ComplaintDialog for that row's transaction id and
 * mobile number, so ctx must be an AppCompatActivity whenever that icon can be tapped.
 */
package `in`.jalritra.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import `in`.jalritra.R
import `in`.jalritra.pojo.TransactionHistoryList
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.extension.loadImage
import `in`.jalritra.dialog.ComplaintDialog

/**
 * The adapter mutates the list it is given, so the caller's list also grows when records are
 * appended.
 */
class TransactionHistoryAdapter(
    val ctx: Context?,
    private val list: MutableList<TransactionHistoryList>
) :
    RecyclerView.Adapter<TransactionHistoryAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows are recycled, so the old row's text, operator icon and status icons are cleared
        // before binding the new one.
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater.inflate(R.layout.item_trans_history, parent, false))
    }

    /**
     * Appends rather than replaces, with no check for duplicates; notifyDataSetChanged rebinds all
     * rows instead of only the inserted range.
     */
    internal fun addHistoryToList(list: List<TransactionHistoryList>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * tv_status is not reset here because inflateData sets it on every bind.
         */
        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_no).text = ""
            itemView.findViewById<TextView>(R.id.tv_txn_id).text = ""
            itemView.findViewById<TextView>(R.id.tv_time).text = ""
            itemView.findViewById<TextView>(R.id.tv_amount).text = ""
            itemView.findViewById<ImageView>(R.id.iv_operator_icon).setImageDrawable(null)
            itemView.findViewById<ImageView>(R.id.iv_success).setVisibility(View.GONE)
            itemView.findViewById<ImageView>(R.id.iv_alert).setVisibility(View.GONE)
            itemView.findViewById<ImageView>(R.id.iv_complaint).setVisibility(View.GONE)
            itemView.findViewById<ImageView>(R.id.iv_complaint_success).setVisibility(View.GONE)
        }

        fun onBind(position: Int) {
            // The item's fields are passed by position, so their order must match the inflateData
            // parameters.
            list[position].run {
                inflateData(
                    Date,
                    DisputeRemark,
                    DisputeStatus,
                    MobileNo,
                    Operator,
                    RechargeAmount,
                    ServiceType,
                    Status,
                    Time,
                    TransID
                )
            }
            setItemClickListener(list[position].TransID, list[position].MobileNo)

        }

        private fun setItemClickListener(txnId: String?, no: String?) {
            // itemView.context must implement View.OnClickListener, otherwise this cast throws
            // ClassCastException during binding.
            itemView.findViewById<ImageView>(R.id.iv_complaint).setOnClickListener(itemView.context as View.OnClickListener)
            // The tags are keyed by string resource ids and keep the transaction id and number on
            // the view.
            itemView.findViewById<ImageView>(R.id.iv_complaint).setTag(R.string.complaint, txnId)
            itemView.findViewById<ImageView>(R.id.iv_complaint).setTag(R.string.mobile, no)
            // Replaces the context listener set above with one that opens the complaint dialog
            itemView.findViewById<ImageView>(R.id.iv_complaint).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Both values are forced non-null here, so a record with a null
                        // transaction id or number throws when its icon is tapped; if newInstance
                        // returns null, nothing is shown.
                        val dialog = ComplaintDialog.newInstance(txnId!!, no!!)
                        dialog?.run {
                            show((ctx as AppCompatActivity).supportFragmentManager)
                        }

                    }

                })
        }

        private fun inflateData(
            date: String, disputeRemark: String, disputeStatus: String,
            mobileNo: String, operator: String, rechargeAmount: Double,
            serviceType: String, status: String, time: String, transID: String
        ) {

            itemView.findViewById<TextView>(R.id.tv_no).setText("Mobile No. : " + mobileNo)
            itemView.findViewById<TextView>(R.id.tv_txn_id).setText("TxnId : " + transID)
            // Date and time are joined with a single space, in whatever format the record holds
            // them.
            val tranDate = "$date $time"
            itemView.findViewById<TextView>(R.id.tv_time).setText(tranDate)
            // The Double is concatenated as is, so an amount of 100 shows as "Rs. 100.0".
            itemView.findViewById<TextView>(R.id.tv_amount).setText("Rs. " + rechargeAmount)

            // clear() hides every status icon first, so only the icons set here show, even on a
            // recycled row.
            if (status == "Success") {
                // Status strings are matched exactly and case-sensitively; a "Success" row always
                // shows this icon and then at most one dispute icon.
                itemView.findViewById<ImageView>(R.id.iv_success).setVisibility(View.VISIBLE)
                if (disputeStatus == "NoComplaints") {
                    // The complaint icon only appears on successful rows with no dispute, so only
                    // those rows let the user raise a complaint.
                    itemView.findViewById<ImageView>(R.id.iv_complaint).setVisibility(View.VISIBLE)
                } else if (disputeStatus == "Requested") {
                    // "Requested" and "Under Process" both show the alert icon; any unlisted
                    // dispute status adds no icon.
                    itemView.findViewById<ImageView>(R.id.iv_alert).setVisibility(View.VISIBLE)
                } else if (disputeStatus == "Reported") {
                    itemView.findViewById<ImageView>(R.id.iv_complaint_success)
                        .setVisibility(View.VISIBLE)
                } else if (disputeStatus == "Under Process") {
                    itemView.findViewById<ImageView>(R.id.iv_alert).setVisibility(View.VISIBLE)
                }
            } else if (status == "Failed") {
                // Failed rows show only the alert icon, whatever their dispute status.
                itemView.findViewById<ImageView>(R.id.iv_alert).setVisibility(View.VISIBLE)
            } else if (status == "Pending") {
                // Pending rows reuse the success icon, and any other status leaves every status
                // icon hidden.
                itemView.findViewById<ImageView>(R.id.iv_success).setVisibility(View.VISIBLE)
            }

            itemView.findViewById<TextView>(R.id.tv_status)
                .setText("Status : " + status)

            // The operator value is appended to the base URL without encoding.
            itemView.findViewById<ImageView>(R.id.iv_operator_icon)
                .loadImage(AppConstant.image_url + operator)

        }
    }
}
