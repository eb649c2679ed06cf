/*
 * Shows a searchable list of operators, each row with its name and a logo loaded from
 * AppConstant.image_url joined with the item's logo path. getItemCount and onBind read only
 * filteredOperatorList, which starts as the full list and is replaced by the Filter's
 * publishResults, followed by notifyDataSetChanged. Row taps go to the hosting context, which must
 * implement View.OnClickListener. Each row's view tags carry the operator ID, the adapter's
 * serviceType, the name and the logo, so that one shared handler can tell which row was tapped.
 */
package `in`.jalritra.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import `in`.jalritra.R
import `in`.jalritra.pojo.OperatorPojo
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.extension.loadImage
import kotlinx.android.synthetic.main.item_operator2.view.*

class OperatorAdapter2(private val list: MutableList<OperatorPojo>, private val serviceType : String) : RecyclerView.Adapter<OperatorAdapter2.ViewHolder>(),
    Filterable {

    // Holds the rows actually shown. It starts as the same list object as `list`, not a copy, and
    // publishResults replaces it on the main thread with either `list` or a new match list.
    private  var filteredOperatorList: MutableList<OperatorPojo>?  = null


    init {
        filteredOperatorList = list
    }


    override fun getItemCount(): Int {
        // The !! holds because init assigns the field before RecyclerView can ask for a count.
        return filteredOperatorList!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows are recycled, so the old logo and title are wiped before onBind writes the new
        // ones.
        holder.clear()
        holder.onBind(position)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_operator2, parent, false)

        return ViewHolder(view)
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun clear(){
            itemView.iv_operator_icon.setImageDrawable(null)
            itemView.tv_operator_title.text = ""
        }
        fun onBind(position: Int){
            // Positions index the filtered list, not `list`, so after a search position 0 is the
            // first match.
            val operatorName = filteredOperatorList!![position].OperatorName
            val operatorlogo = filteredOperatorList!![position].Operatorlogo
            val operatorID = filteredOperatorList!![position].OperatorID.toString()

            inflateData(operatorName,operatorlogo)
            setItemClickListener(operatorID,operatorName,operatorlogo)
        }

        private fun setItemClickListener(operatorID: String,operatorName : String,operatorlogo : String) {

            // The context is cast directly, so binding throws ClassCastException if the hosting
            // context does not implement View.OnClickListener.
            itemView.ll_list_item.setOnClickListener(itemView.context as View.OnClickListener)
            // String resource IDs serve as tag keys, so a handler can read each value back with
            // getTag under the same ID.
            itemView.ll_list_item.setTag(R.string.operator,operatorID)
            itemView.ll_list_item.setTag(R.string.service_type,serviceType)
            itemView.ll_list_item.setTag(R.string.operator_name,operatorName)
            itemView.ll_list_item.setTag(R.string.operator_image,operatorlogo)


        }

        private fun inflateData( title:String, image : String) {
            itemView.tv_operator_title.text = title
            // The URL is plain concatenation: a prefix ending in "/" plus "x.png" gives prefix +
            // "x.png", with no separator added.
            itemView.iv_operator_icon.loadImage("${AppConstant.image_url}${image}")

        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {

                val charString = charSequence.toString()
                // Kept local: the shown list is replaced only in publishResults, on the main thread.
                val matches: MutableList<OperatorPojo>

                // An empty query returns the full `list` object itself rather than a copy.
                if (charString.isEmpty()) {

                    matches = list
                } else {

                    val filteredList = ArrayList<OperatorPojo>()

                    for (operator in list) {

                        // Matching is a case-insensitive substring test on OperatorName, so the
                        // query "ABC" keeps an operator named "xabcy" and drops "ab".
                        if (operator.OperatorName.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(operator)
                        }
                    }

                    matches = filteredList
                }

                val filterResults = Filter.FilterResults()
                filterResults.values = matches
                return filterResults
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: FilterResults
            ) {

                // The Filter calls this on the main thread, so the shown list changes there and
                // the full refresh follows.
                filteredOperatorList = filterResults.values as ArrayList<OperatorPojo>

                // refresh the list with filtered data
                notifyDataSetChanged()
            }
        }
    }

}
