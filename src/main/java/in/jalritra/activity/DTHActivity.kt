/*
 * Shows a DTH recharge screen for one operator, identified by four intent extras, and submits a
 * recharge through MobileRechargeDilaog after local validation. onCreate reads the extras, then
 * initialize fills the views and setListener wires the clicks. The circle spinner feeds the circle
 * field through onItemSelected, and the plan button needs that field. Server replies arrive in
 * onResponseHandler, keyed by request code: the balance reply updates the balance label, and the
 * recharge reply opens a RechargeStatusDialog. Subscriber id checks guard each branch of onClick
 * before OffersActivity, BrowsePlanActivity or PlansActivity is started.
 */
package `in`.jalritra.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import `in`.jalritra.R
import `in`.jalritra.dialog.MobileRechargeDilaog
import `in`.jalritra.dialog.RechargeStatusDialog
import `in`.jalritra.pojo.CirclePojo
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import `in`.jalritra.util.extension.loadImage
import `in`.jalritra.util.network.ApiEndPoint
import java.util.UUID
import org.json.JSONArray

class DTHActivity : BaseActivity(), AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * These four are set once in onCreate from intent extras and are then read by the views, the
     * recharge dialog and the intents that start other screens.
     */
    private var operatorId = ""
    private var serviceTypeCode = ""
    private var operatorName = ""
    private var operatorImage = ""
    /**
     * onResponseHandler compares against MOBILE_RECHARGE_REQUEST_CODE. The other two codes are
     * passed to startActivityForResult for the offers and plans screens.
     */
    private val MOBILE_RECHARGE_REQUEST_CODE = 1006
    private val OFFER_AMOUNT_CODE = 1007
    private val PLANS_AMOUNT_CODE = 1008
    /**
     * Holds the CircleID of the last non-placeholder spinner choice. It stays "" until one is
     * picked, and the browse-plan branch refuses to start while it is empty.
     */
    var circle = ""
    var subId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dth)
        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        // The !! means each of the four extras must be present, or onCreate throws a
        // NullPointerException before the layout is usable.
        operatorId = intent.getStringExtra("OPERATOR_ID")!!
        serviceTypeCode = intent.getStringExtra("SERVICE_TYPE_CODE")!!
        operatorName = intent.getStringExtra("OPERATOR_NAME")!!
        operatorImage = intent.getStringExtra("OPERATOR_IMAGE")!!
        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Recharge")
        // The layout's mobile field is reused for the subscriber id, so R.id.et_mobile is read as
        // the subscriber id everywhere below.
        findViewById<TextInputLayout>(R.id.til_mobile).hint = "Subscriber id"

        // The operator image extra is a path appended to the server base, so the full URL is
        // ENDPOINT_SERVER_BASE_MAIN followed directly by operatorImage.
        findViewById<ImageView>(R.id.iv_operator_logo).loadImage(ApiEndPoint.ENDPOINT_SERVER_BASE_MAIN + operatorImage)
        findViewById<TextView>(R.id.tv_operator_name).text = operatorName


        // Spinner positions map one to one onto AppConstant.circleList indices. Index 0 is treated
        // as "no circle" by both the recharge click and onItemSelected.
        val mAdapter = ArrayAdapter<CirclePojo>(this, android.R.layout.simple_spinner_dropdown_item, AppConstant.circleList)
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.circle_spinner).adapter = mAdapter
        // The offers link and the two plan buttons start hidden, so their onClick branches run
        // only once something makes them visible.
        findViewById<TextView>(R.id.tv_offers).visibility = View.GONE
        findViewById<AppCompatButton>(R.id.btn_browse_plan).visibility = View.GONE
        findViewById<AppCompatButton>(R.id.btn_customer_info).visibility = View.GONE

    }


    private fun setListener() {
        findViewById<Spinner>(R.id.circle_spinner).onItemSelectedListener = this
        findViewById<AppCompatButton>(R.id.btn_customer_info).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_offers).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn_browse_plan).setOnClickListener(this)

        findViewById<AppCompatButton>(R.id.btn_recharge).setOnClickListener(View.OnClickListener {
            val isConnected = ConnectionDetector.isConnected(this)
            val mobile = getFromPrefs(AppConstant.MOBILE)
            val password = getFromPrefs(AppConstant.PASSWORD)
            val name = getFromPrefs(AppConstant.NAME)
            // A fresh random id is generated on every tap, so two taps for the same recharge send
            // different accId values.
            val accId = UUID.randomUUID().toString()
            val imeIid = getFromPrefs(AppConstant.IMEIid)
            val ipaddress = getFromPrefs(AppConstant.IPADDRESS)
            val amount = findViewById<TextInputEditText>(R.id.et_amount).text.toString().trim()
            val subscriberId = findViewById<TextInputEditText>(R.id.et_mobile).text.toString().trim()
            var circleValue = ""
            // The selected position is read directly at click time, and the circle field is not
            // used. Position 0 leaves circleValue as "".
            val position = findViewById<Spinner>(R.id.circle_spinner).selectedItemPosition
            if (position != 0) {
                circleValue = AppConstant.circleList[position].CircleID
            }
            // Checks run in a fixed order and only the first failure is shown, so an empty
            // subscriber id is reported even when the amount is also empty.
            if (subscriberId.isEmpty()) {
                showValidationMessage(AppConstant.EMPTY_SUBSCRIBER_ERROR)
            } else if (amount.isEmpty()) {
                showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
            }  else if (amount == "0") {
                showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
            } else if (!isConnected) {
                showValidationMessage(AppConstant.INTERNET_FAILURE)
            } else {
                // The recharge itself is started from this dialog. Its result is expected back in
                // onResponseHandler under MOBILE_RECHARGE_REQUEST_CODE.
                val dilaog = MobileRechargeDilaog.newInstance(subscriberId, amount, operatorId, ipaddress, imeIid, name, mobile, accId, operatorName, "17")
                dilaog?.show(
                        supportFragmentManager,
                        "MobileRecharge"
                )

            }
        })


    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        // Picking position 0 does not clear circle. After choosing position 3 and then going back
        // to 0, circle still holds circleList[3].CircleID.
        if (position != 0) {
            when (parent!!.id) {
                R.id.circle_spinner -> {
                    circle = AppConstant.circleList[position].CircleID
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onResume() {
        // refreshBalance is called before super.onResume, so the balance is refreshed each time
        // the screen returns to the foreground.
        refreshBalance()
        super.onResume()
    }

    override fun onResponseHandler(response: String, requestCode: Int) {

        // Both replies are JSON arrays. Each element with status "0" is a success, and any other
        // status shows that element's message as a toast.
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            val size = jsonArray.length()
            for (i in 0 until size) {
                val jsonObject = jsonArray.getJSONObject(i)
                if (jsonObject.getString("status") == "0") {
                    val balance = jsonObject.optString("Balance")
                    findViewById<TextView>(R.id.tv_balance).text = resources.getString(R.string.Rs) + balance
                } else {
                    val msg = jsonObject.getString("message")
                    showToast(msg)
                }
            }
        } else if (requestCode == MOBILE_RECHARGE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            val size = jsonArray.length()
            for (i in 0 until size) {
                val jsonObject = jsonArray.getJSONObject(i)
                // For each successful element, a status dialog is built from the Number, Amount,
                // RechargeStatus and TransactionID fields. An array with two successes opens two
                // dialogs.
                if (jsonObject.getString("status") == "0") {
                    val number = jsonObject.getString("Number")
                    val amount = jsonObject.getString("Amount")
                    val rechargeStatus = jsonObject.getString("RechargeStatus")
                    val transactionId = jsonObject.getString("TransactionID")
                    val dialog = RechargeStatusDialog.newInstance(transactionId, operatorName, number, amount, rechargeStatus)
                    dialog?.show(supportFragmentManager)
                } else {
                    val msg = jsonObject.getString("message")
                    showToast(msg)
                }
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }

    override fun onClick(v: View?) {
        // The recharge button has its own listener, so this handler only covers the offers link
        // and the two plan buttons.
        when (v!!.id) {
            R.id.tv_offers -> {
                // The trimmed subscriber id is stored in subId before it is checked, so an empty
                // entry still overwrites the previous value.
                subId = findViewById<TextInputEditText>(R.id.et_mobile).text.toString().trim()
                if (subId.isEmpty()) {
                    showToast("Please provide the subscriber id")
                    return
                }
                val offersIntent = Intent(applicationContext, OffersActivity::class.java).putExtra(AppConstant.OPERATORID, operatorId).putExtra(AppConstant.SUBSCRIBER_ID, subId).putExtra(AppConstant.REDIRECTFROM, "dth")
                startActivityForResult(offersIntent, OFFER_AMOUNT_CODE)
            }
            R.id.btn_customer_info -> {
                subId = findViewById<TextInputEditText>(R.id.et_mobile).text.toString().trim()
                if (subId.isEmpty()) {
                    showToast("Please provide the subscriber id")
                    return
                }
                // Unlike the offers and plans branches, this screen is started without a request
                // code, so no result comes back from it.
                val plansIntent = Intent(applicationContext, BrowsePlanActivity::class.java).putExtra(AppConstant.SUBSCRIBER_ID, subId).putExtra(AppConstant.OPERATORID, operatorId)
                startActivity(plansIntent)
            }
            R.id.btn_browse_plan -> {
                val subscriberId = findViewById<TextInputEditText>(R.id.et_mobile).text.toString().trim()
                if (subscriberId.isEmpty()) {
                    showToast("Please fill the subscriber id for plans")
                    return
                }
                // The circle comes only from onItemSelected, so a subscriber id alone is not
                // enough until a non-zero spinner position has been chosen once.
                if (circle.isEmpty()){
                    showToast("Please select the state first")
                    return
                }
                val plansIntent = Intent(applicationContext, PlansActivity::class.java).putExtra(AppConstant.CIRCLEID, circle).putExtra(AppConstant.OPERATORID, operatorId).putExtra(AppConstant.REDIRECTFROM, "dth")
                startActivityForResult(plansIntent, PLANS_AMOUNT_CODE)
            }
        }
    }
}
