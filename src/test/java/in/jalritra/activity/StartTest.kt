package `in`.jalritra.activity

import `in`.jalritra.AppTest
import android.os.Looper
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StartTest : AppTest() {

    @Test
    fun startOpensLoginWithoutStoredUser() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil("the logo") { splash.progressBar.visibility == android.view.View.GONE && shadowOf(Looper.getMainLooper()).isIdle }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        next(splash, LoginActivity::class.java)
    }
}
