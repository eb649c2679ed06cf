/*
 * Runs a landline bill payment screen. It reads the operator's id, service type, name and logo
 * path from the launching intent, shows the logo, name and a circle list, and lets the user fill
 * in the number from a contact. On the pay button it checks the form and, when online, hands the
 * values to a recharge dialog. Contact filling goes from onActivityResult, through a READ_CONTACTS
 * permission request if one is needed, to getContact, with contactData carrying the picked URI
 * between the two callbacks. Server replies arrive in onResponseHandler keyed by request code and
 * either update the balance or open a status dialog.
 */
package `in`.jalritra.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText

import `in`.jalritra.R
import `in`.jalritra.dialog.MobileRechargeDilaog
import `in`.jalritra.dialog.RechargeStatusDialog
import `in`.jalritra.pojo.CirclePojo
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import `in`.jalritra.util.extension.loadImage
import `in`.jalritra.util.network.ApiEndPoint

import java.util.UUID

import kotlinx.android.synthetic.main.activity_landline.*

import org.json.JSONArray
import org.json.JSONObject

class LandlineActivity : BaseActivity(), AdapterView.OnItemSelectedListener {

    /**
     * Keeps the picked contact URI so that onRequestPermissionsResult can still read the contact
     * after the permission prompt, which arrives in a separate callback.
     */
    private var contactData: Uri? = null
    /**
     * These four start empty and are filled from intent extras in onCreate before any view uses
     * them.
     */
    private var operatorId: String = ""
    private var serviceTypeCode: String = ""
    private var operatorName: String = ""
    private var operatorImage: String = ""
    /**
     * PICK_CONTACT and PERMISSIONS_REQUEST_READ_CONTACT are both 1 but never clash, since one is
     * matched in onActivityResult and the other in onRequestPermissionsResult.
     */
    val PICK_CONTACT: Int = 1
    private val PERMISSIONS_REQUEST_READ_CONTACT = 1
    /**
     * Matched in onResponseHandler to tell a recharge reply apart from a balance reply.
     */
    private val LANDLINE_RECHARGE_REQUEST_CODE = 1007
    private val TAG = LandlineActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landline)
        val progressBar: ProgressBar = findViewById(R.id.progressbar)
        setupProgressBar(progressBar)
        // The !! throws if an extra is absent, so the caller must supply all four string extras.
        operatorId = intent.getStringExtra("OPERATOR_ID")!!
        serviceTypeCode = intent.getStringExtra("SERVICE_TYPE_CODE")!!
        operatorName = intent.getStringExtra("OPERATOR_NAME")!!
        operatorImage = intent.getStringExtra("OPERATOR_IMAGE")!!
        // Both calls look up views in the layout, so they must run after setContentView.
        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Landline Bill Payment")
        val operatorImageLogo = findViewById<ImageView>(R.id.iv_operator_logo)
        // The logo URL is the server base joined directly to the relative image path from the
        // intent.
        operatorImageLogo.loadImage(ApiEndPoint.ENDPOINT_SERVER_BASE_MAIN + operatorImage)
        val tv_operator_name = findViewById<TextView>(R.id.tv_operator_name)
        tv_operator_name.text = operatorName

        // The spinner lists AppConstant.circleList as is. Position 0 is treated as no choice both
        // in the pay handler and in onItemSelected.
        val circleAdapter: ArrayAdapter<CirclePojo> = ArrayAdapter<CirclePojo>(this, android.R.layout.simple_spinner_dropdown_item, AppConstant.circleList)
        circleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinner = findViewById<Spinner>(R.id.circle_spinner)
        spinner.adapter = circleAdapter

        val et_mobile_number = findViewById<TextInputEditText>(R.id.et_landline_number)

        // a tap on the trailing drawable opens the contact picker
        et_mobile_number.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    // Index 2 of compoundDrawables is the right-hand drawable. A tap counts as a
                    // hit when raw X is at least the right edge minus that drawable's width. For
                    // example, with right 1000 and width 60, releases at 940 or beyond open the
                    // picker. Returning true consumes the event, while false leaves ordinary taps
                    // to the field.
                    if (motionEvent.rawX >= et_mobile_number.right - et_mobile_number.compoundDrawables.get(2).bounds.width()) {
                        val i = Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI)
                        startActivityForResult(i, PICK_CONTACT)
                        return true
                    }
                }
                return false
            }
        })
        more_option.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Each click flips the extra info section between shown and gone and swaps the
                // arrow icon to match.
                if (info_layout.getVisibility() == View.GONE) {
                    arrow_layout.setImageResource(R.drawable.ic_up_arrow)
                    info_layout.setVisibility(View.VISIBLE)

                } else {
                    arrow_layout.setImageResource(R.drawable.ic_down_arrow)
                    info_layout.setVisibility(View.GONE)
                }

            }


        })


    }

    private fun setListener() {
        circle_spinner.onItemSelectedListener = this

        btn_recharge.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val isInternetAvailable = ConnectionDetector.isConnected(this@LandlineActivity)
                val userMob = getFromPrefs(AppConstant.MOBILE)
                val userName = et_cus_name.text.toString().trim()
                // A fresh UUID is made on every click, so each submission carries its own request
                // id.
                val requestID = UUID.randomUUID().toString()
                val imeiID = getFromPrefs(AppConstant.IMEIid)
                val ipAdd = getFromPrefs(AppConstant.IPADDRESS)
                val accNumber = et_landline_number.text.toString().trim()
                val amount = et_bill_amount.text.toString().trim()
                val circleIndex = circle_spinner.selectedItemPosition
                val circleID: String?
                if(circleIndex!=0){
                    circleID = AppConstant.circleList[circleIndex].CircleID
                }
                val cusAccNumber = et_customer_acc_number.text.toString().trim()
                // Checks run in order, and only the first failure shows its message. A number of
                // 21 characters gets the same error as an empty one, and nothing is sent until
                // every check passes.
                if(accNumber.isEmpty()){
                    showValidationMessage(AppConstant.INVALID_LANDLINE_ERROR)
                }else if(accNumber.length > 20){
                    showValidationMessage(AppConstant.INVALID_LANDLINE_ERROR)
                }else if(cusAccNumber.isEmpty()){
                    showValidationMessage(AppConstant.INVALID_ACCOUNT_ERROR)
                }else if(amount.isEmpty()){
                    showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
                }else if(amount == "0"){
                    showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
                }else{
                    when(isInternetAvailable){
                        true->{
                            //send a landline bill recharge request
                            val mobileRechargeDialog = MobileRechargeDilaog.newInstance(accNumber,amount,
                                    operatorId,ipAdd, imeiID, userName, userMob, requestID, operatorName, "1")

                            // The safe call means nothing is shown if newInstance returns null.
                            mobileRechargeDialog?.show(supportFragmentManager,"MobileRecharge")

                        }
                        else->{
                            //show internet is not available message
                            showValidationMessage(AppConstant.INTERNET_FAILURE)
                        }
                    }
                }

            }
        })


    }

    /**
     * Only positions other than the placeholder are considered. The pay handler reads the circle
     * again from the spinner at click time.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position != 0) {
            parent!!.id
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray
    ) {
        when (requestCode) {
            PERMISSIONS_REQUEST_READ_CONTACT -> { // If request is cancelled, the result arrays are empty.
                // Only the first result is checked because the request asks for a single
                // permission.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // read contacts granted
                    getContact(contactData)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PICK_CONTACT -> if (resultCode == AppCompatActivity.RESULT_OK) { // Check for the read contact permission.
                // The URI is stored before the permission check so that both branches, immediate
                // or deferred, read the same value.
                contactData = data?.data
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.READ_CONTACTS),
                        PERMISSIONS_REQUEST_READ_CONTACT) // If we don't have a permission then we are requesting it here
                } else {

                    getContact(contactData) // if We already have permission just get the contact here
                }
            }
        }
    }

    /**
     * Reads the contact row for _ID and HAS_PHONE_NUMBER. When the flag is "1", it queries the
     * phone table for that id and takes the first row's data1 value. It then strips "+91", dashes
     * and spaces, so "+91 98765-43210" becomes "9876543210". The !! operators throw if the URI or
     * either query result is null.
     */
    private fun getContact(contactData: Uri?) {
        val contentResolver = this@LandlineActivity.contentResolver
        val cursor : Cursor = contentResolver.query(contactData!!, null, null, null, null)!!

        if (cursor.moveToFirst()) {
            val columnIndex_id = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID)
            val id = cursor.getString(columnIndex_id)
            val contact_has_phone_column = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)
            val has_phone_number = cursor.getString(contact_has_phone_column)


            if (has_phone_number.equals("1", ignoreCase = true)) {
                // The contact id is joined straight into the selection text, with no selection
                // arguments.
                val phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null)!!
                // Only the first phone row is used, even when the contact has several numbers.
                phones.moveToFirst()
                var phoneNumber = phones.getString(phones.getColumnIndex("data1"))
                phones.close()
                phoneNumber = phoneNumber.replace("+91", "")
                phoneNumber = phoneNumber.replace("-", "")
                phoneNumber = phoneNumber.replace(" ", "")
                et_landline_number.setText(phoneNumber.trim { it <= ' ' })


            }


        }
        cursor.close()
    }

    override fun onResume() {
        // The balance is requested on every resume, so it is refreshed after returning from the
        // recharge or status dialogs.
        refreshBalance()
        super.onResume()
    }
    /**
     * Each reply is a JSON array. Every element whose status is "0" is handled as success, and any
     * other element has its message shown as a toast.
     */
    override fun onResponseHandler(result: String, requestCode: Int) {
        when(requestCode){
            GET_BALANCE_REQUEST_CODE->{
                val resultArray = JSONArray(result)
                for(i in 0 until resultArray.length()) {
                    val resultJson :JSONObject = resultArray.getJSONObject(i)
                    if(resultJson.getString("status") == "0"){
                        val balance = resultJson.optString("Balance")
                        // The balance text is the rupee string resource followed by the server
                        // value, and optString yields an empty value when the key is absent.
                        tv_balance.text = resources.getString(R.string.Rs) + balance
                    }else{

                        val message = resultJson.getString("message")
                        showToast(message)
                    }
                }

            }

            LANDLINE_RECHARGE_REQUEST_CODE->{
                val resultArray = JSONArray(result)
                for(i in 0 until resultArray.length()) {
                    val resultJson :JSONObject = resultArray.getJSONObject(i)
                    if(resultJson.getString("status") == "0"){
                        val number =resultJson.getString("Number")
                        val amount = resultJson.getString("Amount")
                        val status = resultJson.getString("RechargeStatus")
                        val transId = resultJson.getString("TransactionID")

                        // One status dialog is built for each successful element, using the
                        // transaction id, operator, number, amount and recharge status from the
                        // reply.
                        val rechargeStatusDilaog = RechargeStatusDialog.newInstance(transId,operatorName,number,amount,status)
                        rechargeStatusDilaog?.show(supportFragmentManager)

                    }else{

                        val message = resultJson.getString("message")
                        showToast(message)
                    }
                }

            }
        }
    }

    override fun onErrorHandler(throwable: Throwable) {

    }
}
