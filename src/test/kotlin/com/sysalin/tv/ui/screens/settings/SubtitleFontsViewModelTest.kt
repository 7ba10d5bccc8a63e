/*
 * Tests the phone-to-TV subtitle font import in SubtitleFontsViewModel. startImport opens a local
 * HTTP upload server and puts its URL and a QR bitmap into importState. The test posts multipart
 * uploads to that port with OkHttp, then checks the font list and the subtitle font stored in the
 * player settings. After an accepted font, advancing the main looper closes the import, and the
 * port stops answering.
 */
package com.sysalin.tv.ui.screens.settings

import android.net.Uri
import android.os.Looper
import com.sysalin.tv.R
import com.sysalin.tv.data.local.LocalStoreTestProfiles
import com.sysalin.tv.data.local.PlayerSettingsDataStore
import com.sysalin.tv.data.repository.awaitUntil
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubtitleFontsViewModelTest {

    private val profiles = LocalStoreTestProfiles()
    private val playerSettings = PlayerSettingsDataStore(profiles.factory, profiles.profileManager)


    /**
     * Posts a multipart form with one part named "font" to /upload on loopback and returns the
     * HTTP status; use closes the response.
     */
    private fun upload(port: Int, fileName: String, bytes: ByteArray): Int {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("font", fileName, bytes.toRequestBody("font/ttf".toMediaType()))
            .build()
        val request = Request.Builder().url("http://127.0.0.1:$port/upload").post(body).build()
        return OkHttpClient().newCall(request).execute().use { it.code }
    }

    @Test
    fun fontSentFromPhoneIsImportedListedAndSelected() {
        val vm = SubtitleFontsViewModel(profiles.context, playerSettings)
        vm.startImport()
        val state = vm.importState.value
        assertTrue(state.isActive)
        assertNotNull(state.qrCodeBitmap)
        // The port comes from the advertised server URL; Uri.getPort returns -1 if the URL has no
        // port.
        val port = Uri.parse(state.serverUrl).port

        // Not a font: refused, nothing imported, the import stays open.
        assertEquals(400, upload(port, "notes.ttf", "hello".toByteArray()))
        // Real font bytes from a bundled resource, so this upload passes the check that the text
        // upload failed.
        val font = profiles.context.resources.openRawResource(R.font.inter_variable).use { it.readBytes() }
        assertEquals(200, upload(port, "My Font.ttf", font))

        // The file name is listed without its extension, so "My Font.ttf" becomes "My Font";
        // single throws if zero or several fonts match.
        val imported = vm.fonts.value.single { it.name == "My Font" }
        // The selection is stored asynchronously, so the stored fontId is polled until it equals
        // the imported font's id.
        awaitUntil { runBlocking { playerSettings.playerSettings.first() }.subtitleStyle.fontId == imported.id }
        // After a second the import closes and its server stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(vm.importState.value.isActive)
        // Once the server has stopped, the call throws; runCatching turns that into a failure.
        assertTrue(runCatching { upload(port, "My Font.ttf", font) }.isFailure)
    }
}
