/*
 * Inflates the home screen, reads the stored mobile and password through the hosting MainActivity,
 * wires three tap targets, and on each resume fills a two-column grid from the activity's service
 * name and icon lists. onCreateView sets mView and ctx, and setAdapter reads both, so it relies on
 * onCreateView having run first. The two string arguments go in through newInstance and are read
 * back in onCreate.
 */
package `in`.jalritra.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import `in`.jalritra.R
import `in`.jalritra.activity.CashoutRequestActivity
import `in`.jalritra.activity.MainActivity
import `in`.jalritra.adapter.ActiveServiceAdapter
import `in`.jalritra.util.AppConstant
import kotlinx.android.synthetic.main.fragment_home.view.*
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class HomeFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Assigned in onCreateView and read again by setAdapter on every resume.
     */
    lateinit var mView: View
    private lateinit var ctx : MainActivity
    private var userId: String?=null
    private var password: String?=null

    /**
     * Visibility bookkeeping that only setUserVisibleHint writes.
     */
    private var fragmentOnCreated = false
    private var fragmentResume = false
    private var fragmentVisible = false

    private val serviceName = ArrayList<String>()
    private val serviceIcon = ArrayList<Int>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mView=inflater.inflate(R.layout.fragment_home, container, false)
        initialize()
        return mView
    }

    private fun initialize(){
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // MainActivity.
        ctx=activity as MainActivity
        //check login ID and Password
        userId = ctx.getFromPrefs(AppConstant.MOBILE)
        password = ctx.getFromPrefs(AppConstant.PASSWORD)

        // Only the money transfer entry opens a screen; the AEPS and PAN card entries below just
        // show a toast.
        mView.findViewById<LinearLayout>(R.id.ll_money_transfer).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(activity,CashoutRequestActivity::class.java))
            }
        })

        mView.findViewById<LinearLayout>(R.id.ll_aeps).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ctx.showToast("Comming Soon")
            }
        })

        mView.findViewById<LinearLayout>(R.id.ll_pancard).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ctx.showToast("Comming Soon")
            }
        })



    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Visible and already resumed: resume is marked and visible cleared. Visible but not yet
        // resumed: visible is marked instead. Hidden after a visible call: both are cleared, while
        // fragmentOnCreated stays true.
        if (isVisibleToUser && isResumed()) {
            fragmentResume = true
            fragmentVisible = false
            fragmentOnCreated = true
        }

        else if (isVisibleToUser) {
            fragmentResume = false
            fragmentVisible = true
            fragmentOnCreated = true
        }

        else if (!isVisibleToUser && fragmentOnCreated) {
            fragmentVisible = false
            fragmentResume = false
        }

        super.setUserVisibleHint(isVisibleToUser)
    }

    internal fun setAdapter(){
        // With an empty activity list no adapter is set, so whatever grid was shown before stays
        // in place.
        if(ctx.serviceName!=null && ctx.serviceName.size!=0){
            val adapter=ActiveServiceAdapter(ctx.serviceName,ctx.serviceIcon,ctx)
            // Two columns, so for example five services lay out as three rows.
            val mLayoutManager = GridLayoutManager(ctx, 2)
            mView.rv_active_services.layoutManager= mLayoutManager
            mView.rv_active_services.itemAnimator = DefaultItemAnimator()
            mView.rv_active_services.adapter = adapter
        }
    }

    override fun onResume() {
        // Runs before super.onResume, and on each return to the fragment the grid is rebuilt from
        // the activity's current lists.
        setAdapter()
        super.onResume()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment HomeFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            HomeFragment().apply {
                // Keys match those onCreate reads, so param1 and param2 round-trip through the
                // arguments Bundle.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
