/*
 * Supplies the complaints pager with RaiseComplaintFragment pages, creating a new instance for
 * each position with 0 or 1 as its argument. The page count stays 0 until setCount is called.
 */
package `in`.jalritra.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import `in`.jalritra.fragments.RaiseComplaintFragment

class ComplaintsPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

    private var tabCount: Int = 0

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return RaiseComplaintFragment.newInstance(0)
            1 -> return RaiseComplaintFragment.newInstance(1)
}
        // Any position other than 0 or 1 falls back to argument 0.
        return RaiseComplaintFragment.newInstance(0)
    }

    override fun getCount(): Int {
        return tabCount
    }

    internal fun setCount(count: Int) {
        tabCount = count
    }
}
