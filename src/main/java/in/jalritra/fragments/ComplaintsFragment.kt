/*
 * Shows a two-page complaints screen in which a ViewPager and a TabLayout follow each other.
 * onCreateView inflates the layout and keeps its root in mView. onViewCreated then builds the
 * pager and the tabs, so mView is already set when they are looked up. A swipe moves the selected
 * tab through TabLayoutOnPageChangeListener, and a tap on a tab moves the pager through
 * onTabSelected. The screen sends no requests, so the base response and error handlers do nothing.
 */
package `in`.jalritra.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import `in`.jalritra.R
import `in`.jalritra.adapter.ComplaintsPagerAdapter

/**
 * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ComplaintsFragment : BaseFragment() {
    internal lateinit var complaintPagerAdapter: ComplaintsPagerAdapter

    override fun onErrorHandler(err: Throwable) {

    }

    override fun onResponseHandler(response: String, requestCode: Int) {

    }

    private var param1: String? = null
    private var param2: String? = null

    private lateinit var mView: View
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        mView = inflater.inflate(R.layout.fragment_complaints, container, false)

        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpPagerAdapter()
    }

    private fun setUpPagerAdapter() {
        // childFragmentManager is used because the pages are fragments nested inside this one.
        complaintPagerAdapter = ComplaintsPagerAdapter(childFragmentManager)
        // Two pages to match the two tabs added below, so tab position 0 maps to page 0 and
        // position 1 to page 1.
        complaintPagerAdapter.setCount(2)
        mView.findViewById<ViewPager>(R.id.complaintViewPager).adapter = complaintPagerAdapter

        // Tabs are appended in order, and that order fixes their positions, which must line up
        // with the adapter's pages.
        mView.findViewById<TabLayout>(R.id.tabLayout)
            .addTab(mView.findViewById<TabLayout>(R.id.tabLayout).newTab().setText("Raise Compaint"))
        mView.findViewById<TabLayout>(R.id.tabLayout)
            .addTab(
                mView.findViewById<TabLayout>(R.id.tabLayout).newTab().setText("Compaint Status"))
        // The limit equals the tab count, 2, so with two pages both stay alive and neither is
        // rebuilt when switching.
        mView.findViewById<ViewPager>(R.id.complaintViewPager).setOffscreenPageLimit(
            mView.findViewById<TabLayout>(R.id.tabLayout).getTabCount())
        mView.findViewById<ViewPager>(R.id.complaintViewPager).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                mView.findViewById<TabLayout>(R.id.tabLayout)))

        mView.findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Drives the pager from the tab; tab.position is used directly as the page index.
            override fun onTabSelected(tab: TabLayout.Tab) {

                mView.findViewById<ViewPager>(R.id.complaintViewPager).setCurrentItem(tab.position)

                when (tab.position) {
                    0 -> {
                    }
                    1 -> {
                    }

                }
            }
        })
    }

    /**
     * Strings go into the arguments Bundle, so they survive the fragment being recreated and are
     * read back in onCreate.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ComplaintsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
