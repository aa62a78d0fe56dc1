/*
 * Drives account flows through MainActivity under Robolectric against one Stub server shared by
 * the whole class. The server starts in BeforeClass and closes in AfterClass, while freshApp
 * resets the app before each test. Each test enters data through the launch, type, click and
 * waitForDestination helpers, then checks the outcome in UserSession and by calling server
 * endpoints directly with the stored token. The covered flows are: registration through workshop
 * and payment onboarding, owner sign-in on a fresh install followed by an employee joining with
 * the invite code, password reset with an emailed code, refusal of bad credentials, and upgrade of
 * a legacy session. Every test registers its own phone number, so accounts on the shared server do
 * not collide.
 */
package com.garrofen.ui.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.garrofen.MainActivity
import com.garrofen.R
import com.garrofen.click
import com.garrofen.destination
import com.garrofen.jobs.Stub
import com.garrofen.jobs.app
import com.garrofen.jobs.freshApp
import com.garrofen.jobs.launch
import com.garrofen.jobs.waitFor
import com.garrofen.signIn
import com.garrofen.type
import com.garrofen.ui.ScreenKit
import com.garrofen.util.MasterOnboardingPreferences
import com.garrofen.util.UserSession
import com.garrofen.view
import com.garrofen.waitForDestination
import com.google.android.material.textfield.TextInputLayout
import java.awt.image.BufferedImage
import java.io.File
import kotlinx.coroutines.runBlocking
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The account jobs A1-A6 through the login and onboarding screens, against the stubs/ server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountJobsTest {
    companion object {
        /**
         * Assigned in start before any test runs, and shared by all tests in the class.
         */
        lateinit var server: Stub
        @BeforeClass @JvmStatic fun start() { server = Stub() }
        @AfterClass @JvmStatic fun stop() = server.close()
    }

    @Before fun fresh() {
        freshApp()
    }

    /**
     * Ticks both consent checkboxes. Registration and the employee join both call this before
     * submitting.
     */
    private fun MainActivity.acceptConsents() {
        view<CheckBox>(R.id.cb_terms_acceptance).isChecked = true
        view<CheckBox>(R.id.cb_personal_data_consent).isChecked = true
    }

    @Test fun newOwnerRegistersAndGoesThroughMasterOnboardingToHome() {
        val a = launch()
        a.waitForDestination(R.id.loginFragment)
        // Switches the login screen to its registration tab. The same submit button then registers
        // instead of signing in.
        a.click(R.id.btn_auth_tab_register)
        a.type(R.id.et_name, "Иван Петров")
        a.type(R.id.et_phone, "+79990000001")
        a.type(R.id.et_password, "secret1")
        a.type(R.id.et_email, "ivan@example.com")
        a.acceptConsents()
        a.click(R.id.btn_login)

        // A new registration continues to the workshop onboarding step, not the home screen.
        a.waitForDestination(R.id.masterOnboardingWorkshopFragment)
        a.type(R.id.et_brand_name, "Без вмятин")
        a.type(R.id.et_inn, "7700000000")
        // Writes a real 40×30 PNG to a temporary file, so the URI handed back from the picker
        // points at a decodable image.
        val png = File.createTempFile("logo", ".png").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        a.click(R.id.btn_pick_logo)
        // Takes the intent the logo button started and answers it with RESULT_OK and the file URI,
        // as a user picking an image would.
        val pick = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        a.click(R.id.btn_save_continue)

        a.waitForDestination(R.id.masterOnboardingPaymentFragment)
        val token = UserSession.getApiToken(a)
        // Reading the profile with the session token shows the workshop step saved the brand and
        // the logo on the server before the payment step. The logo arrives as a data URL.
        val profile = server.call("GET", "/api/workshop/profile", token = token).getJSONObject("profile")
        assertEquals("Без вмятин", profile.getString("brandName"))
        assertTrue(profile.getString("logoDataUrl").startsWith("data:image/"))
        a.click(R.id.card_hourly)
        a.type(R.id.et_hourly_rate, "2500")
        a.click(R.id.btn_finish)

        a.waitForDestination(R.id.homeFragment)
        val me = server.call("GET", "/api/auth/me", token = UserSession.getApiToken(a)).getJSONObject("user")
        // The hourly card chosen in the payment step reaches the server as the pricing mode
        // "hourly".
        assertEquals("hourly", me.getString("pricing_mode"))
        assertEquals("ivan@example.com", me.getString("email"))
        assertEquals(UserSession.Role.ADMIN, UserSession.getRole(a))
        // Finishing the payment step clears the pending-onboarding flag for this user.
        assertFalse(MasterOnboardingPreferences.isPendingForCurrentUser(a))
    }

    @Test fun ownerLogsInOnFreshInstallAndEmployeeJoinsWithInviteCode() {
        // The owner exists only on the server, so the app below signs in on an install with no
        // local account.
        val ownerAuth = server.register("+79990000002", "secret2")
        val ownerUser = ownerAuth.getJSONObject("user")
        val invite = ownerUser.getString("invite_code")
        // Files a request in the owner's workspace before the app signs in. The returned server id
        // is looked up locally right after sign-in.
        val filed = server.employeeRequest(ownerAuth.getString("token"), "2030-01-10")
        val owner = launch()
        owner.signIn("+79990000002", "secret2")
        owner.waitForDestination(R.id.homeFragment)
        // the employee's request is pulled by the sign-in itself, with no refresh
        assertNotNull(runBlocking { app.database.repairRequestDao().getLocalIdByServerId(filed) })
        // the join and the request made meanwhile show on the bell right after sign-in
        waitFor("badge") { owner.view<TextView>(R.id.tv_notification_badge).run { isShown && text.toString() == "2" } }
        // Signing in restores the owner role and the workspace invite code from the server.
        assertEquals(UserSession.Role.ADMIN, UserSession.getRole(owner))
        assertEquals(invite, UserSession.getInviteCode(owner))
        assertTrue(UserSession.getRefreshToken(owner)!!.isNotBlank())
        // an offline sign-in later checks the password that was typed
        assertTrue(UserSession.checkPassword(owner, "secret2"))
        // the stored hash is salted: hashing the password again gives another value
        assertNotEquals(UserSession.hashPassword("secret2"), owner.getSharedPreferences("pdr_session", 0).getString("password_hash", null))

        // After logout, a new launch on the same install goes back to the login screen, where the
        // employee joins.
        UserSession.logout(owner)
        val employee = launch()
        employee.waitForDestination(R.id.loginFragment)
        // The employee role toggle is needed before the name and invite fields are filled.
        employee.click(R.id.btn_role_employee)
        employee.type(R.id.et_name, "Пётр")
        employee.type(R.id.et_invite, invite)
        employee.acceptConsents()
        employee.signIn("+79990000003", "secret3")
        employee.waitForDestination(R.id.homeFragment)
        assertEquals(UserSession.Role.EMPLOYEE, UserSession.getRole(employee))
        // The employee's workspace code equals the owner's invite code.
        assertEquals(invite, UserSession.getWorkspaceCode(employee))
        val me = server.call("GET", "/api/auth/me", token = UserSession.getApiToken(employee)).getJSONObject("user")
        // The server confirms the employee joined the owner's workspace.
        assertEquals(ownerUser.getString("workspace_id"), me.getString("workspace_id"))
    }

    @Test fun passwordIsResetWithEmailedCode() {
        server.register("+79990000004", "oldpass1", "owner4@example.com")
        val a = launch()
        a.waitForDestination(R.id.loginFragment)
        a.click(R.id.btn_recover_password)
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val views = ScreenKit.descendants(dialog.window!!.decorView)
        // Fields are found by their hint and buttons by their label among all views of the
        // recovery dialog.
        fun field(hint: String) = views.filterIsInstance<TextInputLayout>().first { it.hint?.toString() == hint }
        fun button(text: String) = views.filterIsInstance<Button>().first { it.text.toString() == text }
        field("Номер телефона").editText!!.setText("+79990000004")
        field("Email для восстановления").editText!!.setText("owner4@example.com")
        button("Получить код").performClick()
        // The code and new-password fields become visible only after the code request succeeds.
        waitFor("code fields") { field("Код из письма").visibility == View.VISIBLE }

        // Reads the last recovery code from the stub's debug endpoint. The phone is given there
        // without the plus sign.
        val code = server.call("GET", "/debug/last-code?phone=79990000004&purpose=recovery").getString("code")
        field("Код из письма").editText!!.setText(code)
        field("Новый пароль").editText!!.setText("newpass12")
        field("Повторите новый пароль").editText!!.setText("newpass12")
        button("Сменить пароль").performClick()
        // A successful change closes the dialog. The new password is then proven by signing in
        // with it.
        waitFor("dialog closed") { !dialog.isShowing }

        a.signIn("+79990000004", "newpass12")
        a.waitForDestination(R.id.homeFragment)
    }

    @Test fun emptyPhoneAndWrongPasswordAreRefused() {
        server.register("+79990000005", "rightpass")
        val a = launch()
        // The empty phone is refused locally: the error is checked at once, with no wait for a
        // server reply.
        a.signIn("", "whatever")
        assertEquals("Введите телефон и пароль", a.view<TextView>(R.id.tv_error).text.toString())

        a.signIn("+79990000005", "wrongpass")
        // A wrong password needs a server round trip, so the check waits for the refusal text.
        waitFor("refusal") { a.view<TextView>(R.id.tv_error).text.toString() == "Неверный телефон или пароль" }
        assertEquals(R.id.loginFragment, a.destination())
        assertFalse(UserSession.isLoggedIn(a))
    }

    @Test fun legacySessionIsUpgradedWhenTheAppOpens() {
        // Builds a session by hand: an access token, the server user id and an admin login, but no
        // refresh token.
        val auth = server.register("+79990000007", "secret7")
        val user = auth.getJSONObject("user")
        // a session kept by an older version: an access token and no refresh session
        UserSession.saveApiToken(app, auth.getString("token"))
        UserSession.saveServerId(app, user.getString("user_id"))
        UserSession.loginAsAdmin(app, "+79990000007", UserSession.hashPassword("server_auth"), "Владелец")
        val a = launch()
        a.waitForDestination(R.id.homeFragment)
        // Waits until a refresh token is stored and the activity's upgrade flag is off.
        waitFor("session upgrade") { UserSession.getRefreshToken(a) != null && !a.sessionUpgradeInProgress }
        // The upgrade issues a new access token, so the one seeded above is replaced.
        assertNotEquals(auth.getString("token"), UserSession.getApiToken(a))
        assertFalse(UserSession.requiresReauthentication(a))
    }
}
