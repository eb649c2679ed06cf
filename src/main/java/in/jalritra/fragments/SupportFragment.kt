/*
 * Shows the support mail and customer care number and lets the user open a mail chooser or the
 * phone dialer from them. When the view is ready, onViewCreated first binds the click handlers and
 * then loads the details. Offline, it reads values cached in preferences. Online, it sends a
 * GetCompanyDetails request with the stored mobile and password through the inherited execute
 * call. onResponseHandler parses the reply, fills the rows and caches the values so the offline
 * path can use them later.
 */
package `in`.jalritra.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import `in`.jalritra.R
import `in`.jalritra.activity.MainActivity
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SupportFragment : BaseFragment(),View.OnClickListener {

    private var param1: String? = null
    private var param2: String? = null

    lateinit var context:MainActivity
    private lateinit var ctx:MainActivity
    private lateinit var mView:View
    /**
     * Tags the company details request; onResponseHandler ignores replies that carry any other
     * code.
     */
    private var GET_COMPANY_REQUEST_CODE = 1016

    private var mobile = ""
    /**
     * The mail and dial handlers read mail and customerCareNo when tapped, so a tap sees whatever
     * the last load wrote.
     */
    private var mail = ""
    var customerCareNo = ""



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        context=MainActivity()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
         mView= inflater.inflate(R.layout.fragment_support, container, false)
        val progressBar = mView.findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)

        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ctx must be assigned before getCompanyDetails, which reads preferences through it; the
        // cast throws if the host is not a MainActivity.
        ctx=activity as MainActivity

        setListener()
        getCompanyDetails()
    }

    private fun setListener() {

       mView.findViewById<TextView>(R.id.tv_email).setOnClickListener {
           // An ACTION_SEND intent with a text/html type goes through a chooser so the user picks
           // the app; the recipient is the mail value at the moment of the tap.
           val i = Intent(Intent.ACTION_SEND)
           i.putExtra(Intent.EXTRA_EMAIL, arrayOf(mail))
           i.putExtra(Intent.EXTRA_SUBJECT, "abc")
           i.putExtra(Intent.EXTRA_TEXT, "def")
           i.putExtra(Intent.EXTRA_CC, arrayOf("ghi"))
           i.setType("text/html")
           startActivity(Intent.createChooser(i, "Send mail"))

        }
        // The dial row is handled by onClick, which matches the tapped view by its id.
        mView.findViewById<TextView>(R.id.tv_customer_care_no).setOnClickListener (this)

    }
    private fun getCompanyDetails(){

        // The stored login values are read before the connectivity check but are only sent on the
        // online path.
        val  uid = ctx.getFromPrefs(AppConstant.MOBILE)
        val pass = ctx.getFromPrefs(AppConstant.PASSWORD)

        if (!ConnectionDetector.isConnected(ctx)) {
            ctx.showValidationMessage(AppConstant.INTERNET_FAILURE)
            // Offline, the details cached on an earlier visit are used; with no cached support
            // mail, the mail row is hidden because there is no address to send to.
            mail = ctx.getFromPrefs(AppConstant.SUPPORT_MAIL)
            mView.findViewById<TextView>(R.id.tv_email).text="Simply write to us on "+mail
            customerCareNo = ctx.getFromPrefs(AppConstant.CUSTOMER_CARE_NUMBER)
            mView.findViewById<TextView>(R.id.tv_customer_care_no).text="Customer Care No. "+customerCareNo
            if(ctx.getFromPrefs(AppConstant.SUPPORT_MAIL).equals("")){
                mView.findViewById<TextView>(R.id.tv_email).visibility = View.GONE
            }

        }else {
            showProgress()

            // Builds a body shaped like
            // {"MethodName":"GetCompanyDetails","UserID":...,"Password":...}; if a put throws, the
            // partly built object is still sent.
            val obj = JSONObject()
            try {
                obj.put("MethodName", "GetCompanyDetails")
                obj.put("UserID", uid)
                obj.put("Password", pass)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The request code passed here is the one onResponseHandler checks to recognise this
            // reply.
            execute(obj.toString(), GET_COMPANY_REQUEST_CODE)
        }

    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if(requestCode==GET_COMPANY_REQUEST_CODE){
            try {
                // The reply is read as a JSON array of objects. Each object with status "0"
                // overwrites the fields, the preferences and the rows, so with two success objects
                // the second wins. Any other status shows that object's message as a toast.
                val responseArray = JSONArray(response)
                val length = responseArray.length()
                for (index in 0 until length) {
                    val data = responseArray.getJSONObject(index)
                    if (data.getString("status")=="0") {

                        // Undoes any earlier hiding of the mail row before the row is filled.
                        mView.findViewById<TextView>(R.id.tv_email).visibility = View.VISIBLE

                        mail = data.optString("Email")
                        ctx.saveIntoPrefs(AppConstant.SUPPORT_MAIL,mail)
                        mView.findViewById<TextView>(R.id.tv_email).text="Simply write to us on "+mail

                        // The support number is only cached in preferences and is not shown on
                        // this screen.
                        mobile = data.optString("SupportNo")
                        ctx.saveIntoPrefs(AppConstant.SUPPORT_NUMBER,mobile)

                        customerCareNo = data.optString("CustomerCareNo")
                        ctx.saveIntoPrefs(AppConstant.CUSTOMER_CARE_NUMBER,customerCareNo)
                        mView.findViewById<TextView>(R.id.tv_customer_care_no).text="Customer Care No. "+customerCareNo
                    }
                    else{
                        val msg = data.optString("message")
                        ctx.showToast(msg)
                    }
                }
            } catch (e: JSONException) {
                // A malformed reply is logged and told to the user, and objects processed before
                // the failure keep their updates.
                e.printStackTrace()
                ctx.showToast(getString(R.string.request_failed))
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {
        // Any transport failure only shows the generic request-failed toast, and the rows keep
        // their current text.
        ctx.showToast(getString(R.string.request_failed))
    }

    override fun onClick(v: View) {
        // Only the customer care row reacts here; ACTION_DIAL opens the dialer with the number
        // filled in but does not place the call.
        if(v == mView.findViewById<TextView>(R.id.tv_customer_care_no)){
            val callIntent = Intent(Intent.ACTION_DIAL)
            callIntent.data = Uri.parse("tel:" + customerCareNo)
            activity!!.startActivity(callIntent)
        }
    }


    /**
     * newInstance packs the two strings into the arguments, and onCreate reads them back into
     * param1 and param2.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SupportFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
