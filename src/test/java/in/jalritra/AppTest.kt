package `in`.jalritra

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import `in`.jalritra.util.AppConstant
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.State
import stubs.server.StubServer

/** Runs the app's screens in Robolectric against the server replacement, fresh for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: StubServer

    @Before
    fun startServer() {
        // The server is started before each test and stopped after it. A test that stops it early
        // to fake a lost connection therefore affects only itself.
        server = StubServer.startOnAppPort()
        // A device has an ANDROID_ID; Robolectric's settings start without one.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
    }

    @After
    fun stopServer() {
        // Some tests have already stopped the server by the time this runs.
        server.stop()
    }

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Stores a member in the app's preferences the way LoginActivity does. */
    fun signIn(idOrMobile: String = "RT1002") {
        // Throws a NullPointerException if the stub's state has no member with this id or mobile.
        val m = State.member(idOrMobile)!!
        // commit writes synchronously, so the screen built next already reads these values.
        context.getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE).edit()
            .putString(AppConstant.USER_ID, m.id).putString(AppConstant.MOBILE, m.mobile)
            .putString(AppConstant.PASSWORD, m.password).putString(AppConstant.NAME, m.name)
            .putString(AppConstant.First_Name, m.firstName).putString(AppConstant.Last_Name, m.lastName)
            .putString(AppConstant.EMAIL, m.email).putString(AppConstant.BALANCE, m.balance.toString())
            .putString(AppConstant.ADDRESS, m.address).putString(AppConstant.PACKAGE_ID, m.packageId)
            .putString(AppConstant.MEMBER_TYPE_ID, m.memberTypeId).commit()
    }

    fun pref(key: String): String =
        context.getSharedPreferences(AppConstant.PREF_NAME, Context.MODE_PRIVATE).getString(key, "")!!

    /** Runs the main looper until the condition holds: server replies arrive on other threads. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idling runs the callbacks posted to the main thread, which is where the reply
            // handlers update the views.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            // A short pause lets the server thread and the Rx threads make progress between
            // checks.
            Thread.sleep(20)
        }
    }

    fun waitForToast(): String {
        waitUntil("a toast") { ShadowToast.getLatestToast() != null }
        // The latest toast may come from an earlier action. Callers reset ShadowToast first when
        // that matters.
        return ShadowToast.getTextOfLatestToast()
    }

    /** The activity the given one started last, created and resumed. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // nextStartedActivity removes the intent it returns, so calling next twice for the same
        // start fails.
        val intent = shadowOf(from).nextStartedActivity
        if (intent?.component?.className != type.name) fail("expected ${type.simpleName}, got ${intent?.component}")
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
