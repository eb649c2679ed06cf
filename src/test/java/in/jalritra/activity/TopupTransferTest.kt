/*
 * Tests a distributor's fund transfer to its downline and the transfer history. The transfer
 * screen lists retailers, and a row's button opens the FundTransfer dialog; its submit toast is
 * checked along with the balances, ledger entries and recorded transfers in the stub's State and
 * TopupMethods. History tests seed transfers by posting straight to the stub server. They then
 * watch the RecyclerView grow page by page as it is scrolled, and check that two overlapping
 * replies both keep their rows.
 */
package `in`.jalritra.activity

import `in`.jalritra.AppTest
import `in`.jalritra.R
import `in`.jalritra.dialog.FundTransferDialog
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import stubs.server.State
import stubs.server.TopupMethods
import java.math.BigDecimal

class TopupTransferTest : AppTest() {

    /**
     * Reads the balance the stub holds, not the one the screen shows.
     */
    private fun balance(id: String) = State.member(id)!!.balance

    /** Opens the transfer dialog from the retailer row and submits it; the toast it shows. */
    private fun transfer(a: TopupTransferActivity, amount: String, txnPassword: String): String {
        val rv = a.findViewById<RecyclerView>(R.id.rv_retailers)
        waitUntil("the downline") { rv.text(0, R.id.tv_reatiler_name) != "" }
        // Only the first row is used; with DT1001 signed in, that row is RT1002.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_transfer).performClick()
        // The dialog's view exists only once the fragment tagged "FundTransfer" has been created,
        // so the fields are filled after this wait.
        waitUntil("the dialog") { a.supportFragmentManager.findFragmentByTag("FundTransfer")?.view != null }
        val v = a.supportFragmentManager.findFragmentByTag("FundTransfer")!!.requireView()
        v.findViewById<EditText>(R.id.et_amount).setText(amount)
        v.findViewById<EditText>(R.id.et_txn_pass).setText(txnPassword)
        v.findViewById<EditText>(R.id.et_remark).setText("stock for the week")
        // Clearing older toasts makes the returned text this submission's result, which lets one
        // test call this helper several times.
        ShadowToast.reset()
        v.findViewById<View>(R.id.tv_submit).performClick()
        return waitForToast()
    }

    @Test
    fun transferMovesTheAmountToTheRetailer() {
        signIn("DT1001")
        val a = Robolectric.buildActivity(TopupTransferActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rv_retailers)
        waitUntil("the downline") { rv.text(0, R.id.tv_retailer_balance) != "" }
        assertEquals(listOf("Name:- Rahul Sharma", "ID:- RT1002", "Mobile:- 9876500002", "Balance:- 5000.0", "Shop Name:- Sharma Mobile Shop"),
            listOf(R.id.tv_reatiler_name, R.id.tv_retailer_id, R.id.tv_retailer_mobile, R.id.tv_retailer_balance, R.id.tv_reatiler_shop).map { rv.text(0, it) })
        assertTrue(transfer(a, "750", "1234").matches(Regex("Rs. 750.00 transferred to Rahul Sharma \\(RT1002\\), transaction TX\\d+")))
        // 25000.00 minus 750 leaves 24250.00 with the distributor, and 5000.00 plus 750 gives the
        // retailer 5750.00.
        assertEquals(listOf(BigDecimal("24250.00"), BigDecimal("5750.00")), listOf(balance("DT1001"), balance("RT1002")))
        // The screen updates after the reply, so the new balances are waited for rather than read
        // at once.
        waitUntil("the new balances") { rv.text(0, R.id.tv_retailer_balance) == "Balance:- 5750.0" && a.text(R.id.tv_balance) == "Rs.24250.00" }
        // The ledger must hold exactly two entries: a debit and a credit that share one
        // transaction id.
        val (out, into) = State.ledger
        assertEquals(listOf("DT1001", "RT1002", out.transId), listOf(out.memberId, into.memberId, into.transId))
        assertEquals(listOf(BigDecimal("750"), BigDecimal("750")), listOf(out.debit, into.credit))
        assertEquals(1, TopupMethods.transfers.size)
    }

    @Test
    fun wrongTransactionPasswordOrShortBalanceMovesNothing() {
        signIn("DT1001")
        val a = Robolectric.buildActivity(TopupTransferActivity::class.java).setup().get()
        assertEquals("Invalid transaction password", transfer(a, "750", "9999"))
        // 25000.01 is 0.01 more than the distributor's 25000.00 balance.
        assertEquals("Insufficient balance", transfer(a, "25000.01", "1234"))
        // With the server stopped the request cannot connect, which must produce the
        // request-failed toast.
        server.stop()
        assertEquals(context.getString(R.string.request_failed), transfer(a, "750", "1234"))
        // None of the three attempts changed either balance.
        assertEquals(listOf(BigDecimal("25000.00"), BigDecimal("5000.00")), listOf(balance("DT1001"), balance("RT1002")))
        assertTrue(State.ledger.isEmpty() && TopupMethods.transfers.isEmpty())
    }

    @Test
    fun transferHistoryPagesUntilAnEmptyPage() {
        // Twelve transfers, of 101 to 112, are sent as DT1001 to RT1002 before the screen opens.
        for (i in 1..12) post("""{"MethodName":"transferfunddownline","UserID":"9876500001","Password":"dist@123",
            "ToMobileNumber":"9876500002","Amount":"${100 + i}","Narration":"lot $i","TransactionPassword":"1234","MemberId":"RT1002"}""")
        signIn("DT1001")
        val a = Robolectric.buildActivity(TopupTransferHistoryActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rv_topup_transfer_history)
        waitUntil("the first page") { rv.text(0, R.id.tv_trans_amount) != "" }
        // The first reply fills exactly one page.
        assertEquals(TopupMethods.PAGE_SIZE, rv.adapter!!.itemCount)
        // The newest transfer comes first: lot 12, for 112.
        assertEquals(listOf("Member ID: RT1002", "NAME : Rahul Sharma", "Amount : 112.0Rs.", "Narration : lot 12"),
            listOf(R.id.tv_trans_id, R.id.tv_trans_name, R.id.tv_trans_amount, R.id.tv_narration).map { rv.text(0, it) })
        // scrolling to the end asks for the next page, again until one comes back empty
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        // Scrolling to the last row asks for the next page; once it has arrived all twelve rows
        // are present.
        waitUntil("the second page") { rv.adapter!!.itemCount == 12 && !a.isLoading }
        rv.scrollToPosition(11)
        // paging stopped: the empty third page came back and took the loading row away
        waitUntil("the empty page") { rv.adapter!!.itemCount == 12 && a.isLoading && rv.text(11, R.id.tv_trans_amount) != "" }
        // The oldest transfer, lot 1 for 101, ends the list.
        assertEquals("Amount : 101.0Rs.", rv.text(11, R.id.tv_trans_amount))
        assertEquals("Narration : lot 1", rv.text(11, R.id.tv_narration))
    }

    @Test
    fun searchTappedBeforeTheFirstReplyDropsNoRow() {
        for (i in 1..3) post("""{"MethodName":"transferfunddownline","UserID":"9876500001","Password":"dist@123",
            "ToMobileNumber":"9876500002","Amount":"${100 + i}","Narration":"lot $i","TransactionPassword":"1234","MemberId":"RT1002"}""")
        val today = stubs.server.fmt(java.util.Date(), "MM-dd-yyyy")
        // The page is fetched ahead of time through the stub's own handler, so both later requests
        // can be answered with the same three rows.
        val page = post("""{"MethodName":"topuprequesthistory","UserID":"9876500001","Password":"dist@123",
            "FromDate":"$today","ToDate":"$today","NoOfRecords":"0"}""")
        val gate = java.util.concurrent.CountDownLatch(1)
        // The latch holds every reply until the search click has sent its request too.
        server.on("topuprequesthistory") { gate.await(); page } // both replies wait until both requests are out
        signIn("DT1001")
        val a = Robolectric.buildActivity(TopupTransferHistoryActivity::class.java).setup().get()
        a.findViewById<View>(R.id.tv_search).performClick()
        // Both requests are now outstanding, so their replies arrive back to back.
        gate.countDown()
        val rv = a.findViewById<RecyclerView>(R.id.rv_topup_transfer_history)
        // each reply's three rows stay whole: the second reply finds no loading row to take away
        waitUntil("both replies") { rv.adapter!!.itemCount == 6 }
        // Rows are newest first, so row 2 ends the first reply and holds lot 1.
        rv.scrollToPosition(2)
        waitUntil("the third row") { rv.text(2, R.id.tv_narration) != "" }
        assertEquals("Narration : lot 1", rv.text(2, R.id.tv_narration))
    }

    @Test
    fun aDownlineReplyMissingItsDataIsReported() {
        signIn("DT1001")
        // The downline call is answered without data, which must raise the request-failed toast.
        server.on("memberdownline") { """{"status":"0"}""" }
        Robolectric.buildActivity(TopupTransferActivity::class.java).setup()
        assertEquals(context.getString(R.string.request_failed), waitForToast())
    }
}
