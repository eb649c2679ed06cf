/*
 * Lists bank account details in a RecyclerView, one ParentBankDetailPojo per row. Binding clears
 * the recycled row, unpacks the pojo by destructuring and writes each field to its own text view.
 * New banks are appended through addBanksToList, which redraws the whole list.
 */
package `in`.jalritra.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import `in`.jalritra.R
import `in`.jalritra.pojo.ParentBankDetailPojo
import kotlinx.android.synthetic.main.item_bank_detail.view.*

class BankDetailAdapter(private val list: MutableList<ParentBankDetailPojo>) : RecyclerView.Adapter<BankDetailAdapter.ViewHolder>() {

    var check: Boolean = false

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BankDetailAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bank_detail, parent, false)
        return ViewHolder(view)
    }

    internal fun addBanksToList(list : List<ParentBankDetailPojo>) {
        // Entries are appended and never replaced, so adding the same banks twice shows them
        // twice.
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * All eight text views are blanked so that no value from a recycled row stays on screen.
         */
        fun clear() {
            itemView.tv_bank_name.setText("")
            itemView.tv_account_title_no.setText("")
            itemView.tv_bank_detail.setText("")
            itemView.tv_account_name.setText("")
            itemView.tv_account_no.setText("")
            itemView.tv_account_type.setText("")
            itemView.tv_ifsc_code.setText("")
            itemView.tv_branch_name.setText("")
        }

        fun onBind(position: Int) {
            // Destructuring follows the pojo's component order rather than its names, so
            // reordering the pojo's properties would swap the values shown without any error. The
            // email is unpacked but never shown.
            val (name, email, bank_name, bank_branch, account_type, account_number, ifsc_code, bank_description) = list[position]
            inflateData(name, email, bank_name, bank_branch, account_type, account_number, ifsc_code, bank_description)
        }

        private fun inflateData(name: String, email: String, bank_name: String, bank_branch: String,
                                account_type: String, account_number: String, ifsc_code: String,
                                bank_description: String) {
            itemView.tv_account_name.setText(name)
            itemView.tv_bank_name.setText(bank_name)
            itemView.tv_branch_name.setText(bank_branch)
            itemView.tv_account_type.setText(account_type)
            itemView.tv_account_no.setText(account_number)
            itemView.tv_ifsc_code.setText(ifsc_code)
            itemView.tv_bank_detail.setText(bank_description)
            // The account number is shown twice: on its own, and in a title such as "ACCOUNT NO:
            // 1234" for account 1234.
            itemView.tv_account_title_no.setText("ACCOUNT NO: $account_number")
        }
    }
}
