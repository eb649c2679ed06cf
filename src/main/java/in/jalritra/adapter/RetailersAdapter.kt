/*
 * Shows a fixed list of retailers in a RecyclerView, each row giving name, ID, mobile, balance and
 * shop name with a transfer button. onCreateViewHolder inflates one item_retailers row per holder.
 * onBindViewHolder blanks that row and then fills it from the list entry at the given position.
 * Pressing the button opens FundTransferDialog for that retailer's member ID and mobile through
 * the host activity's fragment manager. No method here changes the list after construction.
 */
package `in`.jalritra.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import `in`.jalritra.R
import `in`.jalritra.activity.TopupTransferActivity
import `in`.jalritra.dialog.FundTransferDialog
import `in`.jalritra.pojo.RetailerDetail

/**
 * ctx is used only when the transfer button is pressed, to reach a fragment manager for the
 * dialog.
 */
class RetailersAdapter(
    private val ctx: TopupTransferActivity?, private val list: List<RetailerDetail>
) : RecyclerView.Adapter<RetailersAdapter.ViewHolder>() {

    var isBackground = false

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Blanks the five text fields of a recycled row before onBind writes the new entry's
        // values into the same fields.
        holder.clear();
        holder.onBind(position);
    }

    /**
     * Every row uses the same layout, so viewType is not consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_retailers, parent, false)

        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_reatiler_name).text = ""
            itemView.findViewById<TextView>(R.id.tv_retailer_id).text = ""
            itemView.findViewById<TextView>(R.id.tv_retailer_mobile).text = ""
            itemView.findViewById<TextView>(R.id.tv_retailer_balance).text = ""
            itemView.findViewById<TextView>(R.id.tv_reatiler_shop).text = ""
        }

        /**
         * Reads the entry at position from the constructor's list, so a position outside 0 until
         * list.size throws.
         */
        fun onBind(position: Int) = list[position].let { data ->
            inflateData(
                data.EwalletTBalance,
                data.Memberid,
                data.Mobile,
                data.Name,
                data.ShopName
            )

            // Each bind replaces the listener, so a recycled row's button acts on the retailer
            // bound now, not the one it showed before.
            itemView.findViewById<Button>(R.id.btn_transfer).setOnClickListener {
                val dialog = FundTransferDialog.newInstance(data.Memberid,data.Mobile)
                dialog?.show((ctx as AppCompatActivity).supportFragmentManager, "FundTransfer")

            }


        }

        /**
         * Each value gets a fixed label, and balance uses Double's default text, e.g. 1250.5 shows
         * "Balance:- 1250.5" and 100.0 shows "Balance:- 100.0".
         */
        private fun inflateData(
            balance: Double,
            memberId: String,
            mobile: String,
            name: String,
            shopName: String
        ) {
            itemView.findViewById<TextView>(R.id.tv_reatiler_name).text = "Name:- " + name
            itemView.findViewById<TextView>(R.id.tv_retailer_id).text = "ID:- " + memberId
            itemView.findViewById<TextView>(R.id.tv_retailer_mobile).text = "Mobile:- " + mobile
            itemView.findViewById<TextView>(R.id.tv_retailer_balance).text =
                "Balance:- " + balance
            itemView.findViewById<TextView>(R.id.tv_reatiler_shop).text = "Shop Name:- " + shopName

        }
    }


}
