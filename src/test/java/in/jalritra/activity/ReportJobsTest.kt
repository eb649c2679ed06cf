/*
 * Covers the account and report screens reached from MainActivity: change password, retailer
 * creation, recharge history with complaints, support, profile and the discount structure. A test
 * signs a stub member in and opens MainActivity through main. It then moves by drawer item, tab or
 * click, and next reads each new screen from the started-activity queue. History tests add Txn
 * records to State first and find the shown page through visibleHistory, which walks nested
 * fragment managers. Failure paths replace a server handler with server.on, or stop the server,
 * and expect request_failed. Tests that depend on late replies install an RxJavaPlugins error
 * handler and reset it afterwards.
 */
package `in`.jalritra.activity

import `in`.jalritra.AppTest
import `in`.jalritra.R
import `in`.jalritra.dialog.ComplaintDialog
import `in`.jalritra.fragments.TransactionHistoryFragment
import `in`.jalritra.util.AppConstant
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.State
import stubs.server.Txn
import java.math.BigDecimal
import java.util.Date
import java.util.concurrent.CountDownLatch

/** Account, complaint, support, profile and discount screens. */
class ReportJobsTest : AppTest() {

    /**
     * RT1002 is the default member. Retailer creation passes DT1001, the member the new retailer
     * is placed under.
     */
    private fun main(id: String = "RT1002"): MainActivity {
        signIn(id)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Picks a drawer entry and returns the screen it opens. */
    private fun <T : android.app.Activity> drawer(main: MainActivity, item: Int, type: Class<T>): T {
        // performIdentifierAction runs the same menu handler as tapping the drawer item, without
        // opening the drawer.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        return next(main, type)
    }

    /**
     * Sets the text of an EditText found by id on any activity.
     */
    private fun type(a: android.app.Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /** Submits a check and returns its toast. */
    private fun toastOf(click: View): String {
        // The reset comes before the click, so the toast returned is the one this click raised.
        ShadowToast.reset()
        click.performClick()
        return waitForToast()
    }

    private fun login(user: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, R.id.et_email, user)
        type(login, R.id.et_password, password)
        login.findViewById<View>(R.id.tv_server_login).performClick()
        // Login counts as answered once its progress bar is hidden again. That covers both
        // accepted and refused credentials.
        waitUntil("login reply") { login.progressBar.visibility == View.GONE }
        return login
    }

    /** Started activities are queued app-wide, so the queue is read to its end. */
    private fun loginOpensMain(user: String, password: String): Boolean {
        val login = login(user, password)
        // generateSequence stops at the first null from nextStartedActivity, and any stops at the
        // first match. A MainActivity anywhere in the queue therefore gives true.
        return generateSequence { shadowOf(login).nextStartedActivity }.any { it.component?.className == MainActivity::class.java.name }
    }

    @Test
    fun changePasswordSendsBackToLoginAndOnlyTheNewPasswordWorks() {
        val screen = drawer(main(), R.id.nav_change_password, ChangePasswordActivity::class.java)
        // "ret@123" is the RT1002 password before the change, as the refusal test below shows.
        type(screen, R.id.et_old_password, "ret@123")
        type(screen, R.id.et_new_password, "new@456")
        type(screen, R.id.et_confirm_password, "new@456")
        assertEquals("Password changed successfully, please log in again", toastOf(screen.findViewById(R.id.tv_change_password)))
        next(screen, LoginActivity::class.java)
        // The stored user id is emptied when the screen sends the user back to login.
        assertEquals("", pref(AppConstant.USER_ID))
        assertEquals("new@456", State.member("RT1002")!!.password)
        // The old password must no longer open MainActivity, and the new one must. The mobile
        // number is RT1002's.
        assertFalse(loginOpensMain("9876500002", "ret@123"))
        assertTrue(loginOpensMain("9876500002", "new@456"))
    }

    @Test
    fun changePasswordRefusesWrongOldOrDifferingNewPasswords() {
        val screen = drawer(main(), R.id.nav_change_password, ChangePasswordActivity::class.java)
        val submit = screen.findViewById<View>(R.id.tv_change_password)
        // Both faults are present at once. The mismatch check runs first, and the server checks
        // the old password only after the confirmation matches.
        type(screen, R.id.et_old_password, "wrong")
        type(screen, R.id.et_new_password, "new@456")
        type(screen, R.id.et_confirm_password, "new@789")
        assertEquals(screen.getString(R.string.no_match_pass_error_message), toastOf(submit))
        type(screen, R.id.et_confirm_password, "new@456")
        assertEquals("Old password is incorrect", toastOf(submit))
        assertFalse(screen.isFinishing)
        assertEquals("ret@123", State.member("RT1002")!!.password)
    }

    @Test
    fun createRetailerChecksInOrderThenCreatesALoginInTheDownline() {
        // DT1001 opens the drawer item here. The created member's parentId is checked against it
        // below.
        val screen = drawer(main("DT1001"), R.id.nav_create_retailer, CreateRetailerActivity::class.java)
        val states = screen.findViewById<Spinner>(R.id.state_spinner)
        // The state list comes from the server, so the spinner has no adapter until that reply
        // arrives.
        waitUntil("the state list") { states.adapter != null }
        val types = screen.findViewById<Spinner>(R.id.member_type_spinner)
        // The member type spinner offers only a placeholder and Retailer.
        assertEquals(listOf("Select Member Type", "Retailer"), (0 until types.count).map { types.getItemAtPosition(it).toString() })
        val submit = screen.findViewById<View>(R.id.tv_submit)
        fun select(spinner: Int, pos: Int) {
            screen.findViewById<Spinner>(spinner).setSelection(pos)
            // lets the spinner lay out and report its selection before the next step
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        }
        fun check(message: Int) = assertEquals(screen.getString(message), toastOf(submit))
        // Each check is followed by the fill that clears it. The toasts fix the order: name,
        // member type, package, firm, state, city, email, mobile, transaction password.
        check(R.string.name_error_message)
        type(screen, R.id.et_first_name, "Meena Patil")
        check(R.string.member_empty_message)
        select(R.id.member_type_spinner, 1)
        check(R.string.package_empty_message)
        select(R.id.packages_spinner, 1)
        check(R.string.firm_name_error_message)
        type(screen, R.id.et_firm_name, "Patil Telecom")
        check(R.string.state_error_message)
        select(R.id.state_spinner, 1)
        val cities = screen.findViewById<Spinner>(R.id.city_spinner)
        // A state pick can reach the server twice; the list is taken once it has stopped changing.
        var last: Any? = null
        var since = 0L
        // since is reset whenever the spinner gets a new adapter object. The list counts as
        // settled once it has three entries and has kept the same adapter for over a second.
        waitUntil("the city list") {
            if (cities.adapter !== last) { last = cities.adapter; since = System.currentTimeMillis() }
            cities.adapter?.count == 3 && System.currentTimeMillis() - since > 1000
        }
        assertEquals("Nagpur", cities.getItemAtPosition(2).toString())
        check(R.string.city_error_message)
        select(R.id.city_spinner, 2)
        check(R.string.email_error_message)
        type(screen, R.id.et_email, "meena@example.com")
        check(R.string.empty_email_error_message)
        type(screen, R.id.et_mobile, "9876500002")
        check(R.string.txn_pass_error_message)
        type(screen, R.id.et_txn_pass, "4321")
        // This mobile number already belongs to RT1002, so the stub refuses it even though every
        // local check passed.
        assertEquals("Mobile number already registered", toastOf(submit))
        type(screen, R.id.et_mobile, "9876543210")
        val message = toastOf(submit)
        assertTrue(screen.isFinishing)
        // The stub's member lookup accepts the new mobile number here. The login id it returns is
        // generated by the stub.
        val m = State.member("9876543210")!!
        assertEquals("Retailer created: login id ${m.id}, password ${m.password}", message)
        // The id starts with RT for a retailer. packageId "1" comes from the second package entry
        // picked earlier.
        assertEquals(listOf("DT1001", "RT", "1", "Patil Telecom"), listOf(m.parentId, m.id.take(2), m.packageId, m.firm))
        assertTrue(loginOpensMain("9876543210", m.password))
    }

    /**
     * Searches depth first for a TransactionHistoryFragment that is visible to the user and has a
     * view. It descends only into added, visible fragments, so it finds the page whether the page
     * is hosted directly or inside a tab.
     */
    private fun visibleHistory(fm: FragmentManager): TransactionHistoryFragment? = fm.fragments.asSequence().mapNotNull {
        if (it is TransactionHistoryFragment && it.userVisibleHint && it.view != null) it
        else if (it.isAdded && it.userVisibleHint) visibleHistory(it.childFragmentManager) else null
    }.firstOrNull()

    /** The row of the given transaction once the visible history page shows it alone. */
    private fun rowOf(fm: FragmentManager, txnId: String): View {
        lateinit var rv: RecyclerView
        // The row is accepted only when the visible page holds a single item and that child's id
        // text matches. A stale page or a list still loading keeps the wait going.
        waitUntil("the row of $txnId") {
            // While no visible history page or list exists, the wait returns false instead of
            // failing the test.
            rv = visibleHistory(fm)?.view?.findViewById(R.id.rv_trans_history) ?: return@waitUntil false
            rv.adapter?.itemCount == 1 && rv.childCount == 1 &&
                rv.getChildAt(0).findViewById<TextView>(R.id.tv_txn_id).text.toString() == "TxnId : $txnId"
        }
        return rv.getChildAt(0)
    }

    private fun seedTransactions() {
        // 86400000 ms is 24 hours, which puts TX900003 on the previous day's page.
        val yesterday = Date(System.currentTimeMillis() - 86400000L)
        // TX900001 is today's recharge of the first type, and the complaint tests raise on it.
        // TX900002 uses service type "5", which appears on another history tab. TX900003 is dated
        // yesterday.
        State.transactions.add(Txn("TX900001", "RT1002", Date(), "1", "1", "9812345678", BigDecimal("199"), "Success"))
        State.transactions.add(Txn("TX900002", "RT1002", Date(), "5", "7", "1234567890", BigDecimal("350"), "Success"))
        State.transactions.add(Txn("TX900003", "RT1002", yesterday, "1", "2", "9800011111", BigDecimal("49"), "Success"))
    }

    /** Raises a complaint from the row's icon and returns the server's toast. */
    private fun complain(host: androidx.fragment.app.FragmentActivity, row: View): String {
        row.findViewById<View>(R.id.iv_complaint).performClick()
        waitUntil("the complaint dialog") { host.supportFragmentManager.findFragmentByTag("CompliantReversalDialog")?.view != null }
        val dialog = host.supportFragmentManager.findFragmentByTag("CompliantReversalDialog") as ComplaintDialog
        // The dialog's prompt ends with the number of TX900001, which ties the dialog to the
        // tapped row.
        assertEquals(host.getString(R.string.do_you_want_to_register_a_complaint_for) + "9812345678",
            dialog.requireView().findViewById<TextView>(R.id.tv_no).text.toString())
        // Reason index 1 is the one stored as the dispute remark checked after the first
        // complaint.
        dialog.requireView().findViewById<Spinner>(R.id.reason_spinner).setSelection(1)
        return toastOf(dialog.requireView().findViewById(R.id.tv_send))
    }

    private fun assertRaisedOnceThenRefused(host: androidx.fragment.app.FragmentActivity, fm: FragmentManager) {
        val row = rowOf(fm, "TX900001")
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.iv_complaint).visibility)
        assertEquals("Complaint registered for transaction TX900001", complain(host, row))
        val txn = State.transactions.first { it.transId == "TX900001" }
        assertEquals(listOf("Requested", "Wrong Operator Recharge"), listOf(txn.disputeStatus, txn.disputeRemark))
        // The same row is used again without reloading. The stub refuses a second complaint on a
        // transaction that already has one.
        assertEquals("A complaint is already registered for this transaction", complain(host, row))
        // The day before holds its own recharge; back to today the row shows the complaint, not the icon.
        val page = visibleHistory(fm)!!.requireView()
        // Going back a day and then forward reloads today's rows. The reloaded row must reflect
        // the stored dispute.
        page.findViewById<View>(R.id.iv_previous).performClick()
        rowOf(fm, "TX900003")
        page.findViewById<View>(R.id.iv_next).performClick()
        // The next arrow is hidden on today's page, so paging stops at the current day.
        assertEquals(View.GONE, page.findViewById<View>(R.id.iv_next).visibility)
        val again = rowOf(fm, "TX900001")
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.iv_alert).visibility)
        assertEquals(View.GONE, again.findViewById<View>(R.id.iv_complaint).visibility)
    }

    @Test
    fun rechargeHistoryFromReportsShowsTheDaysRowsAndTakesOneComplaint() {
        seedTransactions()
        val main = main()
        // Tab 1 of MainActivity holds the Reports entries.
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        waitUntil("the Reports tab") { main.findViewById<View>(R.id.tv_transaction_history) != null }
        main.findViewById<View>(R.id.tv_transaction_history).performClick()
        val history = next(main, TransactionHistoryActivity::class.java)
        assertRaisedOnceThenRefused(history, history.supportFragmentManager)
        // The third tab of the history screen lists the type "5" transaction on its own.
        history.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        rowOf(history.supportFragmentManager, "TX900002")
    }

    @Test
    fun complaintsTabShowsTheDaysRowsAndTakesOneComplaint() {
        seedTransactions()
        val main = main()
        // Tab 2 of MainActivity hosts the history page directly, so the complaint is raised with
        // MainActivity as the dialog host.
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        assertRaisedOnceThenRefused(main, main.supportFragmentManager)
    }

    @Test
    fun scrolledRowsShowOnlyTheirOwnStatusIcons() {
        // Thirty rows TX900010 to TX900039: ten Success (10 to 19), then twenty Failed. That is
        // enough for scrolling to recycle row views.
        for (i in 10..39) State.transactions.add(Txn("TX9000$i", "RT1002", Date(), "1", "1", "98000000$i", BigDecimal("10"), if (i < 20) "Success" else "Failed"))
        val main = main()
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        lateinit var rv: RecyclerView
        waitUntil("the rows") { rv = visibleHistory(main.supportFragmentManager)?.view?.findViewById(R.id.rv_trans_history) ?: return@waitUntil false; rv.childCount > 0 }
        // Each row left on screen after the scroll must show the complaint icon for Success and
        // hide it for Failed. A recycled view keeping an earlier row's icon state would fail this
        // check.
        repeat(20) { rv.scrollBy(0, 200) }
        for (i in 0 until rv.childCount) with(rv.getChildAt(i)) {
            val failed = findViewById<TextView>(R.id.tv_status).text.toString() == "Status : Failed"
            assertEquals(if (failed) View.GONE else View.VISIBLE, findViewById<View>(R.id.iv_complaint).visibility)
        }
    }

    @Test
    fun complaintClosedBeforeItsReplyIgnoresItAndAFailedOneSaysSo() {
        seedTransactions()
        val main = main()
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        val row = rowOf(main.supportFragmentManager, "TX900001")
        // The latch holds the stub's RaiseDispute reply until the dialog has been closed.
        val gate = CountDownLatch(1)
        server.on("RaiseDispute") { gate.await(); "[{\"status\":\"0\",\"message\":\"late\"}]" }
        val errors = ArrayList<Throwable>()
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            row.findViewById<View>(R.id.iv_complaint).performClick()
            waitUntil("the complaint dialog") { main.supportFragmentManager.findFragmentByTag("CompliantReversalDialog")?.view != null }
            val dialog = main.supportFragmentManager.findFragmentByTag("CompliantReversalDialog")!!.requireView()
            dialog.findViewById<View>(R.id.tv_send).performClick()
            // The close happens while the request is still blocked, so its reply arrives after the
            // dialog has gone.
            dialog.findViewById<View>(R.id.iv_close).performClick()
            waitUntil("the dialog closed") { main.supportFragmentManager.findFragmentByTag("CompliantReversalDialog") == null }
            ShadowToast.reset()
            gate.countDown()
            // Releasing the latch, sleeping and idling the looper lets the late reply be
            // delivered. It must raise neither a toast nor an Rx error.
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf(null, null), listOf(ShadowToast.getLatestToast(), errors.firstOrNull()))
        } finally {
            // The error handler is reset in finally, so later tests get the default handler even
            // if an assertion fails.
            RxJavaPlugins.reset()
        }
        // With the server stopped, a fresh complaint on the same row must end in request_failed.
        server.stop()
        assertEquals(main.getString(R.string.request_failed), complain(main, row))
    }

    @Test
    fun supportShowsContactsAndHandsOnMailAndDial() {
        val main = main()
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)!!.select()
        // The contact texts come from the server, so the wait checks for the care number instead
        // of the view alone.
        waitUntil("the company details") { main.findViewById<TextView>(R.id.tv_customer_care_no)?.text?.contains("1800000000") == true }
        val email = main.findViewById<TextView>(R.id.tv_email)
        assertEquals("Simply write to us on support@example.com", email.text.toString())
        // The loaded mail address is stored in preferences, which the offline test below relies
        // on.
        assertEquals("support@example.com", pref(AppConstant.SUPPORT_MAIL))
        email.performClick()
        val chooser = shadowOf(main).nextStartedActivity
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The mail tap starts a chooser that wraps a send intent holding the support address.
        assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_SEND), listOf(chooser.action, mail.action))
        assertEquals(listOf("support@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(listOf("ghi"), mail.getStringArrayExtra(Intent.EXTRA_CC)?.toList())
        main.findViewById<View>(R.id.tv_customer_care_no).performClick()
        val dial = shadowOf(main).nextStartedActivity
        // The care number tap starts a dial intent rather than a call.
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:1800000000"), listOf(dial.action, dial.dataString))
    }

    @Test
    fun supportOfflineUsesTheDetailsCachedOnAnEarlierVisit() {
        val main = main()
        // commit writes the cached values before the tab opens. With no active network, the tab
        // has only these values.
        context.getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE).edit().putString(AppConstant.SUPPORT_MAIL,
            "support@example.com").putString(AppConstant.CUSTOMER_CARE_NUMBER, "1800000000").commit()
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)!!.select()
        waitUntil("the support tab") { main.findViewById<View>(R.id.tv_email) != null }
        main.findViewById<View>(R.id.tv_email).performClick()
        val mail = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("support@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        main.findViewById<View>(R.id.tv_customer_care_no).performClick()
        assertEquals("tel:1800000000", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun leavingSupportWhileItsDetailsLoadNeitherCrashesNorBlocksTouches() {
        val errors = ArrayList<Throwable>()
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        val asked = CountDownLatch(1)
        // asked counts down once the request reaches the server. The 500 ms sleep keeps the reply
        // pending while the user leaves.
        server.on("GetCompanyDetails") { asked.countDown(); Thread.sleep(500); "[]" }
        val main = main()
        // The wait lets the home screen's own requests finish first, so the support request is the
        // only one in flight.
        waitUntil("the home screen's requests") { main.progressBar.visibility == View.GONE }
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)!!.select()
        waitUntil("the request") { asked.count == 0L }
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep is longer than the stub's delay, and the idles deliver the late reply after
        // the screen has been left.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        RxJavaPlugins.reset()
        assertEquals(listOf<Throwable>(), errors)
        // The window must carry no FLAG_NOT_TOUCHABLE after the late reply.
        assertEquals(0, main.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    @Test
    fun supportTellsOfABadReplyAndOfALostConnection() {
        // "{}" is a reply without the expected details. After the server stops, switching away and
        // back makes the tab request again.
        server.on("GetCompanyDetails") { "{}" }
        val tabs = main().findViewById<TabLayout>(R.id.tabLayout)
        tabs.getTabAt(3)!!.select()
        assertEquals(context.getString(R.string.request_failed), waitForToast())
        ShadowToast.reset()
        server.stop()
        tabs.getTabAt(0)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        tabs.getTabAt(3)!!.select()
        assertEquals(context.getString(R.string.request_failed), waitForToast())
    }

    @Test
    fun historyTellsOfAReplyThatIsNotJsonAndOfALostConnection() {
        signIn()
        // A plain-text body where JSON is expected must give the same failure toast as a lost
        // connection.
        server.on("gettransactionhistory") { "Service unavailable" }
        val history = Robolectric.buildActivity(TransactionHistoryActivity::class.java).setup().get()
        assertEquals(context.getString(R.string.request_failed), waitForToast())
        ShadowToast.reset()
        server.stop()
        // Moving to the previous day makes a fresh history request, this time to a stopped server.
        visibleHistory(history.supportFragmentManager)!!.requireView().findViewById<View>(R.id.iv_previous).performClick()
        assertEquals(context.getString(R.string.request_failed), waitForToast())
    }

    @Test
    fun profileUpdatePersists() {
        val main = main()
        // The profile screen opens from the navigation header. Its first name is filled from the
        // signed-in member.
        main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<View>(R.id.rl_nav_header).performClick()
        val profile = next(main, QRActivity::class.java)
        assertEquals("Rahul", profile.findViewById<EditText>(R.id.et_first_name).text.toString())
        type(profile, R.id.et_last_name, "Verma")
        type(profile, R.id.et_address, "9 Lake View, Pune")
        assertEquals("Profile updated successfully", toastOf(profile.findViewById(R.id.tv_update)))
        val m = State.member("RT1002")!!
        assertEquals(listOf("Verma", "9 Lake View, Pune"), listOf(m.lastName, m.address))
        // The update must reach both the stub member and the stored preferences.
        assertEquals(listOf("Verma", "9 Lake View, Pune"), listOf(pref(AppConstant.Last_Name), pref(AppConstant.ADDRESS)))
    }

    @Test
    fun discountStructureFollowsTheServiceTab() {
        val screen = drawer(main(), R.id.nav_discount_structure, DiscountStructureActivity::class.java)
        fun rows(): List<String> {
            lateinit var rv: RecyclerView
            waitUntil("discount rows") {
                // Only a tab page that is visible to the user and has a view is read, so rows from
                // the hidden tab are never counted.
                rv = screen.supportFragmentManager.fragments.firstOrNull { it.userVisibleHint && it.view != null }
                    ?.view?.findViewById(R.id.rv_discount_structure) ?: return@waitUntil false
                rv.childCount > 0
            }
            // Each row is read as the operator name and the discount text joined by a space.
            return (0 until rv.childCount).map { i -> rv.getChildAt(i).let {
                it.findViewById<TextView>(R.id.tv_operator_name).text.toString() + " " +
                    it.findViewById<TextView>(R.id.tv_discount_structure).text } }
        }
        assertEquals(listOf("Skyline Mobile 2.50 %", "Nova Telecom 3.00 %"), rows())
        // Tab 2 holds the DTH operators, so the same reader now returns the DTH rates.
        screen.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        assertEquals(listOf("StarView DTH 3.50 %", "OrbitTV DTH 3.25 %"), rows())
    }

    @Test
    fun createRetailerReportsALostConnection() {
        signIn("DT1001")
        // The server is stopped before the activity is built, so its first load fails.
        server.stop()
        Robolectric.buildActivity(CreateRetailerActivity::class.java).setup()
        assertEquals(context.getString(R.string.request_failed), waitForToast())
    }

    @Test
    fun discountStructureTellsOfALostConnection() {
        signIn()
        server.stop()
        Robolectric.buildActivity(DiscountStructureActivity::class.java).setup()
        assertEquals(context.getString(R.string.request_failed), waitForToast())
    }

    @Test
    fun discountStructureTellsOfAReplyWithoutStatus() {
        signIn()
        // A reply without a status field must produce the same failure toast as a lost connection.
        server.on("GetDiscountStructure") { "{}" }
        Robolectric.buildActivity(DiscountStructureActivity::class.java).setup()
        assertEquals(context.getString(R.string.request_failed), waitForToast())
    }
}
