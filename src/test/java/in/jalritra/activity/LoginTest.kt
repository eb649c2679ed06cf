/*
 * Tests LoginActivity against the stub server: good credentials store the member and open
 * MainActivity, a bad login shows the server's message and stores nothing, local input checks run
 * before any request, and forgot password shows the server's reply. login() builds a fresh
 * activity, fills both fields and taps the login button, leaving the caller to wait for the
 * outcome.
 */
package `in`.jalritra.activity

import `in`.jalritra.AppTest
import `in`.jalritra.R
import `in`.jalritra.util.AppConstant
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {

    private fun login(id: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.et_email.setText(id)
        activity.et_password.setText(password)
        activity.tv_server_login.performClick()
        return activity
    }

    @Test
    fun goodCredentialsStoreTheMemberAndOpenMain() {
        val activity = login("9876500002", "ret@123")
        // The login reply is handled asynchronously, so the test polls until an activity has been
        // started.
        waitUntil("Main") { shadowOf(activity).peekNextStartedActivity() != null }
        next(activity, MainActivity::class.java)
        assertEquals("RT1002", pref(AppConstant.USER_ID))
        assertEquals("9876500002", pref(AppConstant.MOBILE))
        assertEquals("5000.00", pref(AppConstant.BALANCE))
        assertEquals("a1b2c3d4e5f60718", pref(AppConstant.IMEIid)) // the device's identifier, sent with each recharge
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndStays() {
        val activity = login("RT1002xxxxx", "wrong")
        assertEquals("Invalid user id or password", waitForToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("", pref(AppConstant.USER_ID))
    }

    @Test
    fun inputIsCheckedBeforeAnyRequest() {
        // waitForToast returns as soon as any toast exists, so these three checks hold only
        // because each click shows its message at once, before the next login call.
        login("", "x")
        assertEquals(context.getString(R.string.empty_email_error_message), waitForToast())
        // A five-digit id fails the format check, unlike the empty one above, which fails the
        // presence check.
        login("98765", "x")
        assertEquals(context.getString(R.string.invalid_email_error_message), waitForToast())
        login("9876500002", "")
        assertEquals(context.getString(R.string.empty_password_error_message), waitForToast())
    }

    @Test
    fun forgotPasswordShowsTheServersMessage() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.tv_forgot_password.performClick()
        waitUntil("the dialog") { activity.supportFragmentManager.fragments.any { it is DialogFragment } }
        val dialog = activity.supportFragmentManager.fragments.first { it is DialogFragment }.requireView()
        dialog.findViewById<EditText>(R.id.et_mobile).setText("9876500002")
        dialog.findViewById<TextView>(R.id.tv_send).performClick()
        // The server masks all but the last four digits of the mobile number.
        assertEquals("Your password has been sent to your registered mobile number ******0002", waitForToast())
    }
}
