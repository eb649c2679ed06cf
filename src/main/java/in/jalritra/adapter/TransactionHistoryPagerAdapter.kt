/*
 * Builds one TransactionHistoryFragment per pager tab from a category label, a numeric code string
 * and the from value given to the adapter. The pager shows no pages until setCount is called,
 * because the count starts at 0.
 */
package `in`.jalritra.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import `in`.jalritra.fragments.TransactionHistoryFragment

class TransactionHistoryPagerAdapter(fragmentManager: FragmentManager, private var from:
String) :
    FragmentStatePagerAdapter(fragmentManager) {

    private var tabCount = 0

    override fun getItem(position: Int): Fragment {
        // Positions 0 to 4 map to codes 1, 2, 5, 3 and 6; a new fragment is made on every call.
        when(position){
            0 -> return TransactionHistoryFragment.newInstance("mobile", "1",from)
            1 -> return TransactionHistoryFragment.newInstance("mobile bill", "2",from)
            2 -> return TransactionHistoryFragment.newInstance("dth", "5",from)
            3 -> return TransactionHistoryFragment.newInstance("datacard", "3",from)
            4 -> return TransactionHistoryFragment.newInstance("utility biill", "6",from)
            else -> {
                return TransactionHistoryFragment.newInstance("mobile", "1",from)
            }
        }
    }

    override fun getCount(): Int {
        return tabCount
    }

    /**
     * The value is not checked against the five positions getItem maps.
     */
    internal fun setCount(i: Int) {
        tabCount = i
    }
}
