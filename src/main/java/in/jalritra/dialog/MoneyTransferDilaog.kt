/*
 * Shows a confirmation dialog that summarises a fund transfer to a beneficiary and, when
 * confirmed, sends the transfer request and reports the server's reply. newInstance puts eleven
 * strings into the arguments bundle under keys param1 to param11, and onCreate copies them into
 * the fields. setData shows five of those fields, and transfer serialises all of them, plus the
 * stored user id and password, into a JSON request. execute is called with request code 1007, and
 * onResponseHandler or onErrorHandler show the outcome in a separate message dialog.
 */
package `in`.jalritra.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import `in`.jalritra.R
import `in`.jalritra.util.AppConstant

import kotlinx.android.synthetic.main.dialog_money_transfer.*
import kotlinx.android.synthetic.main.dialog_money_transfer.view.*

import org.json.JSONException
import org.json.JSONObject

class MoneyTransferDilaog : BaseDialogView(), View.OnClickListener {
    /**
     * Set in onCreateView and read in onActivityCreated and setData; onActivityCreated runs after
     * onCreateView, so the lateinit is already set when it is read.
     */
    lateinit var mView: View
    /**
     * Passed to execute and matched in onResponseHandler; a reply with any other request code is
     * ignored.
     */
    private val FUND_TRANSFER_SUCCESSFUL_REQUEST_CODE = 1007
    /**
     * Each field starts as an empty string and is overwritten in onCreate from the arguments
     * bundle.
     */
    var remitterMobile = ""
    var mobile = ""
    var bankId = ""
    var paymentMode = ""
    var accountNumber = ""
    var ifsc = ""
    var beneficiaryName = ""
    var amount = ""
    var confirmAmount = ""
    var totalPayAmount: String = ""
    var bID: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.dialog_money_transfer, container, false)
        return mView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each getString result is asserted non-null, so a bundle missing any key throws a
        // NullPointerException. With no arguments at all, every field stays empty and transfer
        // would send empty values.
        arguments?.let {
            remitterMobile = it.getString(ARG_PARAM1)!!
            mobile = it.getString(ARG_PARAM2)!!
            bankId = it.getString(ARG_PARAM3)!!
            paymentMode = it.getString(ARG_PARAM4)!!
            accountNumber = it.getString(ARG_PARAM5)!!
            ifsc = it.getString(ARG_PARAM6)!!
            beneficiaryName = it.getString(ARG_PARAM7)!!
            amount = it.getString(ARG_PARAM8)!!
            confirmAmount = it.getString(ARG_PARAM9)!!
            totalPayAmount = it.getString(ARG_PARAM10)!!
            bID = it.getString(ARG_PARAM11)!!

        }
    }

    /**
     * Each value gets a fixed label; for example, an amount of "500" shows as "Amount:- 500".
     */
    private fun setData() {
        mView.tv_name.text = "Name:- " + beneficiaryName
        mView.tv_account.text = "Account Number:- " + accountNumber
        mView.tv_ifsc.text = "IFSC:- " + ifsc
        mView.tv_amount.text = "Amount:- " + amount
        mView.tv_transfer_type.text = "Transfer Type:- " + paymentMode
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs here because onCreate has filled the fields and onCreateView has set mView by this
        // point.
        setData()
        mView.tv_confirm.setOnClickListener(this)
        mView.tv_cancel.setOnClickListener(this)
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        // A malformed response, or a missing "status" or "message" key, makes the JSONObject
        // constructor or getString throw JSONException, and nothing here catches it.
        val obj = JSONObject(response)
        when (requestCode) {
            FUND_TRANSFER_SUCCESSFUL_REQUEST_CODE -> {
                // Only status "0" closes this dialog; any other status shows the server message
                // and leaves this dialog open.
                if (obj.getString("status") == "0") {
                    val msg = obj.getString("message")
                    // The message dialog is created on the activity, not inside this fragment's
                    // view, so it stays visible after dismiss() closes this dialog.
                    displayTransactionSuccessfullDialog(msg)
                    hideProgress()
                    dismiss()
                } else {
                    val msg = obj.getString("message")
                    displayTransactionSuccessfullDialog(msg)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            // Compares the clicked view against this fragment's own synthetic views; a click on
            // any other view does nothing.
            tv_confirm -> {
                transfer()
            }
            tv_cancel -> {
                dismiss()

            }
        }
    }

    private fun transfer() {
        // Progress is shown before the request; execute hides it when the reply comes.
        showProgress()
        // Every value is sent as the string it was received as; amount and confirmAmount are
        // neither parsed nor compared here.
        val obj = JSONObject()
        try {
            obj.put("MethodName", "fundtransfer");
            obj.put("UserID", getFromPrefs(AppConstant.USER_ID));
            obj.put("Password", getFromPrefs(AppConstant.PASSWORD));
            obj.put("RMoboile", remitterMobile);
            obj.put("BMobile", mobile);
            obj.put("BBank", bankId);
            obj.put("Mode", paymentMode);
            obj.put("BAccountNO", accountNumber);
            obj.put("BIFSC", ifsc);
            obj.put("BName", beneficiaryName);
            obj.put("Amount", amount);
            obj.put("ConfirmAmount", confirmAmount);
            obj.put("Totalpayamount", totalPayAmount);
            obj.put("BID", bID);
        } catch (e: JSONException) {
            // If a put fails, the error is only logged, and the request is still sent with the
            // fields added before the failure.
            e.printStackTrace()
        }
        execute(obj.toString(), FUND_TRANSFER_SUCCESSFUL_REQUEST_CODE)
    }

    /**
     * Builds a full-screen translucent dialog that cannot be cancelled by back or an outside
     * touch; only its button closes it. It is used for success, non-zero status and request errors
     * alike. activity!! throws if the fragment is detached.
     */
    fun displayTransactionSuccessfullDialog(msg: String) {
        val dialog = Dialog(activity!!, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.custom_dialog_withheader)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val text_dialogtext = dialog.findViewById<TextView>(R.id.text_exit)
        text_dialogtext.text = msg
        val btn_yes = dialog.findViewById<LinearLayout>(R.id.btn_yes_exit_LL)
        btn_yes.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()

    }

    override fun onErrorHandler(err: Throwable) {
        // Any request failure shows the same request_failed string instead of a server message.
        displayTransactionSuccessfullDialog(getString(R.string.request_failed))
    }

    /**
     * newInstance and onCreate must use the same key for each field; the keys are positional, so
     * swapping two of them would swap the values.
     */
    companion object {
        private const val ARG_PARAM1 = "param1"

        private const val ARG_PARAM2 = "param2"
        private const val ARG_PARAM3 = "param3"
        private const val ARG_PARAM4 = "param4"
        private const val ARG_PARAM5 = "param5"
        private const val ARG_PARAM6 = "param6"
        private const val ARG_PARAM7 = "param7"
        private const val ARG_PARAM8 = "param8"
        private const val ARG_PARAM9 = "param9"
        private const val ARG_PARAM10 = "param10"
        private const val ARG_PARAM11 = "param11"


        /**
         * Returns an instance whose arguments hold all eleven values; onCreate reads them back
         * from the arguments, including when the dialog is recreated.
         */
        fun newInstance(
            remitterMobile: String,
            mobile: String,
            bankId: String,
            paymentMode: String,
            accountNumber: String,
            ifsc: String,
            beneficiaryName: String,
            amount: String,
            confirmAmount: String,
            totalPayAmount: String,
            bID: String
        ) =
            MoneyTransferDilaog().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, remitterMobile)
                    putString(ARG_PARAM2, mobile)
                    putString(ARG_PARAM3, bankId)
                    putString(ARG_PARAM4, paymentMode)
                    putString(ARG_PARAM5, accountNumber)
                    putString(ARG_PARAM6, ifsc)
                    putString(ARG_PARAM7, beneficiaryName)
                    putString(ARG_PARAM8, amount)
                    putString(ARG_PARAM9, confirmAmount)
                    putString(ARG_PARAM10, totalPayAmount)
                    putString(ARG_PARAM11, bID)
                }


            }
    }
}
