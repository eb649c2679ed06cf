/*
 * Loads recharge plans for the operator and circle passed in the launching intent, then shows each
 * plan category as a tab with a matching pager page. onCreate sends one request tagged with
 * LIST_CODE through the inherited execute. The reply arrives in onResponseHandler, which turns
 * every key under data.records into a PlanCategoryPojo via addFromJsonArrayToList. Only after the
 * list is filled does it build the pager and tabs. The same handler updates the balance text for
 * GET_BALANCE_REQUEST_CODE replies, which onResume triggers through refreshBalance.
 */
package `in`.jalritra.activity

import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import `in`.jalritra.R
import `in`.jalritra.adapter.PlansPagerAdapter
import `in`.jalritra.pojo.PlanCategoryPojo
import `in`.jalritra.pojo.PlanDataPojo
import `in`.jalritra.pojo.Records
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import kotlinx.android.synthetic.main.activity_plans.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

class PlansActivity : BaseActivity() {

    companion object {
        var plansList: Records?=null
    }


    lateinit var plansPagerAdapter: PlansPagerAdapter
    /**
     * Tags the plans request so onResponseHandler can tell its reply apart from the balance reply.
     */
    private var LIST_CODE : Int = 101

    /**
     * Filled by addFromJsonArrayToList with one entry per records key, in key order, and never
     * cleared here. setUpPagerAdapter reads its size and entries, so the list must be complete
     * before that call.
     */
    val list: ArrayList<PlanCategoryPojo> = ArrayList<PlanCategoryPojo>()
    /**
     * The layout must be set before initviews and the synthetic view lookups run; the plans
     * request goes out at once, before the first onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plans)
        initviews()
        plansApi()
    }

    private fun initviews() {
        setupProgressBar(findViewById(R.id.progressbar))
        setHeader("Plans")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; its reply comes back to onResponseHandler with
        // GET_BALANCE_REQUEST_CODE.
        refreshBalance()
    }

    private fun plansApi() {
        val mobNum = getFromPrefs(AppConstant.MOBILE)
        val pass = getFromPrefs(AppConstant.PASSWORD)
        val userId = getFromPrefs(AppConstant.MOBILE)
        val operatorId = intent.getStringExtra(AppConstant.OPERATORID)
        val circleId = intent.getStringExtra(AppConstant.CIRCLEID)

        // When offline, only the message is shown: no progress bar and no request.
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()

            val jsonObject = JSONObject()
            try {
                // With no REDIRECTFROM extra the body asks for simpleplan and carries the circle;
                // with any value it asks for dthplans and sends no circle field.
                if(intent.getStringExtra(AppConstant.REDIRECTFROM)==null) {
                    jsonObject.put("MethodName", "simpleplan")
                    jsonObject.put("cricle", circleId)
                } else {
                    jsonObject.put("MethodName", "dthplans")
                }
                jsonObject.put("UserID", mobNum)
                jsonObject.put("Password", pass)
                jsonObject.put("mobile", userId)
                jsonObject.put("operator", operatorId)


            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The reply is delivered to onResponseHandler with LIST_CODE.
            execute(jsonObject.toString(), LIST_CODE)

        }
    }

    private fun setUpPagerAdapter() {
        // Page count comes from list.size, so page i and tab i both belong to list[i].
        plansPagerAdapter = PlansPagerAdapter(supportFragmentManager, this)

        plansPagerAdapter.setCount(list.size)

        vp_plans.adapter = plansPagerAdapter
        for(plansCategory in list) {
            tl_plans.addTab(
                tl_plans.newTab().setText(
                    plansCategory.planCategory
                )
            )
        }
        // A limit equal to the tab count keeps every category page alive once created, so
        // switching tabs does not rebuild them.
        vp_plans.setOffscreenPageLimit(tl_plans.tabCount)
        // This listener and the tab listener below keep swipes and tab taps in sync in both
        // directions.
        vp_plans.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(tl_plans)
        )

        tl_plans.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                vp_plans.setCurrentItem(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if(requestCode == LIST_CODE) {
            try {

                val result = JSONObject(response)
                if (result.getString("status") == "0") {  //0 for success
                    val dataObj = result.getJSONObject("data")
                    val recordsObj = dataObj.getJSONObject("records")
                    // Each records value must be a JSON array; otherwise getJSONArray throws, the
                    // catch shows request_failed, and the categories added so far stay in list
                    // without a pager being built.
                    val keys = JSONObject(recordsObj.toString()).keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val arr = recordsObj.getJSONArray(key)
                        addFromJsonArrayToList(arr, key)
                    }
                    setUpPagerAdapter()
                } else {
                    val desc = result.getString("message")
                    showToast(desc)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                showToast(getString(R.string.request_failed))
            }
        }
        else if(requestCode == GET_BALANCE_REQUEST_CODE) {
            // The balance reply is a JSON array and is parsed outside any try, so a malformed body
            // throws out of this handler.
            val result = JSONArray(response)

            for (i in 0..result.length() - 1) {
                val jsonObject = result.getJSONObject(i)

                if (jsonObject.getString("status") == "0") {  //0 for success
                    val mainBalance = jsonObject.optString("Balance")
                    tv_balance.text = resources.getString(R.string.Rs) + mainBalance
                } else {
                    val desc = jsonObject.getString("message")

                    showToast(desc)
                }
            }
        }

    }

    /**
     * Normalises each plan's price text before storing it. A plain rs of 199 becomes "199 " plus
     * the Rs string. An object rs such as {"1M":"150","3M":"400"} becomes "150 Rs/1M, 400 Rs/3M",
     * with Rs meaning the resource text.
     */
    fun addFromJsonArrayToList(arr: JSONArray, cat: String) {
        val plans = ArrayList<PlanDataPojo>()
        for(i in 0..(arr.length()-1)) {
            val obj = arr.getJSONObject(i)
            var rs = obj.getString("rs")
            // getString on an object value returns its JSON text, so a "{" marks a nested price
            // object.
            if(rs.contains("{")) {
                val rsObj = obj.getJSONObject("rs")
                val keys = JSONObject(rsObj.toString()).keys()
                rs = ""
                while (keys.hasNext()) {
                    val key = keys.next()
                    rs += (if (rs.isEmpty()) "" else ", ") + rsObj.getString(key) + " " + getString(R.string.Rs)+"/" +key
                }
            } else {
                rs = rs+" "+getString(R.string.Rs)
            }
            // Validity is optional and defaults to empty; desc and last_update are required, and a
            // missing one throws JSONException.
            val validity = if(obj.has("validity")) obj.getString("validity") else ""
            val desc = obj.getString("desc")
            val lastUpdate = obj.getString("last_update")
            plans.add(PlanDataPojo(rs, desc, validity, lastUpdate))
        }
        list.add(PlanCategoryPojo(cat, plans))
    }

    override fun onErrorHandler(err: Throwable) {

    }


}
