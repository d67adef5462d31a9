package com.albera.bitmarket

import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.albera.bitmarket.security.IsolatedService
import com.albera.bitmarket.security.IsolatedServiceBinder
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import com.alsavo.bitmarket.R
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServer
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The program's start command (README): starts the stand-in servers on loopback, points the app at
 * them through the setting it reads at start, boots the app under Robolectric from the manifest's
 * launcher, follows the screens it opens until they settle, prints the texts of the last screen and
 * saves it as a PNG. `-Dstart.link=alsavo://...` is handed in as the launch intent's `scheme` extra.
 */
object StartProgram {

    @JvmStatic
    fun main(args: Array<String>) {
        val url = StubServer.start(Integer.getInteger("stub.port", 0))
        System.setProperty("bitmarket.apiUrl", url)
        System.setProperty("bitmarket.wsUrl", StubServer.wsUrl)
        val result = JUnitCore().run(Launch::class.java)
        result.failures.forEach { println(it.trace) }
        StubServer.stop()
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    class Launch {

        @Test
        fun run() {
            val app = RuntimeEnvironment.getApplication()
            // What the system does before the launcher: the manifest's providers start.
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java))
            }
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, IsolatedService::class.java), IsolatedServiceBinder())
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            val launcher = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo.name
            launch.setClassName(app, launcher)
            System.getProperty("start.link")?.takeIf { it.isNotEmpty() }?.let { launch.putExtra("scheme", it) }
            var screen = open(launch)
            while (true) {
                settle()
                // A prompt of the launcher (the rooted-device warning on a host with su) is accepted.
                ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && screen.javaClass.name == launcher }?.let {
                    it.findViewById<View>(R.id.alert_positive).performClick()
                    settle()
                }
                val next = shadowOf(app).nextStartedActivity ?: break
                screen = open(next)
            }
            println("== ${screen.javaClass.name}")
            texts(screen.window.decorView).forEach { println(it) }
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d -> texts(d.window!!.decorView).forEach { println("dialog: $it") } }
            val root = screen.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File(System.getProperty("start.png", "target/screen.png"))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== screenshot: ${file.absolutePath}")
        }

        @Suppress("UNCHECKED_CAST")
        private fun open(intent: Intent): Activity =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

        /**
         * Runs the main looper through the screens' delays while the network answers.
         */
        private fun settle() {
            repeat(20) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                Thread.sleep(100)
            }
        }

        private fun texts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
