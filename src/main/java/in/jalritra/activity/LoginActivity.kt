/*
 * Handles user sign-in. At creation the screen loads the logo, hides the balance and top-up views,
 * and caches the device's IPv4 address. doLogin then validates the entered credentials, builds a
 * JSON request and passes it to execute under LOGIN_REQUEST_CODE. onResponseHandler acts only on
 * that code: on success, updateUserInSharedPref stores the profile and opens MainActivity. A
 * separate phone-state permission path runs from loadIMEI through the permission callback to
 * doPermissionGrantedStuffs, and both paths share the IMEINumber and ipAddress fields, which are
 * persisted after a successful login.
 */
package `in`.jalritra.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.core.app.ActivityCompat
import com.google.gson.Gson
import `in`.jalritra.R
import `in`.jalritra.dialog.ForgetPasswordDialog
import `in`.jalritra.pojo.LoginResponse
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import `in`.jalritra.util.extension.loadImage
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : BaseActivity() {

    val TAG = LoginActivity::class.java.simpleName
    val LOGIN_REQUEST_CODE = 1001
    /**
     * Captured when the activity is constructed and used only to show the forgot-password dialog.
     */
    private var fragmentManager: androidx.fragment.app.FragmentManager = supportFragmentManager
    /**
     * Request code 0 is used by all three requestPermissions calls and by the check in
     * onRequestPermissionsResult; they must stay equal or grant results are ignored.
     */
    private var MY_PERMISSIONS_REQUEST_READ_PHONE_STATE:Int = 0
    /**
     * Both fields start empty and are written to preferences only after a successful login.
     */
    var IMEINumber: String =""
    var ipAddress: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val progressbar = findViewById<ProgressBar>(R.id.progressbar);
        setupProgressBar(progressbar)
        setDashboardHeader("Login")
        initialize()
        setListener()
    }

    private fun initialize() {
        // The logo URL is the base image URL followed directly by the stored logo name, with no
        // separator added.
        loadImage(iv_logo, AppConstant.companyimage_url +getFromPrefs(AppConstant.LOGO))
        tv_title_balance.visibility = View.GONE
        tv_balance.visibility = View.GONE
        iv_top_up.visibility = View.GONE
        iv_refresh_balance.visibility = View.GONE
        // Read once at screen creation, so every later login sends the address found at that
        // moment, or an empty string if none was found.
        ipAddress= getMobileIPAddress();
    }

    private fun setListener() {
        tv_server_login.setOnClickListener { doLogin() }
        tv_forgot_password.setOnClickListener {
            val fragment = ForgetPasswordDialog.newInstance()
            // newInstance returns a nullable dialog, so show is skipped when it is null.
            fragment?.show(fragmentManager)

        }

    }

    /**
     * If permission is already held, the ID is read immediately; otherwise it is read later in
     * onRequestPermissionsResult.
     */
    private fun loadIMEI() {

        // Check if the READ_PHONE_STATE permission is already available.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
          != PackageManager.PERMISSION_GRANTED) {

            requestReadPhoneStatePermission()

        } else {
            // READ_PHONE_STATE permission has been granted, proceed with reading the IMEI number
            doPermissionGrantedStuffs()
        }
    }

    private fun requestReadPhoneStatePermission() {

        // Should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_PHONE_STATE)) {
            // The rationale dialog cannot be dismissed, and its only button requests the
            // permission again.
            AlertDialog.Builder(this).setTitle("Permission Request")
                    .setMessage(getString(R.string.permission_read_phone_state_rationale))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes) { dialog, which ->
                        //re-request
                        ActivityCompat.requestPermissions(this@LoginActivity,
                                arrayOf(Manifest.permission.READ_PHONE_STATE),
                                MY_PERMISSIONS_REQUEST_READ_PHONE_STATE)
                    }
                    .show()
        } else {
            // READ_PHONE_STATE permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE),
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE)
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        // Results for any other request code are ignored.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // One permission is requested, so exactly one result is expected; an empty array, as
            // from a cancelled request, counts as a denial.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted, proceed with reading the IMEI number
                doPermissionGrantedStuffs()
            } else {
                showPermissionAlert(getString(R.string.permissions_not_granted_read_phone_state))
            }

        }

    }

    /**
     * On denial, this non-cancelable alert requests the permission again under the same code, so
     * each refusal leads back to this alert.
     */
    private fun showPermissionAlert(msg: String) {
        android.app.AlertDialog.Builder(this)
                .setTitle("Permission Request")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes) { dialog, which ->
                    //re-request
                    ActivityCompat.requestPermissions(this@LoginActivity,
                            arrayOf(android.Manifest.permission.READ_PHONE_STATE),
                            MY_PERMISSIONS_REQUEST_READ_PHONE_STATE)
                }
                .show()
    }

    /**
     * The lint check is suppressed because both callers reach this method only after the
     * permission is confirmed.
     */
    @SuppressLint("MissingPermission")
    fun doPermissionGrantedStuffs() {
        //Have an  object of TelephonyManager
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        //Get IMEI Number of Phone
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IMEINumber = tm.getImei()
        } else {
            IMEINumber = tm.getDeviceId()
        }
    }
    fun getMobileIPAddress():String
    {
        try
        {
            val en =  NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements())
            {
                val ni = en.nextElement()
                val enumIpAddr = ni.inetAddresses;
                while (enumIpAddr.hasMoreElements())
                {
                    val intf = enumIpAddr.nextElement();
                    if(!intf.isLoopbackAddress && intf is Inet4Address)
                    {
                        // The first match ends both loops, so later interfaces are never examined.
                        return intf.hostAddress
                    }
                }
            }
        }
        catch ( ex:SocketException) {
            Log.e("IP Address", "Exception in Get IP Address: " + ex.toString());
        }
        return  "";
    }

    /**
     * The checks run in order and only the first failing one shows a message; the network is
     * checked last, so field errors take precedence.
     */
    fun doLogin() {
        val isInternetAvailable = ConnectionDetector.isConnected(this)
        val email = et_email.text.toString().trim()
        val password = et_password.text.toString().trim()
        // IMEINumber is set from getAndroidId before validation, and this is the value saved after
        // login.
        IMEINumber = getAndroidId()
        if (email.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_EMAIL_ERROR)
        } else if (email.length < 10) {
            // Any non-empty value shorter than 10 characters is rejected; a 9-character entry, for
            // example, triggers this message.
            showValidationMessage(AppConstant.INVALID_EMAIL_ERROR)
        } else if (password.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_PASSWORD_ERROR)
        } else if (!isInternetAvailable) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val postData = JSONObject()
            // put throws only for invalid values such as NaN; if it fails, the request is still
            // sent with the keys added so far.
            try {
                postData.put("MethodName", "GetLoginDetails")
                postData.put("UserID", email)
                postData.put("Password", password)
                postData.put("IPAddress", ipAddress)
                postData.put("AppType", "B2B")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The request is tagged with LOGIN_REQUEST_CODE so onResponseHandler can identify the
            // reply.
            execute(postData.toString(), LOGIN_REQUEST_CODE)
        }
    }


    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == LOGIN_REQUEST_CODE) {
            // The response must be a JSON array whose first element holds the login result.
            val jsonArray = JSONArray(response)
            val jsonObject = jsonArray.getJSONObject(0)
            val loginResponse = Gson().fromJson(jsonObject.toString(), LoginResponse::class.java)
            // Status "0" means success; any other value shows the server's error description.
            if (loginResponse.Status == "0") {
                updateUserInSharedPref(loginResponse)
            } else {
                showToast(loginResponse.errorDescription!!)
            }
        }
    }

    private fun updateUserInSharedPref(loginResponse: LoginResponse?) {
        // Each field is asserted non-null, so a missing field throws before the remaining fields
        // are saved or MainActivity opens.
        saveIntoPrefs(AppConstant.USER_ID, loginResponse?.MemberID!!)
        saveIntoPrefs(AppConstant.NAME, loginResponse?.Name!!)
        saveIntoPrefs(AppConstant.First_Name, loginResponse?.FirstName!!)
        saveIntoPrefs(AppConstant.Last_Name, loginResponse?.LastName!!)
        saveIntoPrefs(AppConstant.EMAIL, loginResponse?.Email!!)
        saveIntoPrefs(AppConstant.MOBILE, loginResponse?.Mobile!!)
        saveIntoPrefs(AppConstant.BALANCE, loginResponse?.Balance!!)
        saveIntoPrefs(AppConstant.ADDRESS, loginResponse?.Address!!)
        saveIntoPrefs(AppConstant.PICTURE, loginResponse?.Picture!!)
        saveIntoPrefs(AppConstant.DATE_OF_BIRTH, loginResponse?.DateOfBirth!!)
        saveIntoPrefs(AppConstant.PACKAGE_ID, loginResponse?.PackageID!!)
        saveIntoPrefs(AppConstant.MEMBER_TYPE_ID, loginResponse?.MemberTypeID!!)
        saveIntoPrefs(AppConstant.PASSWORD, et_password.text.toString())
        saveIntoPrefs(AppConstant.IMEIid, IMEINumber)
        saveIntoPrefs(AppConstant.IPADDRESS, ipAddress)
        val mainIntent = Intent(this, MainActivity::class.java)
        startActivity(mainIntent)
        // finish removes the login screen from the back stack, so Back from MainActivity does not
        // return here.
        finish()
    }

    /**
     * Failures reported here are ignored.
     */
    override fun onErrorHandler(err: Throwable) {
    }


}
