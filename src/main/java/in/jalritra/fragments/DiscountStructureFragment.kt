/*
 * Fetches and lists the discounts for one service type, which newInstance passes in as param2.
 * onViewCreated reads the user's mobile and password from the host activity's prefs.
 * getDiscountStructure posts them as a JSON request through execute, and onResponseHandler parses
 * the reply into discountStructureList and rebuilds the RecyclerView. A fetch starts from onResume
 * when the page is marked visible, or from setUserVisibleHint when the page becomes visible while
 * already resumed. The host must be a DiscountStructureActivity.
 */
package `in`.jalritra.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import `in`.jalritra.R
import `in`.jalritra.activity.DiscountStructureActivity
import `in`.jalritra.adapter.DiscountHistoryAdapter
import `in`.jalritra.pojo.DiscountStructurePojo
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector

import org.json.JSONException
import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class DiscountStructureFragment : BaseFragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var fragmentVisible: Boolean = false
    private var fragmentResume: Boolean = false
    private var fragmentOnCreated: Boolean = false
    private lateinit var ctx:DiscountStructureActivity
    private lateinit var userId:String
    private lateinit var password:String
    /**
     * Passed to execute and checked again in onResponseHandler, so only replies to this request
     * are parsed.
     */
    private val GET_DISCOUNT_STRUCTURE_REQUEST_CODE = 1015
    private var serviceTypeId:String? = null
    private var discountStructureList:ArrayList<DiscountStructurePojo> = ArrayList()
    private lateinit var mView: View
    private var count:Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
            // If there are no arguments this stays null, and JSONObject.put with a null value
            // leaves ServiceTypeID out of the request.
            serviceTypeId = param2
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_discount_structure, container, false)
        // Set before any fetch can start, because showProgress and hideProgress use this bar.
        setupProgressBar(mView.findViewById<ProgressBar>(R.id.progressbar))
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize()
    }

    /**
     * A pager may set the hint before the page is resumed and before initialize has read the
     * credentials. For the first page, the hint arrives true before resume, so the second branch
     * runs and onResume fetches. For a neighbour page that is already resumed offscreen, the first
     * branch fetches as soon as it is swiped to.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed) {
            fragmentResume = true
            fragmentVisible = false
            fragmentOnCreated = true
            count=0
            getDiscountStructure()
        } else if (isVisibleToUser) {
            fragmentResume = false
            fragmentVisible = true
            fragmentOnCreated = true
        } else if (!isVisibleToUser && fragmentOnCreated) {
            fragmentVisible = false
            fragmentResume = false
        }
    }

    override fun onResume() {
        super.onResume()
        if (userVisibleHint) {
            count=0
            getDiscountStructure()
        }
    }

    private fun initialize() {
        // Throws ClassCastException if the fragment is hosted by any other activity.
        ctx = activity as DiscountStructureActivity
        userId = ctx.getFromPrefs(AppConstant.MOBILE)
        password = ctx.getFromPrefs(AppConstant.PASSWORD)
    }

    /**
     * A fresh adapter is built on each call over the same list object, so the rows always show the
     * list's current contents.
     */
    internal fun setAdapter(){
        val discountAdapter = DiscountHistoryAdapter(discountStructureList)
        val mLayoutManager = LinearLayoutManager(activity as Context)
        mView.findViewById<RecyclerView>(R.id.rv_discount_structure).layoutManager = mLayoutManager
        mView.findViewById<RecyclerView>(R.id.rv_discount_structure).itemAnimator = DefaultItemAnimator()
        mView.findViewById<RecyclerView>(R.id.rv_discount_structure).adapter = discountAdapter
    }

    private fun getDiscountStructure() {
        // With no connection only a message is shown; no request is sent and no progress bar
        // appears.
        if (!ConnectionDetector.isConnected(ctx)) {
            ctx.showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()

            var requestObject = JSONObject()
            try {
                requestObject.put("MethodName", "GetDiscountStructure")
                requestObject.put("UserID", userId)
                requestObject.put("Password", password)
                requestObject.put("ServiceTypeID", serviceTypeId)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(requestObject.toString(), GET_DISCOUNT_STRUCTURE_REQUEST_CODE)
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_DISCOUNT_STRUCTURE_REQUEST_CODE) {
            try {
                var jsonObject = JSONObject(response)
                // Cleared before parsing, so a second fetch replaces the rows instead of adding to
                // them. A missing status makes getString throw, and the catch then shows an empty
                // list.
                discountStructureList.clear()
                // Only status "0" is read as success. For example, status "0" with three data
                // objects gives three rows and hides tv_no_data. Any other status shows the server
                // message and leaves the list empty, so tv_no_data is shown.
                if (jsonObject.getString("status") == "0") {
                    var dataArray = jsonObject.getJSONArray("data")
                    for (k in 0..dataArray.length() - 1) {
                        var dataObject = dataArray.getJSONObject(k)
                        // optString gives an empty string for any field that is missing, so a
                        // partial row still appears.
                        var discountStructurePojo = DiscountStructurePojo(dataObject.optString("id"),
                            dataObject.optString("operator"), dataObject.optString("discount"))
                        discountStructureList.add(discountStructurePojo)
                    }
                } else {
                    ctx.showToast(jsonObject.optString("message"))
                }
                if (discountStructureList.size == 0) {
                    // The fragment's view must still exist when the reply arrives, because view!!
                    // throws otherwise.
                    view!!.findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
                }
                setAdapter()

            } catch (e: JSONException) {
                // On a parse failure tv_no_data keeps its last visibility, and the adapter is
                // rebuilt over whatever the list held at that point.
                e.printStackTrace()
                ctx.showToast(getString(R.string.request_failed))
                setAdapter()
            }
        }
    }

    /**
     * A network or server failure only shows a toast; the list and the adapter stay as they were.
     */
    override fun onErrorHandler(err: Throwable) {
        ctx.showToast(getString(R.string.request_failed))
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            DiscountStructureFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
