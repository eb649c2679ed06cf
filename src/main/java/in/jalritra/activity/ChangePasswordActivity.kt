/*
 * Lets a signed-in user change their password. On create, the screen loads the logo, hides the
 * balance and top-up views, and wires the button to changePassword. That method checks the three
 * fields locally and, when online, sends a ChangeMyPassword request through execute. The reply
 * comes back in onResponseHandler. Status "0" wipes the stored preferences and restarts at
 * LoginActivity in a fresh task; any other status shows the server's message.
 */
package `in`.jalritra.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText
import `in`.jalritra.R
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import `in`.jalritra.util.extension.loadImage
import org.json.JSONException
import org.json.JSONObject

class ChangePasswordActivity : BaseActivity() {
    /**
     * Tags the request passed to execute, but onResponseHandler never reads requestCode, so every
     * reply is handled as a password-change result.
     */
    val CHANGE_PASSWORD_REQUEST_CODE: Int = 1022

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        var progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        setHeader("Change Password")
        initialize()
        setListener()
    }

    private fun initialize() {
        var image: ImageView = findViewById<ImageView>(R.id.iv_logo)
        // The logo URL is the company image base URL followed by the logo name stored in
        // preferences.
        var path = AppConstant.companyimage_url + getFromPrefs(AppConstant.LOGO)
        loadImage(image, path)
        var balanceTitle: TextView = findViewById<TextView>(R.id.tv_title_balance)
        // Balance, top-up and refresh views are hidden on this screen.
        balanceTitle.setVisibility(View.GONE)
        var balance: TextView = findViewById<TextView>(R.id.tv_balance)
        balance.setVisibility(View.GONE)
        var topUp: ImageView = findViewById<ImageView>(R.id.iv_top_up)
        topUp.setVisibility(View.GONE)
        var refreshBalance: ImageView = findViewById<ImageView>(R.id.iv_refresh_balance)
        refreshBalance.setVisibility(View.GONE)
    }

    private fun setListener() {
        var tvNext: TextView = findViewById<TextView>(R.id.tv_change_password)
        tvNext.setOnClickListener {
            changePassword()
        }
    }

    fun changePassword() {
        var json: JSONObject = JSONObject()
        var UserID = getFromPrefs(AppConstant.MOBILE)
        var Password: String = getFromPrefs(AppConstant.PASSWORD)
        var isOnline: Boolean = ConnectionDetector.isConnected(this@ChangePasswordActivity)
        var etOldPassword: TextInputEditText = findViewById<TextInputEditText>(R.id.et_old_password)
        // Inputs are trimmed, so a field holding only spaces counts as empty, and outer spaces
        // never reach the request.
        var OldPassword: String = etOldPassword.getText().toString().trim()
        var etNewPassword: TextInputEditText = findViewById<TextInputEditText>(R.id.et_new_password)
        var NewPassword: String = etNewPassword.getText().toString().trim()
        var etConfirmPassword: TextInputEditText = findViewById<TextInputEditText>(R.id.et_confirm_password)
        var ConfirmPassword: String = etConfirmPassword.getText().toString().trim()
        // Checks run in this order and only the first failure is shown. For example, with all
        // fields filled and new "abc" against confirm "abd", only the mismatch message appears and
        // nothing is sent.
        if (OldPassword.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_AMOUNT_OLD_PASSWORD)
        } else if (NewPassword.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_AMOUNT_NEW_PASSWORD)
        } else if (ConfirmPassword.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_AMOUNT_CONFIRM_PASSWORD)
        } else if (!NewPassword.equals(ConfirmPassword)) {
            // The comparison is exact and case-sensitive after trimming.
            showValidationMessage(AppConstant.NO_MATCH_PASSWROD)
        } else if (!isOnline) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            try {
                json.put("MethodName", "ChangeMyPassword")
                json.put("UserID", UserID)
                json.put("OldPassword", OldPassword)
                json.put("NewPassword", NewPassword)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // The request is sent as a JSON string, and its reply arrives in onResponseHandler.
            execute(json.toString(), CHANGE_PASSWORD_REQUEST_CODE)
        }
    }

    override fun onErrorHandler(err: Throwable) {
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        // Throws JSONException if the reply is not JSON or lacks "status" or "message", since
        // nothing here catches it.
        var jsonResponse: JSONObject = JSONObject(response)
        var status: String = jsonResponse.getString("status")
        // getString also turns a numeric 0 into "0", so either form means success.
        if (status.equals("0")) {
            Toast.makeText(this@ChangePasswordActivity, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show()
            // Password changed: drop the stored session and send the user back to login
            var settings: SharedPreferences = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = settings.edit()
            editor.clear()
            // commit writes the emptied preferences synchronously, before LoginActivity starts.
            editor.commit()
            val intent = Intent(this@ChangePasswordActivity, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // With NEW_TASK, CLEAR_TASK empties the back stack, so Back cannot return to the
            // signed-in screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        } else {
            var message = jsonResponse.getString("message")
            showToast(message)
        }
    }
}
