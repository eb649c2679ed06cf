/*
 * Collects an electricity consumer account number, fetches the outstanding bill from the server
 * once typing pauses, and hands the account, amount and operator details to a recharge
 * confirmation dialog. Operator id, service type, name and image arrive as intent extras in
 * onCreate. Each edit to the account field reschedules a handler runnable that calls
 * fetchBillRequest. That method posts a JSON request tagged FETCH_BILL_AMOUNT_CODE through the
 * inherited execute. Replies come back through onResponseHandler, which dispatches on the request
 * code to show the balance, report a recharge result or fill the bill amount field.
 */
package `in`.jalritra.activity

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton

import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser

import `in`.jalritra.R
import `in`.jalritra.dialog.MobileRechargeDilaog
import `in`.jalritra.pojo.FetchBillAmountModel
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import `in`.jalritra.util.extension.loadImage
import `in`.jalritra.util.network.ApiEndPoint

import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ElectricityActivity : BaseActivity() {
    private var operatorId = ""
    private var serviceTypeCode = ""
    private var operatorName = ""
    private var operatorImage = ""
    /**
     * Request codes passed to execute and matched again in onResponseHandler to tell replies
     * apart.
     */
    private val ELECTRICITY_RECHARGE_REQUEST_CODE = 1008
    private val FETCH_BILL_AMOUNT_CODE = 1009
    /**
     * Debounce wait in milliseconds between the last edit of the account field and the bill fetch.
     */
    var delay: Long = 1000
    /**
     * Time of the most recent non-empty edit, read by input_finish_checker.
     */
    var last_text_edit: Long = 0
    /**
     * Holds "1" and is not reassigned in this class, so the recharge button's non-empty circle
     * check passes.
     */
    var circle="1"

    private val TAG = ElectricityActivity::class.java.simpleName
    var handler = Handler()
    // Fetches the bill once the user has stopped typing the account number
    private val input_finish_checker = object : Runnable {
        override fun run() {
            // Fires only if at least delay minus 500 ms have passed since the last edit. For
            // example, an edit at t=0 posts the runnable for t=1000, and 1000 > 0 + 1000 - 500, so
            // the fetch runs.
            if (System.currentTimeMillis() > last_text_edit + delay - 500) {
                fetchBillRequest()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_electricity)

        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        // The !! operators throw if any of the four extras is missing, so whatever starts this
        // screen must supply all of them.
        operatorId = intent.getStringExtra("OPERATOR_ID")!!
        serviceTypeCode = intent.getStringExtra("SERVICE_TYPE_CODE")!!
        operatorName = intent.getStringExtra("OPERATOR_NAME")!!
        operatorImage = intent.getStringExtra("OPERATOR_IMAGE")!!
        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Electricity Bill Payment")

        val logoView = findViewById<ImageView>(R.id.iv_operator_logo)
        logoView.loadImage(ApiEndPoint.ENDPOINT_SERVER_BASE_MAIN + operatorImage)

        val operatorNameView = findViewById<TextView>(R.id.tv_operator_name)
        operatorNameView.text = operatorName

        // Toggles the extra info section and swaps the arrow icon to match its new visibility.
        findViewById<LinearLayout>(R.id.more_option).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (findViewById<LinearLayout>(R.id.info_layout).visibility == View.GONE) {
                    findViewById<ImageView>(R.id.arrow_layout).setImageResource(R.drawable.ic_up_arrow)
                    findViewById<LinearLayout>(R.id.info_layout).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.arrow_layout).setImageResource(R.drawable.ic_down_arrow)
                    findViewById<LinearLayout>(R.id.info_layout).visibility = View.GONE
                }

            }
        })
    }

    private fun setListener() {
        findViewById<AppCompatButton>(R.id.btn_recharge).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Connectivity is checked up front but only reported after the field checks pass,
                // so input errors are shown first even when offline.
                val isConnected = ConnectionDetector.isConnected(this@ElectricityActivity)

                val mobile = getFromPrefs(AppConstant.MOBILE)
                val customer_name = findViewById<TextInputEditText>(R.id.et_cus_name).text.toString().trim()
                // A fresh random UUID is generated for each button press and passed to the dialog
                // as the source value.
                val source = UUID.randomUUID().toString()
                val imeiId = getFromPrefs(AppConstant.IMEIid)
                val ipv4 = getFromPrefs(AppConstant.IPADDRESS)
                val customerAccountNumber = findViewById<TextInputEditText>(R.id.et_customer_acc_number).text.toString().trim()
                val billingUnit = findViewById<TextInputEditText>(R.id.et_billing_unit).text.toString().trim()
                val processingCycle = findViewById<TextInputEditText>(R.id.et_processing_cycle).text.toString().trim()
                val amount = findViewById<TextInputEditText>(R.id.et_bill_amount).text.toString().trim()

                // Checks run in order and only the first failing one shows a message; the dialog
                // opens only when all pass.
                if (customerAccountNumber.length == 0) {
                    showValidationMessage(AppConstant.INVALID_CONSUMER_NUMBER_ERROR)
                } else if (customerAccountNumber.length == 0) {
                    showValidationMessage(AppConstant.INVALID_ACCOUNT_ERROR)
                } else if (amount.length == 0) {
                    showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
                } else if (amount =="0") {
                    showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
                }
                else if (circle.length==0) {
                        showValidationMessage(AppConstant.CIRCLE_ERROR)
                    }
                else if (!isConnected) {
                    showValidationMessage(AppConstant.INTERNET_FAILURE)
                } else {
                    val mobileRechargeDilaog = MobileRechargeDilaog.newInstance(customerAccountNumber, amount, operatorId, ipv4, imeiId, customer_name,
                      mobile,  source, operatorName, "")
                    // The safe call skips showing when newInstance returns null.
                    mobileRechargeDilaog?.show(supportFragmentManager, "MobileRecharge")
                }
            }
        })

        findViewById<TextInputEditText>(R.id.et_customer_acc_number).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Clearing the field does not schedule a fetch. Because onTextChanged has already
                // removed any pending runnable, the clear also cancels a fetch queued by earlier
                // typing.
                if (s.isNotEmpty()) {
                    last_text_edit = System.currentTimeMillis()
                    // Each edit posts a new runnable one second ahead; the removal in
                    // onTextChanged keeps at most one pending.
                    handler.postDelayed(input_finish_checker, delay)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                handler.removeCallbacks(input_finish_checker) //still typing, cancel the pending fetch
            }
        })
    }

    private fun fetchBillRequest() {
        val isConnected = ConnectionDetector.isConnected(applicationContext)
        val mobile = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)

        // The field is read again here rather than passed in, so the fetch uses whatever text is
        // present when the runnable fires.
        val caNumber = findViewById<TextInputEditText>(R.id.et_customer_acc_number).text.toString().trim()

        when {
            caNumber.isEmpty() ->
                showValidationMessage(AppConstant.CA_NUMBER_CAN_NOT_BE_EMPTY)
            !isConnected ->
                showValidationMessage(AppConstant.INTERNET_FAILURE)
            else -> {
                // The progress indicator shown here is hidden in fetchBillResponse when the reply
                // arrives.
                showProgress()
                val obj = JSONObject()
                try {
                    obj.put("MethodName", "fetchbillamount")
                    obj.put("userId", mobile)
                    obj.put("password", password)
                    obj.put("caNumber", caNumber)
                    obj.put("operatorId", operatorId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                execute(obj.toString(), FETCH_BILL_AMOUNT_CODE)
            }
        }
    }

    override fun onResume() {
        // A balance refresh is requested each time the screen resumes, so the balance view updates
        // after returning from the dialog.
        refreshBalance()
        super.onResume()
    }

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {
        // The balance reply is an array whose first element is read; other replies are objects.
        val obj = if (requestCode == GET_BALANCE_REQUEST_CODE) JSONArray(response).getJSONObject(0) else JSONObject(response)
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val status: String = obj.getString("status")
            // Status "0" is treated as success in all three reply types handled here.
            if (status == "0") {
                val value = obj.optString("Balance")
                val balanceTextView = findViewById<TextView>(R.id.tv_balance)
                // The balance is shown as the rupee string resource followed by the raw Balance
                // text.
                balanceTextView.text = resources.getString(R.string.Rs) + value
            } else {
                val message = obj.getString("message")
                showToast(message)
            }
        } else if (requestCode == ELECTRICITY_RECHARGE_REQUEST_CODE) {
            //Use JsonArray instead of JsonObject
            val jsonArray = JSONArray(response)
            val arrayLength = jsonArray.length()
            // Every element of the recharge reply is handled in turn. A success element shows its
            // message and finishes the activity, and a failure element shows its message through
            // showToast.
            for (j in 0 until arrayLength) {
                val innerObj = jsonArray.getJSONObject(j)
                val status = innerObj.getString("status")
                if (status == "0") {
                    Toast.makeText(this, innerObj.getString("message"), Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    val message = innerObj.getString("message")
                    showToast(message)
                }
            }
        } else if (requestCode == FETCH_BILL_AMOUNT_CODE) {
            fetchBillResponse(response)
        }
    }

    private fun fetchBillResponse(response: String) {
        // Hidden before parsing, so the indicator is cleared whether the reply reports success or
        // failure.
        hideProgress()

        val root: JsonElement = JsonParser().parse(response)
        val data = Gson().fromJson<FetchBillAmountModel>(root, FetchBillAmountModel::class.java)
        if (data.status == "0") {
            // On success the fetched amount fills the bill amount field that the recharge button
            // later validates and sends.
            findViewById<TextInputEditText>(R.id.et_bill_amount).setText("" + data.amount)
        } else {
            showToast(data.message)
        }
    }

    /**
     * Empty override, so request errors produce no message here and the progress indicator from
     * fetchBillRequest is not hidden by this method.
     */
    override fun onErrorHandler(err: Throwable) {}

}
