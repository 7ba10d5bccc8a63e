package com.sysalin.tv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start runner: launches SysalinApplication and MainActivity as a fresh install, then presses
 * the remote keys given in the system property `keys` (comma-separated KeyEvent names without
 * KEYCODE_, the DPAD_ prefix optional: `-Dkeys=DOWN,DOWN,CENTER,BACK`), writing a PNG of the
 * window to target/start/step-NN.png after the launch (step-00) and after each key.
 * Without keys it checks that the first screen (the first-run setup) shows its text.
 *
 *     mvn -B test -Dtest=AppStartTest -Dkeys=UP,RIGHT,CENTER
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = SysalinApplication::class, qualifiers = "w960dp-h540dp-land-television-xhdpi")
class AppStartTest {

    companion object {
        /**
         * System properties the local replacement servers (stubs/) need, e.g.
         * `sysalin.serviceUrl` -> their address. Empty until they are joined in here.
         */
        fun localServerProperties(): Map<String, String> = emptyMap()

        /**
         * Runs before the application is created (Robolectric builds it, and with it the whole
         * Hilt component and its HTTP clients, ahead of each test's @Before), so the clients see
         * the local servers' addresses.
         */
        @JvmStatic
        @BeforeClass
        fun startLocalServers() {
            localServerProperties().forEach { (name, value) -> System.setProperty(name, value) }
        }
    }

    private val outDir = File(System.getProperty("start.out") ?: "target/start")

    @Test
    fun start() {
        val keys = System.getProperty("keys").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // A TV is not in touch mode, so the window hands the view focus to its content at once;
        // Robolectric's window does neither by itself.
        controller.windowFocusChanged(true)
        composeRoots(activity.window.decorView).forEach { it.view.requestFocus() }
        outDir.mkdirs()

        if (keys.isEmpty()) {
            val expected = activity.getString(R.string.essential_addon_continue_for_now)
            val shown = waitForText(activity.window.decorView, expected)
            snapshot(activity.window.decorView, 0)
            assertTrue("first screen shows \"$expected\"; on screen: ${screenTexts(activity.window.decorView)}", shown)
            return
        }

        settle(3_000)
        snapshot(activity.window.decorView, 0)
        keys.forEachIndexed { index, name ->
            val code = keyCode(name)
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
            settle(1_500)
            snapshot(activity.window.decorView, index + 1)
            println("[start] step ${index + 1} $name: focus on ${focusedTexts(activity.window.decorView)}")
        }
    }

    private fun keyCode(name: String): Int {
        val upper = name.uppercase()
        val code = KeyEvent.keyCodeFromString("KEYCODE_$upper").takeIf { it != KeyEvent.KEYCODE_UNKNOWN }
            ?: KeyEvent.keyCodeFromString("KEYCODE_DPAD_$upper").takeIf { it != KeyEvent.KEYCODE_UNKNOWN }
        return code ?: throw AssertionError("unknown key '$name' (a KeyEvent name without KEYCODE_)")
    }

    /**
     * Runs the main looper through [virtualMs] of frames, with short real pauses so that the
     * stores and clients working on background threads can answer in between.
     */
    private fun settle(virtualMs: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        var elapsed = 0L
        while (elapsed < virtualMs) {
            looper.idleFor(Duration.ofMillis(16))
            elapsed += 16
            if (elapsed % 160 == 0L) Thread.sleep(5)
        }
        looper.idle()
    }

    private fun waitForText(root: View, text: String, realTimeoutMs: Long = 20_000): Boolean {
        val deadline = System.currentTimeMillis() + realTimeoutMs
        while (System.currentTimeMillis() < deadline) {
            settle(200)
            if (screenTexts(root).any { it.contains(text) }) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The texts Compose shows in the window (its semantics tree, unmerged). */
    private fun screenTexts(root: View): List<String> {
        val texts = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.let { texts += it }
            node.children.forEach(::walk)
        }
        composeRoots(root).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return texts
    }

    /** The texts of the focused element (merged, as a screen reader reads it). */
    private fun focusedTexts(root: View): List<String> {
        val texts = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            if (node.config.getOrNull(SemanticsProperties.Focused) == true) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.let { texts += it }
                node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += "[${it.text}]" }
            }
            node.children.forEach(::walk)
        }
        composeRoots(root).forEach { walk(it.semanticsOwner.rootSemanticsNode) }
        return texts
    }

    private fun composeRoots(view: View): List<ViewRootForTest> = when {
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun snapshot(root: View, step: Int) {
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(outDir, "step-%02d.png".format(step))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] wrote $file")
    }
}
