/*
 * Shows one day of transactions for a service type. The list is fetched from a server for a chosen
 * date and shown in a RecyclerView. The host is either TransactionHistoryActivity or MainActivity,
 * chosen by the "param3" argument, and every step that needs a context, prefs or messages branches
 * on that string. The `date` string is set when the fragment becomes visible or resumes, by the
 * date picker, or by the previous/next arrows, and each change calls getTransactionHistory, which
 * sends a JSON request under code 1012. onResponseHandler parses the reply, refills the shared
 * list and rebuilds the adapter.
 */
package `in`.jalritra.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import `in`.jalritra.R
import `in`.jalritra.activity.MainActivity
import `in`.jalritra.activity.TransactionHistoryActivity
import `in`.jalritra.adapter.TransactionHistoryAdapter
import `in`.jalritra.dialog.ComplaintDialog
import `in`.jalritra.pojo.TransactionHistoryList
import `in`.jalritra.pojo.TransactionHistoryPojo
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONException
import org.json.JSONObject

class TransactionHistoryFragment : BaseFragment(), View.OnClickListener {
    private var fragmentOnCreated: Boolean = false
    private var fragmentVisible: Boolean = false
    private var fragmentResume: Boolean = false

    private var param1: String? = null
    private var serviceTypeId: String? = null
    private var from: String? = ""

    private lateinit var mView: View
    private lateinit var mainActivity: MainActivity
    private lateinit var historyActivity: TransactionHistoryActivity
    private lateinit var userId: String
    private lateinit var password: String

    /**
     * Sent with every request and checked in onResponseHandler, so only replies to this call
     * refill the list.
     */
    private val GET_TRANSACTION_REQUEST_CODE = 1012
    private var transactionHistoryList: ArrayList<TransactionHistoryList> = ArrayList()
    private var fromDatePickerDialog: DatePickerDialog? = null
    private var date: String = ""
    val DATEPICKER_TAG = "datepicker"

    companion object {


        /**
         * Stores the three strings under keys "param1" to "param3" for onCreate to read back:
         * param2 becomes serviceTypeId, and param3 picks which host activity is cast and used.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String, from: String) =
            TransactionHistoryFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                    putString("param3", from)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            serviceTypeId = it.getString("param2")
            from = it.getString("param3")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_transaction_history, container, false)
        setupProgressBar(mView.findViewById(R.id.progressbar))
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize()
        setListener()
    }

    /**
     * A fetch runs here only when the fragment is both visible and resumed. If it becomes visible
     * before resuming, onResume does the fetch instead, because userVisibleHint is then already
     * true. Either way `date` is reset to today in MM/dd/yyyy form.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed) {
            fragmentResume = true
            fragmentVisible = false
            fragmentOnCreated = true
            val cal: Calendar = Calendar.getInstance()
            val dateFormat: SimpleDateFormat = SimpleDateFormat("MM/dd/yyyy")
            date = dateFormat.format(cal.getTime())
            Log.d("TXN history date: ", date)
            getTransactionHistory()
        } else if (isVisibleToUser) {
            fragmentResume = false
            fragmentVisible = true
            fragmentOnCreated = true
        } else if (!isVisibleToUser && fragmentOnCreated) {
            fragmentVisible = false
            fragmentResume = false
        }
    }

    /**
     * Reloads today's list on every resume while the visible hint is true, so a date picked
     * earlier is replaced by today.
     */
    override fun onResume() {
        super.onResume()
        if (userVisibleHint) {
            val cal: Calendar = Calendar.getInstance()
            val dateFormat: SimpleDateFormat = SimpleDateFormat("MM/dd/yyyy")
            date = dateFormat.format(cal.getTime())
            Log.d("TXN history date: ", date)
            getTransactionHistory()
        }
    }

    /**
     * The host must match the "param3" choice, or the `as` cast throws ClassCastException. userId
     * and password are lateinit and are read by getTransactionHistory, so reading them before this
     * runs throws UninitializedPropertyAccessException.
     */
    private fun initialize() {
        if (from == "TransactionHistoryActivity") {
            historyActivity = activity as TransactionHistoryActivity
            userId = historyActivity.getFromPrefs(AppConstant.MOBILE)
            password = historyActivity.getFromPrefs(AppConstant.PASSWORD)
        } else {
            mainActivity = activity as MainActivity
            userId = mainActivity.getFromPrefs(AppConstant.MOBILE)
            password = mainActivity.getFromPrefs(AppConstant.PASSWORD)
        }


        // Calendar months start at 0, hence the +1. Month and day are zero-padded to two digits,
        // so month index 2 with day 5 gives "03" and "05".
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        var monthstring = (month + 1).toString()
        var daystring = day.toString()
        if (monthstring.length == 1) {
            monthstring = "0" + monthstring
        }
        if (daystring.length == 1) {
            daystring = "0" + daystring
        }
        date = "$monthstring-$daystring-$year"

        // The picker opens on today's year, month and day from above. Its listener also gets a
        // 0-based month and pads it the same way.
        fromDatePickerDialog = DatePickerDialog.newInstance(
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(
                    view: DatePickerDialog, year: Int, month: Int,
                    day: Int
                ) {
                    var monthString = (month + 1).toString()
                    var dayString = day.toString()

                    if (monthString.length == 1) {
                        monthString = "0" + monthString
                    }
                    if (dayString.length == 1) {
                        dayString = "0" + dayString
                    }
                    // Same MM/dd/yyyy form that the previous/next arrows parse
                    date = "" + monthString + "/" + dayString + "/" + year
                    getTransactionHistory()
                }
            }, year, month, day
        )
    }


    private fun setListener() {
        mView.findViewById<ImageView>(R.id.iv_previous).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val dateFormat: SimpleDateFormat = SimpleDateFormat("MM/dd/yyyy")
                val c = Calendar.getInstance()
                // `date` must already be in MM/dd/yyyy form, because parse throws ParseException
                // otherwise. Calendar.add rolls across month and year ends, so the first of a
                // month steps back to the last day of the previous month.
                c.setTime(dateFormat.parse(date))
                c.add(Calendar.DATE, -1)
                date = dateFormat.format(c.getTime())
                Log.d("TXN history date: ", date)
                val dateObj = c.getTime()
                Log.d("TXN history datesss : ", "  " + dateObj.compareTo(Calendar.getInstance().getTime()))
                // dateObj is midnight of the new day while the current time carries hours and
                // minutes, so the comparison is non-zero after stepping back and the next arrow is
                // shown again.
                if (dateObj.compareTo(Calendar.getInstance().getTime()) != 0) {
                    mView.findViewById<ImageView>(R.id.iv_next).visibility = View.VISIBLE
                }
                getTransactionHistory()
            }
        })
        mView.findViewById<ImageView>(R.id.iv_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dateFormat: SimpleDateFormat = SimpleDateFormat("MM/dd/yyyy")
                val c = Calendar.getInstance()
                c.setTime(dateFormat.parse(date))
                c.add(Calendar.DATE, 1)
                date = dateFormat.format(c.getTime())
                Log.d("TXN history date: ", date)
                val dateObj = c.getTime()
                Log.d("TXN history datesss : ", "  " + dateObj.compareTo(Calendar.getInstance().getTime()))
                // Hidden once the step reaches today, so no later day can be stepped to.
                if (date == dateFormat.format(Calendar.getInstance().getTime())) {
                    mView.findViewById<ImageView>(R.id.iv_next).visibility = View.GONE
                }
                getTransactionHistory()

            }
        })

        // Taps on the date label go to this fragment's onClick, which opens the date picker.
        mView.findViewById<TextView>(R.id.tv_date).setOnClickListener(this)

    }

    /**
     * Each call builds a new adapter over the same transactionHistoryList instance, so the list
     * must be refilled before this runs. The layout manager uses whichever host activity
     * initialize cast.
     */
    internal fun setAdapter() {

        val adapter = TransactionHistoryAdapter(activity, transactionHistoryList)

        val mLayoutManager: LinearLayoutManager
        if (from == "TransactionHistoryActivity")
            mLayoutManager = LinearLayoutManager(historyActivity)
        else
            mLayoutManager = LinearLayoutManager(mainActivity)

        mView.findViewById<RecyclerView>(R.id.rv_trans_history).setLayoutManager(mLayoutManager)
        mView.findViewById<RecyclerView>(R.id.rv_trans_history).setItemAnimator(DefaultItemAnimator())
        mView.findViewById<RecyclerView>(R.id.rv_trans_history).setAdapter(adapter)

    }


    /**
     * When offline, the host shows an internet-failure message, no request is sent, and the list
     * and label stay as they were.
     */
    private fun getTransactionHistory() {
        val isConnected: Boolean
        if (from == "TransactionHistoryActivity")
            isConnected = ConnectionDetector.isConnected(historyActivity)
        else
            isConnected = ConnectionDetector.isConnected(mainActivity)
        if (!isConnected) {
            if (from == "TransactionHistoryActivity")
                historyActivity.showValidationMessage(AppConstant.INTERNET_FAILURE)
            else
                mainActivity.showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                // The request carries the stored login, the service type from the arguments, and
                // whichever `date` string is current.
                jsonObject.put("MethodName", "gettransactionhistory")
                jsonObject.put("UserID", userId)
                jsonObject.put("Password", password)
                jsonObject.put("ServiceTypeId", serviceTypeId)
                jsonObject.put("Date", date)
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }

            // Logged without the password
            Log.d("Transaction History : ", JSONObject(jsonObject, arrayOf("MethodName", "UserID", "ServiceTypeId", "Date")).toString())
            // The body and request code go to execute. Replies come back through onResponseHandler
            // or onErrorHandler.
            execute(jsonObject.toString(), GET_TRANSACTION_REQUEST_CODE)
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {

        if (requestCode == GET_TRANSACTION_REQUEST_CODE) {

            try {
                val jsonObject = JSONObject(response)
                // This local `date` shadows the field, so the server's date only changes the
                // label, never the date the arrows step from. optString gives "" when the key is
                // absent.
                val date = jsonObject.optString("Date")
                mView.findViewById<TextView>(R.id.tv_date).text = date
                transactionHistoryList.clear()

                val status = jsonObject.getString("status")

                if (status == "0") {
                    mView.findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
                    // Gson maps the whole reply onto TransactionHistoryPojo, and only its data
                    // rows are appended to the list.
                    val msgModel = Gson().fromJson(response, TransactionHistoryPojo::class.java)
                    transactionHistoryList.addAll(msgModel.data)
                } else
                    mView.findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE


                setAdapter()

            } catch (ex: JSONException) {
                ex.printStackTrace()
                Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_SHORT).show()
                setAdapter()
            }


        }

    }

    /**
     * Only a toast is shown, and the list, label and date keep their previous values.
     */
    override fun onErrorHandler(err: Throwable) {
        Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_SHORT).show()
    }

    /**
     * v!! throws if a null view is passed.
     */
    override fun onClick(v: View?) {
        when {

            // The transaction id and mobile number are read from view tags keyed by string
            // resource ids. The `as String` casts throw if a tag is missing or not a String. A
            // null dialog from newInstance is skipped silently.
            v!!.id == R.id.btn_complaint -> {
                val txnId = v.getTag(R.string.complaint) as String
                val mobile = v.getTag(R.string.mobile) as String

                val helpDialog = ComplaintDialog.newInstance(txnId, mobile)
                helpDialog?.show(childFragmentManager)
            }
            // The clicked view is compared by identity with the date label found in mView.
            v == mView.findViewById<TextView>(R.id.tv_date) -> {
                // Returning while the picker is visible stops the same dialog fragment from being
                // shown twice.
                if (fromDatePickerDialog != null) {
                    if (fromDatePickerDialog!!.isVisible)
                        return
                }
                fromDatePickerDialog?.show(activity!!.supportFragmentManager, DATEPICKER_TAG);

            }
        }
    }
}
