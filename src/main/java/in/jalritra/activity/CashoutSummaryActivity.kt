/*
 * Lists cashout records for a date range: two date pickers fill the from and to labels, and a
 * search sends those labels plus an optional account number to the server. The reply is parsed
 * with Gson into rows shown in a RecyclerView. The adapter is built on orderList, so search clears
 * that same list and onResponseHandler appends to it before notifying the adapter. The first
 * search runs during setup by clicking the search button in code, with today's date at both ends.
 */
package `in`.jalritra.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import `in`.jalritra.R
import `in`.jalritra.adapter.CashoutSumaryAdapter
import `in`.jalritra.pojo.CashoutSummaryData
import `in`.jalritra.pojo.CashoutSummaryPojo
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_cashout_summary.*

import org.json.JSONException
import org.json.JSONObject

class CashoutSummaryActivity : BaseActivity(), DatePickerDialog.OnDateSetListener {

    lateinit var adapter: CashoutSumaryAdapter
    private var fromDatePickerDialog: DatePickerDialog? = null
    private var toDatePickerDialog: DatePickerDialog? = null
    val DATEPICKER_TAG = "datepicker"
    /**
     * Shared with the adapter by reference; it is only cleared and appended to, never reassigned,
     * so the adapter keeps seeing the current rows.
     */
    private val orderList = ArrayList<CashoutSummaryData>()
    private var MY_ORDERS_REQUEST_CODE = 1001
    private var userId: String = ""
    private var password: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashout_summary)
        setupProgressBar(progressbar)
        initialize()
    }

    private fun initialize() {
        setHeader("Cashout Summary")

        //Header settings
        iv_refresh_balance.visibility = View.GONE
        tv_title_balance.visibility = View.GONE
        tv_balance.visibility = View.GONE

        userId = getFromPrefs(AppConstant.USER_ID)
        password = getFromPrefs(AppConstant.PASSWORD)

        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR)
        val month = now.get(Calendar.MONTH)
        val day = now.get(Calendar.DAY_OF_MONTH)


        // Calendar.MONTH is zero-based, so one is added; day 5 with month index 2 gives "5/3/"
        // followed by the year, with no zero padding.
        from_date.text = "$day/${month + 1}/$year"

        fromDatePickerDialog = DatePickerDialog.newInstance(this, year, month, day)

        //to date setup
        val toNow = Calendar.getInstance()

        val tyear = toNow.get(Calendar.YEAR)
        val tmonth = toNow.get(Calendar.MONTH)
        val tday = toNow.get(Calendar.DAY_OF_MONTH)

        // Both labels start on the same day, so the first search sends identical from and to
        // dates.
        to_date.text = "$tday/${tmonth + 1}/$tyear"
        toDatePickerDialog = DatePickerDialog.newInstance(this, tyear, tmonth, tday)

        from_date.setOnClickListener { view ->
            if (fromDatePickerDialog == null || !fromDatePickerDialog!!.isVisible) {
                fromDatePickerDialog!!.show(supportFragmentManager, DATEPICKER_TAG)
            }
        }

        to_date.setOnClickListener { view ->
            if (toDatePickerDialog == null || !toDatePickerDialog!!.isVisible) {
                toDatePickerDialog!!.show(supportFragmentManager, DATEPICKER_TAG)
            }
        }

        adapter = CashoutSumaryAdapter(orderList)
        val mLayoutManager = LinearLayoutManager(this)
        recycler_view.layoutManager = mLayoutManager
        recycler_view.itemAnimator = DefaultItemAnimator()
        recycler_view.adapter = adapter
        tv_search.setOnClickListener(View.OnClickListener {
            search()
        })

        // Must come after the adapter is attached, because search clears orderList and the
        // response calls notifyDataSetChanged on the adapter.
        tv_search.performClick()


    }

    /**
     * Both pickers share this listener; the reference comparison picks the label, and any view
     * other than the from picker updates the to label.
     */
    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val date = "$dayOfMonth/${monthOfYear + 1}/$year"
        if (view === fromDatePickerDialog) {
            from_date.text = date
        } else {
            to_date.text = date
        }
    }

    private fun search() {
        val isInternet = ConnectionDetector.isConnected(this)

        // The label texts are sent exactly as displayed, in the unpadded day/month/year form built
        // above.
        val fromDate = from_date.text
        val toDate = to_date.text
        // Account number may be empty; it is then sent as an empty string.
        val accountNumber = et_account.text.toString().trim()

        if (!isInternet) {
            val message = getString(R.string.internet_failure)
            showToast(message)
        } else if (TextUtils.isEmpty(fromDate)) {
            showValidationMessage(AppConstant.EMPTY_FROM_DATE_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(toDate)) {
            showValidationMessage(AppConstant.EMPTY_TO_DATE_ERROR_MESSAGE)
        } else {
            showProgress()
            // Old rows are dropped here, but the adapter is only notified once a response is
            // handled.
            orderList.clear()
            val obj = JSONObject()
            try {
                obj.put("MethodName", "cashoutsummary")
                obj.put("UserID", userId)
                obj.put("Password", password)
                obj.put("Fromdate", fromDate)
                obj.put("ToDate", toDate)
                obj.put("AccountNo", accountNumber)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(obj.toString(), MY_ORDERS_REQUEST_CODE)
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {

        // Only one request type is sent from this screen, so requestCode is not checked.
        try {
            val obj = JSONObject(response)
            if (obj.getString("status").equals("0")) {
                // The returned array is unused; this call throws if "Data" is missing or not an
                // array, sending control to the catch before Gson runs.
                obj.getJSONArray("Data")
                val result = Gson().fromJson(response, CashoutSummaryPojo::class.java)
                orderList.addAll(result.Data)
                tv_no_data.visibility = View.GONE
                recycler_view.visibility = View.VISIBLE
                adapter.notifyDataSetChanged()
            } else {
                val message = obj.getString("message")
                showToast(message)
                tv_no_data.visibility = View.VISIBLE
                recycler_view.visibility = View.GONE
                adapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            // Any parse failure shows a generic toast; the list stays empty from search, while the
            // no-data and list visibility keep their previous state.
            e.printStackTrace()
            showToast(getString(R.string.request_failed))
            adapter.notifyDataSetChanged()
        }

    }

    override fun onErrorHandler(err: Throwable) {

    }
}
