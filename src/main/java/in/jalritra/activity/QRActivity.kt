package `in`.jalritra.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import `in`.jalritra.R
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import kotlinx.android.synthetic.main.activity_qr.*
import org.json.JSONException
import org.json.JSONObject

class QRActivity : BaseActivity() {

    /**
     * Tags the profile update so onResponseHandler can recognise its reply.
     */
    private val UPDATE_PROFILE_REQUEST_CODE: Int = 1001
    var TAG = QRActivity::class.java.simpleName

    /**
     * Passed to startActivityForResult for the payment; onActivityResult reacts to resultCode
     * alone.
     */
    var UPI_PAYMENT = 1111

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr)

        setHeader("Profile")
        initialize()
        setListener()

    }

    private fun setListener() {
        tv_update.setOnClickListener { updateProfile() }

        tv_submit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // Sets the payee address (pa), a payee name (pn) of the stored first and last
                // names joined by one space, and currency (cu) INR; no amount parameter is added.
                val uri =
                    Uri.parse("upi://pay").buildUpon()
                    .appendQueryParameter("pa", "merchant@sbi")
                    .appendQueryParameter("pn", getFromPrefs(AppConstant.First_Name)+" "+getFromPrefs(AppConstant.Last_Name))
                        .appendQueryParameter("cu", "INR")
                        .build()

                val upiPayIntent = Intent(Intent.ACTION_VIEW)
                upiPayIntent.setData(uri)

                // resolveActivity returns null when no installed app handles the URI, which leads
                // to the toast instead of a launch.
                val chooser = Intent.createChooser(upiPayIntent, "Pay with")

                if(chooser.resolveActivity(packageManager) !=null) {
                    startActivityForResult(chooser, UPI_PAYMENT)

                } else {
                    showToast("No UPI app found, please install one to continue")
                }

            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(resultCode == Activity.RESULT_OK) {

            // Both are force-unwrapped, so a RESULT_OK that returns no intent or no extras throws
            // NullPointerException.
            val extras = data!!.extras!!

            if(extras.size() !=360) {
                val alertDialog = AlertDialog.Builder(this)
                alertDialog.setMessage("Your Payment Is Successfully Done")
                alertDialog.setPositiveButton("Ok", null);
                val alert = alertDialog.create()
                alert.show()
            }
        }
    }

    /**
     * The shared header's balance views are hidden because this screen shows no balance.
     */
    private fun initialize() {
        setupProgressBar(progressbar)
        iv_refresh_balance.visibility =View.GONE
        tv_title_balance.visibility = View.GONE
        tv_balance.visibility = View.GONE
        tv_mobile.setText(getFromPrefs(AppConstant.MOBILE))
        tv_name.setText(getFromPrefs(AppConstant.NAME))
        et_first_name.setText(getFromPrefs(AppConstant.First_Name))
        et_last_name.setText(getFromPrefs(AppConstant.Last_Name))
        et_email.setText(getFromPrefs(AppConstant.EMAIL))
        et_address.setText(getFromPrefs(AppConstant.ADDRESS))

    }

    /**
     * Checks run in a fixed order: first name, surname, email, address, then network. The first
     * failing check shows its message and nothing is sent. Values are trimmed, so text made only
     * of spaces counts as empty.
     */
    private fun updateProfile() {

        val isNetworkAvailable: Boolean = ConnectionDetector.isConnected(this)
        val reqUserId = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)

        val firstName = et_first_name.getText().toString().trim()
        val surName = et_last_name.getText().toString().trim()
        val email = et_email.getText().toString().trim()
        val address = et_address.getText().toString().trim()

        if(TextUtils.isEmpty(firstName)) {
            showValidationMessage(AppConstant.EMPTY_FIRST_NAME_ERROR)
        }
        else if (TextUtils.isEmpty(surName)) {
            showValidationMessage(AppConstant.EMPTY_SURNAME_ERROR)
        }
        else if (TextUtils.isEmpty(email)) {
            showValidationMessage(AppConstant.EMPTY_EMAIL_ERROR_MESSAGE)
        }
        else if (TextUtils.isEmpty(address)) {
            showValidationMessage(AppConstant.EMPTY_ADDRESS_ERROR_MESSAGE)
        }
        else if(!isNetworkAvailable) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()

            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "updateprofiledetail")
                jsonObject.put("UserID", reqUserId)
                jsonObject.put("Password", password)
                jsonObject.put("FirstName", firstName)
                jsonObject.put("LastName", surName)
                jsonObject.put("Email", email)
                jsonObject.put("Address", address)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The reply is delivered to onResponseHandler with UPDATE_PROFILE_REQUEST_CODE.
            execute(jsonObject.toString(), UPDATE_PROFILE_REQUEST_CODE)

        }

    }

    override fun onResponseHandler(response: String, requestCode: Int) {

        // Parsed before the request code is checked, so any non-JSON reply throws here whatever
        // its code.
        val result = JSONObject(response)

        if(requestCode == UPDATE_PROFILE_REQUEST_CODE) {
            if(result.getString("status") == "0") {
                // On success the message is optional, and a missing one gives an empty toast; the
                // failure branch uses getString and requires it.
                val desc = result.optString("message")

                showToast(desc)

                // The fields are re-read at reply time, not taken from the values sent. Prefs
                // change only on success, so initialize later shows the values the server
                // accepted.
                saveIntoPrefs(AppConstant.EMAIL, et_email.getText().toString().trim())
                saveIntoPrefs(AppConstant.First_Name, et_first_name.getText().toString().trim())
                saveIntoPrefs(AppConstant.Last_Name, et_last_name.getText().toString().trim())
                saveIntoPrefs(AppConstant.ADDRESS, et_address.getText().toString().trim())

            } else {
                val desc = result.getString("message")

                showToast(desc)
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {
        // Only logs, and only when the throwable carries a message; the user sees nothing here.
        val message = err.message
        if (message != null) {
            Log.e("$TAG Error ", message)
        }
    }
}
