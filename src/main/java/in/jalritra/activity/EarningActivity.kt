/*
 * Shows earnings totals and a per-day list for a period chosen by an offset counter. The previous
 * and next arrows change that offset and send a new earnings request. The request carries the
 * stored mobile number and password and is sent through execute with EARNING_REQUEST_CODE.
 * onResponseHandler separates balance replies from earnings replies by request code. An earnings
 * reply refills the shared list and rebuilds the RecyclerView adapter. The balance is refreshed on
 * every resume.
 */
package `in`.jalritra.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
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
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EarningActivity : BaseActivity(),View.OnClickListener {

    /**
     * Period offset sent as "Count", where 0 is the starting period. The previous arrow adds 1 and
     * the next arrow subtracts 1, and the next arrow is hidden when the offset returns to 0.
     */
    private var count: Int = 0
    /**
     * Cleared and refilled on each earnings response, then wrapped by a fresh adapter in
     * setAdapter.
     */
    private var earningList: ArrayList<EarningPojo> = ArrayList()
    /**
     * Lets onResponseHandler tell an earnings reply from a balance reply.
     */
    private var EARNING_REQUEST_CODE: Int = 1011

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_earning)
        setupProgressBar(findViewById<ProgressBar>(R.id.progressbar))
        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Earnings")
        getEarnings()


    }

    private fun setListener() {
        findViewById<ImageView>(R.id.iv_previous).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Example: count 0 becomes 1, the next arrow appears, and the request for offset 1
                // is sent; pressing next afterwards returns it to 0 and hides the arrow.
                count += 1
                if (count > 0) {
                    findViewById<ImageView>(R.id.iv_next).visibility = View.VISIBLE
                }
                getEarnings()
            }
        })

        findViewById<ImageView>(R.id.iv_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                count -= 1
                if (count == 0) {
                    findViewById<ImageView>(R.id.iv_next).visibility = View.GONE
                }
                getEarnings()
            }
        })
    }

    /**
     * Handles taps on views with id rl_earn_item. The date string stored under the
     * R.string.earning tag key is passed to DailyEarningActivity as the "DATE" extra. v!! throws
     * if the view is null.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.rl_earn_item -> {

                val date = v.getTag(R.string.earning) as String
                startActivity(Intent(this, DailyEarningActivity::class.java).putExtra("DATE", date))
            }
        }
    }

    /**
     * Builds a new adapter and layout manager on every call instead of notifying the existing
     * adapter.
     */
    internal  fun setAdapter(){

        val adapter = EarningAdapter(earningList)
        val mLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_earnings).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.rv_earnings).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.rv_earnings).adapter = adapter
    }

    /**
     * When offline, it shows the internet failure message and the no-data view, and no request is
     * sent. A JSONException while building the payload is only printed, and the request is still
     * sent.
     */
    private fun getEarnings() {

        val mobileNumber=getFromPrefs(AppConstant.MOBILE)
        val password=getFromPrefs(AppConstant.PASSWORD)

        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            findViewById<TextView>(R.id.tv_no_data).visibility=View.VISIBLE

        } else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "gettotalearning")
                jsonObject.put("UserID", mobileNumber)
                jsonObject.put("Password", password)
                jsonObject.put("Count", count)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(jsonObject.toString(), EARNING_REQUEST_CODE)
        }

    }

    /**
     * Runs on the first resume too, so the balance loads after onCreate even though onCreate does
     * not request it.
     */
    override fun onResume() {

        refreshBalance()
        super.onResume()
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                if (jsonObject.getString("status").equals("0")) {

                    val balance = jsonObject.optString("Balance")
                    findViewById<TextView>(R.id.tv_balance).text = resources.getString(R.string.Rs) + balance
                } else {

                    val message = jsonObject.getString("message")
                    showToast(message)
                }
            }
        } else if (requestCode == EARNING_REQUEST_CODE) {

            // Earnings replies are a single JSON object, unlike the array used for balance
            // replies. The list is cleared before the status check, so a failed reply leaves it
            // empty.
            val jsonObject = JSONObject(response)

            earningList.clear()

            // The date is shown whatever the status is.
            val date = jsonObject.optString("Date")
            findViewById<TextView>(R.id.tv_date).text = date

            if (jsonObject.getString("status").equals("0")) {
                findViewById<TextView>(R.id.tv_no_data).visibility=View.GONE
                val totalSales = jsonObject.optString("Total_Sales")
                val totalCharges = jsonObject.optString("Total_Charges")

                findViewById<TextView>(R.id.tv_total_sale).text = resources.getString(R.string.Rs) + " " + totalSales
                findViewById<TextView>(R.id.tv_total_charges).text = resources.getString(R.string.Rs) + " " + totalCharges

                // getJSONArray throws if "data" is missing even when status is "0".
                val jsonArray = jsonObject.getJSONArray("data")

                for (i in 0 until jsonArray.length()) {
                    val childObject = jsonArray.getJSONObject(i)

                    val listDate = childObject.optString("Date")
                    val sales = childObject.optString("Sales")
                    val charges = childObject.optString("Charges")
                    // The first constructor argument is always passed as an empty string here.
                    val earningPojo = EarningPojo("", listDate, sales, charges)
                    earningList.add(earningPojo)
                }


            }else{
                // A non-"0" status shows the no-data view and resets both totals to zero.
                findViewById<TextView>(R.id.tv_no_data).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tv_total_sale).text = resources.getString(R.string.Rs) + " 0"
                findViewById<TextView>(R.id.tv_total_charges).text = resources.getString(R.string.Rs) + " 0"
            }

            // Runs for both outcomes, so a failed reply also replaces any earlier rows with the
            // now-empty list.
            setAdapter()

        }

    }

    override fun onErrorHandler(err: Throwable) {

    }
}
