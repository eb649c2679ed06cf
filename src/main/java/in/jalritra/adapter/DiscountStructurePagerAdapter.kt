/*
 * Supplies one fragment per pager tab, each built from a fixed pair of display label and service
 * id. Positions 0 to 4 map to fixed pairs, and any other position falls back to position 0's pair.
 * The page count comes only from setCount, so the owner must call it before the pager asks for
 * pages.
 */
package `in`.jalritra.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import `in`.jalritra.fragments.DiscountStructureFragment

class DiscountStructurePagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager) {
    private var tabCount = 0

    override fun getItem(position: Int):Fragment {
        when (position) {
            0 -> {
                return DiscountStructureFragment.newInstance("mobile", "1")
            }
            1 -> {
                return DiscountStructureFragment.newInstance("mobile bill", "2")
            }
            2 -> {
                return DiscountStructureFragment.newInstance("dth", "5")
            }
            3 -> {
                return DiscountStructureFragment.newInstance("datacard", "3")
            }

            4 -> {
                return DiscountStructureFragment.newInstance("utility biill", "6")
            }


            else -> return DiscountStructureFragment.newInstance("mobile", "1")
        }
    }

    override fun getCount(): Int {
        return tabCount
    }

    /**
     * The count starts at 0, so the pager shows no pages until this is called. A count above 5
     * adds pages that repeat position 0's fragment.
     */
    internal fun setCount(count: Int) {
        tabCount = count
    }
}
