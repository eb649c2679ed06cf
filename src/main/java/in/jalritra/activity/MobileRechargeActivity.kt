/*
 * Collects a mobile or datacard number and an amount for the operator passed in by intent extras,
 * checks them, and opens MobileRechargeDilaog with those values plus user details read from prefs.
 * The circle spinner feeds the `circle` field, which the Browse Plans link needs before it starts
 * PlansActivity; the Offers link starts OffersActivity. An amount picked in OffersActivity comes
 * back through onActivityResult and fills the amount field. Balance responses are matched by
 * request code in onResponseHandler and shown in tv_balance, and refreshBalance runs on every
 * resume.
 */
package `in`.jalritra.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import `in`.jalritra.R
import `in`.jalritra.dialog.MobileRechargeDilaog
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import `in`.jalritra.util.extension.loadImage
import `in`.jalritra.util.network.ApiEndPoint

import java.util.UUID

import kotlinx.android.synthetic.main.activity_mobile_recharge.*

import org.json.JSONArray
import org.json.JSONException

class MobileRechargeActivity : BaseActivity(), AdapterView.OnItemSelectedListener,
    View.OnClickListener {
    /**
     * Errors passed here have no visible effect on this screen.
     */
    override fun onErrorHandler(err: Throwable) {

    }


    /**
     * Filled from intent extras in onCreate, then read by initialize, the link handlers and the
     * recharge dialog.
     */
    private var operatorId: String = ""
    private var serviceTypeCode: String = ""
    private var operatorName: String = ""
    private var operatorImage: String = ""
    /**
     * These request codes are passed to startActivityForResult; onActivityResult only reads back
     * OFFER_AMOUNT_CODE results, which fill the amount field.
     */
    val OFFER_AMOUNT_CODE = 1
    val PLANS_AMOUNT_CODE = 2

    /**
     * Holds the CircleID of the last spinner pick other than position 0; while it is empty, Browse
     * Plans asks the user to pick a state.
     */
    var circle = ""
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_recharge)
        setupProgressBar(progressbar)
        // Each of the four extras is required: `!!` throws NullPointerException if the launching
        // intent leaves one out.
        operatorId = intent.getStringExtra("OPERATOR_ID")!!
        serviceTypeCode = intent.getStringExtra("SERVICE_TYPE_CODE")!!
        operatorName = intent.getStringExtra("OPERATOR_NAME")!!
        operatorImage = intent.getStringExtra("OPERATOR_IMAGE")!!
        initialize()

        setListener()

    }

    private fun initialize() {
        setHeader("Recharge")

        // Codes "1" and "2" label the field "Mobile", and "3" and "4" label it "Datacard No."; any
        // other code keeps the layout's hint.
        if (serviceTypeCode == "1" || serviceTypeCode == "2")
            til_mobile.hint = "Mobile"
        else if (serviceTypeCode == "3" || serviceTypeCode == "4")
            til_mobile.hint = "Datacard No."
        // The operator image is a relative path joined onto the server base address.
        iv_operator_logo.loadImage(ApiEndPoint.ENDPOINT_SERVER_BASE_MAIN + operatorImage)
        tv_operator_name.text = operatorName
        // Spinner positions match indices in AppConstant.circleList, which both onItemSelected and
        // the recharge click use to look up CircleID.
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            AppConstant.circleList
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        circle_spinner.adapter = adapter

        // Both links start hidden, though setListener still attaches their click handlers.
        tv_browse_plans.visibility = View.GONE
        tv_offers.visibility = View.GONE

    }

    private fun setListener() {

        circle_spinner.setOnItemSelectedListener(this)
        tv_offers.setOnClickListener(this)
        tv_browse_plans.setOnClickListener(this)
        btn_recharge.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                val isConnected = ConnectionDetector.isConnected(this@MobileRechargeActivity)
                val userMobile = getFromPrefs(AppConstant.MOBILE)
                val name = getFromPrefs(AppConstant.NAME)
                // A new random reference id is made on each tap, so every dialog opening carries a
                // different id.
                val referenceId = UUID.randomUUID().toString()
                val imeiId = getFromPrefs(AppConstant.IMEIid)
                val ipAddress = getFromPrefs(AppConstant.IPADDRESS)
                var mobile = et_mobile.text.toString().trim()
                var amount = et_amount.text.toString().trim()

                var circleID: String = ""
                val pos = circle_spinner.selectedItemPosition
                // Position 0 counts as no circle chosen, and circleID stays empty.
                if (pos == 0) {

                } else {
                    circleID = AppConstant.circleList.get(pos).CircleID
                }
                // The checks run in order and the first failure shows its message; e.g. mobile
                // "98765" (5 characters) stops at the length check, and the amount is compared as
                // text, so "0" is rejected but "00" passes.
                if (mobile.length == 0) {
                    showValidationMessage(AppConstant.EMPTY_EMAIL_ERROR)
                } else if (mobile.length < 10) {
                    showValidationMessage(AppConstant.INVALID_EMAIL_ERROR)
                } else if (amount.length == 0) {
                    showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
                } else if (amount == "0") {
                    showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
                } else if (!isConnected) {
                    showValidationMessage(AppConstant.INTERNET_FAILURE)
                } else {
                    val mobileRechargeDilaog =
                        MobileRechargeDilaog.newInstance(mobile,
                            amount,
                            operatorId,
                            ipAddress,
                            imeiId,
                            name,
                            userMobile,
                            referenceId,
                            operatorName,
                            "1"
                        )
                    // The dialog is added to the support fragment manager under the tag
                    // "MobileRecharge".
                    if (mobileRechargeDilaog != null) {
                        mobileRechargeDilaog.show(supportFragmentManager, "MobileRecharge")
                    }
                }
            }
        })
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 is ignored, so `circle` keeps whatever value it had before.
        if (position != 0) {
            when {
                parent!!.id == R.id.circle_spinner ->
                    circle = AppConstant.circleList.get(position).CircleID
            }
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {

    }

    override fun onResume() {
        // refreshBalance is called before super.onResume on every resume.
        refreshBalance()
        super.onResume()
    }

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {
        // The response is a JSON array; each element with status "0" sets the balance, e.g.
        // [{"status":"0","Balance":"150"}] shows the Rs string followed by "150", and any other
        // status toasts its message. With several elements, the last one wins.
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            for (i in 0..jsonArray.length() - 1) {
                val jsonObject = jsonArray.getJSONObject(i)
                if (jsonObject.getString("status").equals("0")) {
                    val balance = jsonObject.optString("Balance")
                    tv_balance.text = resources.getString(R.string.Rs) + balance
                } else {
                    val message = jsonObject.getString("message")
                    showToast(message)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Both links require a mobile number; Browse Plans also requires a chosen circle.
        when (v!!.id) {
            R.id.tv_browse_plans -> {
                var mobile = et_mobile.text.toString().trim()
                if (mobile.isEmpty()) {
                    showToast("Please fill the mobile number for plans")
                } else {
                    if (!circle.isEmpty()) {
                        val intent = Intent(applicationContext, PlansActivity::class.java).putExtra(
                            AppConstant.CIRCLEID,
                            circle
                        )
                            .putExtra(AppConstant.OPERATORID, operatorId)
                        startActivityForResult(intent, PLANS_AMOUNT_CODE)
                    } else {
                        showToast("Please select the state first")
                    }
                }
            }
            R.id.tv_offers -> {
                var mobile = et_mobile.text.toString().trim()
                if (mobile.isEmpty()) {
                    showToast("Please fill the mobile number for offers")
                } else {
                    val intent = Intent(applicationContext, OffersActivity::class.java).putExtra(
                        AppConstant.OPERATORID,
                        operatorId
                    )

                    startActivityForResult(intent, OFFER_AMOUNT_CODE)
                }

            }
        }
    }

    override fun onActivityResult(requestCode: Int , resultCode: Int , data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // The amount extra is keyed by the offer_amount string resource, the same key
            // OffersActivity writes. An empty amount is ignored, and any exception, such as a null
            // `data`, is shown as a toast with the exception text.
            if (requestCode== OFFER_AMOUNT_CODE){
                if (resultCode== RESULT_OK){
                    val amount= data!!.getStringExtra(getString(R.string.offer_amount))
                    if (!amount!!.isEmpty()){
                        et_amount.setText(amount)
                    }
                }
            }
        }catch (e:Exception){
            Toast.makeText(this,e.toString(),Toast.LENGTH_SHORT).show()
        }

    }
}
