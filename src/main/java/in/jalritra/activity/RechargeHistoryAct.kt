/*
 * Shows a wallet statement between two chosen dates as a paged list that grows as the user
 * scrolls. Each search clears the list and the page counter, then sends a GetRechargeHistory
 * request through the inherited execute call. The reply comes back in onResponseHandler under
 * RECHARGE_HISTORY_CODE, where rows are parsed and appended to transactionList, the same list the
 * adapter draws. Reaching the last row adds a null loading row and asks for the next page with the
 * raised counter, and isLoading stops a second request from starting before the reply arrives. The
 * balance is refreshed on each resume and shown from its own reply.
 */
package `in`.jalritra.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import `in`.jalritra.R
import `in`.jalritra.adapter.RechargeHistoryAdapter
import `in`.jalritra.pojo.RechargeHistoryData
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_recharge_history.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RechargeHistoryAct : BaseActivity() {

    lateinit var adapter: RechargeHistoryAdapter
    /**
     * Blocks scroll paging. It is set when a page request starts and after a reply with a non-zero
     * status, and it is cleared only when a reply brings at least one row.
     */
    var isLoading:Boolean = false

    val DATEPICKER_TAG = "datepicker"
    private var fromDatePickerDialog: DatePickerDialog? = null
    private var toDatePickerDialog: DatePickerDialog? = null

    var from = ""
    private  var userId=""
    private  var password=""
    /**
     * Tags history requests so that onResponseHandler can tell their replies apart from balance
     * replies.
     */
    private var RECHARGE_HISTORY_CODE=1001
    /**
     * Sent as NoOfRecord. It starts at 0 for each search and goes up by one for each reply that
     * brings rows, so the second page is requested with 1.
     */
    private var count=0
    // a trailing null entry marks the loading row while the next page is fetched
    private var transactionList = ArrayList<RechargeHistoryData?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_history)
        initialize()
    }


    private fun initialize(){
        setHeader("Wallet Statement")
        setupProgressBar(progressbar)
        userId= getFromPrefs(AppConstant.USER_ID)
        password= getFromPrefs(AppConstant.PASSWORD)
        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR)
        val monthOfYear = now.get(Calendar.MONTH)
        val dayOfMonth = now.get(Calendar.DAY_OF_MONTH)

        // Calendar months are zero-based, hence the +1. Both parts are then padded to two digits,
        // so month index 2 and day 5 become 03 and 05.
        var mon=(monthOfYear+1).toString()
        var day=dayOfMonth.toString()

        mon=if (mon.length==1) "0$mon" else mon
        day=if (day.length==1) "0$day" else day

        // Both fields start at today in MM-dd-yyyy, which is the same form the pickers write and
        // the form sent as DateFrom and DateTo.
        val date=""+mon+"-"+day+"-"+year

        tv_date_from.text=date
        tv_date_to.text=date

        // The picker opens on today's date. Picking a date only rewrites the field text, and
        // nothing is fetched until search is tapped.
        fromDatePickerDialog =
            DatePickerDialog.newInstance(DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                var mon =(monthOfYear+1).toString()
                var day=dayOfMonth.toString()

                mon=if (mon.length==1) "0$mon" else mon
                day=if (day.length==1) "0$day" else day

                val date=""+mon+"-"+day+"-"+year

                tv_date_from.text = date
            },year,monthOfYear,dayOfMonth)

        tv_date_from.setOnClickListener {
            // A tap while this dialog is already open is ignored, so the same dialog is not shown
            // a second time.
            if (fromDatePickerDialog?.isVisible==true){
                return@setOnClickListener
            }
            fromDatePickerDialog?.show(supportFragmentManager, DATEPICKER_TAG)
        }

        toDatePickerDialog =
            DatePickerDialog.newInstance(DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                var mon =(monthOfYear+1).toString()
                var day=dayOfMonth.toString()

                mon=if (mon.length==1) "0$mon" else mon
                day=if (day.length==1) "0$day" else day

                val date=""+mon+"-"+day+"-"+year

                tv_date_to.text = date
            },year,monthOfYear,dayOfMonth)

        tv_date_to.setOnClickListener {
            if (toDatePickerDialog?.isVisible==true){
                return@setOnClickListener
            }
            toDatePickerDialog?.show(supportFragmentManager, DATEPICKER_TAG)
        }

        // The adapter holds transactionList itself, so the list is changed in place and followed
        // by notify calls rather than replaced.
        adapter= RechargeHistoryAdapter(transactionList)
        val layoutManager = LinearLayoutManager(this)
        recyclerview.layoutManager=layoutManager
        recyclerview.itemAnimator= DefaultItemAnimator()
        recyclerview.adapter=adapter

        // A new search starts from the first page: the rows are cleared and the counter is reset
        // before the request is sent.
        tv_search.setOnClickListener {
            transactionList.clear()
            adapter.notifyDataSetChanged()
            count = 0
            search()
        }

        // Loads today's statement as soon as the screen opens, before the scroll listener is
        // attached.
        tv_search.performClick()

        initScrollListener()

    }

    private fun initScrollListener() {
        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?

                if (!isLoading) {
                    // Fires when the last row is fully visible. An empty list (no position, -1) asks
                    // for nothing: the search itself fetches the first page.
                    if (linearLayoutManager != null && transactionList.size > 0 && linearLayoutManager.findLastCompletelyVisibleItemPosition() == transactionList.size - 1) {
                        // Set before the request so that further scroll events during the fetch
                        // add no second loading row.
                        isLoading = true
                        transactionList.add(null)
                        adapter.notifyItemInserted(transactionList.size - 1)
                        search()
                    }
                }
            }
        })
    }

    private fun search(){
        val connected=ConnectionDetector.isConnected(this)
        // Read from the displayed text, so the request uses whatever the pickers last wrote.
        val from= tv_date_from.text
        val to= tv_date_to.text

        // Nothing is sent then, so a loading row added by scrolling goes again; isLoading stays
        // set, so paging resumes with the next search.
        if ((!connected || TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) && transactionList.remove(null)) {
            adapter.notifyDataSetChanged()
        }
        if (!connected){
            showToast(getString(R.string.internet_failure))
        }
        else if (TextUtils.isEmpty(from)){
            showValidationMessage(AppConstant.EMPTY_FROM_DATE_ERROR_MESSAGE)
        }
        else if (TextUtils.isEmpty(to)){
            showValidationMessage(AppConstant.EMPTY_TO_DATE_ERROR_MESSAGE)
        }else {
            showProgress()
            val jsonObject=JSONObject()
            try {
                jsonObject.put("MethodName","GetRechargeHistory")
                jsonObject.put("UserID",userId)
                jsonObject.put("Password",password)
                jsonObject.put("DateTo",to)
                jsonObject.put("DateFrom",from)
                // Names the page wanted: 0 on a fresh search, then one more for each page
                // received.
                jsonObject.put("NoOfRecord", count)
            }catch (e:JSONException){
                e.printStackTrace()
            }

            // The reply is matched in onResponseHandler by RECHARGE_HISTORY_CODE.
            execute(jsonObject.toString(),RECHARGE_HISTORY_CODE)
        }
    }

    override fun onResume() {
        super.onResume()
        // Asks for the balance on every return to this screen. Its reply is handled in
        // onResponseHandler under GET_BALANCE_REQUEST_CODE.
        refreshBalance()
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE){
            // The balance reply is an array. Each entry with status 0 sets the balance text,
            // prefixed with the Rs string, and any other entry shows its message as a toast.
            val json= JSONArray(response)
            for (i in 0 until json.length()){
                val obj = json.getJSONObject(i)
                if (obj.getString("status")=="0"){

                    val balance= obj.optString("Balance")
                    tv_balance.text=resources.getString(R.string.Rs)+balance
                }else{
                    val message = obj.getString("message")
                    showToast(message)
                }
            }
        } else if (requestCode==RECHARGE_HISTORY_CODE){
            try {
                // Drops the trailing null loading row before new rows are added; a reply to a new
                // search finds none, and the rows already shown stay.
                if (transactionList.size!=0 && transactionList[transactionList.size - 1] == null) {
                    transactionList.removeAt(transactionList.size - 1)
                    // After removal the size equals the removed row's index. For example, 10 rows
                    // plus the loading row make 11, index 10 is removed, and 10 is the position
                    // reported.
                    val scrollPosition = transactionList.size
                    adapter.notifyItemRemoved(scrollPosition)
                }
                val json=JSONObject(response)
                val status=json.getString("status")
                if (status=="0"){
                    val dataJsonArray=json.getJSONArray("data")
                    // Only a non-empty page advances the counter and reopens paging. An empty page
                    // leaves isLoading set, so scrolling to the end asks for nothing more.
                    if (dataJsonArray.length()>0){
                        isLoading=false
                        count++
                    }
                    for (i in 0 until dataJsonArray.length()){
                        val obj=dataJsonArray.getJSONObject(i)
                        // A missing or mistyped field throws here, and the catch below ends
                        // handling of this reply.
                        val amount=obj.getDouble("Amount")
                        val balance=obj.getDouble("Balance")
                        val date=obj.getString("Date")
                        val narration=obj.getString("Narration")
                        val transId=obj.getString("TransID")
                        val transactionStatus=obj.getString("TransactionStatus")
                        val userid=obj.getString("Userid")
                        val status=obj.getString("Status")

                        val history=RechargeHistoryData(amount, balance, date, narration, transId,
                            transactionStatus, userid, status)
                        transactionList.add(history)

                    }

                    tv_no_data.visibility=View.GONE
                    recyclerview.visibility=View.VISIBLE
                }else{
                    // A non-zero status stops scroll paging until a later reply brings rows. The
                    // no-data text shows only when nothing is listed.
                    isLoading=true
                    if (transactionList.size==0) {
                        tv_no_data.visibility = View.VISIBLE
                        recyclerview.visibility = View.GONE
                    }
                }
                // Redraws the whole list once, after all new rows have been appended.
                adapter.notifyDataSetChanged()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }

}
