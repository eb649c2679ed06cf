/*
 * Shows a paged list of fund top-up history entries fetched from a remote method, together with
 * the current balance. onCreate sets the layout and progress bar. initialize then requests the
 * first page, and setListener wires two arrow buttons that shift a page counter and request again.
 * getTopupHistory sends a JSON request tagged with TOPUP_REQUEST_CODE, and onResponseHandler
 * routes each reply by request code: balance replies update the balance text, and history replies
 * rebuild topupList and attach a fresh adapter.
 */
package `in`.jalritra.activity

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

class TopupHistoryActivity : BaseActivity(), View.OnClickListener {
    /**
     * Page offset sent as "Count". 0 is the newest page, each tap on the previous arrow adds 1,
     * and each tap on the next arrow subtracts 1.
     */
    private var count: Int = 0
    /**
     * Tags history requests so onResponseHandler can tell their replies apart from balance
     * replies.
     */
    private var TOPUP_REQUEST_CODE = 1015
    private var topupList = java.util.ArrayList<EarningPojo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topup_history)

        val progressBarCircular = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBarCircular)

        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Topup History")
        getTopupHistory()
    }

    private fun setListener() {
        findViewById<ImageView>(R.id.iv_previous).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                count = count + 1

                // Any count above zero means a newer page exists, so the next arrow is shown; for
                // example, one tap from 0 gives 1 and reveals it.
                if (count > 0) {
                    val iv = findViewById<ImageView>(R.id.iv_next)
                    iv.visibility = View.VISIBLE
                }
                getTopupHistory()
            }
        })

        findViewById<ImageView>(R.id.iv_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                count = count - 1

                // At count 0 the newest page is showing again, so the next arrow is hidden.
                if (count == 0) {
                    val iv = findViewById<ImageView>(R.id.iv_next)
                    iv.visibility = View.GONE
                }
                getTopupHistory()
            }
        })
    }

    override fun onClick(v: View?) {
        when (v!!.getId()) {
        }

    }

    /**
     * Builds a new EarningAdapter over topupList and reattaches the layout manager and animator on
     * every call. It runs after every history reply, including failed ones, to redraw the list.
     */
    internal fun setAdapter() {
        val earningAdapter = EarningAdapter(topupList)
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_topup).setLayoutManager(linearLayoutManager)
        findViewById<RecyclerView>(R.id.rv_topup).setItemAnimator(DefaultItemAnimator())
        findViewById<RecyclerView>(R.id.rv_topup).setAdapter(earningAdapter)
    }

    private fun getTopupHistory() {
        val mobile = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)
        // When offline, no request is sent and the no-data text is shown, while the list keeps
        // whatever it last displayed.
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)

            findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
        } else {
            showProgress()

            val builder = JSONObject()

            // A JSONException here is only logged, and the request is still sent with whatever
            // fields were added before it.
            try {
                builder.put("MethodName", "fundrequesthistory")
                builder.put("UserID", mobile)
                builder.put("Password", password)
                builder.put("Count", count)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The reply is matched against TOPUP_REQUEST_CODE in onResponseHandler.
            execute(builder.toString(), TOPUP_REQUEST_CODE)
        }
    }


    override fun onResume() {
        // refreshBalance runs before super.onResume, so the balance is re-requested each time the
        // screen returns to the front; its reply arrives under GET_BALANCE_REQUEST_CODE.
        refreshBalance()
        super.onResume()
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            // Balance replies are a JSON array, and the array is parsed outside the try, so a
            // malformed reply throws here. For each element, status "0" shows the balance after
            // the Rs string, and any other status toasts the server message.
            val result = JSONArray(response)
            try {
                for (i in 0..result.length() - 1) {
                    val mainObject = result.getJSONObject(i)

                    if (mainObject.getString("status") == "0") {
                        val balance = mainObject.optString("Balance")

                        findViewById<TextView>(R.id.tv_balance).text = "" + resources.getString(R.string.Rs) + balance
                    } else {
                        val statusMessage = mainObject.getString("message")

                        showToast(statusMessage)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == TOPUP_REQUEST_CODE) {
            // History replies are a single JSON object, parsed outside the try. topupList is
            // cleared first, so a reply with a non-zero status leaves the list empty when
            // setAdapter redraws it.
            val mainObject = JSONObject(response)
            topupList.clear()
            try {

                // The reply's Date is shown whatever the status; optString yields an empty string
                // when the field is missing.
                val fromdate = mainObject.optString("Date")

                findViewById<TextView>(R.id.tv_date).text = fromdate
                if (mainObject.getString("status") == "0") {
                    findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
                    val resultJsonArray = mainObject.getJSONArray("data")
                    for (i in 0..resultJsonArray.length() - 1) {
                        val info = resultJsonArray.getJSONObject(i)

                        val date = info.optString("Date")
                        val amount = info.optString("Topup")

                        // Only the date and the Topup amount are filled, and the other two fields
                        // are empty strings; for example, a Topup of "500" gives EarningPojo("",
                        // date, "", "500").
                        val latestPojo = EarningPojo("", date, "", amount)
                        topupList.add(latestPojo)
                    }
                } else {
                    findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
                }
                setAdapter()

            } catch (e: Exception) {
                // Entries parsed before the error stay in topupList and are still shown, followed
                // by the request-failed toast.
                e.printStackTrace()
                setAdapter()
                showToast(getString(R.string.request_failed))
            }

        }
    }

    override fun onErrorHandler(err: Throwable) {

    }
}
