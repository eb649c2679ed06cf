/*
 * Collects a new retailer's details on an Android screen and submits them to a server as JSON
 * requests. Loading starts with the member-type request. Its successful response fills that
 * spinner and requests packages, and the package response in turn requests states. Choosing a
 * state requests that state's cities. Every spinner list starts with a placeholder row, so
 * position 0 means nothing is chosen, and the chosen ids are kept in string fields that
 * createRetailer checks before sending the createretailer request. The request codes link each
 * response in onResponseHandler back to the call that caused it.
 */
package `in`.jalritra.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText

import `in`.jalritra.R
import `in`.jalritra.pojo.MemberTypePojo
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the item-selected listener for all four spinners and tells them apart by view id in
 * onItemSelected.
 */
class CreateRetailerActivity : BaseActivity(), AdapterView.OnItemSelectedListener {
    /**
     * These codes are passed to execute and compared in onResponseHandler, so each one must differ
     * from the others or a response would reach the wrong branch.
     */
    private val MEMBER_TYPE_REQUEST_CODE = 1023
    private val MEMBER_PACKAGE_REQUEST_CODE = 1024
    private val STATE_REQUEST_CODE = 1025
    private val CITY_REQUEST_CODE = 1026
    private val CREATE_RETAILER_REQUEST_CODE = 1027

    /**
     * Each list holds its spinner's rows with the placeholder at index 0, so a spinner position is
     * also the list index. Each stays null until its first response arrives.
     */
    private var memberTypeList: ArrayList<MemberTypePojo>? = null
    private var memberPackageList: ArrayList<MemberTypePojo>? = null
    private var stateList: ArrayList<MemberTypePojo>? = null
    private var cityList: ArrayList<MemberTypePojo>? = null

    /**
     * Read from preferences in initialize and sent as UserID and Password with every request.
     */
    var userId = ""
    var password = ""
    /**
     * These hold the ids of the current selections, and an empty string means no selection;
     * createRetailer refuses to submit while any of them is empty.
     */
    var state = ""
    var city = ""
    var memberType = ""
    var packageType = ""

    /**
     * setupProgressBar runs before initialize because initialize already starts the first request,
     * which calls showProgress.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_retailer)
        setupProgressBar(findViewById(R.id.progressbar))
        initialize()
        setListener()
    }

    private fun setListener() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener { createRetailer() }

    }

    /**
     * The credentials are read before loadMemberTypes because the first request includes them.
     */
    private fun initialize() {
        setHeader("Create Retailer")
        findViewById<TextView>(R.id.tv_title_balance).visibility = View.GONE
        findViewById<TextView>(R.id.tv_balance).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_top_up).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_refresh_balance).visibility = View.GONE
        userId = getFromPrefs(AppConstant.MOBILE)
        password = getFromPrefs(AppConstant.PASSWORD)
        // All four spinners share this activity as listener, so any new spinner needs its own
        // branch in onItemSelected.
        findViewById<Spinner>(R.id.member_type_spinner).onItemSelectedListener = this
        findViewById<Spinner>(R.id.packages_spinner).onItemSelectedListener = this
        findViewById<Spinner>(R.id.state_spinner).onItemSelectedListener = this
        findViewById<Spinner>(R.id.city_spinner).onItemSelectedListener = this
        loadMemberTypes()
    }

    /**
     * Maps a spinner position to a stored id. Example: if the member-type response holds two
     * entries, the list has three rows, and position 2 gives the second entry's membertypeid.
     * Position 0 clears the field.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // parent!! throws if the callback ever passes null.
        when (parent!!.id) {
            R.id.city_spinner -> {
                if (position == 0) {
                    city = ""
                } else {
                    city = cityList!![position].memberTypeId
                }
            }
            R.id.member_type_spinner -> {
                if (position == 0) {
                    memberType = "";
                } else {
                    memberType = memberTypeList!![position].memberTypeId
                }
            }
            R.id.packages_spinner -> {
                if (position == 0) {
                    packageType = "";
                } else {
                    packageType = memberPackageList!![position].memberTypeId
                }
            }
            // Picking a state saves its id and immediately asks for that state's cities. The city
            // spinner is filled only when that response arrives.
            R.id.state_spinner -> {
                if (position == 0) {
                    state = ""
                } else {
                    state = stateList!![position].memberTypeId
                    showProgress()
                    // If put throws, the exception is only printed, and the request is still sent
                    // with whatever fields were added before the failure.
                    var obj = JSONObject()
                    try {
                        obj.put("MethodName", "getmembercity")
                        obj.put("UserID", userId)
                        obj.put("Password", password)
                        obj.put("StateID", state)
                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                    }
                    execute(obj.toString(), CITY_REQUEST_CODE)
                }
            }
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * Begins the loading chain. When offline it shows a message and sends nothing, so none of the
     * four spinners get filled.
     */
    private fun loadMemberTypes() {
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            var obj = JSONObject()
            try {
                obj.put("MethodName", "getmembertype")
                obj.put("UserID", userId)
                obj.put("Password", password)
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }
            execute(obj.toString(), MEMBER_TYPE_REQUEST_CODE)
        }
    }

    /**
     * Text fields are trimmed before they are checked, so input made only of spaces counts as
     * empty.
     */
    private fun createRetailer() {
        val isInternetAvailable = ConnectionDetector.isConnected(this)
        val fullName = findViewById<TextInputEditText>(R.id.et_first_name).text.toString().trim()
        val firmName = findViewById<TextInputEditText>(R.id.et_firm_name).text.toString().trim()
        val email = findViewById<TextInputEditText>(R.id.et_email).text.toString().trim()
        val mobile = findViewById<TextInputEditText>(R.id.et_mobile).text.toString().trim()
        val txnPass = findViewById<TextInputEditText>(R.id.et_txn_pass).text.toString().trim()
        // The checks run in a fixed order and only the first failure is shown. Connectivity is
        // tested last, so a missing field is reported even when the device is offline.
        if (TextUtils.isEmpty(fullName)) {
            showValidationMessage(AppConstant.EMPTY_FIRST_NAME_ERROR)
        } else if (TextUtils.isEmpty(memberType)) {
            showValidationMessage(AppConstant.EMPTY_MEMBER_TYPE_PASSWORD)
        } else if (TextUtils.isEmpty(packageType)) {
            showValidationMessage(AppConstant.EMPTY_PACKAGE_TYPE_PASSWORD)
        } else if (TextUtils.isEmpty(firmName)) {
            showValidationMessage(AppConstant.EMPTY_FIRM_NAME_PASSWORD)
        } else if (TextUtils.isEmpty(state)) {
            showValidationMessage(AppConstant.EMPTY_STATE_ERROR)
        } else if (TextUtils.isEmpty(city)) {
            showValidationMessage(AppConstant.EMPTY_CITY_ERROR)
        } else if (TextUtils.isEmpty(email)) {
            showValidationMessage(AppConstant.EMPTY_EMAIL_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(mobile)) {
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
        } else if (TextUtils.isEmpty(txnPass)) {
            showValidationMessage(AppConstant.EMPTY_TXN_PASS_MESSAGE)
        } else if (!isInternetAvailable) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            // LastName, Address and PinCode always go as empty strings, and the whole name typed
            // in the first-name field is sent as FirstName.
            showProgress()
            var obj = JSONObject()
            try {
                obj.put("MethodName", "createretailer")
                obj.put("UserID", userId)
                obj.put("Password", password)
                obj.put("FirstName", fullName)
                obj.put("LastName", "")
                obj.put("Address", "")
                obj.put("PinCode", "")
                obj.put("EmailID", email)
                obj.put("Mobile", mobile)
                obj.put("StateID", state)
                obj.put("CityID", city)
                obj.put("PackageID", packageType)
                obj.put("MemberTypeID", memberType)
                obj.put("companyName", firmName)
                obj.put("Tpass", txnPass)
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }
            execute(obj.toString(), CREATE_RETAILER_REQUEST_CODE)
        }
    }

    /**
     * Parses the reply before branching. A reply that is not a JSON object makes the JSONObject
     * constructor throw a JSONException. In every branch, status "0" means success, and any other
     * status shows the server's message.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        var obj = JSONObject(response);
        if (requestCode == MEMBER_TYPE_REQUEST_CODE) {
            // The list is replaced before the status is checked, so after a failed reply it stays
            // empty.
            memberTypeList = ArrayList()
            if (obj.getString("status") ==("0")) {
                var arr = obj.getJSONArray("data")
                //Adding dummy item
                var m = MemberTypePojo("Select Member Type", "0")
                memberTypeList!!.add(m)
                // When the data array is empty the range is empty, and the spinner shows only the
                // placeholder.
                for (i in 0..(arr.length() - 1)) {
                    var jsonObj = arr.getJSONObject(i)
                    var type = jsonObj.getString("membertype")
                    var id = jsonObj.getString("membertypeid")
                    m = MemberTypePojo(type, id)
                    memberTypeList!!.add(m)
                }
                val adapter = ArrayAdapter(
                        this,
                        android.R.layout.simple_spinner_dropdown_item, memberTypeList!!
                )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                findViewById<Spinner>(R.id.member_type_spinner).adapter = adapter
                // The package request goes out only after member types load successfully. After a
                // failure the chain stops, so neither packages nor states load.
                showProgress()
                // This new obj shadows the parsed response object for the rest of the block.
                var obj = JSONObject()
                try {
                    obj.put("MethodName", "getmemberpackage")
                    obj.put("UserID", userId)
                    obj.put("Password", password)
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
                execute(obj.toString(), MEMBER_PACKAGE_REQUEST_CODE)
            } else {
                val message = obj.getString("message")
                showToast(message)
            }
        } else if (requestCode == MEMBER_PACKAGE_REQUEST_CODE) {
            memberPackageList = ArrayList()
            if (obj.getString("status") ==("0")) {
                var arr = obj.getJSONArray("data")
                //Adding dummy item
                var m = MemberTypePojo("Select Package", "0")
                memberPackageList!!.add(m)
                for (i in 0..(arr.length() - 1)) {
                    var jsonObj = arr.getJSONObject(i)
                    var type = jsonObj.getString("PackageName")
                    var id = jsonObj.getString("PackageID")
                    m = MemberTypePojo(type, id)
                    memberPackageList!!.add(m)
                }
                val adapter = ArrayAdapter(
                        this,
                        android.R.layout.simple_spinner_dropdown_item, memberPackageList!!
                )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                findViewById<Spinner>(R.id.packages_spinner).adapter = adapter
                // The state request is sent only after packages load successfully.
                showProgress()
                var obj = JSONObject()
                try {
                    obj.put("MethodName", "getmemberstate")
                    obj.put("UserID", userId)
                    obj.put("Password", password)
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
                execute(obj.toString(), STATE_REQUEST_CODE)
            } else {
                val message = obj.getString("message")
                showToast(message)
            }
        } else if (requestCode == STATE_REQUEST_CODE) {
            stateList = ArrayList()
            if (obj.getString("status") ==("0")) {
                // The state and city replies read the array under "Data", while the member-type
                // and package replies use "data".
                var arr = obj.getJSONArray("Data")
                //Adding dummy item
                var m = MemberTypePojo("Select State", "0")
                stateList!!.add(m)
                for (i in 0..(arr.length() - 1)) {
                    var jsonObj = arr.getJSONObject(i)
                    var type = jsonObj.getString("StateName")
                    var id = jsonObj.getString("StateID")
                    m = MemberTypePojo(type, id)
                    stateList!!.add(m)
                }
                val adapter = ArrayAdapter(
                        this,
                        android.R.layout.simple_spinner_dropdown_item, stateList!!
                )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                // No further request is sent here. Cities load only when onItemSelected reports a
                // state at a position above 0.
                findViewById<Spinner>(R.id.state_spinner).adapter = adapter
            } else {
                val message = obj.getString("message")
                showToast(message)
            }
        } else if (requestCode == CITY_REQUEST_CODE) {
            cityList = ArrayList()
            if (obj.getString("status") == ("0") ) {
                var arr = obj.getJSONArray("Data")
                //Adding dummy item
                var m = MemberTypePojo("Select City", "0")
                cityList!!.add(m)
                for (i in 0..(arr.length() - 1)) {
                    var jsonObj = arr.getJSONObject(i)
                    var type = jsonObj.getString("CityName")
                    var id = jsonObj.getString("CityID")
                    m = MemberTypePojo(type, id)
                    cityList!!.add(m)
                }
                val adapter = ArrayAdapter(
                        this,
                        android.R.layout.simple_spinner_dropdown_item, cityList!!
                )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                findViewById<Spinner>(R.id.city_spinner).adapter = adapter
            } else {
                val message = obj.getString("message")
                showToast(message)
            }
        } else if (requestCode == CREATE_RETAILER_REQUEST_CODE) {
            // On success, optString gives an empty string if "message" is missing, and finish
            // closes the screen after the toast.
            if (obj.getString("status") ==("0")) {
                val message = obj.optString("message")
                showToast(message)
                finish()
            } else {
                val message = obj.getString("message")
                showToast(message)
            }
        }
    }

    /**
     * execute has already hidden the progress display; the user is told the request failed.
     */
    override fun onErrorHandler(err: Throwable) {
        showToast(getString(R.string.request_failed))
    }
}
