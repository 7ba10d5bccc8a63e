/*
 * Runs a small web server on the device so that a browser on another device can manage live TV
 * sources, meaning playlists, single channels and program guides. serve() routes four fixed paths.
 * The page's script loads /api/list to draw three lists, then posts JSON to /api/add or
 * /api/remove. change() checks that JSON, passes it to KinoHubLive according to its kind, calls
 * onChanged and answers with the fresh lists. startOnAvailablePort builds the server and starts it
 * on the first free port it finds.
 */
package com.sysalin.tv.kinohub

import android.content.Context
import fi.iki.elonen.NanoHTTPD
import org.json.JSONArray
import org.json.JSONObject

/**
 * Local web page for live TV: opened from a phone or laptop, it lets the viewer add or
 * remove M3U playlists, single channels and XMLTV program guides. All storage goes
 * through [KinoHubLive]. The page is shown in Russian or Ukrainian.
 */
class KinoHubLiveServer(
    private val context: Context,
    private val onChanged: () -> Unit,
    port: Int,
) : NanoHTTPD(port) {

    companion object {
        /**
         * Tries ports startPort through startPort + attempts - 1, which with the defaults is 8094
         * to 8103. It returns the first server that starts, or null if every attempt throws. Each
         * server gets the application context rather than the caller's.
         */
        fun startOnAvailablePort(
            context: Context,
            onChanged: () -> Unit,
            startPort: Int = 8094,
            attempts: Int = 10,
        ): KinoHubLiveServer? {
            for (port in startPort until startPort + attempts) {
                val server = KinoHubLiveServer(context.applicationContext, onChanged, port)
                // The 5000 ms is NanoHTTPD's socket read timeout, and false means the listener
                // thread is not a daemon. runCatching turns a failed bind, such as a port already
                // in use, into a move to the next port.
                if (runCatching { server.start(5000, false) }.isSuccess) return server
            }
            return null
        }
    }

    /**
     * Method and URI must both match exactly. Anything else, including GET on an /api/add path,
     * gets a plain-text 404.
     */
    override fun serve(session: IHTTPSession): Response = when {
        session.method == Method.GET && session.uri == "/" -> html(page())
        session.method == Method.GET && session.uri == "/api/list" -> json(list())
        session.method == Method.POST && session.uri == "/api/add" -> change(session, add = true)
        session.method == Method.POST && session.uri == "/api/remove" -> change(session, add = false)
        else -> newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not found")
    }

    /**
     * Every check comes before storage is touched. A wrong content type, an unparsable body, a bad
     * url or an unknown kind each returns 400 with an "error" key, and onChanged is not called.
     */
    private fun change(session: IHTTPSession, add: Boolean): Response {
        if (!session.isJsonBody())
            return json(JSONObject().put("error", "bad request"), Response.Status.BAD_REQUEST)
        // bodyText() returns "" for a missing or oversized body, and JSONObject("") throws. The
        // request therefore ends here as 400.
        val body = runCatching { JSONObject(session.bodyText()) }.getOrNull()
            ?: return json(JSONObject().put("error", "bad request"), Response.Status.BAD_REQUEST)
        val url = body.optString("url").trim()
        if (!(url.startsWith("http://") || url.startsWith("https://")))
            return json(JSONObject().put("error", "url"), Response.Status.BAD_REQUEST)
        // For removals only kind and url are read. The url is the key each remove call gets.
        when (body.optString("kind")) {
            "playlist" -> if (add) {
                KinoHubLive.addSource(context, url)
            } else {
                KinoHubLive.removeSource(context, url)
            }
            "channel" -> if (add) {
                // name, logo and group go through as sent, or "" when absent. The page's form
                // never sends group, so it arrives as "".
                KinoHubLive.addChannel(
                    context, body.optString("name"), url,
                    body.optString("logo"), body.optString("group"),
                )
            } else {
                KinoHubLive.removeChannel(context, url)
            }
            "epg" -> if (add) {
                KinoHubLive.addEpg(context, url)
            } else {
                KinoHubLive.removeEpg(context, url)
            }
            else -> return json(
                JSONObject().put("error", "kind"),
                Response.Status.BAD_REQUEST,
            )
        }
        // This is reached only after a store call for one of the three kinds. It runs on the
        // thread that is handling the request.
        onChanged()
        // The reply holds all three lists, so the page can redraw from it without fetching
        // /api/list again.
        return json(list())
    }

    /**
     * The keys playlists, channels and epg must match the ul ids that the page's render() reads.
     */
    private fun list(): JSONObject = JSONObject()
        .put(
            "playlists",
            JSONArray().apply {
                KinoHubLive.userSources(context).forEach { s ->
                    put(JSONObject().put("url", s.url).put("name", s.name))
                }
            },
        )
        .put(
            "channels",
            JSONArray().apply {
                KinoHubLive.myChannels(context).forEach { c ->
                    put(JSONObject().put("url", c.url).put("name", c.name))
                }
            },
        )
        .put(
            "epg",
            JSONArray().apply {
                // Guide sources are plain URLs, so name is set to the url. render() then shows the
                // url only once.
                KinoHubLive.epgSources(context).forEach { url ->
                    put(JSONObject().put("url", url).put("name", url))
                }
            },
        )

    // The page posts with Content-Type: application/json, which plain HTML forms cannot send.
    private fun IHTTPSession.isJsonBody(): Boolean =
        headers["content-type"]?.substringBefore(';')?.trim()
            ?.equals("application/json", ignoreCase = true) == true

    // Reads at most 64 KiB of request body; anything missing or larger yields "".
    private fun IHTTPSession.bodyText(): String {
        // The body length comes only from Content-Length. A missing or non-numeric header returns
        // "".
        val len = headers["content-length"]?.toIntOrNull() ?: return ""
        // Zero, negative or over-64 KiB lengths are refused before any buffer is allocated. For
        // example, a length of 70000 returns "".
        if (len <= 0 || len > 65536) return ""
        val buffer = ByteArray(len)
        var read = 0
        // A single read may return fewer bytes than asked, so the loop repeats. If the stream ends
        // early (n <= 0), only the bytes already read are decoded.
        while (read < len) {
            val n = inputStream.read(buffer, read, len - read)
            if (n <= 0) break
            read += n
        }
        return String(buffer, 0, read, Charsets.UTF_8)
    }

    private fun html(body: String): Response = newFixedLengthResponse(
        Response.Status.OK, "text/html; charset=utf-8", body,
    )

    /**
     * Status defaults to 200. Error paths pass BAD_REQUEST explicitly.
     */
    private fun json(o: JSONObject, status: Response.Status = Response.Status.OK): Response =
        newFixedLengthResponse(status, "application/json; charset=utf-8", o.toString())

    @Suppress("MaxLineLength")
    private fun page(): String {
        // The language is checked on every page load, and any value other than "uk" gives the
        // Russian text.
        val uk = KinoHubStreamLabels.uiLanguage() == "uk"
        // In the script, add() repeats the http/https check before posting. On success it redraws
        // the lists and clears every input on the page, and on any failure it shows the "bad"
        // message. rm() ignores errors. render() uses textContent, so names appear as text, not
        // markup. The page calls /api/list once on load.
        return """
<!doctype html><html lang="${if (uk) "uk" else "ru"}"><head><meta charset="utf-8">
<meta name="viewport" content="width=device-width,initial-scale=1">
<title>КіноХаб: ${pick(uk, "телевидение", "телебачення")}</title>
<style>
:root{color-scheme:dark}
body{margin:0;background:#0b0b0e;color:#f2f2f5;font:16px/1.45 -apple-system,system-ui,Roboto,sans-serif}
main{max-width:560px;margin:0 auto;padding:20px 16px 48px}
h1{font-size:22px;margin:4px 0 4px}
p.lead{color:#b9b9c2;margin:0 0 18px}
section{background:#16161b;border-radius:14px;padding:16px;margin:0 0 14px}
h2{font-size:17px;margin:0 0 4px}
.hint{color:#9a9aa3;font-size:14px;margin:0 0 10px}
input{box-sizing:border-box;width:100%;padding:12px;border-radius:10px;border:1px solid #2c2c33;background:#0f0f13;color:#fff;font-size:16px;margin:0 0 8px}
button{width:100%;padding:12px;border:0;border-radius:10px;background:#fff;color:#000;font-weight:700;font-size:16px}
ul{list-style:none;padding:0;margin:10px 0 0}
li{display:flex;gap:10px;align-items:center;justify-content:space-between;padding:8px 0;border-top:1px solid #24242a;font-size:14px;word-break:break-all}
li button{width:auto;padding:6px 12px;background:#2a2a31;color:#fff;font-weight:600}
#msg{min-height:22px;color:#36d27a;font-size:15px;margin:0 0 10px}
</style></head><body><main>
<h1>${pick(uk, "Телевидение КіноХаба", "Телебачення КіноХаба")}</h1>
<p class="lead">${pick(uk, "Добавьте каналы с телефона: они сразу появятся на телевизоре.", "Додайте канали з телефона: вони одразу з'являться на телевізорі.")}</p>
<div id="msg"></div>
<section><h2>${pick(uk, "Плейлист M3U", "Плейлист M3U")}</h2>
<p class="hint">${pick(uk, "Ссылка на список каналов (.m3u, .m3u8). Каналы из всех плейлистов сводятся в один список.", "Посилання на список каналів (.m3u, .m3u8). Канали з усіх плейлистів зводяться в один список.")}</p>
<input id="pl" type="url" placeholder="https://…/playlist.m3u" autocomplete="off">
<button onclick="add('playlist',{url:v('pl')})">${pick(uk, "Добавить плейлист", "Додати плейлист")}</button>
<ul id="playlists"></ul></section>
<section><h2>${pick(uk, "Один канал", "Один канал")}</h2>
<p class="hint">${pick(uk, "Прямая ссылка на поток (.m3u8 или .ts), название и, если есть, логотип.", "Пряме посилання на потік (.m3u8 або .ts), назва і, якщо є, логотип.")}</p>
<input id="cn" placeholder="${pick(uk, "Название канала", "Назва каналу")}" autocomplete="off">
<input id="cu" type="url" placeholder="https://…/index.m3u8" autocomplete="off">
<input id="cl" type="url" placeholder="${pick(uk, "Логотип (необязательно)", "Логотип (необов'язково)")}" autocomplete="off">
<button onclick="add('channel',{name:v('cn'),url:v('cu'),logo:v('cl')})">${pick(uk, "Добавить канал", "Додати канал")}</button>
<ul id="channels"></ul></section>
<section><h2>${pick(uk, "Программа передач", "Програма передач")}</h2>
<p class="hint">${pick(uk, "Ссылка XMLTV (.xml, .xml.gz или .zip). Если у плейлиста есть своя программа, она подключится сама.", "Посилання XMLTV (.xml, .xml.gz або .zip). Якщо в плейлиста є своя програма, вона підключиться сама.")}</p>
<input id="ep" type="url" placeholder="https://…/epg.xml.gz" autocomplete="off">
<button onclick="add('epg',{url:v('ep')})">${pick(uk, "Добавить программу", "Додати програму")}</button>
<ul id="epg"></ul></section>
</main><script>
const T={added:"${pick(uk, "Добавлено, смотрите на телевизоре", "Додано, дивіться на телевізорі")}",removed:"${pick(uk, "Убрано", "Прибрано")}",bad:"${pick(uk, "Нужна ссылка, начинается с http", "Потрібне посилання, починається з http")}",remove:"${pick(uk, "Убрать", "Прибрати")}"};
function v(id){return document.getElementById(id).value.trim()}
function msg(s,ok){const m=document.getElementById('msg');m.textContent=s;m.style.color=ok?'#36d27a':'#ffa826'}
async function post(path,body){const r=await fetch(path,{method:'POST',headers:{'Content-Type':'application/json'},body:JSON.stringify(body)});if(!r.ok)throw 0;return r.json()}
async function add(kind,o){if(!/^https?:\/\//.test(o.url||'')){msg(T.bad,false);return}
 try{render(await post('/api/add',Object.assign({kind},o)));msg(T.added,true);document.querySelectorAll('input').forEach(i=>i.value='')}catch(e){msg(T.bad,false)}}
async function rm(kind,url){try{render(await post('/api/remove',{kind,url}));msg(T.removed,true)}catch(e){}}
function render(d){for(const [k,id] of [['playlist','playlists'],['channel','channels'],['epg','epg']]){const ul=document.getElementById(id);ul.innerHTML='';
 (d[id]||[]).forEach(x=>{const li=document.createElement('li');const s=document.createElement('span');s.textContent=x.name&&x.name!==x.url?x.name+' · '+x.url:x.url;
 const b=document.createElement('button');b.textContent=T.remove;b.onclick=()=>rm(k,x.url);li.append(s,b);ul.append(li)})}}
fetch('/api/list').then(r=>r.json()).then(render);
</script></body></html>
""".trimIndent()
    }

    /**
     * Russian comes first and Ukrainian second. The Ukrainian text is returned when uk is true.
     */
    private fun pick(uk: Boolean, ru: String, uk2: String) = if (uk) uk2 else ru
}
