/*
 * Shows one page of plans. The factory stores a position in the arguments, and onCreate reads it
 * back. onCreateView then takes the hosting PlansActivity's list entry at that position and binds
 * its planData to a PlansAdapter in a vertical RecyclerView. Data comes only from the activity
 * through ctx, so the fragment depends on that host.
 */
package `in`.jalritra.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import `in`.jalritra.R
import `in`.jalritra.activity.PlansActivity
import `in`.jalritra.adapter.PlansAdapter
import `in`.jalritra.pojo.PlanDataPojo
import `in`.jalritra.pojo.TOPUP

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class PlansFagment : BaseFragment() {
    /**
     * Index into ctx.list; stays 0 when no arguments were supplied.
     */
    private var pos: Int = 0
    lateinit var ctx: PlansActivity
    lateinit var adapter: PlansAdapter
    lateinit var rootviews:View

    var list:ArrayList<TOPUP> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            pos = it.getInt(ARG_PARAM1)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
         rootviews = inflater.inflate(R.layout.fragment_plans, container, false)
        val progressBar = rootviews.findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        // Must be assigned before setAdapter, which reads ctx.list; the cast throws
        // ClassCastException if the host is not a PlansActivity.
        ctx = activity as PlansActivity
        setAdapter()
        return rootviews
    }

    private fun setAdapter() {
        // pos must be a valid index into ctx.list, and planData must be castable to MutableList,
        // or this line throws.
        adapter = PlansAdapter(ctx.list[pos].planData as MutableList<PlanDataPojo>)
        val mLayoutManager = LinearLayoutManager(activity)
        val rv = rootviews.findViewById<RecyclerView>(R.id.rv_plans)
        rv.layoutManager = mLayoutManager
        rv.itemAnimator = DefaultItemAnimator()
        rv.adapter = adapter
    }


    override fun onResponseHandler(response: String,requestCode: Int ) {


    }


    override fun onErrorHandler(err: Throwable) {


    }

    companion object {
        @JvmStatic
        fun newInstance(param1: Int) =
            PlansFagment().apply {
                arguments = Bundle().apply {
                    // Saved in the arguments Bundle so onCreate can read pos again after the
                    // fragment is recreated.
                    putInt(ARG_PARAM1, param1)

                }
            }
    }
}
