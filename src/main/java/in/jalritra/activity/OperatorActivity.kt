/*
 * The activity reads a SERVICE extra and builds a MobilePagerAdapter with one or two service codes
 * and a matching page count. It attaches that adapter to a ViewPager and links the ViewPager and
 * TabLayout both ways, so swiping and tapping stay in step. When a list item is clicked, its view
 * tags supply operator details, and the service code chooses which activity to start with those
 * details as extras. Each resume requests the balance, and onResponseHandler writes the result
 * into tv_balance or shows the server's message.
 */
package `in`.jalritra.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.material.tabs.TabLayout

import `in`.jalritra.R
import `in`.jalritra.adapter.MobilePagerAdapter

import kotlinx.android.synthetic.main.activity_mobile.*

import org.json.JSONArray
import org.json.JSONException

class OperatorActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set in onCreate before setUpPagerAdapter reads it.
     */
    private lateinit var service: String
    internal lateinit var mobilePagerAdapter: MobilePagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile)

        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)

        // The !! throws if the starting intent lacks SERVICE, so every caller must supply it.
        service = intent.getStringExtra("SERVICE")!!

        setUpPagerAdapter()
    }

    private fun setUpPagerAdapter() {

        // MOBILE passes codes "1" and "2", and DATACARD passes "3" and "4", each with two pages.
        // The other services pass a single code, an empty second code and one page. service must
        // be one of these seven values, or the lateinit adapter is read unassigned at the adapter
        // assignment and throws.
        if(service == "MOBILE"){
            setHeader("Recharge")
            // This finds the same R.id.tabLayout view that the synthetic tabLayout below refers
            // to.
            val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
            tabLayout.visibility = View.VISIBLE
            mobilePagerAdapter = MobilePagerAdapter(supportFragmentManager, "1", "2")
            mobilePagerAdapter.setCount(2)
        }

        else if(service == "DATACARD"){
            setHeader("Recharge")
            val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
            tabLayout.visibility = View.VISIBLE
            mobilePagerAdapter = MobilePagerAdapter(supportFragmentManager, "3", "4")
            mobilePagerAdapter.setCount(2)
        }

        else if(service == "DTH"){
            setHeader(service)
            mobilePagerAdapter = MobilePagerAdapter(supportFragmentManager, "5", "")
            mobilePagerAdapter.setCount(1)
        }

        else if(service == "LANDLINE"){
            setHeader(service)
            mobilePagerAdapter = MobilePagerAdapter(supportFragmentManager, "6", "")
            mobilePagerAdapter.setCount(1)
        }

        else if(service == "ELECTRICITY"){
            setHeader(service)
            mobilePagerAdapter = MobilePagerAdapter(supportFragmentManager, "7", "")
            mobilePagerAdapter.setCount(1)
        }

        else if(service == "GAS"){
            setHeader(service)
            mobilePagerAdapter = MobilePagerAdapter(supportFragmentManager, "8", "")
            mobilePagerAdapter.setCount(1)
        }

        else if(service == "INSURANCE"){
            setHeader(service)
            mobilePagerAdapter = MobilePagerAdapter(supportFragmentManager, "9", "")
            mobilePagerAdapter.setCount(1)
        }

        mainViewPager.adapter = mobilePagerAdapter

        // Tabs are added in the same order as the adapter pages, so tab position equals page
        // index. For example, MOBILE gives "MOBILE PREPAID" at 0 and "MOBILE POSTPAID" at 1.
        when (service) {
            "MOBILE", "DATACARD" -> {
                tabLayout.addTab(tabLayout.newTab().setText("$service PREPAID"))
                tabLayout.addTab(tabLayout.newTab().setText("$service POSTPAID"))
            }
            "DTH" -> tabLayout.addTab(tabLayout.newTab().setText("DTH"))

            "LANDLINE" -> tabLayout.addTab(tabLayout.newTab().setText("LANDLINE"))

            "ELECTRICITY" -> tabLayout.addTab(tabLayout.newTab().setText("ELECTRICITY"))

            "GAS" -> tabLayout.addTab(tabLayout.newTab().setText("GAS"))

            "INSURANCE" -> tabLayout.addTab(tabLayout.newTab().setText("INSURANCE"))
        }
        // The limit equals the tab count (2 for MOBILE, 1 for DTH), so no page is destroyed while
        // the user switches between them.
        mainViewPager.offscreenPageLimit = tabLayout.tabCount

        // Swiping updates the selected tab, and the listener added next makes a tab tap set the
        // current page.
        mainViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                mainViewPager.currentItem = tab.position
                when (tab.position) {
                    0 -> {
                    }
                    1 -> {
                    }
                    2 -> {

                    }
                    3 -> {

                    }
                    4 -> {

                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })
    }

    override fun onClick(view: View?) {
        // Tags are keyed by string resource ids, and each must hold a non-null String or the cast
        // throws.
        when (view!!.id) {
            
            R.id.ll_list_item -> {
                val operatorId = view.getTag(R.string.operator) as String
                val serviceCode = view.getTag(R.string.service_type) as String
                val operatorName = view.getTag(R.string.operator_name) as String
                val operatorImage = view.getTag(R.string.operator_image) as String
                
                var intent: Intent? = null
                // Codes "1" to "4" all open MobileRechargeActivity, and each later code maps to
                // one activity.
                when (serviceCode) {
                    "1","2" -> intent = Intent(this, MobileRechargeActivity::class.java)

                    "3","4" -> intent = Intent(this, MobileRechargeActivity::class.java)
                    
                    "5" -> intent = Intent(this, DTHActivity::class.java)
                    
                    "6" -> intent = Intent(this, LandlineActivity::class.java)

                    "7" -> intent = Intent(this, ElectricityActivity::class.java)

                    "8" -> intent = Intent(this, GasActivity::class.java)

                    "9" -> intent = Intent(this, InsuranceActivity::class.java)
                }
                // Safe calls let the chain run because putExtra returns the same Intent.
                intent?.putExtra("OPERATOR_ID", operatorId)?.putExtra("SERVICE_TYPE_CODE", serviceCode)?.putExtra("OPERATOR_NAME", operatorName)?.putExtra("OPERATOR_IMAGE", operatorImage)
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        // The balance is fetched again every time the activity returns to the foreground.
        refreshBalance()
        super.onResume()
    }

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {
        // The response must be a JSON array of objects. A status of "0" means success with a
        // Balance, and any other status carries a message. A missing status or message raises the
        // declared JSONException. Every element is handled, so the last successful one sets the
        // text and each failure shows its own toast. optString yields "" when Balance is absent,
        // leaving only the currency prefix.
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            for (i in 0 until jsonArray.length()) {

                val jsonObject = jsonArray.getJSONObject(i)
                if (jsonObject.getString("status") == "0") {
                    val balance = jsonObject.optString("Balance")
                    val rs = findViewById<TextView>(R.id.tv_balance)
                    rs.text = resources.getString(R.string.Rs) + balance
                } else {
                    val msg = jsonObject.getString("message")
                    showToast(msg)
                }
            }
        }
    }

    private fun getFragmentTag(viewPagerId: Int, fragmentPosition: Int): String {
        // For example, viewPagerId 100 and position 1 give "android:switcher:100:1".
        return "android:switcher:$viewPagerId:$fragmentPosition"
    }

    /**
     * Errors are discarded, so tv_balance keeps its previous text.
     */
    override fun onErrorHandler(err: Throwable) {

    }

}
