/*
 * Lets the user file a fund top-up request. The three spinners feed onItemSelected, which stores
 * the chosen payment mode and bank names in fields. requestFund later reads those fields with the
 * form text, checks them, and posts an "addfundrequest" call. Every server reply comes back
 * through onResponseHandler and is routed by the request code given to execute: two bank-list
 * loads start from initialize, a balance reply is handled there too, and the final submit result
 * closes the screen on success.
 */
package `in`.jalritra.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import `in`.jalritra.R
import `in`.jalritra.pojo.BankDetailPojo
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TopUpRequestActivity : BaseActivity(), AdapterView.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener {


    /**
     * Built in initialize, opening on today's date; onDateSet receives the chosen day.
     */
    private var datePicker: DatePickerDialog? = null
    private var dateFormatter: SimpleDateFormat? = null
    /**
     * These codes are passed to execute and compared in onResponseHandler to tell the replies
     * apart, so each must stay distinct from the others and from GET_BALANCE_REQUEST_CODE.
     */
    private val TOPUP_REQUEST_CODE = 1017
    private val FROM_BANK_REQUEST_CODE = 1018
    private val TO_BANK_REQUEST_CODE = 1019

    /**
     * Spinner positions index straight into this list: position 0 is the prompt and position 1 is
     * "Cash", which the no-receiver-bank branch selects by number.
     */
    var paymentModeList = ArrayList<String>()

    /**
     * Index 0 holds a prompt entry added when the reply arrives, so a spinner position maps
     * directly to an element here.
     */
    private val fromBankDetail = ArrayList<BankDetailPojo>()
    private val toBankDetail = ArrayList<BankDetailPojo>()
    /**
     * Each of these is "" when nothing is chosen; check() and requestFund treat an empty value as
     * missing.
     */
    private var payMode = ""
    private var fromBankName = ""
    private var toBankName = ""
    private var referenceNo = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_top_up)

        val progress = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progress)
        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Topup Request")
        val ivTopUp = findViewById<ImageView>(R.id.iv_top_up)
        ivTopUp.visibility = View.GONE
        val calendar = Calendar.getInstance()
        // Month is zero-based here, matching what onDateSet receives.
        datePicker = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        paymentModeList.add("Select Payment Mode")
        paymentModeList.add("Cash")
        paymentModeList.add("Cheque")
        paymentModeList.add("Demand Draft(DD)")
        paymentModeList.add("Net Banking")
        paymentModeList.add("Online")
        val dataAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, paymentModeList)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val paymentModeSpinner = findViewById<Spinner>(R.id.payment_mode_spinner)
        paymentModeSpinner.adapter = dataAdapter
        // Both lookups run at once; their replies fill separate lists through different request
        // codes, so the order of arrival does not matter.
        getBankName("getbanknames")
        getBankName("gettobanknames")
    }


    private fun setListener() {

        val etDate = findViewById<TextInputEditText>(R.id.et_date)
        etDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The allowed year range is set again before every show, then the dialog opens as
                // a fragment under DATEPICKER_TAG.
                datePicker!!.setYearRange(1985, 2028)
                datePicker!!.show(supportFragmentManager, DATEPICKER_TAG)
            }
        })

        val paymentSpinner = findViewById<Spinner>(R.id.payment_mode_spinner)
        // One listener serves all three spinners; onItemSelected uses the parent view id to tell
        // them apart.
        paymentSpinner.onItemSelectedListener = this

        val fromBankSpinner = findViewById<Spinner>(R.id.from_bank_spinner)
        fromBankSpinner.onItemSelectedListener = this

        val toBankSpinner = findViewById<Spinner>(R.id.to_bank_spinner)
        toBankSpinner.onItemSelectedListener = this

        val tvSubmit = findViewById<TextView>(R.id.tv_submit)
        tvSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requestFund()
            }
        })
    }

    val DATEPICKER_TAG = "datepicker"
    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // monthOfYear is zero-based, so 1 is added: day 7 with month index 0 gives "7/1/" followed
        // by the year. The text is sent unchanged as ChequeDate.
        val date = "$dayOfMonth/${monthOfYear + 1}/$year"
        val etDate = findViewById<TextInputEditText>(R.id.et_date)
        etDate.setText(date)
    }

    /**
     * A reply is handled only if its code matches one of the four branches, and any other code is
     * ignored. A status of "0" counts as success in every branch.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val jsonArray = JSONArray(response);
            // The loop runs once per array element and is skipped for an empty array; every
            // element is applied in turn, so the last one decides the balance text or the last
            // toast shown.
            for (i in 0..jsonArray.length() - 1) {
                val jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("status").equals("0")) {
                    val balance = jsonObject.optString("Balance")
                    val tvBalance = findViewById<TextView>(R.id.tv_balance)
                    tvBalance.text = resources.getString(R.string.Rs) + balance
                } else {
                    val errorMessage = jsonObject.getString("message")
                    showToast(errorMessage)
                }
            }
        } else if (requestCode == FROM_BANK_REQUEST_CODE) {
            val bankArray = JSONArray(response)
            // On an empty list no prompt is added and no adapter is set, so the spinner stays
            // empty.
            if (bankArray.length() != 0) {
                val pojo = BankDetailPojo("0", "Select Your Bank Name")
                fromBankDetail.add(pojo)
                for (i in 0..bankArray.length() - 1) {
                    val bankDetails = bankArray.getJSONObject(i);
                    // Rows with a status other than "0" are skipped, so only good rows reach the
                    // spinner after the prompt.
                    if (bankDetails.optString("status").equals("0")) {
                        val BankerMasterID = bankDetails.optString("BankerMasterID")
                        val BankerMasterName = bankDetails.optString("BankerMasterName")
                        val pojo = BankDetailPojo(BankerMasterID, BankerMasterName)
                        fromBankDetail.add(pojo)
                    }
                }
                val dataAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, fromBankDetail)
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                val bankSpinner = findViewById<Spinner>(R.id.from_bank_spinner)
                bankSpinner.adapter = dataAdapter
            }
        } else if (requestCode == TO_BANK_REQUEST_CODE) {
            val bankArray = JSONArray(response)
            if (bankArray.length() != 0) {
                val pojo = BankDetailPojo("0", "Select Reciever Bank Name")
                toBankDetail.add(pojo)
                for (i in 0..bankArray.length() - 1) {
                    val bankDetails = bankArray.getJSONObject(i);
                    if (bankDetails.optString("status").equals("0")) {
                        val BankerMasterName = bankDetails.optString("BankerMasterName")
                        val pojo = BankDetailPojo("BankerMasterID", BankerMasterName)
                        toBankDetail.add(pojo)
                    } else {
                        // no receiver bank available: only cash payment is possible
                        val paymentSpinner = findViewById<Spinner>(R.id.payment_mode_spinner)
                        // Position 1 is "Cash" in paymentModeList. The field is set directly as
                        // well, rather than left to the selection callback.
                        paymentSpinner.setSelection(1)
                        payMode = "Cash"
                        hideViews()
                        // The spinner is locked so the user cannot switch back to a mode that
                        // needs a receiver bank.
                        paymentSpinner.isEnabled = false
                    }
                }
                val dataAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, toBankDetail)
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                val bankSpinner = findViewById<Spinner>(R.id.to_bank_spinner)
                bankSpinner.adapter = dataAdapter
            }
        } else if (requestCode == TOPUP_REQUEST_CODE) {
            val responseObj = JSONObject(response)
            val status = responseObj.getString("status")
            if (status.equals("0")) {
                Toast.makeText(this,responseObj.getString("message"),Toast.LENGTH_SHORT).show()
                // The screen closes only on success; a failure keeps the form so it can be changed
                // and sent again.
                finish()
            } else {
                val message = responseObj.getString("message")
                showToast(message)
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        // Dispatch is by view id, so only the three spinners registered in setListener are
        // expected to arrive here.
        when (parent!!.id) {
            R.id.payment_mode_spinner -> {
                // Position 0 is the prompt, which clears the mode so that requestFund reports the
                // missing payment mode.
                if (position != 0) {
                    payMode = paymentModeList[position]
                    if (payMode.equals("Cash")) {
                        // Choosing Cash hides the bank and reference inputs and clears their
                        // values. Any other mode shows them again but does not restore the earlier
                        // values.
                        hideViews()
                    } else {
                        val fromBankSpinner = findViewById<Spinner>(R.id.from_bank_spinner)
                        fromBankSpinner.visibility = View.VISIBLE

                        val toBankSpinner = findViewById<Spinner>(R.id.to_bank_spinner)
                        toBankSpinner.visibility = View.VISIBLE

                        val etReferenceNo = findViewById<TextInputEditText>(R.id.et_reference_no)
                        etReferenceNo.visibility = View.VISIBLE

                        val tvFromBank = findViewById<TextView>(R.id.tv_from_bank)
                        tvFromBank.visibility = View.VISIBLE

                        val tvToBank = findViewById<TextView>(R.id.tv_to_bank)
                        tvToBank.visibility = View.VISIBLE

                        val tvTransferType = findViewById<TextView>(R.id.tv_transfer_type)
                        tvTransferType.visibility = View.VISIBLE
                    }
                } else {
                    payMode = ""
                }
            }
            R.id.from_bank_spinner -> {
                if (position != 0) {
                    // The name, not the id, is what requestFund sends as FromBankName.
                    fromBankName = fromBankDetail[position].BankerMasterName
                } else {
                    fromBankName = ""
                }
            }
            R.id.to_bank_spinner -> {
                if (position != 0) {
                    toBankName = toBankDetail[position].BankerMasterName
                } else {
                    toBankName = ""
                }
            }
        }
    }

    /**
     * Only the exact string "getbanknames" goes to the from-bank code, and any other method name
     * is tagged as a receiver-bank lookup. Offline, no request is sent and the list stays empty.
     */
    fun getBankName(method: String) {
        val connectionStatus = ConnectionDetector.isConnected(this)
        val uid = getFromPrefs(AppConstant.MOBILE)
        val pass = getFromPrefs(AppConstant.PASSWORD)

        if (!connectionStatus) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            // The progress indicator is shown before execute; clearing it is not handled in this
            // class.
            showProgress()
            val request_data = JSONObject()
            try {
                request_data.put("MethodName", method)
                request_data.put("UserID", uid)
                request_data.put("Password", pass)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            if (method == "getbanknames") {
                execute(request_data.toString(), FROM_BANK_REQUEST_CODE)
            } else {
                execute(request_data.toString(), TO_BANK_REQUEST_CODE)
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Returns true when a check failed and a toast has already been shown, so the caller just
     * stops. Cash skips the bank and reference checks. Otherwise the from bank, then the to bank,
     * then the reference number are checked in that order, and only the first gap is reported.
     */
    private fun check(): Boolean {
        if (payMode.equals("Cash")) {
            return false
        }
        if (fromBankName.length == 0) {
            showToast("Select from Bank Name")
            return true
        } else if (toBankName.length == 0) {
            showToast("Select to Bank Name")
            return true
        } else if (TextUtils.isEmpty(referenceNo)) {
            showToast("Reference No. can't be blank")
            return true
        } else {
            return false
        }
    }

    override fun onResume() {
        // The balance is refreshed before super.onResume on every return to the screen, including
        // the first start.
        refreshBalance()
        super.onResume()
    }

    private fun requestFund() {
        val connectionStatus = ConnectionDetector.isConnected(this)
        val uid = getFromPrefs(AppConstant.MOBILE)
        val pass = getFromPrefs(AppConstant.PASSWORD)
        val etDate = findViewById<TextInputEditText>(R.id.et_date)
        var date = etDate.text.toString().trim() //chequeDate

        val etAmount = findViewById<TextInputEditText>(R.id.et_fund_amount)
        var amount = etAmount.text.toString().trim()

        val etRemark = findViewById<TextInputEditText>(R.id.et_remark)
        val remark = etRemark.text.toString().trim()

        val etReferenceNo = findViewById<TextInputEditText>(R.id.et_reference_no)
        // Stored in the field instead of a local variable because check() reads it.
        referenceNo = etReferenceNo.text.toString().trim()
        // Branches are tested top to bottom, and only the first failure is shown: amount, then
        // date, then payment mode, then remark, then the mode-specific checks in check().
        when {
            TextUtils.isEmpty(amount) -> showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
            TextUtils.isEmpty(date) -> showValidationMessage(AppConstant.EMPTY_DATE_ERROR)
            payMode.length == 0 -> showValidationMessage(AppConstant.PAYMENT_MODE_ERROR)
            TextUtils.isEmpty(remark) -> showValidationMessage(AppConstant.REMARK_MODE_ERROR)
            // The empty body is deliberate, because check() has already shown its own message.
            check() -> {
            }
            else -> {
                // Connectivity is checked only after every field passes validation.
                if (!connectionStatus) {
                    showValidationMessage(AppConstant.INTERNET_FAILURE)
                } else {
                    showProgress()
                    val request_data = JSONObject()
                    try {
                        request_data.put("MethodName", "addfundrequest")
                        request_data.put("UserID", uid)
                        request_data.put("Password", pass)
                        request_data.put("Amount", amount)
                        // For Cash these three stay empty strings, because hideViews clears them.
                        request_data.put("FromBankName", fromBankName)
                        request_data.put("ToBankName", toBankName)
                        request_data.put("PaymentMode", payMode)
                        request_data.put("ChequeOrDDNumber", referenceNo)
                        request_data.put("ChequeDate", date)
                        request_data.put("Remark", remark)
                        // Both fields are always sent as empty strings from this screen.
                        request_data.put("PaymentProof", "")
                        request_data.put("Rcode", "")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // The reply comes back to onResponseHandler under TOPUP_REQUEST_CODE.
                    execute(request_data.toString(), TOPUP_REQUEST_CODE)
                }
            }
        }
    }

    /**
     * Used both when the user picks Cash and when the server reports no receiver bank. Hiding the
     * views alone would leave old values behind, so the text and the three selection fields are
     * also reset. Otherwise check() and requestFund could still send bank details with a Cash
     * request.
     */
    private fun hideViews() {
        val fromBankSpinner = findViewById<Spinner>(R.id.from_bank_spinner)
        fromBankSpinner.visibility = View.GONE

        val toBankSpinner = findViewById<Spinner>(R.id.to_bank_spinner)
        toBankSpinner.visibility = View.GONE

        val etReferenceNo = findViewById<TextInputEditText>(R.id.et_reference_no)
        etReferenceNo.visibility = View.GONE
        // Cleared because requestFund reads this hidden field again on submit.
        etReferenceNo.setText("")

        val tvFromBank = findViewById<TextView>(R.id.tv_from_bank)
        tvFromBank.visibility = View.GONE

        val tvToBank = findViewById<TextView>(R.id.tv_to_bank)
        tvToBank.visibility = View.GONE

        val tvTransferType = findViewById<TextView>(R.id.tv_transfer_type)
        tvTransferType.visibility = View.GONE
        fromBankName = ""
        toBankName = ""
        referenceNo = ""
    }
}
