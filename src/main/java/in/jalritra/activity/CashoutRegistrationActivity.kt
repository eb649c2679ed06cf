/*
 * Registers an outlet in two steps driven by one button: the first tap checks the mobile number
 * and asks the server for an OTP, and once that request succeeds the button is relabelled so the
 * next tap submits the full form. Both requests are JSON objects carrying the stored user ID and
 * password, passed to execute with their own request code. onResponseHandler compares that code to
 * tell the OTP reply from the registration reply. The button's label is the only state deciding
 * which step a tap runs.
 */
package `in`.jalritra.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import `in`.jalritra.R
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector

import kotlinx.android.synthetic.main.activity_cashout_registration.*

import org.json.JSONException
import org.json.JSONObject

class CashoutRegistrationActivity : BaseActivity() {

    /**
     * The two codes must differ, because onResponseHandler branches on which one came back.
     */
    private val REGISTER_REQUEST_CODE = 1002
    private val OTP_REQUEST_CODE = 1001

    /**
     * Filled from preferences in initialize and sent with both requests, so initialize has to run
     * before any tap can reach sendOTP or registerNow.
     */
    private var userId: String = ""
    private var password: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashout_registration)
        initialize()
        setListener()

    }

    private fun setListener() {
        tv_register.setOnClickListener {
            // The label acts as the step flag: while it equals the send_otp string a tap requests
            // an OTP, and after onResponseHandler sets it to "Register" every later tap goes to
            // registerNow.
            if (tv_register.text.toString().equals(getString(R.string.send_otp))){
                sendOTP()
            }else{
                registerNow()
            }
        }
    }

    private fun initialize() {

        setupProgressBar(progressbar)
        setHeader("OUTLET Registration")

        //Header settings
        iv_refresh_balance.visibility = View.GONE
        tv_title_balance.visibility = View.GONE
        tv_balance.visibility = View.GONE

        userId = getFromPrefs(AppConstant.USER_ID)
        password = getFromPrefs(AppConstant.PASSWORD)

    }

    private fun sendOTP() {

        val connection = ConnectionDetector.isConnected(this)

        val mobile = et_mobile.text.toString().trim()


        // Checks run in order and only the first failure is shown; with a connection, "98765"
        // passes the empty check but fails the length check since 5 < 10. Only a minimum length is
        // enforced, so longer input passes.
        if (!connection) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else if (TextUtils.isEmpty(mobile)) {
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
        } else if (mobile.length<10) {
            showValidationMessage(AppConstant.INVALID_MOBILE_ERROR)
        } else {
            showProgress()
            val obj = JSONObject()
            // A failed put is only printed, and the object is sent with whatever fields were added
            // before it.
            try {
                obj.put("MethodName", "outletregistrationotp")
                obj.put("UserID", userId)
                obj.put("Password", password)
                obj.put("Mobile", mobile)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(obj.toString(), OTP_REQUEST_CODE)
        }
    }

    private fun registerNow() {

        val connection = ConnectionDetector.isConnected(this)

        val otp = et_otp.text.toString().trim()
        val email = et_email.text.toString().trim()
        val company = et_company.text.toString().trim()
        val name = et_name.text.toString().trim()
        val pan = et_pan_number.text.toString().trim()
        val pincode = et_pincode.text.toString().trim()
        val address = et_address.text.toString().trim()
        // Mobile is read again here and is not re-checked, so the value sent is whatever the field
        // holds at this tap.
        val mobile = et_mobile.text.toString().trim()

        // Same first-failure-wins chain as sendOTP, covering OTP and the form fields but not
        // mobile.
        if (!connection) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else if (TextUtils.isEmpty(otp)) {
            showValidationMessage(AppConstant.EMPTY_OTP_ERROR)
        } else if (TextUtils.isEmpty(email)) {
            showValidationMessage(AppConstant.EMPTY_EMAIL_ERROR)
        } else if (TextUtils.isEmpty(company)) {
            showValidationMessage(AppConstant.EMPTY_COMPANY_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(name)) {
            showValidationMessage(AppConstant.EMPTY_OUTLET_NAME_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(pan)) {
            showValidationMessage(AppConstant.EMPTY_PAN_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(pincode)) {
            showValidationMessage(AppConstant.EMPTY_PINCODE_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(address)) {
            showValidationMessage(AppConstant.EMPTY_ADDRESS_ERROR_MESSAGE)
        } else {
            showProgress()
            val obj = JSONObject()
            try {
                obj.put("MethodName", "outletregistration")
                obj.put("UserID", userId)
                obj.put("Password", password)
                obj.put("Otp", otp)
                obj.put("Email", email)
                obj.put("Company", company)
                obj.put("Name", name)
                obj.put("PanNumber", pan)
                obj.put("PinCode", pincode)
                obj.put("Address", address)
                obj.put("Mobile", mobile)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(obj.toString(), REGISTER_REQUEST_CODE)
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {

        // A status of "0" means success; for registration the screen closes with finish, and any
        // other status just shows the server message.
        if (requestCode == REGISTER_REQUEST_CODE) {
            val obj = JSONObject(response)
            if (obj.getString("status").equals("0")) {
                val message = obj.optString("message")
                showToast(message)
                finish()
            } else {
                val message = obj.getString("message")
                showToast(message)
            }
        }else if (requestCode == OTP_REQUEST_CODE){
            val obj = JSONObject(response)
            if (obj.getString("status").equals("0")) {
                val message = obj.optString("message")
                showToast(message)
                // Showing ll_register exposes the remaining form fields, and the new label routes
                // the next tap to registerNow.
                ll_register.visibility = View.VISIBLE
                tv_register.text = "Register"
            } else {
                val message = obj.getString("message")
                showToast(message)
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }
}
