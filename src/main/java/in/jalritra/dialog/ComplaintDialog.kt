/*
 * Shows a confirmation dialog for raising a dispute on one transaction, with the reason picked
 * from a fixed spinner list. newInstance stores the transaction id and number in the arguments,
 * and onCreate reads them back. onViewCreated shows the number and wires the send and close
 * buttons. Send checks connectivity, shows progress and posts a RaiseDispute request through the
 * base class's execute. onResponseHandler then closes the dialog or keeps it open, depending on
 * the returned status.
 */
package `in`.jalritra.dialog

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import `in`.jalritra.R
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ComplaintDialog : BaseDialogView() {

    lateinit var transID: String
    lateinit var no: String
    val COMPLAINT_REVERSAL_REQUEST_CODE = 1013

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Both keys must be present, because the !! throws if either is missing. With no
            // arguments bundle at all, the lateinit fields stay unset and the first read in
            // onViewCreated throws.
            transID = it.getString(ARG_PARAM1)!!
            no = it.getString(ARG_PARAM2)!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialoge_complaint_reversal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tv_no).setText(getString(R.string.do_you_want_to_register_a_complaint_for)+no)

        // Entries appear in the spinner in this order, and the selected string itself is sent as
        // the Comment field.
        val reasonList = ArrayList<String>()
        reasonList.add("Customer not Got Balance")
        reasonList.add("Wrong Operator Recharge")
        reasonList.add("Wrong Sub ID Recharge")
        reasonList.add("Wrong Number Recharge")
        reasonList.add("Wrong Amount Recharge")
        reasonList.add("Late Recharge Success")
        reasonList.add("Wrong Benefit Recharge")
        reasonList.add("Double Recharge Success")


        val adapter = ArrayAdapter(activity!!,android.R.layout.simple_spinner_dropdown_item,reasonList)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        view.findViewById<Spinner>(R.id.reason_spinner).setAdapter(adapter)

        view.findViewById<TextView>(R.id.tv_send).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                val isConnected = ConnectionDetector.isConnected(activity!!)
                // Read from shared preferences on every tap and sent as UserID and Password in the
                // request.
                val userId = getFromPrefs(AppConstant.USER_ID)
                val password = getFromPrefs(AppConstant.PASSWORD)
                val spinner = view.findViewById<Spinner>(R.id.reason_spinner)
                val reason  = spinner.selectedItem


                if (!isConnected) {
                    showValidationMessage(AppConstant.INTERNET_FAILURE)
                } else {
                    showProgress()
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("MethodName", "RaiseDispute")
                        jsonObject.put("UserID", userId)
                        jsonObject.put("Password", password)
                        jsonObject.put("TransactionID", transID)
                        jsonObject.put("Comment", reason)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // The request code lets onResponseHandler ignore replies that belong to other
                    // requests.
                    execute(jsonObject.toString(), COMPLAINT_REVERSAL_REQUEST_CODE)

                }

            }
        }
                )

        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                dismissDialog(TAG)
            }

        })

    }

    private  val TAG = "CompliantReversalDialog"

    internal fun show(fragmentManager: FragmentManager){
        show(fragmentManager, TAG)
    }

    fun showToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Codes not matched below show nothing; this dialog only passes INTERNET_FAILURE.
     */
    fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.EMPTY_EMAIL_ERROR) {
            Toast.makeText(activity, getString(R.string.empty_email_error_message), Toast.LENGTH_LONG).show()
        } else if (errorCode == AppConstant.INVALID_EMAIL_ERROR) {
            Toast.makeText(activity, getString(R.string.invalid_email_error_message), Toast.LENGTH_LONG).show()
        } else if (errorCode == AppConstant.INTERNET_FAILURE) {
            Toast.makeText(activity, getString(R.string.internet_failure), Toast.LENGTH_LONG).show()
        }
    }

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {

            if (requestCode == COMPLAINT_REVERSAL_REQUEST_CODE) {
                // The reply must be a JSON array whose first object holds status and message; an
                // empty array or a non-array body throws JSONException. For example,
                // [{"status":"0","message":"Done"}] shows Done and closes the dialog. Any other
                // status, or none at all (optString gives an empty string), shows the message and
                // leaves the dialog open for another try.
                val jsonArray = JSONArray(response)
                val jsonObject = jsonArray.getJSONObject(0)
                if (jsonObject.optString("status") == "0") {
                    showToast(jsonObject.optString("message"))
                    dismissDialog(TAG)
                } else {
                    showToast(jsonObject.optString("message"))
                }
            }
    }

    override fun onErrorHandler(err: Throwable) {
        // The message is logged only when it is non-null; the user always gets the same generic
        // request-failed toast.
        err.message?.let { Log.e("Error", it) }
        showToast(getString(R.string.request_failed))
    }

    companion object {

        /**
         * ARG_PARAM1 and ARG_PARAM2 carry the transaction id and the number that onCreate reads
         * back.
         */
        fun newInstance(txnId: String, no: String) =
                ComplaintDialog().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, txnId)
                        putString(ARG_PARAM2, no)
                    }
                }
    }
}
