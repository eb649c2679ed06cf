/*
 * Fetches the signed-in user's bank account records from the server and shows them in a vertical
 * list. onCreate binds the progress bar, then initialize hides the balance controls, attaches the
 * adapter to bankList and sends the request through execute with stored credentials. The reply
 * arrives in onResponseHandler, which turns each entry of the "Data" array into a
 * ParentBankDetailPojo and appends it to bankList. The adapter reads that list, so the adapter
 * must exist before the request goes out, because the handler calls notifyDataSetChanged on it.
 */
package `in`.jalritra.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import `in`.jalritra.R
import `in`.jalritra.adapter.BankDetailAdapter
import `in`.jalritra.pojo.ParentBankDetailPojo
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import kotlinx.android.synthetic.main.activity_bank_detail.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BankDetailActivity : BaseActivity() {
    /**
     * Tag passed to execute with the request; onResponseHandler here never checks requestCode, so
     * every reply is parsed as bank data.
     */
    private var BANK_DETAIL_REQUEST_CODE = 1020
    lateinit var adapter: BankDetailAdapter
    /**
     * The adapter reads this same list, so rows appended here appear once notifyDataSetChanged
     * runs.
     */
    private val bankList = arrayListOf<ParentBankDetailPojo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_detail)
        // Set up before initialize, because getBankDetails calls showProgress.
        setupProgressBar(progressbar)
        initialize()

    }

    private fun initialize() {
        // These balance controls come from the shared layout and are hidden on this screen.
        tv_title_balance.visibility=View.GONE
        tv_balance.visibility=View.GONE
        iv_top_up.visibility=View.GONE
        iv_refresh_balance.visibility=View.GONE
        setHeader("Bank Details")
        adapter = BankDetailAdapter(bankList)
        val mLayoutManager = LinearLayoutManager(this)
        rv_bank_detail.layoutManager = mLayoutManager
        rv_bank_detail.itemAnimator = DefaultItemAnimator()
        rv_bank_detail.adapter = adapter
        getBankDetails()
    }

    private fun getBankDetails() {
        // The stored mobile number serves as the user ID
        val uid = getFromPrefs(AppConstant.MOBILE)
        val pwd = getFromPrefs(AppConstant.PASSWORD)
        // When offline, no request is sent; the message and the empty-state label are shown
        // instead.
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            tv_no_data.visibility = View.VISIBLE
        } else {
            showProgress()
            val dataObject = JSONObject()
            // A put failure is only logged, and the object is still sent as it stands.
            try {
                dataObject.put("MethodName", "getparentbankdetails")
                dataObject.put("UserID", uid)
                dataObject.put("Password", pwd)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(dataObject.toString(), BANK_DETAIL_REQUEST_CODE)
        }

    }

    override fun onErrorHandler(err: Throwable) {

    }

    override fun onResponseHandler(response: String, requestCode: Int) {

        try {

            val jsonObject = JSONObject(response)
            // Status "0" means success; for example {"status":"0","Data":[{...},{...}]} adds two
            // rows. A missing status or Data key throws and falls to the catch below.
            if (jsonObject.getString("status").equals("0")) {
                val array: JSONArray = jsonObject.getJSONArray("Data")
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    // optString yields an empty string for an absent key, so an incomplete record
                    // still becomes a row.
                    val AccountHolderName = obj.optString("AccountHolderName")
                    val Email = obj.optString("Email")
                    val BankName = obj.optString("BankName")
                    val BankBranch = obj.optString("BankBranch")
                    val AccountType = obj.optString("AccountType")
                    val AccountNumber = obj.optString("AccountNumber")
                    val IFSCCode = obj.optString("IFSCCode")
                    val BankDescription = obj.optString("BankDescription")
                    val bankDetailPojo = ParentBankDetailPojo(
                        AccountHolderName,
                        Email,
                        BankName,
                        BankBranch,
                        AccountType,
                        AccountNumber,
                        IFSCCode,
                        BankDescription
                    )
                    bankList.add(bankDetailPojo)
                    // These run once per item; with an empty Data array the loop body never runs
                    // and visibility is left unchanged.
                    tv_no_data.visibility = View.GONE
                    rv_bank_detail.visibility = View.VISIBLE
                    adapter.notifyDataSetChanged()
                }

            } else {
                // Any non-zero status is expected to carry a "message" to show.
                val message = jsonObject.getString("message")
                showToast(message)
                tv_no_data.visibility = View.VISIBLE
                rv_bank_detail.visibility = View.GONE
                adapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showToast(getString(R.string.request_failed))
            tv_no_data.visibility = View.VISIBLE
        }

    }
}
