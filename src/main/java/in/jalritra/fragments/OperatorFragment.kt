/*
 * Requests the operators for one service type from the server and lists them, as a three-column
 * grid for type ids below 7 or as a searchable single-column list for higher ids. onCreate reads
 * the id from arguments, onCreateView sets up the progress bar before initialize calls
 * getOperator, which shows progress and hands a GetOperators JSON body to BaseFragment's execute.
 * The reply comes back through onResponseHandler, is parsed into prepaidOperatorList, and then
 * setAdapter builds the matching adapter. Any other failure comes through onErrorHandler as a
 * toast.
 */
package `in`.jalritra.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import `in`.jalritra.R
import `in`.jalritra.activity.OperatorActivity
import `in`.jalritra.adapter.OperatorAdapter
import `in`.jalritra.adapter.OperatorAdapter2
import `in`.jalritra.pojo.OperatorPojo
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import kotlinx.android.synthetic.main.fragment_mobile.view.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val ARG_PARAM1 = "param1"

class OperatorFragment : BaseFragment() {
    /**
     * Kept as a String but used as a number: toInt throws if it is null or not numeric.
     */
    private var serviceTypeId: String? = null
    lateinit var mView: View
    private lateinit var ctx : OperatorActivity
    lateinit var adapter1: OperatorAdapter
    lateinit var adapter2: OperatorAdapter2
    private var userId: String?=null
    private var password: String?=null
    /**
     * Tags the request so onResponseHandler ignores responses carrying any other code.
     */
    private val GET_OPERATOR_REQUEST_CODE: Int = 1004

    private var fragmentOnCreated = false
    private var fragmentResume = false
    private var fragmentVisible = false

    /**
     * Cleared and refilled on each GetOperators reply; setAdapter reads it.
     */
    private var prepaidOperatorList=ArrayList<OperatorPojo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            serviceTypeId = it.getString("param1")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mView=inflater.inflate(R.layout.fragment_mobile, container, false)

        // Handed to BaseFragment before initialize, because getOperator calls showProgress right
        // away.
        val progressbar = mView.findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressbar)

        initialize()

        // Filtering needs adapter2, which exists only once usable operators have arrived; typing
        // before then filters nothing.
        if (serviceTypeId!!.toInt()>6){
            mView.et_search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    if (::adapter2.isInitialized) adapter2.getFilter().filter(query)
                    return false
                }

                override fun onQueryTextChange(query: String): Boolean {
                    if (::adapter2.isInitialized) adapter2.getFilter().filter(query)
                    return false
                }
            })
        }else{
            mView.et_search.visibility = View.GONE
        }


        return mView
    }

    private fun initialize(){
        ctx=activity as OperatorActivity
        //check login ID and Password
        userId = ctx.getFromPrefs(AppConstant.MOBILE)
        password = ctx.getFromPrefs(AppConstant.PASSWORD)

        getOperator()

    }

    internal fun setAdapter(){
        if(prepaidOperatorList!=null && prepaidOperatorList.size>0){
            // For an integer id, below 7 here and above 6 in onCreateView are the same cut.
            if (serviceTypeId!!.toInt()<7) {
                adapter1 = OperatorAdapter(prepaidOperatorList,serviceTypeId!!)
                val mLayoutManager = GridLayoutManager(activity, 3)
                mView.rv_operators.layoutManager = mLayoutManager
                mView.rv_operators.itemAnimator = DefaultItemAnimator()
                mView.rv_operators.adapter = adapter1
            }else{
                // The list layout is the one that carries a filterable adapter, so the search box
                // is shown with it.
                mView.et_search.visibility = View.VISIBLE
                adapter2 = OperatorAdapter2(prepaidOperatorList,serviceTypeId!!)
                val mLayoutManager = LinearLayoutManager(activity)
                mView.rv_operators.layoutManager = mLayoutManager
                mView.rv_operators.itemAnimator = DefaultItemAnimator()
                mView.rv_operators.adapter = adapter2
            }
        }
    }

    private fun getOperator(){
        val USERID:String = ctx.getFromPrefs(AppConstant.MOBILE)
        val PASSWORD: String = ctx.getFromPrefs(AppConstant.PASSWORD)

        // When offline, only a message is shown; no progress, no request, and the list stays
        // empty.
        if (!ConnectionDetector.isConnected(ctx)) {
            ctx.showValidationMessage(AppConstant.INTERNET_FAILURE)
        }
        else {
            showProgress()

            var obj = JSONObject()
            // If put throws, the exception is logged and the body built so far is still sent.
            try {
                obj.put("MethodName", "GetOperators")
                obj.put("UserID", USERID)
                obj.put("Password", PASSWORD)
                obj.put("ServiceTypeID", serviceTypeId)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(obj.toString(), GET_OPERATOR_REQUEST_CODE)
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_OPERATOR_REQUEST_CODE) {
            try {
                val rootJsonArray = JSONArray(response)
                // Cleared before parsing, so a reply replaces the previous operators rather than
                // adding to them.
                prepaidOperatorList.clear()
                val length = rootJsonArray.length()
                for (i in 0 until length) {
                    val myJson = rootJsonArray.getJSONObject(i)
                    val status : String = myJson.getString("status")
                    // Only entries with status "0" become operators; for any other status the
                    // entry's message is shown in a Snackbar.
                    if (status == "0") {
                        val message = myJson.optString("message")
                        val operatorCode = myJson.optString("OperatorCode")
                        val operatorId = myJson.getInt("OperatorID")
                        val operatorName = myJson.optString("OperatorName")
                        val operatorLogo = myJson.optString("Operatorlogo")
                        val seviceTypeID = myJson.getInt("SeviceTypeID")
                        // The same status read as an int: getInt converts the string "0" to 0, so
                        // every stored operator has iStatus 0.
                        val iStatus = myJson.getInt("status")
                        val objOperatorPojo = OperatorPojo(message, operatorCode, operatorId, operatorName,
                            operatorLogo, seviceTypeID, iStatus
                        )
                        prepaidOperatorList.add(objOperatorPojo)
                    } else {
                        // Anchored on rootContainer of the inflated layout.
                        val snackbar = Snackbar.make(mView.rootContainer,myJson.optString("message"), Snackbar.LENGTH_LONG)
                        snackbar.show()
                    }
                }
                // Reached only if every entry parsed; a missing OperatorID or SeviceTypeID throws
                // first, leaving the list partly filled and the adapter not rebuilt.
                setAdapter()
            } catch (e: JSONException) {
                e.printStackTrace()
                // A reply that is not a JSON array, or an entry without status, ends here with the
                // same toast as a network error.
                ctx.showToast(getString(R.string.request_failed))
            }
        }
    }

    /**
     * A failed request is told to the user; BaseFragment hides the progress indicator.
     */
    override fun onErrorHandler(err: Throwable) {
        ctx.showToast(getString(R.string.request_failed))
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment OperatorFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            OperatorFragment().apply {
                arguments = Bundle().apply {
                    // Stored under the key onCreate reads back as the service type id.
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
