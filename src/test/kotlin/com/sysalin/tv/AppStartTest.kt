package com.sysalin.tv

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import coil3.SingletonImageLoader
import com.sysalin.tv.data.repository.runOffMain
import kotlinx.coroutines.Dispatchers
import com.sysalin.tv.stubs.keystore.AndroidKeyStoreStandIn
import com.sysalin.tv.stubs.server.LocalServers
import android.content.Intent
import android.graphics.Canvas
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.speech.SpeechRecognizer
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.platform.app.InstrumentationRegistry
import com.sysalin.tv.core.network.ServiceEndpoints
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInputDevice
import org.robolectric.shadows.ShadowInputEvent
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * The start runner: launches SysalinApplication and MainActivity as a fresh install, then presses
 * the remote keys given in the system property `keys` (comma-separated KeyEvent names without
 * KEYCODE_, the DPAD_ prefix optional: `-Dkeys=DOWN,DOWN,CENTER,BACK`), writing a PNG of the
 * window to target/start/step-NN.png after the launch (step-00) and after each key.
 * Without keys it checks that the first screen (the first-run setup) shows its text.
 * With `-Dphone=email:password`, a phone signed in to that account of the local backend approves,
 * after each key, every TV sign-in code that waits (the account screen's "Sign in"); with
 * `-Dtracking=approve`, the verification page of each tracking sign-in code that waits is opened;
 * with `-Dvoice=<words>`, the user allows the microphone and says the words to a recognizer that listens.
 * A key `WAIT<seconds>` presses nothing and lets that long pass (in real time too); the key `URL`
 * types the local servers' address, as a keyboard would (where the app asks for a server); `LONG_<key>` holds the key
 * down, repeating, past the long-press timeout, the repeats from then on flagged as a long press (`LONG_CENTER` long-presses). `-Dbackend=<url>` runs a second
 * app instance on the servers another run serves (it prints their URL); `-Dlink=<url>` opens that app
 * link on the started app (a watch party's invite, `sysalin://party/<code>`, printed by the run
 * whose party it is). `-Dlaunch=contentId=tt9900001,contentType=movie[,mode=stream,videoId=...,name=...]`
 * starts the app with those extras on its launch intent, as a home-channel program or a launcher
 * shortcut does (whole numbers, such as season and episode, go as numbers).
 *
 *     mvn -B test -Dtest=AppStartTest -Dkeys=UP,RIGHT,CENTER
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = SysalinApplication::class, qualifiers = "w960dp-h540dp-land-television-xhdpi")
class AppStartTest {

    companion object {
        private const val REMOTE_SOURCE = InputDevice.SOURCE_DPAD or InputDevice.SOURCE_KEYBOARD

        /**
         * Starts the local replacement servers (stubs/) before the application is created
         * (Robolectric builds it, and with it the whole Hilt component and its HTTP clients, ahead
         * of each test's @Before), so the clients see their address in sysalin.serviceUrl.
         */
        @JvmStatic
        @BeforeClass
        fun startLocalServers() {
            System.getProperty("backend")?.takeIf { it.isNotBlank() }?.let { url ->
                System.setProperty(ServiceEndpoints.PROPERTY, url)
                return
            }
            println("[start] local servers at ${LocalServers.start()}")
        }

        @JvmStatic
        @AfterClass
        fun stopLocalServers() = LocalServers.stop()
    }

    /**
     * Robolectric's native graphics can only be called on the main thread (a worker thread's first
     * call aborts the VM), so images are decoded there.
     */
    private fun decodeImagesOnTheMainThread() {
        SingletonImageLoader.setUnsafe { context ->
            (context.applicationContext as SingletonImageLoader.Factory).newImageLoader(context).newBuilder()
                .decoderCoroutineContext(Dispatchers.Main.immediate).build()
        }
    }

    private val outDir = File(System.getProperty("start.out") ?: "target/start")

    /** The activity's window, once it is up. */
    private var decor: View? = null

    @Test
    fun start() {
        val keys = System.getProperty("keys").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        decodeImagesOnTheMainThread()
        // Robolectric has no Android Keystore, where the app seals media-server and service sign-ins.
        AndroidKeyStoreStandIn.install()
        // A TV has no touch screen: the window is out of touch mode, so every clickable takes focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        // A TV's sound goes out over HDMI (the audio output route).
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java))
            .setOutputDevices(listOf(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_HDMI).build()))
        val launch = System.getProperty("launch")?.takeIf { it.isNotBlank() }?.let(::launchIntent)
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val activity = controller.get()
        // A TV is not in touch mode, so the window hands the view focus to its content at once;
        // Robolectric's window does neither by itself.
        controller.windowFocusChanged(true)
        focusContent(activity.window.decorView)
        decor = activity.window.decorView
        // From here frames come only as the runner moves the clock (one per 15 ms): an endless
        // animation (a loading spinner) would otherwise keep a looper idle drawing frames forever.
        ShadowChoreographer.setPaused(true)
        // -Daddon=local (the addon of stubs/) or a manifest URL: installed as from the setup screen.
        System.getProperty("addon")?.takeIf { it.isNotBlank() }?.let { url ->
            val local = "${System.getProperty(ServiceEndpoints.PROPERTY)}/addons/manifest.json"
            runOffMain { activity.addonRepository.addAddon(if (url == "local") local else url) }
        }
        // -Dvoice: the user has allowed the microphone.
        if (!System.getProperty("voice").isNullOrBlank()) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        // -Dlink: an app link opened on the running app.
        System.getProperty("link")?.takeIf { it.isNotBlank() }?.let { link ->
            controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }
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
            val wait = Regex("WAIT(\\d+)", RegexOption.IGNORE_CASE).matchEntire(name)?.groupValues?.get(1)?.toLong()
            if (name.equals("URL", ignoreCase = true)) {
                val typed = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(checkNotNull(LocalServers.baseUrl).toCharArray())
                typed.forEach { event -> dispatch(activity, event) }
                settle(1_500)
            } else if (wait == null) {
                press(activity, keyCode(name.removePrefix("LONG_")), hold = name.startsWith("LONG_"))
                settle(1_500)
            } else {
                settle(wait * 1_000, realTime = true)
            }
            approveTvSignIns()
            approveTrackingSignIns()
            speak()
            announceParties()
            snapshot(activity.window.decorView, index + 1)
            println("[start] step ${index + 1} $name: focus on ${focusedTexts(activity.window.decorView)}")
            announceRestart()
            announceToastsAndPages(activity)
        }
    }

    private var toastsShown = 0

    /** Prints the toasts the app showed and the pages it opened outside itself (system settings). */
    private fun announceToastsAndPages(activity: MainActivity) {
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount()
            println("[start] toast: ${ShadowToast.getTextOfLatestToast()}")
        }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        generateSequence { app.nextStartedActivity }.forEach { opened ->
            println("[start] opened ${opened.action} ${opened.data ?: ""}")
            // -Dreturned=<ms>: a player app that returns its result comes back having played that far, to its end.
            val returned = System.getProperty("returned")?.toLongOrNull()
            if (returned != null && opened.getBooleanExtra("return_result", false)) {
                shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, Intent().putExtra("position", returned).putExtra("duration", returned))
                println("[start] the player app returned at $returned ms")
            }
        }
    }

    /** The launch intent with the extras of `-Dlaunch=key=value,...`. */
    private fun launchIntent(extras: String) = Intent(Intent.ACTION_MAIN).apply {
        extras.split(',').map { it.split('=', limit = 2) }.forEach { (key, value) ->
            value.toIntOrNull()?.let { putExtra(key, it) } ?: putExtra(key, value)
        }
    }

    /** As the phone of `-Dphone=email:password` would, approves the TV sign-in codes that wait. */
    private fun approveTvSignIns() {
        val phone = System.getProperty("phone")?.takeIf { it.isNotBlank() } ?: return
        if (LocalServers.baseUrl == null) return
        val email = phone.substringBefore(':')
        val password = phone.substringAfter(':')
        LocalServers.pendingTvLogins().forEach { code ->
            val userId = LocalServers.approveTvLogin(code, email, password)
            println("[start] phone ${if (userId != null) "approved" else "could not approve"} TV sign-in $code as $email")
        }
    }

    /**
     * With `-Dtracking=approve`, the user opens the verification page of each Trakt, Simkl and
     * MDBList sign-in code that waits, which approves it.
     */
    private fun approveTrackingSignIns() {
        if (System.getProperty("tracking") != "approve" || LocalServers.baseUrl == null) return
        LocalServers.pendingTrackingSignIns().forEach { page ->
            val status = (URL(page).openConnection() as HttpURLConnection).run { responseCode.also { disconnect() } }
            println("[start] opened $page: $status")
        }
    }

    private var heard: Intent? = null

    /** With `-Dvoice=<words>`, says the words to the recognizer the app started listening with. */
    private fun speak() {
        val words = System.getProperty("voice")?.takeIf { it.isNotBlank() } ?: return
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer() ?: return)
        val asked = recognizer.lastRecognizerIntent?.takeIf { it !== heard } ?: return
        heard = asked
        recognizer.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(words)) })
        println("[start] said \"$words\"")
        settle(1_500)
    }

    private val announced = mutableSetOf<String>()

    /** Prints how a second app instance joins each watch party that opens on this run's servers. */
    private fun announceParties() {
        val url = LocalServers.baseUrl ?: return
        LocalServers.openParties().filter(announced::add).forEach { code ->
            println("[start] watch party $code: a second run joins it with -Dbackend=$url -Dlink=sysalin://party/$code")
        }
    }

    private var restarted = false

    /**
     * Prints the app's restart: Robolectric records the activity it starts and the process it
     * ends, and the run goes on in this one.
     */
    private fun announceRestart() {
        if (restarted || !ShadowProcess.wasKilled(Process.myPid())) return
        restarted = true
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        println("[start] the app restarted: its process ended, ${started?.component?.className} started in a new task")
    }

    /**
     * A TV remote: a real (not virtual) input device with a D-pad. Text fields hand D-pad keys on
     * to focus moves only when they come from such a device.
     */
    private val remote: InputDevice by lazy {
        ShadowInputDevice.makeInputDeviceNamed("remote").also { device ->
            ReflectionHelpers.setField(device, "mId", 1)
            ReflectionHelpers.setField(device, "mSources", REMOTE_SOURCE)
        }
    }

    /** The dialogs on screen (each its own window), the top one last. */
    private fun openDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /**
     * A remote's press: down then up, to the top window (an open dialog, else the activity). As
     * the window's input stage does, an arrow that no view takes while no view has focus gives
     * focus back to the window's content. Held ([hold]), the key repeats as a device's does, from
     * the key-repeat timeout at the repeat delay; the repeats from the long-press timeout on carry
     * FLAG_LONG_PRESS, and the key comes up a little after it.
     */
    private fun press(activity: MainActivity, code: Int, hold: Boolean = false) {
        val dialog = openDialogs().lastOrNull()
        // A dialog's window takes the view focus to its content, as the activity's did at the start.
        dialog?.window?.decorView?.let { decor -> if (!decor.hasFocus()) focusContent(decor) }
        val downAt = SystemClock.uptimeMillis()
        fun send(action: Int, repeat: Int = 0, flags: Int = 0) {
            val event = KeyEvent(downAt, SystemClock.uptimeMillis(), action, code, repeat, 0, 1, 0, flags, REMOTE_SOURCE)
            val handled = dispatch(activity, event, dialog)
            if (!handled && dialog == null && action == KeyEvent.ACTION_DOWN && !activity.window.decorView.hasFocus() && code in KeyEvent.KEYCODE_DPAD_UP..KeyEvent.KEYCODE_DPAD_RIGHT) {
                focusContent(activity.window.decorView)
            }
        }
        send(KeyEvent.ACTION_DOWN)
        // Held a little past the long-press timeout, so that the long press made from the down's time fires first.
        val longPress = ViewConfiguration.getLongPressTimeout().toLong()
        val upAt = longPress + 200L
        var heldMs = 0L
        var repeat = 0
        while (hold && heldMs < upAt) {
            val next = if (repeat == 0) ViewConfiguration.getKeyRepeatTimeout().toLong() else heldMs + ViewConfiguration.getKeyRepeatDelay()
            val at = next.coerceAtMost(if (heldMs < longPress) longPress else upAt)
            settle(at - heldMs, realTime = true)
            heldMs = at
            repeat += 1
            send(KeyEvent.ACTION_DOWN, repeat, if (heldMs >= longPress) KeyEvent.FLAG_LONG_PRESS else 0)
        }
        send(KeyEvent.ACTION_UP)
    }

    /** Sends [event] from the remote to the top window: the last open dialog, else the activity. */
    private fun dispatch(activity: MainActivity, event: KeyEvent, dialog: Dialog? = openDialogs().lastOrNull()): Boolean {
        Shadow.extract<ShadowInputEvent>(event).setDevice(remote)
        return if (dialog != null) dialog.dispatchKeyEvent(event) else activity.dispatchKeyEvent(event)
    }

    private fun keyCode(name: String): Int {
        val upper = name.uppercase()
        val code = KeyEvent.keyCodeFromString("KEYCODE_$upper").takeIf { it != KeyEvent.KEYCODE_UNKNOWN }
            ?: KeyEvent.keyCodeFromString("KEYCODE_DPAD_$upper").takeIf { it != KeyEvent.KEYCODE_UNKNOWN }
        return code ?: throw AssertionError("unknown key '$name' (a KeyEvent name without KEYCODE_)")
    }

    /**
     * Runs the main looper through [virtualMs] of frames, with short real pauses so that the
     * stores and clients working on background threads can answer in between; with [realTime],
     * the same time passes outside too (another app instance runs beside this one).
     */
    private fun settle(virtualMs: Long, realTime: Boolean = false) {
        val looper = shadowOf(Looper.getMainLooper())
        var elapsed = 0L
        while (elapsed < virtualMs) {
            looper.idleFor(Duration.ofMillis(16))
            // A device lays Compose out as it draws each frame; Robolectric's windows do not draw.
            decor?.let { windowRoots(it).forEach { root -> root.measureAndLayoutForTest() } }
            elapsed += 16
            if (realTime) Thread.sleep(16) else if (elapsed % 160 == 0L) Thread.sleep(5)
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
        windowRoots(root).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return texts
    }

    /** The texts of the focused element (merged, as a screen reader reads it). */
    private fun focusedTexts(root: View): List<String> {
        val texts = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            if (node.config.getOrNull(SemanticsProperties.Focused) == true) {
                texts += "at " + node.boundsInRoot.topLeft.let { "(${it.x.toInt()},${it.y.toInt()})" }
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.let { texts += it }
                node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += "[${it.text}]" }
            }
            node.children.forEach(::walk)
        }
        windowRoots(root).forEach { walk(it.semanticsOwner.rootSemanticsNode) }
        return texts
    }

    /** The Compose roots of the window of [view] and of the open dialogs. */
    private fun windowRoots(view: View): List<ViewRootForTest> =
        composeRoots(view) + openDialogs().mapNotNull { it.window?.decorView }.flatMap(::composeRoots)

    /** Gives the view focus to the window's content, the Compose roots under [decor]. */
    private fun focusContent(decor: View) = composeRoots(decor).forEach { it.view.requestFocus() }

    private fun composeRoots(view: View): List<ViewRootForTest> = when {
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun snapshot(root: View, step: Int) {
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // Each open dialog over a dimmed window, centred as its window is.
        openDialogs().mapNotNull { it.window?.decorView }.forEach { decor ->
            canvas.drawARGB(153, 0, 0, 0)
            canvas.save()
            canvas.translate((bitmap.width - decor.width) / 2f, (bitmap.height - decor.height) / 2f)
            decor.draw(canvas)
            canvas.restore()
        }
        val file = File(outDir, "step-%02d.png".format(step))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] wrote $file")
    }
}
