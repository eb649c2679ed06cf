/*
 * Lists saved beneficiaries in a RecyclerView, each with a name, account, IFSC code and last
 * success date. Each bound row gets transfer and delete buttons that send clicks to the hosting
 * activity, with the row's position stored as a tag. The list is read only from the constructor.
 */
package `in`.jalritra.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import `in`.jalritra.R
import `in`.jalritra.pojo.BeneficiaryPojo
import kotlinx.android.synthetic.main.item_beneficiary.view.*

class BeneficiaryAdapter(private val list: MutableList<BeneficiaryPojo>) : RecyclerView.Adapter<BeneficiaryAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BeneficiaryAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_beneficiary, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun clear() {
            itemView.tv_name.setText("")
            itemView.tv_account.setText("")
            itemView.tv_ifsc.setText("")
            itemView.tv_success_time.setText("")
        }

        /**
         * Each field is read from the same list entry at this position.
         */
        fun onBind(position: Int) {
            val name = list[position].name
            val account = list[position].account
            val ifsc = list[position].ifsc
            val successTime = list[position].last_success_date
            inflateData(name, account, ifsc, successTime)
            setItemClickListener(position)
        }

        /**
         * The activity gets the same listener and the same tag key for both views, so it must use
         * the clicked view itself to tell a transfer from a delete.
         */
        private fun setItemClickListener(position : Int) {
            // The hosting activity handles both clicks and reads the item position from the tag
            itemView.tv_transfer.setOnClickListener(itemView.context as View.OnClickListener)
            // The tag holds the position from the last bind, so it changes only when this holder
            // is bound again.
            itemView.tv_transfer.setTag(R.string.transfer_position, position)

            itemView.iv_delete.setOnClickListener(itemView.context as View.OnClickListener)
            itemView.iv_delete.setTag(R.string.transfer_position, position)
        }

        private fun inflateData(name: String, account: String, ifsc: String, successTime: String) {
            itemView.tv_name.setText(name)
            // Labels are added to the values, so account 1234 is shown as "A/c: 1234".
            itemView.tv_account.setText("A/c: $account")
            itemView.tv_ifsc.setText("IFSC: $ifsc")
            itemView.tv_success_time.setText("Success on $successTime")
        }
    }
}
