/*
 * Builds operator-list pages for a pager from two service ids. When the first id is "1" or "3",
 * page 0 uses serviceId1 and every later page uses serviceId2. Otherwise every page uses
 * serviceId1. There are no pages until setCount is called.
 */
package `in`.jalritra.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import `in`.jalritra.fragments.OperatorFragment

class MobilePagerAdapter(fragmentManager: FragmentManager,private var serviceId1:String,private var serviceId2:String) :
    FragmentStatePagerAdapter(fragmentManager) {
    private var tabCount = 0

    override fun getItem(position: Int):Fragment {
        // The check compares string content, so "3" takes the two-id branch and "5" the single-id
        // one.
        if(serviceId1.equals("1") ||serviceId1.equals("3")) {
            when (position) {
                0 -> {
                    return OperatorFragment.newInstance(serviceId1)
                }
                else -> {
                    return OperatorFragment.newInstance(serviceId2)
                }
            }
        }else{
            return OperatorFragment.newInstance(serviceId1)
        }


    }

    override fun getCount(): Int {
        return tabCount
    }

    internal fun setCount(count: Int) {
        tabCount = count
    }
}
