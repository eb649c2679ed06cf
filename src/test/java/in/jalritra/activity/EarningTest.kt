/*
 * Tests the earnings screens: a month view with totals and one row per day, a day view listing
 * that day's recharges, paging back through months, a day fetch that fails, and row striping after
 * recycling. Each test signs in, seeds recharges on the stub server, builds the activity and then
 * polls with waitUntil, since replies are handled off the main thread.
 */
package `in`.jalritra.activity

import `in`.jalritra.AppTest
import `in`.jalritra.R
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import stubs.server.fmt

class EarningTest : AppTest() {

    @Test
    fun monthTotalsDaysAndADaysRecharges() {
        signIn()
        recharge("RT1002", "100", "1", "9812345678")
        recharge("RT1002", "200", "5", "301234567")
        recharge("RT1002", "400", "1", "9899999999", monthsAgo(1))
        recharge("DT1001", "50", "1", "9800000001") // another member's: not counted
        val earning = Robolectric.buildActivity(EarningActivity::class.java).setup().get()
        val rv = earning.findViewById<RecyclerView>(R.id.rv_earnings)
        // The list is filled only after the server's reply, so the test polls on the first row's
        // sales text.
        waitUntil("this month's earnings") { rv.text(0, R.id.tv_sales) != "" }
        assertEquals(fmt(monthsAgo(0), "MMMM yyyy"), earning.text(R.id.tv_date))
        assertEquals("Rs. 300.00", earning.text(R.id.tv_total_sale))
        assertEquals("Rs. 8.50", earning.text(R.id.tv_total_charges)) // 2.5% of 100 + 3% of 200
        val today = fmt(monthsAgo(0), "yyyy-MM-dd")
        // This month's two recharges fall on today and fold into one row: sales 100 + 200 =
        // 300.00, charges 2.50 + 6.00 = 8.50.
        assertEquals(listOf(today, "300.00", "8.50"), listOf(rv.text(0, R.id.tv_date), rv.text(0, R.id.tv_sales), rv.text(0, R.id.tv_charges)))

        // a day row opens that day's recharges
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rl_earn_item).performClick()
        val daily = next(earning, DailyEarningActivity::class.java)
        val drv = daily.findViewById<RecyclerView>(R.id.rv_daily_earnings)
        // Waiting for row 1's text as well as the count makes sure both rows are bound before
        // their text is read.
        waitUntil("the day's recharges") { drv.adapter?.itemCount == 2 && drv.text(1, R.id.tv_date) != "" }
        // The first recharge is row 0 and the second row 1; a day row puts the subscriber number
        // in the tv_date column, and its charge is that recharge's own share of the day's 8.50.
        assertEquals(listOf("9812345678", "100.00", "2.50"), listOf(drv.text(0, R.id.tv_date), drv.text(0, R.id.tv_sales), drv.text(0, R.id.tv_charges)))
        assertEquals(listOf("301234567", "200.00", "6.00"), listOf(drv.text(1, R.id.tv_date), drv.text(1, R.id.tv_sales), drv.text(1, R.id.tv_charges)))

        // previous month, then one with no recharges
        earning.findViewById<View>(R.id.iv_previous).performClick()
        waitUntil("last month's earnings") { earning.text(R.id.tv_total_sale) == "Rs. 400.00" }
        assertEquals(fmt(monthsAgo(1), "MMMM yyyy"), earning.text(R.id.tv_date))
        // Once the view has paged back from the current month, the forward arrow shows.
        assertEquals(View.VISIBLE, earning.findViewById<View>(R.id.iv_next).visibility)
        earning.findViewById<View>(R.id.iv_previous).performClick()
        waitUntil("an empty month") { earning.findViewById<View>(R.id.tv_no_data).visibility == View.VISIBLE }
        // An empty month shows the total as Rs. 0, without the two decimals that a month with
        // sales shows.
        assertEquals("Rs. 0", earning.text(R.id.tv_total_sale))
        assertEquals(0, rv.adapter!!.itemCount)
    }

    @Test
    fun aDayThatCannotBeFetchedIsReported() {
        signIn()
        // Stopping the server before the activity is built makes its day request fail.
        server.stop() // the connection is lost
        Robolectric.buildActivity(DailyEarningActivity::class.java, Intent(context, DailyEarningActivity::class.java)
            .putExtra("DATE", fmt(monthsAgo(0), "yyyy-MM-dd"))).setup()
        assertEquals(context.getString(R.string.request_failed), waitForToast())
    }

    @Test
    fun rowsKeepTheirStripeWhenScrolledBack() {
        signIn()
        // Thirty rows are more than the screen holds, so scrolling makes the list reuse row views.
        for (i in 10..39) recharge("RT1002", "10", "1", "98000000$i")
        val daily = Robolectric.buildActivity(DailyEarningActivity::class.java,
            Intent(context, DailyEarningActivity::class.java).putExtra("DATE", fmt(monthsAgo(0), "yyyy-MM-dd"))).setup().get()
        val rv = daily.findViewById<RecyclerView>(R.id.rv_daily_earnings)
        waitUntil("the day's recharges") { rv.childCount > 0 }
        repeat(20) { rv.scrollBy(0, 200) }
        repeat(20) { rv.scrollBy(0, -150) }
        for (i in 0 until rv.childCount) with(rv.getChildAt(i)) {
            // Odd adapter positions are white and even ones grey_200; the colour must follow the
            // position a reused view is bound to.
            val colour = if (rv.getChildAdapterPosition(this) % 2 == 1) R.color.white else R.color.grey_200
            assertEquals(context.getColor(colour), (findViewById<View>(R.id.rl_earn_item).background as ColorDrawable).color)
        }
    }
}
