/*
 * Runs a money-transfer screen. A remitter's mobile number is looked up first; then the remitter's
 * limits and saved beneficiaries are shown, and the user either transfers to a beneficiary or adds
 * a new one. Each server call builds a JSON object with a MethodName and passes it to execute with
 * a request code, and onResponseHandler branches on that code to update the form. The text of
 * tv_submit holds the current step ("Continue", "Save Remitter", "Transfer", "Save") and decides
 * what the button does. bankList, bankNameList and beneficiaryList are shared by the response
 * handler, the spinners, the bank search list and the beneficiary row clicks.
 */
package `in`.jalritra.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

import `in`.jalritra.R
import `in`.jalritra.adapter.BeneficiaryAdapter
import `in`.jalritra.dialog.MoneyTransferDilaog
import `in`.jalritra.pojo.BanksModel
import `in`.jalritra.pojo.BeneficiaryPojo
import `in`.jalritra.pojo.RemitterPojo
import `in`.jalritra.pojo.ServiceTypePojo
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector

import kotlinx.android.synthetic.main.activity_cashout_request.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the item-selected listener for all three spinners and as the click listener for
 * tv_verify. onClick also handles the tv_transfer and iv_delete ids; those views carry their row
 * position as a tag under R.string.transfer_position.
 */
class CashoutRequestActivity : BaseActivity(), AdapterView.OnItemSelectedListener, View.OnClickListener {

    val TAG = CashoutRequestActivity::class.java.simpleName

    /**
     * Each request code marks one kind of server call for onResponseHandler, so the values must
     * stay distinct from each other and from GET_DMR_BALANCE_REQUEST_CODE, which the handler also
     * checks.
     */
    private val CHECK_REMITTER_REQUEST_CODE   = 1001
    private val BANK_REQUEST_CODE             = 1002
    private val SAVE_BENEFICIARY_REQUEST_CODE = 1003
    private val TOTAL_PAY_AMOUNT_REQUEST_CODE = 1004
    private val FUND_TRANSFER_SUCCESSFUL_REQUEST_CODE = 1007
    private val DELETE_BENEFICIARY_OTP_REQUEST_CODE = 1005
    private val VERIFY_OTP_FOR_DELETE_BENEFICAIARY = 1006
    private val IFSC_REQUEST_CODE = 1008
    private val ACCOUNT_VERIFY        = 1011
    private val GET_ACCOUNT = 1012
    private val VERIFY_OTP_FOR_REMITTER = 1009
    private val SAVE_REMITTER_REQUEST_CODE = 1010
    /**
     * Backs listView, the bank search dropdown, over bankNameList; its filter narrows the names
     * shown as the user types in et_search_bank.
     */
    private var listAdapter        : ArrayAdapter<String> ? = null
    private val CHARGEABLE_AMOUNT = 1013

    lateinit var paymentModeAdapter: ArrayAdapter<String>
    /**
     * Order matters: index 0 must stay "FUND TRANSFER", because setSelection(0) is used to return
     * the screen to the transfer action.
     */
    var actionList        = ArrayList<String>()
    lateinit var actionAdapter : ArrayAdapter<String>

    /**
     * Empty until the first successful bank reply; after that, index 0 is the "Select Bank"
     * placeholder and the real banks follow.
     */
    var bankList          = ArrayList<ServiceTypePojo>()
    var bankNameList          = ArrayList<String>()
    lateinit var bankAdapter   : ArrayAdapter<ServiceTypePojo>

    var paymentModeList     = ArrayList<String>()

    /**
     * Mirrors spinner_action; the default equals the adapter's first entry, so it is correct
     * before any selection event arrives.
     */
    var action      = "FUND TRANSFER"
    /**
     * An empty value means no bank is chosen; save() and transfer() both refuse to continue while
     * it is empty.
     */
    var bankId      = ""
    var mobile      = ""
    var bankName    = ""
    /**
     * Set from the remitter's id on a verified lookup; it is sent with the total-pay and
     * account-verify requests.
     */
    var remitterId  = ""
    /**
     * Mirrors spinner_mode; reset() restores "IMPS" together with spinner index 0 so the field and
     * the spinner stay in step.
     */
    var paymentMode = "IMPS"


    /**
     * Assigned only when a lookup reply reports a verified remitter; initializeFundTransfer reads
     * it, so it must run only after that assignment.
     */
    private lateinit var remitterDetail       : RemitterPojo
    /**
     * Created anew each time initializeFundTransfer runs; the bank search watcher calls
     * notifyDataSetChanged on it.
     */
    lateinit var adapter         : BeneficiaryAdapter

    /**
     * Read from preferences once in initialize(). Some requests instead read the MOBILE or
     * PASSWORD preference at call time and send it as UserID or Password.
     */
    private var userId         = ""
    private var password       = ""
    /**
     * Copied from et_mobile only when a lookup reply has Status "0". Later requests use this copy,
     * while checkNumber re-reads et_mobile into mobile on every call.
     */
    private var remitterMobile = ""
    /**
     * Id of the beneficiary whose row was last tapped for transfer. It is sent as beneficiary_id,
     * stays empty until a row is chosen, and reset() does not clear it.
     */
    private var bID            = ""

    /**
     * Cleared and refilled on each successful lookup in reply order; row positions from
     * BeneficiaryAdapter index into it.
     */
    private var beneficiaryList = ArrayList<BeneficiaryPojo>()


    /**
     * initialize() installs the adapters and reads credentials before setListener() attaches the
     * spinner and button handlers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashout_request)
        initialize()
        setListener()
    }

    private fun setListener() {
        spinner_action.setOnItemSelectedListener(this)
        spinner_bank.setOnItemSelectedListener(this)
        spinner_mode.setOnItemSelectedListener(this)
        tv_verify.setOnClickListener(this)

        // Dispatches on the exact label text. The label is changed by the response handler and by
        // the action spinner, and any other text makes the click do nothing.
        tv_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val submitText = tv_submit.text
                if (submitText == "Continue") {
                    checkNumber()
                } else if (submitText == "Transfer") {
                    transfer()
                }
                else if (submitText == "Save") {
                    save()
                }
                else if (submitText == "Save Remitter") {
                    saveRemitter()
                }
            }
        })

        // This watcher and the one on et_amount form a pair: whenever both fields hold the same
        // string, the total pay amount is requested; otherwise it is cleared. For example, "500"
        // against "50" clears the total, and typing one more "0" requests it for "500". Two empty
        // fields also count as equal.
        et_confirm_amount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                val amount = et_amount.text.toString().trim()
                val confirmAmount = s.toString()
                if (amount == confirmAmount) {
                    getTotalPayAmount(amount)
                } else {
                    et_total_pay_amount.setText("")
                }
            }
        })

        // Mirror of the confirm-amount watcher, run when the first amount field changes.
        et_amount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                val amount = s.toString()
                val confirmAmount = et_confirm_amount.text.toString().trim()
                if (amount == confirmAmount) {
                    getTotalPayAmount(amount)
                } else {
                    et_total_pay_amount.setText("")
                }
            }
        })
    }

    private fun initialize() {
        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        setHeader("Money Transfer")
        iv_refresh_balance.visibility = View.GONE


        userId      = getFromPrefs(AppConstant.USER_ID)
        password    = getFromPrefs(AppConstant.PASSWORD)


        actionList.add("FUND TRANSFER")
        actionList.add("ADD BENEFICIARY")
        actionAdapter  = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, actionList)
        actionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_action.setAdapter(actionAdapter)

        // ArrayAdapter shows each ServiceTypePojo through its toString().
        bankAdapter  = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, bankList)
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_bank.setAdapter(bankAdapter)

        paymentModeList.add("IMPS")
        paymentModeList.add("NEFT")

        paymentModeAdapter  = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, paymentModeList)
        paymentModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_mode.setAdapter(paymentModeAdapter)

        // Rows use R.layout.search_list_item with the name in R.id.product_name. ArrayAdapter's
        // filter keeps names whose text, or one of whose words, starts with the typed text,
        // ignoring case.
        listAdapter = ArrayAdapter(this, R.layout.search_list_item, R.id.product_name, bankNameList)
        listView.setAdapter(listAdapter)
        listView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The item is taken from the filtered list, so position does not match bankList.
                // Because of the filter and the placeholder, the bank is found again by name. If
                // two banks share a name, break keeps the first match.
                val name = parent.getItemAtPosition(position) as String
                // Setting the search text fires its watcher, which makes listView visible again;
                // that is why the list is hidden after the loop.
                et_search_bank.setText(name)
                for (x in 0 until bankList.size) {
                    if (bankList.get(x).ServiceTypeName == name) {
                        spinner_bank.setSelection(x)
                        bankName = bankList.get(x).ServiceTypeName
                        bankId = bankList.get(x).ServiceTypeID
                        getIFSCCode(bankList.get(x).ServiceTypeID)
                        break
                    }
                }
                listView.setVisibility(View.GONE)

            }
        })

        // Fires on every change, including setText calls from code such as the beneficiary fill.
        // Each change shows the dropdown and refilters it, so code that sets this field hides
        // listView afterwards.
        et_search_bank.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                listView.setVisibility(View.VISIBLE)
                // ArrayAdapter filtering runs asynchronously, and the visible rows update when its
                // results are published.
                listAdapter!!.getFilter().filter(s)
                adapter.notifyDataSetChanged()
            }

            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
        })
    }

    /**
     * Row views reach this method through their ids; tv_verify is the only view this class
     * registers itself.
     */
    override fun onClick(v: View?) {
        when(v!!.id) {
            R.id.tv_transfer -> {
                // The tag holds the row's index into beneficiaryList.
                val position = v.getTag(R.string.transfer_position) as Int
                // Back to "FUND TRANSFER" first, laid out at once, so the reset() that this
                // selection brings runs before onPostExecute fills the form.
                spinner_action.setSelection(0, false)
                // The position is passed through AsyncTaskRunner as a string, and onPostExecute
                // fills the form from beneficiaryList on the main thread.
                AsyncTaskRunner().execute(position.toString())
                tv_action.requestFocus()
                rv_beneficiary.visibility = View.GONE

            }
            R.id.iv_delete -> {
                val position = v.getTag(R.string.transfer_position) as Int
                // The OTP request carries the row's account number; the reply's BAccount is later
                // sent back with the OTP.
                getOtpForDeleteBeneficiary(beneficiaryList[position].account)
            }

            R.id.tv_verify -> {
                // Only asks for the verification charge; the account is verified after the user
                // accepts the charge dialog shown by the CHARGEABLE_AMOUNT reply.
                getChargeableAmount()
            }
        }
    }

    /**
     * Sends the MOBILE preference as UserID; the reply is handled under CHARGEABLE_AMOUNT.
     */
    private fun getChargeableAmount() {
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {

            showProgress()
            val obj = JSONObject()
            try {
                obj.put("MethodName", "verifyaccountcharge")
                obj.put("UserID", getFromPrefs(AppConstant.MOBILE))
                obj.put("Password", getFromPrefs(AppConstant.PASSWORD))

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(obj.toString(), CHARGEABLE_AMOUNT)
        }
    }

    /**
     * Looks up the remitter for the number in et_mobile. Checks run in this order: connectivity,
     * empty, then fewer than 10 characters. For example, "98765" is rejected, while anything of 10
     * or more characters is sent. It is also called again after a beneficiary is saved or deleted,
     * to reload the list; et_mobile is hidden by then but still holds the number.
     */
    private fun checkNumber() {
        val isconnected = ConnectionDetector.isConnected(this)
        mobile = et_mobile.text.toString().trim()
        if (!isconnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else if (TextUtils.isEmpty(mobile)) {
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
        } else if (mobile.length < 10) {
            showValidationMessage(AppConstant.INVALID_MOBILE_ERROR)
        }else {
            showProgress()
            val obj = JSONObject()
            try {
                obj.put("MethodName", "dmrremmitermobileverify")
                obj.put("UserID", userId)
                obj.put("Password", password)
                obj.put("RemitterMobile", mobile)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(obj.toString(), CHECK_REMITTER_REQUEST_CODE)
        }

    }

    /**
     * Switches the screen from mobile entry to the transfer form and fills the remitter card with
     * the limit and remaining values. It then binds a fresh BeneficiaryAdapter to beneficiaryList
     * and requests the bank list.
     */
    private fun initializeFundTransfer() {
        tv_submit.setText("Transfer")
        til_mobile.visibility = View.GONE
        cv_remitter_detail.visibility = View.VISIBLE
        ll_common.visibility = View.VISIBLE
        ll_fund_transfer.visibility = View.VISIBLE
        rv_beneficiary.visibility = View.VISIBLE
        tv_remitter_name.setText("Hi, " + remitterDetail.name)
        tv_remitter_mobile.setText(remitterDetail.mobile)
        tv_limit.setText(remitterDetail.total)
        tv_remaining.setText(remitterDetail.remaining)
        adapter = BeneficiaryAdapter(beneficiaryList)
        val mLayoutManager = LinearLayoutManager(this);
        rv_beneficiary.setLayoutManager(mLayoutManager)
        rv_beneficiary.setItemAnimator(DefaultItemAnimator())
        rv_beneficiary.setAdapter(adapter)

        // Banks are reloaded after every verified lookup. Filling a form from a beneficiary row
        // matches the beneficiary's bank name against bankList, so it finds nothing until this
        // reply has arrived.
        getBank()
    }

    /**
     * This request carries only the method name, with no credentials.
     */
    private fun getBank() {
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val obj = JSONObject()
            try {
                obj.put("MethodName", "gettbankdetails")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(obj.toString(), BANK_REQUEST_CODE)
        }
    }

    /**
     * On a status "0" reply, the message becomes et_total_pay_amount. transfer() rejects an empty
     * total, so a transfer cannot be confirmed until this call succeeds. bID is empty if no
     * beneficiary row has been chosen.
     */
    private fun getTotalPayAmount(amount: String) {
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {

            showProgress()
            val obj = JSONObject()
            try {
                obj.put("MethodName", "totalpayamount")
                obj.put("UserID", getFromPrefs(AppConstant.MOBILE))
                obj.put("Password", password)
                obj.put("Amount", amount)
                obj.put("beneficiary_id", bID)
                obj.put("remitter_id", remitterId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(obj.toString(), TOTAL_PAY_AMOUNT_REQUEST_CODE)
        }
    }

    /**
     * First of the deletion steps: the server sends an OTP, displayOTPDialog collects it, and
     * sendOtp submits it with the account.
     */
    private fun getOtpForDeleteBeneficiary(accountNo: String) {
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val obj = JSONObject()
            try {
                obj.put("MethodName", "deletedmrotp")
                obj.put("UserID", userId)
                obj.put("Password", password)
                obj.put("RMobile", remitterMobile)
                obj.put("BAccountNo", accountNo)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(obj.toString(), DELETE_BENEFICIARY_OTP_REQUEST_CODE)
        }
    }

    /**
     * Validates in order: connectivity, account, bank, IFSC, name, then beneficiary mobile
     * (non-empty and at least 10 characters). It then asks the server to add the beneficiary for
     * remitterMobile.
     */
    private fun save() {
        val isconnected         = ConnectionDetector.isConnected(this)
        val beneficiaryMobile   = et_beneficiary_number.text.toString()
        val accountNo           = et_account_number.text
        val ifsc                = et_ifsc.text
        val beneficiaryName     = et_beneficeiary_name.text
        if (!isconnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        }  else if (TextUtils.isEmpty(accountNo)) {
            showValidationMessage(AppConstant.EMPTY_ACCOUNT_NO_ERROR_MESSAGE)
        }
        else if (TextUtils.isEmpty(et_search_bank.text.toString().trim()) || TextUtils.isEmpty(bankId)) {
            showValidationMessage(AppConstant.EMPTY_BANK_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(ifsc)) {
            showValidationMessage(AppConstant.EMPTY_IFSC_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(beneficiaryName)) {
            showValidationMessage(AppConstant.EMPTY_BENEFICIARY_NAME_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(beneficiaryMobile)) {
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
        } else if (beneficiaryMobile.length < 10) {
            showValidationMessage(AppConstant.INVALID_MOBILE_ERROR)
        } else {

            showProgress()
            val obj = JSONObject()
            try {
                obj.put("MethodName", "addbenificisary")
                obj.put("UserID", userId)
                obj.put("Password", password)
                obj.put("RMoboile", remitterMobile)
                obj.put("BBank", bankId)
                obj.put("BMobile", beneficiaryMobile)
                obj.put("BAccountNO", accountNo)
                obj.put("BIFSC", ifsc)
                obj.put("BName", beneficiaryName)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // On success the reply handler reloads the remitter and returns the action spinner to
            // the transfer action.
            execute(obj.toString(), SAVE_BENEFICIARY_REQUEST_CODE)
        }

    }

    /**
     * Validates the filled form, then hands every value, including the server's total pay amount
     * and bID, to MoneyTransferDilaog and shows it.
     */
    private fun transfer() {
        val isconnected         = ConnectionDetector.isConnected(this)
        val accountNo           = et_account_number.text.toString().trim()
        val ifsc                = et_ifsc.text.toString().trim()
        val beneficiaryName     = et_beneficeiary_name.text.toString().trim()
        val beneficiaryMobile   = et_beneficiary_number.text.toString().trim()
        val amount              = et_amount.text.toString().trim()
        val confirmAmount       = et_confirm_amount.text.toString().trim()
        val totalPayAmount      = et_total_pay_amount.text.toString().trim()
        if (!isconnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        }  else if (TextUtils.isEmpty(accountNo)) {
            showValidationMessage(AppConstant.EMPTY_ACCOUNT_NO_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(bankId)) {
            showValidationMessage(AppConstant.EMPTY_BANK_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(ifsc)) {
            showValidationMessage(AppConstant.EMPTY_IFSC_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(beneficiaryName)) {
            showValidationMessage(AppConstant.EMPTY_BENEFICIARY_NAME_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(beneficiaryMobile)) {
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
        } else if (TextUtils.isEmpty(amount)) {
            showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
        } else if (TextUtils.isEmpty(confirmAmount)) {
            showValidationMessage(AppConstant.EMPTY_CONFIRM_AMOUNT_ERROR)
        } else if (amount.toInt() != confirmAmount.toInt()) {
            showValidationMessage(AppConstant.NO_MATCH_AMOUNT_AND_CONFIRM_AMOUNT_PASSWROD)
        } else if (totalPayAmount.length == 0) {
            showValidationMessage(AppConstant.EMPTY_TOTAL_PAY_AMOUNT_ERROR)
        } else {
            val dialog = MoneyTransferDilaog.newInstance(remitterMobile,
                    beneficiaryMobile, bankId, paymentMode, accountNo, ifsc, beneficiaryName, amount, confirmAmount, totalPayAmount, bID)
            if (dialog != null) {
                dialog.show(supportFragmentManager, "MoneyTransfer")
            }

        }
    }

    /**
     * One handler serves all three spinners, told apart by view id. A spinner can also report its
     * initial selection when it is first laid out.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val id = parent!!.getId()
        when(id) {
            R.id.spinner_action -> {
                action = (actionList.get(position))
                if (action == "FUND TRANSFER") {
                    tv_submit.setText("Transfer")
                    ll_fund_transfer.visibility = View.VISIBLE
                }
                else {
                    tv_submit.setText("Save")
                    ll_fund_transfer.visibility = View.GONE
                }
                // Every action change clears the form, whichever way the action moved.
                reset()
            }
            R.id.spinner_bank ->{
                // Position 0 is the "Select Bank" placeholder, so it clears the bank and the IFSC
                // code. Other positions store the bank's ServiceTypeID, as the search and row paths do.
                if (position != 0) {
                    bankId = (bankList.get(position).ServiceTypeID)
                    getIFSCCode(bankList.get(position).ServiceTypeID)
                } else {
                    bankId = ""
                    et_ifsc.setText("")
                }
            }
            R.id.spinner_mode -> {
                // Index 0 is "IMPS" and index 1 is "NEFT", in the order initialize() added them.
                paymentMode = paymentModeList.get(position)
            }
        }


    }

    /**
     * Clears the account, IFSC, beneficiary and amount fields and puts both spinners back to index
     * 0. It leaves et_search_bank, bID, bankName and the tv_verify label unchanged. Moving
     * spinner_bank to the placeholder also clears bankId and IFSC through onItemSelected when the
     * selection actually changes.
     */
    private fun reset() {
        et_account_number.setText("")
        spinner_bank.setSelection(0)
        et_ifsc.setText("")
        et_beneficeiary_name.setText("")
        et_beneficiary_number.setText("")
        spinner_mode.setSelection(0)
        et_amount.setText("")
        et_confirm_amount.setText("")
        et_total_pay_amount.setText("")
        bankId = ""
        paymentMode = "IMPS"
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * The whole reply is parsed as JSON before branching, so a non-JSON reply throws here.
     * getString throws when a key is missing, so each branch depends on the keys it reads being
     * present.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        val obj = JSONObject(response)
        // Remitter lookup, remitter OTP validation and remitter save all use this code, so their
        // replies share this one path.
        if (requestCode == CHECK_REMITTER_REQUEST_CODE) {
            // This branch reads both the "Status" key and, below, the lowercase "status" key from
            // the same reply.
            val status = obj.getString("Status")
            if (status == "0") {
                beneficiaryList.clear()
                remitterMobile = et_mobile.text.toString().trim()
                val statuscode = obj.getString("statuscode")
                // The "TXN" status code loads the remitter, the "RNF" status code switches the
                // form to name entry for a new remitter, and any other code changes nothing here.
                if (statuscode == "TXN") {

                    val data = obj.getJSONObject("data")
                    val remitter = data.getJSONObject("remitter")
                    // A verified remitter goes straight to the transfer form. Otherwise the label
                    // becomes "Continue", so that pressing submit repeats the lookup, and the OTP
                    // dialog opens for the remitter's id.
                    if (remitter.getInt("is_verified") == 1) {
                        val remitterLimitArray = data.getJSONArray("remitter_limit")
                        // Limits come from the first element of remitter_limit; an empty array
                        // throws here.
                        val  limit = remitterLimitArray.getJSONObject(0).getJSONObject("limit")
                        var remitterPojo:RemitterPojo  = RemitterPojo(remitter.getString("id"), remitter.getString("name"), remitter.getString("mobile"), remitter.getString("address"),
                                remitter.getString("pincode"), remitter.getString("city"), remitter.getString("state"), remitter.getString("kycstatus"), remitter.getString("consumedlimit"),
                                remitter.getString("remaininglimit"), remitter.getString("kycdocs"), remitter.getString("is_verified"), remitter.getString("perm_txn_limit"),
                                limit.getString("total"), limit.getString("consumed"), limit.getString("remaining"))
                        remitterDetail = remitterPojo
                        remitterId = remitterDetail.id
                        val beneArray = data.getJSONArray("beneficiary")
                        // Beneficiaries are appended in reply order, and the list's row positions
                        // follow that order.
                        for (x in 0 until beneArray.length()) {
                            val obj = beneArray.getJSONObject(x)
                            val beneficiaryPojo = BeneficiaryPojo(obj.getString("id"), obj.getString("name"), obj.getString("mobile"), obj.getString("account"),
                                    obj.getString("bank"), obj.getString("status"), obj.getString("last_success_date"), obj.getString("last_success_name"), obj.getString("last_success_imps"), obj.getString("ifsc"), obj.getString("imps"))
                            beneficiaryList.add(beneficiaryPojo)
                        }
                        initializeFundTransfer()
                    } else {
                        til_mobile.visibility = View.VISIBLE
                        til_first_name.visibility = View.GONE
                        til_last_name.visibility = View.GONE
                        tv_submit.setText("Continue")
                        val id = remitter.getString("id")
                        // The OTP is sent by sendRemitterVerifyOtp, whose reply returns to this
                        // branch.
                        displayRemitterVerifyOTPDialog(id)
                    }

                } else if (statuscode == "RNF") {
                    til_mobile.visibility = View.GONE
                    til_first_name.visibility = View.VISIBLE
                    til_last_name.visibility = View.VISIBLE
                    tv_submit.setText("Save Remitter")
                }

            }
            // Runs whatever "Status" was: a lowercase status of "2" opens
            // CashoutRegistrationActivity, and any other value shows the reply's message as a
            // toast.
            val status2 = obj.getString("status")
            if (status2 == "2") {
                startActivity(Intent(applicationContext, CashoutRegistrationActivity::class.java))
            } else {
                showToast(obj.getString("message"))
            }
        } else if (requestCode == BANK_REQUEST_CODE) {

            // Gson supplies only Status and message here; the bank entries are read from the
            // org.json object.
            val banksModel = Gson().fromJson(response, BanksModel::class.java)
            if (banksModel.Status == "0") {

                // The placeholder at index 0 is why onItemSelected treats position 0 as "no bank".
                // The bank names that follow are also added to bankNameList, which has no
                // placeholder, so index x in bankNameList is index x+1 in bankList. Each
                // successful reply (one per remitter lookup) replaces both lists.
                bankList.clear(); bankNameList.clear()
                val data = ServiceTypePojo("0", "Select Bank")
                bankList.add(data)

                val bankArray = obj.getJSONArray("data")
                for (x in 0 until bankArray.length()) {
                    val obj = bankArray.getJSONObject(x)
                    // optString returns an empty string for a missing id or bank_name instead of
                    // throwing.
                    val bank = ServiceTypePojo(obj.optString("id"), obj.optString("bank_name"))
                    bankList.add(bank)
                    bankNameList.add(obj.optString("bank_name"))
                }
                bankAdapter.notifyDataSetChanged()
                listAdapter?.notifyDataSetChanged()
            } else {
                showToast(banksModel.message)
            }
        } else if (requestCode == SAVE_BENEFICIARY_REQUEST_CODE) {
            // Success reloads the remitter, which refills beneficiaryList, and returns to the
            // transfer action, which resets the form through onItemSelected.
            val status = obj.getString("status")
            if (status == "0") {

                checkNumber()
                spinner_action.setSelection(0)
            } else {
                showToast(obj.getString("message"))
            }

        } else if (requestCode == FUND_TRANSFER_SUCCESSFUL_REQUEST_CODE) {
            // Both outcomes show the message in the same dialog, whose button closes this screen.
            val status = obj.getString("status")
            if (status == "0") {
                displayTransactionSuccessfullDialog(obj.getString("message"))
            } else {
                displayTransactionSuccessfullDialog(obj.getString("message"))
            }

        } else if (requestCode == TOTAL_PAY_AMOUNT_REQUEST_CODE) {
            // A failure clears the total, which keeps transfer() blocked until a later amount edit
            // succeeds.
            val status = obj.getString("status")
            if (status == "0") {
                et_total_pay_amount.setText(obj.getString("message"))
            } else {
                et_total_pay_amount.setText("")
                showToast(obj.getString("message"))
            }
        } else if (requestCode == DELETE_BENEFICIARY_OTP_REQUEST_CODE) {
            // The server's BAccount value, not the row's account, is what the OTP dialog sends
            // back.
            val status = obj.getString("status")
            if (status == "0") {
                showToast(obj.getString("message"))
                displayOTPDialog(obj.getString("BAccount"))
            } else {
                showToast(obj.getString("message"))

            }

        } else if (requestCode == VERIFY_OTP_FOR_DELETE_BENEFICAIARY) {
            // The success dialog's button calls checkNumber, which reloads the beneficiary list
            // without the deleted entry.
            val status = obj.getString("status")
            if (status == "0") {
                showToast(obj.getString("message"))
                displayCommonDialog("Beneficiary Deleted Successfully.")

            } else {
                showToast(obj.getString("message"))
            }
        } else if (requestCode == IFSC_REQUEST_CODE) {
            // Only a status "0" reply changes the field; any other reply is ignored silently.
            val status = obj.getString("status")
            if (status == "0") {
                et_ifsc.setText(obj.getString("IfscCode"))

            }
        } else if (requestCode == GET_ACCOUNT) {
            val status = obj.getString("status")
            if (status == "0") {
                et_ifsc.setText(obj.getString("IfscCode"))
                val dataObj = obj.getJSONObject("Data")
                et_search_bank.setText(dataObj.getString("Bank_Name"))
            }
        } else if (requestCode == ACCOUNT_VERIFY) {
            // The name the server returns replaces the typed beneficiary name, and the button
            // label changes to "Verified".
            val status = obj.getString("status")
            if (status == "0") {
                et_beneficeiary_name.setText(obj.getString("Name"))
                tv_verify.setText("Verified")
            } else {
                showToast(obj.getString("message"))
            }

        }
        else if (requestCode == CHARGEABLE_AMOUNT) {

            // The confirmation shows the server's ChargedAmount. "Yes" reads the IFSC, account and
            // bank text when it is clicked, not when the reply arrived; "No" only closes the
            // dialog.
            val status = obj.getString("status")
            if (status == "0") {

                val builder = AlertDialog.Builder(this)
                builder.setMessage(obj.getString("ChargedAmount") + " Rs. will be charged for verifying the account")
                builder.setTitle("Are You Sure Want to Verify The Account")
                builder.setPositiveButton("Yes", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        val ifsc = et_ifsc.text.toString().trim()
                        val accountNo = et_account_number.text.toString().trim()
                        val bankName = et_search_bank.text.toString().trim()
                        verifyAccount(ifsc, accountNo, bankName)
                    }
                })
                builder.setNegativeButton("No", null)
                val dialog = builder.create()
                dialog.show()

            } else {
                showToast(obj.getString("message"))
            }

        } else if (requestCode == GET_DMR_BALANCE_REQUEST_CODE) {

            val obj = JSONObject(response)
            val status = obj.getString("Status")
            if (status == "0") {
                tv_balance.setText("" + obj.getString("dmrBalance"))
            } else {
                showToast(obj.getString("Message"))
            }
        }

    }

    /**
     * Errors are only logged, and only when they carry a message; nothing here informs the user.
     */
    override fun onErrorHandler(err: Throwable) {
        if (err.message != null)
            Log.e(TAG + " Error ", err.message)
    }

    /**
     * doInBackground only passes the position through. The work happens in onPostExecute on the
     * main thread, after the click handler that started the task has returned.
     */
    inner class AsyncTaskRunner : AsyncTask<String, String, String>() {
        private var pos: Int? = null

        override fun doInBackground(vararg params: String): String? {

            pos = Integer.parseInt(params[0])
            return pos.toString()
        }

        override fun onPostExecute(result: String) {
            pos = Integer.parseInt(result)
            bID = beneficiaryList.get(pos!!).id
            et_account_number.setText("" + beneficiaryList.get(pos!!).account)
            // bankList holds banks only after a bank reply. The loop has no break, so if several
            // banks share the name, the last match decides both the spinner and bankId.
            for (x in 0 until bankList.size) {
                if (bankList.get(x).ServiceTypeName.equals(beneficiaryList.get(pos!!).bank)) {
                    spinner_bank.setSelection(x)
                    bankId = bankList[x].ServiceTypeID
                }
            }
            et_ifsc.setText(beneficiaryList.get(pos!!).ifsc)
            et_beneficeiary_name.setText(beneficiaryList.get(pos!!).name)
            et_beneficiary_number.setText(beneficiaryList.get(pos!!).mobile)
            // Setting the search text fires its watcher, which shows listView; the next line hides
            // it again.
            et_search_bank.setText(beneficiaryList.get(pos!!).bank)

            listView.setVisibility(View.GONE)

        }

        override fun onPreExecute() {

        }

        override fun onProgressUpdate(vararg text: String) {

        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap; its only button dismisses it and
     * finishes the activity.
     */
    fun displayTransactionSuccessfullDialog(msg: String) {
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.custom_dialog_withheader)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.findViewById<TextView>(R.id.text_exit).setText(msg)
        dialog.findViewById<LinearLayout>(R.id.btn_yes_exit_LL).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                finish()
            }
        })
        dialog.show()
    }

    /**
     * The dialog cannot be cancelled; its button reloads the remitter through checkNumber before
     * dismissing.
     */
    fun displayCommonDialog(msg: String) {
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.custom_dialog_withheader)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val text = dialog.findViewById<TextView>(R.id.text_exit)
        text.text = msg
        val yes = dialog.findViewById<LinearLayout>(R.id.btn_yes_exit_LL)
        yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkNumber()
                dialog.dismiss()
            }
        })

        dialog.show()
    }

    /**
     * btn_cancel submits the OTP here. The dialog closes even when the OTP is empty, after a
     * toast, so deletion must be started again from the row.
     */
    fun displayOTPDialog(bAccount: String) {
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.dialog_otp_fund_transfer)
        val etOtp = dialog.findViewById<TextInputEditText>(R.id.et_otp)
        dialog.findViewById<TextView>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val otp = etOtp.text.toString().trim()
                if (otp == "") {
                    showToast(getString(R.string.valid_otp_error_message))
                } else {
                    sendOtp(otp, bAccount)
                }
                dialog.dismiss()

            }
        })
        dialog.show()
    }

    /**
     * Second deletion step; the reply is handled under VERIFY_OTP_FOR_DELETE_BENEFICAIARY.
     */
    private fun sendOtp(otp: String, bAccount: String) {
        showProgress()
        val obj = JSONObject()
        try {
            obj.put("MethodName", "verifyotpfordeletebeneficiary")
            obj.put("UserID", userId)
            obj.put("Password", password)
            obj.put("RMobile", remitterMobile)
            obj.put("OTP", otp)
            obj.put("BAccountNo", bAccount)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        execute(obj.toString(), VERIFY_OTP_FOR_DELETE_BENEFICAIARY)
    }

    /**
     * Closes even on an empty OTP. The submit label is then "Continue", so pressing it repeats the
     * lookup and opens a new dialog.
     */
    fun displayRemitterVerifyOTPDialog(remitterId: String) {
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.dialog_otp_fund_transfer)
        val etOtp = dialog.findViewById<TextInputEditText>(R.id.et_otp)
        dialog.findViewById<TextView>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val otp = etOtp.text.toString().trim()
                if (otp == "") {
                    showToast(getString(R.string.valid_otp_error_message))
                } else {
                    sendRemitterVerifyOtp(otp, remitterId)
                }
                dialog.dismiss()

            }
        })
        dialog.show()
    }

    /**
     * The reply uses CHECK_REMITTER_REQUEST_CODE, so a remitter that is now verified flows
     * straight into the transfer form.
     */
    private fun sendRemitterVerifyOtp(otp: String, remitterId: String) {
        showProgress()
        val obj = JSONObject()
        try {
            obj.put("MethodName", "remittervalidate")
            obj.put("UserID", userId)
            obj.put("Password", password)
            obj.put("RemitterMobile", remitterMobile)
            obj.put("RemitterID", remitterId)
            obj.put("Otp", otp)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        execute(obj.toString(), CHECK_REMITTER_REQUEST_CODE)
    }

    /**
     * Names are checked for emptiness but not trimmed. The reply uses the lookup's code, so it is
     * handled like a fresh lookup of remitterMobile.
     */
    private fun saveRemitter() {
        val firstName = et_first_name.text.toString()
        val lastName = et_last_name.text.toString()
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else if (TextUtils.isEmpty(firstName)) {
            showValidationMessage(AppConstant.EMPTY_FIRST_NAME_ERROR)
        } else if (TextUtils.isEmpty(lastName)) {
            showValidationMessage(AppConstant.EMPTY_SURNAME_ERROR)


        } else {
            showProgress()
            val obj = JSONObject()
            try {
                obj.put("MethodName", "remittersave")
                obj.put("UserID", userId)
                obj.put("Password", password)
                obj.put("RemitterMobile", remitterMobile)
                obj.put("FirstName", firstName)
                obj.put("LastName", lastName)


            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(obj.toString(), CHECK_REMITTER_REQUEST_CODE)


        }
    }

    /**
     * The reply fills et_ifsc only when its status is "0".
     */
    private fun getIFSCCode(bankId: String) {
        showProgress()
        val obj = JSONObject()
        try {
            obj.put("MethodName", "getifsccode")
            obj.put("BankID", bankId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        execute(obj.toString(), IFSC_REQUEST_CODE)
    }

    /**
     * Called from the charge confirmation dialog. bankName is the search-box text, not bankId; the
     * beneficiary mobile is read from its field when this runs.
     */
    private fun verifyAccount(ifsc: String, accountNo: String, bankName: String) {
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        }  else if (TextUtils.isEmpty(accountNo)) {
            showValidationMessage(AppConstant.EMPTY_ACCOUNT_NO_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(bankName)) {
            showValidationMessage(AppConstant.EMPTY_BANK_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(ifsc)) {
            showValidationMessage(AppConstant.EMPTY_IFSC_ERROR_MESSAGE)
        }  else {
            showProgress()
            val obj = JSONObject()
            try {
                obj.put("MethodName", "verifyaccountbyifsc")
                obj.put("UserID", getFromPrefs(AppConstant.USER_ID))
                obj.put("Password", getFromPrefs(AppConstant.PASSWORD))
                obj.put("IPAddress", getFromPrefs(AppConstant.IPADDRESS))
                obj.put("AccountNo", accountNo)
                obj.put("BeneMobileNo", et_beneficiary_number.text.toString())
                obj.put("IFSCCode", ifsc)
                obj.put("BankName", bankName)
                obj.put("RemitterID", remitterId)
                obj.put("RemitterMobile", remitterMobile)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(obj.toString(), ACCOUNT_VERIFY)
        }
    }

    /**
     * refreshDMRBalance is called on every resume, before the base class's onResume.
     */
    override fun onResume() {
        refreshDMRBalance()
        super.onResume()
    }

}
