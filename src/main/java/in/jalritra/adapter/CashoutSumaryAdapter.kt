/*
 * Shows cashout summary records in a RecyclerView, with one card per record inflated from the
 * item_my_team layout. Each bind runs in a fixed order: clear empties the value views and rewrites
 * the fixed labels, then onBind takes the record at that position apart and passes its values to
 * inflateData, which fills the value views. New records come in through addServiceToList, which
 * appends them and redraws every row. The adapter keeps the list it was given rather than a copy
 * of it.
 */
package `in`.jalritra.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import `in`.jalritra.R
import `in`.jalritra.pojo.CashoutSummaryData

/**
 * Because summaryList is the caller's own list, appends here also change the caller's list, and
 * getItemCount always reports its current size.
 */
class CashoutSumaryAdapter(private val summaryList: MutableList<CashoutSummaryData>) : RecyclerView.Adapter<CashoutSumaryAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return summaryList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // clear runs first so that a recycled card drops the values of the record it showed
        // before; the labels are written again on every bind.
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // passed only so the layout params resolve.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_team, parent, false)
        return ViewHolder(view)
    }

    /**
     * Appends rather than replaces, with no check for duplicates, so passing the same records
     * twice lists them twice; notifyDataSetChanged then rebinds every visible row.
     */
    internal fun addServiceToList(summaryList: List<CashoutSummaryData>) {
        this.summaryList.addAll(summaryList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_1_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_1_2).text = ""
            itemView.findViewById<TextView>(R.id.tv_2_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_2_2).text = ""
            itemView.findViewById<TextView>(R.id.tv_3_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_3_2).text = ""
            itemView.findViewById<TextView>(R.id.tv_4_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_4_2).text = ""
            itemView.findViewById<TextView>(R.id.tv_5_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_5_2).text = ""
            itemView.findViewById<TextView>(R.id.tv_7_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_7_2).text = ""
            itemView.findViewById<TextView>(R.id.tv_8_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_8_2).text = ""

            // Each label view sits next to the value view with the same row and column numbers, so
            // moving a field means changing both ids together.
            itemView.findViewById<TextView>(R.id.tv_title_1_1).text = "Sr."
            itemView.findViewById<TextView>(R.id.tv_title_1_2).text = "Date : "
            itemView.findViewById<TextView>(R.id.tv_title_2_1).text = "Previous Balance : "
            itemView.findViewById<TextView>(R.id.tv_title_2_2).text = "Amount : "
            itemView.findViewById<TextView>(R.id.tv_title_3_1).text = "Charge Amount : "
            itemView.findViewById<TextView>(R.id.tv_title_3_2).text = "Balance : "
            itemView.findViewById<TextView>(R.id.tv_title_4_1).text = "Beneficiary : "
            itemView.findViewById<TextView>(R.id.tv_title_4_2).text = "Account : "
            itemView.findViewById<TextView>(R.id.tv_title_5_1).text = "Mode : "
            itemView.findViewById<TextView>(R.id.tv_title_5_2).text = "IFSC : "
            itemView.findViewById<TextView>(R.id.tv_title_6_1).text = "Bank : "
            itemView.findViewById<TextView>(R.id.tv_title_6_2).text = "Status : "
            itemView.findViewById<TextView>(R.id.tv_title_7_1).text = "Remitter : "
            itemView.findViewById<TextView>(R.id.tv_title_7_2).text = "Sender Name : "
            itemView.findViewById<TextView>(R.id.tv_title_8_1).text = "UTR Number : "
            itemView.findViewById<TextView>(R.id.tv_title_8_2).text = "Transaction ID : "
        }

        fun onBind(position: Int) {
            // Destructuring is positional, so values are taken in the data class's componentN
            // order and not matched by name. If a field is reordered there and the types still
            // line up, the wrong values land in these names without any error.
            val (apichargedAmt, accountNo, addDate, adminProfit, amount, balance, bankName,
                    beneficiaryName, dtProfit, failedDate, index, ifscCode, ipayid, isFailed,
                    isPending, isSuccess, mdProfit, memberchargeAmt, modeofPayment, msrNo,
                    pendingDate, previousBalance, rtProfit, receiptLink, remitterMobile,
                    remitterName, requestAmount, status, statusCode, successDate, totalAmt,
                    transactionId, txnStatus) = summaryList[position]

            inflateData(apichargedAmt, accountNo, addDate, adminProfit, amount, balance, bankName,
                    beneficiaryName, dtProfit, failedDate, index, ifscCode, ipayid, isFailed,
                    isPending, isSuccess, mdProfit, memberchargeAmt, modeofPayment, msrNo,
                    pendingDate, previousBalance, rtProfit, receiptLink, remitterMobile,
                    remitterName, requestAmount, status, statusCode, successDate, totalAmt,
                    transactionId, txnStatus)
        }

        private fun inflateData(apichargedAmt: Double, accountNo: String?, addDate: String?, adminProfit: Double, amount: Double, balance: Double, bankName: String?, beneficiaryName: String?, dtProfit: Double, failedDate: Any?, index: Int, ifscCode: String?, ipayid: String?, isFailed: Boolean, isPending: Boolean, isSuccess: Boolean, mdProfit: Double, memberchargeAmt: Double, modeofPayment: String?, msrNo: Int, pendingDate: String?, previousBalance: Double, rtProfit: Double, receiptLink: String?, remitterMobile: String?, remitterName: String?, requestAmount: Double, status: String?, statusCode: String?, successDate: String?, totalAmt: Double, transactionId: String?, txnStatus: String?) {

            // Here position is the holder's own position property, and the row number counts from
            // 1, so the first row shows 1 and the third shows 3.
            itemView.findViewById<TextView>(R.id.tv_1_1).text = "" + (position + 1)
            // addDate is assigned directly, so a null date leaves the view empty. The lines below
            // concatenate with "", so a null string shows as the text null, and a Double shows its
            // toString form, for example 1500.0.
            itemView.findViewById<TextView>(R.id.tv_1_2).text = addDate
            itemView.findViewById<TextView>(R.id.tv_2_1).text = "" + previousBalance
            itemView.findViewById<TextView>(R.id.tv_2_2).text = "" + amount
            itemView.findViewById<TextView>(R.id.tv_3_1).text = "" + memberchargeAmt
            itemView.findViewById<TextView>(R.id.tv_3_2).text = "" + balance
            itemView.findViewById<TextView>(R.id.tv_4_1).text = "" + beneficiaryName
            itemView.findViewById<TextView>(R.id.tv_4_2).text = "" + accountNo
            itemView.findViewById<TextView>(R.id.tv_5_1).text = "" + modeofPayment
            itemView.findViewById<TextView>(R.id.tv_5_2).text = "" + ifscCode
            itemView.findViewById<TextView>(R.id.tv_6_1).text = "" + bankName
            // The Status label shows txnStatus rather than status.
            itemView.findViewById<TextView>(R.id.tv_6_2).text = "" + txnStatus
            // The Remitter label shows the remitter's mobile number, while Sender Name shows
            // remitterName.
            itemView.findViewById<TextView>(R.id.tv_7_1).text = "" + remitterMobile
            itemView.findViewById<TextView>(R.id.tv_7_2).text = "" + remitterName
            itemView.findViewById<TextView>(R.id.tv_8_1).text = "" + ipayid
            itemView.findViewById<TextView>(R.id.tv_8_2).text = "" + transactionId

        }
    }
}
