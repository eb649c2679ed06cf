/*
 * Supplies the plan tabs to a pager. Each page is a new PlansFagment built from its tab index, and
 * the page count is whatever was last passed to setCount.
 */
package `in`.jalritra.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import `in`.jalritra.activity.PlansActivity
import `in`.jalritra.fragments.PlansFagment

class PlansPagerAdapter(fragmentManager: FragmentManager, ctx: PlansActivity) : FragmentStatePagerAdapter(fragmentManager) {
    /**
     * This starts at 0, so the pager shows no pages until setCount is called.
     */
    private var tabCount = 0

    override fun getItem(position: Int): Fragment {
        return PlansFagment.newInstance(position)
    }

    override fun getCount(): Int {
        return tabCount
    }

    internal fun setCount(count: Int) {
        tabCount = count
    }
}
