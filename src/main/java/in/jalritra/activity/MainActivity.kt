/*
 * Runs the main dashboard: a navigation drawer that opens other screens, five bottom tabs that
 * swap fragments into frame_container, and a header filled from saved preferences. Server calls go
 * out through execute with a request code, and onResponseHandler branches on that code. Startup
 * chains three calls: the active services reply starts the circles call, and the circles reply
 * starts the news call. The services reply fills serviceName and serviceIcon and the shared
 * AppConstant.circleList. onResume asks for the balance each time the screen returns, and its
 * reply is handled under GET_BALANCE_REQUEST_CODE.
 */
package `in`.jalritra.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import `in`.jalritra.R
import `in`.jalritra.dialog.ComplaintDialog
import `in`.jalritra.fragments.ComplaintsFragment
import `in`.jalritra.fragments.HomeFragment
import `in`.jalritra.fragments.ReportsFragment
import `in`.jalritra.fragments.SupportFragment
import `in`.jalritra.fragments.TopUpFragment
import `in`.jalritra.pojo.CirclePojo
import `in`.jalritra.pojo.ServiceTypePojo
import `in`.jalritra.util.AppConstant
import `in`.jalritra.util.ConnectionDetector
import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MainActivity : BaseActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request codes tell onResponseHandler which reply it is handling; each must differ from the
     * other codes handled there, ACTIVE_SERVICES_REQUEST_CODE and GET_BALANCE_REQUEST_CODE.
     */
    private val CIRCLE_REQUEST_CODE = 1005
    private val NEWS_REQUEST_CODE = 1006

    /**
     * Set in initialize before getActiveServices runs. Every request reads these three fields, so
     * none can be sent earlier.
     */
    private lateinit var password: String
    private lateinit var packageId: String
    private lateinit var userId: String
    private var fragmentHome: HomeFragment? = null
    private var fragmentReports: ReportsFragment? = null
    private var fragmentComplaints: ComplaintsFragment? = null
    private var fragmentSupport: SupportFragment? = null
    private var topUpFragment: TopUpFragment? = null
    /**
     * Parallel lists: each matched service appends one name and one icon together, so index i in
     * both refers to the same service.
     */
    val serviceName = ArrayList<String>()
    val serviceIcon = ArrayList<Int>()


    private val ACTIVE_SERVICES_REQUEST_CODE = 1002
    /**
     * Rebuilt from scratch on every active services reply. Its size decides whether the circles
     * request is sent.
     */
    private lateinit var serviceTypeList: ArrayList<ServiceTypePojo>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The progress bar must be set up before initialize, because initialize ends with
        // getActiveServices, which calls showProgress.
        setupProgressBar(progressbar)
        initialize()
        setListener()
    }

    private fun setListener() {
        nav_view.setNavigationItemSelectedListener(this)
    }

    private fun initialize() {
        // A null tint list lets the drawer icons keep their own drawable colours instead of a
        // single theme tint.
        nav_view.itemIconTintList = null
        val toggle = ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()

        // Member IDs starting with "RT" cannot create retailers, so that drawer entry is hidden
        // for them.
        if (getFromPrefs(AppConstant.USER_ID).startsWith("RT")) {
            val menu = nav_view.menu
            menu.findItem(R.id.nav_create_retailer).isVisible = false
        }




        // userId is filled from the MOBILE preference, not USER_ID. That value goes to the server
        // as UserID and is shown as the header's mobile number.
        userId = getFromPrefs(AppConstant.MOBILE)
        password = getFromPrefs(AppConstant.PASSWORD)
        packageId = getFromPrefs(AppConstant.PACKAGE_ID)

        val headerView = nav_view.getHeaderView(0)
        val navHeader = headerView.findViewById<RelativeLayout>(R.id.rl_nav_header)

        var name = headerView.findViewById<TextView>(R.id.tv_name)
        var mobile = headerView.findViewById<TextView>(R.id.tv_mob)
        name.text = getFromPrefs(AppConstant.NAME)
        mobile.text = userId



        val memberId = getFromPrefs(AppConstant.USER_ID)
        // Picks the role label from the member ID prefix: "DT" and "RT" each get their own label.
        // Any other value, including an empty one, falls through to the last branch.
        if (memberId.startsWith("DT")){
           var type = headerView.findViewById<TextView>(R.id.tv_type)
            type.setText("Distributer")
        }else if (memberId.startsWith("RT")){
            var type = headerView.findViewById<TextView>(R.id.tv_type)
            type.setText("Retailer")
        }else{
            var type = headerView.findViewById<TextView>(R.id.tv_type)
            type.setText("Master Distributer")
        }

        navHeader.setOnClickListener {
           startActivity(Intent(this,QRActivity::class.java))
        }
        // All five fragments are made once here and reused on every tab switch, so each switch
        // re-attaches the same instance.
        fragmentHome = HomeFragment.newInstance("a", "b")
        fragmentReports = ReportsFragment.newInstance("a", "b")
        fragmentComplaints = ComplaintsFragment.newInstance("a", "b")
        fragmentSupport = SupportFragment.newInstance("a", "b")
        topUpFragment=TopUpFragment.newInstance("a","b")

        // Tab order must match the positions in setCurrentTabFragment, 0 to 4. Home is added
        // already selected.
        tabLayout.addTab(tabLayout.newTab().setText("Home").setIcon(R.drawable.ic_home), true)
        tabLayout.addTab(tabLayout.newTab().setText("Reports").setIcon(R.drawable.ic_list))
        tabLayout.addTab(tabLayout.newTab().setText("Complaints").setIcon(R.drawable.ic_rupee_refund))
        tabLayout.addTab(tabLayout.newTab().setText("Support").setIcon(R.drawable.ic_headphones))
        tabLayout.addTab(tabLayout.newTab().setText("Top up").setIcon(R.drawable.ic_wallet_new))

        // Only onTabSelected acts. Tapping the tab that is already selected does not replace the
        // fragment.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                setCurrentTabFragment(tab.position)

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        // Home was selected before the listener existed, so no selection event fired for it and
        // the first fragment has to be shown here.
        setCurrentTabFragment(0)

        getActiveServices()
    }

    /**
     * Positions outside 0 to 4 match no branch and leave the current fragment in place.
     */
    private fun setCurrentTabFragment(tabPosition: Int) {
        when (tabPosition) {
            0 -> replaceFragment(fragmentHome!!, "Home")
            1 -> replaceFragment(fragmentReports!!, "Reports")
            2 -> replaceFragment(fragmentComplaints!!, "Complaints")
            3 -> replaceFragment(fragmentSupport!!, "Support")
            4 -> replaceFragment(topUpFragment!!,"Top up")
        }
    }

    /**
     * The tag becomes both the dashboard header text and the fragment manager tag.
     * onResponseHandler looks up "Home" by this tag.
     */
    fun replaceFragment(fragment: Fragment, tag: String) {
        setDashboardHeader(tag)
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        ft.replace(R.id.frame_container, fragment, tag)
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        ft.commit()
    }

    /**
     * Every drawer item, including unknown IDs, closes the drawer. Returning true marks the item
     * as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_cashout_summary -> startActivity(Intent(this@MainActivity, CashoutSummaryActivity::class.java))
            R.id.nav_change_password -> startActivity(Intent(this@MainActivity, ChangePasswordActivity::class.java))
            R.id.nav_create_retailer -> startActivity(Intent(this@MainActivity, CreateRetailerActivity::class.java))
            R.id.nav_discount_structure -> startActivity(Intent(this@MainActivity, DiscountStructureActivity::class.java))
            R.id.nav_earning_report -> startActivity(Intent(this@MainActivity, EarningActivity::class.java))
            R.id.nav_log_out -> appLogout()
            R.id.nav_topup_report -> startActivity(Intent(this@MainActivity, TopupHistoryActivity::class.java))
            R.id.nav_transaction_report -> startActivity(Intent(this@MainActivity, RechargeHistoryAct::class.java))
        }
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onClick(v: View?) {
        // List item views carry their service name as a tag. Each known name maps to an upper-case
        // SERVICE extra for OperatorActivity, for example "Datacard" becomes "DATACARD", and
        // unknown names do nothing.
        if(v!!.id == R.id.ll_list_item){
            val service = v.getTag(R.string.service) as String
            if (service == "Mobile"){
                startActivity(Intent(this,OperatorActivity::class.java).putExtra("SERVICE","MOBILE"))
            }else if (service == "Datacard"){
                startActivity(Intent(this,OperatorActivity::class.java).putExtra("SERVICE","DATACARD"))
            }else if (service == "DTH"){
                startActivity(Intent(this,OperatorActivity::class.java).putExtra("SERVICE","DTH"))
            }else if (service == "Landline"){
                startActivity(Intent(this,OperatorActivity::class.java).putExtra("SERVICE","LANDLINE"))
            }else if (service == "Electricity"){
                startActivity(Intent(this,OperatorActivity::class.java).putExtra("SERVICE","ELECTRICITY"))
            }else if (service == "Gas"){
                startActivity(Intent(this,OperatorActivity::class.java).putExtra("SERVICE","GAS"))
            }else if (service == "Insurance"){
                startActivity(Intent(this,OperatorActivity::class.java).putExtra("SERVICE","INSURANCE"))
            }
        }
        // Complaint icons carry the complaint data and mobile number as tags, which are passed
        // into the dialog.
        if(v.id == R.id.iv_complaint){
            val complaintObj = v.getTag(R.string.complaint) as String
            val mobile = v.getTag(R.string.mobile) as String
            val creatComplaintDialog = ComplaintDialog.newInstance(complaintObj, mobile)
            creatComplaintDialog?.show(supportFragmentManager)
        }
    }

    /**
     * True only during the two seconds after the first back press on the Home tab.
     */
    var doubleBackToExitPressedOnce: Boolean = false

    /**
     * Back press order: close an open drawer first, then return to the Home tab from any other
     * tab, and only on Home start the two-press exit.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            if (tabLayout.selectedTabPosition != 0) {
                replaceFragment(fragmentHome!!,"Home")
                val tab = tabLayout.getTabAt(0)!!
                tab.select()
            } else {
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed()
                    return
                }

                this.doubleBackToExitPressedOnce = true
                Toast.makeText(this, "Press Back Again To Exit", Toast.LENGTH_SHORT).show()

                // Clears the flag after 2000 ms. Two presses more than two seconds apart each show
                // the toast and never exit.
                Handler().postDelayed(Runnable { doubleBackToExitPressedOnce = false }, 2000)
            }
        }
    }

    override fun onResume() {
        // Runs on every return to the foreground, so the balance is requested again after each
        // visited screen closes.
        refreshBalance()
        super.onResume()
    }

    private fun getActiveServices() {
        // With no connection it shows a message and returns before showProgress, so no progress
        // indicator is left showing.
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }
        showProgress()
        val mainObj = JSONObject()
        try {
            mainObj.put("MethodName", "GetActiveServices")
            mainObj.put("UserID", userId)
            mainObj.put("Password", password)
            mainObj.put("PackageID", packageId)

        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
        execute(mainObj.toString(), ACTIVE_SERVICES_REQUEST_CODE)
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == ACTIVE_SERVICES_REQUEST_CODE) {
            val mainObj = JSONObject(response)
            serviceTypeList = ArrayList<ServiceTypePojo>()
            // A status of "0" counts as success. Any other status shows the server message and
            // leaves serviceTypeList empty.
            if (mainObj.getString("status") == "0") {
                val jsonArray = mainObj.getJSONArray("data")
                (0 until jsonArray.length()).forEach {
                    val jsonObject = jsonArray.getJSONObject(it)
                    val serviceTypeId = jsonObject.optString("ServiceTypeID")
                    val serviceTypeName = jsonObject.optString("ServiceTypeName")
                    serviceTypeList.add(ServiceTypePojo(serviceTypeId, serviceTypeName))
                }
                (0 until serviceTypeList.size).forEach { index ->
                    AppConstant.serviceName().forEach {
                        if (it.key == serviceTypeList[index].ServiceTypeID) {
                            serviceName.add(AppConstant.serviceName()[it.key]!!)
                            serviceIcon.add(AppConstant.serviceIcon()[it.key]!!)
                            return@forEach
                        }
                    }
                }
            } else {
                val msg = mainObj.getString("message")
                showToast(msg)
            }
            // The adapter is refreshed only when at least one service matched.
            if(serviceName.size !=0){
                // The home fragment is attached under the "Home" tag only while its tab shows;
                // otherwise it sets its adapter itself when it comes back.
                val fragment = supportFragmentManager.findFragmentByTag("Home") as HomeFragment?
                fragment?.setAdapter()
            }
            // The circles call is sent only when the services reply listed at least one type. An
            // error status or an empty list stops the chain here.
            if (serviceTypeList.size > 0) {
                showProgress()
                val mainObj = JSONObject()
                try {
                    mainObj.put("MethodName", "GetCircles")
                    mainObj.put("UserID", userId)
                    mainObj.put("Password", password)
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
                execute(mainObj.toString(), CIRCLE_REQUEST_CODE)
            }
        } else if (requestCode == GET_BALANCE_REQUEST_CODE) {
            // The balance reply is a JSON array. Every element with status "0" overwrites
            // tv_balance, so with several elements the last one shown wins. Failing elements each
            // show a toast.
            val jsonArray =JSONArray(response)

            (0 until jsonArray.length()).forEach {
                val jsonObject =jsonArray.getJSONObject(it)
                if (jsonObject.getString("status") == "0") {
                    val balance = jsonObject.optString("Balance")
                    val tvBalance = findViewById<TextView>(R.id.tv_balance)
                    tvBalance.setText(resources.getString(R.string.Rs) + balance)
                } else {
                    val msg = jsonObject.getString("message")
                    showToast(msg)
                }
            }

        } else if (requestCode == CIRCLE_REQUEST_CODE) {
            val circleArray = JSONArray(response)
            // Index 0 always holds a "Select Circle" entry with ID "0", ahead of the server's
            // circles.
            var placeholder = CirclePojo("0", "Select Circle", "0")
            // circleList lives in AppConstant, so it is emptied before each circle response fills it.
            AppConstant.circleList.clear()
            AppConstant.circleList.add(placeholder)
            (0 until circleArray.length()).forEach {
                val jsonObject =circleArray.getJSONObject(it)
                // A failing element shows a toast but does not stop the loop, so later valid
                // circles are still added.
                if (jsonObject.getString("status") == "0") {
                    val circleId = jsonObject.getString("CircleID")
                    val circleName = jsonObject.getString("CircleName")
                    val circleCode = jsonObject.getString("CircleCode")
                    val circlePojo = CirclePojo(circleId, circleName, circleCode)
                    AppConstant.circleList.add(circlePojo)
                } else {
                    val msg = jsonObject.getString("message")
                    showToast(msg)
                }
            }
            // The list always holds at least the placeholder, so this check always passes and the
            // news request is sent after every circle reply.
            if (AppConstant.circleList.size > 0) {
                showProgress()
                val mainObj = JSONObject()
                try {
                    mainObj.put("MethodName", "Getnews")
                    mainObj.put("UserID", userId)
                    mainObj.put("Password", password)
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
                execute(mainObj.toString(), NEWS_REQUEST_CODE)
            }
        } else if (requestCode == NEWS_REQUEST_CODE) {
            // Only this branch catches JSONException. A malformed reply in the other branches
            // throws out of onResponseHandler.
            try {
                val jsonObj = JSONObject(response)
                if (jsonObj.getString("status") == "0") {
                    var message = jsonObj.optString("message")
                    val jsonArray = jsonObj.getJSONArray("data")
                    (0 until jsonArray.length()).forEach {
                        val jsnObject = jsonArray.getJSONObject(it)
                        val news = jsnObject.getString("newsdesc")
                        // Converts each item's HTML to plain text and removes line separators so
                        // it fits on one line. Each item overwrites the tag line, so the last item
                        // is what is shown.
                        message = Html.fromHtml(jsnObject.getString("newsdesc")).toString().replace(System.getProperty("line.separator")!!, "")
                        if (news.contains("href=\"")) {
                            // Takes the first link from the raw HTML. For `<a href="U">Go</a>`,
                            // the first split gives `U">Go</a>` and splitting that on the quote
                            // gives `U`.
                            val arrOfStr = news.split("href=\"".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            if (arrOfStr.size > 1) {
                                val arrOfStrLink =
                                        arrOfStr[1].split("\"".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                                val url = arrOfStrLink[0]
                                println(url)
                                // Each item with a link replaces the click listener, so the last
                                // linked item's URL is the one that opens.
                                txt_tag_line.setOnClickListener(View.OnClickListener { view ->
                                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(arrOfStrLink[0]))
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    // Tries the Chrome package first. If that throws
                                    // ActivityNotFoundException, it clears the package and lets
                                    // the system choose a handler.
                                    i.setPackage("com.android.chrome")
                                    try {
                                        startActivity(i)
                                    } catch (ex: ActivityNotFoundException) {
                                        //Chrome browser presumably not installed so allow user to choose instead
                                        i.setPackage(null)
                                        startActivity(i)
                                    }
                                })
                            }
                        }
                        txt_tag_line.setText(message)
                        // Selecting the TextView lets it scroll if its layout uses marquee
                        // ellipsizing, since a marquee only runs on a selected or focused view.
                        txt_tag_line.setSelected(true)
                    }
                } else {
                    Toast.makeText(this, jsonObj.getString("message"), Toast.LENGTH_SHORT).show()
                }
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }
}
