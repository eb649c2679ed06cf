/*
 * Shows recharge and bill history as five swipeable pages under five matching tabs, with the
 * balance label above them. onCreate sets the layout and header, asks for the balance, and then
 * builds the pager. The balance reply arrives in onResponseHandler. A click on a btnSubmit view
 * opens a complaint dialog built from tags stored on that view.
 */
package `in`.jalritra.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import com.google.android.material.tabs.TabLayout

import `in`.jalritra.R
import `in`.jalritra.adapter.TransactionHistoryPagerAdapter
import `in`.jalritra.dialog.ComplaintDialog

import kotlinx.android.synthetic.main.activity_transaction_history.*

import org.json.JSONArray

class TransactionHistoryActivity : BaseActivity(), View.OnClickListener {
    private lateinit var transactionPagerAdapter: TransactionHistoryPagerAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_history)
        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)

        setHeader("Recharges and Bills history")
        refreshBalance()
        setUpPagerAdapter()
    }

    private fun setUpPagerAdapter() {
        transactionPagerAdapter = TransactionHistoryPagerAdapter(
            supportFragmentManager,"TransactionHistoryActivity"
        )
        // Five pages to match the five tabs added below; page i pairs with tab i by order, so both
        // lists must change together.
        transactionPagerAdapter.count = 5
        viewPager.adapter = transactionPagerAdapter

        tabLayout.addTab(tabLayout.newTab().setText("MOBILE"))
        tabLayout.addTab(tabLayout.newTab().setText("MOBILE BILL"))
        tabLayout.addTab(tabLayout.newTab().setText("DTH"))
        tabLayout.addTab(tabLayout.newTab().setText("DATACARD"))
        tabLayout.addTab(tabLayout.newTab().setText("UTILITY BILL"))

        // A limit equal to the tab count (5) keeps every page alive, so switching tabs does not
        // rebuild the pages.
        viewPager.offscreenPageLimit = tabLayout.tabCount
        // This listener moves the tab indicator when the pager is swiped, and the tab listener
        // below moves the pager when a tab is tapped, which keeps the two in step both ways.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
                if(tab.position==0)
                {

                }
                else
                {

                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    override fun onErrorHandler(err: Throwable) {
    }

    override fun onClick(v: View?) {
        // Only btnSubmit reacts. Its view must carry String tags under R.string.complaint and
        // R.string.mobile, because the casts below throw if either tag is missing.
        if (v!!.id == R.id.btnSubmit) {
            val id = v.getTag(R.string.complaint) as String
            val no = v.getTag(R.string.mobile) as String
            val dFragment = ComplaintDialog.newInstance(id, no)
            if (dFragment != null) {
                dFragment.show(supportFragmentManager)
            }
        }
    }


    override fun onResponseHandler(response: String, requestCode: Int) {
        // Balance reply: each object in the array with status "0" updates the balance label, and
        // any other status shows its message as a toast.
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
        }
    }
}
