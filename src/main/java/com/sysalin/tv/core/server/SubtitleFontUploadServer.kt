/*
 * Runs a small NanoHTTPD server on the local network so a browser can send a font file to the TV.
 * serve routes each request by method and path, and any exception raised while handling it becomes
 * a 400. upload checks the declared length and lets NanoHTTPD spool the multipart body to a temp
 * file. It then strips any directory from the client's file name and passes the name and bytes to
 * onFileReceived, whose Boolean picks the reply. startOnAvailablePort tries consecutive ports and
 * returns the first server that starts.
 */
package com.sysalin.tv.core.server

import android.content.Context
import fi.iki.elonen.NanoHTTPD
import java.io.ByteArrayInputStream
import java.io.File

/**
 * Local web page for sending a subtitle font from a phone or laptop: GET / shows an upload form,
 * POST /upload (multipart, field "font") hands the file's name and bytes to [onFileReceived],
 * GET /logo.png serves the app logo when there is one.
 */
class SubtitleFontUploadServer(
    port: Int,
    private val onFileReceived: (String, ByteArray) -> Boolean,
    private val logoProvider: () -> ByteArray?,
) : NanoHTTPD(port) {

    /**
     * Exceptions from parseBody, from reading the temp file and from the callbacks all end up in
     * the catch below.
     */
    override fun serve(session: IHTTPSession): Response = try {
        when {
            session.method == Method.GET && session.uri == "/" -> html(PAGE)
            session.method == Method.GET && session.uri == "/logo.png" -> logo()
            session.method == Method.POST && session.uri == "/upload" -> upload(session)
            else -> newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found")
        }
    } catch (_: Exception) {
        text(Response.Status.BAD_REQUEST, "bad request")
    }

    private fun upload(session: IHTTPSession): Response {
        // NanoHTTPD stores header names in lower case. A missing or non-numeric Content-Length
        // counts as 0 and is rejected, and the 32 MiB (33,554,432 bytes) limit applies to the
        // whole multipart body, not just the file.
        val length = session.headers["content-length"]?.toLongOrNull() ?: 0L
        if (length <= 0L || length > MAX_UPLOAD_BYTES) {
            return text(Response.Status.BAD_REQUEST, "bad request")
        }
        val files = HashMap<String, String>()
        // parseBody writes each uploaded file to a temp file and maps its field name to that
        // file's path.
        session.parseBody(files)
        val tempPath = files[FIELD] ?: return text(Response.Status.BAD_REQUEST, "no file")
        // For a file field, parameters holds the client's file name; both separators are stripped,
        // so "C:\fonts\a.ttf" becomes "a.ttf".
        val fileName = session.parameters[FIELD]?.firstOrNull()?.substringAfterLast('/')
            ?.substringAfterLast('\\')
            .orEmpty()
        // The whole file is read into memory; the length check above bounds its size.
        val bytes = File(tempPath).readBytes()
        // A blank name is rejected without calling the callback; a false from the callback also
        // gives 400, which the page shows as an unsupported font.
        return if (fileName.isNotBlank() && onFileReceived(fileName, bytes)) {
            text(Response.Status.OK, "ok")
        } else {
            text(Response.Status.BAD_REQUEST, "unsupported font")
        }
    }

    private fun logo(): Response {
        // The logo is fetched again on every request; null gives 404, and the page's onerror then
        // removes the image.
        val bytes = logoProvider()
            ?: return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found")
        return newFixedLengthResponse(
            Response.Status.OK, "image/png", ByteArrayInputStream(bytes), bytes.size.toLong(),
        )
    }

    private fun html(body: String): Response =
        newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", body)

    private fun text(status: Response.Status, body: String): Response =
        newFixedLengthResponse(status, MIME_PLAINTEXT, body)

    companion object {
        private const val FIELD = "font"
        private const val MAX_UPLOAD_BYTES = 32L * 1024 * 1024

        /** Starts on the first free port from [startPort]; null when none of [attempts] ports is free. */
        fun startOnAvailablePort(
            context: Context,
            onFileReceived: (String, ByteArray) -> Boolean,
            logoProvider: () -> ByteArray?,
            startPort: Int = 8096,
            attempts: Int = 10,
        ): SubtitleFontUploadServer? {
            // With the defaults this tries ports 8096 through 8105; until excludes startPort +
            // attempts.
            for (port in startPort until startPort + attempts) {
                val server = SubtitleFontUploadServer(port, onFileReceived, logoProvider)
                // start binds the port, so a port already in use fails here and the loop moves on;
                // false starts non-daemon threads.
                if (runCatching { server.start(SOCKET_READ_TIMEOUT, false) }.isSuccess) return server
            }
            return null
        }

        // The form's file input is named "font" to match FIELD; the script posts it with fetch and
        // only tells apart ok and non-ok replies.
        private val PAGE = """
<!doctype html><html><head><meta charset="utf-8">
<meta name="viewport" content="width=device-width,initial-scale=1">
<title>Subtitle font</title>
<style>
:root{color-scheme:dark}
body{margin:0;background:#0b0b0e;color:#f2f2f5;font:16px/1.45 -apple-system,system-ui,Roboto,sans-serif}
main{max-width:480px;margin:0 auto;padding:24px 16px}
img{max-height:40px;margin:0 0 12px}
input,button{box-sizing:border-box;width:100%;padding:12px;border-radius:10px;font-size:16px;margin:0 0 10px}
button{border:0;background:#fff;color:#000;font-weight:700}
#msg{min-height:22px}
</style></head><body><main>
<img src="/logo.png" alt="" onerror="this.remove()">
<h1>Subtitle font</h1>
<p>Choose a TTF or OTF file. It appears on the TV as soon as it is sent.</p>
<form id="f"><input type="file" name="font" accept=".ttf,.otf" required><button>Send</button></form>
<div id="msg"></div>
<script>
document.getElementById('f').onsubmit=async e=>{e.preventDefault();const m=document.getElementById('msg');
 try{const r=await fetch('/upload',{method:'POST',body:new FormData(e.target)});
 m.textContent=r.ok?'Sent: look at the TV':'This file is not a supported font'}catch(x){m.textContent='Sending failed'}};
</script></main></body></html>
""".trimIndent()
    }
}
