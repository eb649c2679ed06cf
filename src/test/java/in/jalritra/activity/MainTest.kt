/*
 * Tests MainActivity's dashboard for RT1002 against the stub server: balance, service tiles,
 * circles, the news tag line, navigation header and menu, the balance refresh, log out, and a news
 * link. dashboard() signs in, builds the activity and waits for the tag line to fill. Tests change
 * the stub server's State between steps so that later replies differ.
 */
package `in`.jalritra.activity

import `in`.jalritra.AppTest
import `in`.jalritra.R
import `in`.jalritra.util.AppConstant
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_home.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.State
import java.math.BigDecimal

class MainTest : AppTest() {

    private fun dashboard(): MainActivity {
        signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("the news") { activity.txt_tag_line.text.isNotEmpty() }
        return activity
    }

    private fun balance(activity: MainActivity) = activity.findViewById<TextView>(R.id.tv_balance).text.toString()

    @Test
    fun dashboardShowsBalanceServicesCirclesAndNews() {
        val activity = dashboard()
        // On the dashboard the balance reads Rs. directly followed by the amount, with no space.
        waitUntil("the balance") { balance(activity) == "Rs.5000.00" }
        val seedNews = State.seed.getAsJsonArray("news").map { it.asJsonObject["newsdesc"].asString }
        // The tag line shows the last seeded news item.
        assertEquals(seedNews.last(), activity.txt_tag_line.text.toString())
        // RT1002's package holds all nine services: seven tiles, postpaid ones live inside Mobile and Datacard.
        assertEquals(listOf("Mobile", "Datacard", "DTH", "Landline", "Electricity", "Gas", "Insurance"), activity.serviceName)
        assertEquals(7, activity.rv_active_services.adapter!!.itemCount)
        val circles = AppConstant.circleList.map { it.CircleName }
        assertTrue(State.seed.getAsJsonArray("circles").all { it.asJsonObject["CircleName"].asString in circles })
        assertEquals("Retailer", activity.nav_view.getHeaderView(0).findViewById<TextView>(R.id.tv_type).text)
        // A Retailer member does not get the create-retailer menu item.
        assertEquals(false, activity.nav_view.menu.findItem(R.id.nav_create_retailer).isVisible)
    }

    @Test
    fun headerRefreshShowsTheServersBalance() {
        val activity = dashboard()
        // Only the server's record changes, so the new figure can appear only if the refresh asks
        // the server again.
        State.member("RT1002")!!.balance = BigDecimal("1234.50")
        activity.findViewById<android.view.View>(R.id.iv_refresh_balance).performClick()
        waitUntil("the new balance") { balance(activity) == "Rs.1234.50" }
    }

    @Test
    fun logOutClearsTheMemberAndOpensLogin() {
        val activity = dashboard()
        activity.nav_view.menu.performIdentifierAction(R.id.nav_log_out, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The confirming button clears the preferences; the test polls for that and then expects
        // LoginActivity to have been started.
        waitUntil("prefs cleared") { pref(AppConstant.USER_ID) == "" }
        next(activity, LoginActivity::class.java)
    }

    @Test
    fun circlesAreListedOnceAndANewsLinkOpensItsAddress() {
        dashboard()
        // The linked item goes last, so the second dashboard shows it in the tag line.
        State.seed.getAsJsonArray("news").add(com.google.gson.JsonObject().apply {
            addProperty("newsdesc", "Offers <a href=\"https://news.example/offers\">here</a>")
        })
        val activity = dashboard() // the dashboard again, in the same process
        // circleList lives for the whole process and was already filled by the first dashboard, so
        // loading circles again must not add the placeholder entry twice.
        assertEquals(1, AppConstant.circleList.count { it.CircleName == "Select Circle" })
        activity.txt_tag_line.performClick()
        // Tapping the tag line starts an activity whose data is the link's href.
        assertEquals("https://news.example/offers", shadowOf(activity).nextStartedActivity.data.toString())
    }
}
