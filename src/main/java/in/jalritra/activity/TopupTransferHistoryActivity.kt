/*
 * Shows the user's topup transfer history for a chosen date range as a paged list, one page per
 * request. onCreate sets both date labels to today in MM-dd-yyyy and wires two date pickers and a
 * search button. It then calls initialize, which sets up the RecyclerView and asks for the first
 * page. getTopupTransferHistory builds the JSON request from the labels and count, and
 * onResponseHandler receives the reply under TOPUP_TRANSFER_HISTORY and appends its rows. The
 * scroll listener and the reply handler share listDetail, count and isLoading: reaching the last
 * row adds a null loading row and requests the next page, and the reply removes that row.
 */
package `in`.jalritra.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import `in`.jalritra.R
import `in`.jalritra.adapter.TopupTransferHistoryAdapter
import `in`.jalritra.pojo.TopupTransferHistoryDetail
import `in`.jalritra.pojo.TopupTransferHistoryModel
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_topup_transfer_history.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TopupTransferHistoryActivity : BaseActivity() {

    /**
     * Request code that tells the history reply apart from the balance reply in onResponseHandler.
     */
    private val TOPUP_TRANSFER_HISTORY = 1028
    val DATEPICKER_TAG = "datepicker"
    private var fromDatePickerDialog: DatePickerDialog? = null
    private var toDatePickerDialog: DatePickerDialog? = null
    /**
     * Sent as NoOfRecords in each request; it starts at 0 and goes up by one for each reply that
     * has rows, so after two such replies the next request sends 2.
     */
    private var count: Int = 0
    lateinit var adapter: TopupTransferHistoryAdapter
    /**
     * The adapter is built on this same list, so every change here is followed by a notify call on
     * the adapter.
     */
    private var listDetail: ArrayList<TopupTransferHistoryDetail?> = ArrayList()

    /**
     * Keeps the scroll listener from asking for another page while one is pending. Only a status
     * "0" reply with rows clears it, and any other status sets it, so paging stops after an empty
     * or failed page.
     */
    var isLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topup_transfer_history)
        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        val now = Calendar.getInstance()
        var year = now.get(Calendar.YEAR)
        var month = now.get(Calendar.MONTH)
        var day = now.get(Calendar.DAY_OF_MONTH)

        // Calendar months are zero-based, so one is added, and single digits get a leading zero:
        // month index 2 and day 5 become "03" and "05".
        var monthText = (month + 1).toString()
        var dayText = day.toString()
        if (monthText.length == 1) {
            monthText = "0$monthText"
        }
        if (dayText.length == 1) {
            dayText = "0$dayText"
        }

        // The request sends the label text as it is, so this MM-dd-yyyy form is also the format
        // the request carries.
        tv_date_from.text = "$monthText-" + "$dayText-" + year
        tv_date_to.text = "$monthText-" + "$dayText-" + year

        // Opens on today's date; picking a date changes only the from label, and no search runs
        // until tv_search is tapped.
        fromDatePickerDialog = DatePickerDialog.newInstance(
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                var monthText = (monthOfYear + 1).toString()
                var dayText = dayOfMonth.toString()
                if (monthText.length == 1) {
                    monthText = "0$monthText"
                }
                if (dayText.length == 1) {
                    dayText = "0$dayText"
                }

                tv_date_from.text = "$monthText-$dayText-$year"
            },
            year,
            month,
            day
        )
        tv_date_from.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Returns early while the dialog is already showing, so a double tap does not show
                // it twice.
                if (fromDatePickerDialog != null && fromDatePickerDialog!!.isVisible) {
                    return

                }
                fromDatePickerDialog?.show(supportFragmentManager, DATEPICKER_TAG)
            }
        })

        // Same as the from picker, but it writes the to label.
        toDatePickerDialog = DatePickerDialog.newInstance(
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                var monthText = (monthOfYear + 1).toString()
                var dayText = dayOfMonth.toString()
                if (monthText.length == 1) {
                    monthText = "0$monthText"
                }
                if (dayText.length == 1) {
                    dayText = "0$dayText"
                }

                tv_date_to.text = "$monthText-$dayText-$year"
            },
            year,
            month,
            day
        )

        tv_date_to.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (toDatePickerDialog != null && toDatePickerDialog!!.isVisible) {
                    return
                }
                toDatePickerDialog?.show(supportFragmentManager, DATEPICKER_TAG)
            }
        })

        tv_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A new search starts over: the list is emptied and redrawn and count goes back to
                // 0 before the first page is requested.
                listDetail.clear()
                adapter.notifyDataSetChanged()
                count = 0
                getTopupTransferHistory()
            }
        })
        // Runs after the labels are set, because the first request reads the dates from them.
        initialize()
    }

    override fun onResume() {
        super.onResume()
        refreshBalance()
    }

    private fun initialize() {
        setHeader("Topup Transfer History")
        adapter = TopupTransferHistoryAdapter(listDetail)
        val mLayoutManager = LinearLayoutManager(this)

        rv_topup_transfer_history.layoutManager = mLayoutManager
        rv_topup_transfer_history.itemAnimator = DefaultItemAnimator()
        rv_topup_transfer_history.adapter = adapter

        getTopupTransferHistory()
        initScrollListener()
    }

    fun getTopupTransferHistory() {
        val isConnected = ConnectionDetector.isConnected(this)
        val userId = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)
        val strFromDate = tv_date_from.text
        val strToDate = tv_date_to.text

        // Without a connection only a message is shown and no request is sent.
        if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val requestObject = JSONObject()
            try {
                // The method name, the user id and password from prefs, both date labels and count
                // make up the request. A JSONException is only printed, and the request is still
                // sent with the fields added so far.
                requestObject.put("MethodName", "topuprequesthistory")
                requestObject.put("UserID", userId)
                requestObject.put("Password", password)
                requestObject.put("ToDate", strToDate)
                requestObject.put("FromDate", strFromDate)
                requestObject.put("NoOfRecords", count)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(requestObject.toString(), TOPUP_TRANSFER_HISTORY)
        }
    }


    private fun initScrollListener() {
        rv_topup_transfer_history.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                if (!isLoading) {
                    // Fires only when the list is not empty and its last row is fully visible; for
                    // example, with 10 rows it needs position 9. An empty result therefore never
                    // starts paging.
                    if (layoutManager != null && listDetail.size > 0 && layoutManager.findLastCompletelyVisibleItemPosition() == listDetail.size - 1) {
                        isLoading = true
                        // a null entry stands for the loading row at the end of the list
                        listDetail.add(null)
                        adapter.notifyItemInserted(listDetail.size - 1)
                        getTopupTransferHistory()
                    }
                }
            }
        })
    }

    override fun onErrorHandler(err: Throwable) {

    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        // The balance reply is a JSON array. Each object with status "0" sets the balance label
        // with the Rs prefix, and any other status shows its message as a toast.
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                val status = obj.getString("status")
                if (status == "0") {
                    val balance = obj.optString("Balance")
                    tv_balance.text = "${resources.getString(R.string.Rs)}$balance"
                } else {
                    val message = obj.getString("message")
                    showToast(message)
                }
            }

        } else if (requestCode == TOPUP_TRANSFER_HISTORY) {
            try {
                // Takes off the loading row (a null last entry); a reply to a first or new search
                // finds none, and the rows already shown stay.
                if (listDetail.size != 0 && listDetail[listDetail.size - 1] == null) {
                    listDetail.removeAt(listDetail.size - 1)
                    val scrollPosition = listDetail.size
                    adapter.notifyItemRemoved(scrollPosition)
                }

                val jsonObject = JSONObject(response)
                val status = jsonObject.getString("status")
                // Status "0" is a success. Count and isLoading move on only when data is
                // non-empty, so an empty page leaves isLoading true and no further pages are
                // requested.
                if (status == "0") {
                    var data = jsonObject.getJSONArray("data")
                    if (data.length() > 0) {
                        isLoading = false
                        count++
                    }
                    // Gson parses the whole reply a second time, and its data list is appended
                    // after the rows already shown.
                    val model = Gson().fromJson(response, TopupTransferHistoryModel::class.java)
                    listDetail.addAll(model.data)
                    tv_no_data.visibility = View.GONE
                    rv_topup_transfer_history.visibility = View.VISIBLE
                } else {
                    isLoading = true
                    // A failing status hides the list only when nothing is shown yet; rows from
                    // earlier pages stay visible.
                    if (listDetail.size == 0) {
                        tv_no_data.visibility = View.VISIBLE
                        rv_topup_transfer_history.visibility = View.GONE
                    }
                }
                adapter.notifyDataSetChanged()
            } catch (e: java.lang.Exception) {
                // Any parse error is only printed; by this point the loading row has already been
                // removed.
                e.printStackTrace()
            }
        }
    }

}
