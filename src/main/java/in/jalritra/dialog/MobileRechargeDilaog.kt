/*
 * Shows a confirmation dialog for a mobile recharge and sends the recharge request when the user
 * confirms. newInstance packs the details into fragment arguments, and onCreate reads them back
 * into fields. The view shows the operator, number and amount, and the confirm button builds a
 * RechargeRequest JSON that is passed to the base dialog's execute. The reply arrives in
 * onResponseHandler under the same request code. A status of "0" opens RechargeStatusDialog, and
 * any other status shows the server's message as a toast.
 */
package `in`.jalritra.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import `in`.jalritra.R
import `in`.jalritra.activity.BaseActivity
import `in`.jalritra.util.AppConstant

import org.json.JSONException
import org.json.JSONObject

class MobileRechargeDilaog : BaseDialogView(),View.OnClickListener{
    /**
     * This code is passed to execute in recharge and checked in onResponseHandler, so both places
     * must use the same value.
     */
    private val MOBILE_RECHARGE_REQUEST_CODE=1006
    private val FUND_TRANSFER_SUCCESSFUL_REQUEST_CODE=1007
    var mobileNo=""
    var amount=""
    var operatorId=""
    var ipAddress=""
    var imeiID=""
    var customerName=""
    var userId=""
    var uniqueID=""
    var operatorName=""
    var circle=""
    private val TAG="MobileRecharge"
    /**
     * Assigned in onCreateView. setData and onActivityCreated read it later, so they rely on the
     * fragment lifecycle running onCreateView first.
     */
    lateinit var mView:View
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
         mView=inflater.inflate(R.layout.mobile_recharge_dialog,container,false)
        return mView
    }
    companion object{
        fun newInstance(
                mobileNo:String,
                amount:String,
                operatorId: String,
                ipAddress:String,
                imeiID:String,
                customerName:String,
                userId:String,
                uniqueID:String,
                operatorName:String,
                circle:String
        ):MobileRechargeDilaog{
            // Each key must match the one onCreate reads: param1 is the mobile number, param2 the
            // amount, and so on up to param10, the circle.
            val dialog=MobileRechargeDilaog()
            val arg=Bundle()
            arg.putString("param1",mobileNo)
            arg.putString("param2",amount)
            arg.putString("param3",operatorId)
            arg.putString("param4",ipAddress)
            arg.putString("param5",imeiID)
            arg.putString("param6",customerName)
            arg.putString("param7",userId)
            arg.putString("param8",uniqueID)
            arg.putString("param9",operatorName)
            arg.putString("param10",circle)
            dialog.setArguments(arg)
            return dialog

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // The !! throws if the bundle lacks any of the ten keys or holds null for one, for
            // example a bundle built without "param3".
            mobileNo = arguments!!.getString("param1")!!
            amount = arguments!!.getString("param2")!!
            operatorId = arguments!!.getString("param3")!!
            ipAddress = arguments!!.getString("param4")!!
            imeiID = arguments!!.getString("param5")!!
            customerName = arguments!!.getString("param6")!!
            userId = arguments!!.getString("param7")!!
            uniqueID = arguments!!.getString("param8")!!
            operatorName = arguments!!.getString("param9")!!
            circle = arguments!!.getString("param10")!!

        }
    }

    private fun setData() {
        // Labels are plain concatenation, so an amount of "199" is shown as "Amount:- 199 Rs.".
        mView.findViewById<TextView>(R.id.tv_operator).text="Operator:- "+operatorName
        mView.findViewById<TextView>(R.id.tv_mobile_no).text = "Mobile Number/ID:- "+mobileNo
        mView.findViewById<TextView>(R.id.tv_amount).text="Amount:- "+amount+" Rs."
    }

    /**
     * Runs after onCreateView, so mView is already set when setData and the listeners use it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setData()
        mView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        mView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
    }

    override fun onResponseHandler(
        response: String,
        requestCode: Int
    ) {
        // The JSONObject constructor throws JSONException if the response is not JSON, and each
        // getString below throws if its key is absent.
        val jsonObject=JSONObject(response)
        if (requestCode==MOBILE_RECHARGE_REQUEST_CODE){
            // The status is compared as the string "0", not as a number.
            if (jsonObject.getString("status")=="0"){
                dismissDialog(TAG)
               // These locals shadow the fields, so the status dialog shows the server's echoed
               // number and amount, while the operator name comes from this dialog's own field.
               val mobileNo=jsonObject.getString("Number")
                val amount=jsonObject.getString("Amount")
                val status=jsonObject.getString("RechargeStatus")
                val txnId=jsonObject.getString("TransactionID")
                val dilaog=RechargeStatusDialog.newInstance(txnId,operatorName,mobileNo,amount,status)
                dilaog.show((activity as BaseActivity).supportFragmentManager)
            }else{
                (activity as BaseActivity).showToast(jsonObject.getString("message"))
                dismissDialog(TAG)
            }
        }
    }
    override fun onErrorHandler(err: Throwable) {
    }

    override fun onClick(v: View?) {

        // Finds the clicked view by comparing it with lookups by id. The view!! throws if the
        // fragment's view has already been destroyed.
        if (v==view!!.findViewById<TextView>(R.id.tv_confirm)){
            recharge()
        }else if (v==view!!.findViewById<TextView>(R.id.tv_cancel)){
            dismiss()
        }
    }

    private fun recharge() {
        showProgress()
        val requestObject=JSONObject()
        try {
            requestObject.put("MethodName","RechargeRequest")
            // Login credentials come from preferences, while the userId argument is sent as
            // CustomerMobile.
            requestObject.put("UserID",getFromPrefs(AppConstant.MOBILE))
            requestObject.put("Password",getFromPrefs(AppConstant.PASSWORD))
            requestObject.put("Number",mobileNo)
            requestObject.put("Amount",amount)
            requestObject.put("Operator",operatorId)
            requestObject.put("Circle",circle)
            // Bill-payment and coupon fields go out blank, and CoupanAmount is sent as "0".
            requestObject.put("CANumber","")
            requestObject.put("Cycle","")
            requestObject.put("DueDate","")
            requestObject.put("Account","")
            requestObject.put("IPAddress",ipAddress)
            requestObject.put("IMEINumber",imeiID)
            requestObject.put("CustomerName",customerName)
            requestObject.put("CustomerMobile",userId)
            requestObject.put("CoupanCodeStr","")
            requestObject.put("CoupanAmount","0")
            requestObject.put("PromoCode","")
            requestObject.put("GUID",uniqueID)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        execute(requestObject.toString(),MOBILE_RECHARGE_REQUEST_CODE)
    }
}
