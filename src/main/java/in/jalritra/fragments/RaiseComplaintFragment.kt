/*
 * Hosts a five-tab complaint screen. onViewCreated builds a ViewPager backed by
 * TransactionHistoryPagerAdapter and a TabLayout, and listeners in both directions keep the
 * selected tab and the current page in step. setUserVisibleHint tracks visibility in three flags.
 * onClick opens a ComplaintDialog using a transaction id and mobile number read from tags on the
 * clicked view.
 */
package `in`.jalritra.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import `in`.jalritra.R
import `in`.jalritra.adapter.TransactionHistoryPagerAdapter
import `in`.jalritra.dialog.ComplaintDialog

private const val ARG_PARAM1 = "param1"

/**
 * A simple [Fragment] subclass.
 * Use the [RaiseComplaintFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class RaiseComplaintFragment : Fragment(), View.OnClickListener {
    private var param1: Int = 0
    private lateinit var mView: View
    private lateinit var transactionPagerAdapter: TransactionHistoryPagerAdapter
    private var fragmentResume: Boolean=false
    private var fragmentVisible: Boolean=false
    private var fragmentOnCreated: Boolean=false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_raise_complaint, container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
       super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so mView is assigned before setUpPagerAdapter looks up the tab
        // and pager views.
        setUpPagerAdapter()

    }
    /**
     * Three cases. Visible while resumed sets fragmentResume. Visible before resume sets
     * fragmentVisible. Hidden after either clears both flags but leaves fragmentOnCreated true.
     * Example: shown before onResume and later hidden ends with only fragmentOnCreated true.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed) {
            fragmentResume = true
            fragmentVisible = false
            fragmentOnCreated = true

        } else if (isVisibleToUser) {
            fragmentResume = false
            fragmentVisible = true
            fragmentOnCreated = true
        } else if (!isVisibleToUser && fragmentOnCreated) {
            fragmentVisible = false
            fragmentResume = false
        }
    }
    private fun setUpPagerAdapter() {

        val tab=mView.findViewById<TabLayout>(R.id.tabLayout)
        transactionPagerAdapter = TransactionHistoryPagerAdapter(childFragmentManager,"MainActivity")
        // Page count is fixed at 5 to match the five tabs added below, so tab positions 0 to 4 map
        // to pages by index.
        transactionPagerAdapter.setCount(5)
        var vp=mView.findViewById<ViewPager>(R.id.viewPager)
        vp.adapter = transactionPagerAdapter

        tab.addTab(tab.newTab().setText("MOBILE"))
        tab.addTab(tab.newTab().setText("MOBILE BILL"))
        tab.addTab(tab.newTab().setText("DTH"))
        tab.addTab(tab.newTab().setText("DATACARD"))
        tab.addTab(tab.newTab().setText("UTILITY BILL"))

        // tabCount is 5 here, so all five pages stay alive offscreen instead of being destroyed
        // when swiped away.
        vp.offscreenPageLimit=tab.tabCount
        // Pager swipes update the selected tab, and the tab listener below does the reverse by
        // moving the pager to the tab's position.
        vp.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tab))
        tab.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabSelected(selectedTab: TabLayout.Tab) {
                // Looks the pager up again from mView rather than using the outer vp.
                var vp=mView.findViewById<ViewPager>(R.id.viewPager)
                vp.currentItem = selectedTab.position

                when(selectedTab.position){
                    0 -> {

                    }
                    1 -> {}
                    2 -> {}
                    3 -> {}
                    4 -> {}

                }
            }
            override fun onTabUnselected(selectedTab: TabLayout.Tab?) {

            }

            override fun onTabReselected(selectedTab: TabLayout.Tab?) {
            }
        })
    }
    override fun onClick(v: View?) {

        // The !! throws NullPointerException if a null view is passed.
        when (v!!.id) {

            R.id.tv_comaplain -> {
                // Both tags must be Strings set on the view under these resource keys; a missing
                // or non-String tag makes the cast throw.
                val txnId = v.getTag(R.string.complaint) as String
                val mobile=v.getTag(R.string.mobile) as String
                val transactionDetailDialog = ComplaintDialog.newInstance(txnId,mobile)
                // The dialog is shown in the child fragment manager only when newInstance returned
                // a non-null instance.
                if (transactionDetailDialog != null) {
                    transactionDetailDialog.show(childFragmentManager)
                }
            }

        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment RaiseComplaintFragment.
         */
        @JvmStatic
        fun newInstance(param1: Int) =
            RaiseComplaintFragment().apply {
                // Stores param1 under ARG_PARAM1 so onCreate can restore it after recreation.
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)

                }
            }
    }
}
