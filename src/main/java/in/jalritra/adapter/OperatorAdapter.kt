/*
 * Lists operators for one service type, each row with a name and a logo loaded from
 * AppConstant.image_url plus the record's logo path. Rows hand clicks to the host context, which
 * must implement View.OnClickListener. Each row carries four tags: operator id, the adapter-wide
 * service type, name and logo path. The listener therefore gets everything it needs from the
 * clicked view, with no list lookup. addServiceToList appends operators to the given list and
 * redraws every row.
 */
package `in`.jalritra.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import `in`.jalritra.R
import `in`.jalritra.pojo.OperatorPojo
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.extension.loadImage
import kotlinx.android.synthetic.main.item_operator.view.*

class OperatorAdapter( private val list:MutableList<OperatorPojo>,private val serviceType:String) :
    RecyclerView.Adapter<OperatorAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_operator, parent, false)
        return ViewHolder(view)
    }

    internal fun addServiceToList(list:List<OperatorPojo>){
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {


        fun clear() {
            // Removes the previous operator's icon before the new image is loaded.
            itemView.iv_operator_icon.setImageDrawable(null)
            itemView.tv_operator_title.text=""
        }

        fun onBind(position: Int) {
            val title=list[position].OperatorName
            val icon=list[position].Operatorlogo
            // toString makes the id tag a String, whatever type OperatorID has.
            val itemID=list[position].OperatorID.toString()

            inflateData(title,icon)
            setItemClickListener(itemID,title,icon)
        }

        private fun setItemClickListener(operatorId:String,name:String, image: String) {
            itemView.ll_list_item.setOnClickListener(itemView.context as View.OnClickListener)
            itemView.ll_list_item.setTag(R.string.operator, operatorId)
            // The same serviceType from the constructor goes on every row.
            itemView.ll_list_item.setTag(R.string.service_type, serviceType)
            itemView.ll_list_item.setTag(R.string.operator_name, name)
            itemView.ll_list_item.setTag(R.string.operator_image,image)

        }

        private fun inflateData(name:String, image: String) {
            itemView.tv_operator_title.text=name
            // The base URL and logo path are joined by plain concatenation, so any separator
            // between them must come from one of the two values.
            itemView.iv_operator_icon.loadImage(AppConstant.image_url + image)

        }

    }

}
