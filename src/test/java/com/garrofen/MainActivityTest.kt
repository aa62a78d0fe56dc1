package com.garrofen

import android.view.View
import com.garrofen.jobs.app
import com.garrofen.jobs.freshApp
import com.garrofen.jobs.launch
import com.garrofen.util.MasterOnboardingPreferences
import com.garrofen.util.UserSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** S1: the start by the launcher intent, for a first launch and a signed-in user; A2 offline (no server). */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        @BeforeClass @JvmStatic fun noServer() = serverUnreachable()
    }

    @Before fun fresh() {
        freshApp()
    }

    private fun signedInOwner(userId: String) {
        UserSession.saveServerId(app, userId)
        UserSession.loginAsAdmin(app, "+79990000021", UserSession.hashPassword("server_auth"), "Владелец")
    }

    @Test fun firstLaunchGoesThroughOnboardingToTheLoginScreen() {
        val a = launch()
        a.waitForDestination(R.id.loginFragment)
        for (id in listOf(R.id.et_phone, R.id.et_password, R.id.btn_login, R.id.btn_auth_tab_register, R.id.btn_recover_password)) {
            assertTrue(a.view<View>(id).isShown)
        }
        assertEquals(View.GONE, a.view<View>(R.id.bottom_navigation).visibility)
    }

    @Test fun signedInOwnerLandsOnMasterOnboardingWhilePendingElseOnHome() {
        signedInOwner("u1")
        MasterOnboardingPreferences.start(app, "u1")
        launch().waitForDestination(R.id.masterOnboardingWorkshopFragment)

        MasterOnboardingPreferences.complete(app)
        val a = launch()
        a.waitForDestination(R.id.homeFragment)
        assertEquals(View.VISIBLE, a.view<View>(R.id.bottom_navigation).visibility)
    }

    @Test fun offlineLoginWhenServerCannotBeReached() {
        val a = launch()
        a.signIn("+79990000006", "offline1")
        a.waitForDestination(R.id.homeFragment)
        assertTrue(UserSession.isLoggedIn(a))
        assertFalse(UserSession.isServerMode(a))
        assertTrue(UserSession.checkPassword(a, "offline1"))
    }
}
