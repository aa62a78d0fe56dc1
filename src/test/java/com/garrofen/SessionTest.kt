package com.garrofen

import com.garrofen.data.api.ApiClient
import com.garrofen.jobs.Stub
import com.garrofen.jobs.freshApp
import com.garrofen.jobs.launch
import com.garrofen.util.UserSession
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A6: an expired access token is refreshed; a session ended on the server sends the app back to login. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    companion object {
        lateinit var server: Stub
        @BeforeClass @JvmStatic fun start() { server = Stub("--access-ttl", "2") }
        @AfterClass @JvmStatic fun stop() = server.close()
    }

    @Test fun expiredTokenIsRefreshedAndEndedSessionLeadsToLogin() {
        freshApp()
        server.register("+79990000011", "secret11")
        val a = launch()
        a.signIn("+79990000011", "secret11")
        a.waitForDestination(R.id.homeFragment)
        val before = UserSession.getApiToken(a)
        Thread.sleep(2500)
        assertTrue(runBlocking { ApiClient.get(a).getMe() }.isSuccessful)
        assertNotEquals(before, UserSession.getApiToken(a))

        server.call("POST", "/api/auth/logout", JSONObject().put("refresh_token", UserSession.getRefreshToken(a)))
        assertEquals(401, runBlocking { ApiClient.get(a).getMe() }.code())
        a.waitForDestination(R.id.loginFragment)
        assertTrue(UserSession.requiresReauthentication(a))
    }
}
