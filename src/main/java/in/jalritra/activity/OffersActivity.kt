/*
 * Requests recharge offers for the operator given in the intent and lists them in a RecyclerView;
 * tapping an offer card returns its amount to the calling screen as an OK result. onCreate sets
 * the header, binds the adapter to offersList, and then sends the request tagged with LIST_CODE.
 * onResponseHandler parses matching replies with Gson into OffersModel and appends the records to
 * the shared list. Balance replies are handled separately by request code.
 */
package `in`.jalritra.activity

import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonParser

import `in`.jalritra.R
import `in`.jalritra.adapter.OffersAdapter
import `in`.jalritra.pojo.OffersModel
import `in`.jalritra.pojo.OffersRecordList
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector

import kotlinx.android.synthetic.main.activity_offers.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class OffersActivity : BaseActivity(), View.OnClickListener {
    /**
     * Errors passed here are not shown to the user.
     */
    override fun onErrorHandler(err: Throwable) {

    }

    /**
     * Assigned in setAdapter, which onCreate runs before getOffersList, so the adapter exists when
     * the offers reply is handled.
     */
    lateinit var adapter: OffersAdapter
    /**
     * The adapter is built on this list, and replies append to it rather than replace it, so a
     * second successful reply adds its records again.
     */
    private var offersList = ArrayList<OffersRecordList>()
    /**
     * Tags the offers request so that onResponseHandler can tell its reply apart from balance
     * replies.
     */
    private var LIST_CODE: Int = 101

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offers)
        setupProgressBar(progressbar)
        initviews()
        setAdapter()
        getOffersList()
    }

    private fun getOffersList() {

        // UserID and mobile are both taken from the MOBILE pref.
        val userId = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)
        val mobile = getFromPrefs(AppConstant.MOBILE)
        val operatorID = intent.getStringExtra(AppConstant.OPERATORID)
        val isConnected = ConnectionDetector.isConnected(this)
        // When offline, no request is sent; the user gets a message and the no-data label is
        // shown.
        if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            tv_no_data.visibility = View.VISIBLE
        } else {
            showProgress()
            val request = JSONObject()
            try {
                // If the REDIRECTFROM extra has any value, the request asks for DTH offers with
                // the subscriber id as VCnumber; otherwise it uses ROFFER.
                if (intent.getStringExtra(AppConstant.REDIRECTFROM) != null) {
                    request.put("MethodName", "dthroffer")
                    request.put("VCnumber", intent.getStringExtra(AppConstant.SUBSCRIBER_ID))
                } else
                    request.put("MethodName", "ROFFER")

                request.put("UserID", userId)
                request.put("Password", password)
                request.put("mobile", mobile)
                request.put("operator", operatorID)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(request.toString(), LIST_CODE)
        }
    }

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {

        if (requestCode == LIST_CODE) {
            try {
                val jsonParser = JsonParser()
                val gsonObject = jsonParser.parse(response)
                val convert = Gson()
                val listData = convert.fromJson(gsonObject, OffersModel::class.java)
                // Status "0" means success; if the records are null, the no-data label is shown
                // instead.
                if (listData.status == "0") {
                    if (listData.data.records != null) {
                        offersList.addAll(listData.data.records)
                        adapter.notifyDataSetChanged()
                        hideProgress()
                    } else
                        tv_no_data.visibility = View.VISIBLE
                } else {
                    val message = listData.message
                    showToast(message)
                }
            } catch (e: Exception) {
                // On a parse error the list stays as it was and the user is told.
                e.printStackTrace()
                showToast(getString(R.string.request_failed))
            }
        } else if (requestCode == GET_BALANCE_REQUEST_CODE) {
            // Each array element either sets the balance text (status "0") or toasts its message,
            // so with several elements the last one wins.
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

    private fun setAdapter() {
        adapter = OffersAdapter(offersList)
        var mLayoutManager: RecyclerView.LayoutManager? = LinearLayoutManager(this)
        rv_offers.layoutManager = mLayoutManager
        rv_offers.itemAnimator = DefaultItemAnimator()
        rv_offers.adapter = adapter
    }

    private fun initviews() {
        setHeader("Offers")
    }

    override fun onResume() {
        super.onResume()
        refreshBalance()
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.card_offer) {
            // The amount comes from the card's tag stored under R.string.offer_amount; toString
            // turns a null tag into "null".
            val amount = v.getTag(R.string.offer_amount)
            // The launching intent is reused as the result, keyed with the same offer_amount
            // string that MobileRechargeActivity reads in onActivityResult.
            intent.putExtra(getString(R.string.offer_amount), amount.toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
