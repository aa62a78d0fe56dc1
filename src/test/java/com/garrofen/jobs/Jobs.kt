package com.garrofen.jobs

import android.os.Looper
import androidx.core.content.FileProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.garrofen.MainActivity
import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiClient
import com.garrofen.data.db.AppDatabase
import com.garrofen.util.ServerDataSyncHelper
import com.garrofen.util.UserSession
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.nio.file.Files
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** The stubs/ server on a free port, the app pointed at it. */
class Stub(vararg options: String) : AutoCloseable {
    private val port = ServerSocket(0).use { it.localPort }
    val data: File = Files.createTempDirectory("stub").toFile()
    private val process: Process

    init {
        var root = File(System.getProperty("user.dir")).absoluteFile
        while (!File(root, "stubs/server/server.py").exists()) root = root.parentFile
        process = ProcessBuilder("python3", "stubs/server/server.py", "--port", "$port", "--data", data.path, *options)
            .directory(root).redirectErrorStream(true).redirectOutput(File(data, "log.txt")).start()
        // plain polling (no looper), so a test class can also start it in @BeforeClass
        val end = System.currentTimeMillis() + 15000
        while (runCatching { call("GET", "/health") }.isFailure) {
            check(System.currentTimeMillis() < end) { "stub server did not start" }
            Thread.sleep(50)
        }
        System.setProperty("garrofen.server", "http://127.0.0.1:$port/api/")
        ApiClient.reset()
        // the app's apiService may have been made at start-up, before the address was set (none yet in @BeforeClass)
        runCatching { app }.getOrNull()?.let { freshClient(it) }
    }

    fun call(method: String, path: String, body: JSONObject? = null, token: String? = null): JSONObject {
        val c = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val ok = c.responseCode < 400
        val text = (if (ok) c.inputStream else c.errorStream).bufferedReader().readText()
        return JSONObject(text).put("_status", c.responseCode)
    }

    /** The whole stored state (state.json). */
    fun state() = JSONObject(File(data, "state.json").readText())

    /** An owner registered on the server only (as from another device); returns the auth answer. */
    fun register(phone: String, password: String, email: String? = null) = call("POST", "/api/auth/register",
        JSONObject().put("phone", phone).put("password", password).put("full_name", "Владелец").put("email", email))

    /** An owner registered on the server; the app's session is set to him (as after login). */
    fun owner(phone: String = "+79990001122", password: String = "secret1"): String {
        val auth = register(phone, password)
        val user = auth.getJSONObject("user")
        UserSession.loginAsAdmin(app, phone, UserSession.hashPassword(password), user.getString("full_name"))
        UserSession.saveApiToken(app, auth.getString("token"))
        UserSession.saveRefreshSession(app, auth.getString("refresh_token"), auth.getString("refresh_expires_at"), auth.getString("session_id"))
        UserSession.saveServerId(app, user.getString("user_id"))
        return auth.getString("token")
    }

    /** An employee who joined with the owner's invite code files a request for a new client; returns its server id. */
    fun employeeRequest(admin: String, date: String): Long {
        val invite = call("GET", "/api/team/invite", token = admin).getString("invite_code")
        val emp = call("POST", "/api/auth/invite/join", JSONObject().put("invite_code", invite)
            .put("phone", "+79995556677").put("password", "emp123").put("full_name", "Сотрудник")).getString("token")
        val client = call("POST", "/api/clients", JSONObject().put("full_name", "Клиент").put("phone", "+79990000099"), emp)
            .getJSONObject("client").getLong("client_id")
        return call("POST", "/api/requests", JSONObject().put("client_id", client).put("car_make", "Skoda")
            .put("scheduled_date", date).put("scheduled_time_slot", "11:00"), emp).getJSONObject("request").getLong("requestId")
    }

    override fun close() { process.destroy(); process.waitFor() }
}

val app get() = RuntimeEnvironment.getApplication() as PDRApplication

private val launched = mutableListOf<ActivityController<MainActivity>>()

/** Each test gets its own Robolectric application: the database and WorkManager of the last one are dropped. */
fun freshApp() {
    // The last test's screens stop (their coroutines with them), and the API client is made for this application:
    // one made for the last one would send the last session's token.
    launched.onEach { runCatching { it.pause().stop().destroy() } }.clear()
    freshClient(app)
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    for (f in listOf("sDelegatedInstance", "sDefaultInstance"))
        WorkManagerImpl::class.java.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
    WorkManager.initialize(app, Configuration.Builder().build())
    // FileProvider keeps the folders of the first application it served; this one has its own
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    // a sync of an earlier test's application may still hold the app-wide locks
    for (f in ServerDataSyncHelper::class.java.declaredFields.filter { it.type == Mutex::class.java })
        (f.apply { isAccessible = true }.get(null) as Mutex).let { if (it.isLocked) it.unlock() }
}

/**
 * A client made for this application, also set as its apiService: the catalog refresh that the application starts
 * on creation may already have taken the last test's client (with the last session's token) as apiService.
 */
private fun freshClient(app: PDRApplication) = synchronized(ApiClient) { ApiClient.reset(); ApiClient.get(app) }.also {
    PDRApplication::class.java.getDeclaredField("apiService\$delegate").apply { isAccessible = true }.set(app, lazyOf(it))
}

fun launch(): MainActivity {
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    return Robolectric.buildActivity(MainActivity::class.java, intent).also { launched += it }.setup().get().also { idle() }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun waitFor(what: String, timeoutMs: Long = 15000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idle()
        if (cond()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}
