/*
 * Checks where the splash screen leads once its logo request has finished and the main looper has
 * been advanced. Login or main opens depending on whether a user is stored, a splash torn down
 * early starts nothing, and a bad logo reply raises the failure toast.
 */
package `in`.jalritra.activity

import `in`.jalritra.AppTest
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StartTest : AppTest() {

    private fun startFromLauncher(): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil("the logo") { splash.progressBar.visibility == View.GONE }
        // Three seconds of main-looper time lets any delayed start of the next screen run before
        // the caller checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return splash
    }

    @Test
    fun startOpensLoginWithoutStoredUser() {
        next(startFromLauncher(), LoginActivity::class.java)
    }

    @Test
    fun startOpensMainWithStoredUser() {
        signIn()
        next(startFromLauncher(), MainActivity::class.java)
    }

    @Test
    fun leavingTheSplashBeforeItMovesOnStartsNothing() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitUntil("the logo") { splash.get().progressBar.visibility == View.GONE }
        // The splash is destroyed before the looper is idled, so the later three seconds show
        // whether a pending start was dropped.
        splash.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }

    @Test
    fun aFailedLogoRequestIsReported() {
        // An empty JSON array instead of a logo reply should count as a failed request.
        server.on("GetCompanyLogo") { "[]" }
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(context.getString(`in`.jalritra.R.string.request_failed), waitForToast())
    }
}
