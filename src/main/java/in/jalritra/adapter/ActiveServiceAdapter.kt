/*
 * Shows services in a RecyclerView from two parallel lists, names and icon resource ids, matched
 * by index. Each row is cleared, filled with the name and icon at its position, and given a click
 * handler that passes the name to the hosting activity.
 */
package `in`.jalritra.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import `in`.jalritra.R
import kotlinx.android.synthetic.main.item_service.view.*

class ActiveServiceAdapter(private val serviceName: MutableList<String>,
                           private val serviceIcon: MutableList<Int>, ctx: Activity
) : RecyclerView.Adapter<ActiveServiceAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        // Only the name list sets the row count, so the icon list must hold at least as many
        // entries or onBind throws an index error.
        return serviceName.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Recycled holders still show an earlier row, so they are reset before the new data is
        // bound.
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActiveServiceAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_service, parent, false)
        return ViewHolder(view)
    }

    internal fun addServiceToList(serviceName: MutableList<String>, serviceIcon: MutableList<Int>) {
        // Both lists are appended in step so that one index still pairs a name with its icon, and
        // notifyDataSetChanged then redraws every row.
        this.serviceName.addAll(serviceName)
        this.serviceIcon.addAll(serviceIcon)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun clear() {
            itemView.service_icon.setImageDrawable(null)
            itemView.service_name.setText("")
        }

        fun onBind(position: Int) {
            val name = serviceName[position]
            val icon = serviceIcon[position]
            inflateData(name, icon)
            setItemClickListener(name)
        }

        /**
         * The cast needs the row's context to be an activity that implements View.OnClickListener,
         * or it throws ClassCastException when the row is bound.
         */
        private fun setItemClickListener(service : String) {
            // The hosting activity handles the click and reads the service name from the tag
            itemView.ll_list_item.setOnClickListener(itemView.context as View.OnClickListener)
            itemView.ll_list_item.setTag(R.string.service, service)
        }

        private fun inflateData(name: String, icon: Int) {
            itemView.service_name.setText(name)
            itemView.service_icon.setImageResource(icon)
        }
    }
}
