/*
 * Lets the user pay a gas bill for the operator passed in the launching intent. It shows that
 * operator's logo and name, checks the entered consumer number, bill group number and amount, then
 * opens MobileRechargeDilaog with these values, the stored mobile, IMEI and IP, and a fresh
 * request id. The balance is requested on every resume. Server replies come back through
 * onResponseHandler and are routed by request code: a balance reply updates the balance text, and
 * a reply tagged GAS_RECHARGE_REQUEST_CODE with status "0" shows its message and closes the
 * screen.
 */
package `in`.jalritra.activity

import android.os.Bundle
import android.view.View
import android.widget.Toast


import `in`.jalritra.R
import `in`.jalritra.dialog.MobileRechargeDilaog
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import `in`.jalritra.util.extension.loadImage
import `in`.jalritra.util.network.ApiEndPoint

import java.util.UUID

import kotlinx.android.synthetic.main.activity_gas.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GasActivity : BaseActivity() {


    private var operatorId = ""
    private var serviceTypeCode = ""
    private var operatorName = ""
    private var operatorImage = ""

    private val GAS_RECHARGE_REQUEST_CODE = 1009


    private val TAG = GasActivity::class.java.simpleName

    var circle = "1"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gas)
        setupProgressBar(findViewById(R.id.progressbar))

        // Each extra is force-unwrapped, so starting this activity without any one of these four
        // keys throws in onCreate. They must be read before initialize(), which uses operatorImage
        // and operatorName.
        operatorId = intent.getStringExtra("OPERATOR_ID")!!
        serviceTypeCode = intent.getStringExtra("SERVICE_TYPE_CODE")!!
        operatorName = intent.getStringExtra("OPERATOR_NAME")!!
        operatorImage = intent.getStringExtra("OPERATOR_IMAGE")!!

        initialize()
        setListener()
    }

    private fun initialize() {

        setHeader("Pay Your Gas Bill")
        // Toggles the extra info section and its arrow icon
        more_option.setOnClickListener {
            // The open or closed state is read from the current visibility, so the first tap
            // depends on how info_layout starts in the layout.
            if (info_layout.visibility == View.GONE) {
                arrow_layout.setImageResource(R.drawable.ic_up_arrow)
                info_layout.visibility = View.VISIBLE
            } else {
                arrow_layout.setImageResource(R.drawable.ic_down_arrow)
                info_layout.visibility = View.GONE
            }
        }
        // operatorImage is appended to the server base URL as-is, so it has to be a path relative
        // to that base.
        iv_operator_logo.loadImage(ApiEndPoint.ENDPOINT_SERVER_BASE_MAIN + operatorImage)

        tv_operator_name.text = operatorName
    }

    private fun setListener() {
        btn_recharge.setOnClickListener {
            val connected = ConnectionDetector.isConnected(this)
            val mobile = getFromPrefs(AppConstant.MOBILE)
            val name = et_cus_name.text.toString().trim()
            // A new UUID is made on every tap, so repeated taps with the same input still give
            // each dialog a different request id.
            val reqId = UUID.randomUUID().toString()
            val imei = getFromPrefs(AppConstant.IMEIid)
            val ipAddress = getFromPrefs(AppConstant.IPADDRESS)

            val consumerNumber = et_customer_acc_number.text.toString().trim()
            val accountNumber = et_bill_grou_no.text.toString().trim()
            val amount = et_bill_amount.text.toString().trim()
            // Only the first failing check shows a message. The zero check is an exact string
            // match: "0" is rejected, but "00" or "0.0" passes. Connectivity is checked last, so
            // input errors are reported even when offline.
            if (consumerNumber.isEmpty()) {
                showValidationMessage(AppConstant.INVALID_CONSUMER_NUMBER_ERROR)
            } else if (consumerNumber.isEmpty()) {
                showValidationMessage(AppConstant.INVALID_ACCOUNT_ERROR)
            } else if (accountNumber.isEmpty()) {
                showValidationMessage(AppConstant.INVALID_BILL_GROUP_ERROR)
            } else if (amount.isEmpty()) {
                showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
            } else if (amount == "0") {
                showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
            } else if (!connected) {
                showValidationMessage(AppConstant.INTERNET_FAILURE)
            } else {
                val mobileRechargeDilaog = MobileRechargeDilaog.newInstance(
                        consumerNumber, amount, operatorId, ipAddress, imei, name, mobile, reqId, operatorName,"1"
                )
                mobileRechargeDilaog?.show(supportFragmentManager, "MobileRecharge")
            }

        }
    }

    override fun onResume() {
        // The balance refresh runs on every resume, including the first one right after onCreate.
        refreshBalance()
        super.onResume()
    }

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {

        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            var dataObj: JSONObject
            // The response must be a JSON array. Otherwise the JSONArray constructor throws
            // JSONException, which this method declares.
            val balanceArray = JSONArray(response)

            val n = balanceArray.length()
            var i = 0
            while (i < n) {
                dataObj = balanceArray.getJSONObject(i)
                // getString throws when "status" is missing, while optString gives "" when
                // "Balance" is absent. If several elements succeed, the last one's balance stays
                // on screen.
                if (dataObj.getString("status") == "0") {
                    val balance = dataObj.optString("Balance")
                    tv_balance.text = resources.getString(R.string.Rs) + balance
                } else {
                    val msg = dataObj.getString("message")
                    showToast(msg)
                }
                i++
            }
        } else if (requestCode == GAS_RECHARGE_REQUEST_CODE) {
            var dataObj: JSONObject
            val rechargeArray = JSONArray(response)

            val n = rechargeArray.length()
            var i = 0
            while (i < n) {
                dataObj = rechargeArray.getJSONObject(i)
                if (dataObj.getString("status") == "0") {
                    Toast.makeText(this, dataObj.getString("message"), Toast.LENGTH_SHORT).show()
                    // finish() does not stop the loop, so any later elements still show their
                    // toasts.
                    finish()
                }

                else {
                    val msg = dataObj.getString("message")
                    showToast(msg)
                }
                i++
            }
        }
    }

    /**
     * Errors are ignored here; the user sees no message for a failed request.
     */
    override fun onErrorHandler(err: Throwable) {}
}
