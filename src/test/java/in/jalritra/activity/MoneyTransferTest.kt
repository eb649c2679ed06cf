/*
 * Tests CashoutRequestActivity's money transfer flow against the stub server: remitter lookup and
 * registration with OTP, adding a beneficiary after a charged account check, paying one, deleting
 * one by OTP, refusals before and at the server, and the bank a Save needs. Helpers drive the
 * steps: open() signs in and waits for the balance, toastOf() isolates an action's toast, lookUp()
 * and submitOtp() work the form and OTP dialog, row() waits for a bound list row, and pickBank()
 * and confirm() cover the bank search and confirmation. Results are checked on screen and in the
 * server's records.
 */
package `in`.jalritra.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import `in`.jalritra.AppTest
import `in`.jalritra.R
import `in`.jalritra.dialog.MoneyTransferDilaog
import kotlinx.android.synthetic.main.activity_cashout_request.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.MoneyTransferMethods
import stubs.server.State
import java.math.BigDecimal

/** Money transfer from Home's tile, and outlet registration when the server answers status "2". */
class MoneyTransferTest : AppTest() {

    /**
     * Reads the stub server's remitter record; first() throws if no remitter has that mobile.
     */
    private fun remitter(mobile: String) = MoneyTransferMethods.remitters.first { it.mobile == mobile }
    /**
     * The member's balance on the server is a BigDecimal, and assertEquals compares its scale too,
     * so expected values are written with two decimals.
     */
    private fun balance(id: String = "RT1002") = State.member(id)!!.balance

    /** CashoutRequestActivity as HomeFragment starts it, its DMR balance shown. */
    private fun open(member: String = "RT1002"): CashoutRequestActivity {
        signIn(member)
        val a = Robolectric.buildActivity(CashoutRequestActivity::class.java,
            Intent(context, CashoutRequestActivity::class.java)).setup().get()
        // Polls until the balance reply has filled the text.
        waitUntil("the balance") { a.tv_balance.text.isNotEmpty() }
        return a
    }

    /** Clears shown toasts, runs the action and returns the next toast. */
    private fun toastOf(action: () -> Unit): String {
        // waitForToast only waits for some toast to exist, so without the reset it would return an
        // earlier one at once.
        ShadowToast.reset()
        action()
        return waitForToast()
    }

    private fun lookUp(a: CashoutRequestActivity, mobile: String) = toastOf {
        a.et_mobile.setText(mobile)
        // The same submit button looks up, saves a remitter, saves a beneficiary or transfers,
        // depending on the form's state.
        a.tv_submit.performClick()
    }

    /** Types the OTP into the latest OTP dialog and submits it. */
    private fun submitOtp(otp: String) = toastOf {
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.et_otp).setText(otp)
        // In this dialog the OTP is submitted through btn_cancel.
        d.findViewById<View>(R.id.btn_cancel).performClick()
    }

    private fun row(a: CashoutRequestActivity, pos: Int, id: Int): View {
        // Rows are bound only after the list reply and a layout pass, so the holder may be absent
        // at first.
        waitUntil("row $pos") { a.rv_beneficiary.findViewHolderForAdapterPosition(pos) != null }
        return a.rv_beneficiary.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById(id)
    }

    @Test
    fun newRemitterIsSavedAndVerifiedByOtp() {
        val a = open()
        assertEquals("5000.00", a.tv_balance.text.toString())
        assertEquals("Remitter not found, please register", lookUp(a, "9811100009"))
        // An unknown mobile switches the submit button to registering the remitter.
        assertEquals("Save Remitter", a.tv_submit.text.toString())
        a.et_first_name.setText("Kiran")
        a.et_last_name.setText("Rao")
        assertEquals("Remitter saved, OTP sent to 9811100009", toastOf { a.tv_submit.performClick() })
        // The stub server keeps OTPs by purpose and mobile, here under the key remitter: followed
        // by the mobile number.
        val otp = MoneyTransferMethods.otps["remitter:9811100009"]!!
        assertEquals("Invalid OTP", submitOtp("000000"))
        // A wrong OTP leaves the remitter unverified.
        assertFalse(remitter("9811100009").verified)
        // Looking up again sends a new OTP; that one verifies.
        assertEquals("OTP sent to 9811100009", lookUp(a, "9811100009"))
        assertFalse(MoneyTransferMethods.otps["remitter:9811100009"] == otp)
        assertEquals("Remitter verified", submitOtp(MoneyTransferMethods.otps["remitter:9811100009"]!!))
        assertTrue(remitter("9811100009").verified)
        assertEquals("Hi, Kiran Rao", a.tv_remitter_name.text.toString())
        // A newly verified remitter starts with the full 25000.00 monthly limit remaining.
        assertEquals("25000.00", a.tv_remaining.text.toString())
        assertEquals("Transfer", a.tv_submit.text.toString())
    }

    /** Picks the bank whose name starts with prefix the way the user does: search, then the suggestion. */
    private fun pickBank(a: CashoutRequestActivity, prefix: String) {
        a.et_search_bank.setText(prefix)
        // Waits until the search narrows the list to one suggestion; clicking it fills the IFSC,
        // which the next wait checks.
        waitUntil("the bank suggestion") { a.listView.adapter.count == 1 }
        a.listView.performItemClick(null, 0, 0)
        waitUntil("the IFSC") { a.et_ifsc.text.isNotEmpty() }
    }

    /** Taps Transfer and returns the confirmation dialog it shows. */
    private fun confirm(a: CashoutRequestActivity): MoneyTransferDilaog {
        a.tv_submit.performClick()
        // The confirmation is a dialog fragment tagged MoneyTransfer; waiting for it to resume
        // means its view exists.
        waitUntil("the confirmation") { (a.supportFragmentManager.findFragmentByTag("MoneyTransfer") as MoneyTransferDilaog?)?.isResumed == true }
        return a.supportFragmentManager.findFragmentByTag("MoneyTransfer") as MoneyTransferDilaog
    }

    @Test
    fun beneficiaryIsAddedVerifiedChosenAndPaid() {
        val a = open()
        assertEquals("Welcome Suresh Patil", lookUp(a, "9811100001"))
        assertEquals("23000.00", a.tv_remaining.text.toString())
        // Position 1 of the action spinner is the form for adding a beneficiary, whose submit
        // button reads Save.
        a.spinner_action.setSelection(1)
        waitUntil("the save form") { a.tv_submit.text == "Save" }
        a.et_account_number.setText("200011112222")
        pickBank(a, "Union")
        assertEquals("UTBK0000101", a.et_ifsc.text.toString())
        a.tv_verify.performClick()
        waitUntil("the charge question") { ShadowAlertDialog.getLatestAlertDialog() != null }
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        // The account check costs 3.00 and is only sent after the user accepts this charge.
        assertEquals("3.00 Rs. will be charged for verifying the account", shadowOf(ask).message.toString())
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the verified name") { a.tv_verify.text == "Verified" }
        assertEquals("Anita Desai", a.et_beneficeiary_name.text.toString())
        // 5000.00 less the 3.00 check charge.
        assertEquals(BigDecimal("4997.00"), balance())
        a.et_beneficiary_number.setText("9822200003")
        // Saving the beneficiary ends with the same welcome toast that a lookup shows.
        assertEquals("Welcome Suresh Patil", toastOf { a.tv_submit.performClick() })
        waitUntil("the new beneficiary") { a.rv_beneficiary.adapter!!.itemCount == 2 }
        // The new beneficiary is added after the remitter's existing one, at index 1.
        assertEquals("UTBK0000101", remitter("9811100001").beneficiaries[1].ifsc)

        a.spinner_action.setSelection(1) // the row's tap turns the form back to Transfer before filling it
        waitUntil("the save form") { a.tv_submit.text == "Save" }
        row(a, 1, R.id.tv_transfer).performClick()
        waitUntil("the chosen beneficiary") { a.tv_submit.text == "Transfer" && a.et_beneficeiary_name.text.toString() == "Anita Desai" }
        assertEquals("200011112222", a.et_account_number.text.toString())
        a.et_amount.setText("1000")
        a.et_confirm_amount.setText("1000")
        // The total adds a 1% charge: 1000 + 10 = 1010.00.
        waitUntil("the total") { a.et_total_pay_amount.text.toString() == "1010.00" }
        val dialog = confirm(a)
        // The dialog shows the amount as typed, without decimals.
        assertEquals("Amount:- 1000", dialog.mView.findViewById<TextView>(R.id.tv_amount).text.toString())
        dialog.mView.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil("the result") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.text_exit) != null }
        // single() fails unless exactly one transaction was recorded.
        val id = State.transactions.single().transId
        assertEquals("Rs 1000.00 sent to Anita Desai (A/c 200011112222), charge 10.00. Transaction ID $id",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_exit).text.toString())
        // 4997.00 less the 1000 sent and the 10.00 charge.
        assertEquals(BigDecimal("3987.00"), balance())
        // The remitter had 23000.00 left; the 1000 sent leaves 22000.00, with the charge not
        // counted against the limit.
        assertEquals(BigDecimal("22000.00"), remitter("9811100001").remaining)
        assertEquals(4, a.spinner_bank.adapter.count) // "Select Bank" and the three banks, once after two lookups
    }

    @Test
    fun beneficiaryIsDeletedByOtp() {
        val a = open()
        lookUp(a, "9811100001")
        // Tapping delete on a row asks the server for an OTP instead of deleting at once.
        assertEquals("OTP sent to 9811100001", toastOf { row(a, 0, R.id.iv_delete).performClick() })
        assertEquals("Invalid OTP", submitOtp("111111"))
        // With a wrong OTP the beneficiary stays.
        assertEquals(1, remitter("9811100001").beneficiaries.size)
        toastOf { row(a, 0, R.id.iv_delete).performClick() }
        // Delete OTPs are kept under delete:, the remitter's mobile and the account number.
        assertEquals("Beneficiary Vikram Joshi deleted", submitOtp(MoneyTransferMethods.otps["delete:9811100001:300022223333"]!!))
        assertTrue(remitter("9811100001").beneficiaries.isEmpty())
        val done = ShadowDialog.getLatestDialog()
        assertEquals("Beneficiary Deleted Successfully.", done.findViewById<TextView>(R.id.text_exit).text.toString())
        // After the result dialog is dismissed, the list empties.
        toastOf { done.findViewById<View>(R.id.btn_yes_exit_LL).performClick() }
        waitUntil("the emptied list") { a.rv_beneficiary.adapter!!.itemCount == 0 }
    }

    @Test
    fun transferRefusesEmptyFieldsDifferentAmountsAndTheSpentLimit() {
        val a = open()
        lookUp(a, "9811100001")
        // Submitting before any beneficiary is chosen fails on the empty account number.
        assertEquals(context.getString(R.string.empty_account_no_error_message), toastOf { a.tv_submit.performClick() })
        row(a, 0, R.id.tv_transfer).performClick()
        waitUntil("the chosen beneficiary") { a.et_beneficeiary_name.text.toString() == "Vikram Joshi" }
        a.et_amount.setText("500")
        a.et_confirm_amount.setText("600")
        assertEquals(context.getString(R.string.no_match_amount_error_message), toastOf { a.tv_submit.performClick() })
        // The total stays empty while the two amounts differ.
        assertEquals("", a.et_total_pay_amount.text.toString())
        // The remitter has 23000 left this month.
        a.et_amount.setText("24000")
        a.et_confirm_amount.setText("24000")
        // 24000 plus its 1% charge of 240 gives 24240.00.
        waitUntil("the total") { a.et_total_pay_amount.text.toString() == "24240.00" }
        val dialog = confirm(a)
        dialog.mView.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil("the refusal") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.text_exit) != null }
        assertEquals("Amount exceeds the remitter's remaining monthly limit of 23000.00",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_exit).text.toString())
        // The server's refusal leaves the balance and the transaction list untouched.
        assertEquals(BigDecimal("5000.00"), balance())
        assertTrue(State.transactions.isEmpty())
        server.stop()
        // With the server stopped, a second confirm on the same dialog reports request_failed in
        // the result dialog.
        dialog.mView.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil("the failure") { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_exit)?.text.toString() == context.getString(R.string.request_failed) }
    }

    @Test
    fun saveNeedsAPickedBankAndVerifySendsTheTypedBankAndBeneficiaryMobile() {
        val a = open()
        lookUp(a, "9811100001")
        a.spinner_action.setSelection(1)
        waitUntil("the save form") { a.tv_submit.text == "Save" }
        a.et_account_number.setText("200011112222")
        // Typing a full name in the search sets no bank id, so Save is refused with the empty-bank
        // message.
        a.et_search_bank.setText("Union Trust Bank") // typed whole, no suggestion picked
        a.et_ifsc.setText("UTBK0000101")
        a.et_beneficeiary_name.setText("Anita Desai")
        a.et_beneficiary_number.setText("9822200003")
        assertEquals(context.getString(R.string.empty_bank_error_message), toastOf { a.tv_submit.performClick() })
        var sent: com.google.gson.JsonObject? = null
        val verify = server.handler("verifyaccountbyifsc")!!
        // Wraps the stub server's handler to keep the request body, then answers as before.
        server.on("verifyaccountbyifsc") { sent = it; verify(it) }
        a.spinner_bank.setSelection(1) // the bank picked in the list instead
        // Picking position 1 in the spinner sets bankId to 1.
        waitUntil("the bank id") { a.bankId == "1" }
        a.tv_verify.performClick()
        waitUntil("the charge question") { ShadowAlertDialog.getLatestAlertDialog() != null }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the verified name") { a.tv_verify.text == "Verified" }
        // The request carries the bank name shown in the search box and the beneficiary mobile
        // typed above.
        assertEquals(listOf("Union Trust Bank", "9822200003"), listOf(sent!!["BankName"].asString, sent!!["BeneMobileNo"].asString))
    }
}
