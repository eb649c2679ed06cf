/*
 * Asks for a mobile number and requests a forgotten password for it. The send button validates the
 * input, checks connectivity and shows progress. It then posts a GetForgotPassword request through
 * the base class's execute with FORGET_PASSWORD_REQUEST_CODE. onResponseHandler shows the server
 * message and closes the dialog when the status is "0".
 */
package `in`.jalritra.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputEditText
import `in`.jalritra.R
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ForgetPasswordDialog : BaseDialogView() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialogue_forget_password, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tv_send).setOnClickListener {
            val isConnected = ConnectionDetector.isConnected(activity!!)


            val mobile  = view.findViewById<TextInputEditText>(R.id.et_mobile).text.toString().trim()

            // Checks run in order and stop at the first failure: empty input, then fewer than 10
            // characters, then no connection. For example, "98765" has 5 characters and shows the
            // invalid-email message. The email-named codes only select which message string
            // appears.
            if (mobile.isEmpty()) {
                showValidationMessage(AppConstant.EMPTY_EMAIL_ERROR)
            } else if (mobile.length < 10) {
                showValidationMessage(AppConstant.INVALID_EMAIL_ERROR)
            } else if (!isConnected) {
                showValidationMessage(AppConstant.INTERNET_FAILURE)
            } else {
                showProgress()
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("MethodName", "GetForgotPassword")
                    // The trimmed mobile number is sent as the UserID.
                    jsonObject.put("UserID", mobile)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                execute(jsonObject.toString(), FORGET_PASSWORD_REQUEST_CODE)

            }

        }



        }


    private  val TAG = "ViewReceiptDialog"

    internal fun show(fragmentManager: FragmentManager){
        show(fragmentManager, TAG)
    }

    fun showToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.EMPTY_EMAIL_ERROR) {
            Toast.makeText(activity, getString(R.string.empty_email_error_message), Toast.LENGTH_LONG).show()
        } else if (errorCode == AppConstant.INVALID_EMAIL_ERROR) {
            Toast.makeText(activity, getString(R.string.invalid_email_error_message), Toast.LENGTH_LONG).show()
        } else if (errorCode == AppConstant.INTERNET_FAILURE) {
            Toast.makeText(activity, getString(R.string.internet_failure), Toast.LENGTH_LONG).show()
        }
    }


    val FORGET_PASSWORD_REQUEST_CODE = 1002

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {

            if (requestCode == FORGET_PASSWORD_REQUEST_CODE) {
                // Expects a JSON array whose first object carries status and message; an empty
                // array throws JSONException. A status other than "0" leaves the dialog open with
                // the message shown.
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

    /**
     * execute has already hidden the progress dialog before calling this, and nothing more happens
     * here, so a failed request shows no message.
     */
    override fun onErrorHandler(err: Throwable) {

    }




    companion object {

        fun newInstance() = ForgetPasswordDialog()
    }




}
