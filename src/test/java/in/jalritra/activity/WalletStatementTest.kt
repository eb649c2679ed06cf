/*
 * Seeds RT1002's ledger with one entry two months back, a 500 top-up and ten recharges today, plus
 * one credit for another member. It then drives RechargeHistoryAct through its date search and its
 * end-of-list paging. Each wait polls until the asynchronous load settles. The assertions read
 * rows from the RecyclerView to check their order, their text and the running balances.
 */
package `in`.jalritra.activity

import `in`.jalritra.AppTest
import `in`.jalritra.R
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import stubs.server.LedgerEntry
import stubs.server.State
import stubs.server.fmt
import java.math.BigDecimal

class WalletStatementTest : AppTest() {

    @Test
    fun ledgerBetweenTwoDatesPagedOnScroll() {
        val rt = State.member("RT1002")!!
        val old = LedgerEntry("TX9", "RT1002", monthsAgo(2), BigDecimal.ZERO, BigDecimal("300"), BigDecimal("5000.00"), "Opening top-up")
        State.ledger.add(old)
        // A row for another member, which must never appear in RT1002's statement; if it did,
        // every row count below would be one too high.
        State.credit(State.member("DT1001")!!, BigDecimal("1"), "not RT1002's")
        State.credit(rt, BigDecimal("500"), "Top-up transfer from DT1001")
        // The amounts 10, 20 … 100 add up to 550, so the balance goes from 5000 to 5500 after the
        // top-up and ends at 4950. With the top-up, today has 11 rows, one more than the 10 that
        // the first page shows.
        for (i in 1..10) recharge("RT1002", "${10 * i}", "1", "98123456${10 + i}")
        signIn()
        val a = Robolectric.buildActivity(RechargeHistoryAct::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil("today's statement") { rv.text(0, R.id.tv_txn_amount) != "" }
        // newest first: the last recharge, 100 from 5050 -> 4950
        val ids = listOf(R.id.tv_txn_amount, R.id.tv_prev_balance, R.id.tv_wallet_bal, R.id.tv_txn_narration, R.id.tv_status)
        assertEquals(listOf("Rs. 100.0 Rs.", "Prev Balance : 5050.0Rs.", "Wallet Balance : 4950.0 Rs.", "Detail : Recharge of 9812345620", "Status : Success"),
            ids.map { rv.text(0, it) })
        // with no from date nothing can be sent: the loading row goes again, and the next search pages on
        val from = a.text(R.id.tv_date_from)
        a.findViewById<TextView>(R.id.tv_date_from).text = ""
        // Scrolling to the last row asks for the next page, but with no from date that request is
        // refused with the toast, so no row is added.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        assertEquals(context.getString(R.string.empty_from_date_error_message), waitForToast())
        assertEquals(10, rv.adapter!!.itemCount)
        a.findViewById<TextView>(R.id.tv_date_from).text = from
        a.findViewById<View>(R.id.tv_search).performClick()
        waitUntil("the first page again") { rv.adapter!!.itemCount == 10 && !a.isLoading }
        // the 11th of today's rows (the top-up) comes on the second page, fetched at the end of the list
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        waitUntil("the second page") { rv.adapter!!.itemCount == 11 && !a.isLoading }
        rv.scrollToPosition(10)
        // Scrolling to the 11th row asks for a third page, which brings nothing, so the count must
        // stay at 11.
        waitUntil("the empty third page") { rv.adapter!!.itemCount == 11 && a.isLoading && rv.text(10, R.id.tv_txn_amount) != "" }
        assertEquals(listOf("+ Rs. 500.0 Rs.", "Prev Balance : 5000.0Rs.", "Wallet Balance : 5500.0 Rs.", "Detail : Top-up transfer from DT1001"),
            ids.take(4).map { rv.text(10, it) })

        // a range ending before today: only the old entry
        val day = fmt(monthsAgo(2), "MM-dd-yyyy")
        a.findViewById<TextView>(R.id.tv_date_from).text = day // as the date pickers set them
        a.findViewById<TextView>(R.id.tv_date_to).text = day
        a.findViewById<View>(R.id.tv_search).performClick()
        // The range covers only the day two months back, so the seeded TX9 entry is the only row,
        // and its TxnId shows it is not one of today's rows.
        waitUntil("the old entry") { rv.adapter!!.itemCount == 1 && a.isLoading && rv.text(0, R.id.tv_txn_narration) == "Detail : Opening top-up" }
        assertEquals("TxnId : TX9", rv.text(0, R.id.tv_txn_id))
        // a range with nothing in it
        a.findViewById<TextView>(R.id.tv_date_to).text = fmt(monthsAgo(3), "MM-dd-yyyy")
        a.findViewById<TextView>(R.id.tv_date_from).text = fmt(monthsAgo(3), "MM-dd-yyyy")
        a.findViewById<View>(R.id.tv_search).performClick()
        waitUntil("no data") { a.findViewById<View>(R.id.tv_no_data).visibility == View.VISIBLE }
    }
}
