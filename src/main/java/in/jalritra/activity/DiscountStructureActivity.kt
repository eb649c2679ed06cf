/*
 * Shows the discount structure screen: it sets up the layout, progress bar and header, asks for a
 * balance refresh, and binds a five-page pager to five tabs so that swiping and tapping stay in
 * step. The balance result comes back through onResponseHandler as a JSON array. An element with
 * status "0" writes its balance into the header text, and any other element shows its message as a
 * toast.
 */
package `in`.jalritra.activity

import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import `in`.jalritra.R
import `in`.jalritra.adapter.DiscountStructurePagerAdapter
import org.json.JSONArray

class DiscountStructureActivity : BaseActivity() {



    /**
     * Assigned in setUpPagerAdapter during onCreate; being lateinit, reading it before then
     * throws.
     */
    internal lateinit var discountStructurePagerAdapter: DiscountStructurePagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount_structure)
        setupProgressBar(findViewById<ProgressBar>(R.id.progressbar))
        setHeader("Discount Structure")
        refreshBalance()

        setUpPagerAdapter()
    }

    private fun setUpPagerAdapter() {
        discountStructurePagerAdapter = DiscountStructurePagerAdapter(supportFragmentManager)
        // Must match the five tabs added below, so that each tab position has a page at the same
        // index.
        discountStructurePagerAdapter.count = 5
        findViewById<ViewPager>(R.id.viewPager).adapter = discountStructurePagerAdapter
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("MOBILE"))
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("MOBILE BILL"))
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("DTH"))
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("DATACARD"))
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("UTILITY BILL"))

        // With five pages and a limit of five, every page stays alive once created instead of
        // being torn down when it scrolls away.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = findViewById<TabLayout>(R.id.tabLayout).tabCount
        // Links both directions: this listener moves the tab indicator when the user swipes, and
        // the tab listener below sets currentItem when a tab is tapped.
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.tabLayout)))
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                findViewById<ViewPager>(R.id.viewPager).currentItem = tab.position
                when (tab.position) {
                    0
                    -> {
                    }

                    1
                    -> {
                    }

                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }

    /**
     * Acts only on the balance request code. JSONArray throws JSONException if the response is not
     * array text. If several elements have status "0", the last one processed sets the balance
     * text.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                // getString throws when "status" or "message" is absent, whereas optString returns
                // an empty string for a missing "Balance".
                if (jsonObject.getString("status").equals("0")) {

                    val balance = jsonObject.optString("Balance")
                    findViewById<TextView>(R.id.tv_balance).text = resources.getString(R.string.Rs) + balance
                } else {

                    val message = jsonObject.getString("message")
                    showToast(message)
                }
            }
        }

    }

    override fun onErrorHandler(err: Throwable) {

    }
}
