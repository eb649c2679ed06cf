/*
 * Loads and lists one day's recharge earnings for the logged-in user. onCreate converts the DATE
 * extra from yyyy-MM-dd to dd/MM/yyyy, then initialize sets the header and sends an "earningofday"
 * request with the stored credentials and that date. The reply comes back to onResponseHandler
 * under DAILY_EARNING_REQUEST_CODE. Its data array is mapped into EarningPojo rows in earningList,
 * and setAdapter binds that list to the RecyclerView. The balance reply for
 * GET_BALANCE_REQUEST_CODE is handled in the same method.
 */
package `in`.jalritra.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import `in`.jalritra.R
import `in`.jalritra.adapter.EarningAdapter
import `in`.jalritra.pojo.EarningPojo
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DailyEarningActivity : BaseActivity(), View.OnClickListener {


    private var DAILY_EARNING_REQUEST_CODE = 1021
    private var targetDate = ""
    /**
     * Rows are only ever appended. A second successful earnings reply would add its rows after the
     * first set.
     */
    private var earningList = ArrayList<EarningPojo>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_earning)
        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        val myDate = intent.getStringExtra("DATE")
        // The input pattern must match the DATE extra exactly. A value in dd/MM/yyyy form fails to
        // parse here.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val sdf1 = SimpleDateFormat("dd/MM/yyyy")
        val date: Date
        try {
            date = sdf.parse(myDate)
            targetDate = sdf1.format(date)
            println("New Format :   $targetDate")
            // initialize runs only after a successful parse. On a ParseException the catch is
            // empty, so the header is not set and no request is sent.
            initialize()
        } catch (e: ParseException) {
        }
    }


    private fun initialize() {
        setHeader("Daily Earnings")
        getDailyEarnings()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

        }
    }

    override fun onErrorHandler(err: Throwable) {
        showToast(getString(R.string.request_failed))
    }

    /**
     * A new adapter is built over earningList on every call, so the list shows whatever has been
     * appended to it so far.
     */
    internal fun setAdapter() {
        val adapter = EarningAdapter(earningList)
        val mLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_daily_earnings).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.rv_daily_earnings).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.rv_daily_earnings).adapter = adapter
    }

    private fun getDailyEarnings() {
        val phoneNumber = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)
        // When offline, no request is made, and the no-data view is shown alongside the message.
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
        }else{
            showProgress()
            val requestObject = JSONObject()
            try {
                requestObject.put("MethodName", "earningofday")
                requestObject.put("UserID", phoneNumber)
                requestObject.put("Password", password)
                requestObject.put("Date", targetDate)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // The earnings reply is routed by this request code to the DAILY_EARNING_REQUEST_CODE
            // branch of onResponseHandler.
            execute(requestObject.toString(), DAILY_EARNING_REQUEST_CODE)
        }
    }

    override fun onResume() {
        refreshBalance()
        super.onResume()
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            val size = jsonArray.length()
            for (i in 0 until size) {
                val jsonObject = jsonArray.getJSONObject(i)
                if (jsonObject.getString("status") == "0") {
                    val balance = jsonObject.optString("Balance")
                    findViewById<TextView>(R.id.tv_balance).text = resources.getString(R.string.Rs) + balance
                } else {
                    val msg = jsonObject.getString("message")
                    showToast(msg)
                }
            }
        } else if (requestCode == DAILY_EARNING_REQUEST_CODE) {
            // Unlike the balance reply, which is an array, the earnings reply is a single object
            // with a status and a "data" array.
            val jsonObject = JSONObject(response)
            if (jsonObject.getString("status") == "0") {

                val earningArray = jsonObject.getJSONArray("data")

                for (i in 0 until earningArray.length()) {
                    val jsonObject1 = earningArray.getJSONObject(i)
                    // optString is used here, so a row missing any of these fields gets "" rather
                    // than throwing.
                    val mobileNo = jsonObject1.optString("MobileNo")
                    val rechargeAmount = jsonObject1.optString("RechargeAmount")
                    val commission = jsonObject1.optString("totalcom")
                    val earningPojo = EarningPojo(""  , mobileNo, rechargeAmount, commission)
                    earningList.add(earningPojo)
                }
                setAdapter()
            } else {
                val msg = jsonObject.getString("message")
                showToast(msg)
            }
        }
    }
}
