/*
 * Requests and displays DTH customer details for the operator and subscriber ID passed in the
 * launching intent. onCreate sets up the progress bar and header, then sends the "dthcustomerinfo"
 * request through execute. onResponseHandler dispatches on requestCode. A customer-info reply is
 * mapped by Gson into DTHCustomerInfoModel, and setData fills the fields from it. A
 * GET_BALANCE_REQUEST_CODE reply is read as a JSON array and updates tv_balance. onResume calls
 * refreshBalance each time the screen comes to the foreground.
 */
package `in`.jalritra.activity

import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonParser
import `in`.jalritra.R
import `in`.jalritra.pojo.DTHCustomerInfoModel
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import kotlinx.android.synthetic.main.activity_browse_plan.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BrowsePlanActivity : BaseActivity() {
    private var CUSTOMER_INFO_CODE = 101

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browse_plan)
        setupProgressBar(progressbar)
        initviews()
        getCustomerInfo()

    }

    private fun getCustomerInfo() {
        // The stored mobile number serves as the user ID
        val uid = getFromPrefs(AppConstant.MOBILE)
        val pwd = getFromPrefs(AppConstant.PASSWORD)
        // Read from the same preference as uid, so UserID and mobile carry the same value.
        val mobile = getFromPrefs(AppConstant.MOBILE)
        // getStringExtra returns null for a missing extra, and org.json's put with a null value
        // leaves that key out of the request.
        val operatorid = intent.getStringExtra(AppConstant.OPERATORID)
        val subscriberid = intent.getStringExtra(AppConstant.SUBSCRIBER_ID)

        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            tv_no_data.visibility = View.VISIBLE
        } else {
            showProgress()
            val dataObject = JSONObject()
            try {
                dataObject.put("MethodName", "dthcustomerinfo")
                dataObject.put("UserID", uid)
                dataObject.put("Password", pwd)
                dataObject.put("mobile", mobile)
                dataObject.put("operator", operatorid)
                dataObject.put("VCnumber", subscriberid)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(dataObject.toString(), CUSTOMER_INFO_CODE)
        }


    }

    private fun initviews() {
        setHeader("DTH Customer Info")

    }

    override fun onErrorHandler(err: Throwable) {
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == CUSTOMER_INFO_CODE) {
            try {
                // Parsing happens inside try, so malformed JSON or a model that does not match
                // lands in the catch.
                val jsonElement = JsonParser().parse(response)
                val responseModel = Gson().fromJson(jsonElement, DTHCustomerInfoModel::class.java)

                if (responseModel.status.equals("0")) {
                    // Only the success branch hides the progress indicator.
                    hideProgress()
                    setData(responseModel)
                } else {
                    showToast(responseModel.message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showToast(getString(R.string.request_failed))
            }

        } else if (requestCode == GET_BALANCE_REQUEST_CODE) {
            // Each object in the array is handled in turn; for example Balance "250.00" is shown
            // as the Rs string followed by "250.00".
            val jsonArray = JSONArray(response)
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                if (obj.getString("status") == "0") {
                    val balance = obj.optString("Balance")
                    tv_balance.setText(resources.getString(R.string.Rs) + "" + balance)
                } else {
                    val message = obj.getString("message")
                    showToast(message)
                }
            }

        }

    }

    private fun setData(responseModel: DTHCustomerInfoModel) {
        // Only the first record is shown; an empty records list throws here, and the try in
        // onResponseHandler catches it.
        tv_name.setText(responseModel.data.records[0].customerName)
        tv_status.setText(responseModel.data.records[0].status)
        tv_mobile.setText(responseModel.data.tel)
        tv_operator.setText(responseModel.data.operator)
        tv_last_rc_date.setText(responseModel.data.records[0].lastrechargedate)
        // Prefixing an empty string turns the value into text before it is passed to setText.
        tv_last_rc_amount.setText("" + responseModel.data.records[0].lastrechargeamount)
        tv_next_rc_date.setText(responseModel.data.records[0].NextRechargeDate)
        tv_monthly_rc.setText(responseModel.data.records[0].MonthlyRecharge)
        tv_baance.setText(responseModel.data.records[0].Balance)
        tv_plan_detail.setText(responseModel.data.records[0].planname)
        // The detail container is revealed only after every field has been filled.
        cl_main.visibility = View.VISIBLE

    }

    override fun onResume() {
        super.onResume()
        refreshBalance()
    }

}
