/*
 * Lets the user pay an insurance policy. The screen shows the operator's logo and name, picks a
 * date of birth and opens a MobileRechargeDilaog with the entered values. onCreate must read the
 * four operator extras before initialize, setListener and setDateTimeField run, because those
 * methods read the fields that the extras fill. Each time the screen resumes, the balance is
 * requested again. onResponseHandler picks its parsing branch by request code, and both branches
 * read a JSON array of objects that each carry a "status" string.
 */
package `in`.jalritra.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.textfield.TextInputEditText
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import `in`.jalritra.R
import `in`.jalritra.dialog.MobileRechargeDilaog
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import `in`.jalritra.util.extension.loadImage
import `in`.jalritra.util.network.ApiEndPoint
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.UUID

class InsuranceActivity : BaseActivity(), View.OnClickListener, DatePickerDialog.OnDateSetListener {


    /**
     * Stays null until setDateTimeField runs, so onClick calls it with ?. and does nothing if it
     * is still null.
     */
    private var datePickerDialog: DatePickerDialog? = null
    private var operatorId: String = ""
    private var serviceTypeCode: String = ""
    private var operatorName: String = ""
    private var operatorImage: String = ""


    private val INSURANCE_REQUEST_CODE = 1010
    val DATEPICKER_TAG = "datepicker"
    private val TAG = InsuranceActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insurance)

        val PROGRESS_BAR = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(PROGRESS_BAR)

        // The !! operator throws NullPointerException when an extra is missing, so the launching
        // code has to supply all four keys.
        operatorId = intent.getStringExtra("OPERATOR_ID")!!
        serviceTypeCode = intent.getStringExtra("SERVICE_TYPE_CODE")!!
        operatorName = intent.getStringExtra("OPERATOR_NAME")!!
        operatorImage = intent.getStringExtra("OPERATOR_IMAGE")!!

        initialize()
        setListener()
        setDateTimeField()
    }

    fun setDateTimeField() {
        val dob = findViewById<TextInputEditText>(R.id.et_dob)
        dob.setOnClickListener(this)

        val calendar = Calendar.getInstance()
        // The picker opens on today's date, because the year, month and day come from the current
        // Calendar.
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
    }


    override fun onClick(view: View) {
        // Views are compared by reference. Only the date-of-birth field registers this activity as
        // its click listener.
        if (view == findViewById<TextInputEditText>(R.id.et_dob)) {
            // The year range is set again before every show, so the upper limit is the current
            // year at the time of the tap.
            datePickerDialog?.setYearRange(1900, Calendar.getInstance().get(Calendar.YEAR))
            datePickerDialog?.show(supportFragmentManager, DATEPICKER_TAG)
        }
    }

    override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // monthOfYear starts at zero, so 1 is added. For example, 5 March 1990 arrives as (1990,
        // 2, 5) and becomes "5-3-1990", with no zero padding.
        val date = dayOfMonth.toString() + "-" + (monthOfYear + 1) + "-" + year
        // The date is written only when the callback comes from this activity's own picker.
        if (view == datePickerDialog) {
            findViewById<TextInputEditText>(R.id.et_dob).setText(date)
        }
    }

    private fun initialize() {
        setHeader("Pay Your Insuarance")
        findViewById<LinearLayout>(R.id.more_option).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Each tap toggles the info section between GONE and VISIBLE and swaps the arrow
                // icon to match.
                if (findViewById<LinearLayout>(R.id.info_layout).visibility == View.GONE) {
                    findViewById<ImageView>(R.id.arrow_layout).setImageResource(R.drawable.ic_up_arrow);
                    findViewById<LinearLayout>(R.id.info_layout).setVisibility(View.VISIBLE)
                } else {
                    findViewById<ImageView>(R.id.arrow_layout).setImageResource(R.drawable.ic_down_arrow);
                    findViewById<LinearLayout>(R.id.info_layout).setVisibility(View.GONE)
                }
            }
        })

        // operatorImage is treated as a path, so it is appended to the server base to form the
        // image URL.
        val operatorImageUrl = ApiEndPoint.ENDPOINT_SERVER_BASE_MAIN + operatorImage

        val iv_operator_logo = findViewById<ImageView>(R.id.iv_operator_logo)
        iv_operator_logo.loadImage(operatorImageUrl)
        val tv_operator_name = findViewById<TextView>(R.id.tv_operator_name)
        tv_operator_name.setText(operatorName)

    }

    private fun setListener() {

        val rechargeButton = findViewById<AppCompatButton>(R.id.btn_recharge)
        rechargeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val isConnected = ConnectionDetector.isConnected(this@InsuranceActivity)

                val USER_MOBILE_NUMBER = getFromPrefs(AppConstant.MOBILE)


                val cus_name = findViewById<TextInputEditText>(R.id.et_cus_name).text.toString().trim()

                // A new UUID is made on every tap, so each payment attempt gets its own reference
                // id.
                val REFERENCE_ID = UUID.randomUUID().toString()

                val IMEI = getFromPrefs(AppConstant.IMEIid)
                val IP_ADDRESS = getFromPrefs(AppConstant.IPADDRESS)


                val cus_account_number = findViewById<TextInputEditText>(R.id.et_customer_acc_number).text.toString().trim()
                val cus_dateOfBirth = findViewById<TextInputEditText>(R.id.et_dob).text.toString().trim()
                val bill_amount = findViewById<TextInputEditText>(R.id.et_bill_amount).text.toString().trim()

                // Only the first matching branch runs. The dialog opens only when the account
                // number, date of birth and amount are all non-empty and the amount is not "0".
                when {

                    cus_account_number.length == 0 -> {
                        showValidationMessage(AppConstant.INVALID_POLICY_ERROR)

                    }
                    cus_account_number.length == 0 -> {
                        showValidationMessage(AppConstant.INVALID_POLICY_ERROR)

                    }
                    cus_dateOfBirth.length == 0 -> {
                        showValidationMessage(AppConstant.INVALID_DOB_ERROR)

                    }
                    bill_amount.length == 0 -> {
                        showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)

                    }
                    // This compares the text exactly, so only the string "0" is rejected, while
                    // values such as "00" or "0.0" pass.
                    bill_amount.equals("0") -> {
                        showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)

                    }
                    else -> {

                        // The connection state was read at the start of the tap, before any of the
                        // fields were checked.
                        if (isConnected) {

                            val mobileRechargeDilaog = MobileRechargeDilaog.newInstance(cus_account_number, bill_amount, operatorId, IP_ADDRESS, IMEI, cus_name, USER_MOBILE_NUMBER, REFERENCE_ID, operatorName, "1")
                            mobileRechargeDilaog?.show(this@InsuranceActivity.supportFragmentManager, "MobileRecharge")

                        } else {
                            showValidationMessage(AppConstant.INTERNET_FAILURE)
                        }
                    }
                }
            }
        })


    }

    override fun onResume() {
        // The balance reloads whenever the screen returns to the foreground, and the result comes
        // back through onResponseHandler with GET_BALANCE_REQUEST_CODE.
        refreshBalance()
        super.onResume()
    }

    override fun onResponseHandler(response: String, requestCode: Int) {

        // A "status" of "0" marks success. getString throws JSONException if a key is missing, and
        // the JSONArray constructor throws if the response is not an array.
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            var jobject: JSONObject
            for (index in 0 until jsonArray.length()) {
                jobject = jsonArray.getJSONObject(index)
                if (jobject.getString("status") == "0") {
                    val balance = jobject.optString("Balance")
                    // Each successful element overwrites the balance text, so the last success in
                    // the array is the one shown.
                    findViewById<TextView>(R.id.tv_balance).setText(resources.getString(R.string.Rs) + balance)
                } else {
                    val message = jobject.getString("message")
                    showToast(message)
                }
            }
        } else if (requestCode == INSURANCE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            var jobject: JSONObject
            for (index in 0 until jsonArray.length()) {
                jobject = jsonArray.getJSONObject(index)
                // On success, the server message is shown and the activity finishes. finish() does
                // not stop the loop, so later elements are still handled.
                if (jobject.getString("status") == "0") {
                    val message = jobject.getString("message")
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    val message = jobject.getString("message")
                    showToast(message)
                }
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }

}
