package com.garrofen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.garrofen.data.api.ApiClient
import com.garrofen.jobs.launch
import com.garrofen.jobs.waitFor
import com.garrofen.ui.ScreenKit
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (not a test): `mvn -q -pl app test -Dtest=StartApp [-Dgarrofen.server=URL]`.
 * Robolectric is the host: it starts PDRApplication, then the launcher activity; this prints what the
 * user sees of the first screen and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    @Test fun start() {
        val activity = launch()
        waitFor("first screen", 5000) { activity.destination() != R.id.onboardingFragment }
        val root = activity.window.decorView
        println("== ${activity.resources.getResourceEntryName(activity.destination()!!)} (server ${ApiClient.BASE_URL}) ==")
        for (v in ScreenKit.descendants(root).filter { it.isShown }) {
            val text = when (v) {
                is TextInputLayout -> v.hint?.let { "[$it]" }
                is EditText -> v.text?.takeIf { it.isNotEmpty() }?.let { "[$it]" }
                is CompoundButton -> "${if (v.isChecked) "[x]" else "[ ]"} ${v.text}"
                is TextView -> v.text?.takeIf { it.isNotBlank() }
                else -> null
            }
            text?.let { println(it) }
        }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start-screen.png").absoluteFile
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $out")
    }
}
