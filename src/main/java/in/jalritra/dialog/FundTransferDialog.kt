/*
 * Shows a dialog for a fund transfer to one downline member: it reads the member id and mobile
 * from its arguments, collects an amount, transaction password and remark, validates them and
 * sends a JSON request through the base class's execute. Clicking submit leads to transferTopup,
 * which checks fields in a fixed order and reports the first problem through
 * showValidationMessage. Replies come back through onResponseHandler and are routed by request
 * code. A successful transfer refreshes the host activity's balance and retailer list, and a
 * balance reply fills the balance text.
 */
package `in`.jalritra.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.textfield.TextInputEditText

import `in`.jalritra.R
import `in`.jalritra.activity.BaseActivity
import `in`.jalritra.activity.TopupTransferActivity
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector

import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Bundle keys for the arguments passed through newInstance
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class FundTransferDialog : BaseDialogView(), View.OnClickListener {
    /**
     * Tags the transfer request so onResponseHandler can tell its reply from a balance reply.
     */
    private val TOPUP_TRANSFER_REQUEST_CODE = 1028
    /**
     * Replies tagged with this code only update the tv_balance text and never dismiss the dialog.
     */
    val GET_BALANCE_REQUEST_CODE = 1029
    /**
     * Passed to dismissDialog as the name of this dialog.
     */
    private val TAG = "FundTransferDialog"
    lateinit var context: TopupTransferActivity
    lateinit var retailerMobile: String
    lateinit var memberId: String
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        arguments?.let {
            // Both values are non-null asserted, so a bundle missing either key throws here. Build
            // the dialog through newInstance, which writes both keys.
            memberId = it.getString(ARG_PARAM1)!!
            retailerMobile = it.getString(ARG_PARAM2)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_fund_transfer, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        context = TopupTransferActivity()
        // The listener is registered once the view exists, and onClick matches against this same
        // tv_submit view.
        view!!.findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
    }

    /**
     * Every failed request gets the same generic message, whatever its request code.
     */
    override fun onErrorHandler(err: Throwable) {
        showToast(getString(R.string.request_failed))
    }

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {

        // Two request codes share this handler: TOPUP_TRANSFER_REQUEST_CODE is the transfer
        // submitted from this dialog, GET_BALANCE_REQUEST_CODE is a balance lookup. The response is
        // expected to be a JSON array of objects, each carrying a "status" field where "0" means
        // success.
        if (requestCode == TOPUP_TRANSFER_REQUEST_CODE) {
            val array = JSONArray(response)
            var i = 0
            val len = array.length()
            while (i < len) {
                val obj = array.getJSONObject(i)
                // Each array element is handled on its own. On success the host activity is cast
                // to both BaseActivity and TopupTransferActivity, so any other host throws
                // ClassCastException.
                if (obj.getString("status") == "0") {
                    showToast(obj.getString("message"))
                    (activity as BaseActivity).refreshBalance()
                    (activity as TopupTransferActivity).getRetailers()
                    dismissDialog(TAG);
                } else {
                    showToast(obj.getString("message"))
                    // A failed transfer also closes the dialog, so the user has to open it again
                    // to retry.
                    dismissDialog(TAG);
                }
                i++
            }
        } else if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val array = JSONArray(response)
            var i = 0
            val len = array.length()
            while (i < len) {
                val obj = array.getJSONObject(i)
                if (obj.getString("status") == "0") {
                    // optString yields an empty string when Balance is absent, so the text then
                    // shows only the currency prefix.
                    val balance = obj.optString("Balance")
                    val balanceTextView: TextView =
                        view!!.findViewById<TextView>(R.id.tv_balance)
                    balanceTextView.text = resources.getString(R.string.Rs) + balance
                } else {
                    showToast(obj.getString("message"))
                }
                i++
            }
        }
    }

    override fun onClick(v: View?) {
        // The view is looked up again on each click, and any view other than the submit button is
        // ignored.
        val submitBTN = view!!.findViewById<TextView>(R.id.tv_submit)
        when (v) {
            submitBTN -> transferTopup()
        }
    }

    private fun transferTopup() {

        // This is null when the fragment has no attached activity.
        val isConnected = activity?.let { ConnectionDetector.isConnected(it) }

        val userID = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)
        val amountET: TextInputEditText = view!!.findViewById<TextInputEditText>(R.id.et_amount)
        val amount = amountET.text.toString().trim()
        val transPassET: TextInputEditText =
            view!!.findViewById<TextInputEditText>(R.id.et_txn_pass)
        val transPasswords = transPassET.text.toString().trim()
        val remarkET: TextInputEditText =
            view!!.findViewById<TextInputEditText>(R.id.et_remark)
        val remark = remarkET.text.toString().trim()
        // A new GUID is made on every submit attempt, so a retry after a failed reply carries a
        // different id.
        val guid = UUID.randomUUID().toString()

        // Checks run in order and only the first failure is shown. For example, an empty amount
        // and an empty remark report only the amount message. The amount is tested only for
        // emptiness, so "0" gets through here.
        if (TextUtils.isEmpty(retailerMobile)) {
            showValidationMessage(AppConstant.EMPTY_RETAILER_MESSAGE)
        } else if (TextUtils.isEmpty(amount)) {
            showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
        } else if (TextUtils.isEmpty(transPasswords)) {
            showValidationMessage(AppConstant.EMPTY_TXN_PASS_MESSAGE)
        } else if (TextUtils.isEmpty(remark)) {
            showValidationMessage(AppConstant.REMARK_MODE_ERROR)
        } else if (!isConnected!!) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val jsonObject = JSONObject()
            // The catch only logs, so the request is still sent with whatever fields were added
            // before the exception.
            try {
                jsonObject.put("MethodName", "transferfunddownline")
                jsonObject.put("UserID", userID)
                jsonObject.put("Password", password)
                jsonObject.put("ToMobileNumber", retailerMobile)
                jsonObject.put("Amount", amount)
                jsonObject.put("Narration", remark)
                jsonObject.put("GUID", guid)
                jsonObject.put("TransactionPassword", transPasswords)
                jsonObject.put("MemberId", memberId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // onResponseHandler branches on the request code passed here.
            execute(jsonObject.toString(), TOPUP_TRANSFER_REQUEST_CODE)
        }
    }

    /**
     * Maps AppConstant codes to string resources, and a code that matches no branch shows nothing.
     */
    fun showValidationMessage(errorCode: Int) {

        if (errorCode == AppConstant.INTERNET_FAILURE) {
            Toast.makeText(activity, getString(R.string.internet_failure), Toast.LENGTH_LONG).show()
        } else if (errorCode == AppConstant.EMPTY_RETAILER_MESSAGE) {
            Toast.makeText(
                activity,
                getString(R.string.empty_retailer_error_message),
                Toast.LENGTH_LONG
            ).show()
        } else if (errorCode == AppConstant.AMOUNT_ZERO_ERROR) {
            Toast.makeText(activity, getString(R.string.amount_zero_message), Toast.LENGTH_LONG)
                .show()
        } else if (errorCode == AppConstant.EMPTY_TXN_PASS_MESSAGE) {
            Toast.makeText(activity, getString(R.string.txn_pass_error_message), Toast.LENGTH_LONG)
                .show()
        } else if (errorCode == AppConstant.REMARK_MODE_ERROR) {
            Toast.makeText(activity, getString(R.string.remark_error_message), Toast.LENGTH_LONG)
                .show()
        } else if (errorCode == AppConstant.INTERNET_FAILURE) {
            Toast.makeText(activity, getString(R.string.internet_failure), Toast.LENGTH_LONG).show()
        }
    }

    fun showToast(message: String) {

        // Uses the attached activity as the toast context.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    companion object {
        /**
         * memberId is sent as MemberId and mobile as ToMobileNumber.
         */
        fun newInstance(memberId: String, mobile: String) =
            FundTransferDialog().apply {
                // These keys must match the ones read in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, memberId)
                    putString(ARG_PARAM2, mobile)
                }
            }
    }
}
