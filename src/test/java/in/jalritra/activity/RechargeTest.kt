/*
 * Exercises the recharge flows from operator lists to payment. Operator lists open from a service
 * tile or straight from an OperatorActivity intent. Each pay screen goes through
 * MobileRechargeDilaog to the status dialog tagged CompliantReversalDialog. Plans, offers and DTH
 * subscriber info are covered too. The @Before hook signs in and refills the shared
 * AppConstant.circleList, since most tests here build screens without MainActivity. The helpers
 * chain together: payScreen finds an operator row through operators and rowText, confirm taps
 * through both dialogs, and assertPaid checks the status texts against the stub's last transaction
 * and the RT1002 wallet.
 */
package `in`.jalritra.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import `in`.jalritra.AppTest
import `in`.jalritra.R
import `in`.jalritra.dialog.MobileRechargeDilaog
import `in`.jalritra.fragments.OperatorFragment
import `in`.jalritra.pojo.CirclePojo
import `in`.jalritra.util.AppConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.State
import java.math.BigDecimal
import java.time.Duration

/** Operators, the pay screens through the confirmation and status dialogs, plans, offers, DTH info. */
class RechargeTest : AppTest() {

    @Before
    fun circles() {
        signIn()
        // MainActivity fills the shared circle list from GetCircles, a "Select Circle" entry first.
        AppConstant.circleList.clear()
        AppConstant.circleList.add(CirclePojo("0", "Select Circle", "0"))
        // Each seed object gives CircleID, CircleName and CircleCode in that order, matching the
        // CirclePojo constructor used for the placeholder.
        State.seed.getAsJsonArray("circles").map { it.asJsonObject }
            .forEach { AppConstant.circleList.add(CirclePojo(it["CircleID"].asString, it["CircleName"].asString, it["CircleCode"].asString)) }
    }

    /**
     * The currency prefix is joined to amounts to build expected texts, for example rs + "4801.00"
     * for the header after a 199 recharge.
     */
    private val rs get() = context.getString(R.string.Rs)
    /**
     * Wallet checks read RT1002 in the stub, the member whose balance the pay screens show in
     * their header.
     */
    private fun balance() = State.member("RT1002")!!.balance
    private fun <T : View> Activity.v(id: Int) = findViewById<T>(id)
    private fun Activity.type(id: Int, text: String) = v<EditText>(id).setText(text)

    /** The operator list of the service's page `param` in OperatorActivity, once loaded. */
    private fun operators(ops: OperatorActivity, param: String): RecyclerView {
        // Each service page of OperatorActivity is a separate OperatorFragment, told apart by its
        // param1 argument, such as "1" for mobile or "7" for electricity. first throws if no page
        // has that value.
        val frag = ops.supportFragmentManager.fragments.filterIsInstance<OperatorFragment>()
            .first { it.arguments!!.getString("param1") == param }
        val rv = frag.mView.findViewById<RecyclerView>(R.id.rv_operators)
        // Rows come from the stub's GetOperators reply, so the list is polled until it has
        // children before any row is read.
        waitUntil("operators") { rv.childCount > 0 }
        return rv
    }

    /**
     * This needs a bound view holder at that position, so it only works for rows already laid out.
     */
    private fun rowText(rv: RecyclerView, pos: Int, id: Int) =
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(id).text.toString()

    /** Opens the pay screen as OperatorActivity does when the named operator of the SERVICE is tapped. */
    private fun <T : Activity> payScreen(service: String, param: String, name: String, type: Class<T>): T {
        val ops = Robolectric.buildActivity(OperatorActivity::class.java,
            Intent(context, OperatorActivity::class.java).putExtra("SERVICE", service)).setup().get()
        val rv = operators(ops, param)
        // Finding the row by title keeps the test independent of the order in which the stub lists
        // operators. first throws if the name is missing.
        val pos = (0 until rv.adapter!!.itemCount).first { rowText(rv, it, R.id.tv_operator_title) == name }
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        return next(ops, type)
    }

    /** Confirms the open MobileRechargeDilaog and returns the status dialog's views' texts. */
    private fun confirm(screen: BaseActivity): List<String> {
        // The confirmation dialog attaches only after the tap has been processed, so its view is
        // polled before its confirm button is used.
        waitUntil("the confirmation") { screen.supportFragmentManager.findFragmentByTag("MobileRecharge")?.view != null }
        val dialog = screen.supportFragmentManager.findFragmentByTag("MobileRecharge") as MobileRechargeDilaog
        dialog.mView.findViewById<View>(R.id.tv_confirm).performClick()
        // The status dialog appears after the stub answers the confirm, so this second wait covers
        // the recharge request itself.
        waitUntil("the status") { screen.supportFragmentManager.findFragmentByTag("CompliantReversalDialog")?.view != null }
        val status = (screen.supportFragmentManager.findFragmentByTag("CompliantReversalDialog") as DialogFragment).view!!
        // The order of this list is the order assertPaid expects: the transaction id line, the
        // number, the amount, then the status.
        return listOf(R.id.tv_txn_id, R.id.tv_mobile_no, R.id.tv_amount, R.id.tv_recharge_status)
            .map { status.findViewById<TextView>(it).text.toString() }
    }

    /** Checks the last recorded recharge and the wallet after it, and the balance the header then shows. */
    private fun assertPaid(screen: BaseActivity, shown: List<String>, number: String, amount: String, left: String) {
        // The stub records every successful payment at the end of its transaction list, so the
        // newest one belongs to the confirm just made.
        val txn = State.transactions.last()
        assertEquals(listOf("Transaction id : ${txn.transId}", number, amount, "Success"), shown)
        // compareTo is used instead of equals because BigDecimal equals also compares scale: 199
        // and 199.00 compare to 0 but are not equal.
        assertEquals(listOf(number, 0), listOf(txn.number, txn.amount.compareTo(BigDecimal(amount))))
        assertEquals(BigDecimal(left), balance())
        // The header is checked only after a refresh tap, so this proves the refresh path fetches
        // the debited wallet, not a value kept from before.
        screen.v<View>(R.id.iv_refresh_balance).performClick()
        waitUntil("the new balance") { screen.v<TextView>(R.id.tv_balance).text.toString() == rs + left }
    }

    /** Taps the button after each fill and expects the toasts, in order. */
    private fun expectToasts(button: View, vararg steps: Pair<() -> Unit, String>) = steps.forEach { (fill, msg) ->
        fill()
        ShadowToast.reset()
        button.performClick()
        assertEquals(msg, waitForToast())
    }

    @Test
    fun serviceTileOpensOperatorGridAndOperatorOpensRecharge() {
        // MainActivity is built without extras and loads its service tiles itself. The tile is
        // matched by its visible name rather than its position.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tiles = main.v<RecyclerView>(R.id.rv_active_services)
        waitUntil("the tiles") { tiles.childCount > 0 }
        val mobile = (0 until tiles.adapter!!.itemCount).first { rowText(tiles, it, R.id.service_name) == "Mobile" }
        tiles.findViewHolderForAdapterPosition(mobile)!!.itemView.performClick()
        val ops = next(main, OperatorActivity::class.java)
        val rv = operators(ops, "1")
        // Only the two mobile-page operators are listed, in stub order. The second one is tapped,
        // and its name must reach the pay screen's header.
        assertEquals(listOf("Skyline Mobile", "Nova Telecom"), (0 until rv.adapter!!.itemCount).map { rowText(rv, it, R.id.tv_operator_title) })
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val screen = next(ops, MobileRechargeActivity::class.java)
        assertEquals("Nova Telecom", screen.v<TextView>(R.id.tv_operator_name).text.toString())
    }

    private fun electricityOperators() = Robolectric.buildActivity(OperatorActivity::class.java,
        Intent(context, OperatorActivity::class.java).putExtra("SERVICE", "ELECTRICITY")).setup().get()

    @Test
    fun typingInTheSearchBeforeUsableOperatorsDoesNotCrash() {
        // An empty operator array gives nothing to filter. The test passes only if setQuery
        // returns without throwing.
        server.on("GetOperators") { "[]" }
        electricityOperators().findViewById<SearchView>(R.id.et_search).setQuery("north", false)
    }

    @Test
    fun operatorListTellsOfABadReplyAndOfALostConnection() {
        // "{}" is an object where the stub normally sends a list. Stopping the server then gives a
        // connection failure. Both cases must end in the same request_failed toast.
        server.on("GetOperators") { "{}" }
        electricityOperators()
        assertEquals(context.getString(R.string.request_failed), waitForToast())
        ShadowToast.reset()
        server.stop()
        electricityOperators()
        assertEquals(context.getString(R.string.request_failed), waitForToast())
    }

    @Test
    fun searchableListFiltersAndOpensElectricityWhichFetchesTheBillAndPays() {
        val ops = Robolectric.buildActivity(OperatorActivity::class.java,
            Intent(context, OperatorActivity::class.java).putExtra("SERVICE", "ELECTRICITY")).setup().get()
        val rv = operators(ops, "7")
        // The electricity page holds two operators. The query narrows them to one, and the wait
        // also needs a bound view holder so rowText can read it.
        assertEquals(2, rv.adapter!!.itemCount)
        ops.findViewById<SearchView>(R.id.et_search).setQuery("north", false)
        waitUntil("the filter") { rv.adapter!!.itemCount == 1 && rv.findViewHolderForAdapterPosition(0) != null }
        assertEquals("North Grid Electricity", rowText(rv, 0, R.id.tv_operator_title))
        // An empty query must bring both rows back before row 0 is tapped.
        ops.findViewById<SearchView>(R.id.et_search).setQuery("", false)
        waitUntil("the full list") { rv.adapter!!.itemCount == 2 }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val screen = next(ops, ElectricityActivity::class.java)
        // 5000.00 is the RT1002 wallet before any payment in this test. The later 3750.00 is that
        // amount less the 1250.00 bill.
        waitUntil("the balance") { screen.v<TextView>(R.id.tv_balance).text.toString() == rs + "5000.00" }
        screen.type(R.id.et_customer_acc_number, "WP100234")
        // The bill is fetched some time after the account number is typed. Real time passes for
        // background work, and the main looper's clock is moved on by 1100 ms before the bill
        // field is polled.
        Thread.sleep(600)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        waitUntil("the bill") { screen.v<EditText>(R.id.et_bill_amount).text.toString() == "1250.00" }
        screen.v<View>(R.id.btn_recharge).performClick()
        assertPaid(screen, confirm(screen), "WP100234", "1250.00", "3750.00")
        // The recorded service type matches the operator page's param, "7" here and "1" for mobile
        // below.
        assertEquals("7", State.transactions.last().serviceTypeId)
    }

    @Test
    fun mobileRechargeDebitsTheWallet() {
        val screen = payScreen("MOBILE", "1", "Skyline Mobile", MobileRechargeActivity::class.java)
        screen.type(R.id.et_mobile, "9812345678")
        screen.type(R.id.et_amount, "199")
        screen.v<View>(R.id.btn_recharge).performClick()
        // Worked example: 5000.00 less 199 leaves 4801.00, the value both the stub wallet and the
        // refreshed header must show.
        assertPaid(screen, confirm(screen), "9812345678", "199.00", "4801.00")
        assertEquals("1", State.transactions.last().serviceTypeId)
    }

    @Test
    fun datacardPostpaidDthLandlineGasAndInsurancePay() {
        // The five payments below come out of one wallet in sequence. 5000 less 300 is 4700, less
        // 720 is 3980, less 480 is 3500, less 650 is 2850, and less 1500 is 1350.
        val data = payScreen("DATACARD", "4", "Nova Datacard", MobileRechargeActivity::class.java)
        data.type(R.id.et_mobile, "8800112233")
        data.type(R.id.et_amount, "300")
        data.v<View>(R.id.btn_recharge).performClick()
        assertPaid(data, confirm(data), "8800112233", "300.00", "4700.00")

        val dth = payScreen("DTH", "5", "StarView DTH", DTHActivity::class.java)
        dth.type(R.id.et_mobile, "3001234567")
        dth.type(R.id.et_amount, "720")
        dth.v<View>(R.id.btn_recharge).performClick()
        assertPaid(dth, confirm(dth), "3001234567", "720.00", "3980.00")

        val land = payScreen("LANDLINE", "6", "CityLine Landline", LandlineActivity::class.java)
        // The landline screen records the landline number, not the account number, as the
        // transaction's number.
        land.type(R.id.et_landline_number, "02024567890")
        land.type(R.id.et_customer_acc_number, "CL7788")
        land.type(R.id.et_bill_amount, "480")
        land.v<View>(R.id.btn_recharge).performClick()
        assertPaid(land, confirm(land), "02024567890", "480.00", "3500.00")

        val gas = payScreen("GAS", "8", "Metro Gas", GasActivity::class.java)
        gas.type(R.id.et_customer_acc_number, "MG44120")
        gas.type(R.id.et_bill_grou_no, "12")
        gas.type(R.id.et_bill_amount, "650")
        gas.v<View>(R.id.btn_recharge).performClick()
        assertPaid(gas, confirm(gas), "MG44120", "650.00", "2850.00")

        val ins = payScreen("INSURANCE", "9", "SafeLife Insurance", InsuranceActivity::class.java)
        ins.type(R.id.et_customer_acc_number, "POL90017")
        // The tap adds a DatePickerDialog under the tag "datepicker". Idling the main looper lets
        // that fragment transaction finish before the lookup.
        ins.v<View>(R.id.et_dob).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = ins.supportFragmentManager.findFragmentByTag("datepicker") as DatePickerDialog
        // a holder born before 1985 can be picked; no year after this one
        assertEquals(listOf(true, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)), listOf(picker.minYear <= 1960, picker.maxYear))
        // The month argument is zero based, as Calendar's is. So (1960, 2, 5) appears in the field
        // as 5-3-1960: day, month plus one, year.
        picker.onDayOfMonthSelected(1960, 2, 5)
        picker.view!!.findViewById<View>(R.id.mdtp_ok).performClick()
        assertEquals("5-3-1960", ins.v<EditText>(R.id.et_dob).text.toString())
        ins.type(R.id.et_bill_amount, "1500")
        ins.v<View>(R.id.btn_recharge).performClick()
        assertPaid(ins, confirm(ins), "POL90017", "1500.00", "1350.00")
        // One entry per payment in this test, in order. Each id matches the page param used to
        // open its operator.
        assertEquals(listOf("4", "5", "6", "8", "9"), State.transactions.map { it.serviceTypeId })
    }

    @Test
    fun mobileAndDthPlansShowTabsPerCategory() {
        // The plans screen takes its circle and operator from the intent extras. No operator tap
        // is involved.
        val plans = Robolectric.buildActivity(PlansActivity::class.java, Intent(context, PlansActivity::class.java)
            .putExtra(AppConstant.CIRCLEID, "1").putExtra(AppConstant.OPERATORID, "1")).setup().get()
        val tabs = plans.v<com.google.android.material.tabs.TabLayout>(R.id.tl_plans)
        waitUntil("the plan tabs") { tabs.tabCount > 0 }
        assertEquals(listOf("Full Talktime", "Data"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Each plan row shows the amount followed by the currency, a description, and a validity
        // line.
        assertEquals(listOf("100 $rs", "Talktime of Rs 81.75", "Validity : NA"), firstPlan(plans))

        val dth = Robolectric.buildActivity(PlansActivity::class.java, Intent(context, PlansActivity::class.java)
            .putExtra(AppConstant.CIRCLEID, "1").putExtra(AppConstant.OPERATORID, "7").putExtra(AppConstant.REDIRECTFROM, "dth")).setup().get()
        val dthTabs = dth.v<com.google.android.material.tabs.TabLayout>(R.id.tl_plans)
        waitUntil("the DTH tabs") { dthTabs.tabCount > 0 }
        assertEquals(listOf("Family Packs", "HD Packs"), (0 until dthTabs.tabCount).map { dthTabs.getTabAt(it)!!.text.toString() })
        assertEquals("250 $rs/1 MONTHS, 720 $rs/3 MONTHS", firstPlan(dth)[0])
    }

    private fun firstPlan(plans: PlansActivity): List<String> {
        // Plan tabs are fragments keyed by an int param1, and 0 is the first tab. Fragments
        // without arguments are skipped through the safe call.
        val rv = plans.supportFragmentManager.fragments.first { it.arguments?.getInt("param1") == 0 }.view!!
            .findViewById<RecyclerView>(R.id.rv_plans)
        waitUntil("the plans") { rv.childCount > 0 }
        return listOf(R.id.tv_offers_amount, R.id.tv_offer_desc, R.id.tv_validity).map { rowText(rv, 0, it) }
    }

    @Test
    fun tappedOfferReturnsItsAmountAndDthOffersList() {
        val mobile = payScreen("MOBILE", "1", "Skyline Mobile", MobileRechargeActivity::class.java)
        val ask = Intent(context, OffersActivity::class.java).putExtra(AppConstant.OPERATORID, "1")
        // The offers screen is started for a result with the mobile screen's own request code, so
        // the result reaches the handler that fills the amount.
        mobile.startActivityForResult(ask, mobile.OFFER_AMOUNT_CODE)
        val offers = next(mobile, OffersActivity::class.java)
        val rv = offers.v<RecyclerView>(R.id.rv_offers)
        waitUntil("the offers") { rv.childCount == 2 }
        assertEquals("49 $rs", rowText(rv, 1, R.id.tv_offers_amount))
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(offers.isFinishing)
        // The result is not delivered automatically here. The offers screen's result intent is
        // handed back to the mobile screen under the same request intent.
        shadowOf(mobile).receiveResult(ask, Activity.RESULT_OK, shadowOf(offers).resultIntent)
        assertEquals("49", mobile.v<EditText>(R.id.et_amount).text.toString())

        val dth = Robolectric.buildActivity(OffersActivity::class.java, Intent(context, OffersActivity::class.java)
            .putExtra(AppConstant.OPERATORID, "7").putExtra(AppConstant.SUBSCRIBER_ID, "3001234567")
            .putExtra(AppConstant.REDIRECTFROM, "dth")).setup().get()
        val dthRows = dth.v<RecyclerView>(R.id.rv_offers)
        waitUntil("the DTH offers") { dthRows.childCount == 1 }
        // With REDIRECTFROM "dth" and a subscriber id, the same activity lists DTH offers, a
        // single row in the stub.
        assertEquals("One month free on a 3 month pack", rowText(dthRows, 0, R.id.tv_offer_desc))
    }

    @Test
    fun dthCustomerInfoShowsTheLastRecordedRecharge() {
        val dth = payScreen("DTH", "5", "StarView DTH", DTHActivity::class.java)
        dth.type(R.id.et_mobile, "3001234567")
        dth.type(R.id.et_amount, "250")
        dth.v<View>(R.id.btn_recharge).performClick()
        // The DTH recharge is completed first, so the subscriber info must report it as the last
        // recharge.
        confirm(dth)
        val info = Robolectric.buildActivity(BrowsePlanActivity::class.java, Intent(context, BrowsePlanActivity::class.java)
            .putExtra(AppConstant.SUBSCRIBER_ID, "3001234567").putExtra(AppConstant.OPERATORID, "7")).setup().get()
        waitUntil("the subscriber") { info.v<View>(R.id.cl_main).visibility == View.VISIBLE }
        // The last recharge date is compared with today's date in yyyy-MM-dd form, because the
        // stub records the recharge with the current time.
        val today = java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date())
        // The last amount is expected as typed, "250". The balance field shows two decimals.
        assertEquals(listOf("Meena Iyer", "Active", "9811100001", "StarView DTH", today, "250", "370.00", "Family Pack"),
            listOf(R.id.tv_name, R.id.tv_status, R.id.tv_mobile, R.id.tv_operator, R.id.tv_last_rc_date,
                R.id.tv_last_rc_amount, R.id.tv_baance, R.id.tv_plan_detail).map { info.v<TextView>(it).text.toString() })
    }

    @Test
    fun payScreensValidateInOrder() {
        // A shortcut that turns a string resource id into its text, so the expected toasts read as
        // resource names.
        val s = { id: Int -> context.getString(id) }
        val m = payScreen("MOBILE", "1", "Skyline Mobile", MobileRechargeActivity::class.java)
        // A first tap with empty fields hits the first check. Each later fill then clears one
        // check, so the toast sequence fixes the screen's order of validation.
        expectToasts(m.v(R.id.btn_recharge), {} to s(R.string.empty_email_error_message),
            { m.type(R.id.et_mobile, "98123") } to s(R.string.invalid_email_error_message),
            { m.type(R.id.et_mobile, "9812345678") } to s(R.string.empty_amount_error_message),
            { m.type(R.id.et_amount, "0") } to s(R.string.amount_zero_message))
        val d = payScreen("DTH", "5", "StarView DTH", DTHActivity::class.java)
        expectToasts(d.v(R.id.btn_recharge), {} to s(R.string.empty_subscriber_error_message),
            { d.type(R.id.et_mobile, "3001234567") } to s(R.string.empty_amount_error_message),
            { d.type(R.id.et_amount, "0") } to s(R.string.amount_zero_message))
        val l = payScreen("LANDLINE", "6", "CityLine Landline", LandlineActivity::class.java)
        expectToasts(l.v(R.id.btn_recharge), {} to s(R.string.landline_error_message),
            { l.type(R.id.et_landline_number, "0".repeat(21)) } to s(R.string.landline_error_message),
            { l.type(R.id.et_landline_number, "02024567890") } to s(R.string.account_error_message),
            { l.type(R.id.et_customer_acc_number, "CL7788") } to s(R.string.empty_amount_error_message),
            { l.type(R.id.et_bill_amount, "0") } to s(R.string.amount_zero_message))
        val e = payScreen("ELECTRICITY", "7", "Western Power Electricity", ElectricityActivity::class.java)
        // "XX1" is enough to pass the local consumer number check. Only the amount checks follow
        // it.
        expectToasts(e.v(R.id.btn_recharge), {} to s(R.string.consumer_number_error_message),
            { e.type(R.id.et_customer_acc_number, "XX1") } to s(R.string.empty_amount_error_message),
            { e.type(R.id.et_bill_amount, "0") } to s(R.string.amount_zero_message))
        val g = payScreen("GAS", "8", "Metro Gas", GasActivity::class.java)
        expectToasts(g.v(R.id.btn_recharge), {} to s(R.string.consumer_number_error_message),
            { g.type(R.id.et_customer_acc_number, "MG44120") } to s(R.string.bill_group_error_message),
            { g.type(R.id.et_bill_grou_no, "12") } to s(R.string.empty_amount_error_message),
            { g.type(R.id.et_bill_amount, "0") } to s(R.string.amount_zero_message))
        val i = payScreen("INSURANCE", "9", "SafeLife Insurance", InsuranceActivity::class.java)
        expectToasts(i.v(R.id.btn_recharge), {} to s(R.string.policy_error_message),
            { i.type(R.id.et_customer_acc_number, "POL90017") } to s(R.string.dob_error_message),
            { i.type(R.id.et_dob, "5-3-1990") } to s(R.string.empty_amount_error_message),
            { i.type(R.id.et_bill_amount, "0") } to s(R.string.amount_zero_message))
    }

    @Test
    fun serverRefusalsShowTheirMessageAndChangeNothing() {
        // An unknown account number: the bill fetch is refused.
        val e = payScreen("ELECTRICITY", "7", "Western Power Electricity", ElectricityActivity::class.java)
        // The reset comes before typing, because the refusal toast appears only after the delayed
        // bill fetch.
        ShadowToast.reset()
        e.type(R.id.et_customer_acc_number, "WP000000")
        Thread.sleep(600)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // WP000000 has no bill in the stub, so the fetch's refusal message is shown as a toast.
        assertEquals("No bill due for this account number", waitForToast())
        // More than the wallet holds.
        State.member("RT1002")!!.balance = BigDecimal("100.00")
        val m = payScreen("MOBILE", "1", "Skyline Mobile", MobileRechargeActivity::class.java)
        m.type(R.id.et_mobile, "9812345678")
        m.type(R.id.et_amount, "199")
        m.v<View>(R.id.btn_recharge).performClick()
        waitUntil("the confirmation") { m.supportFragmentManager.findFragmentByTag("MobileRecharge")?.view != null }
        // Resetting here drops any toast from opening the screen, so the assertion reads the
        // confirm's refusal.
        ShadowToast.reset()
        (m.supportFragmentManager.findFragmentByTag("MobileRecharge") as MobileRechargeDilaog).mView
            .findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("Insufficient balance", waitForToast())
        assertEquals(BigDecimal("100.00"), balance())
        assertTrue(State.transactions.isEmpty())
    }

    @Test
    fun repliesMissingTheirDataAreReported() {
        // Each of the three methods gets a reply with a status but no data, so each screen's
        // missing-data path runs on its first load.
        for (m in listOf("ROFFER", "simpleplan", "dthcustomerinfo")) server.on(m) { """{"status":"0"}""" }
        val failed = context.getString(R.string.request_failed)
        Robolectric.buildActivity(OffersActivity::class.java, Intent(context, OffersActivity::class.java).putExtra(AppConstant.OPERATORID, "1")).setup()
        assertEquals(failed, waitForToast())
        ShadowToast.reset()
        Robolectric.buildActivity(PlansActivity::class.java, Intent(context, PlansActivity::class.java)
            .putExtra(AppConstant.CIRCLEID, "1").putExtra(AppConstant.OPERATORID, "1")).setup()
        assertEquals(failed, waitForToast())
        ShadowToast.reset()
        Robolectric.buildActivity(BrowsePlanActivity::class.java, Intent(context, BrowsePlanActivity::class.java)
            .putExtra(AppConstant.SUBSCRIBER_ID, "3001234567").putExtra(AppConstant.OPERATORID, "7")).setup()
        assertEquals(failed, waitForToast())
    }
}
