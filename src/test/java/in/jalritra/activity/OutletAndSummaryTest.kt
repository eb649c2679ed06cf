/*
 * Drives the outlet registration and cashout summary screens under Robolectric against the stub
 * server. Assertions cover toasts, view visibility, list rows and the stub's shared state. The
 * registration test goes from CashoutRequestActivity to CashoutRegistrationActivity through the
 * queue of started activities. It checks each refusal before the accepted OTP, then goes back to
 * the first screen and submits again. The summary tests record a transfer in MoneyTransferMethods
 * and State before the activity is built, because its first search fires during setup. They then
 * change the date range through onDateSet and search again.
 */
package `in`.jalritra.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import `in`.jalritra.AppTest
import `in`.jalritra.R
import kotlinx.android.synthetic.main.activity_cashout_registration.*
import kotlinx.android.synthetic.main.activity_cashout_summary.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.MoneyTransferMethods
import stubs.server.State
import java.math.BigDecimal
import java.util.Calendar

/** Outlet registration from the money transfer screen, and the cashout summary. */
class OutletAndSummaryTest : AppTest() {

    /**
     * Clearing the shadow toast record before the action means the returned text comes from this
     * action, not from a toast shown earlier on the same screen.
     */
    private fun toastOf(action: () -> Unit): String {
        ShadowToast.reset()
        action()
        return waitForToast()
    }

    @Test
    fun memberWithoutOutletIsSentToRegistrationAndRegistersByOtp() {
        // DT1001 has no outlet at this point, as the assertion after the wrong OTP confirms. So
        // the submit below leads to registration instead of opening the remitter.
        signIn("DT1001")
        val cashout = Robolectric.buildActivity(CashoutRequestActivity::class.java,
            Intent(context, CashoutRequestActivity::class.java)).setup().get()
        cashout.findViewById<TextView>(R.id.et_mobile).text = "9811100001"
        cashout.findViewById<View>(R.id.tv_submit).performClick()
        // The registration screen is started only after the stub replies, so the started-activity
        // queue is polled before next reads from it.
        waitUntil("registration") { shadowOf(cashout).peekNextStartedActivity() != null }
        val r = next(cashout, CashoutRegistrationActivity::class.java)

        r.et_mobile.setText("9876500001")
        // The first tap, with only a mobile number, asks for an OTP and shows the registration
        // block. The second tap has no OTP typed, so it stops at the empty OTP check.
        assertEquals("OTP sent to 9876500001", toastOf { r.tv_register.performClick() })
        assertEquals(View.VISIBLE, r.ll_register.visibility)
        assertEquals(context.getString(R.string.empty_otp_error_message), toastOf { r.tv_register.performClick() })
        r.et_otp.setText("000000")
        r.et_email.setText("dinesh@example.com")
        r.et_company.setText("Kumar Distributors")
        r.et_name.setText("Kumar Outlet")
        r.et_pan_number.setText("ABCDE1234F")
        r.et_pincode.setText("411001")
        r.et_address.setText("12 Market Road, Pune")
        // Every other field is filled first, so the OTP is the only check that fails. The wrong
        // OTP must leave the screen open and record no outlet for DT1001.
        assertEquals("Invalid OTP", toastOf { r.tv_register.performClick() })
        assertFalse(r.isFinishing || "DT1001" in MoneyTransferMethods.outlets)
        // The stub keeps each OTP it sends under a key made of a purpose and the member id, so the
        // test reads the one sent for DT1001.
        r.et_otp.setText(MoneyTransferMethods.otps["outlet:DT1001"])
        assertEquals("Outlet Kumar Distributors registered", toastOf { r.tv_register.performClick() })
        // A successful registration both finishes the screen and adds DT1001 to the stub's outlet
        // set. The two conditions are checked together.
        assertTrue(r.isFinishing && "DT1001" in MoneyTransferMethods.outlets)
        // Back on the money transfer screen the remitter now opens.
        assertEquals("Welcome Suresh Patil", toastOf { cashout.findViewById<View>(R.id.tv_submit).performClick() })
    }

    @Test
    fun summaryListsTransfersBetweenTheTwoDates() {
        signIn()
        // The transfer is made directly on the stub because the activity runs its first search
        // while being built. A transfer added later would be missed.
        val r = MoneyTransferMethods.remitters.first()
        MoneyTransferMethods.transfer(State.member("RT1002")!!, r, r.beneficiaries.first(), BigDecimal("750"), "IMPS")
        val id = State.transactions.single().transId
        val a = Robolectric.buildActivity(CashoutSummaryActivity::class.java,
            Intent(context, CashoutSummaryActivity::class.java)).setup().get()
        val rows = a.recycler_view
        // The first search runs itself, today to today.
        waitUntil("the transfer") { rows.findViewHolderForAdapterPosition(0) != null }
        fun cell(id: Int) = rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(id).text.toString()
        assertEquals(1, rows.adapter!!.itemCount)
        assertEquals("Vikram Joshi", cell(R.id.tv_4_1))
        assertEquals("750.0", cell(R.id.tv_2_2))
        assertEquals("10.0", cell(R.id.tv_3_1))
        // Worked example: 4240.0 is the 5000 wallet less the 750 transfer and the 10.0 shown
        // beside it.
        assertEquals("4240.0", cell(R.id.tv_3_2))
        // tv_8_2 shows the bare transaction id, and tv_8_1 shows the same id behind a UTR prefix.
        assertEquals(id, cell(R.id.tv_8_2))
        assertEquals(listOf("IMPS", "UTR$id"), listOf(cell(R.id.tv_5_1), cell(R.id.tv_8_1)))

        // From yesterday to today still holds it; to yesterday does not.
        val y = Calendar.getInstance().apply { add(Calendar.DATE, -1) }
        // Tapping the from-date field opens the picker under the tag "datepicker". onDateSet is
        // then called with that dialog, as a user pick would do.
        a.from_date.performClick()
        waitUntil("the picker") { a.supportFragmentManager.findFragmentByTag("datepicker") != null }
        a.onDateSet(a.supportFragmentManager.findFragmentByTag("datepicker") as DatePickerDialog,
            y.get(Calendar.YEAR), y.get(Calendar.MONTH), y.get(Calendar.DAY_OF_MONTH))
        a.tv_search.performClick()
        // The wait needs both one adapter item and a bound view holder, so the row from the new
        // search is really on screen.
        waitUntil("the transfer again") { rows.adapter!!.itemCount == 1 && rows.findViewHolderForAdapterPosition(0) != null }
        // This call passes no dialog. The range it leaves excludes today's transfer, which the
        // empty toast, the visible no-data view and the zero-item adapter all confirm.
        a.onDateSet(null, y.get(Calendar.YEAR), y.get(Calendar.MONTH), y.get(Calendar.DAY_OF_MONTH))
        assertEquals("No transfers found", toastOf { a.tv_search.performClick() })
        assertEquals(View.VISIBLE, a.tv_no_data.visibility)
        assertEquals(0, rows.adapter!!.itemCount)
    }

    @Test
    fun aSummaryReplyMissingItsDataIsReported() {
        signIn()
        // A reply that has a status but no data list must produce the generic request failure and
        // leave the list empty.
        server.on("cashoutsummary") { """{"status":"0"}""" }
        val a = Robolectric.buildActivity(CashoutSummaryActivity::class.java, Intent(context, CashoutSummaryActivity::class.java)).setup().get()
        assertEquals(context.getString(R.string.request_failed), waitForToast())
        assertEquals(0, a.recycler_view.adapter!!.itemCount)
    }
}
