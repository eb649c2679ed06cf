/*
 * Shared base for the app's screens, giving subclasses header bar wiring, a progress bar that also
 * blocks touches, email and password checks, date text helpers, typed access to one named
 * preferences file and a server call path. A subclass sends a JSON string through execute or
 * balanceExecute with a request code. The call runs on an IO thread, and the reply body comes back
 * on the main thread to the subclass's onResponseHandler with that same code, or the error goes to
 * onErrorHandler. Pending calls sit in compositeDisposable, which onDestroy clears. onCreate must
 * run before TAG or the rotate animation is used, and setupProgressBar must run before
 * showProgress, hideProgress or execute.
 */
package `in`.jalritra.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.Toolbar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.pd.chocobar.ChocoBar

import `in`.jalritra.R
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import `in`.jalritra.util.network.ApiClient
import `in`.jalritra.util.network.RequestInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses must implement both handlers at the bottom. Every reply from execute, balanceExecute,
 * refreshBalance and refreshDMRBalance ends in one of them, on the main thread.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Assigned only through setupProgressBar. Touching it first, through showProgress,
     * hideProgress or an execute reply, throws because the lateinit is still unset.
     */
    lateinit var progressBar: ProgressBar
    lateinit var appbar: Toolbar
    lateinit var header: TextView

    /**
     * Built in the field initializer when the activity object is constructed, so it is ready
     * before onCreate. Every request here goes through its performServerRequest.
     */
    val requestInterface: RequestInterface = ApiClient.getClient().create(RequestInterface::class.java)

    /**
     * Holds the default shared preferences for this context, which is a different store from the
     * AppConstant.PREF_NAME file that all the save and get helpers below open.
     */
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var TAG: String

    /**
     * Spins the refresh icon from startAnimateRefresh until stopAnimateRefresh clears it. It is
     * set up in onCreate, so it is unset before super.onCreate runs.
     */
    lateinit var animation: RotateAnimation

    /** Requests still in flight; cleared when the screen is destroyed, so no reply reaches a dead screen. */
    protected val compositeDisposable = CompositeDisposable()

    /**
     * Passed back as requestCode to onResponseHandler for a refreshBalance reply. A subclass's own
     * calls need other codes to be told apart from it.
     */
    val GET_BALANCE_REQUEST_CODE = 1003
    /**
     * Request code for the refreshDMRBalance reply. Like the one above, subclasses must not reuse
     * it for their own calls.
     */
    val GET_DMR_BALANCE_REQUEST_CODE = 201

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // This resolves at run time to the concrete subclass, so log tags show the actual screen's
        // name rather than BaseActivity.
        this.TAG = this::class.java.simpleName

        // The pivot is at 0.5 of the view's own width and height, so the icon turns about its
        // centre: one full 0 to 360 degree turn every 2000 ms, repeated until cleared.
        animation = RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
        animation.repeatCount = Animation.INFINITE
        animation.duration = 2000L
    }

    override fun onDestroy() {
        // clear disposes every pending call but leaves the container usable, so no reply handler
        // runs against views of a destroyed screen.
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * The layout must contain R.id.header, R.id.iv_refresh_balance and R.id.iv_top_up. A missing
     * id gives a null view, and the first call on it throws. Unlike setHeader, this leaves the
     * back button alone.
     */
    fun setDashboardHeader(header: String) {
        val emailTitle = findViewById<TextView>(R.id.header)
        emailTitle.text = header

        val refresh = findViewById<ImageView>(R.id.iv_refresh_balance)
        refresh.setOnClickListener { refreshBalance() }

        val topUp = findViewById<ImageView>(R.id.iv_top_up)
        topUp.setOnClickListener { startActivity(Intent(this, TopUpRequestActivity::class.java)) }
    }

    /**
     * Call this from the subclass before any showProgress, hideProgress or execute, because all
     * three use the lateinit progressBar.
     */
    fun setupProgressBar(pb: ProgressBar) {
        progressBar = pb
    }

    fun setHeader(header: String) {
        val title = findViewById<TextView>(R.id.header)
        title.text = header

        val back = findViewById<ImageView>(R.id.back)
        // showHide toggles rather than sets. If the layout shows the back icon, it becomes hidden;
        // if the layout hides it, it becomes visible. A second setHeader call flips it again.
        showHide(back)

        back.setOnClickListener { onBackPressed() }

        val refresh = findViewById<ImageView>(R.id.iv_refresh_balance)
        refresh.setOnClickListener { refreshBalance() }

        val topUp = findViewById<ImageView>(R.id.iv_top_up)
        topUp.setOnClickListener { startActivity(Intent(this, TopUpRequestActivity::class.java)) }
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Clearing FLAG_NOT_TOUCHABLE gives the window back its touch input, which showProgress took
     * away while a request was running.
     */
    fun hideProgress() {
        progressBar.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    fun showProgress() {
        // Resetting first means a second showProgress while one is already showing ends in the
        // same state: bar visible and window not touchable.
        hideProgress()
        progressBar.visibility = View.VISIBLE
        // While this flag is set, the window receives no touches at all, so the user cannot tap
        // twice or leave mid-request. Only hideProgress undoes it.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    fun showHide(view: View) {
        // Only VISIBLE becomes INVISIBLE, and INVISIBLE or GONE both become VISIBLE. The view
        // keeps its layout space when hidden this way.
        view.visibility = if (view.visibility == View.VISIBLE) {  // toggle visibility
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
    }

    fun isEmailValid(email: String): Boolean {
        // The local part takes word characters, dots and hyphens. Each domain label must end with
        // a dot, and the final label must be 2 to 4 letters, in either case. A 5-letter final
        // label or one with a digit fails.
        var regEx = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$"
        var pattern = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE)
        return pattern.matcher(email).matches()
    }

    fun passCombination(pass: String): Boolean {
        // Three lookaheads need at least one letter (case-insensitive, so uppercase counts), one
        // digit and one symbol from the listed set, and .{6,} needs 6 or more characters overall.
        // For example, a 4-character input fails even with all three kinds present.
        val regex = "(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@\$%^&*-]).{6,}$"
        val pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE)
        return pattern.matcher(pass).matches()
    }

    fun hideSoftKeyboard() {
        var inputManager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
        // currentFocus is null when no view has focus, so the token passed here is null in that
        // case.
        inputManager.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    fun setImage(ctx: Context, url: String?, image: ImageView) {
        // A null or empty url skips loading entirely, so the ImageView keeps whatever it showed
        // before. Otherwise Glide shows the launcher icon while loading and again if loading
        // fails.
        if (url != null) {
            if (url != "") {
                Glide.with(ctx).load(url).
                        placeholder(R.mipmap.ic_launcher).
                        error(R.mipmap.ic_launcher).
                        into(image)
            }
        }
    }

    fun getDateFormat(): SimpleDateFormat {
        // A new formatter is built on each call because SimpleDateFormat keeps mutable state and
        // must not be shared across threads. Locale.US fixes the digits and symbols regardless of
        // the device locale.
        return SimpleDateFormat("yyy/MM/dd", Locale.US)
    }

    fun changeDateFromat(date: String): String {
        var format1 = SimpleDateFormat("yyyy-MM-dd")
        // The input must start with year-month-day or parse throws ParseException. The output "dd
        // MMMM" keeps a two-digit day and the full month name and drops the year. It uses the
        // default locale, so the month name follows the device language.
        var dt1 = format1.parse(date)
        var format2 = SimpleDateFormat("dd MMMM")
        return format2.format(dt1)
    }

    fun changeDateTimeFromat(date: String): String {
        // The output uses hh with the "a" marker, so the time is shown on a 12-hour clock with an
        // AM/PM suffix. The default locale decides the marker and month text.
        var format1 = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
        var dt1 = format1.parse(date)
        var format2 = SimpleDateFormat("dd MMMM, hh:mm a")
        return format2.format(dt1)
    }

    fun getCurrentDate(): String {
        var c = Calendar.getInstance()
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12 with no leading zero: a
        // zero-based 0 is returned as "1". Only the month is returned, not a full date.
        val monthNumberZeroBased = c.get(Calendar.MONTH)
        return (monthNumberZeroBased + 1).toString()
    }

    fun getChangedDate(date: String): String {
        var text: String = ""
        // Splitting on "-" must give at least three parts, otherwise temp[1] or temp[2] throws.
        // Parts after the third are ignored, and dropLastWhile only removes trailing empty pieces.
        val temp = date.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val year = temp[0]
        val month = temp[1]
        val day = temp[2]

        // The month must be two digits with a leading zero: "03" picks " March ", with the day and
        // year placed around it unchanged. Any other value, such as "3", matches no branch and the
        // method returns an empty string.
        when (month) {
            "01" -> text = day + " Jan " + year
            "02" -> text = day + " Feb " + year
            "03" -> text = day + " March " + year
            "04" -> text = day + " April " + year
            "05" -> text = day + " May " + year
            "06" -> text = day + " June " + year
            "07" -> text = day + " July " + year
            "08" -> text = day + " August " + year
            "09" -> text = day + " Sep " + year
            "10" -> text = day + " Oct " + year
            "11" -> text = day + " Nov " + year
            "12" -> text = day + " Dec " + year
        }

        return text
    }

    fun saveIntoPrefs(key: String, value: String) {
        val sharedPreferences = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        // commit writes synchronously on the calling thread before returning. Each helper opens
        // the PREF_NAME file again, so values saved here are what the matching get helper reads
        // back.
        editor.commit()
    }

    fun saveIntIntoPrefs(key: String, value: Int) {
        val sharedPreferences = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putInt(key, value)
        editor.commit()
    }

    // Doubles are stored as their raw long bits
    fun saveDoubleIntoPrefs(key: String, value: Double) {
        val sharedPreferences = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putLong(key, java.lang.Double.doubleToRawLongBits(value))
        editor.commit()
    }

    fun getFromPrefs(key: String): String {
        val sharedPreferences = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        // A missing key returns AppConstant.DEFAULT_VALUE, and the !! throws if that default is
        // null. A key saved with another type, such as an Int, throws ClassCastException from
        // getString.
        return sharedPreferences.getString(key, AppConstant.DEFAULT_VALUE)!!
    }

    fun getIntFromPrefs(key: String): Int {
        val sharedPreferences = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        // Returns 0 when the key is missing, so a stored 0 and an absent key look the same.
        return sharedPreferences.getInt(key, 0)
    }

    fun getDoubleFromPrefs(key: String): Double {
        val sharedPreferences = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        // Reads the long written by saveDoubleIntoPrefs and turns the bits back into a double. A
        // missing key falls back to the bits of 0.0, so it returns 0.0. A key written with putInt
        // or putString throws ClassCastException here.
        return java.lang.Double.longBitsToDouble(sharedPreferences.getLong(key, java.lang.Double.doubleToLongBits(0.toDouble())))
    }

    fun saveBooleanIntoPrefs(key: String, value: Boolean) {
        val sharedPreferences = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean(key, value)
        editor.commit()
    }

    fun getBooleanFromPrefs(key: String): Boolean {
        val sharedPreferences = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
        // Returns false when the key is missing.
        return sharedPreferences.getBoolean(key, false)
    }

    fun showValidationMessage(errorCode: Int) {
        // Checked top to bottom, so the first matching constant wins. A code that matches no
        // branch shows nothing at all.
        if (errorCode == AppConstant.INTERNET_FAILURE) {
            val errorMessage = getString(R.string.internet_failure)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_EMAIL_ERROR) {
            val errorMessage = getString(R.string.empty_email_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.INVALID_EMAIL_ERROR) {
            val errorMessage = getString(R.string.invalid_email_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_PASSWORD_ERROR) {
            val errorMessage = getString(R.string.empty_password_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.LOGIN_FAILURE) {
            val errorMessage = getString(R.string.login_failure)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_AMOUNT_ERROR) {
            val errorMessage = getString(R.string.empty_amount_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.AMOUNT_ZERO_ERROR) {
            val errorMessage = getString(R.string.amount_zero_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.CIRCLE_ERROR) {
            val errorMessage = getString(R.string.circle_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.INVALID_LANDLINE_ERROR) {
            val errorMessage = getString(R.string.landline_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.INVALID_ACCOUNT_ERROR) {
            val errorMessage = getString(R.string.account_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.INVALID_BILLING_UNIT_ERROR) {
            val errorMessage = getString(R.string.billing_unit_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.INVALID_CONSUMER_NUMBER_ERROR) {
            val errorMessage = getString(R.string.consumer_number_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.INVALID_BILL_GROUP_ERROR) {
            val errorMessage = getString(R.string.bill_group_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.INVALID_POLICY_ERROR) {
            val errorMessage = getString(R.string.policy_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.INVALID_DOB_ERROR) {
            val errorMessage = getString(R.string.dob_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_DATE_ERROR) {
            val errorMessage = getString(R.string.empty_date_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.PAYMENT_MODE_ERROR) {
            val errorMessage = getString(R.string.payment_mode_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.REMARK_MODE_ERROR) {
            val errorMessage = getString(R.string.remark_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.BANK_DETAIL_ERROR) {
            val errorMessage = getString(R.string.remark_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.INVALID_MOBILE_ERROR) {
            val errorMessage = getString(R.string.invalid_mobile_error_message)
            showToast(errorMessage)
        }
        /* ------------------------------------------- CHANGE PASSWORD ------------------------------- */
        else if (errorCode == AppConstant.EMPTY_AMOUNT_OLD_PASSWORD) {
            val errorMessage = getString(R.string.empty_old_pass_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_AMOUNT_NEW_PASSWORD) {
            val errorMessage = getString(R.string.empty_new_pass_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_AMOUNT_CONFIRM_PASSWORD) {
            val errorMessage = getString(R.string.empty_confirm_pass_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.NO_MATCH_PASSWROD) {
            val errorMessage = getString(R.string.no_match_pass_error_message)
            showToast(errorMessage)
        }

        /* ------------------------------------------- PROFILE ------------------------------- */
        else if (errorCode == AppConstant.EMPTY_FIRST_NAME_ERROR) {
            val errorMessage = getString(R.string.name_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_MEMBER_TYPE_PASSWORD) {
            val errorMessage = getString(R.string.member_empty_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_PACKAGE_TYPE_PASSWORD) {
            val errorMessage = getString(R.string.package_empty_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_FIRM_NAME_PASSWORD) {
            val errorMessage = getString(R.string.firm_name_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_STATE_ERROR) {
            val errorMessage = getString(R.string.state_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_CITY_ERROR) {
            val errorMessage = getString(R.string.city_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_EMAIL_ERROR_MESSAGE) {
            val errorMessage = getString(R.string.email_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_MOBILE_ERROR) {
            val errorMessage = getString(R.string.empty_email_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_TXN_PASS_MESSAGE) {
            val errorMessage = getString(R.string.txn_pass_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_RETAILER_MESSAGE) {
            val errorMessage = getString(R.string.empty_retailer_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_OTP_ERROR) {
            val errorMessage = getString(R.string.empty_otp_error_message)
            showToast(errorMessage)
        }
        else if (errorCode == AppConstant.EMPTY_COMPANY_ERROR_MESSAGE) {
            val errorMessage = getString(R.string.empty_company_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_OUTLET_NAME_ERROR_MESSAGE) {
            val errorMessage = getString(R.string.empty_outlet_name_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_PAN_ERROR_MESSAGE) {
            val errorMessage = getString(R.string.empty_outlet_pan_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_PINCODE_ERROR_MESSAGE) {
            val errorMessage = getString(R.string.empty_pincode_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_ADDRESS_ERROR_MESSAGE) {
            val errorMessage = getString(R.string.empty_address_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_ACCOUNT_NO_ERROR_MESSAGE) {
            val errorMessage = getString(R.string.empty_account_no_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_BANK_ERROR_MESSAGE) {
            val errorMessage = getString(R.string.empty_bank_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_IFSC_ERROR_MESSAGE) {
            val errorMessage = getString(R.string.empty_ifsc_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_BENEFICIARY_NAME_ERROR_MESSAGE) {
            val errorMessage = getString(R.string.empty_beneficiary_name_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_CONFIRM_AMOUNT_ERROR) {
            val errorMessage = getString(R.string.empty_confirm_amount_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.NO_MATCH_AMOUNT_AND_CONFIRM_AMOUNT_PASSWROD) {
            val errorMessage = getString(R.string.no_match_amount_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_TOTAL_PAY_AMOUNT_ERROR) {
            val errorMessage = getString(R.string.empty_total_pay_amount_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_FROM_DATE_ERROR_MESSAGE) {
            val errorMessage = getString(R.string.empty_from_date_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_TO_DATE_ERROR_MESSAGE) {
            val errorMessage = getString(R.string.empty_to_date_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.EMPTY_SUBSCRIBER_ERROR) {
            val errorMessage = getString(R.string.empty_subscriber_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.INVALID_SUBSCRIBER_ERROR) {
            val errorMessage = getString(R.string.invalid_subscriber_error_message)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.CA_NUMBER_CAN_NOT_BE_EMPTY) {
            val errorMessage = getString(R.string.ca_number_can_not_be_empty)
            showToast(errorMessage)
        } else if (errorCode == AppConstant.AMOUNT_SHOULD_SAME) {
            val errorMessage = getString(R.string.amount_should_same)
            showToast(errorMessage)
        }
    }

    fun showSnackBar(text: String) {
        // Shows a red-styled bar attached to this activity with the given text, through the
        // ChocoBar builder, rather than a Toast.
        ChocoBar.builder().setActivity(this).setText(text).setDuration(0).red().show()
    }

    fun getAndroidId(): String {
        // Reads the platform's Settings.Secure.ANDROID_ID through this activity's content
        // resolver.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)
    }

    fun appLogout() {
        var androidAlertDialogBuilder = AlertDialog.Builder(this)
        // Not cancelable, so back or an outside tap does not dismiss it. The user must pick Yes or
        // No.
        androidAlertDialogBuilder.setCancelable(false)
        androidAlertDialogBuilder.setMessage(resources.getString(R.string.applogout))
        androidAlertDialogBuilder.setPositiveButton("Yes") { dialogInterface, i ->
            val sharedPreferences = getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // Clearing the whole PREF_NAME file removes every value saved through the helpers
            // above, including the MOBILE, USER_ID and PASSWORD entries the balance calls read.
            editor.clear()
            editor.commit()

            val intent = Intent(this, LoginActivity::class.java)
            // Login is started before the others finish, so the app still has a screen to show
            // once the stack is emptied.
            startActivity(intent)

            // Each non-null entry in AppConstant.ACTIVITIES is finished, and null slots are
            // skipped. The loop's i shadows the dialog callback's i parameter.
            for (i in 0..AppConstant.ACTIVITIES.size-1) {
                if (AppConstant.ACTIVITIES[i] != null) {
                    AppConstant.ACTIVITIES[i]!!.finish()
                }
            }

            // Finishes this screen too, whether or not it is listed in AppConstant.ACTIVITIES.
            finish()
        }

        androidAlertDialogBuilder.setNegativeButton("No") { dialogInterface, i ->
            dialogInterface.cancel()
        }

        var alertDialog = androidAlertDialogBuilder.create()
        alertDialog.show()
    }

    // Hides the password value before a request is written to the log
    private fun maskPassword(params: String): String {
        // The first group keeps "Password" with any spacing around the colon and the opening
        // quote. The body skips escaped characters, so a value containing \" is masked up to its
        // real closing quote, and the result becomes "Password":"***". The key match is
        // case-sensitive, and a value that is not a quoted string is left as is.
        return params.replace(Regex("(\"Password\"\\s*:\\s*\")(?:[^\"\\\\]|\\\\.)*\""), "\$1***\"")
    }

    fun refreshBalance() {
        val isConnected = ConnectionDetector.isConnected(this)
        // The balance request sends the MOBILE entry as UserID, while refreshDMRBalance sends
        // USER_ID.
        val userId = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)

        if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            // The icon starts spinning before the request. balanceExecute stops it on both success
            // and error.
            startAnimateRefresh()

            val rechargeRequest = JSONObject()
            try {
                rechargeRequest.put("MethodName", "GetBalance")
                rechargeRequest.put("UserID", userId)
                rechargeRequest.put("Password", password)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            Log.d(TAG + " Request : ", maskPassword(rechargeRequest.toString()))

            // GET_BALANCE_REQUEST_CODE comes back to onResponseHandler so subclasses can tell this reply
            // apart from their own calls.
            balanceExecute(rechargeRequest.toString(), GET_BALANCE_REQUEST_CODE)
        }
    }

    fun balanceExecute(params: String, requestCode: Int) {
        // Only the masked form is logged, so the stored password never reaches logcat.
        Log.d(TAG + " Request : ", maskPassword(params))
        // subscribeOn moves the network call to an IO thread, and observeOn brings the result back
        // to the main thread, where views may be touched. Their order in the chain does not change
        // this.
        compositeDisposable.add(
                requestInterface.performServerRequest(params)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { result ->
                                    stopAnimateRefresh()
                                    // The body text is read once and kept in res, and that one
                                    // string is used for both the handler and the log.
                                    var res = result.string()
                                    // Under RxJava, an exception thrown here, such as a
                                    // JSONException, goes to the error lambda below, so
                                    // onErrorHandler also sees failures raised while handling the
                                    // reply.
                                    onResponseHandler(res, requestCode)
                                    Log.d(TAG + " Response : ", res)
                                },
                                { error ->
                                    stopAnimateRefresh()
                                    println(error)
                                    onErrorHandler(error)
                                }))
    }

    /**
     * Unlike balanceExecute, this leaves the refresh icon alone and hides the progress bar when
     * the call ends. Callers normally call showProgress first so touches are blocked during the
     * call.
     */
    fun execute(params: String, requestCode: Int) {
        Log.d(TAG + " Request : ", maskPassword(params))
        compositeDisposable.add(
                requestInterface.performServerRequest(params)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { result ->
                                    hideProgress()
                                    var res = result.string()
                                    onResponseHandler(res, requestCode)
                                    Log.d(TAG + " Response : ", res)
                                },
                                { error ->
                                    hideProgress()
                                    println(error)
                                    onErrorHandler(error)
                                }))
    }

    fun startAnimateRefresh() {
        // The layout must contain R.id.iv_refresh_balance, or the null view throws here.
        val refresh = findViewById<ImageView>(R.id.iv_refresh_balance)
        refresh.startAnimation(animation)
    }

    fun stopAnimateRefresh() {
        // The icon keeps spinning for 2000 ms after the reply, about one full turn, before the
        // spin is cleared. The Handler uses the calling thread's looper, which is the main thread
        // for the reply callbacks.
        Handler().postDelayed(
                {
                    var refresh = findViewById<ImageView>(R.id.iv_refresh_balance)
                    refresh.clearAnimation()
                },
                2000
        )
    }

    /**
     * Does not animate the refresh icon; it goes through execute, so the progress bar is hidden
     * when the reply comes back with GET_DMR_BALANCE_REQUEST_CODE.
     */
    fun refreshDMRBalance() {
        val isConnected = ConnectionDetector.isConnected(this)
        val userId = getFromPrefs(AppConstant.USER_ID)
        val password = getFromPrefs(AppConstant.PASSWORD)

        if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            val rechargeRequest = JSONObject()
            try {
                rechargeRequest.put("MethodName", "getdmrbalance")
                rechargeRequest.put("UserID", userId)
                rechargeRequest.put("Password", password)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Goes through execute, so a progress bar set up with setupProgressBar is required
            // even though this method never shows it.
            execute(rechargeRequest.toString(), GET_DMR_BALANCE_REQUEST_CODE)
        }
    }

    /**
     * Gets network failures from execute or balanceExecute on the main thread, after the progress
     * bar or icon has already been told to stop.
     */
    abstract fun onErrorHandler(err: Throwable)

    @Throws(JSONException::class)
    abstract fun onResponseHandler(response: String, requestCode: Int)
}
