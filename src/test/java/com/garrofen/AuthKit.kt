package com.garrofen

import android.view.View
import android.widget.TextView
import com.garrofen.data.api.ApiClient
import com.garrofen.jobs.waitFor
import com.garrofen.ui.ScreenKit.nav
import java.net.ServerSocket

/** Login-screen steps on top of the shared harness (com.garrofen.jobs). */
fun MainActivity.destination(): Int? = nav.currentDestination?.id

fun MainActivity.waitForDestination(id: Int) = waitFor(resources.getResourceEntryName(id)) { destination() == id }

fun <T : View> MainActivity.view(id: Int): T = findViewById<T>(id)!!

fun MainActivity.type(id: Int, text: String) = view<TextView>(id).setText(text)

fun MainActivity.click(id: Int) = check(view<View>(id).performClick())

fun MainActivity.signIn(phone: String, password: String) {
    waitForDestination(R.id.loginFragment)
    type(R.id.et_phone, phone)
    type(R.id.et_password, password)
    click(R.id.btn_login)
}

/** Points the app's server setting at a port where nothing listens. */
fun serverUnreachable() {
    System.setProperty("garrofen.server", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/api/")
    ApiClient.reset()
}
