/*
 * Drives the top-up screens against the stub server. TopUpRequestActivity is filled through its
 * spinners and text fields and then submitted; each result is read from the toast it shows and
 * from the request the stub stored in TopupMethods.fundRequests. The history and bank-detail
 * screens are checked through the rows their RecyclerViews lay out. Those rows appear
 * asynchronously, so every check waits first. Replies that lack their data must end in the
 * request-failed toast.
 */
package `in`.jalritra.activity

import `in`.jalritra.AppTest
import `in`.jalritra.R
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import stubs.server.FundRequest
import stubs.server.TopupMethods
import stubs.server.fmt
import stubs.server.str
import java.math.BigDecimal
import java.util.Date

class TopupRequestTest : AppTest() {

    private fun open(): TopUpRequestActivity {
        // The spinners have no adapter until the bank lists arrive, so callers get the activity
        // only once both can be selected from.
        val a = Robolectric.buildActivity(TopUpRequestActivity::class.java).setup().get()
        waitUntil("the bank lists") {
            a.findViewById<Spinner>(R.id.from_bank_spinner).adapter != null &&
                a.findViewById<Spinner>(R.id.to_bank_spinner).adapter != null
        }
        return a
    }

    private fun TopUpRequestActivity.fill(amount: String, remark: String, reference: String = "") {
        findViewById<EditText>(R.id.et_fund_amount).setText(amount)
        // Months are zero-based here, so 2024, 2, 5 is 5 March 2024, which the stored request
        // carries as "5/3/2024".
        onDateSet(null, 2024, 2, 5) // as the date picker reports a pick
        findViewById<EditText>(R.id.et_remark).setText(remark)
        findViewById<EditText>(R.id.et_reference_no).setText(reference)
    }

    private fun TopUpRequestActivity.select(spinner: Int, pos: Int) {
        findViewById<Spinner>(spinner).setSelection(pos)
        // Waiting for the spinner to report the position lets reactions to the change, such as the
        // cleared reference checked below, take place before the next step.
        waitUntil("selection") { findViewById<Spinner>(spinner).selectedItemPosition == pos }
    }

    private fun submit(a: TopUpRequestActivity): String {
        // Clearing earlier toasts makes the toast read afterwards belong to this click.
        ShadowToast.reset()
        a.findViewById<View>(R.id.tv_submit).performClick()
        return waitForToast()
    }

    @Test
    fun bankTopupRequestGoesToTheParentsBank() {
        signIn()
        val a = open()
        // The from-bank list holds four entries; position 3, picked later, is the Western
        // Co-operative Bank the stored request names.
        assertEquals(4, a.findViewById<Spinner>(R.id.from_bank_spinner).adapter.count)
        // Position 2 of the to-bank list is the parent's Union Trust Bank, selected below.
        assertEquals("Union Trust Bank", a.findViewById<Spinner>(R.id.to_bank_spinner).adapter.getItem(2).toString())
        a.select(R.id.payment_mode_spinner, 2) // Cheque
        a.findViewById<EditText>(R.id.et_reference_no).setText("CHQ1")
        a.select(R.id.payment_mode_spinner, 1) // Cash after all: the hidden reference is not kept for the request
        // Switching to Cash empties the reference field, so it must be typed again once a bank
        // mode is chosen.
        assertEquals("", a.findViewById<EditText>(R.id.et_reference_no).text.toString())
        a.select(R.id.payment_mode_spinner, 2)
        a.select(R.id.from_bank_spinner, 3)
        a.select(R.id.to_bank_spinner, 2)
        a.fill("1500", "March stock")
        // Cheque is selected again but its reference was cleared, so validation stops the submit
        // and nothing reaches the stub.
        assertEquals("Reference No. can't be blank", submit(a)) // a bank mode needs the reference
        assertTrue(TopupMethods.fundRequests.isEmpty())
        a.findViewById<EditText>(R.id.et_reference_no).setText("CHQ445566")
        // The amount 1500 comes back with two decimals, and the FR number is matched loosely
        // because the stub assigns it.
        assertTrue(submit(a).matches(Regex("Top-up request FR\\d+ of Rs. 1500.00 submitted")))
        assertTrue(a.isFinishing)
        val r = TopupMethods.fundRequests.single()
        // The member is the signed-in retailer RT1002, and the cheque date is the one set in fill,
        // written day/month/year.
        assertEquals(listOf("RT1002", "Cheque", "Western Co-operative Bank", "Union Trust Bank", "CHQ445566", "5/3/2024", "March stock"),
            listOf(r.memberId, r.paymentMode, r.fromBank, r.toBank, r.reference, r.chequeDate, r.remark))
        assertEquals(BigDecimal("1500"), r.amount)
    }

    @Test
    fun cashOnlyWhenTheParentHasNoBankAndCashNeedsNoBank() {
        signIn()
        // Dropping every bank account of DT1001, the parent here, leaves no parent bank, so Cash
        // is the only mode the screen can offer.
        TopupMethods.bankAccounts.removeIf { it.str("MemberID") == "DT1001" }
        val a = open()
        val mode = a.findViewById<Spinner>(R.id.payment_mode_spinner)
        // Position 1 is Cash, the same position the first test selects for it.
        waitUntil("cash forced") { mode.selectedItemPosition == 1 }
        assertFalse(mode.isEnabled)
        assertEquals(View.GONE, a.findViewById<View>(R.id.to_bank_spinner).visibility)
        // An empty amount fails the zero check before any request is stored.
        a.fill("", "cash")
        assertEquals("Amount must be more than zero.", submit(a))
        a.fill("700", "cash at the office")
        assertTrue(submit(a).endsWith("of Rs. 700.00 submitted"))
        val r = TopupMethods.fundRequests.single()
        // A cash request stores empty bank and reference fields.
        assertEquals(listOf("Cash", "", "", ""), listOf(r.paymentMode, r.fromBank, r.toBank, r.reference))
    }

    @Test
    fun topupHistoryShowsTheMonthsRequests() {
        signIn()
        // Of the two requests, only FR1 belongs to the signed-in member; FR2 is DT1001's and must
        // be left out, so the list holds one row.
        val mine = FundRequest("FR1", "RT1002", Date(), BigDecimal("1500"), "Cash", "", "", "", "5/3/2024", "")
        TopupMethods.fundRequests += listOf(mine, FundRequest("FR2", "DT1001", Date(), BigDecimal("99"), "Cash", "", "", "", "", ""))
        val a = Robolectric.buildActivity(TopupHistoryActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rv_topup)
        // Rows are laid out after the reply arrives, and the text helper returns "" until then.
        waitUntil("the requests") { rv.text(0, R.id.tv_charges) != "" }
        assertEquals(1, rv.adapter!!.itemCount)
        assertEquals(listOf(fmt(Date(), "yyyy-MM-dd"), "1500.00"), listOf(rv.text(0, R.id.tv_date), rv.text(0, R.id.tv_charges)))
        assertEquals(fmt(Date(), "MMMM yyyy"), a.text(R.id.tv_date))
        // Going back one month asks for a month with no requests, which must show the no-data
        // view.
        a.findViewById<View>(R.id.iv_previous).performClick()
        waitUntil("an empty month") { a.findViewById<View>(R.id.tv_no_data).visibility == View.VISIBLE }
        assertEquals(fmt(monthsAgo(1), "MMMM yyyy"), a.text(R.id.tv_date))
    }

    @Test
    fun bankDetailsShowTheParentsAccountsUnderTheirLabels() {
        signIn()
        val a = Robolectric.buildActivity(BankDetailActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rv_bank_detail)
        // Row 1 is waited for so that both of the parent's accounts are laid out.
        waitUntil("the accounts") { rv.text(1, R.id.tv_bank_name) != "" }
        assertEquals(2, rv.adapter!!.itemCount)
        val ids = listOf(R.id.tv_account_title_no, R.id.tv_bank_name, R.id.tv_account_name, R.id.tv_account_no,
            R.id.tv_account_type, R.id.tv_ifsc_code, R.id.tv_branch_name, R.id.tv_bank_detail)
        // Row 0's title repeats its account number, and each value sits in its own label view.
        assertEquals(listOf("ACCOUNT NO: 501000123456", "City Savings Bank", "Kumar Distributors", "501000123456", "Current",
            "CSBK0000123", "Pune Camp", "Cash deposit or NEFT"), ids.map { rv.text(0, it) })
        assertEquals("Union Trust Bank", rv.text(1, R.id.tv_bank_name))

        signIn("DT1001") // no parent: the company's account
        val d = Robolectric.buildActivity(BankDetailActivity::class.java).setup().get()
        val drv = d.findViewById<RecyclerView>(R.id.rv_bank_detail)
        waitUntil("the company account") { drv.text(0, R.id.tv_bank_name) != "" }
        // Without a parent, exactly one account is listed: the company's.
        assertEquals(listOf(1, "Western Co-operative Bank"), listOf(drv.adapter!!.itemCount, drv.text(0, R.id.tv_bank_name)))
    }

    @Test
    fun historyAndBankRepliesMissingTheirDataAreReported() {
        signIn()
        // A status 0 object carries none of the expected data, and both screens must treat it as a
        // failure.
        for (m in listOf("fundrequesthistory", "getparentbankdetails")) server.on(m) { """{"status":"0"}""" }
        val failed = context.getString(R.string.request_failed)
        Robolectric.buildActivity(TopupHistoryActivity::class.java).setup()
        assertEquals(failed, waitForToast())
        // Clearing the history screen's toast makes the one read next the bank screen's own
        // failure toast.
        ShadowToast.reset()
        val bank = Robolectric.buildActivity(BankDetailActivity::class.java).setup().get()
        assertEquals(failed, waitForToast())
        // After the failure the bank screen also shows its empty view.
        assertEquals(View.VISIBLE, bank.findViewById<View>(R.id.tv_no_data).visibility)
    }
}
