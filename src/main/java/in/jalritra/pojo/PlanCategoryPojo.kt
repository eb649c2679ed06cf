/*
 * Groups a plan category name with its PlanDataPojo entries, held in a mutable ArrayList.
 */
package `in`.jalritra.pojo

import java.util.ArrayList

data class PlanCategoryPojo(val planCategory: String, val planData: ArrayList<PlanDataPojo>) {
}
