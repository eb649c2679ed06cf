/*
 * Lists the retailers in the user's downline and shows the current balance. onCreate sets the
 * layout and progress bar, and initialize binds one RetailersAdapter to retailersDetail and
 * requests the downline. Replies return through onResponseHandler keyed by request code. Downline
 * replies refill retailersDetail in place and notify the shared adapter, balance replies update
 * the balance text, and topup-transfer replies toast the server message and close the screen on
 * success. Because the adapter holds the same list object, the list must be changed in place and
 * the adapter notified afterwards.
 */
package `in`.jalritra.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import `in`.jalritra.R
import `in`.jalritra.adapter.RetailersAdapter
import `in`.jalritra.pojo.DownlinePojo
import `in`.jalritra.pojo.RetailerDetail
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TopupTransferActivity : BaseActivity() {
    /**
     * Assigned in initialize before getRetailers is called, so any reply that notifies it arrives
     * after it exists.
     */
    lateinit var retailersAdapter: RetailersAdapter
    private var downlineList = ArrayList<DownlinePojo>()
    private val DOWNLINE_REQUEST_CODE = 1028
    private val TOPUP_TRANSFER_REQUEST_CODE = 1029

    /**
     * The list object the adapter was built on. It is cleared and refilled but never replaced, so
     * the adapter keeps seeing the current rows.
     */
    private var retailersDetail = ArrayList<RetailerDetail>()
    private var retailerMobile = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topup_transfer)

        val progressBarCircular = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBarCircular)
        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Topup Transfer")
        retailersAdapter = RetailersAdapter(this,retailersDetail)

        val rv = findViewById<RecyclerView>(R.id.rv_retailers)
        val linearLayoutManager = LinearLayoutManager(this)
        rv.setLayoutManager(linearLayoutManager)
        rv.setItemAnimator(DefaultItemAnimator())
        rv.setAdapter(retailersAdapter)

        getRetailers()
    }

    private fun setListener() {
    }

    fun getRetailers() {
        // The list is emptied before the connectivity check, so it starts empty whether or not a
        // request is sent.
        retailersDetail.clear()
        val isConnected = ConnectionDetector.isConnected(this)
        val mobile = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)
        if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val builder = JSONObject()
            try {
                builder.put("MethodName", "memberdownline")
                builder.put("UserID", mobile)
                builder.put("Password", password)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The reply is handled under DOWNLINE_REQUEST_CODE in onResponseHandler.
            execute(builder.toString(), DOWNLINE_REQUEST_CODE)
        }
    }

    override fun onResume() {
        // The balance is re-requested on every resume, before super.onResume; its reply arrives
        // under GET_BALANCE_REQUEST_CODE.
        refreshBalance()
        super.onResume()
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            // This branch has no try, so a malformed array or a missing "status" or "message"
            // throws out of the handler.
            val result = JSONArray(response)

            for (i in 0..result.length() - 1) {
                val mainObject = result.getJSONObject(i)

                if (mainObject.getString("status").equals("0")) {
                    val balance = mainObject.optString("Balance")

                    findViewById<TextView>(R.id.tv_balance).text = "" + resources.getString(R.string.Rs) + balance
                } else {
                    val statusMessage = mainObject.getString("message")

                    showToast(statusMessage)
                }
            }
        } else if (requestCode == DOWNLINE_REQUEST_CODE) {
            try {
                // When the list is not empty, its last entry is removed and the adapter is told
                // about that single position before parsing; with 3 entries, index 2 is removed
                // and notifyItemRemoved(2) is called.
                if (retailersDetail.size != 0) {
                    retailersDetail.removeAt(retailersDetail.size - 1)
                    val scrollPosition = retailersDetail.size
                    retailersAdapter.notifyItemRemoved(scrollPosition)
                }
                val mainObject = JSONObject(response)
                // Each data item becomes a RetailerDetail from EwalletTBalance read as a double,
                // plus MemberID, Mobile, Name and ShopName. getString and getDouble throw when a
                // field is missing, which jumps to the catch.
                if (mainObject.getString("status").equals("0")) {
                    val resultJsonArray = mainObject.getJSONArray("data")
                    for (i in 0..resultJsonArray.length() - 1) {
                        val info = resultJsonArray.getJSONObject(i)
                        val balance = info.getDouble("EwalletTBalance")
                        val memberId = info.getString("MemberID")
                        val mobile = info.getString("Mobile")
                        val name = info.getString("Name")
                        val shopname = info.getString("ShopName")

                        val retailerItemDetail = RetailerDetail(
                                balance,
                                memberId,
                                mobile,
                                name,
                                shopname
                        )
                        retailersDetail.add(retailerItemDetail)
                    }
                    findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rv_retailers).visibility = View.VISIBLE

                } else if (retailersDetail.size == 0) {
                    findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rv_retailers).visibility = View.GONE
                }
                // Both branches end with a full redraw, since rows were added without per-item
                // notifications.
                retailersAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                // Rows parsed before the error remain in the list and are redrawn, then the
                // request-failed toast appears.
                e.printStackTrace()
                retailersAdapter.notifyDataSetChanged()
                showToast(getString(R.string.request_failed))
            }
        } else if (requestCode == TOPUP_TRANSFER_REQUEST_CODE) {
            // Transfer replies are a JSON array handled element by element. Status "0" shows the
            // message and finishes the activity, and any other status toasts the message and stays
            // on the screen.
            val result = JSONArray(response)

            for (i in 0..result.length() - 1) {
                val mainObject = result.getJSONObject(i)

                if (mainObject.getString("status").equals("0")) {
                    Toast.makeText(this, mainObject.getString("message"), Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    val statusMessage = mainObject.getString("message")
                    showToast(statusMessage)
                }
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }
}
