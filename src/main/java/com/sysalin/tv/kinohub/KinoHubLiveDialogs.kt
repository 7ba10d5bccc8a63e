/*
 * Two live-TV setup dialogs. One adds and removes saved playlist sources with the remote. The
 * other runs a local web server for as long as it is shown, with its LAN address as text and a QR
 * code, so a phone can make the changes. Both read and write sources through KinoHubLive. Their
 * text is Ukrainian or Russian by the UI language. Each moves focus into itself from an effect
 * after its first composition.
 */
package com.sysalin.tv.kinohub

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import com.sysalin.tv.core.qr.QrCodeGenerator
import java.net.Inet4Address
import java.net.NetworkInterface

/** The TV's first site-local IPv4 address (what a phone on the same network reaches), or null. */
internal fun kinoHubLanAddress(): String? = runCatching {
    // Interfaces that are down or loopback are skipped. Of the rest, the first private-range IPv4
    // address in enumeration order is used, so with several networks the choice follows the
    // system's order. Any failure gives null.
    NetworkInterface.getNetworkInterfaces().toList()
        .filter { it.isUp && !it.isLoopback }
        .flatMap { it.inetAddresses.toList() }
        .firstOrNull { it is Inet4Address && it.isSiteLocalAddress }
        ?.hostAddress
}.getOrNull()

/**
 * Live-TV playlists from the remote: an M3U (or XMLTV guide) link typed on the TV is added to the
 * sources; the saved sources are listed and removed on select.
 */
@Composable
fun AddPlaylistDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Any language other than Ukrainian gets the Russian text.
    val uk = KinoHubStreamLabels.uiLanguage() == "uk"
    var url by remember { mutableStateOf("") }
    // Read once on entry and again after each add or remove, so the list shows what KinoHubLive
    // stored.
    var sources by remember { mutableStateOf(KinoHubLive.userSources(context)) }
    val input = remember { FocusRequester() }
    val done = remember { FocusRequester() }
    Dialog(onDismissRequest = onDismiss) {
        Box(Modifier.width(560.dp).background(KhDesign.Sheet, RoundedCornerShape(16.dp)).padding(24.dp)) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(if (uk) "ТВ: плейлисти" else "ТВ: плейлисты", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                BasicTextField(
                    value = url,
                    onValueChange = { url = it },
                    singleLine = true,
                    textStyle = TextStyle(color = Color.White, fontSize = 16.sp),
                    cursorBrush = SolidColor(Color.White),
                    modifier = Modifier.fillMaxWidth().focusRequester(input)
                        .onPreviewKeyEvent(AddPlaylistKeyListener(this@Box, done))
                        .border(1.dp, KhDesign.FocusLine, RoundedCornerShape(8.dp))
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // After trimming, only http or https links are added, and the field is
                    // cleared. An empty field closes the dialog. Any other text stays in the field
                    // and nothing is done.
                    Button(
                        onClick = {
                            val link = url.trim()
                            if (link.startsWith("http://") || link.startsWith("https://")) {
                                KinoHubLive.addSource(context, link)
                                url = ""
                                sources = KinoHubLive.userSources(context)
                            } else if (link.isEmpty()) onDismiss()
                        },
                        modifier = Modifier.focusRequester(done),
                    ) { Text(if (uk) "Готово" else "Готово") }
                    Button(onClick = onDismiss) { Text(if (uk) "Закрити" else "Закрыть") }
                }
                // Each saved source is a button, and selecting it removes that source at once,
                // with no confirmation.
                sources.forEach { src ->
                    Button(onClick = {
                        KinoHubLive.removeSource(context, src.url)
                        sources = KinoHubLive.userSources(context)
                    }) { Text("✕  " + src.name, maxLines = 1) }
                }
            }
        }
    }
    // Focus goes to the text field once, when the dialog first enters composition.
    LaunchedEffect(Unit) { requestInputFocusAfterDelay(input) }
}

/**
 * Live-TV setup from a phone: starts the local setup page (KinoHubLiveServer) for as long as the
 * dialog is shown and gives its address as a QR code for the phone's camera. Each change made on
 * the page calls [onChanged].
 */
@Composable
fun PhoneDialog(onChanged: () -> Unit, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val uk = KinoHubStreamLabels.uiLanguage() == "uk"
    var server by remember { mutableStateOf<KinoHubLiveServer?>(null) }
    // The server starts when the dialog enters composition. It is handed to
    // PhoneDialogServerDisposable, whose dispose runs when the dialog leaves composition.
    DisposableEffect(Unit) {
        // The result is nullable. Without a server the address stays null and the dialog shows the
        // network error text.
        val started = KinoHubLiveServer.startOnAvailablePort(context, onChanged)
        server = started
        PhoneDialogServerDisposable(started)
    }
    // Null without a server or without a private IPv4 address. The address is looked up again on
    // every recomposition.
    val address = server?.let { s -> kinoHubLanAddress()?.let { "http://$it:${s.listeningPort}/" } }
    // The QR is generated at size 360 and drawn in a 220dp image. A failed generation leaves only
    // the text address on screen.
    val qr = remember(address) { address?.let { runCatching { QrCodeGenerator.generate(it, 360).asImageBitmap() }.getOrNull() } }
    val close = remember { FocusRequester() }
    Dialog(onDismissRequest = onDismiss) {
        Box(Modifier.width(520.dp).background(KhDesign.Sheet, RoundedCornerShape(16.dp)).padding(24.dp)) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(if (uk) "ТВ: додати з телефона" else "ТВ: добавить с телефона", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                if (address == null) {
                    Text(
                        if (uk) "Не вдалося відкрити сторінку: перевірте мережу." else "Не удалось открыть страницу: проверьте сеть.",
                        color = KhDesign.Gold, fontSize = 15.sp,
                    )
                } else {
                    qr?.let { Image(it, contentDescription = address, modifier = Modifier.size(220.dp)) }
                    Text(
                        if (uk) "Наведіть камеру телефона на код або відкрийте:" else "Наведите камеру телефона на код или откройте:",
                        color = KhDesign.Text2, fontSize = 15.sp,
                    )
                    Text(address, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                }
                Button(onClick = onDismiss, modifier = Modifier.focusRequester(close)) { Text(if (uk) "Закрити" else "Закрыть") }
            }
        }
    }
    // Focus goes to the close button once, when the dialog first enters composition, so the remote
    // can leave at once.
    LaunchedEffect(Unit) { requestCloseFocusWithRetries(close) }
}
